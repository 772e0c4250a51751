/*
 * Edits the organization-integration parameter node on a form that opens read-only. beforeBindData
 * loads the stored flag and scheme through initParam, then handleFlexByScheme shows or hides the
 * scheme panel and the control radiofield2. Edit, Save and Cancel switch between view and edit
 * status and toggle the toolbar buttons. Changes to the flag or the scheme re-run the layout, and
 * cancelling with unsaved changes asks for confirmation before discarding them.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryparameter;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.common.constants.WtcInteCfgConstants;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * <p>1、初始化表单参数，根据是否启用组织融合及融合匹配方案控制方案面板和选项的显示</p>
 * <p>2、表单编辑状态取消前，若有更改则弹窗提示</p>
 *
 */
public final class WtcInteCfgParamPlugin extends SWCDataBaseEdit {
	private static final String BAR_SAVE = "barsave";
	private static final String BAR_EDIT = "baredit";
	private static final String BAR_CANCEL = "barcancel";
	private static final String OPKEY_CANCEL = "cancel";
	/**
	 * Callback id that links the cancel confirm to the Yes branch of confirmCallBack.
	 */
	private static final String CONFIRM_WTCINTEPARAM_SAVE = "confirm_wtcinteparam_save";
	private static final String KEY_SCHEME_PANEL = "schemepanelap";

	@Override
	public void beforeBindData(EventObject evt) {
		super.beforeBindData(evt);
		FormShowParameter showParameter = this.getView().getFormShowParameter();
		String nodeId = (String) showParameter.getCustomParam("id");
		// 获取表单参数
		Map<String, Object> paramMap = SWCSalaryParameterServiceHelper.getSalaryParam(Long.parseLong(nodeId));
		if (null != paramMap) {
			this.initParam(paramMap);
			// 根据方案选择相关字段控件
			// 是否“启动组织融合配置”
			Boolean isenablewtcinte = (Boolean) this.getModel().getValue("isenablewtcinte");
			// 融合匹配方案
			Integer scheme = Integer.valueOf((String) this.getModel().getValue("scheme"));
			this.handleFlexByScheme(isenablewtcinte, scheme, true);
		} else {
			// 未获取到参数时按未启用处理
			this.handleFlexByScheme(false, WtcInteCfgConstants.FIELD_SCHEME_ONE, true);
		}
		// 加载单据时处于查看状态
		changeViewStatus(OperationStatus.VIEW);
		// Runs last, after initParam's setValue calls, so the loaded values are not counted as
		// user edits.
		getModel().setDataChanged(false);
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate operate = (FormOperate) args.getSource();
		String operateKey = operate.getOperateKey();
		switch (operateKey) {
			case "save":
				operate.getOption().setVariableValue("id", (String) this.getView().getFormShowParameter().getCustomParam("id"));
				break;
			default:
				break;
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		FormOperate operate = (FormOperate) args.getSource();
		String operateKey = operate.getOperateKey();
		if (args.getOperationResult().isSuccess()) {
			switch (operateKey) {
				// 保存成功
				case "save":
					// Clears the changed flag before the layout is re-applied with isInit true,
					// which also hides radiofield2 again where init does.
					getModel().setDataChanged(false);
					// 根据方案选择相关字段控件
					// 是否“启动组织融合配置”
					Boolean isenablewtcinte = (Boolean) this.getModel().getValue("isenablewtcinte");
					// 融合匹配方案
					Integer scheme = Integer.valueOf((String) this.getModel().getValue("scheme"));
					this.handleFlexByScheme(isenablewtcinte, scheme, true);
					changeViewStatus(OperationStatus.VIEW);
					break;
				// 取消
				case WtcInteCfgParamPlugin.OPKEY_CANCEL:
					if (!checkDataChange()) {
						changeViewStatus(OperationStatus.VIEW);
						this.getView().updateView();
					}
					break;
				// 编辑
				case "edit":
					changeViewStatus(OperationStatus.EDIT);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs args) {
		String name = args.getProperty().getName();
		switch (name) {
			// 是否“启动组织融合配置”
			case "isenablewtcinte":
				this.getModel().setDataChanged(true);
				// Switching the flag marks the form changed and always passes scheme one, so
				// turning integration on shows the scheme panel; isInit false leaves radiofield2
				// untouched.
				this.handleFlexByScheme((Boolean) args.getChangeSet()[0].getNewValue(), WtcInteCfgConstants.FIELD_SCHEME_ONE, false);
				break;
			// 融合匹配方案
			case "scheme":
				// Takes the enable flag from the model and the scheme from the new value of the
				// change set.
				this.handleFlexByScheme((Boolean) this.getModel().getValue("isenablewtcinte"),
						Integer.valueOf((String) args.getChangeSet()[0].getNewValue()), false);
				break;
			default:
				break;
		}
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent event) {
		super.confirmCallBack(event);
		// 取消前判断是否修改保存数据
		if (CONFIRM_WTCINTEPARAM_SAVE.equals(event.getCallBackId())) {
			// Yes discards the edits by returning to view status and refreshing; unlike
			// SingleParamBasePlugin, no cached summary is reset here.
			if (event.getResult().equals(MessageBoxResult.Yes)) {
				changeViewStatus(OperationStatus.VIEW);
				this.getView().updateView();
			}
		}
	}

	/**
	 * 点击取消的时候，弹窗提示
	 */
	private boolean checkDataChange() {
		// 判断单据是否有更改
		boolean isChange = getView().getModel().getDataChanged();
		if (isChange) {
			Map<Integer, String> btnNameMaps = new HashMap<>();
			btnNameMaps.put(MessageBoxResult.Cancel.getValue(),
					ResManager.loadKDString("返回编辑", "WtcInteCfgParamPlugin_2", "swc-hsbs-formplugin", new Object[0]));
			btnNameMaps.put(MessageBoxResult.Yes.getValue(),
					ResManager.loadKDString("直接退出", "WtcInteCfgParamPlugin_3", "swc-hsbs-formplugin", new Object[0]));
			String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。",
					"WtcInteCfgParamPlugin_4", "swc-hsbs-formplugin", new Object[0]);
			msg = msg.replaceAll("\\\\r\\\\n", "\r\n");
			ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(CONFIRM_WTCINTEPARAM_SAVE, this);
			MessageBoxOptions options = MessageBoxOptions.OKCancel;
			getView().showConfirm(msg, getView().getModel().getChangeDesc(), options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
		}
		// The result is read from the model again after the confirm call, not taken from the
		// earlier local value.
		isChange = this.getView().getModel().getDataChanged();
		return isChange;
	}

	/**
	 * 改变单据、按钮状态
	 * 
	 * @param status
	 */
	private void changeViewStatus(OperationStatus status) {
		this.getView().setStatus(status);
		Boolean isVisible = OperationStatus.VIEW.equals(status);
		this.getView().setVisible(!isVisible, BAR_SAVE, BAR_CANCEL);
		this.getView().setVisible(isVisible, BAR_EDIT);
	}

	/**
	 * 根据方案选择相关表单组件，默认不勾选隐藏默认选中Radio
	 * 
	 * @param isenablewtcinte 是否“启动组织融合配置”
	 * @param scheme          融合匹配方案
	 */
	private void handleFlexByScheme(Boolean isenablewtcinte, Integer scheme, boolean isInit) {
		if (!isenablewtcinte) {
			if (isInit) {
				this.getView().setVisible(Boolean.FALSE, "radiofield2");
			}
			this.getView().setVisible(Boolean.FALSE, KEY_SCHEME_PANEL);
			// 未启用时重置为方案一
			this.getModel().setValue("scheme", WtcInteCfgConstants.FIELD_SCHEME_ONE);
		} else {
			if (WtcInteCfgConstants.FIELD_SCHEME_ONE.equals(scheme)) {
				this.getView().setVisible(Boolean.TRUE, KEY_SCHEME_PANEL);
				if (isInit) {
					this.getView().setVisible(Boolean.FALSE, "radiofield2");
				}
			} else if (WtcInteCfgConstants.FIELD_SCHEME_THREE.equals(scheme)) {
				this.getView().setVisible(Boolean.TRUE, KEY_SCHEME_PANEL);
			} else {
				if (isInit) {
					this.getView().setVisible(Boolean.FALSE, "radiofield2");
				}
			}
		}
	}

	private void initParam(Map<String, Object> paramMap) {
		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		/*
		 * 是否启用组织融合配置
		 */
		Boolean enableWtcInte = (Boolean) paramMap.get("enableWtcInte");
		model.setValue("isenablewtcinte", enableWtcInte);
		/*
		 * 融合匹配方案
		 */
		Integer scheme = (Integer) paramMap.getOrDefault("scheme", WtcInteCfgConstants.FIELD_SCHEME_THREE);
		model.setValue("scheme", scheme);
	}

}
