/*
 * Self-service bank card changes go through edit bills ("hsas_perbceditbill_self"): each holds the
 * card's values, the card it changes (none for a new card), the employee and the attachments.
 * A bill is pending while saved ("A") or submitted for approval ("B"); abandoning sets it to "D".
 * Submitting a card abandons the card's pending bills and adds a new submitted bill.
 */
package kd.swc.hsbs.business.perbankcard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 银行卡变更单帮助类
 */
public final class PerBankCardHelper {

    private static final String EDIT_BILL = "hsas_perbceditbill_self";

    /** 变更单的银行卡字段 */
    private static final String[] CARD_FIELDS = {"employee", "username", "accountrelation", "bankcardnum",
        "bankdeposit", "cardpurpose", "description"};

    private PerBankCardHelper() {
    }

    /**
     * 废弃银行卡审批中的变更单；新增的银行卡（id为0）没有变更单
     *
     * @param perBankCardId 银行卡id
     * @return 成功时successPkIds为废弃的变更单id
     */
    public static OperationResult abandonEditBill(long perBankCardId) {
        OperationResult result = new OperationResult();
        if (perBankCardId != 0L) {
            SWCDataServiceHelper helper = new SWCDataServiceHelper(EDIT_BILL);
            QFilter filter = new QFilter("perbankcard", "=", perBankCardId);
            filter.and(new QFilter("billstatus", "in", Arrays.asList("A", "B")));
            DynamicObject[] editBills = helper.query("id,perbankcard,billstatus", new QFilter[] {filter});
            for (DynamicObject editBill : editBills) {
                editBill.set("billstatus", "D");
                result.getSuccessPkIds().add(editBill.getPkValue());
            }
            helper.update(editBills);
        }
        result.setSuccess(true);
        return result;
    }

    /**
     * 废弃银行卡审批中的变更单，并以本次银行卡信息提交新的变更单
     *
     * @param attachmentData 附件面板的附件
     * @param perBankCard 银行卡
     * @return 成功时successPkIds为新变更单id；无员工时失败
     */
    public static OperationResult abandonAndSubmitNewEditBill(List<Map<String, Object>> attachmentData,
        DynamicObject perBankCard) {
        if (perBankCard.getLong("employee.id") == 0L) {
            OperationResult result = new OperationResult();
            result.setSuccess(false);
            result.setMessage(ResManager.loadKDString("当前用户未关联员工，无法提交银行卡变更。", "PerBankCardHelper_0",
                "swc-hsbs-business"));
            return result;
        }
        long perBankCardId = perBankCard.getLong("id");
        abandonEditBill(perBankCardId);
        SWCDataServiceHelper helper = new SWCDataServiceHelper(EDIT_BILL);
        DynamicObject editBill = helper.generateEmptyDynamicObject();
        if (perBankCardId != 0L) {
            editBill.set("perbankcard", perBankCardId);
        }
        for (String field : CARD_FIELDS) {
            editBill.set(field, perBankCard.get(field));
        }
        editBill.set("attachments", attachmentData == null ? new ArrayList<>(0) : new ArrayList<>(attachmentData));
        editBill.set("billstatus", "B");
        helper.save(new DynamicObject[] {editBill});
        OperationResult result = new OperationResult();
        result.getSuccessPkIds().add(editBill.getPkValue());
        result.setSuccess(true);
        return result;
    }
}
