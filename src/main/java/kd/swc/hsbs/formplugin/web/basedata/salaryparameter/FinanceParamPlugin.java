/*
 * Edits the finance interface parameters of one salary parameter node and shows the finance item
 * mapping list inside the form. beforeBindData loads the saved values by the id custom parameter,
 * caches that id and the embedded list's page id, and opens the form in view status. Edit, save
 * and cancel then switch status through changeViewStatus, which also toggles the toolbar and the
 * list's new/delete buttons. After a successful save the application-level finance cache is
 * rebuilt. Unless finance is enabled with target system and method both "1", every mapping row is
 * then deleted and the list refreshed.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryparameter;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * @Description 财务接口配置
 */
public final class FinanceParamPlugin extends SWCDataBaseEdit {
    /**
     * Field key of the finance switch, and also the key read from the loaded parameter map in
     * initParameter.
     */
    private final static String ENABLE_FINANCE = "enablefinance";
    private final static String OPKEY_SAVE = "save";
    private final static String OPKEY_EDIT = "edit";
    private final static String OPKEY_CANCEL = "cancel";
    private final static String BAR_SAVE = "barsave";
    private final static String BAR_EDIT = "baredit";
    private final static String BAR_CANCEL = "barcancel";
    /**
     * Callback id that ties the unsaved-changes confirmation to confirmCallBack.
     */
    private final static String CONFIRM_FINANCE_SAVE = "confirm_finance_save";
    /**
     * Key under which this page's id is written into the parent view's page cache.
     */
    private final static String PARAM_PAGEID = "PARAM_PAGEID";
    /**
     * Page-cache key for the embedded mapping list's page id; afterDoOperation and
     * changeViewStatus read it to reach that list.
     */
    private final static String PARAM_SUBPAGEID = "PARAM_SUBPAGEID";
    /**
     * Used both as the application cache name and as the entry key inside that cache.
     */
    private final static String HSBS_FINANCE_PARAM = "hsbs_finance_param";
    private final static String FINANCE_SWC = "finance_swc";

    /**
     *  重写该方法，目的是在BOS平台获取到事件参数后，取出自定义参数，并设置到页面缓存
     **/
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // The id custom parameter must be a numeric string, since initParameter parses it with
        // Long.parseLong.
        String nodeId = (String)showParameter.getCustomParam("id");
        this.initParameter(nodeId);
        // 参数id
        this.getView().getPageCache().put("id", nodeId);
        // 映射引入
        ListShowParameter parameter = new ListShowParameter();
        // The mapping list opens inside this form's itemmap container rather than as a separate
        // window.
        parameter.setBillFormId("hsbs_financeitemmap");
        parameter.setFormId("hsbs_adjpropertylist");
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey("itemmap");
        this.getView().showForm(parameter);
        // The page id is only read after showForm, then cached so later handlers can look up the
        // sub view.
        String pageId = parameter.getPageId();
        this.getView().getPageCache().put(PARAM_SUBPAGEID, pageId);
    }

    // 在BOS平台发送请求到服务器之前
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
            case OPKEY_SAVE:
                // Passes the node id to the server-side save so it knows which parameter record to
                // write.
                operate.getOption().setVariableValue("id", this.getView().getPageCache().get("id"));
                break;
            case OPKEY_EDIT:
                // Edit needs no server result, so the form switches to edit status before the
                // request is sent.
                this.changeViewStatus(OperationStatus.EDIT);
                break;
            default:
                break;
        }
    }

    // 在BOS平台调用服务后
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();

        // On a failed operation the form keeps its status, and no notification or cache refresh
        // happens.
        if (!args.getOperationResult().isSuccess()) {
            return;
        }
        switch (operateKey) {
            case OPKEY_SAVE:
                this.changeViewStatus(OperationStatus.VIEW);
                // Clears the dirty flag so a later cancel does not ask about changes that were
                // just saved.
                this.getModel().setDataChanged(false);
                this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "FinanceParamPlugin_1", "swc-hsbs-formplugin", new Object[0]));
                // 设置缓存
                setFinanceCacheMap();
                //若不满足映射的条件之一，则删除映射数据
                DynamicObject dataEntity = this.getModel().getDataEntity();
                // Mapping rows are kept only when all three hold: finance enabled, targetsystem
                // "1" and method "1". For example, finance enabled with method "2" still deletes
                // them.
                boolean isEnableFinance = dataEntity.getBoolean(ENABLE_FINANCE);
                boolean isXk = SWCStringUtils.equals("1", dataEntity.getString("targetsystem"));
                boolean isCustom = SWCStringUtils.equals("1", dataEntity.getString("method"));
                if (!isEnableFinance || !isXk || !isCustom) {
                    SWCDataServiceHelper swcDataServiceHelper = new SWCDataServiceHelper("hsbs_financeitemmap");
                    // The filter "id is not null" matches every row, so all rows of
                    // hsbs_financeitemmap are deleted.
                    swcDataServiceHelper.deleteByFilter(new QFilter("id", "is not null", null).toArray());
                    String subPageId = this.getPageCache().get(PARAM_SUBPAGEID);
                    if (SWCStringUtils.isNotEmpty(subPageId)) {
                        ListView subView = (ListView) this.getView().getView(subPageId);
                        if(subView != null) {
                            subView.refresh();
                            // sendFormAction sends the sub view's refresh along with this page's
                            // response.
                            this.getView().sendFormAction(subView);
                        }
                    }
                }
                break;
            case OPKEY_CANCEL:
                // checkDataChange returns true while its confirmation is open, so in that case
                // confirmCallBack handles the switch back to view status.
                if (!this.checkDataChange()) {
                    this.changeViewStatus(OperationStatus.VIEW);
                    this.getView().updateView();
                }
                break;
            default:
                break;
        }
    }

    // 属性变化
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        switch (name) {
            case ENABLE_FINANCE:
                // Any change to the finance switch marks the form dirty, even toggling it back, so
                // cancel will then ask for confirmation.
                this.getModel().setDataChanged(true);
                break;
            default:
                break;
        }
    }

    // 二次确认回调
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        // Only Yes, the button labelled to exit without saving, returns the form to view status;
        // Cancel leaves the user editing.
        if (CONFIRM_FINANCE_SAVE.equals(event.getCallBackId()) && event.getResult().equals(MessageBoxResult.Yes)) {
            this.changeViewStatus(OperationStatus.VIEW);
            this.getView().updateView();
        }
    }

    // 根据参数id初始化参数
    private void initParameter(String cfgId) {
        // A null result means nothing is stored, so the fields keep their defaults; the page id
        // is still published and the view status set.
        Map<String, Object> paramMap = SWCSalaryParameterServiceHelper.getSalaryParam(Long.parseLong(cfgId));
        IDataModel model = this.getModel();
        if (paramMap != null) {
            Boolean enableFinance = (Boolean) paramMap.get(ENABLE_FINANCE);
            String targetsystem = (String) paramMap.get("targetsystem");
            String method = (String) paramMap.get("method");
            // Empty strings are skipped so the model keeps its default values for these fields.
            if (SWCStringUtils.isNotEmpty(targetsystem)) {
                model.setValue("targetsystem", targetsystem);
            }
            if (SWCStringUtils.isNotEmpty(method)) {
                model.setValue("method", method);
            }
            model.setValue(ENABLE_FINANCE, enableFinance);
            this.getView().updateView("contentpanelap");
            //设置父页面缓存
            this.getView().getParentView().getPageCache().put(PARAM_PAGEID, this.getView().getPageId());
            this.changeViewStatus(OperationStatus.VIEW);
            // The setValue calls above mark the model dirty; resetting the flag keeps the freshly
            // loaded form from counting as edited.
            model.setDataChanged(false);
        } else {
            //设置父页面缓存
            this.getView().getParentView().getPageCache().put(PARAM_PAGEID, this.getView().getPageId());
            this.changeViewStatus(OperationStatus.VIEW);
        }
    }

    // 设置financeCacheMap
    public static void setFinanceCacheMap(){
        // Reloads the finance parameters by the FINANCE_SWC key and replaces the cached map, so
        // readers of the application cache see the values just saved.
        Map<String, Object> paramMap = SWCSalaryParameterServiceHelper.getSalaryParam(FINANCE_SWC);
        ISWCAppCache appCache = SWCAppCache.get(HSBS_FINANCE_PARAM);
        appCache.put(HSBS_FINANCE_PARAM, paramMap);
    }

    // 检测是否数据更改
    private boolean checkDataChange() {
        boolean isChange = this.getView().getModel().getDataChanged();
        if (isChange) {
            Map<Integer, String> btnNameMaps = new HashMap<>();
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "FinanceParamPlugin_2", "swc-hsbs-formplugin", new Object[0]));
            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "FinanceParamPlugin_3", "swc-hsbs-formplugin", new Object[0]));
            String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", "FinanceParamPlugin_4", "swc-hsbs-formplugin", new Object[0]);
            // The resource text can hold the literal characters backslash-r-backslash-n; this
            // regex turns them into a real line break.
            msg = msg.replaceAll("\\\\r\\\\n", "\r\n");
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(CONFIRM_FINANCE_SAVE, this);
            final MessageBoxOptions options = MessageBoxOptions.OKCancel;
            // The dialog does not block; the user's choice arrives later in confirmCallBack under
            // CONFIRM_FINANCE_SAVE.
            this.getView().showConfirm(msg, this.getView().getModel().getChangeDesc(), options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
        }
        // Still true right after a confirmation is shown, because nothing has been discarded yet.
        return this.getView().getModel().getDataChanged();
    }

    // 改变视图状态
    private void changeViewStatus(OperationStatus status) {
        this.getView().setStatus(status);
        // isVisible is true in view status, when only edit shows; in edit status save and cancel
        // show instead.
        boolean isVisible = OperationStatus.VIEW.equals(status);
        this.getView().setVisible(!isVisible, new String[]{BAR_SAVE, BAR_CANCEL});
        this.getView().setVisible(isVisible, new String[]{BAR_EDIT});
        String subPageId = this.getPageCache().get(PARAM_SUBPAGEID);
        if (SWCStringUtils.isNotEmpty(subPageId)) {
            // The mapping list's new and delete buttons are enabled only in edit status. This step
            // is skipped while no sub page id is cached.
            IFormView subView = this.getView().getViewNoPlugin(subPageId);
            if(subView != null) {
                subView.setEnable(!isVisible, new String[]{"tblnew", "tbldel"});
                this.getView().sendFormAction(subView);
            }
        }
    }
}
