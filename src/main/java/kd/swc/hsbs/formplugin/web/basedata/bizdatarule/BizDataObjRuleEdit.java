/*
 * Edit-form plugin for a business-data object rule. The rule holds an entry grid of rule
 * configuration items, where each row points at an hsbs_bizobjruleconf record, and a fixed
 * three-row property entry. When a record is created, the grid is seeded with every must-choose
 * configuration item. Before binding, the plugin locks cells, hides editing buttons for
 * system-preset rules and fills the property rows. Items can be added through the row F7 or
 * through a multi-select list whose close callback appends rows; both paths exclude items already
 * in the grid and derive mustrequired and fillmode from the configuration record. Deleting
 * must-choose rows is cancelled, and a page-cache flag lets propertyChanged ignore the change
 * event raised by its own revert.
 */
package kd.swc.hsbs.formplugin.web.basedata.bizdatarule;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.bill.IBillPlugin;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * Listens to the row F7 field, the custom dimension button and the dimension grid's hyperlinks,
 * all registered in registerListener.
 */
public final class BizDataObjRuleEdit extends AbstractFormPlugin implements IBillPlugin, BeforeF7SelectListener, HyperLinkClickListener {

    /**
     * Configuration item entity; its mustchoose, mustrequired and mustmodify flags drive row
     * seeding, locking and fill mode.
     */
    private static final String HPDI_BIZ_OBJ_RULE_CONF="hsbs_bizobjruleconf";

    /**
     * Rule entity itself, queried by number to tell whether the open rule is system preset.
     */
    private static final String HPDI_BIZ_OBJ_RULE="hsbs_bizdataobjrule";

    /**
     * Base-data field on each entryentity row that refers to a configuration item; it is also the
     * key of the F7 control.
     */
    private static final String FIELD = "bizobjruleconf";

    /**
     * Operation key that opens the multi-select configuration list instead of adding a blank row.
     */
    private static final String ADD_ENTRY = "donothing";

    private static final String CONSTUM_SAVE = "save";

    private static final String BOS_LIST_F7 = "bos_listf7";

    private static final String WIDTH = "960px";

    private static final String HEIGHT = "580px";

    /**
     * Callback id attached to the list opened for this operation; closedCallBack receives the
     * selection.
     */
    private static final String KEY_NEW_ENTRY = "newentry";

    private static final String DESCRIPTION = "description";

    private static final String REMARK = "remark";

    private static final String MUST_REQUIRED = "mustrequired";

    private static final String MUST_CHOOSE = "mustchoose";

    private static final String MUST_MODIFY = "mustmodify";

    private static final String ENTRY_ENTITY = "entryentity";

    private static final String DELETE_ENTRY = "deleteentry";

    private static final String INIT_CHOOSE = "initChoose";

    private static final String  BAR_NEW_ENTRY = "newentry";

    private static final String  BAR_DELETE_ENTRY = "deleteentry";

    private static final String  BAR_UPMOVE = "upmove";

    private static final String  BAR_DOWNMOVE = "downmove";

    /**
     * Page-cache key; the value "1" marks that propertyChanged itself is restoring an old value,
     * so the nested change event must be skipped.
     */
    private static final String DELETE_OP = "deleteOp";

    private static final String REPEAT_OP = "repeatOp";

    /**
     * Row column holding the fill mode code, always derived from mustrequired through getFillMode.
     */
    private static final String  FILL_MODE = "fillmode";

    private static final String  DIM_ENTRYENTITY = "dimentryentity";

    /**
     * Static helpers shared by every form instance, each bound to one entity name and queried
     * afresh on each call.
     */
    private static final SWCDataServiceHelper SWC_DATA_SERVICE_HELPER = new SWCDataServiceHelper(HPDI_BIZ_OBJ_RULE_CONF);

    private static final SWCDataServiceHelper SWC_DATA_RULE_SERVICE_HELPER = new SWCDataServiceHelper(HPDI_BIZ_OBJ_RULE);

    @Override
    public void afterCreateNewData(EventObject e){
        // Runs only for new data; initEntry adds nothing if the grid already has rows.
        initEntry();
        //新增时显示保存及保存并新增按钮
        getView().setVisible(Boolean.TRUE, new String[]{"bar_save", "bar_saveandnew"});
    }

    @Override
    public void beforeBindData(EventObject e){
        super.beforeBindData(e);
        // Locks cells for rows already present, whether loaded from storage or seeded by
        // initEntry.
        modifyColumnStatus();
        hiddenBtnCaseSyspresent();
        // Ensures the three property rows exist and carry memo text before the view binds them.
        initPropEntry();
        // The custom param is null unless the form was opened as a copy, so the null check guards
        // the Boolean unboxing.
        if (getView().getFormShowParameter().getCustomParam("iscopy") != null && (Boolean) getView().getFormShowParameter().getCustomParam("iscopy")) {
            DynamicObjectCollection bizDataPropEnt = this.getModel().getEntryEntity("bizdatapropent");
            if (!SWCListUtils.isEmpty(bizDataPropEnt)) {
                // Only the first property row (payrollgrp) decides ismatchgrp: fillmethod "2"
                // disables it and forces it false, and any other value re-enables it.
                DynamicObject propGroup = bizDataPropEnt.get(0);
                String fillMethod = propGroup.getString("fillmethod");
                if (SWCStringUtils.equals("2", fillMethod)) {
                    this.getView().setEnable(Boolean.FALSE, new String[]{"ismatchgrp"});
                    this.getModel().setValue("ismatchgrp", false);
                } else {
                    this.getView().setEnable(Boolean.TRUE, new String[]{"ismatchgrp"});
                }
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args){
        String controlKey = args.getProperty().getName();
        // Only the first entry of the change set is read, so a multi-row change is handled as a
        // change to the current row.
        ChangeData changeData = args.getChangeSet()[0];

        if(controlKey.equals(FIELD)){
            // The current row index is taken to be the row whose item just changed.
            int row = this.getModel().getEntryCurrentRowIndex(ENTRY_ENTITY);
            IPageCache cache = this.getView().getService(IPageCache.class);
            DynamicObjectCollection dynamicObjects = this.getModel().getEntryEntity(ENTRY_ENTITY);
            // Clearing the item is not allowed; the flag is set before setValue because restoring
            // the old value fires propertyChanged again, and that nested call hits the flag below,
            // resets it to "0" and returns.
            if(SWCObjectUtils.isEmpty((dynamicObjects.get(row)).getDynamicObject(FIELD))){
                cache.put(DELETE_OP, "1");
                getModel().setValue(FIELD, changeData.getOldValue(), row);
                return;
            }
            if (CollectionUtils.isEmpty(dynamicObjects) || "1".equals(cache.get(DELETE_OP))) {
                cache.put(DELETE_OP, "0");
                return;
            }
            // Gathers ids of all non-empty rows, the new value included.
            List<Long> ids = dynamicObjects.stream().filter(obj -> !SWCObjectUtils.isEmpty(obj.getDynamicObject(FIELD))).map(obj -> obj.getDynamicObject(FIELD).getLong("id")).collect(Collectors.toList());
            if(CollectionUtils.isEmpty(ids) || ids.size() <= 1){
                return;
            }
            // Sorting brings equal ids next to each other, so one pass over neighbours finds any
            // duplicate; for example ids 7,3,7 sort to 3,7,7 and the match is found at i=2.
            ids.sort(Long::compareTo);
            for (int i = 1; i < ids.size(); i++) {
                if (ids.get(i).equals(ids.get(i - 1))) {
                    getView().showTipNotification(ResManager.loadKDString("存在重复的数据,请重新选择", "BizDataObjRuleEdit_0", "swc-hpdi-formplugin", new Object[0]));
                    // The revert runs in init mode instead of using the cache flag, then the grid
                    // is refreshed and the row locks reapplied.
                    getModel().beginInit();
                    getModel().setValue(FIELD, changeData.getOldValue(), row);
                    getView().updateView(ENTRY_ENTITY);
                    modifyColumnStatus();
                    getModel().endInit();
                    return;
                }
            }
            // Fetches all configuration records with no filter and looks up the chosen one; if
            // mustrequired is true the fill mode becomes "0", if false "1", and if not found "2".
            Long confId = dynamicObjects.get(row).getDynamicObject(FIELD).getLong("id");
            DynamicObject[] configObjs = SWC_DATA_SERVICE_HELPER.query("id,mustchoose,mustrequired,description,mustmodify", null);
            Object value = findValueById(MUST_REQUIRED,confId,configObjs);
            getModel().setValue(MUST_REQUIRED,value,row);
            getModel().setValue(FILL_MODE,getFillMode(value),row);
        } else if ("fillmethod".equals(controlKey)) {
            DynamicObjectCollection bizDataPropEnt = this.getModel().getEntryEntity("bizdatapropent");
            if (!SWCListUtils.isEmpty(bizDataPropEnt)) {
                DynamicObject propGroup = bizDataPropEnt.get(0);
                String fillMethod = propGroup.getString("fillmethod");
                if (SWCStringUtils.equals("2", fillMethod)) {
                    this.getView().setEnable(Boolean.FALSE, new String[]{"ismatchgrp"});
                    this.getModel().setValue("ismatchgrp", false);
                } else {
                    this.getView().setEnable(Boolean.TRUE, new String[]{"ismatchgrp"});
                }
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e){
        ListShowParameter listShowParameter = (ListShowParameter)e.getFormShowParameter();
        // F7 items are listed in their configured sort order.
        listShowParameter.getListFilterParameter().setOrderBy("sort asc");

        String key = e.getProperty().getName();
        if(FIELD.equals(key)){
            DynamicObjectCollection entryentity = getModel().getEntryEntity(ENTRY_ENTITY);
            if(!entryentity.isEmpty()){
                // Excludes every item already in the grid, including the current row's own item,
                // so the F7 only offers items not yet chosen.
                List<Long> confIdList = entryentity.stream().map(ent -> ent.getLong(FIELD + ".id")).collect(Collectors.toList());
                listShowParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "not in", confIdList));
            }
        }
    }

    @Override
    public void registerListener(EventObject e){
        super.registerListener(e);
        // FIELD is the base-data control on the entry row whose F7 is filtered in beforeF7Select.
        BasedataEdit basedataEdit = this.getControl(FIELD);
        basedataEdit.addBeforeF7SelectListener(this);

        // 自定义维度按钮点击监听
        Button customDimBtn = this.getControl("customdimbtn");
        customDimBtn.addClickListener(this);

        EntryGrid dimEntryGrid = this.getControl(DIM_ENTRYENTITY);
        dimEntryGrid.addHyperClickListener(this);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        // 弹出配置项多选列表，选择后新增分录
        if(ADD_ENTRY.equals(operateKey)){
            // Modal lookup list of configuration items with multi-select; the selected rows come
            // back in closedCallBack under KEY_NEW_ENTRY.
            ListShowParameter formShowParameter = new ListShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setFormId(BOS_LIST_F7);
            StyleCss css = new StyleCss();
            css.setWidth(WIDTH);
            css.setHeight(HEIGHT);
            formShowParameter.getOpenStyle().setInlineStyleCss(css);
            formShowParameter.setShowTitle(false);
            formShowParameter.setHasRight(true);
            formShowParameter.setBillFormId(HPDI_BIZ_OBJ_RULE_CONF);
            formShowParameter.setLookUp(true);
            formShowParameter.setMultiSelect(true);
            formShowParameter.getListFilterParameter().setOrderBy("sort asc");
            formShowParameter.setCloseCallBack(new CloseCallBack(this,KEY_NEW_ENTRY));
            // Same not-in filter as the row F7, so items already in the grid cannot be picked
            // again.
            DynamicObjectCollection entryentity = getModel().getEntryEntity(ENTRY_ENTITY);
            if(!entryentity.isEmpty()){
                List<Long> confIdList = entryentity.stream().map(ent->ent.getLong(FIELD + ".id")).collect(Collectors.toList());
                formShowParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "not in", confIdList));
            }
            this.getView().showForm(formShowParameter);
        }else if(DELETE_ENTRY.equals(operateKey)){
            // Must-choose ids are queried at delete time; the first selected row that holds one of
            // them cancels the whole delete.
            List<Long> mustChooseIds = getMustChooseIds();
            // 选中行中存在必选项时不允许删除
            DynamicObjectCollection dynamicObjects = getModel().getEntryEntity(ENTRY_ENTITY);
            EntryGrid entryGrid = this.getControl(ENTRY_ENTITY);
            // Selected row indexes are positions in the entryentity collection read just above.
            int[] selectedRows = entryGrid.getEntryState().getSelectedRows();
            for(int rowIndex : selectedRows){
                DynamicObject dynamicObject = dynamicObjects.get(rowIndex);
                Long fieldId = dynamicObject.getDynamicObject(FIELD).getLong("id");
                if(mustChooseIds.contains(fieldId)){
                    this.getView().showTipNotification(ResManager.loadKDString("存在必选数据,不能删除","BizDataObjRuleEdit_1","swc-hpdi-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
            }
        }else if(CONSTUM_SAVE.equals(operateKey) && this.getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW) {
            DynamicObject object = this.getModel().getDataEntity();
            object.set("default", false);
            DynamicObjectCollection entrys =  this.getModel().getEntryEntity(ENTRY_ENTITY);
            object.set(ENTRY_ENTITY, entrys);
        }

    }

    private void hiddenBtnCaseSyspresent() {
        // New records have no number, so only a stored rule can be recognised as system preset.
        if (!SWCStringUtils.isEmpty((String) getModel().getDataEntity().get("number"))) {
            String number = (String) getModel().getDataEntity().get("number");
            //存在此规则且是系统预设
            DynamicObject obj = SWC_DATA_RULE_SERVICE_HELPER.queryOne("issyspreset", new QFilter[]{new QFilter("number", "=", number), new QFilter("iscurrentversion", "=", "1")});
            if (!SWCObjectUtils.isEmpty(obj)) {
                if (obj.getBoolean("issyspreset")) {
                    this.getView().setStatus(OperationStatus.VIEW);
                    this.getView().setVisible(Boolean.FALSE, new String[]{ "bar_new", "bar_modify", "bar_disable", "bar_save", BAR_NEW_ENTRY, BAR_DELETE_ENTRY, BAR_UPMOVE, BAR_DOWNMOVE, "bar_change", "bar_hisinfo"});
                }
            }
        }
    }


    /**
     * Toggles between editing and viewing toolbars; keys other than "modify" and "save" change
     * nothing.
     */
    private void changeEditBar(String key) {
        if ("modify".equals(key)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"bar_save"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_modify"});
            this.getView().setEnable(Boolean.TRUE, new String[]{BAR_NEW_ENTRY, BAR_DELETE_ENTRY, BAR_UPMOVE, BAR_DOWNMOVE});
        }

        if ("save".equals(key)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_save"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"bar_modify"});
            this.getView().setEnable(Boolean.FALSE, new String[]{BAR_NEW_ENTRY, BAR_DELETE_ENTRY, BAR_UPMOVE, BAR_DOWNMOVE});
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // A save-and-new operation reports its own key, so the original key is used instead, and
        // ismatchgrp is re-enabled because the next record starts blank.
        String key = args.getOperateKey();
        // 保存并新增单据
        Object source = args.getSource();
        if (source instanceof SaveAndNew) {
            key = ((SaveAndNew)source).getOriOperateKey();
            getView().setEnable(Boolean.TRUE, new String[]{"ismatchgrp"});
        }
        switch (key) {
            case "modify":
                this.changeEditBar(key);
                this.getView().setStatus(OperationStatus.EDIT);
                break;
            case "save":
                // A failed save leaves the toolbar and status as they were, so the user can
                // correct and retry.
                if (!args.getOperationResult().isSuccess()) {
                    return;
                }

                this.changeEditBar(key);
                this.getView().setStatus(OperationStatus.VIEW);
            default:
                break;
        }
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent event){
        // Handles the selection returned by the multi-select list.
        super.closedCallBack(event);
        // 获取返回值
        Object returnData = event.getReturnData();
        //未打开选择明细界面直接关闭
        if(returnData == null){
            // No return data means the list was closed without a selection; the status is set back
            // to ADDNEW.
            this.getView().setStatus(OperationStatus.ADDNEW);
            return;
        }
        ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) returnData;
        // All configuration records are fetched once and searched per selected row by
        // findValueById.
        DynamicObject[] configObjs = SWC_DATA_SERVICE_HELPER.query("id,mustchoose,mustrequired,description,mustmodify", null);
        IDataModel dataModel = this.getModel();
        if (!(dataModel instanceof AbstractFormDataModel)) {
            return;// 数据模型不正确，直接返回
        }

        // Drops items already in the grid; for example with items 5 and 8 present and 8 and 9
        // selected, only 9 is appended.
        listSelectedRows = this.filterRepeatData(listSelectedRows);
        AbstractFormDataModel model = (AbstractFormDataModel) dataModel;
        model.beginInit();
        // Row indexes in the setter start at 0 for each batch; batchCreateNewEntryRow appends
        // these rows after the existing ones.
        TableValueSetter vs = new TableValueSetter();
        int indexRow = 0;
        for (int index = 0; index < listSelectedRows.size(); index++) {
            vs.set(FIELD,listSelectedRows.get(index).getPrimaryKeyValue(),indexRow);
            // The selected row's primary key is cast to Long to match the configuration ids.
            Object value = findValueById(MUST_REQUIRED,(Long)listSelectedRows.get(index).getPrimaryKeyValue(),configObjs);
            vs.set(MUST_REQUIRED,value,indexRow);
            vs.set(FILL_MODE,getFillMode(value),indexRow);
            indexRow++;
        }
        model.batchCreateNewEntryRow(ENTRY_ENTITY, vs);
        modifyColumnStatus();
        this.getView().updateView(ENTRY_ENTITY);
        model.endInit();
        // 更改单据状态
        this.getView().setStatus(OperationStatus.ADDNEW);
    }

    @Override
    public void click(EventObject evt){
        super.click(evt);
        ((Control) evt.getSource()).getKey();
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        hyperLinkClickEvent.getFieldName();
        hyperLinkClickEvent.getRowIndex();
    }


    /**
     * 根据配置项的可修改标识及必选标识调整分录字段的可编辑状态
     */
    private void modifyColumnStatus(){
        List<Long> mustChooseIds = getMustChooseIds();
        // Reads the full data entity so the entry rows are present, and walks them with a running
        // index that matches the grid row.
        DynamicObjectCollection detailEntry = this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        int index = 0;
        for (DynamicObject detailDy : detailEntry) {

            // The mustrequired and fillmode cells are locked when the item's mustmodify flag is
            // false or when the item number is employee.name.
            if ((!SWCObjectUtils.isEmpty(detailDy.getDynamicObject(FIELD).getBoolean(MUST_MODIFY)) && !detailDy.getDynamicObject(FIELD).getBoolean(MUST_MODIFY))
                    ||"employee.name".equals(detailDy.getDynamicObject(FIELD).getString("number"))) {
                this.getView().setEnable(Boolean.FALSE, index, new String[]{MUST_REQUIRED});
                this.getView().setEnable(Boolean.FALSE, index, new String[]{FILL_MODE});
            }
            // A must-choose item's own field is locked so the row cannot be switched to another
            // item; deletion is blocked separately in beforeDoOperation.
            if(mustChooseIds.contains(detailDy.getDynamicObject(FIELD).getLong("id"))){
                this.getView().setEnable(Boolean.FALSE, index, new String[]{FIELD});
            }
            index++;
        }
    }

    /**
     * 获取必选配置项id
     * @return 必选配置项id集合
     */
    private List<Long> getMustChooseIds(){
        // Returns ids of every configuration item flagged mustchoose, in no particular order; an
        // empty array gives an empty list.
        DynamicObject[] mustChooseObjs = SWC_DATA_SERVICE_HELPER.query("id,mustchoose", new QFilter[]{new QFilter(MUST_CHOOSE, "=", Boolean.TRUE)});
        List<Long> result = Arrays.asList(mustChooseObjs).stream().map(obj -> obj.getLong("id")).collect(Collectors.toList());
        return result;
    }

    /**
     * 设置必选项
     */
    private void initEntry(){
        IDataModel dataModel = this.getModel();
        if (!(dataModel instanceof AbstractFormDataModel)) {
            return;// 数据模型不正确，直接返回
        }
        AbstractFormDataModel model = (AbstractFormDataModel) dataModel;
        // Must-choose items are read in their sort order, so seeded rows follow that order.
        DynamicObject[] dynamicObjects = SWC_DATA_SERVICE_HELPER.query(
                "id,mustchoose,mustrequired,description,mustmodify,number",
                new QFilter[]{new QFilter(MUST_CHOOSE, "=", Boolean.TRUE)},"sort");

        DynamicObjectCollection entryEnitys = this.getModel().getEntryEntity(ENTRY_ENTITY);
        // Seeds only an empty grid, so reopening or binding again never duplicates rows.
        if(CollectionUtils.isEmpty(entryEnitys) && dynamicObjects != null){
            model.beginInit();
            TableValueSetter vs = new TableValueSetter();
            int indexRow = 0;
            for (int index = 0; index < dynamicObjects.length; index++) {
                // The base-data field is set by id, and the model resolves the configuration
                // record.
                vs.set(FIELD,dynamicObjects[index].getLong("id"),indexRow);
                Object value = dynamicObjects[index].get(MUST_REQUIRED);
                vs.set(MUST_REQUIRED,value,indexRow);
                // 姓名特殊处理，填写方式固定为"1"
                if("employee.name".equals(dynamicObjects[index].getString("number"))){
                    vs.set(FILL_MODE,"1",indexRow);
                }else{
                    vs.set(FILL_MODE,getFillMode(value),indexRow);
                }

                indexRow++;
            }
            // Rows are created in init mode, so the seeding does not fire propertyChanged and the
            // duplicate check is skipped.
            model.batchCreateNewEntryRow(ENTRY_ENTITY, vs);
            modifyColumnStatus();
            this.getView().updateView(ENTRY_ENTITY);
            model.endInit();
        }
    }

    /**
     * 薪资核算组、频度、备注属性分录初始化
     */
    private void initPropEntry() {
        // Keeps the property entry at three rows in a fixed order: payrollgrp, calfrequency and
        // remark.
        IDataModel dataModel = this.getModel();
        if (!(dataModel instanceof AbstractFormDataModel)) {
            return;
        }
        AbstractFormDataModel model = (AbstractFormDataModel) dataModel;
        DynamicObjectCollection bizDataPropEnt = this.getModel().getEntryEntity("bizdatapropent");
        model.beginInit();
        // An empty entry gets all three rows with fillmethod "1" and isshow "1"; otherwise only
        // the memo of rows 0 to 2 is rewritten, so the memo follows the current language resource.
        if (SWCListUtils.isEmpty(bizDataPropEnt)) {
            TableValueSetter vs = new TableValueSetter();
            vs.set("field", "payrollgrp", 0);
            vs.set("fillmethod", "1", 0);
            vs.set("isshow", "1", 0);
            vs.set("field", "calfrequency", 1);
            vs.set("fillmethod", "1", 1);
            vs.set("isshow", "1", 1);
            vs.set("field", "remark", 2);
            vs.set("fillmethod", "1", 2);
            vs.set("isshow", "1", 2);
            vs.set("memo", ResManager.loadKDString("薪资核算组：填写薪资核算组时，仅指定薪资核算组核算可使用业务数据，不填写时，所有薪资核算组核算都可以使用。", "BizDataObjRuleEdit_2", "swc-hsbs-formplugin", new Object[0]), 0);
            vs.set("memo", ResManager.loadKDString("填写频度，薪资核算时会根据核算任务期间的频度进行转换（按频度系数），不填写时不做转换。", "BizDataObjRuleEdit_3", "swc-hsbs-formplugin", new Object[0]), 1);
            vs.set("memo", ResManager.loadKDString("如需要，可配置填写备注信息。", "BizDataObjRuleEdit_4", "swc-hsbs-formplugin", new Object[0]), 2);
            model.batchCreateNewEntryRow("bizdatapropent", vs);
            this.getView().updateView("bizdatapropent");
            model.endInit();
        } else {
            bizDataPropEnt.get(0).set("memo", ResManager.loadKDString("薪资核算组：填写薪资核算组时，仅指定薪资核算组核算可使用业务数据，不填写时，所有薪资核算组核算都可以使用。", "BizDataObjRuleEdit_2", "swc-hsbs-formplugin", new Object[0]));
            bizDataPropEnt.get(1).set("memo", ResManager.loadKDString("填写频度，薪资核算时会根据核算任务期间的频度进行转换（按频度系数），不填写时不做转换。", "BizDataObjRuleEdit_3", "swc-hsbs-formplugin", new Object[0]));
            bizDataPropEnt.get(2).set("memo", ResManager.loadKDString("如需要，可配置填写备注信息。", "BizDataObjRuleEdit_4", "swc-hsbs-formplugin", new Object[0]));
            this.getView().updateView("bizdatapropent");
            model.endInit();
        }
        // Clears the changed flag so this filling does not count as an unsaved user edit.
        this.getModel().setDataChanged(false);
    }

    /**
     * 过滤重复数据
     * @param listSelectedRows F7返回值
     * @return 过滤后数据
     */
    private ListSelectedRowCollection filterRepeatData(ListSelectedRowCollection listSelectedRows) {
        // Keeps selected rows whose primary key is not already in the grid; a null selection
        // yields an empty collection, and duplicates within the selection are not removed.
        ListSelectedRowCollection result = new ListSelectedRowCollection();
        DynamicObjectCollection dynamicObjects = this.getModel().getEntryEntity(ENTRY_ENTITY);
        // 过滤出新的数据
        result = Optional.ofNullable(listSelectedRows).orElseGet(() ->new ListSelectedRowCollection()).stream().filter(obj ->{
            for(DynamicObject dynamicObject : dynamicObjects){
                // The long id is compared with the unboxed primary key, so the comparison is by
                // value.
                if (dynamicObject.getDynamicObject(FIELD).getLong("id") == (Long) obj.getPrimaryKeyValue()){
                    return false;
                }
            }
            return true;
        }).collect(Collectors.toCollection(ListSelectedRowCollection::new));
        return result;
    }

    /**
     * 根据id返回配置的值
     * @param fieldName 需要字段值的字段名
     * @param id 需要字段值的id
     * @param configObjs 基础数据集合
     * @return 字段值
     */
    private Object findValueById(String fieldName,Long id, DynamicObject[] configObjs){
        // Linear scan that returns the field of the first record with the given id; null is
        // returned for an empty array or no match, which getFillMode turns into "2".
        if(SWCObjectUtils.isEmpty(configObjs)){
            return null;
        }
        List<DynamicObject> objectList = Arrays.asList(configObjs).stream().filter(obj -> obj.getLong("id") == id).collect(Collectors.toList());
        if(!SWCObjectUtils.isEmpty(objectList)){
            // 取第一条匹配数据
            return objectList.get(0).get(fieldName);
        }
        return null;
    }

    /**
     * 必填:0;录入:1;代入:2
     * @param mustRequire 是否必填
     * @return 填写方式
     */
    private String getFillMode(Object mustRequire) {
        // For example Boolean.TRUE gives "0", Boolean.FALSE gives "1" and null gives "2".
        String fillMode;
        if (null == mustRequire) {
            // 代入
            fillMode = "2";
        } else if ((boolean) mustRequire) {
            fillMode="0";
        } else {
            fillMode="1";
        }

        return fillMode;
    }

    /**
     * 获取动态表单参数
     * @param billFormId 表单id
     * @return 表单参数
     */
    private FormShowParameter constructParameter(String billFormId){
        // Builds a list parameter that opens the given bill form's bos_list in a new main tab.
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId(billFormId);
        listShowParameter.setFormId("bos_list");
        // 页签方式打开
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        return listShowParameter;
    }


}
