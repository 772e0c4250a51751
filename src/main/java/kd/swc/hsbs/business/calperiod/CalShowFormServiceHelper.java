/*
 * The forms the period type plug-ins open: the batch-generate dialog, shown modal with the
 * caller's parameters, and a period type's edit form in a new tab under a page id of the caller's
 * choosing, so that one record opened twice from one list finds its open page.
 */
package kd.swc.hsbs.business.calperiod;

import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

/**
 * 期间类型打开页面帮助类
 */
public final class CalShowFormServiceHelper {

    /** 批量生成期间页面 */
    private static final String FORM_BATCH_GENERATE = "hsbs_batchgenerateperiod";

    /** 期间类型页面 */
    private static final String FORM_CAL_PERIOD_TYPE = "hsbs_calperiodtype";

    private CalShowFormServiceHelper() {
    }

    /**
     * 批量生成期间页面，关闭时返回BatchGenerateReturnInfo，未生成时返回null
     */
    public static FormShowParameter getBatchGenerateForm(Map<String, Object> params, CloseCallBack closeCallBack) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(FORM_BATCH_GENERATE);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        params.forEach(parameter::setCustomParam);
        parameter.setCloseCallBack(closeCallBack);
        return parameter;
    }

    /**
     * 期间类型维护页面
     */
    public static BaseShowParameter getCalPeriodForm(Object pk, String pageId) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(FORM_CAL_PERIOD_TYPE);
        parameter.setPkId(pk);
        parameter.setPageId(pageId);
        parameter.setStatus(OperationStatus.EDIT);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        return parameter;
    }
}
