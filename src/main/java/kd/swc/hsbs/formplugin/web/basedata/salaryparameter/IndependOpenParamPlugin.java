/*
 * Makes sure the form has the id custom parameter of its salary parameter configuration before
 * binding. When the caller passed no id, it loads the hsbs_salaryparamcfg record whose number
 * equals this form's id and stores that record's id as the parameter. It then writes the
 * serialized show parameter back into the page cache and saves it, so later requests keep the id.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryparameter;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * 薪酬核算参数配置
 **/
public final class IndependOpenParamPlugin extends SWCDataBaseEdit {

    /**
     *  重写该方法，目的是在BOS平台获取到事件参数后，取出自定义参数，并设置到页面缓存
     **/
    @Override
    public void beforeBindData(EventObject evt) {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String nodeId = (String)showParameter.getCustomParam("id");
        if(StringUtils.isEmpty(nodeId)){
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hsbs_salaryparamcfg");
            // If no record matches, the id stays empty and nothing is cached.
            DynamicObject dyn = serviceHelper.loadDynamicObject(new QFilter("number", "=", showParameter.getFormId()));
            if(dyn!=null){
                showParameter.setCustomParam("id",dyn.getString("id"));
                IPageCache pageCache = this.getView().getPageCache();
                pageCache.put(FormShowParameter.class.getSimpleName(), FormShowParameter.toJsonString(showParameter));
                pageCache.saveChanges();
            }
        }
    }

}
