/*
 * Drives the editor for a fetch configuration: the user picks a fetch source entity, then fills
 * three entry grids (fetched fields, relation conditions, sort fields) by choosing nodes from a
 * field tree built from that source's metadata and returned by a modal picker. registerListener
 * wires clicks and F7 filters, afterLoadData and afterBindData restore names and visibility,
 * propertyChanged reacts to edits and closedCallBack writes picker results back. Edits that would
 * discard data go through a confirm whose callback id and old value let confirmCallBack apply or
 * roll back. Save, enable and disable run ordered checks, and accepting a warning re-runs the
 * operation with option flags that skip the checks already passed.
 */
package kd.swc.hsbs.formplugin.web.basedata.fetchconfig;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.ObjectConverter;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.botp.FormulaEditHelper;
import kd.bos.designer.query.QueryEntityParseHelper;
import kd.bos.designer.query.QueryEntityTreeBuildParameter;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.JSONUtils;
import kd.swc.hsbp.business.area.AreaHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.enums.CalDataTypeEnum;
import kd.swc.hsbp.common.enums.ConditionFieldTypeEnum;
import kd.swc.hsbp.common.enums.ConditionLogicTypeEnum;
import kd.swc.hsbp.common.enums.ConditionValueTypeEnum;
import kd.swc.hsbp.common.enums.DataTypeEnum;
import kd.swc.hsbp.common.enums.RuleOperatorEnum;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCInteDateTimeUtil;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.vo.FetchItemCheckResultVo;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;
import kd.swc.hsbs.business.basedata.fetchconfig.FetchConfigHelper;
import kd.swc.hsbs.business.datareader.DataReaderHelper;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * 取数配置
 */
public final class FetchConfigEdit extends SWCDataBaseEdit implements BeforeF7SelectListener {

    private static final Log logger = LogFactory.getLog(FetchConfigEdit.class);

    /**
     * Regex for a literal dot, used with String.split on dotted field paths such as
     * "src.org.number"; an unescaped "." would match every character and split the path into empty
     * pieces.
     */
    public static final String SHOW_FILED_SPLIT = "\\.";
    //取数项目分录
    private static final String ADD_FETCH_FIELD_ENTRY = "addfetchfieldentry";
    /**
     * Each delete key below is both the operation key seen in beforeDoOperation and the confirm
     * callback id, because validateDeleteEntry passes the operation key as the callback id;
     * confirmCallBack then removes rows under the same key.
     */
    private static final String DELETE_FETCH_FIELD_ENTRY = "deletefetchfieldentry";
    //取数关联分录
    private static final String ADD_RELATION_FIELD_ENTRY = "addrelationentry";
    /**
     * Paired with ADD_RELATION_FIELD_ENTRY; the add side opens the field tree for the relation
     * grid, this side only asks for confirmation before rows are removed.
     */
    private static final String DELETE_RELATION_FIELD_ENTRY = "deleterelationentry";
    //取数排序分录
    private static final String ADD_DATASORT_FIELD_ENTRY = "adddatasortentry";
    /**
     * Sort-entry counterpart of the two keys above, following the same add-opens-tree and
     * delete-confirms-first pattern.
     */
    private static final String DELETE_DATASORT_FIELD_ENTRY = "deletedatasortentry";
    
    //切换国家/地区类型变更
    private static final String CHANGE_AREA_TYPE = "changeAreaType";
    //切换国家/地区变更
    private static final String CHANGE_COUNTRY = "changeCountry";
    //切换取数维度变更
    private static final String CHANGE_DIMENSIONALITY = "dimensionality";
    //切换取数来源变更
    private static final String CHANGE_FETCH_SOURCE = "fetchsource";
    //切换计算时取数变更
    private static final String CHANGE_FETCH_CAL = "calculationfetch";
    //校验引用此取数项目的数据
    private static final String CHECKFETCHITEMQUOTE = "checkFetchItemQuote";
    //校验引用此取数项目的数据
    private static final String FETCHITEMQUOTEDISABLE = "checkFetchItemQuoteDisable";
    //关联实体
    private static final String RELATION_ENTITY = "relationentity";
    //键-源字段名
    private static final String KEY_FIELDNAME = "filterfieldname";
    //键-判断条件
    private static final String KEY_COMPARETYPE = "comparetype";
    //键-判断条件值
    private static final String KEY_COMPARETYPEVALUE = "condition";
    //键-源字段类型
    private static final String KEY_FIELDTYPE = "filterdatatype";
    //键-比较值名字
    private static final String KEY_COMPAREVALUETEXT = "comparevaluetext";
    //键-比较值ID
    private static final String KEY_COMPAREVALUE = "comparevalue";
    //键-比较值类型
    private static final String KEY_COMPAREVALUETYPE = "comparevaluetype";
    //键-值来源类型
    private static final String KEY_VALUETYPE = "valuetype";
    //键-源字段代码
    private static final String KEY_FILTERFIELD = "filterfield";
    //键-条件逻辑类型
    private static final String KEY_RADIOGROUPFIELD = "conditionlogictype";
    //键-并且和或者按钮
    private static final String BTN_AND = "btnand";
    /**
     * Logic-builder button keys; click() lowercases the control key before matching, so these
     * constants must stay lowercase for the switch to reach fillConditionLogic.
     */
    private static final String BTN_OR = "btnor";
    private static final String BTN_LEFT = "left";
    private static final String BTN_RIGHT = "right";
    //组合条件-编码
    private static final String KEY_CONDITIONLOGICTEXT = "conditionlogictext";
    /**
     * 多语言资源所属项目
     */
    private static final String SYSTEM_TYPE = "swc-hsbs-formplugin";
    
    /**
     * Page-cache key holding the relation row whose field-name cell was clicked. While it is set,
     * the tree result in closedCallBack replaces that row's field instead of appending rows; it is
     * removed after that callback, on an empty return and after relation rows are deleted, since
     * row indices shift then.
     */
    private static final String CACHE_KEY_CONDITION_ENTRY_ROWINDEX = "conditionentryindex";
    
    /**
     * Used both as a confirm callback id and as a save-option variable. When the user accepts the
     * relation warning, save is re-invoked with this variable present, and beforeDoOperation skips
     * the whole relation check block.
     */
    private static final String KEY_CHECK_ENTRY = "checkEntryFlag";
    
    /**
     * Same pattern as KEY_CHECK_ENTRY, for the warning about more than five dynamic relation
     * conditions; its presence on the re-invoked save skips only that size check.
     */
    private static final String KEY_CHECK_ENTRY_SIZE = "checkEntrySizeFlag";

    /**
     * 来源字段入参
     */
    private static final String KEY_F7SOURCE = "f7source";
    /**
    * 条件逻辑-并且
    */
    private static final String FETCHCONFIG_CONDITIONLOGIC_TYPE_AND = "1";
    
    /**
     * 按天折算
     */
    private static final String KEY_PRORATION_SWITCH = "proration";
    
    /**
     * The *field keys hold the chosen field code of the proration start and end dates, while the
     * *name keys hold the display text shown to the user; clicking a name opens the field tree and
     * clearing a name clears its code.
     */
    private static final String KEY_PRORATIONSTARTFIELD = "prorationstartfield";
    
    private static final String KEY_PRORATIONENDFIELD = "prorationendfield";
    
    private static final String KEY_PRORATIONSTARTNAME = "prorationstartdatename";
    
    private static final String KEY_PRORATIONENDNAME = "prorationenddatename";
    
    /**
     * Only delegates; kept as an override point.
     */
    @Override
    public void initialize() {
        super.initialize();
    }
    
    @Override
    public void registerListener(EventObject args) {
        super.registerListener(args);
        // Every key listed here is dispatched by click(); the compare and logic keys belong to the
        // relation grid, the proration keys to the header.
        addClickListeners("startdate", "enddate", "filter", "srcfieldnum",
                "calculationfetch", KEY_COMPAREVALUETYPE, KEY_FIELDNAME, KEY_COMPARETYPE, 
                KEY_COMPAREVALUETEXT,"btnand", "btnor", "left", "right",KEY_PRORATIONSTARTNAME,KEY_PRORATIONENDNAME);
        // 给基础资料控件增加过滤事件
        BasedataEdit objectType = this.getView().getControl(CHANGE_FETCH_SOURCE);
        // Both the fetch source and the per-row fetch item F7 go through beforeF7Select of this
        // class, which applies the source model-type filter or the data-type and area filter.
        objectType.addBeforeF7SelectListener(this);
        BasedataEdit fetchItem = this.getView().getControl("fetchitem");
        fetchItem.addBeforeF7SelectListener(this);
        // The sample label only opens a modal picture form; it carries no data.
        Label viewSample = this.getView().getControl("viewsample");
        // 查看示例点击事件
        viewSample.addClickListener(this);

    }

    /**
     * Restores values that are not stored directly on the entry rows: the fetch item of each
     * fetched-field row comes from hsbs_fetchconfigitem records linked by entry id, and field
     * display names are rebuilt from the current fetch source metadata. Runs before afterBindData,
     * so the restored values are already in the model when the page is bound.
     */
    @Override
    public void afterLoadData(EventObject args) {
        super.afterLoadData(args);
        IDataModel dataModel = this.getModel();
        //设置实体标识对应的实体名称
        DynamicObject fetConfigData = this.getModel().getDataEntity();
        long id = fetConfigData.getLong("id");
        // Map from field code to display name of the source entity; rows whose code is missing
        // from it keep their stored name.
        Map<String, String> propertyNameMap = getPropertyNameMap(fetConfigData);
        SWCDataServiceHelper fetchConfigItemHelper = new SWCDataServiceHelper("hsbs_fetchconfigitem");
        // Links between this configuration's field entries and fetch items are held in a separate
        // entity, queried by the configuration id and keyed below by entry id; links with a zero
        // entry id are ignored.
        DynamicObject[] configItems = fetchConfigItemHelper
                .query("id,fetchfieldentry,fetchconfig,fetchitem,enable",
                        new QFilter[]{new QFilter("fetchconfig", "in", id)});
        //计算规则分录Map
        Map<Long, DynamicObject> calRuleItemEntryMap = new HashMap<>(16);
        for (DynamicObject dynamicObject : configItems) {
            long fetchfieldentry = dynamicObject.getLong("fetchfieldentry");
            if (fetchfieldentry != 0L) {
                calRuleItemEntryMap.put(fetchfieldentry, dynamicObject);
            }
        }
        DynamicObjectCollection calRuleItemEntryColl = dataModel.getEntryEntity("fetchfieldentry");
        String filedName = null;
        String field = null;
        // Copies each linked fetch item onto its row and refreshes the name. The field
        // "employeetaxcnsndet.id" has no name-map entry in practice here, so its label is taken
        // from the linked fetch item's name instead.
        for (DynamicObject dynamicObject : calRuleItemEntryColl) {
            long entryId = dynamicObject.getLong("id");
            DynamicObject dynamicObj = calRuleItemEntryMap.get(entryId);
            if (null != dynamicObj) {
                dynamicObject.set("fetchitem", dynamicObj.getDynamicObject("fetchitem"));
            }
            field = dynamicObject.getString("field");
            filedName = propertyNameMap.get(field);
            if (SWCStringUtils.isNotEmpty(filedName)) {
                dynamicObject.set("fieldname", filedName);
            }else {
                if("employeetaxcnsndet.id".equals(field)) {
                    dynamicObject.set("fieldname", dynamicObject.getString("fetchitem.name"));
                }
            }
        }
        
        // 关联信息
        DynamicObjectCollection filterEntry = dataModel.getEntryEntity(RELATION_ENTITY);
        try {            
            for (DynamicObject entryObj : filterEntry) {
                String fieldType = entryObj.getString(KEY_FIELDTYPE);
                String valueType = entryObj.getString(KEY_VALUETYPE);
                if (SWCStringUtils.equals("Date", fieldType) && SWCStringUtils.equals(ConditionValueTypeEnum.TYPE_FIXED.getCode(), valueType)) {
                    String comparevalue = entryObj.getString(KEY_COMPAREVALUE);
                    entryObj.set(KEY_COMPAREVALUETEXT,
                            SWCInteDateTimeUtil.formateDate(SWCDateTimeUtils.parseDate(comparevalue, "yyyy-MM-dd")));
                }
                filedName = propertyNameMap.get(entryObj.getString(KEY_FILTERFIELD));
                if(SWCStringUtils.isNotEmpty(filedName)) {
                    entryObj.set(KEY_FIELDNAME, filedName);
                }
            }
        } catch (ParseException exception) {
            logger.error("FetchConfigEdit_afterLoadData_error",exception);
            throw new KDBizException(ExceptionUtils.getFullStackTrace(exception));
        }

        // The values above were written straight onto the entities, which would otherwise leave a
        // freshly opened record looking changed; the entry cache and view are refreshed so the
        // grid shows the copied fetch items.
        getModel().setDataChanged(false);
        getModel().updateEntryCache(calRuleItemEntryColl);
        getView().updateView("fetchfieldentry");
    }

    /**
     * A query entity is replaced by the entity it is built on, so names come from the real
     * entity's fields. An empty map is returned when the helper yields no "nameMap", leaving
     * callers to keep stored names.
     */
    private Map<String, String> getPropertyNameMap(DynamicObject fetConfigData) {
        String queryPK = fetConfigData.getString("fetchsource.id");
        MainEntityType mainEntity = EntityMetadataCache.getDataEntityType(queryPK);
        if (mainEntity instanceof QueryEntityType) {
            mainEntity = EntityMetadataCache.getDataEntityType(((QueryEntityType) mainEntity).getEntityName());
        }
        Map<String, Map<String, String>> propertyMap = DataReaderHelper.getPropertyClassMap(mainEntity.getAllEntities());
        return propertyMap.getOrDefault("nameMap",new HashMap<>(0));
    }

    /**
     * showInitPage is repeated after every operation so visibility and the enable-dependent lock
     * on number, areatype and country follow the record's state after save, enable or disable.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        showInitPage();
        String operateKey = args.getOperateKey();
        switch (operateKey){
            // After relation rows are deleted any cached row index may point at another row or
            // past the end, so it is dropped.
            case DELETE_RELATION_FIELD_ENTRY:
                //清除选中条件的index缓存
                String rowIndex = getPageCache().get(CACHE_KEY_CONDITION_ENTRY_ROWINDEX);
                if (SWCStringUtils.isNotEmpty(rowIndex)) {
                    getPageCache().remove(CACHE_KEY_CONDITION_ENTRY_ROWINDEX);
                }
                break;
            default:
                break;
        }
        
    }
    
    /**
     * Order matters: showInitPage runs first because for dimensionality "1" it resets
     * calculationfetch and proration, which changeCalculationFetch and initProrationSwitch then
     * read. The final setDataChanged(false) undoes the dirty flag raised by the setValue calls in
     * these initialisers.
     */
    @Override
    public void afterBindData(EventObject args) {
        //初始化页面显示
        showInitPage();
        initConditionLogicData();
        DynamicObjectCollection entryEntity = getModel().getEntryEntity(RELATION_ENTITY);
        updateConditionEntryEnable(entryEntity);
        changeCalculationFetch();
        initProrationSwitch();
        initSumFetch();
        setFetchFieldAuth();
        getModel().setDataChanged(false);
    }

    /**
     * Summary fetch and sort are mutually exclusive on screen: with sumfetch on, the sort area
     * hides and sumtype becomes visible and mandatory; with it off, the reverse visibility
     * applies.
     */
    private void initSumFetch() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        boolean sumFetchSwitch=dataEntity.getBoolean("sumfetch");
        if(sumFetchSwitch) {
            getView().setVisible(Boolean.FALSE, new String[]{"datasort"});
            getView().setVisible(Boolean.TRUE, new String[]{"sumtype"});
            ComboEdit sumType = getControl("sumtype");
            sumType.setMustInput(true);
        }else {
            getView().setVisible(Boolean.TRUE, new String[]{"datasort"});
            getView().setVisible(Boolean.FALSE, new String[]{"sumtype"});
        }
    }

    /**
     * System preset records are switched to view status before binding, so the form opens
     * read-only. setConditionEntryData turns stored operator and value-type codes into their
     * display texts before the grid is bound.
     */
    @Override
    public void beforeBindData(EventObject args) {
        super.beforeBindData(args);
        DynamicObject obj = this.getModel().getDataEntity();
        boolean isSysPreSet = obj.getBoolean("issyspreset");
        FormShowParameter form = this.getView().getFormShowParameter();
        if (isSysPreSet) {
            form.setStatus(OperationStatus.VIEW);
        }
        setConditionEntryData();
        initConditionLogicBtnName();
    }

    /**
     * Add and delete entry operations do no model work here: add opens the field tree, whose
     * result closedCallBack inserts, and delete shows a confirm whose callback removes the rows.
     * The save, disable and enable checks cancel the operation whenever they show a message or a
     * confirm.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        String opKey = operate.getOperateKey();
        FormOperate formOperate = (FormOperate) args.getSource();
        switch (opKey) {
            case ADD_FETCH_FIELD_ENTRY:
                openFieldTreeAddForm("fetchfieldentry");
                break;
            case DELETE_FETCH_FIELD_ENTRY:
                validateDeleteEntry("fetchfieldentry", opKey);
                args.setCancel(false);
                break;
            case ADD_RELATION_FIELD_ENTRY:
                openFieldTreeAddForm(RELATION_ENTITY);
                break;
            case DELETE_RELATION_FIELD_ENTRY:
                validateDeleteEntry(RELATION_ENTITY, opKey);
                args.setCancel(false);
                break;
            case ADD_DATASORT_FIELD_ENTRY:
                openFieldTreeAddForm("fetchsortentry");
                break;
            case DELETE_DATASORT_FIELD_ENTRY:
                validateDeleteEntry("fetchsortentry", opKey);
                args.setCancel(false);
                break;
            case "save":
                // Filled by assembleConditionTypeList with every equal-operator relation row that
                // uses a person, task or fetch item value; its size drives the performance warning
                // further down.
                List<DynamicObject> allConditionList = new ArrayList<>(10);
                // tryGetVariableValue only tests whether the option exists; confirmCallBack sets
                // "save" after the user accepts a warning, so on that second pass the
                // configuration check chain is skipped.
                if(!operate.getOption().tryGetVariableValue("save", new RefObject())) {
                    boolean checkFlag = checkFetchItemConfig("save");
                    if(checkFlag){
                        args.setCancel(true);
                        break;
                    }
                }
                //判断条件逻辑类型为自定义
                String conditionLogicType = getModel().getDataEntity().getString("conditionlogictype");
                if(SWCStringUtils.equals(ConditionLogicTypeEnum.CUST.getCode(), conditionLogicType)) {
                    formatConditionLogicCode();
                }
                //组装条件关联信息
                List<DynamicObject> personConditionList = new ArrayList<>(10);
                List<DynamicObject> personFTConditionList = new ArrayList<>(10);
                List<DynamicObject> taskFTConditionList = new ArrayList<>(10);
                List<DynamicObject> taskConditionList = new ArrayList<>(10);
                DynamicObjectCollection relationEntry = getModel().getEntryEntity(RELATION_ENTITY);
                // Rows are grouped by value type; only rows whose operator is EQUAL are placed in
                // any list, so a person parameter used with another operator does not satisfy the
                // person requirement below.
                assembleConditionTypeList(relationEntry, personConditionList, personFTConditionList, taskConditionList, taskFTConditionList, allConditionList);
                //关联信息必须填写完整
                String dimensionality = getModel().getDataEntity().getString(CHANGE_DIMENSIONALITY);
                IFormView view = this.getView();
                if(!operate.getOption().tryGetVariableValue(KEY_CHECK_ENTRY, new RefObject())) {
                    boolean checkFlag = checkConditionEntry(relationEntry, view, dimensionality);
                    if(checkFlag){
                        args.setCancel(true);
                        break;
                    }
                    // For dimensionality "0" at least one person parameter or an equal-operator
                    // fetch item from a configuration of dimensionality "0" is required. If only
                    // such fetch items exist, the user is asked to confirm and accepting re-runs
                    // save with KEY_CHECK_ENTRY set.
                    if(SWCStringUtils.equals("0", dimensionality)) {
                        if(SWCListUtils.isEmpty(personConditionList) && SWCListUtils.isEmpty(personFTConditionList)) {
                            view.showTipNotification(ResManager.loadKDString("关联信息中至少需要一个人员参数或者人员维度的取数项目，且判断条件必须为“等于”。", "FetchConfigEdit_46", SYSTEM_TYPE, new Object[0]));
                            args.setCancel(true);
                            break;
                        }else {
                            if(SWCListUtils.isEmpty(personConditionList)) {
                                String msg = ResManager.loadKDString("关联信息中未包含人员参数，可能影响取数准确性，确认继续？", "FetchConfigEdit_62", SYSTEM_TYPE, new Object[0]);
                                openChangeConfirm("", KEY_CHECK_ENTRY, msg);
                                args.setCancel(true);
                                break;
                            }
                        }
                    }
                }
                // Example: six equal-operator dynamic conditions give size 6, which is over 5 and
                // triggers the confirm; five pass silently. Accepting re-runs save with all three
                // skip flags.
                if(!operate.getOption().tryGetVariableValue(KEY_CHECK_ENTRY_SIZE, new RefObject())) {
                    if(allConditionList.size() > 5) {
                        String msg = ResManager.loadKDString("包含取数项目或参数的动态关联信息过多可能影响取数性能（建议控制在5条以内），请确认是否继续？", "FetchConfigEdit_61", SYSTEM_TYPE, new Object[0]);
                        openChangeConfirm("", KEY_CHECK_ENTRY_SIZE, msg);
                        args.setCancel(true);
                    }
                }
                break;
            // Disabling checks whether this configuration's fetch items are referenced elsewhere;
            // accepting that confirm re-runs disable with the "disable" flag, which skips the
            // check.
            case "disable":
                if(!operate.getOption().tryGetVariableValue("disable", new RefObject())) {
                    args.setCancel(checkFetchItemConfigList());
                }
                break;
            case "delete":
                // Passes the two entity ids, comma separated, as the ignorerefentityids option of
                // the delete operation.
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("hsbs_fetchconfigitem").append(',').append("hsbs_fetchfilterentry");
                formOperate.getOption().setVariableValue("ignorerefentityids", stringBuilder.toString());
                break;
            // The unsaved-changes check and the configuration check are independent:
            // checkFetchItemConfig still runs, and may show its own message, after the first one
            // has already cancelled.
            case "enable":
                //判定单据是否已保存
                boolean dataChanged = getModel().getDataChanged();
                if (dataChanged && SWCStringUtils.isNotEmpty(getModel().getChangeDesc())) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先保存单据。", "FetchConfigEdit_45", "swc-hsbs-formplugin", new Object[0]));
                    args.setCancel(true);
                }
                boolean checkFlag = checkFetchItemConfig("enable");
                if(checkFlag){
                    args.setCancel(true);
                }
                break;
            default:
                break;
        }
        
    }
    
    /**
     * Caption is chosen first because the compare popups opened below use it as their title.
     * Entry-cell handlers read selectedRows[0], so they rely on a row of the grid being selected
     * when the cell is clicked.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey().toLowerCase();
        EntryGrid entryGrid = this.getControl(RELATION_ENTITY);
        int[] selectedRows = entryGrid.getEntryState().getSelectedRows();
        DynamicObjectCollection filterEntry = getModel().getEntryEntity(RELATION_ENTITY);
        String caption = "";
        if (SWCStringUtils.equals(key, KEY_COMPARETYPE)) {
            caption = ResManager.loadKDString("判断条件", "FetchConfigEdit_65", SYSTEM_TYPE, new Object[0]);
        } else if (SWCStringUtils.equals(key, KEY_COMPAREVALUETYPE)) {
            caption = ResManager.loadKDString("比较值类型", "FetchConfigEdit_66", SYSTEM_TYPE, new Object[0]);
        } else if (SWCStringUtils.equals(key, KEY_COMPAREVALUETEXT)) {
            caption = ResManager.loadKDString("比较值", "FetchConfigEdit_67", SYSTEM_TYPE, new Object[0]);
        }
        switch (key) {
            case KEY_FIELDNAME:
                // Remembering the row tells closedCallBack to replace this row's field rather than
                // append new relation rows.
                this.getPageCache().put(CACHE_KEY_CONDITION_ENTRY_ROWINDEX, String.valueOf(selectedRows[0]));
                openFieldTreeAddForm(RELATION_ENTITY);
                break;
            case KEY_COMPARETYPE:
            case KEY_COMPAREVALUETYPE:
                // Compare type and compare value type share one popup form; checkConditionField
                // stops here with a tip when the prerequisite column of this row is still empty.
                DynamicObject row = filterEntry.get(selectedRows[0]);
                if(checkConditionField(row, key)) {
                    break;
                }
                String dimensionality = getModel().getDataEntity().getString(CHANGE_DIMENSIONALITY);
                String fetchSource = getModel().getDataEntity().getDynamicObject(CHANGE_FETCH_SOURCE).getString("id");
                String fieldCode = row.getString(KEY_FILTERFIELD);
                openCompareTypeComboForm(caption, row, key, fetchSource, fieldCode,dimensionality);
                break;
            // Compare value needs a compare value type first; openCompareValueForm then chooses
            // the picker by field type and value type.
            case KEY_COMPAREVALUETEXT:
                DynamicObject compareValueRow = filterEntry.get(selectedRows[0]);
                if(checkConditionField(compareValueRow, key)) {
                    break;
                }
                openCompareValueForm(caption, compareValueRow, key);
                break;
            // Source-field selection works on the fetched-field grid; the row number is cached as
            // "opRowNum" so the hsbs_itemsrcfield callback can write into the same row.
            case "srcfieldnum":
                entryGrid = this.getControl("fetchfieldentry");
                selectedRows = entryGrid.getEntryState().getSelectedRows();
                PageCache pageCache = new PageCache(this.getView().getPageId());
                pageCache.put("opRowNum", String.valueOf(selectedRows[0]));
                showFieldsList(selectedRows[0]);
                break;
            // All four logic buttons insert a token into the custom logic text.
            case BTN_AND:
            case BTN_OR:
            case BTN_LEFT:
            case BTN_RIGHT:
            	fillConditionLogic(key);
                break;
            case KEY_PRORATIONSTARTNAME:
            case KEY_PRORATIONENDNAME:
                openProrationDateFieldTree(key);
                break;
            case "viewsample":
            	FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.setFormId("hsbs_fetchconfigpic");                
                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                getView().showForm(formShowParameter);
                break;
            default:
                break;
        }
    }
   
    /**
     * Only the first change record is used; its row index addresses entry cells, so handlers for
     * entry fields write to the row that changed.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String fieldKey = args.getProperty().getName();
        ChangeData data=args.getChangeSet()[0];
        int index=data.getRowIndex();
        DynamicObjectCollection collection = getModel().getEntryEntity("fetchfieldentry");
        switch (fieldKey) {
            // A confirm is shown only when an old area type existed and some referenced fetch or
            // support item no longer fits the new area type with the current country; otherwise
            // the change is applied at once.
            case "areatype":
                String oldAreaType = (String) args.getChangeSet()[0].getOldValue();
                DynamicObject country = getModel().getDataEntity().getDynamicObject("country");
                if (oldAreaType != null && !checkEntityData(country)) {
                    String msg = ResManager.loadKDString("更改国家/地区类型，取数字段和关联信息内部分内容将被清空，确认更改？", "FetchConfigEdit_0", SYSTEM_TYPE,new Object[0]);
                    openChangeConfirm(oldAreaType, CHANGE_AREA_TYPE, msg);
                    break;
                }
                changeAreaTypeData();
                break;
            // When every referenced item still matches the new country nothing is cleared; only a
            // mismatch leads to a confirm, whose Yes clears the mismatching items.
            case "country":
                DynamicObject oldCountry = (DynamicObject) args.getChangeSet()[0].getOldValue();
                DynamicObject newValue = (DynamicObject) args.getChangeSet()[0].getNewValue();
                // 原国家地区为空时，或者新值与原值相同时，不弹确认框
                if(ObjectUtils.isEmpty(oldCountry) || ObjectUtils.nullSafeEquals(newValue,oldCountry)) {
                    break;
                }
                if (!checkEntityData(newValue)) {
                    String msg = ResManager.loadKDString("更改国家/地区，取数字段和关联信息内部分内容将被清空，确认更改？", "FetchConfigEdit_1", SYSTEM_TYPE,new Object[0]);
                    openChangeConfirm(oldCountry.getString("id"), CHANGE_COUNTRY, msg);
                    break;
                }
                break;
            // Changing dimensionality always asks first; the old value travels as the confirm's
            // custom value so a No can restore it.
            case CHANGE_DIMENSIONALITY:
                String msg = ResManager.loadKDString("更改取数维度，关联信息内容将被清空，确认更改？", "FetchConfigEdit_3", SYSTEM_TYPE,new Object[0]);
                openChangeConfirm((String) args.getChangeSet()[0].getOldValue(), CHANGE_DIMENSIONALITY, msg);
                break;
            // The first selection of a source has nothing to lose, so no confirm appears when the
            // old value is null.
            case CHANGE_FETCH_SOURCE:
                DynamicObject oldObjectType = (DynamicObject) args.getChangeSet()[0].getOldValue();
                if(oldObjectType == null) {
                    break;
                }
                String sourceMsg = ResManager.loadKDString("更改取数来源，关联信息内容将被清空，确认更改？", "FetchConfigEdit_5", SYSTEM_TYPE,new Object[0]);
                openChangeConfirm(oldObjectType.getString("id"), CHANGE_FETCH_SOURCE, sourceMsg);
                break;
            // An empty old value means the switch is being turned on, which needs confirmation;
            // turning it off clears support-item conditions and forces AND logic in
            // changeCalculationFetch, then re-disables cells of null-check rows.
            case CHANGE_FETCH_CAL:
            Object calValue = args.getChangeSet()[0].getOldValue();
            if(ObjectUtils.isEmpty(calValue)) {
                openFetchCalculationChangeConfirm();
            }else {
                changeCalculationFetch();
                getView().getModel().setValue(CHANGE_FETCH_CAL, false);
                DynamicObjectCollection entryEntity = getModel().getEntryEntity(RELATION_ENTITY);
                updateConditionEntryEnable(entryEntity);
            }
            break;
            // Turning summary fetch on hides sorting, makes sumtype mandatory, clears each row's
            // fetch item, defaults sumtype from the data type and deletes all sort rows. Turning
            // it off clears fetch item and sumtype. Both paths end by resetting source-field
            // display and enable state.
            case "sumfetch":
                Object sumFetchValue = args.getChangeSet()[0].getOldValue();
                ComboEdit sumType = getControl("sumtype");
                if(ObjectUtils.isEmpty(sumFetchValue)) {
                    getView().setVisible(Boolean.FALSE, new String[]{"datasort"});
                    getView().setVisible(Boolean.TRUE, new String[]{"sumtype"});
                    sumType.setMustInput(true);
                    this.cleanFieldEntryFetchItem("fetchitem");
                    initFieldEntrySumType();

                    getModel().deleteEntryData("fetchsortentry");
                }else {
                    getView().setVisible(Boolean.TRUE, new String[]{"datasort"});
                    getView().setVisible(Boolean.FALSE, new String[]{"sumtype"});
                    sumType.setMustInput(false);
                    this.cleanFieldEntryFetchItem("fetchitem","sumtype");
                }
                setFetchFieldAuth();
                break;
            // A new value type invalidates the entered value; an emptied type also clears the
            // stored value-type code.
            case KEY_COMPAREVALUETYPE:
                cleanEntryRowData(index, KEY_COMPAREVALUETEXT, KEY_COMPAREVALUE);
                String compareValueType = (String) data.getNewValue();
                if(SWCStringUtils.isEmpty(compareValueType)) {
                    getModel().setValue(KEY_VALUETYPE, null, index);
                }
                break;
            // Null-check operators take no compare value, so the four value cells are disabled and
            // cleared; any other operator re-enables them. An emptied operator also clears the
            // stored operator code.
            case "comparetype":
                String compareType = (String) data.getNewValue();
                if (SWCStringUtils.equals(RuleOperatorEnum.IS_NULL.getName(), compareType)
                        || SWCStringUtils.equals(RuleOperatorEnum.IS_NOT_NULL.getName(), compareType)) {
                    getView().setEnable(Boolean.FALSE, index,
                            new String[] { KEY_COMPAREVALUETYPE, KEY_VALUETYPE, KEY_COMPAREVALUETEXT, KEY_COMPAREVALUE });
                    cleanEntryRowData(index, KEY_COMPAREVALUETYPE, KEY_VALUETYPE, KEY_COMPAREVALUETEXT, KEY_COMPAREVALUE);
                } else {
                    getView().setEnable(Boolean.TRUE, index,
                            new String[] { KEY_COMPAREVALUETYPE, KEY_VALUETYPE, KEY_COMPAREVALUETEXT, KEY_COMPAREVALUE });
                }
                if(SWCStringUtils.isEmpty(compareType)) {
                    getModel().setValue(KEY_COMPARETYPEVALUE, null, index);
                }
                updateField(index, KEY_COMPARETYPEVALUE, KEY_COMPAREVALUETYPE, KEY_VALUETYPE, KEY_COMPAREVALUETEXT, KEY_COMPAREVALUE);
                break;
            // Fetch item edits go through a per-row toggle kept in the page cache.
            case "fetchitem":
                setFetchItemDataStatus(args, "fetchitem");
                break;
            // Source type, entity and enum changes reset the row's source fields and enable state,
            // unless checkIsComboField has rejected the change and set srctype back to "0" itself.
            case "srctype":
            case "srcentity":
            case "srcenum":
                if(this.checkIsComboField(collection, index, fieldKey)) {
                    initSrcInfo(collection, index);
                    setSrcEditAuth(collection, index);
                }
                break;
            // Renaming the condition field makes everything after it meaningless, so the code,
            // type, operator and value cells are all cleared in one pass.
            case KEY_FIELDNAME:
                cleanEntryRowData(index, KEY_FILTERFIELD, KEY_FIELDTYPE, KEY_COMPARETYPE, KEY_COMPARETYPEVALUE, KEY_COMPAREVALUETYPE, KEY_VALUETYPE, KEY_COMPAREVALUETEXT, KEY_COMPAREVALUE);
                break;
            // Switching the logic type shows or hides the custom text and its buttons, then
            // regenerates the logic code and text from the rows.
            case KEY_RADIOGROUPFIELD:
                setConditionLogicTextVisible();
                setConditionLogic();
                break;
            // The stored logic code is derived from the displayed text by replacing the localized
            // AND and OR words.
            case KEY_CONDITIONLOGICTEXT:
            	String conditionLogicText = getModel().getDataEntity().getString(KEY_CONDITIONLOGICTEXT);
            	String conditionLogicCode = assembleConditionLogicCode(conditionLogicText);
            	getModel().setValue("conditionlogiccode",conditionLogicCode);
            	break;
            // Clearing the shown text also clears the stored compare value.
            case KEY_COMPAREVALUETEXT:
            	Object newValue1 = data.getNewValue();
            	//当比较值文本被清空之后，比较值也将被清空
            	if(SWCStringUtils.isEmpty(Objects.toString(newValue1, ""))) {
            		getModel().setValue(KEY_COMPAREVALUE, null,index);
            	}
            	break;
            // Proration start and end codes and names are cleared on every toggle, so turning the
            // switch off and on again asks for new dates.
            case KEY_PRORATION_SWITCH:
                cleanProrationFieldValue();
                initProrationSwitch();
                break;
            // Clearing a date name also clears the matching stored field code.
            case KEY_PRORATIONSTARTNAME:
            case KEY_PRORATIONENDNAME:
                Object fieldValue=data.getNewValue();
                if(SWCStringUtils.isEmpty(Objects.toString(fieldValue, ""))){
                    if(SWCStringUtils.equals(KEY_PRORATIONSTARTNAME, fieldKey)){
                        getModel().setValue(KEY_PRORATIONSTARTFIELD, null);
                    }else{
                        getModel().setValue(KEY_PRORATIONENDFIELD, null);
                    }
                }
                break;

            default:
                break;
        }
    }
    /**
     * 只有下拉列表类型的字段支持设置为值列表
     * @param collection
     * @param index
     * @param fieldKey
     */
    private boolean checkIsComboField(DynamicObjectCollection collection, int index, String fieldKey) {
        // Returns true to let the caller reset the row's source fields. Only a change to srctype
        // "3" is checked: the field must resolve through getRowInfo to a combo property, which is
        // the only case where getRowInfo fills entityNumber.
        if(!"srctype".equals(fieldKey)) {
           return true;
        }
        DynamicObject dynamicObject = collection.get(index);
        String srcType=dynamicObject.getString("srctype");
        if(!"3".equals(srcType)) {
            return true;
        }
        String field=dynamicObject.getString("field");
        String queryId = this.getModel().getDataEntity().getString("fetchsource.id");
        // Prefixing the source id makes getRowInfo treat the first path segment as the entity to
        // look the field up in.
        field = queryId +'.' + field;
        Map<String, String> rowMap = this.getRowInfo(field, queryId, new ArrayList<>(0),false);
        if(rowMap == null || rowMap.isEmpty()) {
            return true;
        }
        String entityNumber = rowMap.get("entityNumber");
        if(SWCStringUtils.isNotEmpty(entityNumber)) {
            return true;
        }else {
            // Returning false skips initSrcInfo here; srctype is set back to "0" on this row
            // instead.
            this.getView().showTipNotification(ResManager.loadKDString("只有下拉列表类型的字段才允许设置为“值列表”", "FetchConfigEdit_71", "swc-hsbs-formplugin", new Object[0]));
            //自动调整为获取值列表
            this.getModel().setValue("srctype", "0",index);
            return false;
        }

    }
    
    /**
     * On No, the old value is restored inside beginInit/endInit and the control refreshed, so the
     * restore goes back to the model without running the change handlers a second time.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String callBackId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        String oldValue = messageBoxClosedEvent.getCustomVaule();
        switch (callBackId) {
            case CHANGE_AREA_TYPE:
                if (MessageBoxResult.Yes.equals(result)) {
                    changeAreaTypeData();
                } else {
                    getModel().beginInit();
                    getModel().setValue("areatype", oldValue);
                    getModel().endInit();
                    getView().updateView("areatype");
                }
                break;
            case CHANGE_COUNTRY:
                if (MessageBoxResult.Yes.equals(result)) {
                    clearFetchField();      
                } else {
                    getModel().beginInit();
                    getModel().setValue("country", oldValue);
                    getModel().endInit();
                    getView().updateView("country");
                }
                break;
            // On Yes, the visibility is refreshed for the new dimensionality before relation
            // values that no longer fit it are cleared.
            case CHANGE_DIMENSIONALITY:
                if (MessageBoxResult.Yes.equals(result)) {
                    this.showInitPage();
                    this.clearFilterEntryByDimensionality();
                } else {
                    getModel().beginInit();
                    getModel().setValue(CHANGE_DIMENSIONALITY, oldValue);
                    getModel().endInit();
                    getView().updateView(CHANGE_DIMENSIONALITY);
                }
                break;
            // Field codes in all three grids and in the proration dates belong to the old source,
            // so on Yes they are all removed.
            case CHANGE_FETCH_SOURCE:
                if (MessageBoxResult.Yes.equals(result)) {
                    getModel().deleteEntryData("fetchfieldentry");
                    getModel().deleteEntryData(RELATION_ENTITY);
                    getModel().deleteEntryData("fetchsortentry");
                    this.cleanProrationFieldValue();
                } else {
                    getModel().beginInit();
                    getModel().setValue(CHANGE_FETCH_SOURCE, oldValue);
                    getModel().endInit();
                    getView().updateView(CHANGE_FETCH_SOURCE);
                }
                break;
            // On Yes only the panel is shown; on No the switch is put back to false.
            case CHANGE_FETCH_CAL:
                if (MessageBoxResult.Yes.equals(result)) {
                    getView().setVisible(Boolean.TRUE, new String[]{"flexpanelap2"});
                } else {
                    getModel().beginInit();
                    getModel().setValue(CHANGE_FETCH_CAL, false);
                    getModel().endInit();
                    getView().updateView(CHANGE_FETCH_CAL);
                }
                break;
            // Rows are removed only after Yes; the source-field display and enable state are then
            // rebuilt for the remaining rows.
            case DELETE_FETCH_FIELD_ENTRY:
                if (MessageBoxResult.Yes.equals(result)) {
                    deleteEntry("fetchfieldentry");
                    this.setFetchFieldAuth();
                }
                
                break;
            case DELETE_RELATION_FIELD_ENTRY:
                // deleteEntry also regenerates the condition logic, since T-numbers of the removed
                // rows drop out of it.
                if (MessageBoxResult.Yes.equals(result)) {
                    deleteEntry(RELATION_ENTITY);
                }
                
                break;
            case DELETE_DATASORT_FIELD_ENTRY:
                if (MessageBoxResult.Yes.equals(result)) {
                    deleteEntry("fetchsortentry");
                }
                
                break;
            // Both callbacks re-invoke save with the "save" option present; its value is never
            // read, since beforeDoOperation only tests whether the option exists.
            case "fetch_too_many_notify":
            case CHECKFETCHITEMQUOTE:
                if (MessageBoxResult.Yes.equals(result)) {
                    OperateOption operateOption = OperateOption.create();
                    operateOption.setVariableValue("save","false");
                    this.getView().invokeOperation("save",operateOption);
                }
                break;
            // Re-invokes disable with the "disable" option present, which skips
            // checkFetchItemConfigList.
            case FETCHITEMQUOTEDISABLE:
                if (MessageBoxResult.Yes.equals(result)) {
                    OperateOption operateOption = OperateOption.create();
                    operateOption.setVariableValue("disable","false");
                    this.getView().invokeOperation("disable",operateOption);
                }
                break;
            // Both flags are set so the re-run save skips the configuration checks and the
            // relation check that raised this confirm.
            case KEY_CHECK_ENTRY:
                if (MessageBoxResult.Yes.equals(result)) {
                    OperateOption operateOption = OperateOption.create();
                    operateOption.setVariableValue("save","false");
                    operateOption.setVariableValue(KEY_CHECK_ENTRY,"false");
                    this.getView().invokeOperation("save", operateOption);
                }
                break;
            // callBackId here equals KEY_CHECK_ENTRY_SIZE, so the re-run save skips all three
            // check stages.
            case KEY_CHECK_ENTRY_SIZE:
                if (MessageBoxResult.Yes.equals(result)) {
                    OperateOption operateOption = OperateOption.create();
                    operateOption.setVariableValue("save","false");
                    operateOption.setVariableValue(KEY_CHECK_ENTRY,"false");
                    operateOption.setVariableValue(callBackId,"false");
                    this.getView().invokeOperation("save", operateOption);
                }
                break;
            default:
                break;
        }
        
    }
    
    /**
     * An empty return means the picker was closed without a choice; the cached row index is
     * dropped so a later tree result appends instead of replacing.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        if (ObjectUtils.isEmpty(returnData)) {
            //选中条件的index数据
            this.getPageCache().remove(CACHE_KEY_CONDITION_ENTRY_ROWINDEX);
            return;
        }
        // Value results go to the first selected relation row, or row 0 when none is selected.
        EntryGrid entryGrid = this.getControl(RELATION_ENTITY);
        int[] selectedRows = entryGrid.getEntryState().getSelectedRows();
        int index = 0;
        if (selectedRows.length > 0) {
            index = selectedRows[0]; 
        }
        DynamicObjectCollection conditionEntry = getModel().getEntryEntity(RELATION_ENTITY);
        //判断条件复选返回值
        String f7Source = this.getPageCache().get(KEY_F7SOURCE);
        // The fixed-value F7 uses its entity id as action id, which was cached under KEY_F7SOURCE.
        // Selected primary keys are joined with ';' into both text and value, e.g. keys 11 and 12
        // give "11;12".
        if (SWCStringUtils.equals(actionId, f7Source)) {
            ListSelectedRowCollection selected = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            if(SWCListUtils.isEmpty(selected)) {
                return;
            }
            StringBuilder valueSb = new StringBuilder();
            for (ListSelectedRow rowData : selected) {
                if (valueSb.length() > 0) {
                    valueSb.append(';');
                }
                valueSb.append(rowData.getPrimaryKeyValue());
            }
            getModel().setValue(KEY_COMPAREVALUETEXT, valueSb.toString(), index);
            getModel().setValue(KEY_COMPAREVALUE, valueSb.toString(), index);
        }
        switch (actionId) {
            // The fetch item F7 returns list rows; the primary key is converted to Long and
            // written to the focused field-entry row inside beginInit/endInit, then that cell is
            // refreshed.
            case "fetchitem":
                ListSelectedRowCollection selected = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
                int entryIndex = getModel().getEntryCurrentRowIndex("fetchfieldentry");
                long fetchItem = (Long)ObjectConverter.convert(selected.get(0).getPrimaryKeyValue(), Long.class, true);
                getModel().beginInit();
                getModel().setValue("fetchitem", fetchItem, entryIndex);
                getModel().endInit();
                getView().updateView("fetchitem", entryIndex);
                break;
            // A field-tree result may contain several fields; afterwards the new rows get their
            // source display and enable state.
            case "fetchfieldentry":
                setQueryFields((String)returnData, "fetchfieldentry", false);
                this.setFetchFieldAuth();
                break;
            // A cached row index means the user re-picked the field of an existing condition,
            // otherwise new rows are appended. Either way the logic expression is rebuilt from the
            // rows.
            case RELATION_ENTITY:
                String rowIndex = this.getPageCache().get(CACHE_KEY_CONDITION_ENTRY_ROWINDEX);
                if(SWCStringUtils.isEmpty(rowIndex)) {
                    setQueryFields((String)returnData, RELATION_ENTITY, false);
                }else {
                    int dataIndex = Integer.parseInt(rowIndex);
                    setConditionEntryField(dataIndex, (String)returnData, false);
                }
                setConditionLogic();
                this.getPageCache().remove(CACHE_KEY_CONDITION_ENTRY_ROWINDEX);
                break;
            // Sort fields pass isFilterBaseData true, so getRowInfo rejects base data fields and
            // bare id fields.
            case "fetchsortentry":
                setQueryFields((String)returnData, "fetchsortentry", true);
                break;
            // The shown text is the item's name but the stored value is the item's unique code
            // from FetchConfigHelper, so the condition keeps working on the code rather than the
            // id.
            case "hsbs_fetchitem":
            case "hsbs_supportitem":
                ListSelectedRowCollection fetchItemFilter = (ListSelectedRowCollection)returnData;
                if (CollectionUtils.isEmpty(fetchItemFilter)) {
                    return;
                }
                Long itemId = (Long)fetchItemFilter.get(0).getPrimaryKeyValue();
                getModel().setValue(KEY_COMPAREVALUETEXT, fetchItemFilter.get(0).getName(), index);
                getModel().setValue(KEY_COMPAREVALUE, FetchConfigHelper.getItemUniqueCodeByEntityAndId(actionId, itemId), index);
                this.getView().updateView(KEY_COMPAREVALUETEXT, index);
                this.getView().updateView(KEY_COMPAREVALUE, index);
                break;
            // Stores the chosen field's code in srcfield and shows it as "name(code)" in
            // srcfieldnum of the row cached in opRowNum.
            case "hsbs_itemsrcfield":
                Map fieldMap = (Map)ObjectConverter.convert(returnData, Map.class, true);
                if (ObjectUtils.isEmpty(fieldMap))
                    return;
                String  clickStatus = (String)fieldMap.get("clickStatus");
                if (SWCStringUtils.equals(clickStatus, "ok")) {
                    DynamicObject obj = (DynamicObject)fieldMap.get("fieldInfo");
                    PageCache pageCache = new PageCache(this.getView().getPageId());
                    int rowNum = Integer.parseInt(pageCache.get("opRowNum"));
                    String srcFieldStr = obj.get("srcfieldname") + "(" + obj.get("srcfieldnum") + ")";
                    getModel().setValue("srcfieldnum", srcFieldStr, rowNum);
                    getModel().setValue("srcfield", obj.get("srcfieldnum"), rowNum);
                } 
                break;
            // The popup returns a Map with "value". An empty operator clears the operator and
            // value-type cells; otherwise the enum supplies the display name and stored value.
            // Afterwards checkEntryCompareValueType clears the value type if it no longer fits.
            case KEY_COMPARETYPE:
            case KEY_COMPAREVALUETYPE:
                //判断条件、比较类型返回值
                Map<String, String> data = (Map<String, String>)returnData;
                String value = data.get("value");
                if (SWCStringUtils.equals(actionId, KEY_COMPARETYPE)) {
                    if (SWCStringUtils.isEmpty(value)) {
                        getModel().setValue(KEY_COMPARETYPE, null, index);
                        getModel().setValue(KEY_COMPARETYPEVALUE, null, index);
                        getModel().setValue(KEY_COMPAREVALUETYPE, null, index);
                        getModel().setValue(KEY_VALUETYPE, null, index);
                        break;
                    }else {
                        RuleOperatorEnum opEnum = RuleOperatorEnum.getEnum(value);
                        if(opEnum != null) {
                            getModel().setValue(KEY_COMPARETYPE, opEnum.getName(), index);
                            getModel().setValue(KEY_COMPARETYPEVALUE, opEnum.getValue(), index);
                        }
                    }
                } else if (SWCStringUtils.equals(actionId, KEY_COMPAREVALUETYPE)) {
                    if (SWCStringUtils.isEmpty(value)) {
                        getModel().setValue(KEY_COMPAREVALUETYPE, null, index);
                        getModel().setValue(KEY_VALUETYPE, null, index);
                        break;
                    }else {
                        ConditionValueTypeEnum valueTypeEnum = ConditionValueTypeEnum.getEnumByCode(value);
                        if (valueTypeEnum != null) {
                            getModel().setValue(KEY_COMPAREVALUETYPE, valueTypeEnum.getDesc(), index);
                            getModel().setValue(KEY_VALUETYPE, valueTypeEnum.getCode(), index);
                        }
                    }
                }
                // 判断比较值类型是否发生变化
                this.checkEntryCompareValueType(index, conditionEntry);
                break;
            // Returns name, value and dataType. A date with no name is reformatted for display;
            // otherwise the text is the name when present, else the raw value. The stored value is
            // always the raw value, so a multi-select list keeps its keys.
            case "person":
            case "task":
            case "enum":
            case KEY_COMPAREVALUETEXT:
                //比较值弹框返回值
                Map<String, String> map = (Map<String, String>)returnData;
                if (map == null || map.size() <= 0) {
                    break;
                }
                String name = map.get("name");
                String comparevalue = map.get("value");
                String comparevalueStr = "";
                String dataType = map.get("dataType");
                if (SWCStringUtils.isEmpty(name) && SWCStringUtils.equals("Date", dataType)) {
                    try {                        
                        comparevalueStr = SWCInteDateTimeUtil.formateDate(SWCDateTimeUtils.parseDate(comparevalue, "yyyy-MM-dd"));
                    } catch (ParseException exception) {
                        logger.error("FetchConfigEdit_closedCallBack_KEY_COMPAREVALUETEXT_error", exception);
                        throw new KDBizException(ExceptionUtils.getFullStackTrace(exception));
                    }
                }else {
                    comparevalueStr = comparevalue;
                }
                //为了选择结果为复选时单独处理
                getModel().setValue(KEY_COMPAREVALUETEXT, SWCStringUtils.isEmpty(name) ? comparevalueStr : name, index);
                getModel().setValue(KEY_COMPAREVALUE, comparevalue, index);
                break;
            // The tree result is turned into a code and a display name by setProrationField.
            case KEY_PRORATIONSTARTNAME:
            case KEY_PRORATIONENDNAME:
                this.setProrationField((String)returnData, actionId);
                break;
            default:
                break;
        }
    }
    
    /**
     * Filters are added before the F7 list opens; other basedata fields get no extra filter here.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String key = event.getProperty().getName();
        switch (key) {
            case "fetchitem":
                // 获取过滤条件
                setFetchItemsubjectVF7Filter(event);
                break;
            case CHANGE_FETCH_SOURCE:
                setFetchSourcesF7Filter(event);
                break;
            default:
                break;
            
        }
    }
    
    /**
     * Default per row: sumtype "1" for any data type other than date, text or id, and "2" for
     * those three; e.g. a BigDecimal row gets "1" and a Date row gets "2".
     */
    private void initFieldEntrySumType() {
        DynamicObjectCollection fieldEntity = getModel().getEntryEntity("fetchfieldentry");
        for(int i = 0; i < fieldEntity.size(); i++) {
            DynamicObject entryObj = fieldEntity.get(i);
            String dataType = entryObj.getString("datatype");
            if(!SWCStringUtils.equals(ConditionFieldTypeEnum.TYPE_DATE.getCode(), dataType) 
                    && !SWCStringUtils.equals(ConditionFieldTypeEnum.TYPE_TEXT.getCode(), dataType)
                    && !SWCStringUtils.equals(ConditionFieldTypeEnum.TYPE_ID.getCode(), dataType)) {
                getModel().setValue("sumtype", "1", i);
            }else {
                getModel().setValue("sumtype", "2", i);
            }
        }
    }
    /**
     * Clears the listed cells in every fetched-field row inside one init block, then refreshes the
     * whole grid once.
     */
    private void cleanFieldEntryFetchItem(String...fields) {
        DynamicObjectCollection fieldEntity = getModel().getEntryEntity("fetchfieldentry");
        getModel().beginInit();
        for(int i = 0; i < fieldEntity.size(); i++) {
            clearFilterEntryField(i, fields);
        }
        getModel().endInit();
        getView().updateView("fetchfieldentry");
    }
    
    /**
     * Strips the tree braces and the root prefix. An id-typed field other than "id" gets ".id"
     * added, and the name is looked up under the code that is stored: "{src.org}" stores "org.id".
     */
    private void setProrationField(String fields, String actionId) {
        Map<String, Map<String, String>> propertyMap = assemblePropertyMap();
        Map<String, String> propertyCodeMap = propertyMap.get("codeMap");
        Map<String, String> propertyNameMap = propertyMap.get("nameMap");
        String fullField = fields.replace('{', ' ').replace('}', ' ').trim();
        String field = fullField.substring(fullField.indexOf('.') + 1);
        String fieldType = propertyCodeMap.get(field);
        if (SWCStringUtils.isNotEmpty(fieldType) && !SWCStringUtils.equals("id", field) && SWCStringUtils.equals(ConditionFieldTypeEnum.TYPE_ID.getCode(), fieldType)) {
            fullField = fullField + ".id";
        }
        field = fullField.substring(fullField.indexOf('.') + 1);
        String fieldName = propertyNameMap.get(field);
        if(SWCStringUtils.equals(KEY_PRORATIONSTARTNAME,actionId)){
            getModel().setValue(actionId, fieldName);
            getModel().setValue(KEY_PRORATIONSTARTFIELD, field);
        }else {
            getModel().setValue(actionId, fieldName);
            getModel().setValue(KEY_PRORATIONENDFIELD, field);
        }
    }
    /**
    * 初始化按天折算
    */
    private void initProrationSwitch() {
        // Visibility and the mandatory flag of both date names follow the proration switch. When a
        // source is set, both names are then rebuilt from the stored codes via the name map, so
        // they follow the current metadata.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        boolean prorationSwitch = dataEntity.getBoolean(KEY_PRORATION_SWITCH);
        if(!prorationSwitch){
            getView().setVisible(Boolean.FALSE, new String[]{KEY_PRORATIONSTARTNAME,KEY_PRORATIONENDNAME});
            TextEdit start=getControl(KEY_PRORATIONSTARTNAME);
            TextEdit end=getControl(KEY_PRORATIONENDNAME);
            start.setMustInput(false);
            end.setMustInput(false);
        }else {
            getView().setVisible(Boolean.TRUE, new String[]{KEY_PRORATIONSTARTNAME,KEY_PRORATIONENDNAME});
            TextEdit start=getControl(KEY_PRORATIONSTARTNAME);
            TextEdit end=getControl(KEY_PRORATIONENDNAME);
            start.setMustInput(true);
            end.setMustInput(true);
        }
        String fetchSource = dataEntity.getString(CHANGE_FETCH_SOURCE);
        if(SWCStringUtils.isEmpty(fetchSource)) {
            return;
        }
        Map<String, Map<String, String>> propertyMap = assemblePropertyMap();
        Map<String, String> propertyNameMap = propertyMap.get("nameMap");
        String startField=dataEntity.getString(KEY_PRORATIONSTARTFIELD);
        String endField=dataEntity.getString(KEY_PRORATIONENDFIELD);
        getModel().setValue(KEY_PRORATIONSTARTNAME, propertyNameMap.get(startField));
        getModel().setValue(KEY_PRORATIONENDNAME, propertyNameMap.get(endField));
    }
    /**
    * 清除按天折算字段
    */
    private void cleanProrationFieldValue() {
        // Codes and names are cleared together so a name never points at a code from an old
        // source.
        getModel().setValue(KEY_PRORATIONSTARTFIELD, null);
        getModel().setValue(KEY_PRORATIONENDFIELD, null);
        getModel().setValue(KEY_PRORATIONSTARTNAME, null);
        getModel().setValue(KEY_PRORATIONENDNAME, null);
    }

    /**
     * 设置组合条件逻辑按钮名称
     */
    private void initConditionLogicBtnName() {
        // Button text is supplied only for the current request language, keyed by the language
        // name under "text".
        Map<String, Object> andArgMap = new HashMap<>(1);
        Map<String, Object> andNameMap = new HashMap<>(1);
        Map<String, Object> orArgMap = new HashMap<>(1);
        Map<String, Object> orNameMap = new HashMap<>(1);
        String langKey = RequestContext.get().getLang().name();
        andNameMap.put(langKey, ConditionLogicTypeEnum.AND.getName().getLocaleString().getLocaleValue());
        andArgMap.put("text", andNameMap);
        getView().updateControlMetadata(BTN_AND, andArgMap);
        orNameMap.put(langKey, ConditionLogicTypeEnum.OR.getName().getLocaleString().getLocaleValue());
        orArgMap.put("text", orNameMap);
        getView().updateControlMetadata(BTN_OR, orArgMap);
    }
    
    /**
     * 取数维度变更后,将不关联的人员信息、任务信息、项目信息相关内容一次性从关联信息中清除掉
     */
    private void clearFilterEntryByDimensionality() {
        // Two passes: first collect the fetch item codes used as values, then look up the
        // dimensionality of each item's own configuration. Under dimensionality "1", a fetch item
        // from a configuration of another dimensionality loses its value; person values are
        // cleared under "1" and task values under "0".
        String dimensionality = getModel().getDataEntity().getString(CHANGE_DIMENSIONALITY);
        DynamicObjectCollection conditionEntry = getModel().getEntryEntity(RELATION_ENTITY);
        if(SWCListUtils.isEmpty(conditionEntry)) {
            return;
        }
        //组装关联信息中取数项目字段
        List<String> fetchItemCodeList = new ArrayList<>(10);
        for(DynamicObject dyObj : conditionEntry) {
            String valueType = dyObj.getString(KEY_VALUETYPE);
            String filtervalue = dyObj.getString(KEY_COMPAREVALUE);
            if(SWCStringUtils.equals(ConditionValueTypeEnum.TYPE_FTITEM.getCode(), valueType) && SWCStringUtils.isNotEmpty(filtervalue)) {
                fetchItemCodeList.add(filtervalue);
            }
        }
        Map<String, String> fetchItemDimenMap = assembleFetchItemDimenMap(fetchItemCodeList);
        for(int i = 0; i < conditionEntry.size(); i++) {
            DynamicObject dyObj = conditionEntry.get(i);             
            String valueType = dyObj.getString(KEY_VALUETYPE);
            String filtervalue = dyObj.getString(KEY_COMPAREVALUE);
            
            if(SWCStringUtils.equals(ConditionValueTypeEnum.TYPE_FTITEM.getCode(), valueType) && SWCStringUtils.isNotEmpty(filtervalue)) {
                String itemDimen = fetchItemDimenMap.get(filtervalue);
                if(SWCStringUtils.equals("1", dimensionality) && !SWCStringUtils.equals(dimensionality, itemDimen)) {
                    this.clearFilterEntryField(i, KEY_COMPAREVALUETEXT, KEY_COMPAREVALUE);
                }
            }
            boolean noMatchFlag = (SWCStringUtils.equals(ConditionValueTypeEnum.TYPE_PERSON.getCode(), valueType) && SWCStringUtils.equals(dimensionality, "1")) 
                    || (SWCStringUtils.equals(ConditionValueTypeEnum.TYPE_TASK.getCode(), valueType) && SWCStringUtils.equals(dimensionality, "0"));
            if(noMatchFlag) {
                this.clearFilterEntryField(i, KEY_COMPAREVALUETEXT, KEY_COMPAREVALUE, KEY_COMPAREVALUETYPE, KEY_VALUETYPE);
            }
        }
    }
    
    /**
     * Maps each fetch item unique code to the dimensionality of the configuration it belongs to;
     * when a code occurs twice the later record wins, since put overwrites.
     */
    private Map<String, String> assembleFetchItemDimenMap(List<String> fetchItemCodeList) {
        Map<String, String> fetchItemMap = new HashMap<>(16);
        FetchConfigHelper fetchConfigHelper = new FetchConfigHelper();
        DynamicObject[] dynamicObjects = fetchConfigHelper.selectFetchItemListByCode(fetchItemCodeList);
        if(dynamicObjects.length == 0) {
            return fetchItemMap;
        }
        for (DynamicObject dyObj : dynamicObjects) {
            String uniquecode = dyObj.getString("fetchitem.uniquecode");
            String dimensionality = dyObj.getString("fetchconfig.dimensionality");
            fetchItemMap.put(uniquecode, dimensionality);
        }
        return fetchItemMap;
    }
    /**
     * 判断比较值类型是否发生变化，若更改则清空
     * @param index
     * @param conditionEntry
     */
    private void checkEntryCompareValueType(int index, DynamicObjectCollection conditionEntry) {
        // Clears the value type and value when the row's type is no longer allowed for its
        // operator and field type. Equal and not-equal rows holding several ';'-separated values
        // lose the value too.
        DynamicObject entryObj = conditionEntry.get(index);
        String valueType = entryObj.getString(KEY_VALUETYPE);
        String fieldType = entryObj.getString(KEY_FIELDTYPE);
        String compareTypeValue = entryObj.getString(KEY_COMPARETYPEVALUE);
        String compareValue = entryObj.getString(KEY_COMPAREVALUE);
        DynamicObject dataEntity = getModel().getDataEntity();
        String dimensionality = dataEntity.getString(CHANGE_DIMENSIONALITY);
        String calingFetch = dataEntity.getString(CHANGE_FETCH_CAL);
        boolean checkFlag = checkHasSameCompareValueType(compareTypeValue, valueType, fieldType, dimensionality, calingFetch);
        if(!checkFlag) {
            this.cleanEntryRowData(index, KEY_COMPAREVALUETYPE, KEY_VALUETYPE, KEY_COMPAREVALUETEXT, KEY_COMPAREVALUE);
        }
        boolean checkMultiData = (SWCStringUtils.equals(RuleOperatorEnum.EQUAL.getValue(), compareTypeValue) 
                || SWCStringUtils.equals(RuleOperatorEnum.NOT_EQUAL.getValue(), compareTypeValue)) && compareValue != null && compareValue.contains(";");
        if(checkMultiData) {
            this.cleanEntryRowData(index, KEY_COMPAREVALUETEXT, KEY_COMPAREVALUE);
        }
    }
    
    /**
     * 判断比较值类型是否发生变化
     * @param compareType
     * @param valueType
     * @param fieldType
     * @param dimensionality
     * @return true:没有发生变化，可以保存数据： false:比较值类型发生了变化，无效的不能在保存
     */
    private boolean checkHasSameCompareValueType(String compareType, String valueType, String fieldType, String dimensionality, String calingFetch) {
        // Example: if the operator allows fixed and person values but the field type only fixed
        // values, the intersection is fixed alone, and a row with person value type returns false.
        // An empty list on either side also returns false.
        List<ConditionValueTypeEnum> valueTypeList1 = ConditionFieldTypeEnum.getValueTypeByCondition(compareType, calingFetch, dimensionality);
        List<ConditionValueTypeEnum> valueTypeList2 = ConditionFieldTypeEnum.getValueTypeByFieldType(fieldType, calingFetch, dimensionality);
        if(SWCListUtils.isEmpty(valueTypeList1)) {
            return false;
        }
        if(SWCListUtils.isEmpty(valueTypeList2)) {
            return false;
        }
        List<ConditionValueTypeEnum> tempList = valueTypeList1.stream().filter(single1 -> valueTypeList2.contains(single1)).collect(Collectors.toList());
        if(SWCListUtils.isEmpty(tempList)) {
            return false;
        }
        for(ConditionValueTypeEnum single : tempList) {
            if(SWCStringUtils.equals(single.getCode(), valueType)) {
                return true;
            }
        }
        return false;
    }
  /**
   * 判断条件、比较类型，比较值录入之前校验前置字段是否已选择
   * @param row 当前行分录
   * @param key 按钮值
   * @return
   */
    private boolean checkConditionField(DynamicObject row, String key) {
        // Returns true after showing a tip, meaning the click is blocked: operator needs a field,
        // value type needs an operator and value needs a value type.
        String field = row.getString(KEY_FIELDNAME);
        String compareType = row.getString(KEY_COMPARETYPE);
        String compareValueType = row.getString(KEY_COMPAREVALUETYPE);
        if (SWCStringUtils.equals(key, KEY_COMPARETYPE) && SWCStringUtils.isEmpty(field)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择条件字段。", "FetchConfigEdit_59", SYSTEM_TYPE, new Object[0]));
            return true;
        }
        if (SWCStringUtils.equals(key, KEY_COMPAREVALUETYPE) && SWCStringUtils.isEmpty(compareType)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择判断条件。", "FetchConfigEdit_68", SYSTEM_TYPE, new Object[0]));
            return true;
        }
        if (SWCStringUtils.equals(key, KEY_COMPAREVALUETEXT) && SWCStringUtils.isEmpty(compareValueType)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择比较值类型。", "FetchConfigEdit_69", SYSTEM_TYPE, new Object[0]));
            return true;
        }
        return false;
    }
    
    /**
     * 判断条件切换源字段时同时更新绑定数据
     * @param entryIndex
     * @param returnData
     * @param isFilterBaseData
     */
    private void setConditionEntryField(int entryIndex, String returnData, boolean isFilterBaseData) {
        // 从分录树返回值获取字段名，并且处理字段类型
        Map<String, Map<String, String>> propertyMap = this.assemblePropertyMap();
        // The property map is read from the page cache that getTreeNodes filled when the tree was
        // opened.
        Map<String, String> propertyClassMap = propertyMap.get("codeMap");
        String queryId=this.getModel().getDataEntity().getString("fetchsource.id");
        // Example: "{src.org}" becomes "src.org" and the short name "org"; for an id-typed field
        // other than id or boid ".id" is added, giving "src.org.id".
        String fullFieldName = returnData.replace('{', ' ').replace('}', ' ').trim();
        String fieldName = fullFieldName.substring(fullFieldName.indexOf('.') + 1);
        String fieldType = propertyClassMap.get(fieldName);
        if (SWCStringUtils.isNotEmpty(fieldType) && !SWCStringUtils.equals("id", fieldName)
                && SWCStringUtils.equals(ConditionFieldTypeEnum.TYPE_ID.getCode(), fieldType)
                && !SWCStringUtils.equals("boid", fieldName)) {
            fullFieldName = fullFieldName + ".id";
        }
        //Long类型按Id类型处理
        if (ConditionFieldTypeEnum.TYPE_LONG.getCode().equals(fieldType)) {
            fieldType = ConditionFieldTypeEnum.TYPE_ID.getCode();
        }
        // A null row info means the field was rejected, so the row keeps its old field.
        Map<String, String> rowMap = this.getRowInfo(fullFieldName, queryId, new ArrayList<>(0), isFilterBaseData);
        if(rowMap == null) {
            return;
        }
        String fieldAlias = rowMap.get("fieldAlias");
        String displayName = rowMap.get("displayName");
        getModel().setValue(KEY_FIELDNAME, displayName, entryIndex);
        getModel().setValue(KEY_FILTERFIELD, fieldAlias, entryIndex);
        getModel().setValue(KEY_FIELDTYPE, fieldType, entryIndex);
        
    }
    /**
	     * 组装条件逻辑代码
	* @param conditionLogicText
	* @return
	 */
	private String assembleConditionLogicCode(String conditionLogicText) {
		// replaceAll treats the localized words as regex patterns; e.g. "T01 并且 T02" becomes "T01
		// " followed by the AND enum word and " T02".
		String conditionLogicCode = conditionLogicText.replaceAll(ResManager.loadKDString("并且", "FetchConfigEdit_39", SYSTEM_TYPE, new Object[0]), 
				ConditionLogicTypeEnum.AND.getWord()).replaceAll(ResManager.loadKDString("或者", "FetchConfigEdit_40", SYSTEM_TYPE, new Object[0]),ConditionLogicTypeEnum.OR.getWord());
		return conditionLogicCode;
	}
    /**
     * 刷新分录行中指定字段的显示
     * @param index
     * @param fields
     */
    private void updateField(int index, String... fields) {
        // Only refreshes the listed cells of one row; no value is changed.
        this.getModel().beginInit();
        for (String field : fields) {
            this.getView().updateView(field, index);
        }
        this.getModel().endInit();
    }
    /**
	     * 组合条件表达式
	* @param key
	 */
	private void fillConditionLogic(String key) {
		// Inserts the token at the caret of the custom logic text through FormulaEditHelper;
		// brackets are inserted literally.
		String name = "";
		switch (key) {
		case BTN_AND:
			name = ResManager.loadKDString("并且", "FetchConfigEdit_39", SYSTEM_TYPE, new Object[0]);
			break;
		case BTN_OR:
			name = ResManager.loadKDString("或者", "FetchConfigEdit_40", SYSTEM_TYPE, new Object[0]);
			break;
		case BTN_LEFT:
			name = "(";
			break;
		case BTN_RIGHT:
			name = ")";
			break;
		default:
			break;
		}
		FormulaEditHelper.insertExpression(this.getView(), key, KEY_CONDITIONLOGICTEXT, name);
	}
	/**
	 * 设置条件逻辑代码
	 */
	private void setConditionLogic() {
	    // For non-custom types the code and text are rebuilt from row order, e.g. rows T01 and T02
	    // give "T01 " then the type's word and "T02 ". Custom logic text is left for the user to
	    // edit.
	    DynamicObject dataEntity = getModel().getDataEntity();
		String conditionLogicType= dataEntity.getString(KEY_RADIOGROUPFIELD);
		DynamicObjectCollection relationCollection = getModel().getEntryEntity("relationentity");
		StringBuilder conditionLogicSb = new StringBuilder();
		StringBuilder conditionLogicTextSb = new StringBuilder();
		if(!SWCListUtils.isEmpty(relationCollection)) {
			for(int index = 0; index < relationCollection.size(); index++) {
				DynamicObject dynamicObject = relationCollection.get(index);
				String conditionNumber = dynamicObject.getString("conditionnumber");
				if(index==0){
					conditionLogicSb.append(conditionNumber).append(' ');
					conditionLogicTextSb.append(conditionNumber).append(' ');
				}else {
					conditionLogicSb.append(ConditionLogicTypeEnum.getByCode(conditionLogicType).getWord()).append(' ').append(conditionNumber).append(' ');
					conditionLogicTextSb.append(ConditionLogicTypeEnum.getByCode(conditionLogicType).getDesc()).append(' ').append(conditionNumber).append(' ');
				}
			}
		}
		if(!SWCStringUtils.equals(ConditionLogicTypeEnum.CUST.getCode(), conditionLogicType)) {
		    getModel().setValue("conditionlogiccode", conditionLogicSb.toString());
		    getView().updateView("conditionlogiccode");
		    getModel().setValue("conditionlogictext", conditionLogicTextSb.toString());
		    getView().updateView("conditionlogictext");
		}
		
	}
    /**
     * 初始化展示页面
     *
     */
    private void showInitPage() {
        // Calculation-fetch switch is shown only for dimensionality "0"; number, areatype and
        // country are locked once enable is "1" or "0". Dimensionality "1" also forces both
        // switches off and hides proration.
        String dimensionality = (String)this.getModel().getValue(CHANGE_DIMENSIONALITY);
        boolean calPerson = StringUtils.equals(dimensionality, "0");
        boolean taskDimensionality = StringUtils.equals(dimensionality, "1");
        this.getView().setVisible(calPerson, new String[]{CHANGE_FETCH_CAL});
        String enable = getModel().getDataEntity().getString("enable");
        boolean proration = getModel().getDataEntity().getBoolean(KEY_PRORATION_SWITCH);
        boolean enableStatus = SWCStringUtils.equals(enable, "1") || SWCStringUtils.equals(enable, "0");
        this.getView().setEnable(!enableStatus, new String[]{"number", "areatype", "country"});
        if (taskDimensionality) {
            this.getModel().setValue(CHANGE_FETCH_CAL, 0);
            this.getModel().setValue(KEY_PRORATION_SWITCH, 0);
            this.getView().setVisible(Boolean.FALSE, new String[]{KEY_PRORATION_SWITCH,KEY_PRORATIONSTARTNAME,KEY_PRORATIONENDNAME});
        }else {
            this.getView().setVisible(Boolean.TRUE, new String[]{KEY_PRORATION_SWITCH});
            if(proration){
                this.getView().setVisible(Boolean.TRUE, new String[]{KEY_PRORATIONSTARTNAME,KEY_PRORATIONENDNAME});
            }
        }
        this.checkAreaType();
    }
    
    /**
     * Inverse of assembleConditionLogicCode: stored enum words are turned back into their display
     * texts.
     */
    private void initConditionLogicData() {
        //组合条件
        setConditionLogicTextVisible();
        String conditionLogicCode = getModel().getDataEntity().getString("conditionlogiccode");
        if(SWCStringUtils.isNotEmpty(conditionLogicCode)) {
            String conditionLogicText = conditionLogicCode.replaceAll(ConditionLogicTypeEnum.AND.getWord(), ConditionLogicTypeEnum.AND.getDesc()).replaceAll(ConditionLogicTypeEnum.OR.getWord(), ConditionLogicTypeEnum.OR.getDesc());
            getModel().setValue(KEY_CONDITIONLOGICTEXT, conditionLogicText);
        }
    }
    
    /**
     * Logic type "3" shows the free-text field and its four buttons and refreshes the AND and OR
     * labels.
     */
    private void setConditionLogicTextVisible() {
        String conditionLogic = (String)getModel().getValue(KEY_RADIOGROUPFIELD);
        if(SWCStringUtils.equals("3", conditionLogic)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{KEY_CONDITIONLOGICTEXT, BTN_AND, BTN_OR, BTN_LEFT, BTN_RIGHT});
            initConditionLogicBtnName();
        }else {
            this.getView().setVisible(Boolean.FALSE, new String[]{KEY_CONDITIONLOGICTEXT, BTN_AND, BTN_OR, BTN_LEFT, BTN_RIGHT});
        }
    }
    /**
     * 清空表格中一行的多个字段值
     * @param index
     * @param fields
     */
    private void cleanEntryRowData(int index, String... fields) {
        // Writes happen inside one init block and each cell is refreshed explicitly.
        this.getModel().beginInit();
        for (String field : fields) {
            this.getModel().setValue(field, null, index);
            this.getView().updateView(field, index);
        }
        this.getModel().endInit();
    }
    /**
     * Picks the value input by field type and value type. Id fields: person and task use the combo
     * popup, fixed values use an F7 on the field's own entity (or the popup when none is known),
     * fetch items use the item list. Enum takes only fixed values. Date, String and BigDecimal
     * accept fixed values, fetch items and support items.
     */
    private void openCompareValueForm(String caption, DynamicObject row, String key) {
        String fieldType = row.getString(KEY_FIELDTYPE);
        String compareValueType = row.getString(KEY_VALUETYPE);
        String fetchSource = this.getModel().getDataEntity().getDynamicObject(CHANGE_FETCH_SOURCE).getString("id");
        String fieldCode = row.getString(KEY_FILTERFIELD);
        String selectedData = row.getString(KEY_COMPAREVALUE);
        String compareType=row.getString(KEY_COMPARETYPEVALUE);
        Map<String, Map<String, String>> propertyMap = this.assemblePropertyMap();
        Map<String, String> sourceMap = propertyMap.get("sourceMap");
        boolean isMultiSelect = ConditionFieldTypeEnum.getMultiSelectByCompareType(compareType);
        switch (fieldType) {
            case "Id":
                //人员参数
                if (SWCStringUtils.equals(ConditionValueTypeEnum.TYPE_PERSON.getCode(), compareValueType)) {
                    openCompareTypeComboForm(caption, row, "person", fetchSource, fieldCode,"");
                    break;
                }
                //任务参数
                if (SWCStringUtils.equals(ConditionValueTypeEnum.TYPE_TASK.getCode(), compareValueType)) {
                    openCompareTypeComboForm(caption, row, "task", fetchSource, fieldCode,"");
                    break;
                }
                //固定值
                if (SWCStringUtils.equals(ConditionValueTypeEnum.TYPE_FIXED.getCode(), compareValueType)) {
                    String f7Source;
                    //字段标识为"id","boid"时，认为是本表字段，不是跨表
                    if (SWCStringUtils.equals("id", fieldCode) || SWCStringUtils.equals("boid", fieldCode)) {
                        f7Source = fetchSource;
                    }else {
                        //跨表字段从sourceMap缓存中取得实体标识
                        f7Source = sourceMap.get(fieldCode);
                    }
                    if(SWCStringUtils.isNotEmpty(f7Source)) {
                        MainEntityType mainEntity = EntityMetadataCache.getDataEntityType(f7Source);
                        if (mainEntity instanceof QueryEntityType) {
                            f7Source = ((QueryEntityType) mainEntity).getEntityName();
                        }
                        this.getPageCache().put(KEY_F7SOURCE, f7Source);
                        openSourceFieldF7(f7Source, fieldType, isMultiSelect, selectedData);
                    }else {
                        openCompareTypeComboForm(caption, row, key, fetchSource, fieldCode,"");
                    }
                    break;
                }
                //取数项目
                if (SWCStringUtils.equals(ConditionValueTypeEnum.TYPE_FTITEM.getCode(), compareValueType)) {
                    openSourceFieldF7("hsbs_fetchitem", fieldType, isMultiSelect, selectedData);
                    break;
                }
                break;
            case "Enum":
                //固定值
                if (SWCStringUtils.equals(ConditionValueTypeEnum.TYPE_FIXED.getCode(), compareValueType)) {
                    openCompareTypeComboForm(caption, row, key, fetchSource, fieldCode,"");
                }
                break;
            case "Date":
            case "String":
            case "BigDecimal":
                //固定值
                if (SWCStringUtils.equals(ConditionValueTypeEnum.TYPE_FIXED.getCode(), compareValueType)) {
                    openCompareTypeComboForm(caption, row, key, fetchSource, fieldCode,"");
                    break;
                }
                //取数项目
                if (SWCStringUtils.equals(ConditionValueTypeEnum.TYPE_FTITEM.getCode(), compareValueType)) {
                    openSourceFieldF7("hsbs_fetchitem", fieldType, isMultiSelect, selectedData);
                    break;
                }
                //支持项目
                if (SWCStringUtils.equals(ConditionValueTypeEnum.TYPE_SPITEM.getCode(), compareValueType)) {
                    openSourceFieldF7("hsbs_supportitem", fieldType, isMultiSelect, selectedData);
                    break;
                }
                break;
            default:
                break;
        }
    }
    /**
     * The area filter comes first and a missing country aborts. Item lists are limited to matching
     * data types, status C and enable "1". Fetch items must also relate to the current
     * dimensionality and not be used in the fetched-field grid. Stored unique codes are turned
     * back into ids so current values show as preselected.
     */
    private void openSourceFieldF7(String entity,String fieldType, boolean isMultiSelect,String selectedData) {
        List<QFilter> filterList = new ArrayList<>(1);
        if(!setCountryFilter(filterList)) {
            return;
        }
        ListShowParameter showParameter = ShowFormHelper.createShowListForm(entity, isMultiSelect);
        if (SWCStringUtils.equals(entity, "hsbs_fetchitem") || SWCStringUtils.equals(entity, "hsbs_supportitem")) {
            ListFilterParameter listFilterParameter = showParameter.getListFilterParameter();
            Set<Long> matchTypeIdSet;
            if(SWCStringUtils.equals(fieldType, CalDataTypeEnum.DATE.getCode())){
                matchTypeIdSet = CalDataTypeEnum.DATE.getMatchTypeIdSet();
            }else if(SWCStringUtils.equals(fieldType, CalDataTypeEnum.BIGDECIMAL.getCode())){
                matchTypeIdSet = CalDataTypeEnum.BIGDECIMAL.getMatchTypeIdSet();
            }else if(CalDataTypeEnum.LONG.getCode().equals(fieldType)){
                matchTypeIdSet = CalDataTypeEnum.LONG.getMatchTypeIdSet();
            }else {
                matchTypeIdSet = CalDataTypeEnum.STRING.getMatchTypeIdSet();
            }
            List<QFilter> qFilters = listFilterParameter.getQFilters();
            qFilters.add(new QFilter("datatype", "in", matchTypeIdSet));
            qFilters.add(new QFilter("status", "=", "C"));
            qFilters.add(new QFilter("enable", "=", "1"));
            if (SWCStringUtils.equals(entity, "hsbs_fetchitem")) {
                String dimensionality = (String)this.getView().getModel().getValue("dimensionality");

                List<Long> relatedFetchItemId = FetchConfigHelper.getRelatedFetchItemIdByDimensionality(dimensionality);
                qFilters.add(new QFilter("datatype", "in", matchTypeIdSet));
                qFilters.add(new QFilter("id", "in", relatedFetchItemId));
                
                DynamicObjectCollection filterEntry = getModel().getEntryEntity("fetchfieldentry");
                if (!SWCListUtils.isEmpty(filterEntry)) {
                    List<Long> fetchItemIdList =filterEntry.stream().map(single -> (Long)single.getLong("fetchitem.id")).collect(Collectors.toList());
                    if(!SWCListUtils.isEmpty(fetchItemIdList)) {
                        qFilters.add(new QFilter("id", "not in" ,fetchItemIdList));
                    }
                }
            }
            qFilters.addAll(filterList);
            selectedData = FetchConfigHelper.getItemIdByEntityAndUniquecode(entity, selectedData);
        }
        if (SWCStringUtils.isNotEmpty(selectedData)) {
            // Several preselected values arrive as one ';'-separated string.
            String[] ids = selectedData.split(";");
            showParameter.setSelectedRows(ids);
        }
        CloseCallBack closeCallBack = new CloseCallBack(this, entity);
        showParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm((FormShowParameter)showParameter);        
    }
    /**
     * 比较类型类型打开弹框
     * @param caption
     * @param row
     * @param key
     */
    private void openCompareTypeComboForm(String caption, DynamicObject row,String key,String fetchSource, String fieldCode, String dimensionality) {
        //源字段类型
        String fieldType = row.getString(KEY_FIELDTYPE);
        //判断条件
        String compareType = row.getString(KEY_COMPARETYPEVALUE);
        //固定值
        String compareValue = row.getString(KEY_COMPAREVALUE);
        //参数类型   值来源类型
        String compareValueType = row.getString(KEY_VALUETYPE);
        // isBaseDataField turns false only for an Id field opened for its operator when neither
        // the source itself nor sourceMap supplies an entity.
        String calingFetch = getModel().getDataEntity().getString(CHANGE_FETCH_CAL);
        Boolean isBaseDataField = Boolean.TRUE;
        if ("comparetype".equals(key) && "Id".equals(fieldType)) {
            Map<String, Map<String, String>> propertyMap = this.assemblePropertyMap();
            Map<String, String> sourceMap = propertyMap.get("sourceMap");
            String f7Source;
            //字段标识为"id","boid"时，认为是本表字段，不是跨表
            if (SWCStringUtils.equals("id", fieldCode) || SWCStringUtils.equals("boid", fieldCode)) {
                f7Source = fetchSource;
            }else {
                //跨表字段从sourceMap缓存中取得实体标识
                f7Source = sourceMap.get(fieldCode);
            }
            if(SWCStringUtils.isEmpty(f7Source)) {
                isBaseDataField =false;
            }
        }
        // The popup gets every row value it needs as custom parameters and returns its choice to
        // closedCallBack under the same key.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setCaption(caption);
        showParameter.setFormId("hsbs_combovalueinput");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        //自定义参数 字段类型
        showParameter.setCustomParam("fieldType", fieldType);
        //自定义参数 字段页签
        showParameter.setCustomParam("field", key);
        //自定义参数 判断条件
        showParameter.setCustomParam("compareType", compareType);
        //自定义参数 实体标识
        showParameter.setCustomParam("fetchSource", fetchSource);
        //自定义参数 字段名称
        showParameter.setCustomParam("fieldCode", fieldCode);
        //自定义参数 取数维度
        showParameter.setCustomParam("dimensionality", dimensionality);
        //自定义参数 是否计算时取数
        showParameter.setCustomParam("calingFetch", calingFetch);
        //自定义参数 固定值
        showParameter.setCustomParam("compareValue", compareValue);
        //自定义参数 比较值类型
        showParameter.setCustomParam("compareValueType", compareValueType);
        showParameter.setCustomParam("isBaseDataField", isBaseDataField);
        CloseCallBack closeCallBack = new CloseCallBack(this, key);
        showParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(showParameter);        
    }
    
    private void setFetchItemsubjectVF7Filter(BeforeF7SelectEvent event) {
        // For areatype "2" a country must be chosen before items can be listed.
        if (StringUtils.equals((String)this.getModel().getValue("areatype"), "2")) {
            if (ObjectUtils.isEmpty(this.getModel().getValue("country"))) {
                this.getView().showErrorNotification(ResManager.loadKDString("请先设置国家/地区。", "FetchConfigEdit_14", "swc-hsbs-formplugin", new Object[0]));
                event.setCancel(true);
                return;
            } 
        } 
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("fetchfieldentry");
        List<String> list = new ArrayList<>(10);
        entryEntity.stream().forEach(param ->{
            String fetchItem = param.getString("fetchitem.number");
            if (StringUtils.isNotBlank(fetchItem)) {
                list.add(fetchItem);
            }
        });
        // Numbers of items already used in other rows are excluded; the focused row tells
        // getFilter which data type and own item to allow.
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        int focusRow = proxy.getEntryState("fetchfieldentry").getFocusRow();
        FormShowParameter parameter = event.getFormShowParameter();
        ListShowParameter listParameter = (ListShowParameter)parameter;
        ListFilterParameter listFilterParameter = listParameter.getListFilterParameter();
        List<QFilter> filterList = new ArrayList<>(10);
        if(!setCountryFilter(filterList)) {
            return;
        }
        QFilter qFilter = getFilter(focusRow, list);
        List<QFilter> qFilters = listFilterParameter.getQFilters();
        qFilters.add(qFilter);
        qFilters.addAll(filterList);
        listParameter.setListFilterParameter(listFilterParameter);
        listParameter.setCloseCallBack(new CloseCallBack(this, "fetchitem"));
    }
    
    /**
     * setQFilters replaces any existing filters, so the source list shows only the three listed
     * model types.
     */
    private void setFetchSourcesF7Filter(BeforeF7SelectEvent event) {
        List<QFilter> filterList = new ArrayList<>(10);
        QFilter qFilter = new QFilter("modeltype","in",new String[]{"QueryListModel","BaseFormModel","BillFormModel"});
        filterList.add(qFilter);
        ListShowParameter showParameter = (ListShowParameter)event.getFormShowParameter();
        showParameter.getListFilterParameter().setQFilters(filterList);
    }
    
    
    /**
     * The data-type set starts with the string id and adds the date or numeric id by the row's
     * data type; Id rows use only the LONG db id. Summary fetch adds the numeric id and removes
     * the date id, so a Date row then allows string and numeric items.
     */
    private QFilter getFilter(int focusRow, List<String> list) {
        QFilter filter = new QFilter("enable", "in", "1");
        DynamicObject dy = getModel().getEntryRowEntity("fetchfieldentry", focusRow);
        if (dy == null)
            return filter; 
        String datatype = dy.getString("datatype");
        //数据类型组装id
        Set<Long> dateTypeIds = Sets.newHashSetWithExpectedSize(2);
        dateTypeIds.add(1030L);//字符串
        if (StringUtils.equals(CalDataTypeEnum.DATE.getCode(), datatype)) {
            dateTypeIds.add(1050L);//日期
        } else if (StringUtils.equals(CalDataTypeEnum.BIGDECIMAL.getCode(), datatype)) {
            dateTypeIds.add(1010L);//数值
        } else if ("Id".equals(datatype)) {
            dateTypeIds.clear();
            dateTypeIds.add(Long.valueOf(DataTypeEnum.LONG.getDbId()));
        } 
        boolean sumfetch = ((Boolean)this.getView().getModel().getDataEntity().getBoolean("sumfetch")).booleanValue();
        
        if (sumfetch) {
            dateTypeIds.add(1010L);
            dateTypeIds.remove(1050L);
        } 
        filter.and("datatype", "in", dateTypeIds);
        
        // The row's own current item is removed from the excluded numbers so it stays selectable.
        long id = dy.getLong("fetchitem.id");
        if (id != 0L) {
            String number = dy.getString("fetchitem.number");
            list.remove(number);
        } 
        // Only an enabled configuration passes its own id; otherwise 0 is used when fetching the
        // related item ids to exclude.
        Object enable = this.getView().getModel().getValue("enable");
        long fetchConfigId = 0L;
        if (SWCObjectUtils.equals(enable, "1"))
            fetchConfigId = ((Long)this.getView().getModel().getValue("id")).longValue(); 
        filter.and("number", "not in", list);
        List<Long> FetchItemIdList = FetchConfigHelper.getRelatedFetchItemIdByFetchConfigId(fetchConfigId); 
        filter.and("id", "not in", FetchItemIdList);
        return filter;
    }
    /**
     * 设置取数项目和取数来源的国家/地区限制
     * @param filterList
     */
    private boolean setCountryFilter(List<QFilter> filterList) {
        //集团级的只能选择集团级的
        String areaType = (String)getModel().getValue("areatype");
        // Returns false after an error when a country is needed but missing; callers abort opening
        // the list.
        if(SWCStringUtils.equals(areaType, "1")) {
            filterList.add(new QFilter("areatype", "=", areaType));
            return true;
        }
        //国家地区级的按所选国家/地区过滤
        DynamicObject country = (DynamicObject)this.getModel().getValue("country");
        if(country == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("请先设置国家/地区。", "FetchConfigEdit_14", "swc-hsbs-formplugin", new Object[0]));
            return false;
        }
        QFilter qFilter = AreaHelper.addAreaFilter(country.getLong("id"), areaType);
        filterList.add(qFilter);
        return true;
    }
    /**
     * The old value becomes the confirm's custom value and comes back through getCustomVaule, so a
     * No can restore it.
     */
    private void openChangeConfirm(String oldValue,String type,String msg) {
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(type, this);
        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        this.getView().showConfirm(msg, "", options, ConfirmTypes.Default, confirmCallBacks, null, oldValue);
    }
    /**
     * Its custom value is empty because a No always resets the switch to false.
     */
    private void openFetchCalculationChangeConfirm() {
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(CHANGE_FETCH_CAL, this);
        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        String msg = ResManager.loadKDString("计算时取数会影响计算性能，请谨慎开启，是否继续？", "FetchConfigEdit_19", SYSTEM_TYPE, new Object[0]);
        this.getView().showConfirm(msg, null, options, ConfirmTypes.Default, confirmCallBacks, null, "");
    }
    
    /**
     * Clears fetch items and relation values that no longer fit the area type and country; only
     * the relation side collects codes here, so fetched-field rows are judged directly on their
     * linked items.
     */
    private void clearFetchField() {
        DynamicObjectCollection filterEntity = getModel().getEntryEntity(RELATION_ENTITY);
        DynamicObjectCollection fieldEntity = getModel().getEntryEntity("fetchfieldentry");
        long countryId=getModel().getDataEntity().getLong("country.id");
        String configAreaType = getModel().getDataEntity().getString("areatype");
        //判断取数对应的取数项目国家是否匹配
        clearFieldEntryNotMatch(fieldEntity, countryId, configAreaType);
        //组装取数和支持项目
        List<String> fetchItemIdList = new ArrayList<>(10);
        List<String> spItemIdList = new ArrayList<>(10);
        assembleFetchAndSpItemIdList(null, filterEntity, fetchItemIdList, spItemIdList);
        //组装条件取数项目Map
        Map<String, DynamicObject> fetchItemDyObjMap = new HashMap<>(16);
        Map<String, DynamicObject> spItemDyObjMap = new HashMap<>(16);
        if(!SWCListUtils.isEmpty(fetchItemIdList)) {
            List<DynamicObject> fetchItemDyObjList = FetchConfigHelper.getFetchSpItemDyObjList(fetchItemIdList, "hsbs_fetchitem");
            if(!SWCListUtils.isEmpty(fetchItemDyObjList)) {
                // Duplicate unique codes keep the first record.
                fetchItemDyObjMap=fetchItemDyObjList.stream().collect(Collectors.toMap(mapKey -> mapKey.getString("uniquecode"), Function.identity(), (v1, v2) -> v1));
            }
        }
        if(!SWCListUtils.isEmpty(spItemIdList)) {
            List<DynamicObject> spItemDyObjList = FetchConfigHelper.getFetchSpItemDyObjList(spItemIdList, "hsbs_supportitem");
            if(!SWCListUtils.isEmpty(spItemDyObjList)) {
                spItemDyObjMap=spItemDyObjList.stream().collect(Collectors.toMap(mapKey -> mapKey.getString("uniquecode"), Function.identity(), (v1, v2) -> v1));
            }
        }
        clearFilterEntryNotMatch(filterEntity, countryId, configAreaType, fetchItemDyObjMap, spItemDyObjMap);
        getView().updateView(RELATION_ENTITY);
        updateConditionEntryEnable(filterEntity);
    }
    /**
     * 判断条件对应的取数项目国家是否匹配
     * @param filterEntity
     * @param countryId
     * @param configAreaType
     * @param fetchItemDyObjMap
     * @param spItemDyObjMap
     */
    private void clearFilterEntryNotMatch(DynamicObjectCollection filterEntity, long countryId, String configAreaType, Map<String, DynamicObject> fetchItemDyObjMap, Map<String, DynamicObject> spItemDyObjMap) {
        // Rule for each fetch item or support item value: with configuration area type "1", any
        // item of area type "2" is cleared; otherwise an item of area type "2" with a different
        // country is cleared. Codes that were not found are kept.
        for (int i = 0; i < filterEntity.size(); i++) {
            DynamicObject dynamicObject = filterEntity.get(i);
            String valueType = dynamicObject.getString(KEY_VALUETYPE);
            String compareValue = dynamicObject.getString(KEY_COMPAREVALUE);
            if (SWCStringUtils.equals(ConditionValueTypeEnum.TYPE_FTITEM.getCode(), valueType)) {
                DynamicObject fetchObj=fetchItemDyObjMap.get(compareValue);
                if(fetchObj == null) {
                    continue;
                }
                String fetchAreaType = fetchObj.getString("areatype");
                long filterItemCountryId = fetchObj.getLong("country.id");
                if (SWCStringUtils.equals(configAreaType, "1")) {
                    if(SWCStringUtils.equals(fetchAreaType, "2")) {
                        this.clearFilterEntryField(i, KEY_COMPAREVALUETEXT,KEY_COMPAREVALUE);
                    }
                    } else {
                        if (SWCStringUtils.equals(fetchAreaType, "2") && filterItemCountryId != countryId) {
                            this.clearFilterEntryField(i, KEY_COMPAREVALUETEXT,KEY_COMPAREVALUE);
                        }
                    }
                }
            if (SWCStringUtils.equals(ConditionValueTypeEnum.TYPE_SPITEM.getCode(), valueType)) {
                DynamicObject spObj = spItemDyObjMap.get(compareValue);
                if(spObj==null) {
                    continue;
                }
                String spAreaType = spObj.getString("areatype");
                long spCountryId = spObj.getLong("country.id");
                if (SWCStringUtils.equals(configAreaType, "1")) {
                    if(SWCStringUtils.equals(spAreaType, "2")) {
                        this.clearFilterEntryField(i, KEY_COMPAREVALUETEXT,KEY_COMPAREVALUE);
                    }
                    } else {
                        if (SWCStringUtils.equals(spAreaType, "2") && spCountryId != countryId) {
                            this.clearFilterEntryField(i, KEY_COMPAREVALUETEXT,KEY_COMPAREVALUE);
                        }
                    }
            }
        }
    }
    /**
     * 判断取数字段对应的取数项目国家是否匹配
     * @param fieldEntity
     * @param countryId
     * @param configAreaType
     */
    private void clearFieldEntryNotMatch(DynamicObjectCollection fieldEntity, long countryId, String configAreaType) {
        // Same matching rule as for relation values, applied to the linked fetch item of each
        // fetched-field row.
        if(SWCListUtils.isEmpty(fieldEntity)) {
            return;
        }
        for(int i = 0; i < fieldEntity.size(); i++) {
            DynamicObject fetchItem = fieldEntity.get(i).getDynamicObject("fetchitem");
            if(fetchItem ==null) {
                continue;
            }
            String areaType = fetchItem.getString("areatype");
            long itemCountryId = fetchItem.getLong("country.id");
            if (SWCStringUtils.equals(configAreaType, "1")) {
                if (SWCStringUtils.equals(areaType, "2")) {
                    this.getModel().setValue("fetchitem", null, i);
                }
            } else {
                if (SWCStringUtils.equals(areaType, "2") && itemCountryId != countryId) {
                    this.getModel().setValue("fetchitem", null, i);
                }
            }
        
        }
    }
    /**
     * 清空分录行指定字段的值
     * @param index
     * @param fields
     */
    private void clearFilterEntryField(int index, String... fields) {
        // Unlike cleanEntryRowData, these writes are not wrapped in beginInit/endInit and no cell
        // is refreshed here.
        for (String field : fields) {
            this.getModel().setValue(field, null, index);
        }
    }
    /**
     * 切换是否引用取数项目，如果是false的话，需要清空引用取数项目过滤
     */
    private void changeCalculationFetch() {
        // Rows are read from the grid's entry data. With the switch off, support-item values are
        // cleared and the logic type is set to the AND code, and the panel flexpanelap2 is shown
        // only while the switch is on.
        EntryGrid entryGrid = this.getControl(RELATION_ENTITY);
        DynamicObject[] dataEntitys = entryGrid.getEntryData().getDataEntitys();
        boolean calingFlag = getModel().getDataEntity().getBoolean(CHANGE_FETCH_CAL);
        if(!calingFlag) {
            for(int i = 0; i < dataEntitys.length; i++) {
                String valueType = dataEntitys[i].getString(KEY_VALUETYPE);
                getModel().beginInit();
                if(StringUtils.equals(valueType, ConditionValueTypeEnum.TYPE_SPITEM.getCode())) {
                    getView().getModel().setValue(KEY_COMPAREVALUETYPE, null, i);
                    getView().getModel().setValue(KEY_VALUETYPE, null, i);
                    getView().getModel().setValue(KEY_COMPAREVALUETEXT, null, i);
                    getView().getModel().setValue(KEY_COMPAREVALUE, null, i);
                }
                getModel().endInit();
            }
            getView().getModel().setValue(KEY_RADIOGROUPFIELD, FETCHCONFIG_CONDITIONLOGIC_TYPE_AND);
        }
        this.getView().setVisible(calingFlag, new String[]{"flexpanelap2"});
        this.getView().updateView(RELATION_ENTITY);
    }
    /**
     * 打开取数字段列表
     * @param entityId
     */
    private void openFieldTreeAddForm(String entityId) {
        DynamicObject baseObject = this.getModel().getDataEntity();
        DynamicObject queryObj = (DynamicObject)baseObject.get("fetchsource");
        if (ObjectUtils.isEmpty(queryObj)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择取数来源。", "FetchConfigEdit_13", SYSTEM_TYPE, new Object[0]));
            return;
        }
        // The column used to hide fields already added differs per grid, and the primary key field
        // is offered for relation and fetched-field rows only.
        DynamicObjectCollection collection = this.getModel().getEntryEntity(entityId);
        String fieldName = "field";
        boolean showId = false;
        if (SWCStringUtils.equals(entityId, "fetchsortentry")) {//取数排序
            fieldName = "sortfield";
        }else if (SWCStringUtils.equals(entityId, RELATION_ENTITY)) {//关联信息
            fieldName = "filterfield";
            showId = true;
        }else if ("fetchfieldentry".equals(entityId)) {
            showId = true;
        } 
        TreeNode fieldTreeNode = this.getTreeNodes(collection, queryObj, fieldName, showId);
        if (ObjectUtils.isEmpty(fieldTreeNode)) {
            this.getView().showTipNotification(ResManager.loadKDString("暂无可添加字段。", "FetchConfigEdit_12", SYSTEM_TYPE, new Object[0]));
            return;
        } 
        // 判断取数字段是否可以多选
        String isMultiSelect;
        // Only the fetched-field grid accepts several fields per pick; the others expect a single
        // node id.
        if (SWCStringUtils.equals("fetchfieldentry", entityId)) {
            isMultiSelect = "true";
        }else {
            isMultiSelect = "false";
        }
        this.showQueryForm(fieldTreeNode, isMultiSelect, entityId);
    }
    
    /**
     * 按天折算日期字段打开
     * @param field
     */
    private void openProrationDateFieldTree(String field) {
        // Proration dates hide no used fields and offer no primary key.
        DynamicObject baseObject = this.getModel().getDataEntity();
        DynamicObject queryObj = (DynamicObject)baseObject.get("fetchsource");
        if (ObjectUtils.isEmpty(queryObj)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择取数来源。", "FetchConfigEdit_13", SYSTEM_TYPE, new Object[0]));
            return;
        }
        TreeNode fieldTreeNode = this.getTreeNodes(null, queryObj, "", false);
        if (ObjectUtils.isEmpty(fieldTreeNode)) {
            this.getView().showTipNotification(ResManager.loadKDString("暂无可添加字段。", "FetchConfigEdit_12", SYSTEM_TYPE, new Object[0]));
            return;
        } 
        this.showQueryForm(fieldTreeNode, "false", field);
    }
    
    /**
     * Besides building the tree, caches the source's property map as JSON under "propertyMapStr";
     * assemblePropertyMap reads that cache later, so the tree must be opened before its result is
     * handled. Used fields are hidden as "rootPrefix.code", except in the relation grid, where one
     * field may serve several conditions.
     */
    private TreeNode getTreeNodes(DynamicObjectCollection collection, DynamicObject queryObj, String fieldName, boolean showId) {
        String queryPK = queryObj.getString("id");
        MainEntityType mainEntity = EntityMetadataCache.getDataEntityType(queryPK);
        if (mainEntity instanceof QueryEntityType) {
            mainEntity = EntityMetadataCache.getDataEntityType(((QueryEntityType) mainEntity).getEntityName());
        }
        Map<String, Map<String, String>> propertyMap = DataReaderHelper.getPropertyClassMap(mainEntity.getAllEntities());
        try {
            this.getPageCache().put("propertyMapStr", JSONUtils.toString(propertyMap));
        } catch (Exception exception) {
            logger.error("FetchConfigEdit_getTreeNodes_error", exception);
            throw new KDBizException(ExceptionUtils.getFullStackTrace(exception));
        }
        TreeNode parentEntityFieldTreeNode = buildTreeNodesByEntityType(mainEntity, showId);
        Set<String> fieldIdSet;
        String rootTablePrefix = parentEntityFieldTreeNode.getId().split(SHOW_FILED_SPLIT)[0];
        if (SWCStringUtils.equals(fieldName, KEY_FILTERFIELD) || CollectionUtils.isEmpty(collection)) {
            fieldIdSet = new HashSet<>(0);
        }else {
            fieldIdSet = new HashSet<>(collection.size());
            for (DynamicObject dynamicObject : collection) {
                fieldIdSet.add(rootTablePrefix + "." + dynamicObject.getString(fieldName));
            }
        }
        filterFields(parentEntityFieldTreeNode, fieldIdSet, propertyMap.get("codeMap"));
        return parentEntityFieldTreeNode;
    }
    /**
     * Builds the bill tree from metadata, including logical fields, with the primary key field
     * only when showId is set.
     */
    private static TreeNode buildTreeNodesByEntityType(MainEntityType mainEntityType, boolean showId) {
        QueryEntityTreeBuildParameter parameter = new QueryEntityTreeBuildParameter(mainEntityType);
        parameter.setIncludePKField(showId);
        parameter.setOnlyPhysicsField(false);
        parameter.setDynamicText(true);
        return QueryEntityParseHelper.buildBillTreeNodes(parameter, showId, ".id");
    }
    /**
     * Child lists are replaced with copy-on-write lists before iterating so nodes can be deleted
     * while they are walked; empty first-level branches are removed afterwards.
     */
    private void filterFields(TreeNode treeNode, Set<String> fieldIdSet, Map<String, String> propertyClassMap) {
        treeNode.setChildren(buildCopyOnWriteTreeNode(treeNode.getChildren()));
        List<TreeNode> parentNodeList = treeNode.getChildren();
        String rootTablePrefix = treeNode.getId().split(SHOW_FILED_SPLIT)[0];
        for (TreeNode childNode : parentNodeList) {
            childNode.setChildren(buildCopyOnWriteTreeNode(childNode.getChildren()));
            for (TreeNode gradeChildNode : childNode.getChildren()) {
                doFilterFields(treeNode, childNode, gradeChildNode, fieldIdSet, rootTablePrefix, propertyClassMap);
            } 
            if (CollectionUtils.isEmpty(childNode.getChildren())) {
                treeNode.deleteChildNode(childNode.getId());
            }
            delBranchWithoutLeaf(treeNode, childNode);
        }
    }
    private static List<TreeNode> buildCopyOnWriteTreeNode(List<TreeNode> nodes) {
        return Lists.newCopyOnWriteArrayList(nodes);
    }
    /**
     * A leaf is removed when its id is already used or its code is missing from the code map; a
     * parent emptied this way is removed from its own parent. Branches recurse one level deeper
     * each time.
     */
    private static void doFilterFields(TreeNode grandParentNode, TreeNode parentNode, TreeNode childNode, Set<String> fieldIdSet, String prefix, Map<String, String> propertyClassMap) {
        if (CollectionUtils.isEmpty(childNode.getChildren())) {
            String nodeId = childNode.getId().replace('{', ' ').replace('}', ' ').trim();
            if (fieldIdSet.contains(nodeId)) {
                parentNode.deleteChildNode(childNode.getId());
            }else {
                // The code map key is the id after its first dot, e.g. "src.org.number" is looked
                // up as "org.number".
                if (null == propertyClassMap.get(nodeId.substring(nodeId.indexOf('.') + 1))) {
                    parentNode.deleteChildNode(childNode.getId());
                }
            }
            if (CollectionUtils.isEmpty(parentNode.getChildren())) {
                grandParentNode.deleteChildNode(parentNode.getId());
            }
            return;
        }
        childNode.setChildren(buildCopyOnWriteTreeNode(childNode.getChildren()));
        for (TreeNode branchNode : childNode.getChildren()) {
            doFilterFields(parentNode, childNode, branchNode, fieldIdSet, prefix, propertyClassMap);
        }
    }
    /**
     * Post-order walk removing nodes whose child list has become empty; it iterates the
     * copy-on-write lists set up during filtering, so deletions during the walk are allowed.
     */
    private void delBranchWithoutLeaf(TreeNode parentNode, TreeNode node) {
        if (Objects.isNull(node)) {
            return;
        }
        List<TreeNode> childNodes = node.getChildren();
        if (Objects.isNull(childNodes)) {
            return;
        }
        for (TreeNode childNode : childNodes) {
            delBranchWithoutLeaf(node, childNode);
        }
        if (Objects.nonNull(node.getChildren()) && node.getChildren().isEmpty()) {
            parentNode.deleteChildNode(node.getId());
        }
    }
    /**
     * The tree travels as a JSON string and the multi flag as "true" or "false"; actionId routes
     * the result in closedCallBack.
     */
    private void showQueryForm(TreeNode entityFieldTreeNode, String isMultiSelect, String actionId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hsbs_field");
        String nodesJson = SerializationUtils.toJsonString(entityFieldTreeNode);
        showParameter.getCustomParams().put("treenodes", nodesJson);
        showParameter.getCustomParams().put("ismulti", isMultiSelect);
        showParameter.setCloseCallBack(new CloseCallBack(this, actionId));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }
    private void setQueryFields(String fields, String actionId, boolean isFilterBaseData) {
        if(SWCStringUtils.isEmpty(fields)) {
            return;
        }
        // Entry type 1 is the relation grid, 2 the sort grid and 0 the fetched-field grid; it
        // decides columns, numbering and duplicate handling.
        int entryType = this.assembleEntryType(actionId);
        // 从分录树返回值获取字段名，并且处理字段类型
        Map<String, Map<String, String>> propertyMap = this.assemblePropertyMap();
        Map<String, String> propertyClassMap = propertyMap.get("codeMap");
        DynamicObjectCollection dyObjs = getModel().getEntryEntity(actionId);
        int numberIndex = 1;
        if(entryType == 1) {
            //关联信息
            numberIndex = this.assembleConditionNumberIndex(dyObjs);
        }
        //暂存已经添加的字段（关联信息除外）
        String fieldId=this.assembleFieldId(entryType);
        List<String> fieldList;
        if(entryType != 1) {
            fieldList = new ArrayList<>(10);
            for(DynamicObject dyObj : dyObjs) {              
                String field = dyObj.getString(fieldId);
                fieldList.add(field);            
            }            
        }else {
            fieldList = new ArrayList<>(0);
        }
        DynamicObject object = this.getModel().getDataEntity();
        String queryId=object.getString("fetchsource.id");
        boolean sumFetch = object.getBoolean("sumfetch");
        AbstractFormDataModel model = (AbstractFormDataModel)getModel();
        model.beginInit();
        // Columns declared by initSetterField must match the value order each addRow call uses.
        TableValueSetter setter = new TableValueSetter(new String[0]);
        this.initSetterField(entryType, setter, sumFetch);
        int index = dyObjs.size();
        // Fetched-field results are a JSON array of nodes, while the other grids receive one node
        // id, which gets the same ".id" handling as in setConditionEntryField.
        if (SWCStringUtils.equals("fetchfieldentry", actionId)) {
            assembleMultiEntryRowData(sumFetch, fields, queryId, fieldList, isFilterBaseData, entryType, propertyClassMap, numberIndex, setter, index);
        }else {
            String fullFieldName = fields.replace('{', ' ').replace('}', ' ').trim();
            String fieldName = fullFieldName.substring(fullFieldName.indexOf('.') + 1);
            String fieldType = propertyClassMap.get(fieldName);
            if(SWCStringUtils.isNotEmpty(fieldType) && !SWCStringUtils.equals("id", fieldName) 
                    && SWCStringUtils.equals(ConditionFieldTypeEnum.TYPE_ID.getCode(), fieldType) 
                    && !SWCStringUtils.equals("boid", fieldName)) {
                fullFieldName = fullFieldName + ".id";
            }
            // A rejected single field adds no row.
            boolean flag = this.assembleSingleEntryRowData(sumFetch, fullFieldName, queryId, fieldList, isFilterBaseData, entryType, propertyClassMap, numberIndex, setter, index);
            if(flag) {
                model.endInit();
                return;
            }
        } 
        model.batchCreateNewEntryRow(actionId, setter);
        model.endInit();
        getView().updateView(actionId);
        // New relation rows start with no operator, but existing null-check rows need their value
        // cells disabled again after the grid refresh.
        if(entryType == 1) {
            //将比较值文本框禁用
            dyObjs = getModel().getEntryEntity(actionId);
            this.updateConditionEntryEnable(dyObjs);
        }
    }
    
    /**
     * Only disables value cells of null-check rows; enabling is left to the comparetype handler.
     */
    private void updateConditionEntryEnable(DynamicObjectCollection dyObjs) {
        for (int i = 0; i < dyObjs.size(); i++) {
            String compareType = dyObjs.get(i).getString(KEY_COMPARETYPE);
            if (SWCStringUtils.equals(RuleOperatorEnum.IS_NULL.getName(), compareType)
                    || SWCStringUtils.equals(RuleOperatorEnum.IS_NOT_NULL.getName(), compareType)) {
                getView().setEnable(Boolean.FALSE, i,
                        new String[] { KEY_COMPAREVALUETYPE, KEY_VALUETYPE, KEY_COMPAREVALUETEXT, KEY_COMPAREVALUE });
            }
        }
    }

    private void assembleMultiEntryRowData(boolean sumFetch, String fields, String queryId, List<String> fieldList,
            boolean isFilterBaseData, int entryType, Map<String, String> propertyClassMap, int numberIndex,
            TableValueSetter setter, int index) {
        JSONArray jsonArr = JSONArray.parseArray(fields);
        for(Object obj : jsonArr) {
            JSONObject jsonObj = (JSONObject)obj;
            String fullFieldName = jsonObj.getString("id").replace('{', ' ').replace('}', ' ').trim();
            // Parent nodes are branches of the tree and hold no field, so they are skipped.
            if(((Boolean)jsonObj.get("isParent")).booleanValue()) {
                continue;
            }
            this.assembleSingleEntryRowData(sumFetch, fullFieldName, queryId, fieldList, isFilterBaseData,
                    entryType, propertyClassMap, numberIndex, setter, index);
        }
    }
    /**
     * 赋值EntryRow数据
     * @param sumFetch
     * @param fullFieldName
     * @param queryId
     * @param fieldList
     * @param isFilterBaseData
     * @param entryType
     * @param propertyClassMap
     * @param numberIndex
     * @param setter
     * @param index
     */
    private boolean assembleSingleEntryRowData(boolean sumFetch,String fullFieldName,String queryId,List<String> fieldList,boolean isFilterBaseData,int entryType,Map<String,String> propertyClassMap,int numberIndex,TableValueSetter setter,int index) {
        // Returns true when the field is rejected. The data type is looked up without a trailing
        // ".id", e.g. "org.id" uses "org"; an unknown type is rejected. Relation rows get a
        // T-number; fetched-field rows get srctype "3" when the field is a combo property, else
        // "0", with Enum stored as the text type and, for summary fetch, sumtype "1" for numeric
        // and "2" otherwise.
        Map<String, String> rowMap = this.getRowInfo(fullFieldName, queryId, fieldList, isFilterBaseData);
        if(rowMap == null) {
            return true;
        }
        String fieldAlias = rowMap.get("fieldAlias");
        String displayName = rowMap.get("displayName");
        String entityNumber = rowMap.get("entityNumber");
        String field = rowMap.get("field");
        if(entryType != 2) {
            String dataType;
            if (fieldAlias.endsWith(".id")) {
                dataType = propertyClassMap.get(fieldAlias.substring(0, fieldAlias.length() - 3));
            }else {
                dataType = propertyClassMap.get(fieldAlias);
            }
            if(SWCStringUtils.isEmpty(dataType)) {
                return true;
            }
            //Long类型按Id类型处理
            if (ConditionFieldTypeEnum.TYPE_LONG.getCode().equals(dataType)) {
                dataType = ConditionFieldTypeEnum.TYPE_ID.getCode();
            }
            String srcType="0";
            if(SWCStringUtils.isNotEmpty(entityNumber)) {
                srcType="3";
            }
            if(entryType == 1) {
                String conditionNumber = assembleConditionNumber(numberIndex++);
                setter.addRow(new Object[] { conditionNumber, fieldAlias, displayName, dataType });
            }else {
                if(SWCStringUtils.equals(dataType, ConditionFieldTypeEnum.TYPE_ENUM.getCode())) {
                    dataType = ConditionFieldTypeEnum.TYPE_TEXT.getCode();
                }
                if (sumFetch) {
                    if (!SWCStringUtils.equals(dataType, ConditionFieldTypeEnum.TYPE_NUM.getCode())) {
                        setter.addRow(new Object[]{fieldAlias, displayName, dataType, srcType, entityNumber, field, field, "2"});
                    } else {
                        setter.addRow(new Object[]{fieldAlias, displayName, dataType, srcType, entityNumber, field, field, "1"});
                    }
                } else {
                    // Order follows initSetterField: field, fieldname, datatype, srctype,
                    // srcentity, srcfield, srcfieldnum; the combo field code fills both
                    // source-field columns.
                    setter.addRow(new Object[]{fieldAlias, displayName, dataType, srcType, entityNumber, field, field});
                }
            }
        }else {            
            // Sort rows only carry the field code and its display name.
            setter.addRow(new Object[]{fieldAlias, displayName});
        }
        if(entryType == 0) {
            this.getView().setEnable(Boolean.valueOf(false), index + setter.getCount() - 1, new String[]{"srcentity","srcenum","srcfield"});
        }
        return false;
    }
    /**
     * 关联信息组装序号
     * @param numberIndex
     * @return
     */
    private String assembleConditionNumber(int numberIndex) {
        // Two-digit zero padding: 3 gives "T03", 12 gives "T12".
        String indexStr = numberIndex<10 ? "0" + numberIndex : numberIndex + "";
        return "T" + indexStr;
    }
    
    /**
     * Returns one more than the highest existing T-number, skipping rows without a number; e.g.
     * T01 and T04 give 5, and an empty grid gives 1.
     */
    private int assembleConditionNumberIndex(DynamicObjectCollection dyObjs) {
        int index = 1;
        if(SWCListUtils.isEmpty(dyObjs)) {
            return index;
        }
        for(DynamicObject dyObj : dyObjs) {
            String conditionNumber = dyObj.getString("conditionnumber");
            if(SWCStringUtils.isEmpty(conditionNumber)) {
                continue;
            }
            int objIndex = Integer.parseInt(conditionNumber.substring(1));
            if(objIndex > index) {
                index = objIndex;
            }
        }
        return index + 1;
    }
    
    /**
     * @param entryType     (0 取数字段；1 判断条件； 其它 取数排序)
     * @param setter
     * @param sumFetch
     */
    private void initSetterField(int entryType, TableValueSetter setter, boolean sumFetch) {
        // Column order here must match the value arrays built in assembleSingleEntryRowData;
        // sumtype is added only for summary fetch.
        if (entryType == 0) {
            setter.addField("field", new Object[]{});
            setter.addField("fieldname", new Object[]{});
            setter.addField("datatype", new Object[]{});
            setter.addField("srctype", new Object[]{});
            setter.addField("srcentity", new Object[]{});
            setter.addField("srcfield", new Object[]{});
            setter.addField("srcfieldnum", new Object[]{});
            if (sumFetch) {
                setter.addField("sumtype", new Object[]{});
            }
        } else {
            if (entryType == 1) {
                setter.addField("conditionnumber", new Object[]{});
                setter.addField("filterfield", new Object[]{});
                setter.addField("filterfieldname", new Object[]{});
                setter.addField("filterdatatype", new Object[]{});
            } else {
                setter.addField("sortfield", new Object[]{});
                setter.addField("sortfieldname", new Object[]{});
            }
        }
        
    }
    /**
     * 根据分录类型获取字段名
     * @param entryType ( 0 取数字段；1 判断条件； 其它 取数排序)
     * @return
     */
    private String assembleFieldId(int entryType) {
        // Names the column holding the field code in each grid type.
        String fieldId;
        if (entryType == 0) {
            fieldId = "field";
        } else if (entryType == 1) {
            fieldId = "filterfield";
        } else {
            fieldId = "sortfield";
        }
        return fieldId;
    }
    /**
     * Prefers the JSON cached by getTreeNodes. Without a cache, the map is built directly from the
     * fetch source entity, so the fetch source must be set before this is called.
     */
    private Map<String, Map<String, String>> assemblePropertyMap() {
        Map<String, Map<String, String>> propertyMap = new HashMap<>(16);
        String propertyMapStr = this.getPageCache().get("propertyMapStr");
        if (SWCStringUtils.isNotEmpty(propertyMapStr)) {
            try {
                propertyMap = (Map<String, Map<String, String>>)JSONUtils.cast(propertyMapStr, Map.class);
            }catch (Exception exception) {
                logger.error("FetchConfigEdit_assemblePropertyMap_error", exception);
                throw new KDBizException(ExceptionUtils.getFullStackTrace(exception));
            }
        } 
        if (propertyMap.size() == 0) {
            DynamicObject baseObject = this.getModel().getDataEntity();
            DynamicObject queryObj = (DynamicObject)baseObject.get("fetchsource");
            String queryPK = queryObj.getString("id");
            MainEntityType mainEntity = EntityMetadataCache.getDataEntityType(queryPK);
            propertyMap = DataReaderHelper.getPropertyClassMap(mainEntity.getAllEntities());
        }
        return propertyMap;
    }
    /**
     * Anything other than the relation or sort grid is treated as the fetched-field grid.
     */
    private int assembleEntryType(String actionId) {
        //关联信息
        if(SWCStringUtils.equals(actionId, RELATION_ENTITY)) {
            return 1;
        }
        //取数排序
        if(SWCStringUtils.equals(actionId, "fetchsortentry")) {
            return 2;
        }
        return 0;
    }
                
    /**
     * Parses a dotted path: with three segments the middle one is the base data field and the last
     * its property; with four, the second is the base data field and the last two form the
     * property; otherwise the last segment is the field, and a bare id is rejected when base data
     * is filtered. Example "src.org.number" gives base "org" and field "number".
     */
    private Map<String, String> getRowInfo(String fullFieldName, String queryId, List<String> fieldList, boolean isFilterBaseData) {
        String[] fieldName = fullFieldName.split(SHOW_FILED_SPLIT);
        String entityAlias = null;
        String entityNumber = null;
        String displayName = "";
        if (fieldName.length > 1) {
            entityAlias = fieldName[0];
            entityNumber = fieldName[0];
        }
        String fieldBaseData = "";
        String fieldValue;
        if (fieldName.length == 0) {
            fieldValue = fullFieldName;
        }else if (fieldName.length == 3) {
            fieldBaseData = fieldName[fieldName.length - 2];
            fieldValue = fieldName[fieldName.length - 1];
        }else if (fieldName.length == 4) {
            fieldBaseData = fieldName[fieldName.length - 3];
            fieldValue = fieldName[fieldName.length - 2] + "." + fieldName[fieldName.length - 1];
        }else {
            fieldValue = fieldName[fieldName.length - 1];
            if(SWCStringUtils.equals(fieldValue, "id") && isFilterBaseData) {
                return null;
            }
        }
        // 数据包字段不要
        if(fieldValue.toLowerCase().contains("billhead")) {
            return null;
        }
        // 判断这个取数字段是否为主实体字段
        boolean isMainEntityField = false;
        // 获取别名
        MainEntityType mainEntity = EntityMetadataCache.getDataEntityType(queryId);
        if (mainEntity instanceof QueryEntityType) {
            mainEntity = EntityMetadataCache.getDataEntityType(((QueryEntityType) mainEntity).getEntityName());
        }
        String mainEntityName = mainEntity.getName();
        String fieldAlias;
        // For fields of the main entity the alias drops its prefix, e.g. "src.org.number" becomes
        // "org.number"; fields of other entities keep the full path.
        if (null != entityAlias && entityAlias.equals(mainEntityName)) {
            StringBuilder fieldValues = new StringBuilder(fieldName[1]);
            for (int cunt = 2; cunt < fieldName.length; cunt++) {
                fieldValues.append('.').append(fieldName[cunt]);
            }
            fieldAlias = String.valueOf(fieldValues);
            isMainEntityField = true;
        } else {
            fieldAlias = fullFieldName;
        }
        
        Map<String, String> enumFieldMap = new HashMap<>(3);
        // The display name is built from metadata: a plain field uses its own label, a base data
        // or entry field uses findPropertity with the base label as prefix, and fields outside the
        // main entity are prefixed with the entity's label. Combo properties record entityNumber
        // and field for source-type handling.
        if (!SWCStringUtils.isEmpty(entityNumber)) {
            IDataEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
            DataEntityPropertyCollection properties = dataEntityType.getProperties();
            String entityName = dataEntityType.getDisplayName().toString();
            String baseName = "";
            boolean isBaseData = false;
            for (IDataEntityProperty dtProp : properties) {
                if (!dtProp.getName().equals(fieldBaseData)) {
                    if (dtProp.getName().equals(fieldValue)) {
                        if (dtProp instanceof BasedataProp) {
                            isBaseData = true;
                        }
                        if (dtProp.getDisplayName() != null) {
                            displayName = dtProp.getDisplayName().toString();
                        } else {
                            displayName = dtProp.getAlias();
                        }
                        if (dtProp instanceof ComboProp) {
                            enumFieldMap.put("entityNumber", entityNumber);
                            enumFieldMap.put("field", dtProp.getName());
                        }
                    }
                    continue;
                } 
                if (dtProp.getDisplayName() != null) {
                    baseName = dtProp.getDisplayName().toString();
                } else {
                    baseName = dtProp.getAlias();
                }
                displayName = this.findPropertity(fieldValue, dtProp, enumFieldMap);
                break;
            } 
            // When base data is filtered, a field that is itself base data is rejected.
            if (isBaseData && isFilterBaseData) {
                return null;
            }
            if (!SWCStringUtils.isEmpty(baseName)) {
                displayName = baseName + "." + displayName;
            }
            if (!isMainEntityField) {
                displayName = entityName + "." + displayName;
            }
        } 
        // Fields already present in the grid are rejected.
        if(fieldList.contains(fieldAlias)) {
            return null;
        }
        Map<String, String> rowMap = new HashMap<>(5);
        rowMap.put("fieldAlias", fieldAlias);
        rowMap.put("displayName", displayName);
        rowMap.putAll(enumFieldMap);
        return rowMap;
    }
    /**
     * Looks the property up inside a base data type or an entry item type, following one more base
     * data level for two-part names; combo properties record their owning entity and field name.
     */
    private String findPropertity(String fieldValue, IDataEntityProperty dtProp, Map<String, String> enumFieldMap) {
        String displayName = "";
        DataEntityPropertyCollection properties = null;
        String entityNumber = null;
        if (dtProp instanceof BasedataProp) {
            BasedataProp bdProp = (BasedataProp)dtProp;
            MainEntityType bdType = (MainEntityType)bdProp.getComplexType();
            properties = bdType.getProperties();
            entityNumber = bdProp.getBaseEntityId();
        }else if (dtProp instanceof EntryProp) {
            EntryProp entryProp = (EntryProp)dtProp;
            IDataEntityType entryEntitytype = entryProp.getItemType();
            properties = entryEntitytype.getProperties();
            entityNumber = entryProp.getParent().getName();
        }
        if (properties != null) {
            String[] fieldValueArray = fieldValue.split(SHOW_FILED_SPLIT);
            String baseDataProp = fieldValueArray[0];
            for (IDataEntityProperty baseProp : properties) {
                if (fieldValueArray.length > 1 && baseProp instanceof BasedataProp && baseProp.getName().equals(baseDataProp)) {
                    String baseDataPropVal = fieldValueArray[1];
                    BasedataProp bdProp = (BasedataProp)baseProp;
                    MainEntityType bdType = (MainEntityType)bdProp.getComplexType();
                    properties = bdType.getProperties();
                    for (IDataEntityProperty endBaseProp : properties) {
                        if (endBaseProp.getName().equals(baseDataPropVal)) {
                            displayName = ((bdProp.getDisplayName() == null) ? bdProp.getAlias() : bdProp.getDisplayName().toString());
                            String propDisplayName = ((endBaseProp.getDisplayName() == null) ? endBaseProp.getAlias() : endBaseProp.getDisplayName().toString());
                            displayName = displayName + "." + propDisplayName;
                            if (endBaseProp instanceof ComboProp) {
                                enumFieldMap.put("entityNumber", bdProp.getBaseEntityId());
                                enumFieldMap.put("field", endBaseProp.getName());
                            }
                            return displayName;
                        } 
                    } 
                    continue;
                } 
                if (baseProp.getName().equals(fieldValue)) {
                    if (baseProp.getDisplayName() != null) {
                        displayName = baseProp.getDisplayName().toString();
                    } else {
                        displayName = baseProp.getAlias();
                    }
                    if (baseProp instanceof ComboProp) {
                        enumFieldMap.put("entityNumber", entityNumber);
                        enumFieldMap.put("field", baseProp.getName());
                    }
                    return displayName;
                } 
            } 
            return displayName;
        } 
        return displayName;
    }
    /**
     * 设置国家/地区显示
     */
    private void checkAreaType() {
        // Area type "2" makes country visible and mandatory; any other type clears a set country
        // inside beginInit/endInit and hides it.
        String areaType = this.getModel().getDataEntity().getString("areatype");
        FieldEdit countryField = this.getControl("country");
        if ("2".equals(areaType)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"country"});
            countryField.setMustInput(true);
        } else {
            DynamicObject country = (DynamicObject)this.getModel().getValue("country");
            if (country != null) {
                getModel().beginInit();
                getModel().setValue("country", null);
                getModel().endInit();
                getView().updateView("country");
            } 
            this.getView().setVisible(Boolean.FALSE, new String[]{"country"});
            countryField.setMustInput(false);
        } 
    }

    /**
     * Nothing selected shows a tip and ends here; otherwise a confirm with the row count and the
     * model's change description is shown, with custom Cancel and Continue labels.
     */
    private void validateDeleteEntry(String entityId, String calBackId) {
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        int[] selectRows = proxy.getEntryState(entityId).getSelectedRows();
        if (selectRows.length < 1) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择一行，然后进行操作。", "FetchConfigEdit_11", SYSTEM_TYPE, new Object[0]));
            return;
        } 
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(calBackId, this);
        Map<Integer, String> btnNameMaps = new HashMap<>(16);
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("取消", "EnumConfigEdit_1", SYSTEM_TYPE, new Object[0]));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("继续", "EnumConfigEdit_2", SYSTEM_TYPE, new Object[0]));
        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        String msg = ResManager.loadKDString("删除选中的{0}条记录后将无法恢复\r\n确定要删除该记录吗？", "EnumConfigEdit_3", SYSTEM_TYPE, new Object[]{selectRows.length});
        String changeDescStr = this.getModel().getChangeDesc();
        this.getView().showConfirm(msg,changeDescStr, options, ConfirmTypes.Default, confirmCallBacks, btnNameMaps);
    }
    /**
     * Deletes the rows selected in the grid at callback time; for relations the logic expression
     * is rebuilt without them.
     */
    private void deleteEntry(String entityId) {
        EntryGrid entryGrid = this.getControl(entityId);
        int[] selectedRows = entryGrid.getEntryState().getSelectedRows();
        this.getModel().deleteEntryRows(entityId, selectedRows);
        if(SWCStringUtils.equals(RELATION_ENTITY, entityId)) {
            setConditionLogic();
        }
        this.getView().showSuccessNotification(ResManager.loadKDString("删除成功", "FetchConfigEdit_10", SYSTEM_TYPE, new Object[0]));
    }
    
    /**
     * The picker opens only when the row's source has at least one labelled field; getSrcFields
     * has already shown a tip otherwise.
     */
    private void showFieldsList(int index) {
        DynamicObjectCollection collection = this.getModel().getEntryEntity("fetchfieldentry");
        DynamicObject dyObj = collection.get(index);
        List<Map<String, String>> srcFieldsList = getSrcFields(dyObj,true);
        if (ObjectUtils.isEmpty(srcFieldsList)) {
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("srcfieldslist", srcFieldsList);
        showParameter.setFormId("hsbs_itemsrcfield");
        showParameter.setCloseCallBack(new CloseCallBack(this, "hsbs_itemsrcfield"));
        this.getView().showForm(showParameter);        
    }
    
    /**
     * Source entity is the chosen entity for srctype "1" or "3" and hsbs_enumconfig for srctype
     * "2" with an enum set; other rows get an empty list, with a tip when isInit. A KDException
     * from the metadata lookup also yields an empty list with a tip. Fields without a display name
     * are skipped.
     */
    private List<Map<String,String>> getSrcFields(DynamicObject dynamicObject,boolean isInit) {
        List<Map<String,String>> srcFieldsList = new ArrayList<>(10);
        String src = "";
        String srcType = dynamicObject.getString("srctype");
        String srcentity = dynamicObject.getString("srcentity");
        String srcenum = dynamicObject.getString("srcenum");
        if((SWCStringUtils.isEmpty(srcentity) || (!SWCStringUtils.equals(srcType, "1") && !"3".equals(srcType)))) {
            if(SWCStringUtils.isEmpty(srcenum) || !SWCStringUtils.equals(srcType, "2")){
                if(isInit && SWCStringUtils.isEmpty(src)) {
                    this.getView().showTipNotification(String.format(ResManager.loadKDString("请先选择值来源实体或枚举。", "FetchConfigEdit_72", "swc-hsbs-formplugin", new Object[0])));
                }
                return srcFieldsList;
            }
            src = "hsbs_enumconfig";
        }
        else {
            src = dynamicObject.getString("srcentity.number");
        }
        Map<String, IDataEntityProperty> allFieldsMap = null;
        try {            
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(src);
            allFieldsMap = mainEntityType.getAllFields();
        } catch (KDException kdException) {
            this.getView().showTipNotification(String.format(ResManager.loadKDString("该实体的值来源字段不可用，请选择其他实体。", "FetchConfigEdit_35", SYSTEM_TYPE, new Object[0])));
            return srcFieldsList;
        }
        for (Map.Entry<String, IDataEntityProperty> entry : allFieldsMap.entrySet()) {
            Map<String, String> map = new HashMap<>(3);
            LocaleString srcfieldname = entry.getValue().getDisplayName();
            String srcfieldnum = entry.getKey();
            if (srcfieldname != null && srcfieldnum != null) {
                map.put("srcfieldnum", entry.getKey());
                map.put("srcfieldname", entry.getValue().getDisplayName().toString());
                srcFieldsList.add(map);
            } 
        } 
        if(isInit && ObjectUtils.isEmpty(srcFieldsList)) {
            this.getView().showTipNotification(String.format(ResManager.loadKDString("值来源实体或枚举无数据，请检查输入。", "FetchConfigEdit_73", "swc-hsbs-formplugin", new Object[0])));
        }
        return srcFieldsList;
    }
    
    /**
     * Rebuilds the "name(code)" text of each row from its stored srcfield; no match leaves it
     * empty.
     */
    private void initSrcField(DynamicObjectCollection dyObjs) {
        for(int index = 0; index < dyObjs.size(); index++) {
            DynamicObject dyObj = dyObjs.get(index);
            List<Map<String,String>> srcFields = getSrcFields(dyObj,false);
            String srcField = (String)dyObj.get("srcfield");
            String srcFieldStr = "";
            for (Map<String,String> map : srcFields) {
                if(SWCStringUtils.equals(map.get("srcfieldnum"), srcField)) {
                    srcFieldStr = map.get("srcfieldname") + "("+srcField+")";
                }
            } 
            IDataModel model=getModel();           
            model.setValue("srcfieldnum", srcFieldStr, index);
        }
    }
    
    /**
     * Clears the source setting that does not fit the new type and always clears the chosen field.
     */
    private void initSrcInfo(DynamicObjectCollection collection,int index) {
        DynamicObject dynamicObject = collection.get(index);
        String srcType = dynamicObject.getString("srctype");
        IDataModel model=getModel();
        model.beginInit();
        if("1".equals(srcType) || "3".equals(srcType)) {
            model.setValue("srcenum", "", index);
        }else if("2".equals(srcType)){
            model.setValue("srcentity", "", index);  
        }else {
            model.setValue("srcentity", "", index);
            model.setValue("srcenum", "", index);
        }
        model.setValue("srcfieldnum", "", index);
        model.setValue("srcfield", "", index);
        model.endInit();
        getView().updateView("srcenum",index);
        getView().updateView("srcentity",index);
        getView().updateView("srcfieldnum",index);
        getView().updateView("srcfield",index);
    }
    
    /**
     * Source types "1" and "3" enable entity and field, "2" enables only enum, any other type
     * disables all three.
     */
    private void setSrcEditAuth(DynamicObjectCollection collection, int index) {
        DynamicObject dynamicObject = collection.get(index);
        String srcType = dynamicObject.getString("srctype");
        IFormView view = this.getView();
        if("1".equals(srcType) || "3".equals(srcType)) {
            view.setEnable(Boolean.FALSE, index, new String[]{"srcenum"});
            view.setEnable(Boolean.TRUE, index, new String[]{"srcentity","srcfieldnum"});
        }else if("2".equals(srcType)){
            view.setEnable(Boolean.FALSE, index, new String[]{"srcentity","srcfieldnum"});
            view.setEnable(Boolean.TRUE, index, new String[]{"srcenum"});
        }else {
            view.setEnable(Boolean.FALSE, index, new String[]{"srcentity","srcenum","srcfieldnum"});
        }
    }
    
    /**
     * Operator and value-type cells store display text, while condition and valuetype hold the
     * codes; this fills the texts from the codes before binding.
     */
    private void setConditionEntryData() {
        DynamicObjectCollection relationCollection = getModel().getEntryEntity(RELATION_ENTITY);
        getModel().beginInit();
        for(int index = 0; index < relationCollection.size(); index++) {
            DynamicObject dynamicObject = relationCollection.get(index);
            String compareType = dynamicObject.getString(KEY_COMPARETYPEVALUE);
            String compareTypeName= ConditionFieldTypeEnum.getCompareTypeByValue(compareType); 
            getModel().setValue(KEY_COMPARETYPE,compareTypeName, index);
            String valueType= dynamicObject.getString(KEY_VALUETYPE);
            String valueTypeName= ConditionValueTypeEnum.getDesc(valueType);
            getModel().setValue(KEY_COMPAREVALUETYPE,valueTypeName, index);
        }
        getModel().endInit();
    }
    /**
     * Run after every change to the fetched-field grid so source display text and enable state
     * follow each row's srctype.
     */
    private void setFetchFieldAuth() {
        DynamicObjectCollection fetchCollection = getModel().getEntryEntity("fetchfieldentry");
        this.initSrcField(fetchCollection);
        for(int index = 0; index < fetchCollection.size(); index ++) {
            this.setSrcEditAuth(fetchCollection, index);
        }
    }
    /**
     * Returns true when all referenced fetch and support items still fit the current area type and
     * the given country; the fetch item check returns false as soon as it fails.
     */
    private boolean checkEntityData(DynamicObject newValue) {
        DynamicObjectCollection fetchEntry = this.getView().getModel().getEntryEntity("fetchfieldentry");
        DynamicObjectCollection relationEntity = this.getView().getModel().getEntryEntity(RELATION_ENTITY);
        List<String> fetchItemCodeList = new ArrayList<>(10);
        List<String> spItemCodeList = new ArrayList<>(10);
        this.assembleFetchAndSpItemIdList(fetchEntry, relationEntity, fetchItemCodeList, spItemCodeList);
        String newAreaType =  getModel().getDataEntity().getString("areatype");
        if(!SWCListUtils.isEmpty(fetchItemCodeList)) {
            List<DynamicObject> fetchItemDyObjList = FetchConfigHelper.getFetchSpItemDyObjList(fetchItemCodeList, "hsbs_fetchitem");
            if(!SWCListUtils.isEmpty(fetchItemDyObjList)) {
                boolean checkFetchItem = FetchConfigHelper.checkAreaTypeAndCountryMatch(newAreaType, newValue, fetchItemDyObjList);
                if(!checkFetchItem) {
                    return false;
                }
            }
        }
        if(!SWCListUtils.isEmpty(spItemCodeList)) {
            List<DynamicObject> spItemDyObjList = FetchConfigHelper.getFetchSpItemDyObjList(spItemCodeList, "hsbs_supportitem");
            if(!SWCListUtils.isEmpty(spItemDyObjList)) {
                return FetchConfigHelper.checkAreaTypeAndCountryMatch(newAreaType, newValue, spItemDyObjList);
            }
        }
        return true;
    }
    
    /**
     * Collects unique codes: fetch items from fetched-field rows when given, and fetch or support
     * item values from relation rows; empty values are skipped.
     */
    private void assembleFetchAndSpItemIdList(DynamicObjectCollection fetchEntry,
            DynamicObjectCollection relationEntity, List<String> fetchItemIdList, List<String> spItemIdList) {
        if (!SWCListUtils.isEmpty(fetchEntry)) {
            List<String> collect = fetchEntry.stream()
                    .filter((value) -> (value.getDynamicObject("fetchitem") != null))
                    .map(field -> field.getDynamicObject("fetchitem").getString("uniquecode"))
                    .collect(Collectors.toList());
            if (!SWCListUtils.isEmpty(collect)) {
                fetchItemIdList.addAll(collect);
            }
        }
        for (DynamicObject dynamicObject : relationEntity) {
            String valueType = dynamicObject.getString(KEY_VALUETYPE);
            String filtervalue = dynamicObject.getString(KEY_COMPAREVALUE);
            if (SWCStringUtils.equals(ConditionValueTypeEnum.TYPE_FTITEM.getCode(), valueType)
                    && SWCStringUtils.isNotEmpty(filtervalue)) {
                fetchItemIdList.add(filtervalue);
            }
            if (SWCStringUtils.equals(ConditionValueTypeEnum.TYPE_SPITEM.getCode(), valueType)
                    && SWCStringUtils.isNotEmpty(filtervalue)) {
                spItemIdList.add(filtervalue);
            }
        }
    }
    
    /**
     * Area type "1" first clears items that no longer fit; country is then shown and mandatory
     * only for other types, and always cleared inside beginInit/endInit.
     */
    private void changeAreaTypeData() {
        String selectType = (String)getModel().getValue("areatype");
        FieldEdit control = getControl("country");
        boolean flag = SWCStringUtils.equals(selectType, "1");
        if(flag) {
            this.clearFetchField();
        }
        this.getView().setVisible(Boolean.valueOf(!flag), new String[]{"country"});
        control.setMustInput(!flag);
        getModel().beginInit();
        this.getView().getModel().setValue("country", null);
        getModel().endInit();
        getView().updateView("country");
    }
    
    /**
     * 检查保存版取数配置的有效性
     * @param opType
     * @return
     */
    private boolean checkFetchItemConfig(String opType){
        IFormView view = this.getView();
        DynamicObjectCollection calItemMatchEntry = getModel().getEntryEntity("fetchfieldentry");
        if(CollectionUtils.isEmpty(calItemMatchEntry)){
            view.showTipNotification(ResManager.loadKDString("取数字段不能为空，至少需要一条数据。", "FetchConfigEdit_31", "swc-hsbs-formplugin", new Object[0]));
            return true;
        }
        DynamicObjectCollection relationEntry = getModel().getEntryEntity(RELATION_ENTITY);
        if (CollectionUtils.isEmpty(relationEntry)) {
            view.showTipNotification(ResManager.loadKDString("请填写“关联信息”。", "FetchConfigEdit_74", "swc-hsbs-formplugin", new Object[0]));
            return true;
        }
        List<Long> fetchItemIds = new ArrayList<>(10);
        //循环依赖校验
        if(checkFetchFieldEntry(view, calItemMatchEntry, relationEntry, fetchItemIds)){
            return true;
        }
        //判断取数项目数据被引用情况
        long configId = (Long)getModel().getDataEntity().getLong("id");
        if(checkFetchItemUsed(view, fetchItemIds, configId)) {
            return true;
        }
        //校验循环依赖、引用情况选择比较值为引用取数时
        List<String> relationItemCodeList = new ArrayList<>(10);
        for (DynamicObject param : relationEntry) {
            if (StringUtils.equals(param.getString(KEY_VALUETYPE), ConditionValueTypeEnum.TYPE_FTITEM.getCode())) {
                String fetchItemCode = param.getString(KEY_COMPAREVALUE);
                if (SWCStringUtils.isEmpty(fetchItemCode)) {
                    continue;
                }
                // A multi-select value holds several codes joined with ';', each checked for
                // cycles.
                if (fetchItemCode.contains(";")) {
                    String[] itemsArr = fetchItemCode.split(";");
                    Collections.addAll(relationItemCodeList, itemsArr);
                } else {
                    relationItemCodeList.add(fetchItemCode);
                }
            }
        }
        //判断取数项目循环依赖
        String enable = getModel().getDataEntity().getString("enable");
        boolean enableFlag = SWCStringUtils.equals(opType, "enable") || (SWCStringUtils.equals(opType, "save") && SWCStringUtils.equals("1", enable));
        if (enableFlag && !CollectionUtils.isEmpty(relationItemCodeList)) {
            boolean itemCycle = checkFetchItemCycle(view, relationItemCodeList, configId);
            if(itemCycle) {
                return true;
            }
        }
        //取数维度、计算时取数变更时,是否影响其它配置引用情况
        boolean quoteStatus = this.checkChangeCalOrDimensionality();
        if (quoteStatus) {
            return quoteStatus;
        }
        return false;
    }
    /**
     * 格式化自定义公式中括号和T的格式
     */
    private void formatConditionLogicCode() {
    	String conditionLogicText = Objects.toString(getModel().getDataEntity().getString(KEY_CONDITIONLOGICTEXT), "").trim();
    	StringBuilder sb = new StringBuilder();
    	char[] chars = conditionLogicText.toCharArray();
    	for (int i = 0; i < chars.length; i++) {
    	    boolean check = chars[i] == '(' || chars[i] == ')'|| chars[i] == 'T';
    		if(i == 0) {
    			sb.append(chars[i]);
    		}else {        			
                if (check  && chars[i - 1] != ' ') {
                    sb.append(' ').append(chars[i]);
                }
                else {
                    sb.append(chars[i]);
                }
    			if(i != chars.length - 1&& chars[i] == ')' && chars[i +  1] != ' ') {
    				sb.append(' ');
    			}
    		}
		}
    	conditionLogicText = sb.toString();
    	getModel().setValue(KEY_CONDITIONLOGICTEXT, conditionLogicText);
    }
    /**
     * 关联信息的校验
     * @param relationEntry
     * @param view
     * @param dimensionality
     * @return
     */
    private boolean checkConditionEntry(DynamicObjectCollection relationEntry, IFormView view, String dimensionality) {
        //人员维度时，关联信息中至少需要一个人员参数
        if(SWCListUtils.isEmpty(relationEntry) && SWCStringUtils.equals("0", dimensionality)) {
            // An empty relation grid fails here only for dimensionality "0"; checkFetchItemConfig
            // already rejects an empty grid unless the save flag skipped it.
            view.showTipNotification(ResManager.loadKDString("关联信息中至少需要一个人员参数或者人员维度的取数项目，且判断条件必须为“等于”。", "FetchConfigEdit_46", SYSTEM_TYPE, new Object[0]));
            return true;
        }
        //判断条件在与关联信息中必填
        String mustImput = FetchConfigHelper.checkConditionEntryMustImput(relationEntry);
        // The helper returns the text of the first missing mandatory cell, or empty when all are
        // filled.
        if(SWCStringUtils.isNotEmpty(mustImput)) {
            view.showTipNotification(mustImput);
            return true;
        }
        //判断条件与关联信息一致性
        String conditionLogicType = this.getModel().getDataEntity().getString(KEY_RADIOGROUPFIELD);
        String conditionLogicText = this.getModel().getDataEntity().getString(KEY_CONDITIONLOGICTEXT);
        String conditionLogicCheck = FetchConfigHelper.checkConditionLogic(conditionLogicText, relationEntry);
        // The custom logic text is checked against the rows only for logic type "3".
        if(SWCStringUtils.equals("3", conditionLogicType) && SWCStringUtils.isNotEmpty(conditionLogicCheck)) {
            return true;
        }
        return false;
    }
    /**
     * Only equal-operator rows are grouped. Fetch items are split by the dimensionality of their
     * own configuration, with an empty dimensionality treated as "0"; items not found fall into
     * neither list. allConditionList receives all four groups.
     */
    private void assembleConditionTypeList(DynamicObjectCollection relationEntry, List<DynamicObject> personConditionList, List<DynamicObject> personFTConditionList, List<DynamicObject> taskConditionList, List<DynamicObject> taskFTConditionList, List<DynamicObject> allConditionList) {
        List<String> fetchItemList = relationEntry.stream().filter(single -> SWCStringUtils.equals(ConditionValueTypeEnum.TYPE_FTITEM.getCode(), single.getString(KEY_VALUETYPE))).map(obj -> obj.getString(KEY_COMPAREVALUE)).collect(Collectors.toList());
        FetchConfigHelper fetchConfigHelper = new FetchConfigHelper();
        DynamicObject[] fetchItemObjs = fetchConfigHelper.selectFetchItemListByCode(fetchItemList);
        Map<String, String> fetchItemDimensionMap = new HashMap<>(16);
        if(fetchItemObjs != null && fetchItemObjs.length > 0) {
            fetchItemDimensionMap = Arrays.stream(fetchItemObjs).collect(Collectors.toMap(key -> key.getString("fetchitem.uniquecode"), value ->  SWCStringUtils.isEmpty(value.getString("fetchconfig.dimensionality")) ? "0": value.getString("fetchconfig.dimensionality"), (v1, v2) -> v1));
        }
        for(DynamicObject single : relationEntry) {
            String valueType = single.getString(KEY_VALUETYPE);
            String condition = single.getString("condition");
            if(!SWCStringUtils.equals(condition, RuleOperatorEnum.EQUAL.getValue())) {
                continue;
            }
            //人员参数
            if(SWCStringUtils.equals(ConditionValueTypeEnum.TYPE_PERSON.getCode(), valueType)) {
                personConditionList.add(single);
            //取数项目字段，按所属取数配置维度区分
            }else if(SWCStringUtils.equals(ConditionValueTypeEnum.TYPE_FTITEM.getCode(), valueType)) {
                String itemCode = single.getString(KEY_COMPAREVALUE);
                if(SWCStringUtils.equals("0", fetchItemDimensionMap.get(itemCode))) {
                    personFTConditionList.add(single);
                }else if(SWCStringUtils.equals("1", fetchItemDimensionMap.get(itemCode))) {
                    taskFTConditionList.add(single);
                }
             //任务字段
            }else if(SWCStringUtils.equals(ConditionValueTypeEnum.TYPE_TASK.getCode(), valueType)) {
                taskConditionList.add(single);
            }
        }
        allConditionList.addAll(personConditionList);
        allConditionList.addAll(personFTConditionList);
        allConditionList.addAll(taskConditionList);
        allConditionList.addAll(taskFTConditionList);
    }
    
    /**
     * 判断取数项目数据被引用情况
     * @param view
     * @param fetchItemIds
     * @param configId
     * @return
     */
    private boolean checkFetchItemUsed(IFormView view, List<Long> fetchItemIds, long configId) {
        // Result "3" means some items are already used elsewhere; their list is shown and the
        // operation stops.
        FetchItemCheckResultVo fetchItemCheckResultVo = FetchConfigHelper.checkBatchFetchItemEnableByIds(fetchItemIds, configId);
        if(SWCStringUtils.equals("3", fetchItemCheckResultVo.getResult())) {
            view.showErrorNotification(MessageFormat.format(ResManager.loadKDString("存在以下取数项目已经被使用：{0}，请确认后重试。", "FetchConfigEdit_75", "swc-hsbs-formplugin", new Object[0]), fetchItemCheckResultVo.getFetchItemList()));
            return true;
        }
        return false;
    }
    
    
    /**
     * 判断条件-取数项目循环依赖校验
     * @param view
     * @param relationItemCodeList
     * @param configId
     * @return
     */
    private boolean checkFetchItemCycle(IFormView view, List<String> relationItemCodeList, long configId){
        // "4" reports items without an owning configuration, "1" a dependency cycle, and "2" a
        // depth over five levels as a confirm whose Yes re-runs save with checks skipped; any
        // other result passes.
        FetchItemCheckResultVo result = FetchConfigHelper.checkFetchConfigItemCycle(configId, relationItemCodeList);
        if ("4".equals(result.getResult())) {
            String fetchItemStr = String.join("，", result.getFetchItemList());
            view.showErrorNotification(MessageFormat.format(ResManager.loadKDString("该取数配置关联信息分录中的取数项目【{0}】没有所属取数配置，请重新选择。", "FetchConfigEdit_76", "swc-hsbs-formplugin", new Object[0]), fetchItemStr));
            return true;
        }
        if ("1".equals(result.getResult())) {
            String fetchItemStr = FetchConfigHelper.assembleFetchItemStr(result.getFetchItemList());
            view.showErrorNotification(MessageFormat.format(ResManager.loadKDString("取数配置{0}存在循环依赖，请检查取数配置，并修改。", "FetchConfigEdit_42", "swc-hsbs-formplugin", new Object[0]), fetchItemStr));
            return true;
        }
        if ("2".equals(result.getResult())) {
            view.showConfirm(ResManager.loadKDString("取数项目依赖层次将超过5层，可能增大计算框架复杂度以及计算性能损耗，确认继续？", "FetchConfigEdit_43", "swc-hsbs-formplugin", new Object[0]),
                    MessageBoxOptions.OKCancel, ConfirmTypes.Default, new ConfirmCallBackListener("fetch_too_many_notify", this));
            return true;
        }
        return false;
    }
    
    
    /**
     * 取数字段分录规则校验
     * @param view
     * @param calItemMatchEntry
     * @param relationEntry
     * @param fetchItemIds
     * @return
     */
    private boolean checkFetchFieldEntry(IFormView view, DynamicObjectCollection calItemMatchEntry, DynamicObjectCollection relationEntry, List<Long> fetchItemIds) {
        // A row fails when its fetch item's unique code equals the code held by a relation row of
        // fetch item type. Each checked row's item id is collected for the later use check; rows
        // with srctype "1" need entity and field, and rows with srctype "2" need an enum.
        String message = "";
        for(DynamicObject dynamicObject : calItemMatchEntry) {
            //循环依赖
            for(DynamicObject relationObject : relationEntry) {
                String filterFetchItem = relationObject.getString(KEY_COMPAREVALUE);
                
                if(StringUtils.equals(relationObject.getString(KEY_VALUETYPE), ConditionValueTypeEnum.TYPE_FTITEM.getCode()) && SWCStringUtils.isNotEmpty(filterFetchItem) 
                        && SWCStringUtils.equals(dynamicObject.getString("fetchitem.uniquecode"), filterFetchItem)) {
                    message = relationObject.getString(KEY_COMPAREVALUETEXT);
                    view.showErrorNotification(MessageFormat.format(ResManager.loadKDString("取数项目:{0}，循环依赖的数据不能进行保存。", "FetchConfigEdit_33", "swc-hsbs-formplugin", new Object[0]), message));
                    return true;
                }
            }
            fetchItemIds.add(Long.valueOf(dynamicObject.getLong("fetchitem.id")));
            //数据来源
            String srcType = dynamicObject.getString("srctype");
            if(StringUtils.equals(srcType, "1")) {
                String srcEntity = dynamicObject.getString("srcentity");
                String srcFieldNum = dynamicObject.getString("srcfieldnum");
                if(StringUtils.isBlank(srcEntity) || StringUtils.isBlank(srcFieldNum)) {
                    message = dynamicObject.getString("fetchitem.name");
                    view.showErrorNotification(MessageFormat.format(ResManager.loadKDString("取数项目:{0}，请填写值来源实体和值来源字段。", "FetchConfigEdit_30", "swc-hsbs-formplugin", new Object[0]), message));
                    return true;
                }
            }
            if(StringUtils.equals(srcType, "2")) {
                String srcenum = dynamicObject.getString("srcenum");
                if(StringUtils.isBlank(srcenum)) {
                    message = dynamicObject.getString("fetchitem.name");
                    view.showErrorNotification(MessageFormat.format(ResManager.loadKDString("取数项目:{0}，请填写“值来源枚举”。", "FetchConfigEdit_29", "swc-hsbs-formplugin", new Object[0]), message));
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * 停用取数项目相关校验
     * @return
     */
    private boolean checkFetchItemConfigList() {
        // Collects the messages of the three reference checks for this configuration's fetch
        // items; any text turns into a confirm whose Yes re-runs disable with the check skipped.
        List<Long> fetchConfigIds = new ArrayList<>();
        long id = (Long)getModel().getDataEntity().getLong("id");
        fetchConfigIds.add(Long.valueOf(id));
        FetchConfigHelper fetchConfigHelper = new FetchConfigHelper();
        DynamicObject[] fetchItems = fetchConfigHelper.selectFetchItemList(fetchConfigIds);
        List<Long> fetchItemList = Arrays.stream(fetchItems).map(param -> Long.valueOf(param.getLong("fetchitem.id"))).collect(Collectors.toList());
        String message = fetchConfigHelper.checkFetchConfigQuote(fetchItemList);
        message = message + fetchConfigHelper.checkCustFetchConfigQuote(fetchItemList);
        message = message + fetchConfigHelper.checkResultFetchConfigQuote(fetchItemList);
        if (SWCStringUtils.isNotEmpty(message)) {
            this.getView().showConfirm(ResManager.loadKDString("存在取数项目被其他配置关联，如果禁用会影响计算取数，确认继续？", 
                    "FetchConfigEdit_37", "swc-hsbs-formplugin", new Object[0]),
                    message, MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                    new ConfirmCallBackListener(FETCHITEMQUOTEDISABLE, this));
            return true;
        }
        return false;
    }
    /**
     * 取数配置保存前校验引用情况
     * @return
     */
    private boolean checkChangeCalOrDimensionality() {
        // Applies only to enabled records. Compares calculation fetch and dimensionality with the
        // stored record, and reports references when calculation fetch changes or dimensionality
        // moves away from "1"; the flag carries state between the two helper calls.
        String enable =  getModel().getDataEntity().getString("enable");
        if (!SWCStringUtils.equals("1", enable)) {
            return false;
        }
        String calculationFetch = getModel().getDataEntity().getString(CHANGE_FETCH_CAL);
        String dimensionality = getModel().getDataEntity().getString(CHANGE_DIMENSIONALITY);
        List<Long> ids = new ArrayList<>();
        long id = (Long)getModel().getDataEntity().getLong("id");
        ids.add(Long.valueOf(id));
        FetchConfigHelper fetchConfigHelper = new FetchConfigHelper();
        DynamicObject[] fetchConfigObjs = fetchConfigHelper.selectFetchConfigList(ids);
        if (fetchConfigObjs == null) {
            return false;
        }
        DynamicObject[] fetchItems = fetchConfigHelper.selectFetchItemList(ids);
        List<Long> fetchItemList = Arrays.stream(fetchItems).map(param -> Long.valueOf(param.getLong("fetchitem.id")))
                .collect(Collectors.toList());
        // The stored record is read from the first element of the query result.
        String oldCalculationfetch = fetchConfigObjs[0].getString(CHANGE_FETCH_CAL);
        String message = "";
        boolean flag = true;
        //计算时取数变更时查看引用情况
        if(!SWCStringUtils.equals(calculationFetch, oldCalculationfetch)) {
            if(SWCStringUtils.equals("true", oldCalculationfetch)){
                message = fetchConfigHelper.checkFetchConfigQuote(fetchItemList);
            }else {
                message = FetchConfigHelper.selectFetchCOnfigQuote(message, fetchConfigHelper, fetchItemList,
                        flag);
                flag = false;
            }   
        }
        //取数维度由"1"变更时查看引用情况
        String oldDimensionality = fetchConfigObjs[0].getString(CHANGE_DIMENSIONALITY);
        if (!(SWCStringUtils.equals(dimensionality, fetchConfigObjs[0].getString(CHANGE_DIMENSIONALITY))) && SWCStringUtils.equals("1", oldDimensionality)) {
            message = FetchConfigHelper.selectFetchCOnfigQuote(message, fetchConfigHelper, fetchItemList, flag);
        }        
        if (SWCStringUtils.isNotEmpty(message)) {
            this.getView().showConfirm(ResManager.loadKDString("对取数维度、计算中取数、取数字段的调整，会影响存在关联关系的其他配置，请调整后重试。", 
                            "FetchConfigEdit_36", "swc-hsbs-formplugin", new Object[0]),
                    message, MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                    new ConfirmCallBackListener(CHECKFETCHITEMQUOTE, this));
            return true;
        }
        return false;
    }
    
    /**
     * seq is 1-based, so seq 3 addresses row 2. A flag under a key like "fetchitem_filterCheck_2"
     * alternates per row: the first change sets it and writes the value back inside
     * beginInit/endInit, the next change clears it.
     */
    private void setFetchItemDataStatus(PropertyChangedArgs args,String fieldMark) {
        int seq = Integer.parseInt(args.getChangeSet()[0].getDataEntity().getString("seq")) - 1;
        String filterCheck = getView().getPageCache().get(fieldMark + "_filterCheck_" + seq);
        if (!SWCStringUtils.equals(filterCheck, "1")) {
            getView().getPageCache().put(fieldMark + "_filterCheck_" + seq, "1");
            getModel().beginInit();
            if(StringUtils.equals(fieldMark, "fetchitem")) {                
                getModel().setValue(fieldMark, args.getChangeSet()[0].getNewValue(), seq);
            }else {                
                getModel().setValue(fieldMark, args.getChangeSet()[0].getOldValue(), seq);
            }
            getModel().endInit();
        }else {
            this.getView().getPageCache().put(fieldMark + "_filterCheck_" + seq, null);
        }
    }
}
