/*
 * Form plugin for editing third-party tax field mappings, which keeps two grids. The taxmapentry
 * grid pairs each chosen hsbs_trdtaxfield record with each of its tax categories and a salary
 * item. The submittaxmapentry grid lists salary items, each with a submit field and that field's
 * enum value. The trdlogo number "taxcloud" shows the submit panel and makes its three fields
 * mandatory, both when the form binds and when the logo changes. The add buttons open multi-select
 * F7 lists from afterDoOperation, and closedCallBack sends the returned rows to the row builders
 * by action id; beforeF7Select narrows each lookup using values already in the grids.
 */
package kd.swc.hsbs.formplugin.web.basedata.trdtaxfield;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.taxservice.TaxDirectServiceHelper;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * description: 第三方税务接口映射设置
 */
public final class TrdTaxFieldMapEdit extends SWCDataBaseEdit implements BeforeF7SelectListener {

    /**
     * 增加按钮点击
     */
    private static final String ADDTAXFIELD_KEY = "donothing_addtaxfield";

    /**
     * Operation key of the button that opens the salary item picker for the submit grid.
     */
    private static final String ADDSALARYITEM_KEY = "donothing_addsalaryitem";

    private static final String TRDLOGO = "trdlogo";

    private static final String TAXMAPENTRY = "taxmapentry";
    private static final String SALARYITEM = "salaryitem";
    private static final String TAXCATEGORY = "taxcategory";

    private static final String HSBS_TRDTAXFIELD = "hsbs_trdtaxfield";

    private static final String TAXCATEGORIES = "taxcategories";

    private static final String TRDTAXFIELD = "trdtaxfield";

    /**
     * Action id that ties the tax field picker to its callback; openItemF7 and closedCallBack must
     * use the same value.
     */
    private static final String ADD_TAXFIELD_RTN = "addTaxFieldReturn";

    private static final String SUBMITTAXMAPPANNEL = "submittaxmappannel";

    private static final String TAXCLOUD_VALUE = "taxcloud";

    private static final String KEY_SUBMITTRDTAXFIELD = "submittrdtaxfield";


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        DynamicObjectCollection taxMapEntry = this.getModel().getEntryEntity(TAXMAPENTRY);
        if (taxMapEntry != null && taxMapEntry.size() > 0) {
            this.getView().updateView("trdlogo");
        }
        // 修改初始化页面
        DynamicObject trdLogoObject = this.getModel().getDataEntity().getDynamicObject("trdlogo");
        // Same visibility and mandatory rules as propertyChanged uses for trdlogo, so the two
        // places must change together; an empty logo is treated like any logo other than
        // "taxcloud".
        if (!SWCObjectUtils.isEmpty(trdLogoObject)) {
            String trdLogoNumber = trdLogoObject.getString("number");
            if (SWCStringUtils.equals(trdLogoNumber, "taxcloud")) {
                this.getView().setVisible(Boolean.TRUE, new String[]{"submittaxmappannel"});
                BasedataEdit salaryItemEdit = this.getControl("submitsalaryitem");
                salaryItemEdit.setMustInput(true);
                BasedataEdit taxCategoryEdit = this.getControl("submittaxcategory");
                taxCategoryEdit.setMustInput(true);
                BasedataEdit taxFieldEdit = this.getControl("submittrdtaxfield");
                taxFieldEdit.setMustInput(true);
            } else {
                this.getView().setVisible(Boolean.FALSE, new String[]{"submittaxmappannel"});
                BasedataEdit salaryItemEdit = this.getControl("submitsalaryitem");
                salaryItemEdit.setMustInput(false);
                BasedataEdit taxCategoryEdit = this.getControl("submittaxcategory");
                taxCategoryEdit.setMustInput(false);
                BasedataEdit taxFieldEdit = this.getControl("submittrdtaxfield");
                taxFieldEdit.setMustInput(false);
            }
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"submittaxmappannel"});
            BasedataEdit salaryItemEdit = this.getControl("submitsalaryitem");
            salaryItemEdit.setMustInput(false);
            BasedataEdit taxCategoryEdit = this.getControl("submittaxcategory");
            taxCategoryEdit.setMustInput(false);
            BasedataEdit taxFieldEdit = this.getControl("submittrdtaxfield");
            taxFieldEdit.setMustInput(false);
        }
        // Clears the dirty flag so that merely opening a record does not count as an unsaved
        // change.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void registerListener(EventObject event) {
        // One instance listens on all three fields; beforeF7Select tells them apart by property
        // name.
        super.registerListener(event);
        // 选择工资项目
        BasedataEdit salaryItem = this.getView().getControl(SALARYITEM);
        salaryItem.addBeforeF7SelectListener(this);
        // 三方LOGO
        BasedataEdit trdLogo = this.getView().getControl(TRDLOGO);
        trdLogo.addBeforeF7SelectListener(this);
        // 对接薪资三方
        BasedataEdit submitTrdTaxField = this.getView().getControl(KEY_SUBMITTRDTAXFIELD);
        submitTrdTaxField.addBeforeF7SelectListener(this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        ChangeData[] changeSets = e.getChangeSet();
        if (SWCStringUtils.equals(name, TRDLOGO)) {
            // trdlogo is a header field, so only the first change entry is read.
            DynamicObject newObj = (DynamicObject) changeSets[0].getNewValue();
            if (!SWCObjectUtils.isEmpty(newObj)) {
                String trdLogoNumber = newObj.getString("number");
                if (SWCStringUtils.equals(trdLogoNumber, TAXCLOUD_VALUE)) {
                    this.getView().setVisible(Boolean.TRUE, new String[]{SUBMITTAXMAPPANNEL});
                    BasedataEdit salaryItemEdit = this.getControl("submitsalaryitem");
                    salaryItemEdit.setMustInput(true);
                    BasedataEdit taxCategoryEdit = this.getControl("submittaxcategory");
                    taxCategoryEdit.setMustInput(true);
                    BasedataEdit taxFieldEdit = this.getControl(KEY_SUBMITTRDTAXFIELD);
                    taxFieldEdit.setMustInput(true);
                } else {
                    this.getView().setVisible(Boolean.FALSE, new String[]{SUBMITTAXMAPPANNEL});
                    BasedataEdit salaryItemEdit = this.getControl("submitsalaryitem");
                    salaryItemEdit.setMustInput(false);
                    BasedataEdit taxCategoryEdit = this.getControl("submittaxcategory");
                    taxCategoryEdit.setMustInput(false);
                    BasedataEdit taxFieldEdit = this.getControl("submittrdtaxfield");
                    taxFieldEdit.setMustInput(false);
                }
            } else {
                this.getView().setVisible(Boolean.FALSE, new String[]{SUBMITTAXMAPPANNEL});
                BasedataEdit salaryItemEdit = this.getControl("submitsalaryitem");
                salaryItemEdit.setMustInput(false);
                BasedataEdit taxCategoryEdit = this.getControl("submittaxcategory");
                taxCategoryEdit.setMustInput(false);
                BasedataEdit taxFieldEdit = this.getControl(KEY_SUBMITTRDTAXFIELD);
                taxFieldEdit.setMustInput(false);
            }
        } else if (SWCStringUtils.equals(name, KEY_SUBMITTRDTAXFIELD)) {
            // Keeps submittaxenumval in step with the submit field chosen on the same row.
            submitTrdTaxFieldChangeEvent(e);
        }
    }

    private void submitTrdTaxFieldChangeEvent(PropertyChangedArgs e) {
        ChangeData[] changeDatas0 = e.getChangeSet();
        ChangeData data = changeDatas0[0];
        int rowIndex = data.getRowIndex();
        DynamicObject newObj = (DynamicObject) data.getNewValue();
        // Clearing the field also clears the enum value, so a row never keeps the enum value of a
        // field that was removed.
        if (SWCObjectUtils.isEmpty(newObj)) {
            // 删除对应的枚举值
            this.getModel().setValue("submittaxenumval", null, rowIndex);
        } else {
            // 带出对应的枚举值
            this.getModel().setValue("submittaxenumval", newObj.getString("taxconnectenumval"), rowIndex);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String callBackValue = closedCallBackEvent.getActionId();
        // Both pickers are multi-select lists, so the return data is a row collection; both
        // handlers return early when it is null or empty.
        ListSelectedRowCollection rows = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
        switch (callBackValue) {
            case ADD_TAXFIELD_RTN:
                addTaxFieldMapEntry(rows);
                break;
            case "addSalaryItemRtn":
                addSalaryItemEntry(rows);
                break;
            default:
                break;
        }
    }

    /**
     * Adds one submit grid row per selected salary item and fills only submitsalaryitem; the
     * submit field and enum value are entered on the row later. Each row is created between
     * beginInit and endInit, and the grid is redrawn once after the loop.
     */
    private void addSalaryItemEntry(ListSelectedRowCollection rows) {
        if (rows == null || rows.size() == 0) {
            return;
        }
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        for (ListSelectedRow selectedRow : rows) {
            TableValueSetter vs = new TableValueSetter();
            vs.addField("submitsalaryitem");
            model.beginInit();
            vs.addRow(new Object[] { selectedRow.getPrimaryKeyValue() });
            model.batchCreateNewEntryRow("submittaxmapentry", vs);
            model.endInit();
        }
        this.getView().updateView("submittaxmapentry");
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String fieldKey = evt.getProperty().getName();
        int rowIndex = evt.getRow();
        ListFilterParameter listFilterParameter = ((ListShowParameter) (evt.getFormShowParameter())).getListFilterParameter();
        switch (fieldKey) {
            case SALARYITEM:
                // Base filter: enabled (enable = 1) records with status C.
                List<QFilter> salaryItemFilters = getTaxFieldFilters();
                DynamicObjectCollection taxMapEntry = this.getModel().getEntryEntity(TAXMAPENTRY);
                if (CollectionUtils.isNotEmpty(taxMapEntry)) {
                    // Salary items already used on any taxmapentry row are excluded, so each item
                    // maps only once. For example, rows holding items 5 and 8 add "id not in [5,
                    // 8]".
                    List<Long> salaryItemIdList = taxMapEntry.stream()
                            .map(entry -> entry.getDynamicObject(SALARYITEM))
                            .filter(Objects::nonNull)
                            .map(salaryItem -> salaryItem.getLong("id"))
                            .collect(Collectors.toList());
                    salaryItemFilters.add(new QFilter("id", "not in", salaryItemIdList));

                    // The current row also narrows the list: only items in the row's tax category,
                    // and only items whose data type matches the row's trdtaxfield data type.
                    DynamicObject entry = taxMapEntry.get(rowIndex);
                    DynamicObject taxCategory = entry.getDynamicObject(TAXCATEGORY);
                    if (!SWCObjectUtils.isEmpty(taxCategory)) {
                        salaryItemFilters.add(new QFilter(TAXCATEGORY, "in", taxCategory.getLong("id")));
                    }
                    DynamicObject dataType = entry.getDynamicObject("trdtaxfield.datatype");
                    if (!SWCObjectUtils.isEmpty(dataType)) {
                        salaryItemFilters.add(new QFilter("datatype.id", "=", dataType.get("id")));
                    }
                }
                listFilterParameter.setQFilters(salaryItemFilters);
                break;
            case TRDLOGO:
                // The "taxcloud" logo is hidden only when direct connection is explicitly false; a
                // null status leaves the list unfiltered.
                Boolean isOpenDirect = TaxDirectServiceHelper.getTaxDirectEnableStatus();
                if (isOpenDirect != null && !isOpenDirect) {
                    QFilter taxDirectFilter = new QFilter("number", "!=", "taxcloud");
                    listFilterParameter.getQFilters().add(taxDirectFilter);
                }
                break;
            case KEY_SUBMITTRDTAXFIELD:
                DynamicObjectCollection submitEntry = this.getModel().getEntryEntity("submittaxmapentry");
                if (CollectionUtils.isNotEmpty(submitEntry)) {
                    // A row index beyond the submit grid adds no filter.
                    if (rowIndex >= submitEntry.size()) {
                        return;
                    }
                    DynamicObject submitRow = submitEntry.get(rowIndex);
                    DynamicObject submitSalaryItem = submitRow.getDynamicObject("submitsalaryitem");
                    // Submit fields are limited to the data type of the row's salary item; with no
                    // salary item or no data type the list is unfiltered.
                    if (!SWCObjectUtils.isEmpty(submitSalaryItem)) {
                        DynamicObject salaryItemDataType = submitSalaryItem.getDynamicObject("datatype");
                        if (!SWCObjectUtils.isEmpty(salaryItemDataType)) {
                            listFilterParameter.getQFilters().add(new QFilter("datatype.id", "=", salaryItemDataType.getLong("id")));
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String opKey = args.getOperateKey();
        DynamicObjectCollection taxMapEntry = this.getModel().getEntryEntity(TAXMAPENTRY);
        switch (opKey) {
            // 添加
            case ADDTAXFIELD_KEY:
                List<QFilter> salaryItemFilters = getTaxFieldFilters();
                // 过滤所有税种都存在的基础资料
                Set<Long> trdFiledIdSet = new HashSet<>(16);
                // Groups existing rows by trdtaxfield id. A field with as many rows as it has tax
                // categories counts as fully mapped and is left out of the picker. For example,
                // field 7 with categories {1, 2} and two rows is excluded, while one row keeps it
                // offered.
                Map<Long, List<DynamicObject>> trdFieldMap = taxMapEntry.stream().collect(
                        Collectors.groupingBy(entry -> entry.getLong("trdtaxfield.id")));
                for (Map.Entry<Long, List<DynamicObject>> entry : trdFieldMap.entrySet()) {
                    DynamicObject obj = entry.getValue().get(0).getDynamicObject(TRDTAXFIELD);
                    DynamicObjectCollection taxCategoryList = obj.getDynamicObjectCollection(TAXCATEGORIES);
                    if (entry.getValue().size() == taxCategoryList.size()) {
                        trdFiledIdSet.add(obj.getLong("id"));
                    }
                }

                if (CollectionUtils.isNotEmpty(trdFiledIdSet)) {
                    salaryItemFilters.add(new QFilter("id", "not in", trdFiledIdSet));
                }
                openItemF7(salaryItemFilters);
                break;
            case ADDSALARYITEM_KEY:
                // Opens the salary item picker for the submit grid; rows come back through
                // closedCallBack as "addSalaryItemRtn".
                addSalaryItemEvent();
                break;
            default:
                break;
        }
    }

    private void addSalaryItemEvent() {
        // Offers enabled items with status C, excluding any salary item already on a submit grid
        // row.
        QFilter filter = new QFilter("enable", "=", "1")
                .and(new QFilter("status", "=", "C"));
        DynamicObjectCollection submitTaxMapEntry = this.getModel().getEntryEntity("submittaxmapentry");
        if (submitTaxMapEntry != null && submitTaxMapEntry.size() > 0) {
            Set<Long> salaryItemIdSet = submitTaxMapEntry.stream()
                    .map(obj -> obj.getLong("submitsalaryitem.id"))
                    .collect(Collectors.toSet());
            filter.and("id", "not in", salaryItemIdSet);
        }
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setBillFormId("hsbs_salaryitem");
        showParameter.setFormId("bos_listf7");
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("960px");
        styleCss.setHeight("580px");
        showParameter.getOpenStyle().setInlineStyleCss(styleCss);
        showParameter.setLookUp(true);
        showParameter.setMultiSelect(true);
        showParameter.setShowTitle(false);
        // The opened list applies permission checks.
        showParameter.setHasRight(true);// 加上权限校验
        List<QFilter> filterList = new ArrayList(10);
        filterList.add(filter);
        showParameter.setListFilterParameter(new ListFilterParameter(filterList, null));
        // This action id must match the literal case in closedCallBack.
        showParameter.setCloseCallBack(new CloseCallBack(this, "addSalaryItemRtn"));
        this.getView().showForm(showParameter);
    }

    /**
     * Returns a new mutable list on each call because callers append their own filters to it.
     */
    private List<QFilter> getTaxFieldFilters() {
        List<QFilter> qFilters = new ArrayList<>(1);
        QFilter filter = new QFilter("enable", "=", "1")
                .and(new QFilter("status", "=", "C"));
        qFilters.add(filter);
        return qFilters;
    }

    /**
     * Opens the same modal multi-select list layout as addSalaryItemEvent, but over
     * hsbs_trdtaxfield, with ADD_TAXFIELD_RTN as the callback id.
     */
    private void openItemF7(List<QFilter> qFilters) {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setBillFormId(HSBS_TRDTAXFIELD);
        showParameter.setFormId("bos_listf7");
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("960px");
        styleCss.setHeight("580px");
        showParameter.getOpenStyle().setInlineStyleCss(styleCss);
        showParameter.setLookUp(true);
        showParameter.setMultiSelect(true);
        showParameter.setShowTitle(false);
        showParameter.setHasRight(true);// 加上权限校验
        showParameter.setListFilterParameter(new ListFilterParameter(qFilters, null));
        showParameter.setCloseCallBack(new CloseCallBack(this, ADD_TAXFIELD_RTN));
        this.getView().showForm(showParameter);
    }

    /**
     * Loads the selected fields with their taxcategories and taxconnectenumval. For each field it
     * adds one taxmapentry row per tax category that is not yet paired with that field in the
     * grid; each row holds the field id, category id and enum value. For example, field 7 with
     * categories {1, 2}, and a grid that already holds (7, 1), gains only (7, 2).
     */
    private void addTaxFieldMapEntry(ListSelectedRowCollection rows) {
        if (rows == null || rows.size() == 0) {
            return;
        }
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();

        // Primary keys are cast to Long, matching the ids used in the load filter.
        List<Long> fids = rows.stream().map(row -> (Long) row.getPrimaryKeyValue()).collect(Collectors.toList());
        // 所有选中的基础资料
        SWCDataServiceHelper trdTaxFieldHelper = new SWCDataServiceHelper(HSBS_TRDTAXFIELD);
        DynamicObject[] trdTaxFieldData = trdTaxFieldHelper.load("taxcategories,taxconnectenumval", new QFilter[]{new QFilter("id", "in", fids)});
        // Nothing loaded means no rows are added.
        if (trdTaxFieldData == null || trdTaxFieldData.length == 0) {
            return;
        }
        Map<Long, DynamicObject> trdTaxFieldMap = new HashMap<>(16);
        // 基础资料对应的他方枚举值
        Map<Long, String> taxFieldIdToEnumMap = new HashMap<>(16);
        for (DynamicObject trdTaxField : trdTaxFieldData) {
            trdTaxFieldMap.put(trdTaxField.getLong("id"), trdTaxField);
            String enumVal = trdTaxField.getString("taxconnectenumval");
            // Blank enum values are not stored, so the map lookup below yields null and taxenumval
            // stays empty.
            if (SWCStringUtils.isNotEmpty(enumVal)) {
                taxFieldIdToEnumMap.put(trdTaxField.getLong("id"), enumVal);
            }
        }

        for (ListSelectedRow selectedRow : rows) {
            TableValueSetter vs = new TableValueSetter();
            vs.addField(TRDTAXFIELD);
            vs.addField(TAXCATEGORY);
            vs.addField("taxenumval");
            DynamicObjectCollection taxCategories = trdTaxFieldMap.get((Long) selectedRow.getPrimaryKeyValue())
                    .getDynamicObjectCollection(TAXCATEGORIES);
            model.beginInit();
            for (DynamicObject taxCategory : taxCategories) {
                // The grid is read again for each category, and only existing grid rows are
                // checked; rows queued in vs for the current field are not.
                DynamicObjectCollection taxMapEntry = this.getModel().getEntryEntity(TAXMAPENTRY);
                Set<Long> existCategorySet = new HashSet<>(16);
                if (CollectionUtils.isNotEmpty(taxMapEntry)) {
                    // Matches rows that already pair this field with this category; the set
                    // therefore holds at most the current category id.
                    existCategorySet = taxMapEntry.stream()
                            .filter(entry -> Objects.equals(entry.getDynamicObject(TRDTAXFIELD).getLong("id"), selectedRow.getPrimaryKeyValue()) && Objects.equals(entry.get("taxcategory.id"), taxCategory.get("fbasedataid.id")))
                            .map(entry -> entry.getLong("taxcategory.id"))
                            .collect(Collectors.toSet());
                }
                if (existCategorySet.contains(taxCategory.getLong("fbasedataid.id"))) {
                    continue;
                }
                long taxFieldId = (Long) selectedRow.getPrimaryKeyValue();
                vs.addRow(new Object[]{taxFieldId, taxCategory.getLong("fbasedataid.id"), taxFieldIdToEnumMap.get(taxFieldId)});
            }
            // All new rows for one selected field are created in a single batch.
            model.batchCreateNewEntryRow(TAXMAPENTRY, vs);
            model.endInit();
        }
        // Redraws the grid once, after all selected fields are processed.
        this.getView().updateView(TAXMAPENTRY);
    }
}
