/*
 * Handles the list's update-data operation after it has run. It syncs policy region data through
 * PolicyDataSyncHelper, reports the returned messages to the user and then refreshes the list.
 * Every other operation is left to the base list.
 */
package kd.swc.hsbs.formplugin.web.policy.region;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.swc.hsbp.business.servicehelper.SWCShowFormServiceHelper;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;
import kd.swc.hsbs.business.policy.PolicyDataSyncHelper;
import kd.swc.hsbs.common.constants.PolicyDataConstants;

public class PolicyRegionList extends SWCDataBaseList implements PolicyDataConstants {

    private static final String DONOTHING_UPDATE_DATA = "donothing_update_data";

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs event) {
        super.afterDoOperation(event);
        String operateKey = event.getOperateKey();

        if (DONOTHING_UPDATE_DATA.equals(operateKey)) {
            List<String> msgList = PolicyDataSyncHelper.syncPolicyRegionData();
            // A null or empty message list counts as success. A single message is shown as a tip,
            // and two or more open an operation-result form that lists them all.
            if (msgList == null || msgList.isEmpty()) {
                getView().showSuccessNotification(ResManager.loadKDString("更新数据成功。", "PolicyRegionList_0", "swc-hsbs-formplugin"));
            } else if (msgList.size() == 1) {
                getView().showTipNotification(msgList.get(0));
            } else {
                String opName = ResManager.loadKDString("更新数据", "PolicyRegionList_1", "swc-hsbs-formplugin");
                String title = ResManager.loadKDString("更新数据失败", "PolicyRegionList_2", "swc-hsbs-formplugin");
                FormShowParameter parameters = SWCShowFormServiceHelper.getOperationResultParameter(opName, title, msgList);
                getView().showForm(parameters);
            }
            // The refresh runs after every outcome, failures included, so the list always reloads
            // once the sync call returns.
            getView().invokeOperation("refresh");
        }
    }

}
