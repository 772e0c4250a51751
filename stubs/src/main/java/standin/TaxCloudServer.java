/*
 * The loopback replacement of the tax cloud that TaxCloudConnectHelper posts to (runner command
 * "server taxcloud <port>", on 127.0.0.1). It answers the four form-encoded endpoints with the
 * envelope {code, info, data} (code 0 is success) and keeps its state while the run lasts: the
 * verification code it sent to each phone (codes count up from 100001) and the registered
 * enterprises by service id. Registering needs the phone's code and gives a new service id, key
 * and secret; validating needs a known service id (and the phone's code when one is given);
 * updating a known enterprise takes its new values. Each answer is logged ("taxcloud ...").
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

final class TaxCloudServer {

    private static final String PATH = "/tenantmul/cloud_auth/";

    private final HttpServer server;

    private final Map<String, String> codes = new HashMap<>();

    private final Map<String, Map<String, String>> enterprises = new LinkedHashMap<>();

    private int sent;

    TaxCloudServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH + "sign_enterprise_vcode.do", exchange -> answer(exchange, this::sendCode));
        server.createContext(PATH + "sign_enterprise_with_app_credentials.do", exchange -> answer(exchange, this::register));
        server.createContext(PATH + "validate/latest", exchange -> answer(exchange, this::validate));
        server.createContext(PATH + "update_enterprise_with_app_credentials.do", exchange -> answer(exchange, this::update));
        // Started from a daemon thread, so that its dispatcher is a daemon too and a run that
        // leaves the server up still ends.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    void stop() {
        server.stop(0);
    }

    private JSONObject sendCode(Map<String, String> params) {
        String phone = params.get("username");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return reply(1001, "手机号码不正确", null);
        }
        String code = String.valueOf(100001 + sent++);
        codes.put(phone, code);
        FormView.log("taxcloud sms " + phone + " " + code);
        return reply(0, "success", null);
    }

    private JSONObject register(Map<String, String> params) {
        String phone = params.get("username");
        if (codes.get(phone) == null || !codes.get(phone).equals(params.get("vcode"))) {
            return reply(1002, "验证码错误", null);
        }
        codes.remove(phone);
        int number = enterprises.size() + 1;
        String serviceId = "svc" + number;
        Map<String, String> enterprise = new HashMap<>(params);
        enterprise.put("service_key", "key" + number);
        enterprise.put("secretKey", "secret" + number);
        enterprises.put(serviceId, enterprise);
        FormView.log("taxcloud register " + serviceId + " " + phone + " " + params.get("name"));
        JSONObject data = new JSONObject(new LinkedHashMap<>());
        data.put("service_id", serviceId);
        data.put("service_key", enterprise.get("service_key"));
        data.put("secretKey", enterprise.get("secretKey"));
        return reply(0, "success", data);
    }

    private JSONObject validate(Map<String, String> params) {
        String serviceId = params.get("service_id");
        if (!enterprises.containsKey(serviceId)) {
            return reply(1003, "企业未注册", null);
        }
        String code = params.get("vCode");
        if (code != null && !code.equals(codes.get(params.get("username")))) {
            return reply(1002, "验证码错误", null);
        }
        FormView.log("taxcloud validate " + serviceId);
        return reply(0, "success", null);
    }

    private JSONObject update(Map<String, String> params) {
        Map<String, String> enterprise = enterprises.get(params.get("service_id"));
        if (enterprise == null) {
            return reply(1003, "企业未注册", null);
        }
        codes.remove(params.get("username"));
        enterprise.putAll(params);
        FormView.log("taxcloud update " + params.get("service_id") + " " + params.get("name"));
        return reply(0, "success", null);
    }

    private static JSONObject reply(int code, String info, JSONObject data) {
        JSONObject reply = new JSONObject(new LinkedHashMap<>());
        reply.put("code", code);
        reply.put("info", info);
        reply.put("data", data);
        return reply;
    }

    private interface Endpoint {
        JSONObject answer(Map<String, String> params);
    }

    private static void answer(HttpExchange exchange, Endpoint endpoint) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        byte[] bytes = endpoint.answer(params).toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
