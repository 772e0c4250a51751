/*
 * Shows the country field and makes it required only when the area type holds the assigned value
 * "2"; otherwise it hides the field, clears it and drops the requirement. The same check runs once
 * after data is bound and again on every areatype change, so both loaded and edited records end up
 * in the same state.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryitemtype;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.FieldEdit;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * <p>
 * 薪酬项目类型编辑页面插件类
 * </p>
 */
public final class SalaryItemTypeEdit extends SWCDataBaseEdit {
    private static final String AREATYPE_KEY = "areatype";
    /**
     * 区域类型为指定国家时的取值
     */
    private static final String AREATYPE_ASSIGN = "2";
    private static final String COUNTRY_KEY = "country";

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // This runs before the dirty flag is reset because the helper may call setValue on
        // country, which would otherwise leave a freshly opened record marked as changed.
        setCountryFiledVisible();
        // 表单加载数据完成后，DataChanged=false
        getModel().setDataChanged(false);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        // Only an areatype change re-runs the visibility check; every other property change is
        // ignored here.
        switch (name) {
            case AREATYPE_KEY:
                setCountryFiledVisible();
                break;
            default:
                break;
        }
    }

    /**
     * 设置国家字段显隐性
     */
    private void setCountryFiledVisible() {
        // Example: areatype "2" shows country and makes it mandatory, while "1" or null hides it.
        String areatype = getModel().getDataEntity().getString(AREATYPE_KEY);
        FieldEdit fixedItem = getControl(COUNTRY_KEY);
        if (SWCStringUtils.equals(areatype, AREATYPE_ASSIGN)) {
            getView().setVisible(Boolean.TRUE, new String[] { COUNTRY_KEY });
            fixedItem.setMustInput(true);
        } else {
            getView().setVisible(Boolean.FALSE, new String[] { COUNTRY_KEY });
            // Clearing the hidden field keeps a stale country from being saved with a record whose
            // area type is not the assigned one.
            getModel().setValue(COUNTRY_KEY, null);
            fixedItem.setMustInput(false);
        }
    }

}
