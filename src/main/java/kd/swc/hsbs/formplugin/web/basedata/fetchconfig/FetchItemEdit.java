/*
 * Drives the fetch item edit form. It hides or requires the country field based on area type, and
 * hides or requires precision and rounding based on the chosen data type. Both toggles run before
 * data binding and again when the matching field changes, but only a data type change writes
 * default precision and rounding values. When a record is loaded, its key fields are locked unless
 * its enable value is "10". Both the bind step and the load step finish by clearing the model's
 * changed flag, so values written by these steps do not leave the form marked as modified.
 */
package kd.swc.hsbs.formplugin.web.basedata.fetchconfig;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * 描述: 取数项编辑页面
 */
public final class FetchItemEdit extends SWCDataBaseEdit implements BeforeF7SelectListener {

    /**
     * 初始化
     */
    @Override
    public void initialize() {
        super.initialize();
    }

    /**
     * 注册事件
     */
    @Override
    public void registerListener(EventObject args) {
        super.registerListener(args);
        // Registers this plugin as the F7 listener of the datatype control, so beforeF7Select
        // receives its lookup events and can filter the choices.
        BasedataEdit datatype = this.getView().getControl("datatype");
        datatype.addBeforeF7SelectListener(this);
    }

    /**
     * 字段值改变事件
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String fieldKey = args.getProperty().getName();
        // An area type change reruns the country toggle, which may clear an already chosen
        // country.
        if (StringUtils.equals(fieldKey, "areatype")) {
            this.showCountryPage();
        } else if (StringUtils.equals(fieldKey, "datatype")) {
            // true makes a newly chosen data type also write default precision and rounding
            // values.
            showDataPrecisionAndRoundByType(true);
        }
    }

    /**
     * 数据绑定前
     */
    @Override
    public void beforeBindData(EventObject args) {
        super.beforeBindData(args);
        // Passing false here shows or hides the fields for the stored data type without
        // overwriting saved precision and rounding values.
        this.showCountryPage();
        showDataPrecisionAndRoundByType(false);
    }

    /**
     * 绑定数据后
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // Resets the changed flag after beforeBindData may have cleared country or precision
        // values, so opening the form does not count as an edit.
        this.getModel().setDataChanged(false);
    }

    /**
     * 新增后
     *
     * @param e args
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IFormView view = this.getView();
        // A new record always starts with all four key fields editable.
        view.setEnable(Boolean.TRUE, "number", "areatype", "country",
            "datatype");
    }

    /**
     * 加载数据后
     *
     * @param args args
     */
    @Override
    public void afterLoadData(EventObject args) {
        String enable = this.getModel().getDataEntity().getString("enable");
        // flag is true only when enable equals "10"; any other value, including null, locks
        // number, area type, country and data type.
        boolean flag = StringUtils.equals(enable, "10");
        IFormView view = this.getView();
        view.setEnable(flag, "number", "areatype", "country", "datatype");
        this.showCountryPage();
        this.getModel().setDataChanged(false);
    }

    /**
     * Show country page.
     */
    private void showCountryPage() {
        String selectType = (String) this.getModel().getValue("areatype");
        FieldEdit control = this.getControl("country");
        // Area type "1" hides the country field, drops its required rule and clears its value so
        // no hidden country is saved; any other value, including null, shows it as required.
        if (SWCStringUtils.equals(selectType, "1")) {
            this.getView().setVisible(Boolean.FALSE, "country");
            control.setMustInput(false);
            this.getView().getModel().setValue("country", null);
        } else {
            this.getView().setVisible(Boolean.TRUE, "country");
            control.setMustInput(true);
        }
    }

    /**
     * 描述 F7选择前过滤数据类型
     *
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String key = event.getProperty().getName();
        // Only the datatype lookup is filtered; lookups on other fields open unchanged.
        switch (key) {
            case "datatype":
                this.setDataTypeF7(event);
                break;

            default:
                break;
        }
    }

    /**
     * 描述 F7选项设置值
     *
     * @param event
     */
    private void setDataTypeF7(BeforeF7SelectEvent event) {
        // The data type with id 1020 is left out of the lookup list.
        QFilter qFilter = new QFilter("id", "!=", 1020L);
        ListShowParameter listShowParameter = (ListShowParameter) event.getFormShowParameter();
        listShowParameter.getListFilterParameter().setFilter(qFilter);
    }

    /**
     * 根据数据类型控制保留精度和小数取整方式必录展示情况
     * @param init 是否为保留精度和小数取整方式设置默认值
     */
    private void showDataPrecisionAndRoundByType(boolean init) {
        DynamicObject dataTypeObj = (DynamicObject) this.getModel().getValue("datatype");
        // With no data type chosen, the precision and rounding fields keep their current
        // visibility, required state and values.
        if (dataTypeObj == null) {
            return;
        }
        // 获取数据类型值
        Long dataType = (Long) dataTypeObj.getLong("id");
        FieldEdit precision = (FieldEdit) this.getControl("dataprecision");
        FieldEdit dataround = (FieldEdit) this.getControl("dataround");
        // Only data type ids 1040 and 1010 keep the two fields; for any other id both are hidden,
        // made optional and set to null.
        if (dataType != 1040L && dataType != 1010L) {
            precision.setMustInput(false);
            dataround.setMustInput(false);
            this.getView().setVisible(Boolean.FALSE, "dataprecision", "dataround");
            this.getModel().setValue("dataprecision", null);
            this.getModel().setValue("dataround", null);
        } else {
            this.getView().setVisible(Boolean.TRUE, "dataprecision", "dataround");
            // Defaults 1110 and 1010 are written only on a user change, so reopening a record
            // keeps its saved values.
            if (init) {
                this.getModel().setValue("dataprecision", 1110L);
                this.getModel().setValue("dataround", 1010L);
            }
            precision.setMustInput(true);
            dataround.setMustInput(true);
        }
    }

}
