/*
 * Stand-in for the platform's request context: the current user (bos_user id 1, unless a store row
 * of bos_user marked "current" says otherwise), tenant, account and language of the request.
 */
package kd.bos.context;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        List<DynamicObject> users = Store.query("bos_user", List.of(new QFilter("current", "=", true)));
        return users.isEmpty() ? 1L : users.get(0).getLong("id");
    }

    public String getUserName() {
        DynamicObject user = Store.load("bos_user", getCurrUserId());
        return user == null ? null : user.getString("name");
    }

    public String getTenantId() {
        return "standin";
    }

    public String getAccountId() {
        return "1";
    }

    public Lang getLang() {
        return Lang.zh_CN;
    }
}
