/*
 * Keeps the area type and country fields of a salary rank record in step through AreaHelper. Their
 * initial state is set once data is bound, and AreaHelper applies it again whenever areatype
 * changes.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryrank;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.swc.hsbp.business.area.AreaHelper;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * 对应单据：薪酬职级
 *
 **/
public final class SalaryRankEdit extends SWCDataBaseEdit {
    /** 地区分类 **/
    private static final String FIELD_AREATYPE              = "areatype";
    /** 国家地区 **/
    private static final String FIELD_COUNTRY               = "country";
    
    @Override
    public void afterBindData(EventObject eventObject) {
        // 设置空标准地区分类状态
    	AreaHelper.initAreaTypeAndcountryStatus(this.getModel(), this.getView());
    }
    
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
    	super.propertyChanged(args);        
    	String propertyName = args.getProperty().getName();
        switch (propertyName) {
        // Only areatype triggers the update; changes to any other property, country included, fall
        // to default and do nothing here.
        case FIELD_AREATYPE:
        	AreaHelper.setAreaTypeAndcountryStatus(this.getModel(), this.getView());
			break;
        default:break;
        }
    }
 
}
