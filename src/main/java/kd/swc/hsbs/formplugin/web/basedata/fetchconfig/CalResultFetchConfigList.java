/*
 * Adjusts the calculation-result fetch configuration list in two ways. For delete, it sets the
 * "ignorerefentityids" option variable to hsbs_fetchconfigitem. When the calculation-scene filter
 * fields open their F7 selector, it limits the choices to organizations the current user holds
 * permission for.
 */
package kd.swc.hsbs.formplugin.web.basedata.fetchconfig;

import java.util.List;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

public final class CalResultFetchConfigList extends SWCDataBaseList {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String key = formOperate.getOperateKey();

        if(SWCStringUtils.equals("delete",key))
        {
            // Only the delete operation receives this option; every other operation passes through
            // unchanged.
            formOperate.getOption().setVariableValue("ignorerefentityids", "hsbs_fetchconfigitem");
        }
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();

        List<QFilter> filters = args.getQfilters();

        // Both the id and name filter fields of the calscene entry get the same organization
        // restriction.
        switch(fieldName){
            case "calscene.fbasedataid.id":
            case "calscene.fbasedataid.name":
                HasPermOrgResult permOrgs = SWCPermissionServiceHelper.getPermOrgs(this.getCheckRightAppId("/UHMBBGZQ65X"),
                        "hsbs_resultfetchconfig", "47150e89000000ac");
                // A null result or all-organization permission adds no filter, leaving every scene
                // selectable; otherwise only scenes whose org id is in the permitted set remain.
                if (permOrgs != null && !permOrgs.hasAllOrgPerm()) {
                    filters.add(new QFilter("org.id", "in", permOrgs.getHasPermOrgs()));
                }
                break;
            default:
                break;
        }
    }

}
