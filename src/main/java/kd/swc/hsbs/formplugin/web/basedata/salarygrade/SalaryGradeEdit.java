/*
 * Edit form for salary grades that keeps the applicable-area-type and country fields in step
 * through AreaHelper. It does this once after data binding, and again whenever the area type value
 * changes.
 */
package kd.swc.hsbs.formplugin.web.basedata.salarygrade;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.swc.hsbp.business.area.AreaHelper;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * 薪酬等级编辑面板
 */
public final class SalaryGradeEdit extends SWCDataBaseEdit {
    private static final String FIELD_AREATYPE = "areatype";
    private static final String FIELD_COUNTRY = "country";

    /**
     * Sets the initial state of area type and country once the record's values are bound, so
     * AreaHelper works from the loaded data.
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        // 适用区域 和 国家 的控制逻辑
        AreaHelper.initAreaTypeAndcountryStatus(this.getModel(), this.getView());
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String propertyName = args.getProperty().getName();
        switch (propertyName) {
            // 适用区域 和 国家 造型值变化联动
            case FIELD_AREATYPE:
                // Only an areatype change triggers the update; changes to country or any other
                // field fall to the default branch.
                AreaHelper.setAreaTypeAndcountryStatus(this.getModel(), this.getView());
                break;
            default:
                break;
        }

    }

}
