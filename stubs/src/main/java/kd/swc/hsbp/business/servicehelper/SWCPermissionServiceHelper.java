/*
 * Stand-in for the salary layer's permission service, on the store. The user holds every
 * permission item unless a perm_deny row (entity, item) denies it: a row without item denies every
 * item of the entity, a row with an org (an id) denies the item in that org only. Base data is usable by
 * the orgs that created it (createorg). Data rules are perm_datarule rows (entity, prop, value):
 * the values of a property that the user may pick. The permission item of an operation is the
 * perm_operate row (entity, operate, item).
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import standin.Store;

public class SWCPermissionServiceHelper {

    /** The app id the form was opened with for permission checks, else the default. */
    public static String getCheckRightAppId(IFormView view, String defaultAppId) {
        Object appId = view.getFormShowParameter().getCustomParam("checkRightAppId");
        return appId == null || appId.toString().isEmpty() ? defaultAppId : appId.toString();
    }

    public static boolean hasPerm(String appId, String entity, String permItemId) {
        return !isDenied(entity, permItemId);
    }

    public static boolean hasPerm(long userId, String appId, String entity, String permItemId) {
        return !isDenied(entity, permItemId);
    }

    public static boolean hasPerm(long userId, String entity, String permItemId) {
        return !isDenied(entity, permItemId);
    }

    /**
     * The orgs in which the user holds the item: all of them, none when a row without org denies
     * it, else every bos_org row but the denied ones.
     */
    public static HasPermOrgResult getPermOrgs(String appId, String entity, String permItemId) {
        List<DynamicObject> denials = new ArrayList<>();
        denials(entity).stream().filter(row -> isEmpty(row.getString("item")) || row.getString("item").equals(permItemId))
                .forEach(denials::add);
        List<Long> orgIds = new ArrayList<>();
        if (denials.stream().noneMatch(row -> row.get("org") == null)) {
            Store.query("bos_org", List.of()).forEach(org -> orgIds.add(org.getLong("id")));
        }
        denials.forEach(row -> orgIds.remove(Long.valueOf(row.getLong("org"))));
        return new HasPermOrgResult(denials.isEmpty(), orgIds);
    }

    public static String getNoPermTips(String objectName, String operateName) {
        return ResManager.loadKDString("无“{0}”的“{1}”权限，请联系管理员。", "SWCPermissionServiceHelper_0", "swc-hsbp-business",
                objectName, operateName);
    }

    /** The permission item of the entity's operation, or "" when it has none. */
    public static String getPermissionOfDataEntityOperate(String entity, String operateKey) {
        List<DynamicObject> rows = Store.query("perm_operate",
                Arrays.asList(new QFilter("entity", "=", entity), new QFilter("operate", "=", operateKey)));
        return rows.isEmpty() || rows.get(0).getString("item") == null ? "" : rows.get(0).getString("item");
    }

    /**
     * Whether the user's rights on the form's entity are withdrawn, as its show parameter reports
     * (a perm_deny row without item), so that the caller stops; with showTip the user is told so.
     */
    public static boolean checkCancelDataRight(IFormView view, boolean showTip) {
        boolean cancelled = view.getFormShowParameter().isCancelDataRight();
        if (cancelled && showTip) {
            view.showErrorNotification(ResManager.loadKDString("您的数据权限已被取消，请联系管理员。", "SWCPermissionServiceHelper_1",
                    "swc-hsbp-business"));
        }
        return cancelled;
    }

    /** Base data of the entity usable by the org, or null without an org. */
    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        return orgId == null ? null : getBaseDataFilter(entity, Arrays.asList(orgId), true);
    }

    /** Base data of the entity usable by any of the orgs. */
    public static QFilter getBaseDataFilter(String entity, List<Long> orgIds, boolean includeSelf) {
        return new QFilter("createorg.id", "in", new ArrayList<>(orgIds));
    }

    /** The user's data rule on the property, or null when there is none. */
    public static QFilter getDataRuleForBdProp(long userId, String appId, String entity, String prop, String permItemId) {
        List<Object> values = new ArrayList<>();
        Store.query("perm_datarule", Arrays.asList(new QFilter("entity", "=", entity), new QFilter("prop", "=", prop)))
                .forEach(row -> values.add(row.get("value")));
        return values.isEmpty() ? null : new QFilter("id", "in", values);
    }

    private static boolean isDenied(String entity, String permItemId) {
        return denials(entity).stream().anyMatch(row -> row.get("org") == null
                && (isEmpty(row.getString("item")) || row.getString("item").equals(permItemId)));
    }

    private static List<DynamicObject> denials(String entity) {
        return Store.query("perm_deny", Arrays.asList(new QFilter("entity", "=", entity)));
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
