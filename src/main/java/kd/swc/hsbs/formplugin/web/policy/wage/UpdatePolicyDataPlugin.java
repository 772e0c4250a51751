/*
 * Backs the hsbs_updatepolicydata dialog opened by AbstractWageList. Before data binding, it
 * pre-fills the multi-select administrative division field with the divisions of the wage rows
 * selected in the parent list. The division picker is restricted to the country
 * BD_COUNTRY_CHINA_ID. The OK operation hands the whole data entity back to the parent and closes
 * the dialog.
 */
package kd.swc.hsbs.formplugin.web.policy.wage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.formplugin.web.SWCBaseFormPlugin;
import kd.swc.hsbs.common.constants.PolicyDataConstants;

public class UpdatePolicyDataPlugin extends SWCBaseFormPlugin implements BeforeF7SelectListener, PolicyDataConstants {

    private static final String DONOTHING_OK = "donothing_ok";

    @Override
    public void registerListener(EventObject object) {
        super.registerListener(object);
        BasedataEdit edit = this.getView().getControl("admindivision");
        // Registering here makes beforeF7Select run each time the admindivision picker opens;
        // without it the country filter is never applied.
        edit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        this.initAdminDivision();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs event) {
        super.afterDoOperation(event);
        String operateKey = event.getOperateKey();
        // The key subPageInfo must match the key AbstractWageList.closedCallBack reads, or the
        // parent silently skips the sync.
        if (DONOTHING_OK.equals(operateKey)) {
            Map<String, Object> returnMap = new HashMap<>(16);
            returnMap.put("subPageInfo", this.getModel().getDataEntity());
            // Data is returned before closing so that the parent's close callback receives it.
            getView().returnDataToParent(returnMap);
            getView().close();
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String name = event.getProperty().getName();
        switch (name) {
            case "admindivision":
                ListShowParameter formShowParameter = (ListShowParameter) event.getFormShowParameter();
                ListFilterParameter listFilterParameter = formShowParameter.getListFilterParameter();
                List<QFilter> qFilters = listFilterParameter.getQFilters();
                QFilter qFilter = new QFilter("country", "=", BD_COUNTRY_CHINA_ID);
                // The country filter is appended to the picker's existing filters rather than
                // replacing them.
                qFilters.add(qFilter);
                break;
            default:
                break;
        }
    }

    private void initAdminDivision() {
        // 根据选中的(最低工资标准或者平均工资数据)主单据id，找到行政区划，设置到当前模型值
        FormShowParameter fsp = this.getView().getFormShowParameter();
        String wageIdStr = (String) fsp.getCustomParam("selectWageIdStr");
        String formId = (String) fsp.getCustomParam("custom_param_parent_form_id");
        // If either custom parameter is missing, the division field stays empty and the user must
        // choose divisions by hand.
        if (StringUtils.isEmpty(formId) || StringUtils.isEmpty(wageIdStr)) {
            return;
        }
        // The parent sends ids as JSON strings, so for example ["101","102"] parses to [101, 102].
        List<Long> wageIds = JSON.parseObject(wageIdStr, new TypeReference<List<Long>>() {
        }, Feature.OrderedField);
        if (wageIds.isEmpty()) {
            return;
        }
        // The LinkedHashSet collapses wage rows that share a division while keeping first-seen
        // order. For example, three wage rows in two divisions yield two ids.
        Set<Long> adminDivIds = new LinkedHashSet<>(10);
        SWCDataServiceHelper wageHelper = new SWCDataServiceHelper(formId);
        // Only admindivision.id is read from the parent's entity, and only for the selected ids.
        DynamicObject[] wageDys = wageHelper.queryOriginalArray("admindivision.id", new QFilter("id", "in", wageIds).toArray());
        for (DynamicObject wageDy : wageDys) {
            adminDivIds.add(wageDy.getLong("admindivision.id"));
        }
        if (adminDivIds.isEmpty()) {
            return;
        }
        SWCDataServiceHelper adminHelper = new SWCDataServiceHelper("bd_admindivision");
        DynamicObject[] dys = adminHelper.loadDynamicObjectArray(new QFilter("id", "in", adminDivIds).toArray());
        // Each entry must be an instance of the field's item type. It carries the division object
        // in fbasedataid and its id in fbasedataid_id, which is the column extractAdminDivisionIds
        // later reads in the parent.
        MulBasedataProp property = (MulBasedataProp) this.getModel().getDataEntity().getDynamicObjectType().getProperties().get("admindivision");
        MulBasedataDynamicObjectCollection dyColl = new MulBasedataDynamicObjectCollection();
        for (DynamicObject dy : dys) {
            DynamicObject tempObject = (DynamicObject) property.getItemType().createInstance();
            tempObject.set("fbasedataid", dy);
            tempObject.set("fbasedataid_id", dy.getLong("id"));
            dyColl.add(tempObject);
        }
        // Setting the whole collection replaces any divisions already present in the field.
        this.getModel().setValue("admindivision", dyColl);
    }

}
