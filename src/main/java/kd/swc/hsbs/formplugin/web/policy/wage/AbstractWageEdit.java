/*
 * Edit-form behaviour shared by the minimum wage and average social wage editors. New records
 * start with datasource set to "1". A save from this page tags its option with operationSource
 * operationSourcePage, which is the page-side counterpart of the import plugins' tag. Changing the
 * administrative division looks up that division's policy region and writes it into policyregion.
 */
package kd.swc.hsbs.formplugin.web.policy.wage;

import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.swc.hsbs.business.policy.PolicyDataSyncHelper;
import kd.swc.hsbs.common.constants.PolicyDataConstants;
import kd.swc.hsbs.common.vo.PolicyRegionVo;

/**
 * 政策数据（工资类）编辑界面插件
 */
public abstract class AbstractWageEdit extends AbstractBasePlugIn implements PolicyDataConstants {

    @Override
    public void afterCreateNewData(EventObject e) {
        getModel().setValue("datasource", "1");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        // Only save is tagged; other operations from this form carry no operationSource variable.
        if ("save".equals(operateKey)) {
            source.getOption().setVariableValue("operationSource", "operationSourcePage");
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String fieldKey = args.getProperty().getName();
        if ("admindivision".equals(fieldKey)) {

            long adminDivId = getModel().getDataEntity().getLong("admindivision.id");
            // An id of 0 means the division field was cleared. The policy region is then cleared
            // as well, rather than left pointing at a region that belonged to the previous
            // division.
            if (adminDivId == 0) {
                getModel().setValue("policyregion", null);
            } else {
                Map<Long, PolicyRegionVo> areasByDivisionIds = PolicyDataSyncHelper.findAreasByDivisionIds(Lists.newArrayList(adminDivId));
                PolicyRegionVo policyRegionVo = areasByDivisionIds.get(adminDivId);
                // A division with no mapped region also clears policyregion, so the field never
                // keeps the value from an earlier division.
                if (policyRegionVo != null) {
                    getModel().setValue("policyregion", policyRegionVo.getId());
                } else {
                    getModel().setValue("policyregion", null);
                }
            }
        }
    }

}
