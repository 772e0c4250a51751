/*
 * Runs the start page of a bank-card import: before the import it records whether existing records
 * should be updated, and while it runs it reacts to progress ticks by showing summary counts and
 * follow-up buttons. A click on btnstart creates a fresh record id. That id goes into the
 * "recordid" field and into the JSON "extparam", and it later keys the "hsbs" cache entry that the
 * progress handler and the download and view buttons read. The progress handler acts only when the
 * page cache status is finished and the "hies" cache holds a result for the task id kept in the
 * page cache.
 */
package kd.swc.hsbs.formplugin.web.basedata.perbankcard;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hies.common.constant.ImportCacheKeyType;
import kd.hr.hies.common.util.MethodUtil;
import kd.swc.hsbp.business.paysetting.PaySalarySettingExportHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * @Description: 银行卡信息导入插件
 */
public final class PerBankCardImportStartPlugin extends AbstractFormPlugin implements ProgresssListener {

    /* 当前状态 */
    protected static final String CURRENT_STATUS = "currentStatus";

    /* 进度条控件名称 */
    protected static final String PROGRESSBARAP = "progressbarap";

    /** 任务处理中 */
    protected static final String INSTORE = "instore";

    /** 任务处理完成 */
    protected static final String FINISHED = "finished";

    /**
     * Registers this plugin for the four buttons and as the progress listener of the bar under
     * PROGRESSBARAP, so that both beforeClick and onProgress receive events from this page.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("btnstart", "btnviewpaysetting", "btndownupdateerror", "btnreupload");
        ProgressBar progressbaraps = this.getView().getControl(PROGRESSBARAP);
        // 注册onProgress事件处理器
        progressbaraps.addProgressListener(this);
    }

    /**
     * The manual-modify panel and both result buttons start hidden. Only propertyChanged and
     * dealOnProgress make them visible again.
     */
    @Override
    public void beforeBindData(final EventObject e) {
        super.beforeBindData(e);
        // 初始时都隐藏
        this.getView().setVisible(Boolean.FALSE, "ismanuallymodifyflex", "btnviewpaysetting", "btndownupdateerror");
    }

    @Override
    public void onProgress(final ProgressEvent evt) {
        ProgressBar source = (ProgressBar)evt.getSource();
        // The key is compared case-insensitively, and only this bar's ticks reach dealOnProgress.
        if (PROGRESSBARAP.equalsIgnoreCase(source.getKey())) {
            dealOnProgress(evt);
        }
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        String key = ((Control)evt.getSource()).getKey();
        if ("btnstart".equals(key)) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            boolean isUpdate = dataEntity.getBoolean("isupdate");
            boolean isManuallyModify = dataEntity.getBoolean("ismanuallymodify");
            // 生成record primary key
            String recordId = UUID.randomUUID().toString();
            this.getModel().setValue("recordid", recordId);
            // 设置extparam参数
            JSONObject json = new JSONObject();
            json.put("isUpdate", isUpdate);
            // Manual modification is passed as true only in update mode. For example, isUpdate
            // false with ismanuallymodify true sends false.
            json.put("isManuallyModify", isUpdate && isManuallyModify);
            json.put("recordId", recordId);

            // The parameters are stored as a JSON string, for example
            // {"isUpdate":true,"isManuallyModify":false,"recordId":"<uuid>"}.
            dataEntity.set("extparam", json.toJSONString());
        }
        if ("btndownupdateerror".equals(key)) {
            // Reads the update result stored under this run's record id and turns its failList
            // into a download URL. The download starts only when that URL is non-empty.
            ISWCAppCache appCache = SWCAppCache.get("hsbs");
            DynamicObject dataEntity = this.getModel().getDataEntity();
            Map<String, Object> updateResult =
                appCache.get(dataEntity.getString("recordid"), Map.class);
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> failList = (List<Map<String, Object>>)updateResult.get("failList");
            String uploadUrl = PaySalarySettingExportHelper.getUploadUrl(failList);
            // 下载上传失败报错数据
            if (SWCStringUtils.isNotEmpty(uploadUrl)) {
                this.getView().download(uploadUrl);
            }
        }
        if ("btnreupload".equals(key)) {
            // Hides the result buttons so that they do not stay offered for the previous run's
            // outcome.
            this.getView().setVisible(Boolean.FALSE, "btnviewpaysetting", "btndownupdateerror");
        }
        if ("btnviewpaysetting".equals(key)) {
            // 查看发薪设置
            ISWCAppCache appCache = SWCAppCache.get("hsbs");
            DynamicObject dataEntity = this.getModel().getDataEntity();
            Map<String, Object> updateResult =
                appCache.get(dataEntity.getString("recordid"), Map.class);
            @SuppressWarnings("unchecked")
            List<Long> successIdList = (List<Long>)updateResult.get("successIdList");
            ListShowParameter showParameter = new ListShowParameter();
            showParameter.setBillFormId("hsas_paysetting");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            ListFilterParameter listFilterParameter = showParameter.getListFilterParameter();
            QFilter qFilter = new QFilter("salaryfile.id", "in", successIdList);
            listFilterParameter.setFilter(qFilter);
            showParameter.setListFilterParameter(listFilterParameter);

            // 添加到主页面
            IFormView parentView = this.getView().getParentView();
            if (parentView != null) {
                parentView.showForm(showParameter);
                this.getView().sendFormAction(parentView);
            }
            this.getView().close();
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs arg) {
        String name = arg.getProperty().getName();
        // 是否更新已有数据
        if ("isupdate".equals(name)) {
            // Uses the new value of the first change-set entry to show or hide the manual-modify
            // panel.
            Boolean isUpdate = (Boolean)arg.getChangeSet()[0].getNewValue();
            this.getView().setVisible(isUpdate, new String[] {"ismanuallymodifyflex"});
        }
    }

    /**
     * 导入进度反馈
     * 
     * @param evt
     */
    private void dealOnProgress(final ProgressEvent evt) {
        IHRAppCache cache = HRAppCache.get("hies");

        // The import result is looked up with a key built from the task id, the IMPORT key type
        // and "result".
        Map<String, Object> result = (Map<String, Object>)cache.get(
            MethodUtil.getTaskCachePath(this.getTaskPKId(), ImportCacheKeyType.IMPORT, "result"), Map.class);
        String status = this.getPageCache().get(CURRENT_STATUS);
        // Both conditions must hold: a stored import result and a page status of finished.
        // Otherwise every tick leaves the page unchanged.
        if (result != null && FINISHED.equalsIgnoreCase(status)) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            Boolean isUpdate = dataEntity.getBoolean("isupdate");
            // The update panels are shown only in update mode, and hidden again if no update
            // result has been stored yet.
            this.getView().setVisible(isUpdate, new String[] {"flexupdate", "flexupdatenum"});
            if (isUpdate) {
                ISWCAppCache appCache = SWCAppCache.get("hsbs");
                Map<String, Object> updateResult =
                    appCache.get(dataEntity.getString("recordid"), Map.class);
                if (updateResult == null) {
                    this.getView().setVisible(Boolean.FALSE, new String[] {"flexupdate", "flexupdatenum"});
                    return;
                }
                // Missing counts default to 0. Example: totalNum 10 and successNum 7 give a fail
                // label of 3; the error download is shown (10 > 7) and the pay-setting view is
                // shown (7 > 0).
                Integer totalNum = (Integer)updateResult.getOrDefault("totalNum", 0);
                Integer successNum = (Integer)updateResult.getOrDefault("successNum", 0);
                this.getView().setVisible(totalNum > successNum, "btndownupdateerror");
                this.getView().setVisible(successNum > 0, "btnviewpaysetting");
                this.setLabelContorl("lbtotalcountupdate", String.valueOf (totalNum));
                this.setLabelContorl("lblsuccesscountupdate", String.valueOf (successNum));
                this.setLabelContorl("lblfailcountupdate", String.valueOf (totalNum - successNum));
            }
        }
    }

    /**
     * 对标签进行赋值
     * 
     * @param key
     *            控件标识
     * @param content
     *            文本内容
     */
    private void setLabelContorl(final String key, final String content) {
        // The null check makes a missing label a silent no-op instead of a failed cast call.
        Label label = (Label)getControl(key);
        if (label != null) {
            label.setText(content);
        }
    }

    /**
     * 获取当前任务 id
     */
    protected String getTaskPKId() {
        // The task id is read from the page cache under "import_taskPKid" and forms part of the
        // "hies" result cache key.
        return this.getPageCache().get("import_taskPKid");
    }
}
