/*
 * Salary item list that adjusts its filters, columns and displayed values. When the custom
 * parameter isAssembleStruInsCategory is "true", the struinstag.name column is replaced by
 * struinstagtxt. A wrapped data provider then collects each fetched page's ids, queries their two
 * category names and stores the text in salartItemStruInsCategoryRel. packageData reads that map
 * to format the struinstagtxt cells. Tax-tag filters and columns are removed when tax calculation
 * is off for the given country. Salary item type filters are limited by the createOrg held in the
 * page cache.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryitem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.IListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.business.taxservice.TaxCalServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

/**
 * 薪酬项目列表面板
 */
public final class SalaryItemList extends SWCDataBaseList {
    /**
     * Maps a salary item id to its category text. The data provider fills it page by page, and
     * struInsTagTxtPackageData reads it. This class only adds or overwrites entries, so the map
     * holds every item fetched on this view.
     */
    private Map<Long, String> salartItemStruInsCategoryRel = new NullableConcurrentHashMap<Long, String>(16, true);

    private static final String STRUINSTAGTXT = "struinstagtxt";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addItemClickListeners("viewbystatistictag");
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> filterColumnList = args.getFilterContainerInitEvent().getCommonFilterColumns();
        for (FilterColumn filterColumn : filterColumnList) {

            // Only the enable filter's options are reordered.
            if (filterColumn.getFieldName().equals("enable")) {
                List<ComboItem> comboItems = ((CommonFilterColumn) filterColumn).getComboItems();
                Collections.sort(comboItems, new Comparator<ComboItem>() {
                    @Override
                    public int compare(ComboItem o1, ComboItem o2) {
                        // The comparator inverts compareTo, so options sort by value in descending
                        // order: values "0" and "1" come out as "1", then "0".
                        int diff = o1.getValue().compareTo(o2.getValue());
                        if (diff > 0) {
                            return -1;
                        }
                        if (diff < 0) {
                            return 1;
                        }
                        return 0;
                    }

                });
                ((CommonFilterColumn) filterColumn).setComboItems(comboItems);
            }

        }

        //查看国家(1000001)是否启用了个税计算
        Boolean enableTaxCal = TaxCalServiceHelper.getTaxCalEnableStatusByCountryId(1000001L);
        // With tax calculation off, the taxtag field is dropped from the scheme filters; the
        // common filters are left as they are.
        if (!enableTaxCal) {
            List<FilterColumn> cols = args.getSchemeFilterColumns();
            cols.removeIf(col -> SWCStringUtils.equals("taxtag", col.getFieldName()));
        }

    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        if (isAssembleStruInsCategory()) {
            // The provider is replaced only in assemble mode; otherwise the default provider runs
            // and the map stays empty.
            args.setListDataProvider(new ListDataProvider() {
                @Override
                public DynamicObjectCollection getData(int start, int limit) {
                    // Rows are returned unchanged. The extra query only fills the map for this
                    // page's ids, one query per fetched page.
                    DynamicObjectCollection rows = super.getData(start, limit);
                    if (rows.isEmpty()) {
                        return rows;
                    }
                    List<Long> salaryItemIds = new ArrayList<Long>(10);
                    for (DynamicObject row : rows) {
                        salaryItemIds.add(row.getLong("id"));
                    }

                    if (!salaryItemIds.isEmpty()) {
                        SalaryItemList.this.assembleSalaryItemStruInsCategoryRel(salaryItemIds);
                    }
                    return rows;
                }

            });
        }

    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // The two category columns exclude each other: assemble mode drops struinstag.name, and
        // otherwise struinstagtxt is dropped.
        if (isAssembleStruInsCategory()) {
            List<IListColumn> cols = args.getListColumns();
            cols.removeIf(col -> SWCStringUtils.equals("struinstag.name", col.getListFieldKey()));
        } else {
            List<IListColumn> cols = args.getListColumns();
            cols.removeIf(col -> SWCStringUtils.equals(STRUINSTAGTXT, col.getListFieldKey()));
        }

        //查看国家(1000001)是否启用了个税计算
        Boolean enableTaxCal = TaxCalServiceHelper.getTaxCalEnableStatusByCountryId(1000001L);
        // Same tax check as in filterContainerInit, here removing the taxtag column from the list.
        if (!enableTaxCal) {
            List<IListColumn> cols = args.getListColumns();
            cols.removeIf(col -> SWCStringUtils.equals("taxtag", col.getListFieldKey()));
        }
    }

    private boolean isAssembleStruInsCategory() {

        String isAssembleStruInsCategory = (String) getView().getFormShowParameter().getCustomParam("isAssembleStruInsCategory");

        // Only the exact string "true" turns the mode on; a missing or different value means off.
        if (SWCStringUtils.equals("true", isAssembleStruInsCategory)) {
            return true;
        }

        return false;
    }

    private void assembleSalaryItemStruInsCategoryRel(List<Long> salaryItemIds) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hsbs_salaryitem");
        QFilter qFilter = new QFilter("id", "in", salaryItemIds);
        // One query covers all the page's ids through an in filter, reading both category names
        // through struinstag.
        DynamicObject[] dyobjs = serviceHelper.query("id, struinstag.struinscategoryl2.name, struinstag.struinscategory.name", new QFilter[]{qFilter});
        for (DynamicObject dyobj : dyobjs) {
            // The text is the level-2 name, an underscore, then the category name, so names X and
            // Y give "X_Y". By String.format, a null name prints as "null".
            salartItemStruInsCategoryRel.put(dyobj.getLong("id"), String.format("%s_%s", dyobj.getString("struinstag.struinscategoryl2.name"), dyobj.getString("struinstag.struinscategory.name")));
        }
    }

    @Override
    public void packageData(PackageDataEvent event) {
        super.packageData(event);
        // Only column-level package events are handled; other sources return after the parent's
        // handling.
        if (!(event.getSource() instanceof AbstractColumnDesc)) {
            return;
        }
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) event.getSource();
        String fieldKey = columnDesc.getFieldKey();
        switch (fieldKey) {
            case STRUINSTAGTXT:
                struInsTagTxtPackageData(event);
                break;
            default:
                break;
        }
    }

    private void struInsTagTxtPackageData(PackageDataEvent event) {
        Long salaryItemId = event.getRowData().getLong("id");
        if (null != salaryItemId) {
            String struInsCategory = salartItemStruInsCategoryRel.get(salaryItemId);
            // Cells with no map entry, or with empty text, keep their normal value.
            if (!SWCStringUtils.isEmpty(struInsCategory)) {
                event.setFormatValue(struInsCategory);
            }

        }
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        switch (args.getFieldName()) {
            case "salaryitemtype.id":
            case "salaryitemtype.name":
                // createOrg comes from the page cache. When it is blank, or the permission helper
                // returns null, no extra filter is added.
                String createOrg = this.getPageCache().get("createOrg");
                if (StringUtils.isNotBlank(createOrg)) {
                    QFilter orgFilter = SWCPermissionServiceHelper.getBaseDataFilter("hsbs_salaryitemtype", Long.valueOf(createOrg));
                    if (orgFilter != null) {
                        args.addCustomQFilter(orgFilter);
                    }
                }
                break;
            default:
        }
    }

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        switch (args.getFieldName()) {
            case "salaryitemtype.id":
            case "salaryitemtype.name":
                // Applies the same org-based restriction to the filter column itself as
                // filterContainerBeforeF7Select applies to its picker.
                String createOrg = this.getPageCache().get("createOrg");
                QFilter orgFilter = null;
                if (StringUtils.isNotBlank(createOrg)) {
                    orgFilter = SWCPermissionServiceHelper.getBaseDataFilter("hsbs_salaryitemtype", Long.valueOf(createOrg));
                }
                if (orgFilter != null) {
                    args.addCustomQFilter(orgFilter);
                }
                break;
            default:
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        switch (key) {
            case "viewbystatistictag":
                openStatisticTagItemView();
                break;
            default:
        }

    }

    private void openStatisticTagItemView() {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId("hsbs_statistictagtree");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The page id is this view's page id plus a fixed suffix, so every click from the same
        // list uses the same target page id.
        showParameter.setPageId(getView().getPageId() + "statistictagtree");
        showParameter.setCaption(ResManager.loadKDString("按类别查看薪酬项目", "SalaryItemList_0", "swc-hsbs-formplugin", new Object[0]));
        getView().showForm(showParameter);
    }

}
