/*
 * Self-service bank-card form for the logged-in user. A new form is prefilled with the user's
 * employee and name. Save and confirmchange first deal with pending edit bills: when the audit
 * status is on, the standard operation is cancelled and the helper abandons the pending bills and
 * submits this one. Otherwise pending bills are abandoned and the standard operation continues if
 * that succeeds. After a helper submit, the page either resets for another entry or closes, and
 * the parent view is refreshed.
 */
package kd.swc.hsbs.formplugin.web.basedata.perbankcard;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.business.employee.EmployeeHelper;
import kd.swc.hsbp.business.perbankcard.PerBankcardServiceHelper;
import kd.swc.hsbp.formplugin.web.SWCBaseFormPlugin;
import kd.swc.hsbs.business.perbankcard.PerBankCardHelper;

/**
 * @Description: 自助端——银行卡档案
 */
public class PerBankCardSelfEdit extends SWCBaseFormPlugin {
	private static final Log LOGGER = LogFactory.getLog(PerBankCardSelfEdit.class);

	/**
	 * 附件面板
	 */
	private static final String ATTACHMENT = "attachmentpanel";

	/**
	 * 新增界面默认赋值
	 */
	@Override
	public void afterCreateNewData(EventObject event) {
		// A true "isChange" param marks the modification page, which keeps its loaded values.
		Boolean isChange = (Boolean) this.getView().getFormShowParameter().getCustomParam("isChange");
		// 修改界面不赋值
		if (Boolean.TRUE.equals(isChange)) {
			return;
		}
		Long userId = RequestContext.get().getCurrUserId();
		Long employeeId = EmployeeHelper.getEmployeeIdByUserId(userId);
		// If no employee is found for the user, or the id is 0, all defaults are left empty.
		if (employeeId == null || employeeId == 0) {
			return;
		}
		this.getModel().setValue("employee", employeeId);
		this.getModel().setValue("accountrelation", Long.valueOf(1010L));
		String userName = RequestContext.get().getUserName();
		this.getModel().setValue("username", userName);
	}
	

	/**
	 * 保存或变更时存在审批中的单据时，需要废弃
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		// Stops here if a superclass handler has already cancelled the operation.
		if (args.isCancel()) {
			return;
		}
		FormOperate source = (FormOperate) args.getSource();
		String opKey = source.getOperateKey();
		// Detects save-and-new by the operation's type. This decides later whether the form resets
		// or closes after the helper submit.
		boolean isSaveAndNew = source instanceof SaveAndNew;
		// 保存和变更，作废审批中的单据，提交本次单据
		if ("save".equals(opKey) || "confirmchange".equals(opKey)) {
			Boolean auditStatus = PerBankcardServiceHelper.getAuditStatus();
			// With the audit status on, the standard save or change is cancelled and replaced by
			// abandonAndSubmitNewEditBill. Otherwise abandonEditBill runs and may cancel it.
			if (auditStatus) {
				args.setCancel(true);
				this.abandonAndSubmitNewEditBill(isSaveAndNew);
				return;
			}
			this.abandonEditBill(args);
		}
	}

	/**
	 * 关闭时不询问
	 */
	@Override
	public void beforeClosed(BeforeClosedEvent event) {
		Boolean auditStatus = PerBankcardServiceHelper.getAuditStatus();
		// Only when the audit status is on, closing skips the unsaved-changes prompt.
		if (auditStatus) {
			 event.setCheckDataChange(false);
		}
	}
	
    /**
     * 废弃，审批中的单据
     * @param args
     */
	private void abandonEditBill(BeforeDoOperationEventArgs args) {
		DynamicObject perBankCard = this.getModel().getDataEntity();
		OperationResult operationResult = PerBankCardHelper.abandonEditBill(perBankCard.getLong("id"));
		// A successful result lets the operation continue. A failed result is shown, then logged
		// and cancelled. A null result shows nothing but is still logged and cancelled.
		if (operationResult != null && operationResult.isSuccess()) {
			return;
		}
		if (operationResult != null) {
			this.getView().showOperationResult(operationResult);
		}
		LOGGER.info("abandonEditBill error,perBankCardId is {}", perBankCard.getLong("id"));
		args.setCancel(true);
	}

    /**
     * 废弃全部待审单，提交本次单据
     * @param isSaveAndNew
     */
	private void abandonAndSubmitNewEditBill(boolean isSaveAndNew) {
		DynamicObject perBankCard = this.getModel().getDataEntity();
		AttachmentPanel att = this.getView().getControl(ATTACHMENT);
		// Passes the attachment panel's current entries to the helper together with the card
		// entity.
		List<Map<String, Object>> attachmentData = att.getAttachmentData();
		OperationResult operationResult = PerBankCardHelper.abandonAndSubmitNewEditBill(attachmentData, perBankCard);
		if (operationResult != null && operationResult.isSuccess()) {
			// Save-and-new refills the employee defaults as afterCreateNewData does, clears the
			// card fields and removes every attachment from the panel. A plain save closes the
			// page.
			if (isSaveAndNew) {
				Long userId = RequestContext.get().getCurrUserId();
				Long employeeId = EmployeeHelper.getEmployeeIdByUserId(userId);
				if (employeeId != null && employeeId != 0) {
					this.getModel().setValue("employee", employeeId);
					this.getModel().setValue("accountrelation", Long.valueOf(1010L));
					String userName = RequestContext.get().getUserName();
					this.getModel().setValue("username", userName);
				}
				this.getModel().setValue("bankcardnum", null);
				this.getModel().setValue("bankdeposit", null);
				this.getModel().setValue("cardpurpose", null);
				this.getModel().setValue("description", null);
				AttachmentPanel attPanel = this.getView().getControl(ATTACHMENT);
				List<Map<String, Object>> attachmentDataList = attPanel.getAttachmentData();
				attachmentDataList.forEach(attPanel::remove);
			} else {
				this.getView().invokeOperation("close");
			}
			// The parent runs "donothing_show", and sendFormAction pushes that action out with
			// this request.
			this.getView().getParentView().invokeOperation("donothing_show");
			this.getView().sendFormAction(this.getView().getParentView());
			return;
		}
		// On failure or a null result, shows the result and logs the card id; the page stays open.
		this.getView().showOperationResult(operationResult);
	    LOGGER.info("abandonAndSubmitNewEditBill error,perBankCardId is {}", perBankCard.getLong("id"));
	}


}
