/*
 * Calls the tax cloud's enterprise-authorization endpoints with form-encoded HTTP POSTs and
 * returns the parsed JSON reply. Every public call first resolves the one enabled, status-C base
 * address from hsbs_taxurlconfig through getBaseUrl, appends a fixed path and hands a parameter
 * map to doPost. A missing or ambiguous address, a transport error or an unparsable reply all come
 * back as null. The build*Params methods fill those maps from a form's data entity and the current
 * request context. isSuccess, getInfo and getData then read the reply, and all three accept a null
 * response.
 */
package kd.swc.hsbs.formplugin.web.basedata.tax;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 个税云对接通用HTTP调用工具类，封装底层HTTP POST调用逻辑
 */
public final class TaxCloudConnectHelper {

    /**
     * Used only by doPost, which logs every response body and every failure with the full request
     * URL.
     */
    private static final Log logger = LogFactory.getLog(TaxCloudConnectHelper.class);

    /**
     * Relative paths appended directly to the configured base address, so a base ending in a slash
     * gives a double slash in the final URL.
     */
    private static final String URL_SEND_VCODE = "/tenantmul/cloud_auth/sign_enterprise_vcode.do";
    private static final String URL_REGISTER = "/tenantmul/cloud_auth/sign_enterprise_with_app_credentials.do";
    private static final String URL_VALIDATE = "/tenantmul/cloud_auth/validate/latest";
    private static final String URL_UPDATE = "/tenantmul/cloud_auth/update_enterprise_with_app_credentials.do";

    /**
     * Keys of the reply envelope; a code of 0 is the success value checked by isSuccess.
     */
    private static final String KEY_CODE = "code";
    private static final String KEY_DATA = "data";
    private static final String KEY_INFO = "info";
    private static final int CODE_SUCCESS = 0;

    private TaxCloudConnectHelper() {
    }

    /**
     * 获取个税云地址配置（启用且状态为C的那条）
     *
     * @param view 视图，用于展示错误提示，可为null
     * @return 基础地址，未配置、配置多条或地址为空时返回null
     */
    public static String getBaseUrl(IFormView view) {
        // Only rows with enable = "1" and status "C" qualify, and only the url field is loaded.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_taxurlconfig");
        QFilter filter = new QFilter("enable", "=", "1");
        filter.and("status", "=", "C");
        DynamicObject[] urlConfigs = helper.queryOriginalArray("url", new QFilter[]{filter});
        // No matching row returns null; with a null view the failure is silent and the caller only
        // sees null.
        if (urlConfigs == null || urlConfigs.length == 0) {
            if (view != null) {
                view.showErrorNotification(ResManager.loadKDString(
                    "请维护可用的个税云地址配置。"
                        , "TaxCloudConnectHelper_0", "swc-hsbs-formplugin", new Object[0]));
            }
            return null;
        }
        // Two or more qualifying rows also return null instead of picking one, with a separate
        // message.
        if (urlConfigs.length > 1) {
            if (view != null) {
                view.showErrorNotification(ResManager.loadKDString(
                    "只能维护一条可用的个税云地址配置，请检查。"
                        , "TaxCloudConnectHelper_1", "swc-hsbs-formplugin", new Object[0]));
            }
            return null;
        }
        String url = urlConfigs[0].getString("url");
        // A single row whose url is blank reuses the "please maintain" message from the no-row
        // case.
        if (SWCStringUtils.isEmpty(url)) {
            if (view != null) {
                view.showErrorNotification(ResManager.loadKDString(
                    "请维护可用的个税云地址配置。"
                        , "TaxCloudConnectHelper_0", "swc-hsbs-formplugin", new Object[0]));
            }
            return null;
        }
        return url;
    }

    /**
     * 发送手机验证码（sign_enterprise_vcode.do）
     *
     * @param view     视图，用于展示错误提示，可为null
     * @param username 手机号
     * @return 响应JSON，失败返回null
     */
    public static JSONObject sendVerifyCode(IFormView view, String username) {
        // The address is re-read on every call; when it fails, getBaseUrl has already shown its
        // message, and callers that report null themselves show a second one.
        String baseUrl = getBaseUrl(view);
        if (baseUrl == null) {
            return null;
        }
        // A null username is not rejected here; doPost sends it as an empty value.
        Map<String, String> params = new HashMap<>(2);
        params.put("username", username);
        return doPost(baseUrl + URL_SEND_VCODE, params);
    }

    /**
     * 注册企业账号（sign_enterprise_with_app_credentials.do）
     *
     * @param view   视图，用于展示错误提示，可为null
     * @param params 请求参数
     * @return 响应JSON，失败返回null
     */
    public static JSONObject registerEnterprise(IFormView view, Map<String, String> params) {
        String baseUrl = getBaseUrl(view);
        if (baseUrl == null) {
            return null;
        }
        // The map is sent as given; a null map throws inside doPost's try block and so also ends
        // as null.
        return doPost(baseUrl + URL_REGISTER, params);
    }

    /**
     * 验证并更新信息（validate/latest）
     *
     * @param view   视图，用于展示错误提示，可为null
     * @param params 请求参数
     * @return 响应JSON，失败返回null
     */
    public static JSONObject validateUpdate(IFormView view, Map<String, String> params) {
        String baseUrl = getBaseUrl(view);
        if (baseUrl == null) {
            return null;
        }
        return doPost(baseUrl + URL_VALIDATE, params);
    }

    /**
     * 更新企业信息（update_enterprise_with_app_credentials.do）
     *
     * @param view   视图，用于展示错误提示，可为null
     * @param params 请求参数
     * @return 响应JSON，失败返回null
     */
    public static JSONObject updateEnterprise(IFormView view, Map<String, String> params) {
        String baseUrl = getBaseUrl(view);
        if (baseUrl == null) {
            return null;
        }
        return doPost(baseUrl + URL_UPDATE, params);
    }

    /**
     * 判断响应是否成功
     */
    public static boolean isSuccess(JSONObject response) {
        // fastjson's getIntValue yields 0 for a missing code, so the field must be present to
        // count as success.
        return response != null && response.get(KEY_CODE) != null
            && response.getIntValue(KEY_CODE) == CODE_SUCCESS;
    }

    /**
     * 获取响应的info字段
     */
    public static String getInfo(JSONObject response) {
        if (response == null) {
            return null;
        }
        // Null when the reply has no info field.
        return response.getString(KEY_INFO);
    }

    /**
     * 获取响应的data字段
     */
    public static JSONObject getData(JSONObject response) {
        if (response == null) {
            return null;
        }
        return response.getJSONObject(KEY_DATA);
    }

    /**
     * 构建注册请求的通用参数
     *
     * @param dataEntity 注册单据对象
     * @param vcode      验证码
     * @return 请求参数Map
     */
    public static Map<String, String> buildRegisterParams(DynamicObject dataEntity, String vcode) {
        // All twelve keys are always present; null entity values become empty strings in the
        // encoded body.
        Map<String, String> params = new HashMap<>(16);
        params.put("name", toJsonName(dataEntity.getString("name")));
        params.put("simple_name", toJsonName(dataEntity.getString("simplename")));
        params.put("email", dataEntity.getString("email"));
        params.put("domain", dataEntity.getString("website"));
        params.put("username", dataEntity.getString("username"));
        params.put("vcode", vcode);
        params.put("appId", dataEntity.getString("appid"));
        params.put("appSecret", dataEntity.getString("appsecret"));
        // Tenant and account ids come from the current thread's RequestContext, so this must run
        // inside a request.
        params.put("tenantid", RequestContext.get().getTenantId());
        params.put("accountId", RequestContext.get().getAccountId());
        params.put("user", dataEntity.getString("appuser"));
        params.put("password", dataEntity.getString("apppassword"));
        return params;
    }

    /**
     * 构建验证更新请求的通用参数
     *
     * @param dataEntity 单据对象
     * @param vCode      验证码，有值才设置到参数中
     * @return 请求参数Map
     */
    public static Map<String, String> buildValidateParams(DynamicObject dataEntity, String vCode) {
        // Unlike registration, the code key here is "vCode", and tenant, account and app
        // credentials are not sent.
        Map<String, String> params = new HashMap<>(8);
        params.put("service_id", dataEntity.getString("serviceid"));
        params.put("name", toJsonName(dataEntity.getString("name")));
        params.put("simple_name", toJsonName(dataEntity.getString("simplename")));
        params.put("email", dataEntity.getString("email"));
        params.put("username", dataEntity.getString("username"));
        // Blank code and blank website are omitted entirely rather than sent empty.
        if (SWCStringUtils.isNotEmpty(vCode)) {
            params.put("vCode", vCode);
        }
        // 官网选填，有值才传
        String domain = dataEntity.getString("website");
        if (SWCStringUtils.isNotEmpty(domain)) {
            params.put("domain", domain);
        }
        return params;
    }

    /**
     * 构建更新企业信息请求的通用参数
     *
     * @param dataEntity 单据对象
     * @param vCode      验证码
     * @return 请求参数Map
     */
    public static Map<String, String> buildUpdateParams(DynamicObject dataEntity, String vCode) {
        Map<String, String> params = new HashMap<>(16);
        // service_id, names, email and domain are always sent, so a blank website goes out as an
        // empty domain, unlike in buildValidateParams.
        params.put("service_id", dataEntity.getString("serviceid"));
        params.put("name", toJsonName(dataEntity.getString("name")));
        params.put("simple_name", toJsonName(dataEntity.getString("simplename")));
        params.put("email", dataEntity.getString("email"));
        params.put("domain", dataEntity.getString("website"));
        // 修改手机号字段：有值才传
        String username = dataEntity.getString("username");
        // Phone, code, appId and appSecret are sent only when non-empty; appuser and apppassword
        // are always sent.
        if (SWCStringUtils.isNotEmpty(username)) {
            params.put("username", username);
        }
        if (SWCStringUtils.isNotEmpty(vCode)) {
            params.put("vCode", vCode);
        }
        String appId = dataEntity.getString("appid");
        if (SWCStringUtils.isNotEmpty(appId)) {
            params.put("appId", appId);
        }
        String appSecret = dataEntity.getString("appsecret");
        if (SWCStringUtils.isNotEmpty(appSecret)) {
            params.put("appSecret", appSecret);
        }
        params.put("tenantid", RequestContext.get().getTenantId());
        params.put("accountId", RequestContext.get().getAccountId());
        params.put("user", dataEntity.getString("appuser"));
        params.put("password", dataEntity.getString("apppassword"));
        return params;
    }

    /**
     * 将中文名称转换为JSON格式，如：{"zh_CN":"xxx"}
     *
     * @return 转换后的JSON字符串，name为空时返回空字符串
     */
    private static String toJsonName(String value) {
        // Null or blank gives an empty string, not a JSON object; "abc" gives {"zh_CN":"abc"}.
        if (SWCStringUtils.isEmpty(value)) {
            return "";
        }
        JSONObject json = new JSONObject();
        json.put("zh_CN", value);
        return json.toJSONString();
    }

    /**
     * 执行POST请求，body使用application/x-www-form-urlencoded格式，返回解析后的JSONObject
     *
     * @param urlStr 完整请求URL
     * @param params 请求参数Map
     * @return 响应JSON，失败返回null
     */
    private static JSONObject doPost(String urlStr, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            // Pairs are joined with & in HashMap iteration order, each key and value UTF-8
            // URL-encoded; name={"zh_CN":"abc"} becomes name=%7B%22zh_CN%22%3A%22abc%22%7D, and an
            // empty map gives an empty body.
            StringBuilder bodyBuilder = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (bodyBuilder.length() > 0) {
                    bodyBuilder.append("&");
                }
                bodyBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                bodyBuilder.append("=");
                bodyBuilder.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            String body = bodyBuilder.toString();

            URL url = new URL(urlStr);
            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Output must be enabled before getOutputStream; connect and read each time out after
            // 30000 ms.
            conn.setDoOutput(true);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);

            // The body stream is closed before the status is requested, which completes the
            // request.
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }

            int responseCode = conn.getResponseCode();
            // For status 400 and above the error stream is read so a JSON error body is still
            // parsed; if it is null, building the reader throws and the call returns null.
            InputStream is = responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            try (InputStream inputStream = is;
                 BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
                StringBuilder responseBuilder = new StringBuilder();
                String line;
                // readLine strips line breaks, which leaves JSON content unchanged.
                while ((line = reader.readLine()) != null) {
                    responseBuilder.append(line);
                }
                String responseBody = responseBuilder.toString();
                logger.info("TaxCloudConnectHelper doPost url={}, responseCode={}, body={}",
                    urlStr, responseCode, responseBody);
                return JSON.parseObject(responseBody);
            }
        } catch (Exception exception) {
            // Bad URLs, I/O errors, timeouts and non-JSON replies all end here, so callers cannot
            // tell them apart from the null result.
            logger.error("TaxCloudConnectHelper doPost error, url={}", urlStr, exception);
            return null;
        } finally {
            if (conn != null) {
                // Runs on success and failure alike, releasing the connection after each call.
                conn.disconnect();
            }
        }
    }
}
