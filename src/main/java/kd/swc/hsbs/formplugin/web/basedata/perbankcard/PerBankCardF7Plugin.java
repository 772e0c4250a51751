/*
 * A list plugin used as a bank card picker that refuses a card whose sourcevid equals the
 * perBankCardVId passed by the opener. Both a row double-click on billlistap and a click on btnok
 * run checkWhetherBankCardInfoDuplicate. That check reads the currently selected row, loads only
 * its sourcevid from hsbs_perbankcard, and cancels the event with an error when the two match. The
 * toolbar operations donothing_new and donothing_listchange_noper open the hsbs_perbankcard_f7add
 * form, the same number PerBankCardEdit expects as parententitynumber, to add a card or change the
 * selected one.
 */
package kd.swc.hsbs.formplugin.web.basedata.perbankcard;

import java.util.EventObject;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 选择银行卡
 *
 */
public final class PerBankCardF7Plugin extends BankCardOpUpdateSettingPlugin {
    private final static Log logger = LogFactory.getLog(PerBankCardF7Plugin.class);
    private static final String BTN_OK = "btnok";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // btnok must be registered here, or beforeClick never receives its clicks.
        addClickListeners(BTN_OK);
    }

    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        String clkKey = ((Control) evt.getSource()).getKey();
        switch (clkKey) {
            case "billlistap":
                // Cancelling the double-click keeps the row from being taken as the selection.
                if (checkWhetherBankCardInfoDuplicate()) {
                    evt.setCancel(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        String clkKey = ((Control) evt.getSource()).getKey();
        switch (clkKey) {
            case BTN_OK:
                if (checkWhetherBankCardInfoDuplicate()) {
                    evt.setCancel(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
            case "donothing_new":
                // The new-card page gets the opener's "employee.id" parameter as is, which may be
                // null.
                Object employee = this.getView().getFormShowParameter().getCustomParam("employee.id");
                this.openNewPage("hsbs_perbankcard_f7add", employee);
                break;
            case "donothing_listchange_noper":
                this.openHisChangePage(this.getSelectedPK(), "hsbs_perbankcard_f7add");
                break;
            default:
                break;
        }
    }

    /**
     * 检查当前勾选的银行卡信息是否是原银行卡信息，防止假更正
     *
     * @return true:存在假更正，false:是真更正
     */
    private boolean checkWhetherBankCardInfoDuplicate() {
        FormShowParameter perBankCardShowParameter = getView().getFormShowParameter();
        Boolean isCheckDuplicate = (Boolean) perBankCardShowParameter.getCustomParam("isCheckDuplicate");
        // The check is opt-in: a missing or false isCheckDuplicate accepts any selection.
        if (Objects.isNull(isCheckDuplicate) || !isCheckDuplicate) {
            return false;
        }
        String perBankCardVId = (String) perBankCardShowParameter.getCustomParam("perBankCardVId");
        IListView listView = (IListView) getView();
        // Any missing link (no list view, no selected row or no key) yields null, and the
        // selection is allowed.
        Long pkId = Optional.ofNullable(listView)
                .map(IListView::getCurrentSelectedRowInfo)
                .map(ListSelectedRow::getPrimaryKeyValue)
                .map(Long.class::cast)
                .orElse(null);
        if (Objects.isNull(pkId)) {
            return false;
        }
        DynamicObject dynamicObject = getPerBankcard(pkId);
        // A key that matches no record is allowed as well.
        if (Objects.isNull(dynamicObject)) {
            return false;
        }
        // For example, if the opener passed perBankCardVId "100" and the selected card's sourcevid
        // is "100", the tip is shown and true cancels the event.
        if (SWCStringUtils.equals(dynamicObject.getString("sourcevid"), perBankCardVId)) {
            showTips();
            return true;
        }
        return false;
    }

    /**
     * 弹出提示信息
     */
    private void showTips() {
        String errMsg = ResManager.loadKDString("选择的银行卡信息与原银行卡信息一致，更正结果无效，请重新选择。",
                "PerBankCardF7Plugin_0", "swc-hsbs-formplugin", new Object[0]);
        this.getView().showErrorNotification(errMsg);
    }

    /**
     * 根据银行卡ID查询来源版本
     *
     * @param pkId 银行卡id
     * @return 含sourcevid的银行卡数据
     */
    private DynamicObject getPerBankcard(Long pkId) {
        SWCDataServiceHelper perBankCardHelper = new SWCDataServiceHelper("hsbs_perbankcard");
        // Only one id is filtered, and queryOne reads just sourcevid.
        QFilter[] perBankCardFilters = new QFilter[] {new QFilter("id", "=", pkId)};
        return perBankCardHelper.queryOne("sourcevid", perBankCardFilters);
    }
}
