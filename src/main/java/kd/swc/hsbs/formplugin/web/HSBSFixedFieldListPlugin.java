/*
 * Locks the leading columns of certain list pages by marking them fixed. initialize builds a table
 * from bill form id to column keys. beforeCreateListColumns looks up the current form's keys,
 * calls setFixed on each matching column, and then stores a page-cache marker so the work happens
 * only once per page. Lookup lists and forms with no entry in the table are left unchanged.
 */
package kd.swc.hsbs.formplugin.web;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IPageCache;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.list.IListColumn;
import kd.bos.list.ListShowParameter;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

public final class HSBSFixedFieldListPlugin extends SWCDataBaseList {

    /**
     * 存储了每个基础资料对应锁定列显示字段key数组
     */
    private Map<String, List<String>> FixFieldListMap;

    /**
     * 页面缓存 字段是否已经锁定
     */
    private static final String PARAM_ISFIXED = "param_isfixed";

    @Override
    public void initialize() {
        super.initialize();
        initFixFieldListMap();
    }

    /**
     * 数据列表创建字段行时处理
     *
     * @param args 字段行参数信息
     */
    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
        // Lookup lists keep their normal column layout and do not set the marker.
        if (listShowParameter.isLookUp()) {
            return;
        }

        List<String> fixedFieldKeyList = getFixedFieldKeyList();
        // A null list means the current form id has no entry in the map.
        if (null == fixedFieldKeyList || fixedFieldKeyList.size() < 1) {
            return;
        }

        IPageCache pageCache = getView().getPageCache();
        String isFixed = pageCache.get(PARAM_ISFIXED);
        // Once the marker is set, later column creation for the same page is skipped.
        if (SWCStringUtils.isNotEmpty(isFixed)) {
            return;
        }

        // index counts matched columns so the loop can stop once every key has been found. For
        // example, with three keys matching columns 0, 2 and 5, index reaches 3 at column 5, and
        // the loop breaks at column 6 without inspecting the rest.
        int index = 0;
        int size = fixedFieldKeyList.size();
        List<IListColumn> columns = args.getListColumns();
        for (IListColumn iListColumn : columns) {

            if (index >= size) {
                break;
            }

            String listFieldKey = iListColumn.getListFieldKey();
            if (fixedFieldKeyList.contains(listFieldKey)) {
                iListColumn.setFixed(true);
                index++;
            }
        }

        // The marker is written even when no column matched, so each page is processed at most
        // once.
        pageCache.put(PARAM_ISFIXED, "TRUE");

    }

    /**
     * 获取当前列表页面对应的锁定列字段key
     */
    private List<String> getFixedFieldKeyList() {
        ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
        String formId = listShowParameter.getBillFormId();
        // This returns null for any form not registered in initFixFieldListMap.
        List<String> fixFieldList = FixFieldListMap.get(formId);
        return fixFieldList;
    }

    /**
     * 初始化列表页面对应的锁定列
     */
    private void initFixFieldListMap() {

        FixFieldListMap = new HashMap<>();

        List<String> salaryItemFixFieldList = new ArrayList<>(3);
        salaryItemFixFieldList.add("createorg.name");
        salaryItemFixFieldList.add("number");
        salaryItemFixFieldList.add("name");
        FixFieldListMap.put("hsbs_salaryitem", salaryItemFixFieldList);

        List<String> paysubjectFixFieldList = new ArrayList<>(3);
        paysubjectFixFieldList.add("createorg.name");
        paysubjectFixFieldList.add("number");
        paysubjectFixFieldList.add("name");
        FixFieldListMap.put("hsbs_paysubject", paysubjectFixFieldList);

        List<String> fetchConfigFixFieldList = new ArrayList<>(3);
        fetchConfigFixFieldList.add("createorg.name");
        fetchConfigFixFieldList.add("number");
        fetchConfigFixFieldList.add("name");
        FixFieldListMap.put("hsbs_fetchconfig", fetchConfigFixFieldList);

        List<String> fetchItemFixFieldList = new ArrayList<>(3);
        fetchItemFixFieldList.add("createorg.name");
        fetchItemFixFieldList.add("number");
        fetchItemFixFieldList.add("name");
        FixFieldListMap.put("hsbs_fetchitem", fetchItemFixFieldList);

    }

}
