/*
 * Guards list operations on fetch configurations. Enabling needs a single selected row and runs a
 * dependency check whose result code decides the outcome. Fetch items in the entry without an
 * owning configuration, or a dependency cycle, block the enable with an error; a chain deeper than
 * five levels asks for confirmation, and a Yes reissues enable with a "fetch_too_many_notify"
 * option variable that skips the checks. Delete passes two referencing entity keys as
 * ignorerefentityids. Disable shows a confirm box when fetch items are used elsewhere, and
 * confirmCallBack reissues disable carrying a "disable" option variable that makes
 * beforeDoOperation skip the check on that second run.
 */
package kd.swc.hsbs.formplugin.web.basedata.fetchconfig;

import java.text.MessageFormat;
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
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.vo.FetchItemCheckResultVo;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;
import kd.swc.hsbs.business.basedata.fetchconfig.FetchConfigHelper;

/**
 * 取数配置列表页面
 */
public final class FetchConfigList extends SWCDataBaseList {

    private static final String CHECKFETCHITEMQUOTE = "checkFetchItemQuote";

    /**
     * Full-width brackets that assembleFetchItemStr puts around each fetch item name.
     */
    private static final char LEFT_MID_BRACKET = '【';
    private static final char RIGHT_MID_BRACKET = '】';

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        if (SWCStringUtils.equals(operateKey, "enable")
            && !operate.getOption().tryGetVariableValue("fetch_too_many_notify", new RefObject())) {
            ListSelectedRowCollection coll = args.getListSelectedData();
            Object[] ids = coll.getPrimaryKeyValues();
            // Batch enabling is refused: with two or more selected keys an error notification is
            // shown and none of the dependency checks run.
            if (ids.length > 1) {
                String errorTips = ResManager.loadKDString("不允许批量启用，请重新选择数据。", "FetchConfigList_1",
                    "swc-hsbs-formplugin", new Object[0]);
                this.getView().showErrorNotification(errorTips);
                args.setCancel(true);
                return;
            }
            // Only the first selected key is checked, cast to Long; the result code picks one of
            // the branches below, and any other code falls through with no message.
            FetchItemCheckResultVo result = FetchConfigHelper.checkFetchConfigCycle((Long)ids[0]);
            // Code "4" lists items without an owning configuration, joined by a full-width comma,
            // so items A and B become "A，B" in the message.
            if ("4".equals(result.getResult())) {
                String fetchItemStr = String.join("，", result.getFetchItemList());
                this.getView().showErrorNotification(
                    MessageFormat.format(ResManager.loadKDString(
                        "该取数配置关联信息分录中的取数项目【{0}】没有所属取数配置，请重新选择。", "FetchConfigEdit_76",
                        "swc-hsbs-formplugin", new Object[0]), fetchItemStr));
                args.setCancel(true);
                return;
            }
            // Code "1" reports a cycle; each item is wrapped in brackets, so A and B give
            // "【A】【B】".
            if (SWCStringUtils.equals("1", result.getResult())) {
                String fetchItemStr = assembleFetchItemStr(result.getFetchItemList());
                this.getView().showErrorNotification(
                    MessageFormat.format(ResManager.loadKDString("取数配置{0}存在循环依赖，请检查取数配置，并修改。", "FetchConfigList_2",
                        "swc-hsbs-formplugin", new Object[0]), fetchItemStr));
                args.setCancel(true);
                return;
            }
            // Code "2" asks whether to go on when the dependency depth exceeds five levels; the
            // enable waits for the answer under callback id fetch_too_many_notify.
            if (SWCStringUtils.equals("2", result.getResult())) {
                this.getView().showConfirm(
                    ResManager.loadKDString("取数项目依赖层次将超过5层，可能增大计算框架复杂度以及计算性能损耗，确认继续？",
                        "FetchConfigList_3", "swc-hsbs-formplugin", new Object[0]),
                    MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                    new ConfirmCallBackListener("fetch_too_many_notify", this));
                args.setCancel(true);
                return;
            }
        }
        if (SWCStringUtils.equals("delete", operateKey)) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("hsbs_fetchconfigitem").append(',')
                .append("hsbs_fetchfilterentry");
            // Entity keys joined by a comma: "hsbs_fetchconfigitem,hsbs_fetchfilterentry".
            operate.getOption().setVariableValue("ignorerefentityids", stringBuilder.toString());
        }
        if (SWCStringUtils.equals("disable", operateKey)
            && !operate.getOption().tryGetVariableValue("disable", new RefObject())) {
            ListSelectedRowCollection coll = args.getListSelectedData();
            Object[] primaryKeyValues = coll.getPrimaryKeyValues();
            List<Long> fetchConfigIds =
                Arrays.stream(primaryKeyValues).map(id -> (Long)id).collect(Collectors.toList());
            args.setCancel(this.checkFetchItemConfigList(fetchConfigIds));
        }
    }

    /**
     * Returns an empty string when CollectionUtils reports the list as empty. Otherwise the names
     * are concatenated with no separator, each inside 【 and 】.
     */
    private String assembleFetchItemStr(List<String> fetchItemList) {
        StringBuilder sb = new StringBuilder();
        if (!CollectionUtils.isEmpty(fetchItemList)) {
            fetchItemList.stream().forEach(item -> sb.append(LEFT_MID_BRACKET).append(item).append(RIGHT_MID_BRACKET));
        }
        return sb.toString();
    }

    /**
     * 根据取数配置id列表检测是否有引用关系
     *
     * @param fetchConfigIds
     */
    private boolean checkFetchItemConfigList(List<Long> fetchConfigIds) {
        //根据取数配置id列表查询出所有取数项目id列表
        FetchConfigHelper fetchConfigHelper = new FetchConfigHelper();
        // Item rows are read for the selected configuration ids and each row's fetchitem.id is
        // collected, so the three quote checks work on fetch item ids.
        DynamicObject[] fetchItems = fetchConfigHelper.selectFetchItemList(fetchConfigIds);
        List<Long> fetchItemList = Arrays.stream(fetchItems).map(fetchItem -> fetchItem.getLong("fetchitem.id"))
            .collect(Collectors.toList());
        //根据取数项目列表查询是否有引用此列表中的取数项目配置
        String message = fetchConfigHelper.checkFetchConfigQuote(fetchItemList);
        // Messages from the three checks are concatenated; only a non-empty total triggers the
        // confirm.
        message += fetchConfigHelper.checkCustFetchConfigQuote(fetchItemList);
        message += fetchConfigHelper.checkResultFetchConfigQuote(fetchItemList);
        if (SWCStringUtils.isNotEmpty(message)) {
            this.getView()
                .showConfirm(
                    ResManager.loadKDString("存在取数项目被其他配置关联，如果禁用会影响计算取数，确认继续？", "FetchConfigList_0",
                        "swc-hsbs-formplugin", new Object[0]),
                    message, MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                    new ConfirmCallBackListener(CHECKFETCHITEMQUOTE, this));
            // True cancels the current disable; confirmCallBack redoes it only after the user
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
                    // Marks the reissued disable so beforeDoOperation lets it through without the
                    // reference check.
                    operateOption.setVariableValue("disable", "false");
                    this.getView().invokeOperation("disable", operateOption);
                }
                break;
            case "fetch_too_many_notify":
                if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                    OperateOption enableOption = OperateOption.create();
                    enableOption.setVariableValue("fetch_too_many_notify", "true");
                    this.getView().invokeOperation("enable", enableOption);
                }
                break;
            default:
                break;
        }
    }

}
