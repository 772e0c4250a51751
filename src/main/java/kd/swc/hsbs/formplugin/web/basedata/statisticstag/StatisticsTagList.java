/*
 * Customizes the statistics tag tree list. When opened with caller parameters, the tree is
 * narrowed to enabled, permitted tags and all their ancestors, and rows are ordered by longnumber
 * and then number. During export the parent tag number is filled in. Disabling a non-leaf tag asks
 * for confirmation first. A toolbar item opens a separate tag tree page. The disable flow spans
 * two events: beforeItemClick cancels the click and shows a confirm box with callback id
 * "disable", and confirmCallBack runs the disable operation only when the result is Yes.
 */
package kd.swc.hsbs.formplugin.web.basedata.statisticstag;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.expt.common.plugin.AfterQueryDataEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbs.business.statistictag.StatisticsTagHelper;

public final class StatisticsTagList extends AbstractTreeListPlugin implements HRExportPlugin {
    /**
     * 是否叶子字段
     */
    private static final String KEY_IS_LEAF = "isleaf";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Subscribes to clicks of the viewbystatistictag item so that itemClick receives them and
        // opens the tag tree page.
        this.addItemClickListeners("viewbystatistictag");
    }

    @Override
    public void initializeTree(EventObject eventObject) {
        super.initializeTree(eventObject);
        // 初始化树过滤条件
        QFilter treeFilter = this.buildTreeFilter();
        // buildTreeFilter returns null unless the page was opened with isFromStatisticsTag, and
        // then the tree keeps the filter set by super. Otherwise the old filters are cleared so
        // that only the computed number set limits the tree.
        if (treeFilter != null) {
            this.getTreeModel().getTreeFilter().clear();
            this.getTreeModel().getTreeFilter().add(treeFilter);
        }

        TreeListModel model = (TreeListModel) this.getTreeModel();
        // Uses the same order that setFilter gives the list. Sorting longnumber ascending puts a
        // parent such as 01 before its child 01.0102, and number breaks ties.
        model.getQueryParas().put("order", "longnumber asc, number asc");
    }

    public void setFilter(SetFilterEvent event) {
        // 设置排序
        if (SWCStringUtils.isEmpty(event.getOrderBy())) {
            event.setOrderBy("longnumber asc, number asc");
        }
    }

    /**
     * 列表导出，处理额外字段
     */
    @Override
    public void afterQueryData(AfterQueryDataEventArgs args) {
        HRExportPlugin.super.afterQueryData(args);
        List<DynamicObject> dataList = args.getDataList();
        if (dataList == null || dataList.isEmpty()) {
            return;
        }

        // Parent numbers are fetched with one query over all exported ids instead of one per row,
        // then kept in a map keyed by id for lookup.
        List<Long> idSet = dataList.stream().map(data -> data.getLong("id")).collect(Collectors.toList());
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_statisticstag");
        DynamicObjectCollection queryDatas = helper.queryOriginalCollection("id,parent.number", new QFilter[] {
            new QFilter("id", "in", idSet)
        });

        Map<Long, String> parentTagNumberMap = new HashMap<>(idSet.size());
        for (DynamicObject queryData : queryDatas) {
            parentTagNumberMap.put(queryData.getLong("id"), queryData.getString("parent.number"));
        }
        for (DynamicObject data : dataList) {
            // Only rows that have a parenttagnumber property are written. An id missing from the
            // query result gets null from the map.
            if (data.containsProperty("parenttagnumber")) {
                data.set("parenttagnumber", parentTagNumberMap.get(data.getLong("id")));
            }
        }
    }

    public void beforeItemClick(BeforeItemClickEvent evt) {
        switch (evt.getItemKey()) {
            case "tbldisable":
                BillList list = this.getView().getControl("billlistap");
                ListSelectedRowCollection selectedRows = list.getSelectedRows();
                // The selection carries only primary keys, so one query over those keys reads each
                // tag's number and leaf flag.
                Object[] pkIds = selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).toArray();
                SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_statisticstag");
                DynamicObjectCollection tags = helper
                    .queryOriginalCollection("number," + StatisticsTagList.KEY_IS_LEAF, new QFilter[] {
                        new QFilter("id", "in", pkIds)
                    });
                StringBuilder tagNumberBuilder = new StringBuilder();
                for (DynamicObject tag : tags) {
                    // Joins the numbers of non-leaf tags with commas in query order. For example,
                    // selecting parents P1 and P2 and a leaf L1 gives "P1,P2".
                    if (!tag.getBoolean(StatisticsTagList.KEY_IS_LEAF)) {
                        if (tagNumberBuilder.length() > 0) {
                            tagNumberBuilder.append(',');
                        }
                        tagNumberBuilder.append(tag.getString("number"));

                    }
                }

                // If every selected tag is a leaf, the builder stays empty and the disable goes
                // ahead without a prompt.
                if (tagNumberBuilder.length() > 0) {
                    // 确认框
                    String confimMsg = ResManager.loadKDString(
                        "薪酬项目类别“{0}”存在下级统计类别，禁用后将同时禁用其基础资料及所有下级基础资料，确认继续？", "StatisticsTagList_0",
                        "swc-hsbs-formplugin", new Object[0]);
                    // The joined numbers fill the {0} placeholder of the localized message.
                    confimMsg = MessageFormat.format(confimMsg, tagNumberBuilder.toString());
                    this.getView().showConfirm(confimMsg, MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                        new ConfirmCallBackListener("disable", this));
                    // Cancelling stops this click. The disable runs again only from
                    // confirmCallBack after the user confirms.
                    evt.setCancel(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        // The id "disable" ties this callback to the prompt raised in beforeItemClick; other
        // confirmations are left to super.
        String callBackId = event.getCallBackId();
        // 获取回调事件给定的参数
        MessageBoxResult result = event.getResult();
        // 确认后执行禁用
        if ("disable".equals(callBackId) && MessageBoxResult.Yes.equals(result)) {
            // Runs the disable operation by its key instead of going through the toolbar item
            // again.
            this.getView().invokeOperation("disable");
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        switch (key) {
            case "viewbystatistictag":
                this.openStatisticTagItemView();
                break;
            default:
                break;
        }
    }

    /**
     * 按类别查看薪酬项目
     */
    private void openStatisticTagItemView() {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId("hsbs_statistictagtree");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The page id is the current page id plus a fixed suffix, so every click from the same
        // list uses the same id.
        showParameter.setPageId(this.getView().getPageId() + "statistictagtree");
        showParameter.setCaption(ResManager.loadKDString("按类别查看薪酬项目", "StatisticsTagList_1",
            "swc-hsbs-formplugin", new Object[0]));
        this.getView().showForm(showParameter);
    }

    /**
     * Queries every enabled, area-matching tag allowed by data permissions and by the caller's
     * limits. It then returns a number filter covering those tags and every segment of their
     * longnumber, so each kept tag keeps its path to the root. It returns null when
     * isFromStatisticsTag is empty and a never-true filter when nothing matches.
     */
    private QFilter buildTreeFilter() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // Any non-empty value turns filtering on. The value "1" picks the selection branch below,
        // and any other value picks the create-org branch.
        if (SWCStringUtils.isEmpty((String) formShowParameter.getCustomParam("isFromStatisticsTag"))) {
            return null;
        }
        String checkRightAppId = this.getCheckRightAppId();

        // 启用的、符合国家地区条件的
        QFilter filter = new QFilter("enable", "=", "1");
        String countryIdStr = (String) formShowParameter.getCustomParam("countryId");
        // Tags with areatype 1 always pass, and a countryId adds that country. For example, "1001"
        // yields areatype = 1 OR country = 1001. A non-numeric countryId makes Long.valueOf throw
        // NumberFormatException.
        QFilter areaFilter = new QFilter("areatype", "=", "1");
        if (SWCStringUtils.isNotEmpty(countryIdStr)) {
            areaFilter.or(new QFilter("country", "=", Long.valueOf(countryIdStr)));
        }
        filter.and(areaFilter);
        boolean isFromStatisticsTag = "1".equals(formShowParameter.getCustomParam("isFromStatisticsTag"));// 是否来源为统计类别

        // 添加数据权限
        List<QFilter> dataFilterList = new ArrayList<>(2);
        // A null result means no country permission limit applies, and nothing is added.
        QFilter countryDataFilter =
            StatisticsTagHelper.getCountryFilterForStatisticTag(checkRightAppId);
        // 存在国家地区数据权限
        if (countryDataFilter != null) {
            dataFilterList.add(countryDataFilter);
        }
        if (isFromStatisticsTag) {
            // 允许添加下级
            filter.and(new QFilter("enableaddjunior", "=", "1"));

            // 统计类别级别
            Integer level = (Integer) formShowParameter.getCustomParam("level");
            if (level != null) {
                filter.and(new QFilter("taglevel.level", "=", level));
            }

            List<Long> createOrgIdList = (List<Long>) formShowParameter.getCustomParam("createOrgIdList");
            // 限定创建组织
            if (!CollectionUtils.isEmpty(createOrgIdList)) {
                filter.and(new QFilter("createorg", "in", createOrgIdList));
            }
        } else {
            String createOrgIdStr = (String) formShowParameter.getCustomParam("createOrgId");
            if (SWCStringUtils.isNotEmpty(createOrgIdStr)) {
                // In this branch, base data visibility for the given create org takes the place of
                // a direct createorg match.
                filter.and(SWCPermissionServiceHelper.getBaseDataFilter("hsbs_statisticstag",
                    Long.valueOf(createOrgIdStr)));
            }

            // 统计类别级别
            QFilter dataFilter =
                StatisticsTagHelper.getTagLevelFilterForStatisticTag(checkRightAppId);
            // 存在统计类别数据权限
            if (dataFilter != null) {
                dataFilterList.add(dataFilter);
            }
        }

        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_statisticstag");

        // The main filter goes last, after any permission filters, and all of them are passed
        // together to one query.
        dataFilterList.add(filter);
        DynamicObjectCollection allDatas = helper.queryOriginalCollection("id,longnumber",
            dataFilterList.toArray(new QFilter[0]));

        if (CollectionUtils.isEmpty(allDatas)) {
            // A never-true condition gives an empty tree. Returning null would instead leave the
            // tree unfiltered.
            return new QFilter("1", "!=", 1);
        }

        Set<String> numberSet = new HashSet<>(10);
        for (DynamicObject data : allDatas) {
            String longNumber = data.getString("longnumber");
            // Adds every segment of longnumber so that ancestors pass the filter. For example,
            // "01.0102.010201" adds 01, 0102 and 010201, while a root "01" adds only itself.
            if (!longNumber.contains(".")) {
                numberSet.add(longNumber);
                continue;
            }

            String[] numbers = longNumber.split("\\.");
            numberSet.addAll(Arrays.asList(numbers));
        }

        return new QFilter("number", "in", numberSet);
    }

    private String getCheckRightAppId() {
        // Resolves the application id used for the permission checks above from the view and a
        // fixed permission item id.
        return SWCPermissionServiceHelper.getCheckRightAppId(this.getView(), "/UHLXNRR9KPZ");
    }
}
