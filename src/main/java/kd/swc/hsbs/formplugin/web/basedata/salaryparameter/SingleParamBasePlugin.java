/*
 * Edits one salary parameter node on a form that opens read-only. beforeBindData copies the stored
 * parameter values into every model property with the same name. The Edit, Save and Cancel
 * operations switch the form between view and edit status and toggle the toolbar buttons. During
 * editing, propertyChanged passes each changed field's display name to buildChangeDesc, which
 * keeps a running summary and the list of changed names in the page cache. Cancelling with unsaved
 * changes opens a confirm whose detail text is getChangeDesc(), and only Yes discards the edits;
 * each successful save or discard clears the changed flag and the cached summary.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryparameter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * <p>1、SWCSalaryParameterServiceHelper.getSalaryParam(Long.parseLong(id));</p>
 *	获取表单参数
 * <p>2、缓存改动信息</p>
 * <br>buildChangeDesc(boolean isDataChanged, String fieldName)
 * <p>3、实时提示所有单据头字段改变信息,仅修改了一个字段,警告栏显示“单据头变动字段:字段显示名称”,修改3个或3个以内，追加单据头变动字段,如“单据头变动字段:字段显示名称，字段显示名称，字段显示名称”,修改了3个以上的字段,自动将新增的字段描述以省略号形式替代，用户一眼明了我在单据里修改了什么</p>
 * <br>通过propertyChanged方法，加载需要监听字段的改变信息，字段集合可通过自定义方法getPropertyCodeSet()获取，
 * <p>4、弹出确认框，显示所有修改过的字段信息</p>
 * <br>暂定确认框显示文字逻辑为“单据头变动字段:字段显示名称,字段显示名称...”
 */
public class SingleParamBasePlugin extends SWCDataBaseEdit {
	private static final String BAR_SAVE = "barsave";
	private static final String BAR_EDIT = "baredit";
	private static final String BAR_CANCEL = "barcancel";
	private static final String OPKEY_CANCEL = "cancel";
	private static final String CONFIRM_CANCEL = "confirm_cancel";
	/**
	 * Map from property name to localized display name, filled lazily by getPropertyCodeSet and
	 * kept for the life of this plugin instance.
	 */
	private Map<String, String> propertyCodeSet;

	/**
	 * Page-cache keys shared by buildChangeDesc and subclasses; StdTableParamPlugin reads the
	 * summary text directly under the first key.
	 */
	protected static final String CUSTOM_PARAM_KEY_CHANGE_DESC = "swc_hsbs_changeDesc";
	protected static final String CUSTOM_PARAM_KEY_CHANGE_FIELD_LIST = "swc_hsbs_changeDescFieldList";

	@Override
	public void beforeBindData(EventObject evt) {
		super.beforeBindData(evt);
		FormShowParameter showParameter = this.getView().getFormShowParameter();
		// The id custom parameter must be a decimal number, because Long.parseLong throws on null
		// or non-numeric text.
		String nodeId = (String) showParameter.getCustomParam("id");
		// 获取表单参数
		Map<String, Object> paramMap = SWCSalaryParameterServiceHelper.getSalaryParam(Long.parseLong(nodeId));
		if (null != paramMap) {
			Map<String, String> propertyCodeSet = getPropertyCodeSet();
			if (!CollectionUtils.isEmpty(propertyCodeSet)) {
				IDataModel model = this.getModel();
				for (String code : propertyCodeSet.keySet()) {
					// A property with no matching key in paramMap is set to null.
					model.setValue(code, paramMap.get(code));
				}
				// Called after the values are loaded, so the loaded values do not count as user
				// edits: the changed flag and both cache entries are reset.
				buildChangeDesc(false, "");
			}
		}
		// 加载单据时处于查看状态
		changeViewStatus(OperationStatus.VIEW);
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate operate = (FormOperate) args.getSource();
		String operateKey = operate.getOperateKey();
		switch (operateKey) {
			case "save":
				// Passes the node id to the save operation as an option variable, so the save
				// knows which parameter node to write.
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
					buildChangeDesc(false, "");
					changeViewStatus(OperationStatus.VIEW);
					break;
				// 取消
				case SingleParamBasePlugin.OPKEY_CANCEL:
					// A false result means nothing was changed, so the view refreshes at once; a
					// true result leaves the outcome to confirmCallBack.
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
		// 构建变更信息
		Map<String, String> propertyCodes = getPropertyCodeSet();
		String displayName = propertyCodes.get(name);
		if (StringUtils.isNotEmpty(displayName)) {
			// A change that arrives while the status is VIEW resets the summary instead of adding
			// to it; only edit-status changes are recorded.
			if (OperationStatus.VIEW.equals(this.getView().getFormShowParameter().getStatus())) {
				buildChangeDesc(false, displayName);
			} else {
				buildChangeDesc(true, displayName);
			}
		}
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent event) {
		super.confirmCallBack(event);
		// 取消前判断是否修改保存数据
		if (CONFIRM_CANCEL.equals(event.getCallBackId())) {
			// Yes is labelled as exit without saving; Cancel returns to editing and leaves
			// everything as it is.
			if (event.getResult().equals(MessageBoxResult.Yes)) {
				changeViewStatus(OperationStatus.VIEW);
				this.getView().updateView();
				buildChangeDesc(false, "");
			}
		}
	}

	/**
	 * 点击取消的时候，弹窗提示
	 */
	private boolean checkDataChange() {
		boolean isChange = this.getView().getModel().getDataChanged();
		if (isChange) {
			Map<Integer, String> btnNameMaps = new HashMap<>();
			btnNameMaps.put(MessageBoxResult.Cancel.getValue(),
					ResManager.loadKDString("返回编辑", "TaxUnitParamBasePlugin_0", "swc-hsbs-formplugin", new Object[0]));
			btnNameMaps.put(MessageBoxResult.Yes.getValue(),
					ResManager.loadKDString("直接退出", "TaxUnitParamBasePlugin_1", "swc-hsbs-formplugin", new Object[0]));
			String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。",
					"TaxUnitParamBasePlugin_2", "swc-hsbs-formplugin", new Object[0]);
			// Turns the literal text backslash-r-backslash-n in the resource string into a real
			// line break.
			msg = msg.replaceAll("\\\\r\\\\n", "\r\n");
			ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(CONFIRM_CANCEL, this);
			MessageBoxOptions options = MessageBoxOptions.OKCancel;
			// The detail text comes from getChangeDesc, so a subclass can choose what the dialog
			// lists.
			this.getView().showConfirm(msg, getChangeDesc(), options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
		}
		return isChange;
	}

	/**
	 * 改变单据、按钮状态
	 * 
	 * @param status
	 */
	private void changeViewStatus(OperationStatus status) {
		this.getView().setStatus(status);
		// VIEW shows only the Edit button; EDIT shows Save and Cancel and hides Edit.
		Boolean isVisible = OperationStatus.VIEW.equals(status);
		this.getView().setVisible(!isVisible, BAR_SAVE, BAR_CANCEL);
		this.getView().setVisible(isVisible, BAR_EDIT);
	}

	/**
	 * 设置文本内容
	 *
	 * @param key
	 *            文本组件的key值
	 * @param content
	 *            文本内容
	 */
	protected void setText(String key, String content) {
		Label labelAp = (Label) this.getView().getControl(key);
		if (labelAp != null) {
			labelAp.setText(content);
		}
	}

	// 单据出现修改时需要提示修改字段描述
	protected String getChangeDesc() {
		return getView().getModel().getChangeDesc();
	}

	/**
	 * With isDataChanged false, the flag is cleared and both cache entries are emptied; with true
	 * and an empty fieldName, only the flag is set. The page cache holds strings only, so the name
	 * list is stored as JSON. Example: changing A, B, C and D in turn gives the prefix plus A,
	 * then ", B", then ", C", and D appends "..." because the list size reaches 4. No duplicate
	 * check is made, so a field edited twice counts twice.
	 */
	protected void buildChangeDesc(boolean isDataChanged, String fieldName) {
		getModel().setDataChanged(isDataChanged);
		// 缓存
		IPageCache pageCache = this.getView().getPageCache();
		String changeDesc = "";
		if (!isDataChanged) {
			pageCache.put(CUSTOM_PARAM_KEY_CHANGE_DESC, changeDesc);
			pageCache.put(CUSTOM_PARAM_KEY_CHANGE_FIELD_LIST, changeDesc);
		} else if (StringUtils.isNotEmpty(fieldName)) {
			changeDesc = pageCache.get(CUSTOM_PARAM_KEY_CHANGE_DESC);
			if (StringUtils.isEmpty(changeDesc)) {
				changeDesc = String.format(
						ResManager.loadKDString("单据头变动字段：%s", "SingleParamBasePlugin_0", "swc-hsbs-formplugin", new Object[0]), fieldName);
				pageCache.put(CUSTOM_PARAM_KEY_CHANGE_DESC, changeDesc);
				List<String> changeDescFieldList = new ArrayList<>(1);
				changeDescFieldList.add(fieldName);
				pageCache.put(CUSTOM_PARAM_KEY_CHANGE_FIELD_LIST, JSON.toJSONString(changeDescFieldList));
			} else {
				String changeDescFieldListStr = pageCache.get(CUSTOM_PARAM_KEY_CHANGE_FIELD_LIST);
				List<String> changeDescFieldList = new ArrayList<>(1);
				if (StringUtils.isNotEmpty(changeDescFieldListStr)) {
					changeDescFieldList = JSON.parseObject(changeDescFieldListStr, new TypeReference<List<String>>() {
					}, new Feature[] { Feature.OrderedField });
				}
				changeDescFieldList.add(fieldName);
				// The size already includes the new name, so the first three names are written out
				// and the fourth and every later one add "...".
				if (changeDescFieldList.size() <= 3) {
					changeDesc = changeDesc + String.format(
							ResManager.loadKDString("，%s", "SingleParamBasePlugin_1", "swc-hsbs-formplugin", new Object[0]), fieldName);
				} else {
					changeDesc = changeDesc + "...";
				}
				pageCache.put(CUSTOM_PARAM_KEY_CHANGE_DESC, changeDesc);
				pageCache.put(CUSTOM_PARAM_KEY_CHANGE_FIELD_LIST, JSON.toJSONString(changeDescFieldList));
			}
		}
	}

	protected Map<String, String> getPropertyCodeSet() {
		// An empty map is rebuilt on every call, so an entity type with no properties is queried
		// again each time.
		if (CollectionUtils.isEmpty(propertyCodeSet)) {
			propertyCodeSet = new HashMap<>(16);
			DataEntityPropertyCollection properties = getModel().getDataEntityType().getProperties();
			if (properties == null || properties.size() == 0) {
				return propertyCodeSet;
			}

			for (IDataEntityProperty property : properties) {
				// Every property of the data entity type is covered, so both the load and the
				// change tracking apply to all fields.
				propertyCodeSet.put(property.getName(), property.getDisplayName().getLocaleValue());
			}
		}
		return propertyCodeSet;
	}

}
