/*
 * Guards list operations on custom fetch configurations. Enable is refused when more than one row
 * is selected. Delete hands two referencing entity keys to the operation as ignorerefentityids.
 * Disable is cancelled behind a confirm box when fetch items of the selected configurations are
 * still used elsewhere; confirmCallBack then reissues disable with a "disable" option variable,
 * which lets it pass unchecked.
 */
package kd.swc.hsbs.formplugin.web.basedata.fetchconfig;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;
import kd.swc.hsbs.business.basedata.fetchconfig.FetchConfigHelper;

public final class CustFetchConfigList extends SWCDataBaseList {

    /**
     * Callback id shared by the confirm box raised in checkFetchItemConfigList and the matching
     * case in confirmCallBack; both sides must use the same value.
     */
    private static final String CHECKFETCHITEMQUOTE = "checkFetchItemQuote";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        if (SWCStringUtils.equals(operateKey, "enable")) {
            ListSelectedRowCollection coll = args.getListSelectedData();
            Object[] ids = coll.getPrimaryKeyValues();
            // Only single-row enabling is allowed: with two or more keys an error notification is
            // shown and the method returns before the later checks.
            if (ids.length > 1) {
                String errorTips = ResManager.loadKDString("不允许批量启用，请重新选择数据。", "CustFetchConfigEdit_4",
                    "swc-hsbs-formplugin", new Object[0]);
                this.getView().showErrorNotification(errorTips);
                args.setCancel(true);
                return;
            }
        }
        if (SWCStringUtils.equals("delete", operateKey)) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("hsbs_fetchconfigitem").append(',')
                .append("hsbs_custfetchinentry");
            // The keys are joined with a comma, giving
            // "hsbs_fetchconfigitem,hsbs_custfetchinentry", and stored on this operation's own
            // option.
            operate.getOption().setVariableValue("ignorerefentityids", stringBuilder.toString());
        }
        if (SWCStringUtils.equals("disable", operateKey)
            && !operate.getOption().tryGetVariableValue("disable", new RefObject())) {
            ListSelectedRowCollection coll = args.getListSelectedData();
            Object[] primaryKeyValues = coll.getPrimaryKeyValues();
            // Each primary key is cast to Long, so the list's keys must be Long values.
            List<Long> fetchConfigIds =
                Arrays.stream(primaryKeyValues).map(id -> (Long)id).collect(Collectors.toList());
            args.setCancel(this.checkFetchItemConfigList(fetchConfigIds));
        }
    }

    /**
     * 根据取数配置id列表检测是否有引用关系
     *
     * @param fetchConfigIds
     */
    private boolean checkFetchItemConfigList(List<Long> fetchConfigIds) {
        //根据取数配置id列表查询出所有取数项目id列表
        FetchConfigHelper fetchConfigHelper = new FetchConfigHelper();
        // The reference checks work on fetch item ids, not configuration ids, so each item row's
        // fetchitem.id is collected first.
        DynamicObject[] fetchItems = fetchConfigHelper.selectFetchItemListByCustId(fetchConfigIds);
        List<Long> fetchItemList = Arrays.stream(fetchItems).map(fetchItem -> fetchItem.getLong("fetchitem.id"))
            .collect(Collectors.toList());
        //根据取数项目列表查询是否有引用此列表中的取数项目配置
        String message = fetchConfigHelper.checkFetchConfigQuote(fetchItemList);
        // The texts of the three checks are appended into one message; an empty total means
        // nothing is referenced and the disable proceeds.
        message += fetchConfigHelper.checkCustFetchConfigQuote(fetchItemList);
        message += fetchConfigHelper.checkResultFetchConfigQuote(fetchItemList);
        if (SWCStringUtils.isNotEmpty(message)) {
            this.getView()
                .showConfirm(
                    ResManager.loadKDString("存在取数项目被其他配置关联，如果禁用会影响计算取数，确认继续？", "FetchConfigEdit_37",
                        "swc-hsbs-formplugin", new Object[0]),
                    message, MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                    new ConfirmCallBackListener(CHECKFETCHITEMQUOTE, this));
            // True makes the caller cancel this disable; it is only carried out later if the user
            // confirms.
            return true;
        }
        return false;
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        switch (callBackId) {
            case CHECKFETCHITEMQUOTE:
                if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                    // 直接触发禁用操作
                    OperateOption operateOption = OperateOption.create();
                    // Marks the reissued disable so beforeDoOperation lets it through without
                    // repeating the reference check.
                    operateOption.setVariableValue("disable", "false");
                    this.getView().invokeOperation("disable", operateOption);
                }
                break;
            default:
                break;
        }
    }

}
