/*
 * Runs the fetch item list. It removes LONG-typed items from F7 lookups that were not opened from
 * the fetch config form. It swaps in a data provider that, for each loaded page, fetches the
 * linked configs in one batch and fills the fetchconfig, dimensionality, calculationfetch and
 * configtype columns with display text. A click on the fetchconfig hyperlink finds the config
 * linked to the focused row and opens the matching config form in a new tab. That form opens in
 * edit or view state depending on the user's permission.
 */
package kd.swc.hsbs.formplugin.web.basedata.fetchconfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ObjectConverter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCShowFormServiceHelper;
import kd.swc.hsbp.common.enums.DataTypeEnum;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;
import kd.swc.hsbs.business.basedata.fetchconfig.FetchConfigHelper;

/**
 * 描述: 取数项列表页面
 */
public final class FetchItemList extends SWCDataBaseList {
    /**
     * 过滤数据
     *
     * @param args
     */
    @Override
    public void setFilter(SetFilterEvent args) {
        super.setFilter(args);
        List<QFilter> qFilters = args.getQFilters();
        List<QFilter> addQFilterList = new ArrayList<>(10);
        ListShowParameter parameter = (ListShowParameter) getView().getFormShowParameter();
        // 非取数配置打开的F7列表中，不显示LONG类型的取数项
        if ("bos_listf7".equals(parameter.getFormId())
                && (SWCStringUtils.isEmpty(parameter.getParentFormId())
                || !"hsbs_fetchconfig".equals(parameter.getParentFormId()))) {
            // Applies only when the list is shown as bos_listf7 and the parent form id is empty or
            // anything other than hsbs_fetchconfig; a lookup opened from hsbs_fetchconfig still
            // lists LONG items.
            addQFilterList.add(new QFilter("datatype.id", "!=",
                    DataTypeEnum.LONG.getDbId()));
        }

        // The extra filters are appended to the list already filled by super, so they narrow the
        // base filters rather than replace them.
        qFilters.addAll(addQFilterList);
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        args.setListDataProvider(new ListDataProvider() {
            /**
             * 获取数据集合
             * @param start
             *         起始加载行数
             * @param limit
             *         加载行数
             */
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection collection = super.getData(start, limit);
                // 获取当前页数据的主键集合
                List<Long> pkIds = new ArrayList<>(collection.size());
                // Collects the primary keys of the current page only; the cast assumes every row's
                // key is a Long.
                collection.forEach(param -> pkIds.add((Long) param.getPkValue()));
                // One lookup per page, keyed by fetch item id, instead of one query per row.
                Map<Long, DynamicObject> relatedFetchItemMap = FetchConfigHelper.getRelatedFetchItemList(pkIds);
                // A null map returns the page exactly as loaded, with no config columns filled.
                if (null == relatedFetchItemMap) {
                    return collection;
                }
                // 设置取数配置数据
                for (DynamicObject dynamicObject : collection) {
                    setFetchConfigData(relatedFetchItemMap, dynamicObject);
                }
                return collection;
            }
        });
    }

    /**
     * 点击超链接事件
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
        // 下拉形式的基础字段F7 不触发点击事件
        if (listShowParameter.isLookUp()) {
            return;
        }
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        // Only the fetchconfig column is handled here; clicks on other columns fall through with
        // no action.
        if (SWCStringUtils.equals("fetchconfig", fieldName)) {
            this.clickFetchConfigHyperLink(args);
        }
    }

    /**
     * 设置取数配置相关的数据
     *
     * @param relatedFetchItemMap
     *         取数项关联的取数配置数据
     * @param dynamicObject
     *         取数项数据
     */
    private void setFetchConfigData(Map<Long, DynamicObject> relatedFetchItemMap, DynamicObject dynamicObject) {
        long fetchItem = dynamicObject.getLong("id");
        DynamicObject fetchItemObj = relatedFetchItemMap.get(fetchItem);
        // Items with no linked config keep the column values they were loaded with.
        if (null == fetchItemObj) {
            return;
        }
        // 核算维度
        String dimensionality = "";
        String calTaskName = ResManager.loadKDString("核算任务", "FetchConfigEdit_9",
                "swc-hsbs-formplugin");
        String calObjectName = ResManager.loadKDString("核算对象", "FetchConfigEdit_6",
                "swc-hsbs-formplugin");
        // Dimensionality "1" shows the calc task label and any other non-blank value shows the
        // calc object label; a blank value leaves it empty.
        if (StringUtils.isNotBlank(fetchItemObj.getString("fetchconfig.dimensionality"))) {
            dimensionality = StringUtils.equals(fetchItemObj.getString("fetchconfig.dimensionality"), "1")
                    ? calTaskName : calObjectName;
        }
        // 按字段计算获取
        String calculationfetch = "";
        if (StringUtils.isNotBlank(fetchItemObj.getString("fetchconfig.calculationfetch"))) {
            String openName = ResManager.loadKDString("是", "FetchConfigEdit_24",
                    "swc-hsbs-formplugin");
            String closeName = ResManager.loadKDString("否", "FetchConfigEdit_25",
                    "swc-hsbs-formplugin");
            // Only the text "true" maps to yes; any other non-blank value maps to no.
            calculationfetch = StringUtils.equals(fetchItemObj.getString("fetchconfig.calculationfetch"), "true")
                    ? openName : closeName;
        }
        // 配置分类
        String configType = "";
        String fetchConfigType = fetchItemObj.getString("configtype");
        // configtype picks which config's name fills the fetchconfig column. Type "1" forces the
        // calc object dimension and a no for calculationfetch. Type "2" takes its dimension from
        // custfetchconfig and also forces no. With any other value no case runs: configType stays
        // empty and fetchconfig keeps its loaded value.
        switch (fetchConfigType) {
            case "0":
                configType = ResManager.loadKDString("取数配置", "FetchConfigEdit_27",
                        "swc-hsbs-formplugin");
                dynamicObject.set("fetchconfig", fetchItemObj.get("fetchconfig.name"));
                break;
            case "1":
                configType = ResManager.loadKDString("薪酬结果取数配置", "FetchConfigEdit_28", "swc-hsbs-formplugin");
                // 设置核算维度为：核算对象
                dimensionality = ResManager.loadKDString("核算对象", "FetchConfigEdit_6", "swc-hsbs-formplugin");

                calculationfetch = ResManager.loadKDString("否", "FetchConfigEdit_25", "swc-hsbs-formplugin");
                dynamicObject.set("fetchconfig", fetchItemObj.get("resultfetchconfig.name"));
                break;
            case "2":
                configType = ResManager.loadKDString("插件取数配置", "CustFetchConfigEdit_2", "swc-hsbs-formplugin");
                dimensionality = StringUtils.equals(
                        fetchItemObj.getString("custfetchconfig.dimensionality"), "1") ? calTaskName
                        : calObjectName;
                calculationfetch = ResManager.loadKDString("否", "FetchConfigEdit_25", "swc-hsbs-formplugin");
                dynamicObject.set("fetchconfig", fetchItemObj.get("custfetchconfig.name"));
                break;
        }
        // These three columns are written for every row that has a linked config, even when the
        // text is empty.
        dynamicObject.set("dimensionality", dimensionality);
        dynamicObject.set("calculationfetch", calculationfetch);
        dynamicObject.set("configtype", configType);
    }

    /**
     * 点击取数配置超链接
     *
     * @param args
     *         args
     */
    private void clickFetchConfigHyperLink(HyperLinkClickArgs args) {
        // 取消这次事件
        args.setCancel(true);
        // 获取点击的取数项数据
        IListView listView = (IListView) getView();
        // The focused row's key is converted to a long, with conversion failures raised rather
        // than ignored.
        long pkId = (Long) ObjectConverter.convert(listView.getFocusRowPkId(), Long.class, true);
        // 获取取数项关联的取数配置数据
        QFilter qFilter = new QFilter("fetchitem", "=", pkId);
        // Looks up the config record linked to this fetch item, loading the fields for all three
        // config kinds plus the kind itself.
        DynamicObject dynamicObject = FetchConfigHelper.getRelatedFetchItemInfo(qFilter,
                "fetchconfig,resultfetchconfig,custfetchconfig,configtype");
        // No linked config: the click ends with an error notification instead of opening a form.
        if (null == dynamicObject) {
            String errorTips = ResManager.loadKDString("数据已不存在。", "FetchConfigEdit_26",
                    "swc-hsbs-formplugin");
            getView().showErrorNotification(errorTips);
            return;
        }

        IListView listview = (IListView) this.getView();
        long enrollId = (long) listview.getFocusRowPkId();
        String formId = listview.getBillFormId();
        // Also checks that the focused fetch item still exists in its own form; if it does not,
        // the same error is shown.
        boolean cheackIsDeleted = SWCShowFormServiceHelper.isExists(enrollId, formId);
        if (!cheackIsDeleted) {
            String errorTips = ResManager.loadKDString("数据已不存在。", "FetchConfigEdit_26",
                    "swc-hsbs-formplugin");
            getView().showErrorNotification(errorTips);
            return;
        }
        // 设置显示参数
        String configtype = dynamicObject.getString("configtype");
        // Defaults to the fetchconfig id; types "1" and "2" replace it with the id of their own
        // config kind.
        long fetchConfig = dynamicObject.getLong("fetchconfig.id");
        long currUserId = RequestContext.get().getCurrUserId();
        boolean addFlag = false;
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        // Each config type sets the form to open and checks the same permission item on that form
        // for the current user.
        if (StringUtils.equals(configtype, "0")) {
            baseShowParameter.setFormId("hsbs_fetchconfig");
            addFlag = SWCPermissionServiceHelper.hasPerm(currUserId, getCheckRightAppId("/UHLXNRR9KPZ"),
                    "hsbs_fetchconfig", "4715a0df000000ac");
        }
        if (StringUtils.equals(configtype, "1")) {
            baseShowParameter.setFormId("hsbs_resultfetchconfig");
            addFlag = SWCPermissionServiceHelper.hasPerm(currUserId, getCheckRightAppId("/UHLXNRR9KPZ"),
                    "hsbs_resultfetchconfig", "4715a0df000000ac");
            fetchConfig = dynamicObject.getLong("resultfetchconfig.id");
        }
        if (StringUtils.equals(configtype, "2")) {
            baseShowParameter.setFormId("hsbs_custfetchconfig");
            addFlag = SWCPermissionServiceHelper.hasPerm(currUserId, getCheckRightAppId("/UHLXNRR9KPZ"),
                    "hsbs_custfetchconfig", "4715a0df000000ac");
            fetchConfig = dynamicObject.getLong("custfetchconfig.id");
        }
        // 在新页签打开页面
        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // 设置页面状态
        if (addFlag) {
            baseShowParameter.setStatus(OperationStatus.EDIT);
        } else {
            baseShowParameter.setStatus(OperationStatus.VIEW);
        }
        baseShowParameter.setPkId(fetchConfig);
        // The page id joins the list's page id, "form" and the config id, so clicking config 100
        // yields "<pageId>form100" and each config gets its own tab.
        baseShowParameter.setPageId(getView().getPageId() + "form" + fetchConfig);
        getView().showForm(baseShowParameter);
    }

}
