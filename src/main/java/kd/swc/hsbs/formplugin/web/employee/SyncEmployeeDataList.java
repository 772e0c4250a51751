/*
 * Lets users of an employee list sync employee data, running small batches at once and larger ones
 * in the background. beforeDoOperation turns toolbar operation keys into dialogs. Their results
 * come back through closedCallBack or confirmCallBack and lead to one of two paths:
 * dealSelectEmployeeById, which takes explicit ids, or syncAllPersons, which pages through a
 * filter on a worker thread. Each run gets a fresh monitor number from
 * SyncEmployeeHelper.newRuleNumber. Progress is written under that number with saveMonitorDy so
 * the monitor list opened by showNewPagelist can show it. Runs of at most SYNC_PERSON_NUM
 * employees finish on the request thread and show a result tip; larger runs are handed to
 * SWCThreadExecutorService.
 */
package kd.swc.hsbs.formplugin.web.employee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.ext.hrswc.thread.SWCThreadExecutorService;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.datamanager.CachedLoadReferenceObjectManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.swc.hsbp.business.calstep.CalStepHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.enums.SWCUnifiedTaskTypeEnum;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;
import kd.swc.hsbs.business.employee.SyncEmployeeHelper;

/**
 * 人员同步列表插件
 * 基本流程：
 * 1、根据勾选数据或查询条件，查询需要同步的员工。
 * 2、数量不超过阈值时直接同步，否则放入后台线程分批同步。
 * 3、同步进度记录到监控数据中，可通过同步进度列表查看。
 */
public final class SyncEmployeeDataList extends SWCDataBaseList {

    private static final Log logger = LogFactory.getLog(SyncEmployeeDataList.class);
    // 员工列表单据id
    private static final String BILL_FORM_ID = "hsbs_empentrel_ly";
    private static final String BOS_LIST_F7 = "bos_listf7";
    private static final String WIDTH = "960px";
    private static final String HEIGHT = "580px";
    // 新增员工列表回调
    private static final String KEY_ADD_PERSON = "addpersoncall";
    // 重新同步失败人员回调
    private static final String KEY_AGAIN_SYNC = "againsynccall";
    // 查看同步进度
    private static final String KEY_SYNC_MONITOR = "syncmonitor";
    // 同步所有人员回调
    private static final String KEY_SYNC_ALLPERSON = "syncallperson";
    // 同步条件界面回调
    private static final String KEY_SYNC_PERSONNEW = "syncpersonnew";
    // 界面查看同步进度-后台多线程执行中
    private static final String KEY_BTNVIEWSYNCMONITOR = "btn_viewsyncmonitor";

    /**
     * Inline-sync threshold: an id list of this size or smaller is synced on the request thread
     * and followed by a result dialog, while a larger one goes to a background task. For example,
     * 50 ids run inline and 51 go to batchSyncPerson.
     */
    private static final int SYNC_PERSON_NUM = 50;

    //同步人员数据
    private static final String OPT_KEY_SYNC_DATA = "donothing_syncdata";
    //同步人员数据-新功能
    private static final String OPT_KEY_SYNC_DATA_NEW = "donothing_syncpersonnew";
    //新增员工
    private static final String OPT_KEY_ADD_PERSON = "donothing_addperson";
    //查看同步进度
    private static final String OPT_KEY_SYNC_MONITOR = "donothing_syncmonitor";

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        args.getHyperLinkClickEvent().getFieldName();
    }

    @Override
    public void beforeBindData(EventObject e) {

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // 识别按钮操作key，进行不同事件处理
        FormOperate formOperate = (FormOperate) args.getSource();
        // Routes the custom operation keys before the platform runs them. Any other key falls
        // through the switch untouched, so standard operations proceed as normal.
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            case OPT_KEY_SYNC_DATA:
                showSyncPerson();
                break;
            case OPT_KEY_ADD_PERSON:
                showEmployeeLayoutPagelist(null);
                break;
            case OPT_KEY_SYNC_MONITOR:
                showNewPagelist("hsbs_syncemployeemonitor");
                break;
            case OPT_KEY_SYNC_DATA_NEW:
                showSyncPersonNew();
                break;
            default:
        }
    }


    /**
     * 1.检查是否有勾选数据，若无则弹出提示，有则执行3
     * 2.用户选择是则执行3，选择否则中止
     * 3.执行人员数据同步，完成后返回提示
     */
    private void showSyncPerson() {
        // With no selection, the user is asked to confirm a full sync, and the answer arrives in
        // confirmCallBack under KEY_SYNC_ALLPERSON. With a selection, a new monitor number is
        // created and the progress tip opens before the sync starts. This happens even when the
        // batch turns out small enough to run inline, which also produces a result tip.
        ListSelectedRowCollection selectedRows = this.getSelectedRows();
        // 未有勾选数据--弹出确认框
        if (selectedRows == null || selectedRows.size() == 0) {
            confirmAllPersonTip();
            return;
        }
        String monitorNumber = SyncEmployeeHelper.newRuleNumber();
        confirmMonitorTip(monitorNumber);
        updatePersonBySelect(selectedRows, monitorNumber);
    }

    /**
     * 打开同步条件界面，按条件同步或查询员工
     */
    private void showSyncPersonNew() {
        FormShowParameter showParameter = new FormShowParameter();
        // The condition form returns a map with "type" and "dataCount", which
        // dealPersonNewClosedCallBack reads when the form closes.
        showParameter.setFormId("hsbs_syncempcondition");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // 设置回调函数,查询语句
        showParameter.setCloseCallBack(new CloseCallBack(this, KEY_SYNC_PERSONNEW));
        showParameter.setHasRight(true);
        this.getView().showForm(showParameter);
    }

    /**
     * 查看员工信息列表
     *
     * @param qfilters 过滤条件
     */
    private void showEmployeeLayoutPagelist(List<QFilter> qfilters) {
        ListShowParameter formShowParameter = new ListShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("bos_list");
        StyleCss css = new StyleCss();
        css.setWidth("1260px");
        css.setHeight("554px");
        formShowParameter.getOpenStyle().setInlineStyleCss(css);
        formShowParameter.setShowTitle(true);
        formShowParameter.setHasRight(true);
        formShowParameter.setBillFormId(BILL_FORM_ID);
        formShowParameter.setLookUp(false);
        // 多选
        formShowParameter.setMultiSelect(true);
        // Filters from the condition form are appended to the list's own filter to narrow what the
        // picker shows; null or empty means no extra filter.
        if (CollectionUtils.isNotEmpty(qfilters)) {
            formShowParameter.getListFilterParameter().getQFilters().addAll(qfilters);
        }
        // 设置回调函数
        formShowParameter.setCloseCallBack(new CloseCallBack(this, KEY_ADD_PERSON));
        this.getView().showForm(formShowParameter);
        // Stores the picker's page id in an app-wide cache under a key built from this page's id,
        // so code holding this page id can locate the open employee list. Nothing in this class
        // reads the entry back.
        ISWCAppCache appCache = SWCAppCache.get("SyncPersonDataList_AppCache");
        appCache.put("employeeLayout_pageId_" + this.getView().getPageId(), formShowParameter.getPageId());
    }

    // monitorNumber:监控批次号
    private void confirmMonitorTip(String monitorNumber) {
        // 同步进行中提示信息
        String msg = ResManager.loadKDString("\u6b63\u5728\u540c\u6b65\u4eba\u5458\uff08\u6279\u6b21\u53f7\u4e3a:{0}\uff09\uff0c\u5177\u4f53\u8bf7\u67e5\u770b\u540c\u6b65\u8fdb\u5ea6\u3002",
                "SyncPersonDataList_1",
                "swc-hsas-formplugin",
                monitorNumber
        );
        // The tip form's close callback, KEY_BTNVIEWSYNCMONITOR, opens the monitor list, but only
        // when the form returns data, because closedCallBack drops closings whose return data is
        // null.
        FormShowParameter parameter = new FormShowParameter();
        // 设置弹框的模态
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // 设置是否显示标题
        parameter.setShowTitle(false);
        parameter.setFormId("hsbs_employeemonitortips");
        parameter.setCustomParam("title", msg);
        parameter.setCloseCallBack(new CloseCallBack(this, KEY_BTNVIEWSYNCMONITOR));
        this.getView().showForm(parameter);
    }

    // 未有勾选数据--弹出确认框
    private void confirmAllPersonTip() {
        // Only a MessageBoxResult.Yes answer, handled in confirmCallBack, starts
        // syncAllPersonsWithTip, and it passes no filters, so every row passing the validate
        // filter is synced.
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(KEY_SYNC_ALLPERSON);
        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        String msg = ResManager.loadKDString("\u60a8\u672a\u9009\u4e2d\u5217\u8868\u6570\u636e\uff0c\u786e\u5b9a\u540c\u6b65\u5c06\u540c\u6b65\u6240\u6709\u4eba\u5458\u4e14\u8017\u65f6\u8f83\u4e45\uff0c\u662f\u5426\u7ee7\u7eed\uff1f",
                "SyncPersonDataList_0",
                "swc-hsas-formplugin");
        this.getView().showConfirm(msg,
                options, confirmCallBacks);
    }

    private void returnOperateResult() {
        this.getView().updateView();
        this.getView().showSuccessNotification(
                ResManager.loadKDString("\u64cd\u4f5c\u6210\u529f", "HSASCalTableList_27", "swc-hsas-formplugin", new Object[0]));
    }

    private void showNewPagelist(String entityId) {
        // Opens the list of the given entity in a new main tab. CalStepHelper.setPageDrawer
        // adjusts the parameter, so it has to run before showForm.
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setFormId("bos_list");
        listShowParameter.setBillFormId(entityId);
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        CalStepHelper.setPageDrawer(this.getView(), listShowParameter);
        this.getView().showForm(listShowParameter);
    }

    /**
     * 同步列表中选中的人员
     *
     * @param selectedRows  选中行
     * @param monitorNumber 监控批次号
     */
    private void updatePersonBySelect(ListSelectedRowCollection selectedRows, String monitorNumber) {
        // 返回选中的rows的id集合
        Object[] keyLists = selectedRows.getPrimaryKeyValues();
        // Selected primary keys are resolved against hsas_employee and synced with way 2.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_employee");
        dealSelectEmployeeById(keyLists, helper, 2, monitorNumber);
    }

    /**
     * 同步所有人员
     *
     * @param monitorNumber
     */
    private void syncAllPersons(String monitorNumber, List<QFilter> qfilters) {
        // The task receives RequestContext.get() and OperationContext.get() at submission time, so
        // the worker runs with the caller's contexts. The loop pages through hrpi_empentrel by
        // key: each round loads up to 100000 rows with employee.id above the last id of the
        // previous page, sorted by employee.id, so no offset is needed.
        logger.info("SyncEmployeeDataList.syncAllPersons...begin...{}", monitorNumber);
        // 多线程来同步数据
        SWCThreadExecutorService.execute(() -> {
            try {
                List<QFilter> qfilterTotal = new ArrayList<>(10);
                // 只需要校验数据的正确性
                qfilterTotal.add(SyncEmployeeHelper.getValidateFilter());
                if (qfilters != null) {
                    qfilterTotal.addAll(qfilters);
                }
                // The total uses the validate filter plus any caller filters, the same conditions
                // each page query applies later.
                int totalRows = SyncEmployeeHelper.queryTotalRows(qfilterTotal);
                // A total of 0 is stored as -1 for the monitor page. Because the loop condition
                // needs at least 1, the paging loop is then skipped entirely.
                if (totalRows == 0) {
                    // 用于页面监控
                    totalRows = -1;
                }
                SyncEmployeeHelper.getInstance().saveMonitorDy(totalRows, null, monitorNumber, "1");
                //控制处理条数
                int pageIndex = 0;
                int pagesize = 100000;
                //id递增
                Long maxId = 0L;
                List<Map<Long, Long>> empIds = null;
                // totalRows is not changed inside the loop. The loop therefore ends only through
                // the empty-page return below or an exception reaching the outer catch.
                while (totalRows >= 1) {
                    // The reference base-data cache is turned off for each page and turned back on
                    // in the finally block after syncData, which runs even when syncData throws.
                    CachedLoadReferenceObjectManager.disableRefBasedataCache(true);
                    logger.info("SyncEmployeeDataList.syncAllPersons...begin...{}..{}..{}",
                            new Object[]{monitorNumber, pageIndex, pagesize});
                    // The filter list is rebuilt each round so that only the current id bound
                    // applies, rather than an accumulation of bounds.
                    List<QFilter> qfilterALL = new ArrayList<>(10);
                    if (qfilters != null) {
                        qfilterALL.addAll(qfilters);
                    }
                    // 只需要校验数据的正确性
                    QFilter idFilter = new QFilter("employee.id", ">", maxId);
                    qfilterALL.add(SyncEmployeeHelper.getValidateFilter());
                    qfilterALL.add(idFilter);
                    // 做成批处理，遍历同步
                    DynamicObject[] empDys = BusinessDataServiceHelper.load("hrpi_empentrel",
                            "employee.id", qfilterALL.toArray(new QFilter[0]), "employee.id", pagesize);
                    logger.info("SyncEmployeeDataList.syncAllPersons...query end...{}..{}..{}",
                            new Object[]{monitorNumber, pageIndex, pagesize});
                    // 没有数据了
                    if (ArrayUtils.isEmpty(empDys)) {
                        // An empty page means every row has been visited: the monitor is saved
                        // with count 0 and status "0", and the task ends.
                        SyncEmployeeHelper.getInstance().saveMonitorDy(0, null, monitorNumber, "0");
                        CachedLoadReferenceObjectManager.disableRefBasedataCache(false);
                        return;
                    }
                    // 重赋值
                    maxId = empDys[empDys.length - 1].getLong("employee.id");
                    empIds = getIdMap(empDys);
                    try {
                        // 执行同步
                        SyncEmployeeMultiThreadService service = new SyncEmployeeMultiThreadService(monitorNumber);
                        // A page whose sync throws is logged and then skipped. The loop moves on
                        // to the next id range without retrying it.
                        service.syncData(2, empIds, monitorNumber);
                    } catch (final Exception exception) {
                        logger.error("SyncEmployeeDataList.syncAllPersons...error...{}..{}..{}",
                                new Object[]{monitorNumber, pageIndex, pagesize});
                        logger.error(exception);
                    } finally {
                        CachedLoadReferenceObjectManager.disableRefBasedataCache(false);
                    }
                    pageIndex++;
                    logger.info("SyncEmployeeDataList.syncAllPersons...end...{}..{}..{}",
                            new Object[]{monitorNumber, pageIndex, pagesize});
                }
            } catch (Exception e) {
                logger.error("syncAllPersons error", e);
            }
        }, SWCUnifiedTaskTypeEnum.SWC_HSAS_COMMONASYNCTASK, RequestContext.get(), OperationContext.get());
    }

    /**
     * 批次同步人员
     *
     * @param empIds           人员id集合
     * @param way              同步类型
     * @param monitorNumber    监控批次号
     * @param isSyncSplitBatch
     */
    private void batchSyncPerson(List<Map<Long, Long>> empIds, final int way, final String monitorNumber,
                                 boolean isSyncSplitBatch) {
        // 把任务放入任务池
        Map<String, Object> countMap = new ConcurrentHashMap<>();
        // Both counters start at 0, and the monitor is saved before the task is queued. Its status
        // is "1" unless the list is empty, in which case it is "0".
        countMap.put("failcount", 0);
        countMap.put("succcount", 0);
        SyncEmployeeHelper.getInstance().saveMonitorDy(empIds.size(), countMap, monitorNumber, empIds.size() == 0 ? "0" : "1");
        // After syncData returns, the task resets the monitor to count 0 and status "0". If
        // syncData throws, that reset is skipped and the monitor keeps the values saved above.
        SWCThreadExecutorService.execute(() -> {
            logger.error("SyncEmployeeDataList.batchSyncPerson...begin...{}..", monitorNumber);
            try {
                SyncEmployeeMultiThreadService service = new SyncEmployeeMultiThreadService(monitorNumber);
                service.syncData(way, empIds, monitorNumber);
                //重置监控信息
                SyncEmployeeHelper.getInstance().saveMonitorDy(0, null, monitorNumber, "0");
            } catch (final Exception exception) {
                logger.error("SyncEmployeeDataList.batchSyncPerson...error...{}..", monitorNumber);
                logger.error(exception);
            }
            logger.error("SyncEmployeeDataList.batchSyncPerson...end...{}..", monitorNumber);
        }, SWCUnifiedTaskTypeEnum.SWC_HSAS_COMMONASYNCTASK, RequestContext.get(), OperationContext.get());
    }


    // 参数：%1$=人员数量，%2$=成功条数，%3$=失败条数
    private void confirmMonitorDataTip(final int totalCount, Map<String, Object> countMap) {
        // 同步结果提示信息
        String msg = String.format(ResManager.loadKDString(
                "\u5171%1$s\u6761\u4eba\u5458\u6570\u636e\uff0c\u540c\u6b65\u6210\u529f%2$s\u6761\uff0c\u5931\u8d25%3$s\u6761\uff0c\u5177\u4f53\u8bf7\u67e5\u770b\u540c\u6b65\u8fdb\u5ea6\u3002",
                "SyncPersonDataList_4",
                "swc-hsas-formplugin"), totalCount, Long.parseLong(String.valueOf(countMap.get("succcount"))),
                Long.parseLong(String.valueOf(countMap.get("failcount"))));

        // The message above reads "succcount" and "failcount" through String.valueOf and
        // Long.parseLong, so the counters may be any numeric type. A missing key becomes the text
        // "null", which parseLong rejects.
        FormShowParameter parameter = new FormShowParameter();
        // 设置弹框的模态
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // 设置是否显示标题
        parameter.setShowTitle(false);
        parameter.setFormId("hsbs_employeemonitortips");
        parameter.setCustomParam("title", msg);
        parameter.setCloseCallBack(new CloseCallBack(this, KEY_BTNVIEWSYNCMONITOR));
        this.getView().showForm(parameter);
    }

    /**
     * 通过id处理人员
     *
     * @param keyLists
     * @param helper
     * @param way
     */
    private void dealSelectEmployeeById(Object[] keyLists, SWCDataServiceHelper helper, final int way, final String monitorNumber) {
        //id in(keyLists)
        QFilter qFilter = new QFilter("id", "in", keyLists);
        // Maps the given keys to employee ids through the helper's "employee.id" field. The
        // helper's entity decides what the keys mean: hsas_employee for rows selected in this
        // list, hrpi_empentrel for the picker and the condition form.
        DynamicObject[] dys = helper.query("employee.id", new QFilter[]{qFilter});
        List<Map<Long, Long>> empIds = getIdMap(dys);
        Map<String, Object> countMap = new ConcurrentHashMap<>();
        countMap.put("failcount", 0);
        countMap.put("succcount", 0);
        // 不超过50直接同步
        if (empIds.size() <= SYNC_PERSON_NUM) {
            // 把监控放入缓存
            SyncEmployeeHelper.getInstance().saveMonitorDy(empIds.size(), countMap, monitorNumber, empIds.size() == 0 ? "0" : "1");
            // loopSyncData runs on the current thread. Its returned counters replace the zeroed
            // map and feed the result tip.
            countMap = SyncEmployeeHelper.getInstance().loopSyncData(way, empIds, monitorNumber, "0");
            confirmMonitorDataTip(empIds.size(), countMap);
            return;
        }
        // A large batch runs in the background and no result tip is shown here; callers decide
        // whether to show the progress tip.
        batchSyncPerson(empIds, way, monitorNumber, false);
    }

    /**
     * 获取id集合
     *
     * @param dys
     * @return
     */
    private List<Map<Long, Long>> getIdMap(DynamicObject[] dys) {
        // Each row becomes a one-entry map whose key and value are both employee.id. The list
        // keeps the array order, keeps duplicate ids as separate entries, and is empty for a null
        // array.
        List<Map<Long, Long>> empIds = new ArrayList<>(16);
        if (dys == null) {
            return empIds;
        }
        for (DynamicObject dy : dys) {
            Map<Long, Long> data = new HashMap<>(1);
            data.put(dy.getLong("employee.id"), dy.getLong("employee.id"));
            empIds.add(data);
        }
        return empIds;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        // super runs first. After that, any callback without return data is ignored, whatever its
        // action id.
        Object returnData = e.getReturnData();
        String actId = e.getActionId();
        if (returnData == null) {
            return;
        }
        // hsbs_empentrel_ly-员工列表回调
        if (KEY_ADD_PERSON.equals(actId)) {
            dealAddPersonClosedCallBack((Map<String, Object>) returnData);
        }else if (KEY_BTNVIEWSYNCMONITOR.equals(actId)) {
            // 打开同步进度列表
            showNewPagelist("hsbs_syncemployeemonitor");
        } else if (KEY_SYNC_PERSONNEW.equals(actId)) {
            // 关闭同步条件界面返回信息
            // key 1.type 操作类型(query查询 syncdata同步)
            // 2.dataCount 数据数量
            dealPersonNewClosedCallBack((Map<String, Object>) returnData);
        }
    }

    private void dealAddPersonClosedCallBack(Map<String, Object> returnData) {
        Map<String, Object> returnDataMap = returnData;
        if (returnDataMap == null) {
            return;
        }
        // The picker is expected to return either "empentrelIdList" (picked rows) or "qFilters"
        // (its current query) when nothing was picked.
        List<Long> empentrelIdList = (List<Long>)
                returnDataMap.get("empentrelIdList");
        List<QFilter> qfilters = new ArrayList<>(10);
        // 获取查询的过滤条件
        if (CollectionUtils.isNotEmpty(empentrelIdList)) {
            // 选中单据-启动同步
            QFilter qfilter = new QFilter("id", "in", empentrelIdList);
            qfilters.add(qfilter);
            String monitorNumber = SyncEmployeeHelper.newRuleNumber();
            // The progress tip is shown only above the threshold. At or below it,
            // dealSelectEmployeeById syncs inline and shows the result tip itself.
            if (empentrelIdList.size() > SYNC_PERSON_NUM) {
                confirmMonitorTip(monitorNumber);
            }
            SWCDataServiceHelper helper = new SWCDataServiceHelper("hrpi_empentrel");
            dealSelectEmployeeById(empentrelIdList.toArray(), helper,
                    1, monitorNumber);
        } else {
            // 未选中，根据查询条件进行同步
            qfilters = (List<QFilter>) returnData.get("qFilters");
            syncAllPersonsWithTip(qfilters);
        }
    }

    private void dealPersonNewClosedCallBack(Map<String, Object> returnData) {
        Map<String, Object> returnDataMap = returnData;
        // A map without "type" is ignored, and a type other than "syncdata" or "query" does
        // nothing.
        if (!returnDataMap.containsKey("type")) {
            return;
        }
        String type = (String) returnDataMap.get("type");
        if ("syncdata".equals(type)) {
            // 选择同步-同步指定查询条件下的人员
            List<QFilter> qfilters = SyncEmployeeHelper.getReturnDataQFilters(returnDataMap);
            // 带出数量
            int dataCount = (Integer) returnDataMap.getOrDefault("dataCount", 0);
            if (dataCount <= SYNC_PERSON_NUM) {
                // 不超过50立刻同步
                SWCDataServiceHelper helper = new SWCDataServiceHelper("hrpi_empentrel");
                // The ids are queried on hrpi_empentrel and then passed to dealSelectEmployeeById,
                // which checks the threshold again against the real row count rather than
                // dataCount.
                DynamicObject[] empIdArr = helper.query("id", qfilters.toArray(new QFilter[0]));
                List<Long> empIdList = Arrays.stream(empIdArr).map(oldDy -> oldDy.getLong("id"))
                        .collect(Collectors.toList());
                String monitorNumber = SyncEmployeeHelper.newRuleNumber();
                dealSelectEmployeeById(empIdList.toArray(), helper,
                        1, monitorNumber);
            } else {
                syncAllPersonsWithTip(qfilters);
            }
        } else if ("query".equals(type)) {
            List<QFilter> qfilters = SyncEmployeeHelper.getReturnDataQFilters(returnDataMap);
            // 打开列表
            showEmployeeLayoutPagelist(qfilters);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String callBackId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        // Re-sync: reads the failure-log rows for the selected keys whose syncstatus is not "S",
        // collects their employee ids and confirms them in hsbs_employee. The result always goes
        // to batchSyncPerson with way 3, whatever the size of the list.
        if (KEY_AGAIN_SYNC.equals(callBackId)) {
            if (MessageBoxResult.Yes.equals(result)) {
                ListSelectedRowCollection selectedRows = this.getSelectedRows();
                Object[] keyLists = selectedRows.getPrimaryKeyValues();
                SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_syncemployeefaillog");
                SWCDataServiceHelper empHelper = new SWCDataServiceHelper("hsbs_employee");
                DynamicObject[] syncpersonhrlogDys = helper.query("id,employee,syncstatus,syncdate",
                        new QFilter[]{new QFilter("id", "in", keyLists), new QFilter("syncstatus", "!=", "S")});
                List<Long> empList = Arrays.stream(syncpersonhrlogDys)
                        .map(dy -> dy.getLong("employee")).collect(Collectors.toList());
                DynamicObject[] empDys = empHelper.query("id",
                        new QFilter[]{new QFilter("id", "in", empList)});
                List<Map<Long, Long>> empIds = getIdMap(empDys);
                String monitorNumber = SyncEmployeeHelper.newRuleNumber();
                batchSyncPerson(empIds, 3, monitorNumber, false);
            }
        } else if (KEY_SYNC_ALLPERSON.equals(callBackId)) {
            if (MessageBoxResult.Yes.equals(result)) {
                syncAllPersonsWithTip(null);
            }
        } else if (KEY_SYNC_MONITOR.equals(callBackId)) {
            // Opens the monitor list only on a Yes answer.
            if (MessageBoxResult.Yes.equals(result)) {
                // 展示列表
                showNewPagelist("hsbs_syncemployeemonitor");
            }
        }
    }

    /**
     * 启动人员同步
     * 1.监控提示
     * 2.同步人员
     *
     * @param qfilters
     */
    private void syncAllPersonsWithTip(List<QFilter> qfilters) {
        // The tip is opened before the background task is submitted. Both use the same monitor
        // number, so the monitor list shows the run that the tip announces.
        String monitorNumber = SyncEmployeeHelper.newRuleNumber();
        confirmMonitorTip(monitorNumber);
        syncAllPersons(monitorNumber, qfilters);
    }
}
