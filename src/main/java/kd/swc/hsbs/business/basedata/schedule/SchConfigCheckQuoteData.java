/*
 * Checks whether a schedule plan config (hsbs_schplancfg) is referenced before it is unaudited or
 * disabled. A config's use object names the entity that refers to configs (useobj.entity) and
 * the field holding the reference (useobj.fieldkey); a row of that entity whose field holds the
 * config references it. A referenced config is not passed: the user is asked, and the confirm's
 * callback id is "<opKey>_schConfig", whose Yes lets the list run the operation again with the
 * option variable isAfterConfirm.
 */
package kd.swc.hsbs.business.basedata.schedule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 调度方案配置引用校验
 */
public final class SchConfigCheckQuoteData {

    private SchConfigCheckQuoteData() {
    }

    /**
     * 校验调度方案配置是否被引用，被引用时提示用户确认
     *
     * @param view 列表视图
     * @param opKey 操作：unaudit 或 disable
     * @param pkValue 调度方案配置id
     * @param pluginName 发起校验的插件
     * @return 未被引用时为true；被引用时弹出确认框并返回false
     */
    public static boolean checkQuoteDataById(IFormView view, String opKey, Object pkValue, String pluginName) {
        DynamicObject schPlan = new SWCDataServiceHelper("hsbs_schplancfg").queryOriginalOne("useobj.entity,useobj.fieldkey",
            new QFilter[] {new QFilter("id", "=", pkValue)});
        if (schPlan == null) {
            return true;
        }
        String entity = schPlan.getString("useobj.entity");
        String fieldKey = schPlan.getString("useobj.fieldkey");
        if (SWCStringUtils.isEmpty(entity) || SWCStringUtils.isEmpty(fieldKey)) {
            return true;
        }
        boolean quoted = new SWCDataServiceHelper(entity).isExists(new QFilter[] {new QFilter(fieldKey, "=", pkValue)});
        if (!quoted) {
            return true;
        }
        String opName = "disable".equals(opKey) ? ResManager.loadKDString("禁用", "SchConfigCheckQuoteData_1", "swc-hsbs-business")
            : ResManager.loadKDString("反审核", "SchConfigCheckQuoteData_2", "swc-hsbs-business");
        view.showConfirm(ResManager.loadKDString("调度方案配置已被引用，确认要{0}吗？", "SchConfigCheckQuoteData_0", "swc-hsbs-business", opName),
            MessageBoxOptions.YesNo, new ConfirmCallBackListener(opKey + "_schConfig"));
        return false;
    }
}
