/*
 * Drives the edit form of a business item: it shows, hides, enables and requires fields according
 * to the chosen data type, cycle value, area type, multiple-input flag and change-listen flag, and
 * keeps dropdown option lists in step with them. The create, load and bind hooks apply these rules
 * to the current record, and propertyChanged reapplies them as the user edits. A cycle or
 * extended-property switch that would empty the property entry first goes through a confirm
 * dialog. The page cache carries the old and new values and one-shot flags between
 * propertyChanged, confirmCallBack and the style helpers. Save and submit turn the text min/max
 * inputs into stored decimals, the property entry is filled from a multi-select list, and deleting
 * from it keeps audited rows.
 */
package kd.swc.hsbs.formplugin.web.basedata.bizitem;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.TipsSupport;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.enums.DataTypeEnum;
import kd.swc.hsbp.common.util.SWCMServiceUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;
import kd.swc.hsbs.service.BizItemService;

/**
 * @Description 业务项目编辑界面插件
 */

public final class BizItemEdit extends SWCDataBaseEdit implements BeforeF7SelectListener {

    /**
     * 数值输入框正则校验：可带正负号的整数，可带最多10位小数
     */
    private static final String REGEX="^(\\-|\\+)?\\d+(\\.\\d{1,10})?$";
    /**
     * Callback id of the confirm raised when cycle goes from "1" to "0"; confirmCallBack matches
     * on it to apply or undo the change.
     */
    private static final String CYCLE_CHANGE_CALLBACK = "cycleChangeCallBack";
    /**
     * Callback id of the confirm raised when extended properties are switched off; confirmCallBack
     * matches on it.
     */
    private static final String EXTPROP_CHANGE_CALLBACK ="extPropChangeCallBack";
    /**
     * Item keys of the add and remove buttons on the advcontoolbarap toolbar, dispatched in
     * itemClick.
     */
    private static final String BTN_ADDPROP = "addprop";
    private static final String BTN_DELPROP = "delprop";
    /**
     * Hooks the toolbar for the property buttons and makes this plugin the before-F7 listener of
     * the datatype field, so beforeF7Select can filter that lookup.
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addItemClickListeners("advcontoolbarap");
        BasedataEdit dataType = this.getControl("datatype");
        dataType.addBeforeF7SelectListener(this);
    }

    /**
     * For a new record the key fields datatype, datalength, cycle and number stay editable.
     * multipleinput and islistgenerate follow the cycle value in init mode, so multipleinput keeps
     * its value, but islistgenerate is still forced to "0" for cycle "1".
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        DynamicObject data = this.getModel().getDataEntity();
        String cycle = data.getString("cycle");
        this.initMaxValueAndMinEnable();
        this.setMultipleinputFiled(cycle,true);
        this.setIslistgenerateFiled(cycle);
        this.getView().setEnable(Boolean.TRUE, new String[] {"datatype", "datalength", "cycle","number"});

    }

    /**
     * Same setup as for a new record, except that setFiledsEnable then locks datatype, datalength,
     * cycle and number unless enable is "10".
     */
    public void afterLoadData(EventObject e){
        super.afterLoadData(e);
        DynamicObject data = this.getModel().getDataEntity();
        String cycle = data.getString("cycle");
        this.initMaxValueAndMinEnable();
        this.setMultipleinputFiled(cycle,true);
        this.setIslistgenerateFiled(cycle);
        this.setFiledsEnable();
    }

    /**
     * Applies every display rule to the bound record in a fixed order, then clears the dirty flag.
     */
    public void afterBindData(EventObject eventObject){
        // Hides the type-dependent fields and country first. checkDataType and checkAreaType below
        // then show only the fields that the current values need, so this order must stay.
        this.getView().setVisible(Boolean.FALSE, new String[]{"inputminval","scalelimit","inputmaxval","datalength","country"});
        DynamicObject data = this.getModel().getDataEntity();
        String cycle = data.getString("cycle");
        this.checkDataType();
        this.checkAreaType();
        // Init mode: the consumemethod option list is rebuilt, but the stored value is left as
        // loaded.
        this.setConsumemethodSelectValue(cycle,data.getLong("datatype.id"),data.getString("multipleinput"),true);
        this.checkMultipleinput(data.getString("multipleinput"));
        // Turns the stored minvalue and maxvalue back into the text inputs. It relies on datatype
        // already being bound.
        this.initMaxValueAndMinValue();
        this.initTips();
        // With no extPropCanDoChange flag in the page cache, this always applies the cycle and
        // isextprop visibility on bind.
        this.setExtPropAndBizItemEntryStyle();
        // Both setters fill display values of the property rows from the properties they
        // reference.
        this.bizItemPropEntryInputValSet();
        this.bizItemPropEntryDataLengthSet();
        this.showSelectCheckBox();
        // Init mode keeps the loaded consumetasktype instead of defaulting it.
        this.initRetroField(true);
        this.initChangeTypeComboData();
        // The setValue calls above count as changes, so the flag is reset and the freshly bound
        // record is not reported as modified.
        this.getModel().setDataChanged(false);
    }

    /**
     * Status "B" or "C" turns off the row selection checkbox column of bizitempropentry through
     * control metadata. Any other status, null included, turns it on.
     */
    private void showSelectCheckBox(){
        String status = (String)this.getModel().getValue("status");
        if(SWCStringUtils.equals(status,"B") || SWCStringUtils.equals(status,"C")){
            Map<String, Object> map = new HashMap<>(1);
            map.put("selchexkbox", false);
            this.getView().updateControlMetadata("bizitempropentry",map);
        }else{
            Map<String,Object> map = new HashMap<>(1);
            map.put("selchexkbox", true);
            this.getView().updateControlMetadata("bizitempropentry",map);
        }
    }

    /**
     * After a successful save or submit the form refreshes to reload the saved record. Unaudit and
     * unsubmit reapply the key-field lock before refreshing.
     */
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs){
        String operateKey = afterDoOperationEventArgs.getOperateKey();

        switch (operateKey){
            case "save":
            case "submit":
                OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
                if(operationResult.isSuccess()){
                    this.getView().invokeOperation("refresh");
                }
                break;
            case "unaudit":
            case "unsubmit":
                this.setFiledsEnable();
                this.getView().invokeOperation("refresh");
                break;
            default:
                break;

        }
    }

    /**
     * Dispatches a field change to the rule helpers. Every case reads only the first ChangeData
     * entry of the change set.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs changedArgs){

        String fieldKey = changedArgs.getProperty().getName();
        ChangeData[] changeData = changedArgs.getChangeSet();
        DynamicObject data = this.getModel().getDataEntity();

        switch (fieldKey){

            case "datatype":
                // A cleared or unchanged type does nothing. A new type wipes all type-dependent
                // values and consumemethod between beginInit and endInit, so those resets are not
                // handled as user edits here. It then reapplies visibility and options, and
                // updateView pushes the reset values to the client.
                DynamicObject newValue = (DynamicObject)changeData[0].getNewValue();
                if(newValue != null && !newValue.equals(changeData[0].getOldValue())){
                    this.getModel().beginInit();
                    this.getModel().setValue("inputminval",null);
                    this.getModel().setValue("inputmaxval",null);
                    this.getModel().setValue("datalength",null);
                    this.getModel().setValue("scalelimit",null);
                    this.getModel().setValue("earliestdate",null);
                    this.getModel().setValue("lastdate",null);
                    this.getModel().setValue("currency",null);
                    this.getModel().setValue("consumemethod",null);
                    this.checkDataType();
                    this.initMaxValueAndMinEnable();
                    this.setConsumemethodSelectValue(data.getString("cycle"),newValue.getLong("id"),data.getString("multipleinput"),false);
                    this.getModel().endInit();
                    this.getView().updateView();
                }
                break;
            case "datalength":
                // Zero or negative lengths are cleared. The change event that follows carries null
                // and passes through unchanged.
                Integer dataLength = (Integer) this.getModel().getValue("datalength");
                if(dataLength !=null && dataLength <=0){
                    this.getModel().setValue("datalength",null);
                }
                break;
            case "areatype":
                // checkAreaType runs only when the value really differs; otherwise the method
                // returns early.
                String newAreaType = (String)changeData[0].getNewValue();
                String oldAreaType = (String)changeData[0].getOldValue();
                if(SWCStringUtils.equals(newAreaType,oldAreaType)){
                    return;
                }
                this.checkAreaType();
                break;
            case "multipleinput":
                // An empty value leaves the form as is. Otherwise maxinputtime visibility follows
                // the value, and consumemethod options are rebuilt with defaulting on. For
                // example, non-cycle data type 1020 with multipleinput "1" sets consumemethod to
                // "5".
                String multipleinput = (String)changeData[0].getNewValue();
                if(SWCStringUtils.isEmpty(multipleinput)){
                    return;
                }
                this.checkMultipleinput(multipleinput);
                this.setConsumemethodSelectValue(data.getString("cycle"),data.getLong("datatype.id"),multipleinput,false);
                break;
            case "oneoffconsume":
                String oneOffConsume = (String)changeData[0].getNewValue();
                if(SWCStringUtils.isEmpty(oneOffConsume)){
                    return;
                }
                break;
            case "cycle":
                // Only the switch from "1" to "0" asks for confirmation, because confirming
                // empties the property entry. Every other transition is applied at once.
                ChangeData[] changeDatas = changedArgs.getChangeSet();
                String oldVal = (String) changeDatas[0].getOldValue();
                String newVal = (String) changeDatas[0].getNewValue();
                // The page cache keeps the old and new cycle values for confirmCallBack, which
                // runs in a later event.
                SWCPageCache pageCache = new SWCPageCache(this.getView());

                if(SWCStringUtils.equals(oldVal,"1") && SWCStringUtils.equals(newVal,"0")){
                    pageCache.put("cycleNewVal",newVal);
                    pageCache.put("cycleOldVal",oldVal);
                    this.getView().showConfirm(ResManager.loadKDString("非循环项不支持设置扩展属性，相关设置将清空，是否继续？", "BizItemEdit_11", "swc-hsbs-formplugin", new Object[0]),
                        MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CYCLE_CHANGE_CALLBACK));

                }else{
                    // cycleChangeEvent unboxes this flag and removes it when done, so it must be
                    // set before every call.
                    pageCache.put("cycleCanDoChange",Boolean.TRUE);
                    this.cycleChangeEvent(newVal);
                    this.initChangeTypeComboData();
                }
                break;
            case "inputminval":
            case "inputmaxval":
                // Validates the typed text against REGEX and the scale limit. A bad value is
                // flagged with a tip but kept in the field.
                String inputValue = (String) changeData[0].getNewValue();
                this.checkInputValue(fieldKey,inputValue);
                break;
            case "scalelimit":
                // A new scale limit enables or disables the min/max inputs and revalidates the
                // values already typed against it.
                String scaleLimit = (String) changeData[0].getNewValue();
                this.initMaxValueAndMinEnable();
                this.checkMaxValueAndMinValue(scaleLimit);
                break;
            case "isextprop":
                this.extPropChangeEvent(changedArgs);
                break;
            // After a switch-off, initRetroField has blanked listenoptype. A later switch-on
            // therefore finds it empty, and initChangeTypeComboData selects every option for the
            // current cycle.
            case "ischangelisten":
                this.initRetroField(false);
                this.initChangeTypeComboData();
                break;
            default:
                break;
        }

    }

    /**
     * Routes the two property toolbar buttons. Other toolbar items are ignored here.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        String fieldKey = evt.getItemKey();
        if(SWCStringUtils.equals(BTN_ADDPROP,fieldKey)){
            this.openBizPropItemF7();
        } else if(SWCStringUtils.equals(BTN_DELPROP,fieldKey)){
            this.delBizPropItem();
        }
    }

    /**
     * The hsbs_bizitemprop action id comes from the list opened by openBizPropItemF7, and its
     * return data holds the chosen rows; addBizItemPropDatas ignores a null or empty selection.
     * The two setters then refresh display values for every row, existing ones included.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String callBackValue = closedCallBackEvent.getActionId();
        if(SWCStringUtils.equals(callBackValue,"hsbs_bizitemprop")){//扩展属性添加业务项目属性回调
            ListSelectedRowCollection rows = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
            this.addBizItemPropDatas(rows);
            this.bizItemPropEntryInputValSet();
            this.bizItemPropEntryDataLengthSet();
        }
    }

    /**
     * Completes the two confirm dialogs raised from propertyChanged, using the values and flags
     * they left in the page cache.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        String callBackId = event.getCallBackId();
        MessageBoxResult result = event.getResult();
        SWCPageCache pageCache = new SWCPageCache(this.getView());
        if(SWCStringUtils.equals(callBackId,CYCLE_CHANGE_CALLBACK)){
            if (MessageBoxResult.Yes.equals(result)) {
                // Yes on the cycle confirm: the cached new value is applied, the property entry is
                // emptied, and isextprop is turned off if it was on.
                String cycleNewVal = pageCache.get("cycleNewVal",String.class);
                pageCache.put("cycleCanDoChange",Boolean.TRUE);
                this.cycleChangeEvent(cycleNewVal);
                this.getModel().deleteEntryData("bizitempropentry");
                Boolean isExtProp = (Boolean)this.getModel().getValue("isextprop");
                if(isExtProp != null && isExtProp.booleanValue()){
                    // This one-shot flag makes extPropChangeEvent return at once for the isextprop
                    // change below, so no second confirm is raised.
                    pageCache.put("overExtPropChangeEvent",Boolean.TRUE);
                    this.getModel().setValue("isextprop",Boolean.FALSE);
                }
                this.initChangeTypeComboData();
            }else{
                // Cancel restores the previous cycle. That change is not "1" to "0", so
                // propertyChanged applies it directly through cycleChangeEvent.
                String cycleOldVal = pageCache.get("cycleOldVal",String.class);
                this.getModel().setValue("cycle",cycleOldVal);
            }
        }else if(SWCStringUtils.equals(callBackId,EXTPROP_CHANGE_CALLBACK)){
            if (MessageBoxResult.Yes.equals(result)) {
                // Yes on the extended-property confirm: the flag lets
                // setExtPropAndBizItemEntryStyle hide the property section, then the entry is
                // emptied.
                pageCache.put("extPropCanDoChange",Boolean.TRUE);
                this.setExtPropAndBizItemEntryStyle();
                this.getModel().deleteEntryData("bizitempropentry");

            }else{
                // Cancel puts isextprop back to its cached old value, true. The resulting
                // false-to-true change takes the direct branch of extPropChangeEvent and shows the
                // section again.
                boolean extPropOldVal = pageCache.get("extPropOldVal",Boolean.class);
                this.getModel().setValue("isextprop",extPropOldVal);
            }
        }
    }

    /**
     * On save or submit, copies the min/max text inputs into the stored minvalue and maxvalue and
     * sets the matching null flags. Any other operation passes through untouched.
     */
    public void beforeDoOperation(BeforeDoOperationEventArgs args){
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        if (SWCStringUtils.equals("save", operateKey) || SWCStringUtils.equals("submit", operateKey)) {
            DynamicObject bizItemObj = this.getModel().getDataEntity();
            String minVal = bizItemObj.getString("inputminval");
            String maxVal = bizItemObj.getString("inputmaxval");
            BigDecimal minValue;
            BigDecimal maxValue;
            // An empty text input only sets the null flag to "1"; the stored decimal is not
            // rewritten.
            if(SWCStringUtils.isEmpty(minVal)){
                this.getModel().setValue("isminvalnull","1");
            }else{
                minValue = null;
                try{
                    // BigDecimal parsing accepts more than REGEX: "1E+3" parses and is stored as
                    // "1000". Unparsable text shows a tip and cancels the operation. When the max
                    // value fails, the min fields have already been written.
                    minValue = new BigDecimal(minVal);
                }catch(Exception e){
                    this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“最小输入值”。", "BizItemEdit_9", "swc-hsbs-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                // The value is stored as the plain text of the parsed number, so "1.50" stays
                // "1.50". The flag "0" marks the value as present.
                this.getModel().setValue("minvalue", minValue.toPlainString());
                this.getModel().setValue("isminvalnull","0");
            }
            if(SWCStringUtils.isEmpty(maxVal)){
                this.getModel().setValue("ismaxvalnull","1");
            }else{
                maxValue = null;
                try{
                    maxValue = new BigDecimal(maxVal);
                }catch(Exception e){
                    this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“最大输入值”。", "BizItemEdit_10", "swc-hsbs-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                this.getModel().setValue("maxvalue", maxValue.toPlainString());
                this.getModel().setValue("ismaxvalnull","0");
            }

            // Reached only when both inputs are empty or parse. It sets the operation option
            // variable "save" to "true".
            source.getOption().setVariableValue("save", Boolean.TRUE.toString());
        }
    }

    /**
     * Rebuilds the listenoptype options for the current cycle and, while ischangelisten is on,
     * writes either a default selection or the cleaned stored one.
     */
    private void initChangeTypeComboData(){
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String cycle = dataEntity.getString("cycle");
        ComboEdit listenOptypeEdit = this.getControl("listenoptype");
        List<ComboItem> comboData = new ArrayList<>(10);
        String listenOptypeValue = dataEntity.getString("listenoptype");
        // Splitting an empty string yields one empty element. So empty stays true both when there
        // is no value and when the value holds only commas.
        String[] split = listenOptypeValue.split(",");
        boolean empty =true;
        for (String val:split){
            if(SWCStringUtils.isNotEmpty(val)){
                empty =false;
                break;
            }
        }
        String defaultValue;
        // Cycle "1" offers options "1" to "5" and defaults to all of them. Other cycles offer the
        // same list without "2".
        if(SWCStringUtils.equals("1",cycle)){
            comboData.add(new ComboItem(new LocaleString(ResManager.loadKDString("新增", "BizItemEdit_17", "swc-hsbs-formplugin", new Object[0])),"1"));
            comboData.add(new ComboItem(new LocaleString(ResManager.loadKDString("更新失效日期", "BizItemEdit_18", "swc-hsbs-formplugin", new Object[0])),"2"));
            comboData.add(new ComboItem(new LocaleString(ResManager.loadKDString("废弃", "BizItemEdit_19", "swc-hsbs-formplugin", new Object[0])),"3"));
            comboData.add(new ComboItem(new LocaleString(ResManager.loadKDString("更新生效日期", "BizItemEdit_20", "swc-hsbs-formplugin", new Object[0])),"4"));
            comboData.add(new ComboItem(new LocaleString(ResManager.loadKDString("更新薪资核算组", "BizItemEdit_21", "swc-hsbs-formplugin", new Object[0])),"5"));
            if(empty){
                defaultValue = "1,2,3,4,5";
            }else{
                defaultValue = listenOptypeValue;
            }
        }else{
            comboData.add(new ComboItem(new LocaleString(ResManager.loadKDString("新增", "BizItemEdit_17", "swc-hsbs-formplugin", new Object[0])),"1"));
            comboData.add(new ComboItem(new LocaleString(ResManager.loadKDString("废弃", "BizItemEdit_19", "swc-hsbs-formplugin", new Object[0])),"3"));
            comboData.add(new ComboItem(new LocaleString(ResManager.loadKDString("更新生效日期", "BizItemEdit_20", "swc-hsbs-formplugin", new Object[0])),"4"));
            comboData.add(new ComboItem(new LocaleString(ResManager.loadKDString("更新薪资核算组", "BizItemEdit_21", "swc-hsbs-formplugin", new Object[0])),"5"));
            if(empty){
                defaultValue = "1,3,4,5";
            }else{
                // For non-cycle items, "2" is stripped from a stored selection; for example,
                // "1,2,4" becomes "1,4".
                if(listenOptypeValue.contains("2")){
                    String[] opTypes = listenOptypeValue.split(",");
                    List<String> valueList = new ArrayList<>(2);
                    for (String val:opTypes){
                        if(!SWCStringUtils.equals("2",val)){
                            valueList.add(val);
                        }
                    }
                    defaultValue = String.join(",",valueList);
                }else{
                    defaultValue = listenOptypeValue;
                }
            }
        }
        listenOptypeEdit.setComboItems(comboData);
        // The options are always replaced, but the value is written only while ischangelisten is
        // on; otherwise initRetroField keeps it blank.
        boolean isChangeListen = dataEntity.getBoolean("ischangelisten");
        if(isChangeListen){
            this.getModel().setValue("listenoptype",defaultValue);
        }

    }


    /**
     * Shows and requires listenoptype, retroreason and consumetasktype only while ischangelisten
     * is on. When it is off, they are hidden, made optional and cleared.
     */
    private void initRetroField(boolean isInit){
        DynamicObject dataEntity = this.getModel().getDataEntity();
        boolean isChangeListen  = dataEntity.getBoolean("ischangelisten");
        if(!isChangeListen){
            this.getView().setVisible(Boolean.FALSE,new String[]{"listenoptype","retroreason","consumetasktype"});
            this.setFieldMustInput(false,"listenoptype","retroreason","consumetasktype");
            this.getModel().setValue("listenoptype","");
            this.getModel().setValue("retroreason",null);
            this.getModel().setValue("consumetasktype",null);
        }else{
            this.getView().setVisible(Boolean.TRUE,new String[]{"listenoptype","retroreason","consumetasktype"});
            this.setFieldMustInput(true,"listenoptype","retroreason","consumetasktype");
            // On load the stored consumetasktype is kept; a switch-on by the user defaults it to
            // "1".
            if (!isInit) {
                this.getModel().setValue("consumetasktype", "1");
            }
        }
    }

    /**
     * Each key must name a FieldEdit control on this form; the must-input flag is set on each one
     * in turn.
     */
    private void setFieldMustInput(boolean mustInput,String ...fields){
        for (String field:fields){
            FieldEdit fieldEdit = this.getControl(field);
            fieldEdit.setMustInput(mustInput);
        }
    }

    private void cleanField(String ...fields){
        for (String field:fields){
            this.getModel().setValue(field,null);
            this.getView().updateView(field);
        }
    }


    /**
     * Handles a change of isextprop. Switching off goes through a confirm or is refused, while
     * switching on applies the section style directly.
     */
    private void extPropChangeEvent(PropertyChangedArgs event){
        SWCPageCache newPageCache = new SWCPageCache(this.getView());
        boolean overExtPropChangeEvent = false;
        // Consumes the one-shot skip flag set by confirmCallBack or by the refusal below, so the
        // isextprop change that those paths cause is ignored exactly once.
        if(newPageCache.get("overExtPropChangeEvent",Boolean.class) != null){
            overExtPropChangeEvent = newPageCache.get("overExtPropChangeEvent",Boolean.class);
        }
        if(overExtPropChangeEvent){
            newPageCache.remove("overExtPropChangeEvent");
            return;
        }

        ChangeData[] extPropChangeDatas = event.getChangeSet();

        // A null old or new value counts as false.
        boolean extPropOldVal = false;
        if(extPropChangeDatas[0].getOldValue() != null){
            extPropOldVal = ((Boolean)extPropChangeDatas[0].getOldValue()).booleanValue();
        }

        boolean extPropNewVal = false;
        if(extPropChangeDatas[0].getNewValue() != null){
            extPropNewVal = ((Boolean)extPropChangeDatas[0].getNewValue()).booleanValue();
        }

        // Only switching off needs care, because it empties the entry. When enable is "1" and any
        // row has propisaudit "1", the switch is refused and reverted. Otherwise the old and new
        // values are cached and a confirm is raised.
        if(extPropOldVal && !extPropNewVal){
            if(this.getUnAuditStatus()){
                if(this.isExitAuditPropData()){
                    getView().showTipNotification(ResManager.loadKDString("无法修改业务项目属性，因为存在已审核过的数据。", "BizItemEdit_16", "swc-hsbs-formplugin", new Object[0]));
                    newPageCache.put("overExtPropChangeEvent",Boolean.TRUE);
                    this.getModel().setValue("isextprop",Boolean.valueOf(extPropOldVal));
                }else{
                    newPageCache.put("extPropOldVal",Boolean.valueOf(extPropOldVal));
                    newPageCache.put("extPropNewVal",Boolean.valueOf(extPropNewVal));
                    this.getView().showConfirm(ResManager.loadKDString("关闭扩展属性将清空业务项目属性，是否继续？", "BizItemEdit_12", "swc-hsbs-formplugin", new Object[0]),
                        MessageBoxOptions.OKCancel, new ConfirmCallBackListener(EXTPROP_CHANGE_CALLBACK));
                }
            }else{
                newPageCache.put("extPropOldVal",Boolean.valueOf(extPropOldVal));
                newPageCache.put("extPropNewVal",Boolean.valueOf(extPropNewVal));
                this.getView().showConfirm(ResManager.loadKDString("关闭扩展属性将清空业务项目属性，是否继续？", "BizItemEdit_12", "swc-hsbs-formplugin", new Object[0]),
                    MessageBoxOptions.OKCancel, new ConfirmCallBackListener(EXTPROP_CHANGE_CALLBACK));
            }

        }else{
            // Switching on, or no real change, applies the style at once. The flag is consumed by
            // setExtPropAndBizItemEntryStyle.
            newPageCache.put("extPropCanDoChange",Boolean.TRUE);
            this.setExtPropAndBizItemEntryStyle();
        }
    }

    /**
     * Returns true at the first property row whose propisaudit is "1"; an empty entry gives false.
     */
    private boolean isExitAuditPropData(){
        boolean isExit = false;
        DynamicObjectCollection entryColl = this.getModel().getEntryEntity("bizitempropentry");
        for(DynamicObject entryObj:entryColl){
            String isAudit = entryObj.getString("propisaudit");
            if(SWCStringUtils.equals(isAudit,"1")){
                return true;
            }
        }
        return isExit;
    }


    /**
     * Builds a field tip. With isHide true it is marked successful and has no text, which clears
     * an earlier error on that field. With false it carries msg as the tip text.
     */
    private FieldTip showValidateTip(boolean isHide,String msg,String field){
        FieldTip fieldTip = new FieldTip();
        fieldTip.setSuccess(isHide);
        fieldTip.setFieldKey(field);
        if(!isHide){
            fieldTip.setTip(msg);
        }
        return fieldTip;
    }

    /**
     * Applies only to data type id 1010. It rebuilds the text inputs from the stored minvalue and
     * maxvalue, rounded half-up to scalelimit places, or 10 places when scalelimit is empty. For
     * example, minvalue 2.345 with scalelimit "2" shows "2.35". A set null flag leaves the input
     * empty, and no data type means nothing is done.
     */
    private void initMaxValueAndMinValue() {
        DynamicObject dataType = (DynamicObject)this.getModel().getValue("datatype");
        if(SWCObjectUtils.isEmpty(dataType)){
            return;
        }

        long dataTypeId = dataType.getLong("id");
        if(1010L == dataTypeId) {
            DynamicObject bizItemObj = this.getModel().getDataEntity();
            String scaleLimit = bizItemObj.getString("scalelimit");
            BigDecimal maxVal = bizItemObj.getBigDecimal("maxvalue");
            BigDecimal minVal = bizItemObj.getBigDecimal("minvalue");
            Boolean isMinValNull = bizItemObj.getBoolean("isminvalnull");
            boolean isMaxValNull = bizItemObj.getBoolean("ismaxvalnull");
            int scale = 10;
            if(StringUtils.isNotEmpty(scaleLimit)){
                scale = Integer.parseInt(scaleLimit);
            }
            if(isMinValNull){
                this.getModel().setValue("inputminval",null);
            }else{
                this.getModel().setValue("inputminval",minVal.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString());
            }
            if(isMaxValNull){
                this.getModel().setValue("inputmaxval",null);
            }else{
                this.getModel().setValue("inputmaxval",maxVal.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString());
            }

        }
    }


    /**
     * Locks datatype, datalength, cycle and number whenever enable is not "10", null included. It
     * never re-enables them.
     */
    private void setFiledsEnable() {
        String enable = (String)this.getModel().getValue("enable");
        if (!"10".equals(enable)) {
            this.getView().setEnable(Boolean.FALSE, new String[] {"datatype", "datalength", "cycle", "number"});
        }

    }


    /**
     * For cycle "1", multipleinput and consumemethod are disabled and, outside init, multipleinput
     * is forced to "0". Any other value enables both. cycle must not be null.
     */
    private void setMultipleinputFiled(String cycle,boolean isInit) {
        Boolean isCycle = cycle.equals("1") ? Boolean.TRUE : Boolean.FALSE;
        if (isCycle) {
            this.getView().setEnable(Boolean.FALSE, new String[] {"multipleinput","consumemethod"});
            if(!isInit){
                this.getModel().setValue("multipleinput","0");
            }

        } else {
            this.getView().setEnable(Boolean.TRUE, new String[] {"multipleinput","consumemethod"});
        }

    }

    /**
     * Unlike setMultipleinputFiled, this forces islistgenerate to "0" for cycle "1" every time,
     * even while loading. cycle must not be null.
     */
    private void setIslistgenerateFiled(String cycle) {
        Boolean isCycle = cycle.equals("1") ? Boolean.TRUE : Boolean.FALSE;
        if (isCycle) {
            this.getView().setEnable(Boolean.FALSE, new String[] {"islistgenerate"});
            this.getModel().setValue("islistgenerate","0");
        } else {
            this.getView().setEnable(Boolean.TRUE, new String[] {"islistgenerate"});
        }
    }

    /**
     * multipleinput "1" shows maxinputtime and makes it required. Any other value, null included,
     * hides it and drops the requirement.
     */
    private void checkMultipleinput(String multipleinput){
        DecimalEdit maxInputTime = this.getControl("maxinputtime");
        if(SWCStringUtils.equals("1",multipleinput)){
            this.getView().setVisible(Boolean.TRUE, new String[]{"maxinputtime"});
            maxInputTime.setMustInput(true);
        }else{
            this.getView().setVisible(Boolean.FALSE, new String[]{"maxinputtime"});
            maxInputTime.setMustInput(false);
        }
    }


    /**
     * Runs unless the page cache holds extPropCanDoChange as false. An absent flag counts as true,
     * and the flag is removed after use, so a cached value affects only one call. For cycle "1",
     * isextprop is shown and bizitempropset follows its value; otherwise both are hidden.
     */
    private void setExtPropAndBizItemEntryStyle(){
        SWCPageCache pageCache = new SWCPageCache(this.getView());
        boolean extPropCanDoChange = true;
        if(pageCache.get("extPropCanDoChange",Boolean.class) != null){
            extPropCanDoChange= pageCache.get("extPropCanDoChange",Boolean.class);
        }
        if(extPropCanDoChange){
            String isCycle = (String)this.getModel().getValue("cycle");
            if(SWCStringUtils.equals(isCycle,"1")){
                this.getView().setVisible(Boolean.TRUE, new String[]{"isextprop"});
                // isextprop is unboxed here, so it must not be null when cycle is "1".
                boolean isExtProp = (Boolean)this.getModel().getValue("isextprop");
                if(isExtProp){
                    this.getView().setVisible(Boolean.TRUE, new String[]{"bizitempropset"});
                }else{
                    this.getView().setVisible(Boolean.FALSE, new String[]{"bizitempropset"});
                }
            }else{
                this.getView().setVisible(Boolean.FALSE, new String[]{"isextprop","bizitempropset"});

            }
            pageCache.remove("extPropCanDoChange");
        }
    }

    /**
     * Rebuilds the consumemethod options from cycle and data type. Outside init it may also write
     * a value; in init mode only the list changes.
     */
    private void setConsumemethodSelectValue(String cycle,long dataTypeId,String multipleinput,boolean isInitFlag) {
        Boolean isCycle = cycle.equals("1") ? Boolean.TRUE : Boolean.FALSE;
        ComboEdit comboEdit = (ComboEdit) this.getControl("consumemethod");
        List<ComboItem> data = new ArrayList(10);
        String defaultValue =null;
        // Non-cycle items: data types 1050 and 1030 get two options with default "1", and 1010 and
        // 1020 get six with default "5". Any other type gets an empty list and a null default.
        if(!isCycle){
            if(1050L == dataTypeId || 1030L == dataTypeId){
                data.add(new ComboItem(new LocaleString(ResManager.loadKDString("最新", "BizItemEdit_0", "swc-hsbs-formplugin", new Object[0])),"1"));
                data.add(new ComboItem(new LocaleString(ResManager.loadKDString("最早", "BizItemEdit_1", "swc-hsbs-formplugin", new Object[0])),"2"));
                defaultValue = "1";
            }else if(1010L == dataTypeId || 1020L == dataTypeId){
                data.add(new ComboItem(new LocaleString(ResManager.loadKDString("最新", "BizItemEdit_0", "swc-hsbs-formplugin", new Object[0])),"1"));
                data.add(new ComboItem(new LocaleString(ResManager.loadKDString("最早", "BizItemEdit_1", "swc-hsbs-formplugin", new Object[0])),"2"));
                data.add(new ComboItem(new LocaleString(ResManager.loadKDString("最大", "BizItemEdit_2", "swc-hsbs-formplugin", new Object[0])),"3"));
                data.add(new ComboItem(new LocaleString(ResManager.loadKDString("最小", "BizItemEdit_3", "swc-hsbs-formplugin", new Object[0])),"4"));
                data.add(new ComboItem(new LocaleString(ResManager.loadKDString("汇总", "BizItemEdit_4", "swc-hsbs-formplugin", new Object[0])),"5"));
                data.add(new ComboItem(new LocaleString(ResManager.loadKDString("平均", "BizItemEdit_5", "swc-hsbs-formplugin", new Object[0])),"6"));
                defaultValue = "5";
            }
        }else{
            // Cycle items always get all six options, and outside init the value is set to "1"
            // straight away.
            data.add(new ComboItem(new LocaleString(ResManager.loadKDString("最新", "BizItemEdit_0", "swc-hsbs-formplugin", new Object[0])),"1"));
            data.add(new ComboItem(new LocaleString(ResManager.loadKDString("最早", "BizItemEdit_1", "swc-hsbs-formplugin", new Object[0])),"2"));
            data.add(new ComboItem(new LocaleString(ResManager.loadKDString("最大", "BizItemEdit_2", "swc-hsbs-formplugin", new Object[0])),"3"));
            data.add(new ComboItem(new LocaleString(ResManager.loadKDString("最小", "BizItemEdit_3", "swc-hsbs-formplugin", new Object[0])),"4"));
            data.add(new ComboItem(new LocaleString(ResManager.loadKDString("汇总", "BizItemEdit_4", "swc-hsbs-formplugin", new Object[0])),"5"));
            data.add(new ComboItem(new LocaleString(ResManager.loadKDString("平均", "BizItemEdit_5", "swc-hsbs-formplugin", new Object[0])),"6"));
            if(!isInitFlag){
                this.getModel().setValue("consumemethod","1");
            }
        }
        comboEdit.setComboItems(data);

        // On init only the option list changes, and the loaded value stays.
        if(isInitFlag){
            return;
        }

        // The type default is written only for multipleinput "1". Otherwise the value set above,
        // or the existing one, stays.
        if(SWCStringUtils.equals(multipleinput,"1")){
            this.getModel().setValue("consumemethod",defaultValue);
        }


    }


    /**
     * Must-input flags are cleared first, so switching type never leaves a stale requirement. Each
     * known type id then shows its own fields: 1010 shows min, max and a required scalelimit, 1030
     * a required datalength, 1020 currency, and 1050 the two dates. A null or other type hides
     * them all.
     */
    private void checkDataType(){
        DynamicObject dataType = (DynamicObject)this.getModel().getValue("datatype");
        FieldEdit dataLengthField = this.getControl("datalength");
        dataLengthField.setMustInput(false);
        FieldEdit scaleLimitField = this.getControl("scalelimit");
        scaleLimitField.setMustInput(false);
        if(dataType == null){
            this.getView().setVisible(Boolean.FALSE, new String[]{"inputminval","inputmaxval","datalength","earliestdate","lastdate","currency","scalelimit"});
            return;
        }
        long dataTypeId = dataType.getLong("id");
        if(1010L == dataTypeId){
            this.getView().setVisible(Boolean.TRUE, new String[]{"inputminval","inputmaxval","scalelimit"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"datalength","earliestdate","lastdate","currency"});
            scaleLimitField.setMustInput(true);
        }else if(1030L == dataTypeId){
            this.getView().setVisible(Boolean.FALSE, new String[]{"inputminval","inputmaxval","earliestdate","lastdate","currency","scalelimit"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"datalength"});
            dataLengthField.setMustInput(true);
        }else if(1020L == dataTypeId){
            this.getView().setVisible(Boolean.TRUE, new String[]{"currency"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"datalength","earliestdate","lastdate","scalelimit","inputminval","inputmaxval"});
        }else if(1050L == dataTypeId){
            this.getView().setVisible(Boolean.TRUE, new String[]{"earliestdate","lastdate"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"datalength","inputminval","inputmaxval","currency","scalelimit"});
        }else{
            this.getView().setVisible(Boolean.FALSE, new String[]{"inputminval","inputmaxval","datalength","earliestdate","lastdate","currency","scalelimit"});
        }
    }

    /**
     * areatype "2" shows country and makes it required. Any other value clears country, hides it
     * and drops the requirement.
     */
    private void checkAreaType(){
        String areaType = (String)this.getModel().getValue("areatype");
        FieldEdit contryField = this.getControl("country");
        if("2".equals(areaType)){
            this.getView().setVisible(Boolean.TRUE, new String[]{"country"});
            contryField.setMustInput(true);
        }else{
            this.getModel().setValue("country",null);
            this.getView().setVisible(Boolean.FALSE, new String[]{"country"});
            contryField.setMustInput(false);
        }
    }

    /**
     * The min/max inputs are editable only once scalelimit has a value, because checkInputValue
     * compares their scale against it.
     */
    private void initMaxValueAndMinEnable(){
        String scaleLimit  = (String)this.getModel().getValue("scalelimit");
        if(SWCStringUtils.isEmpty(scaleLimit)){
            this.getView().setEnable(Boolean.FALSE, new String[]{"inputminval","inputmaxval"});
        }else{
            this.getView().setEnable(Boolean.TRUE, new String[]{"inputminval","inputmaxval"});
        }
    }


    /**
     * Checks one min/max input: first its format against REGEX, then its number of decimal places
     * against scalelimit.
     */
    private void checkInputValue(final String fieldKey,final String inputValue){
        String msg = ResManager.loadKDString("请输入数值（10位小数以内）或空。", "BizItemEdit_6", "swc-hsbs-formplugin", new Object[0]);
        FieldTip tip = null;
        String scaleLimit  = (String)this.getModel().getValue("scalelimit");
        // Non-empty text that fails REGEX gets an error tip on its own field. Empty text always
        // passes and clears the tip.
        if(SWCStringUtils.isNotEmpty(inputValue) && !inputValue.matches(REGEX)){
            if("inputminval".equals(fieldKey)){
                tip = this.showValidateTip(false,msg,"inputminval");
            }else{
                tip = this.showValidateTip(false,msg,"inputmaxval");
            }
            this.getView().showFieldTip(tip);
        }else{
            if("inputminval".equals(fieldKey)){
                tip = this.showValidateTip(true,msg,"inputminval");
            }else{
                tip = this.showValidateTip(true,msg,"inputmaxval");
            }
            this.getView().showFieldTip(tip);
            // With a scale limit set, the scale of the parsed number is compared with it. For
            // example, "3.145" has scale 3 and fails a limit of "2" with an error notification.
            // The value itself is not changed.
            if(SWCStringUtils.isNotEmpty(inputValue) && (!SWCStringUtils.isEmpty(scaleLimit))){
                BigDecimal dd = new BigDecimal(inputValue);
                int  scale = dd.scale();
                if(scale>Integer.parseInt(scaleLimit)){
                    if("inputminval".equals(fieldKey)){
                        this.getView().showErrorNotification(ResManager.loadKDString("最小输入值不符合小数位数限制。", "BizItemEdit_7", "swc-hsbs-formplugin", new Object[0]));
                    }else{
                        this.getView().showErrorNotification(ResManager.loadKDString("最大输入值不符合小数位数限制。", "BizItemEdit_8", "swc-hsbs-formplugin", new Object[0]));
                    }
                }
            }
        }
    }

    /**
     * Revalidates max, then min, when a scale limit is present; an empty limit skips both checks.
     */
    private void checkMaxValueAndMinValue(final String scaleLimit){
        if(!(SWCStringUtils.isEmpty(scaleLimit))){
            String maxValue = (String) this.getModel().getValue("inputmaxval");
            this.checkInputValue("inputmaxval",maxValue);
            String minValue = (String) this.getModel().getValue("inputminval");
            this.checkInputValue("inputminval",minValue);
        }
    }

    /**
     * Asks the hrcs IHRCSService for prompt strings for this entity's islistgenerate field and
     * current record. The loop keeps only the last string returned, which becomes a text tip on
     * that control.
     */
    private void initTips(){
        List<String> promptString = (List<String>)SWCMServiceUtils.invokeHRMPService("hrcs", "IHRCSService", "queryPromptForString",
                new Object[]{this.getModel().getDataEntityType().getName(), "islistgenerate", this.getModel().getDataEntity()});
        String tipsValue = "";
        for (String entry : promptString) {
            tipsValue = entry;
        }
        Tips tips = new Tips();
        tips.setType("text");
        tips.setContent(new LocaleString(tipsValue));
        TipsSupport control = this.getControl("islistgenerate");
        control.addTips(tips);
    }



    /**
     * Applies a cycle change to the dependent fields. It unboxes cycleCanDoChange from the page
     * cache, so every caller puts it as true first, and it removes the flag at the end.
     * consumemethod options are rebuilt only when a data type is chosen, and for cycle "1"
     * maxinputtime is set to 0.
     */
    private void cycleChangeEvent(String cycleNewVal){
        SWCPageCache pageCache = new SWCPageCache(this.getView());
        boolean cycleCanDoChange = pageCache.get("cycleCanDoChange",Boolean.class);
        if(cycleCanDoChange){
            DynamicObject data = this.getModel().getDataEntity();
            this.setMultipleinputFiled(cycleNewVal,false);
            this.setIslistgenerateFiled(cycleNewVal);
            long dataTypeId = data.getLong("datatype.id");
            if(dataTypeId != 0){
                String multipleInput = data.getString("multipleinput");
                this.setConsumemethodSelectValue(cycleNewVal,dataTypeId,multipleInput,false);
            }

            this.setExtPropAndBizItemEntryStyle();
            if (SWCStringUtils.equals(cycleNewVal,"1")){
                this.getModel().setValue("maxinputtime", Integer.valueOf(0));
            }

            pageCache.remove("cycleCanDoChange");
        }
    }


    /**
     * Opens a modal multi-select list of hsbs_bizitemprop. The list is limited to status "C" and
     * enable "1", to what the permission helper allows for the record's createorg, and to
     * properties not already in the entry. The close callback uses the form id as its action id so
     * that closedCallBack can recognise it. createorg must be set.
     */
    private void openBizPropItemF7(){
        DynamicObject data = this.getModel().getDataEntity(true);
        QFilter qFilter = new QFilter("status", "=", "C");
        qFilter.and(new QFilter("enable", "=", "1"));
        DynamicObject createOrgObj = this.getModel().getDataEntity().getDynamicObject("createorg");
        Long createOrgId = createOrgObj.getLong("id");
        QFilter createOrgFilter = SWCPermissionServiceHelper.getBaseDataFilter("hsbs_bizitemprop", createOrgId);
        if(createOrgFilter != null){
            qFilter.and(createOrgFilter);
        }
        DynamicObjectCollection entry = data.getDynamicObjectCollection("bizitempropentry");
        Set<Long> idList = new HashSet<>(16);
        if(entry.size() > 0){
            // Collecting into a set drops duplicate ids before the not-in filter is built. An
            // empty entry adds no id filter.
            idList.addAll(entry.stream().map(obj -> obj.getLong("bizitemprop.id")).collect(Collectors.toSet()));
        }

        if(idList.size()>0){
            qFilter.and("id","not in",idList);
        }

        ListShowParameter showParameter = new ListShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setBillFormId("hsbs_bizitemprop");
        showParameter.setFormId("bos_listf7");
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("960px");
        styleCss.setHeight("580px");
        showParameter.getOpenStyle().setInlineStyleCss(styleCss);
        showParameter.setLookUp(true);
        showParameter.setMultiSelect(true);
        showParameter.setShowTitle(false);
        showParameter.setHasRight(true);
        showParameter.setCloseCallBack(new CloseCallBack(this, "hsbs_bizitemprop"));
        showParameter.getListFilterParameter().setFilter(qFilter);
        getView().showForm(showParameter);
    }

    /**
     * Deletes the selected property rows, except rows whose propisaudit is "1". Those are reported
     * in a result dialog instead.
     */
    private void delBizPropItem(){
        Long bizItemId = (Long)this.getModel().getValue("id");
        // A record without an id deletes the selection directly, without checking propisaudit.
        if(bizItemId != null && bizItemId != 0){
            DynamicObjectCollection bizItemPropColl = this.getModel().getEntryEntity("bizitempropentry");
            if(bizItemPropColl != null && bizItemPropColl.size() != 0){
                EntryGrid entryGrid = (EntryGrid)this.getView().getControl("bizitempropentry");
                int[] selectRows = entryGrid.getSelectRows();
                if(selectRows != null && selectRows.length != 0){
                    List<String> auditList = new ArrayList<>(10);
                    List<Integer> unAuditList = new ArrayList<>(10);

                    // Selected rows are split: audited rows record their property number for the
                    // report, and the others keep their row index.
                    for (int selectRow:selectRows) {
                        DynamicObject entryObj = bizItemPropColl.get(selectRow);
                        String isAudit = entryObj.getString("propisaudit");
                        if(SWCStringUtils.equals(isAudit,"1")){
                            DynamicObject bizItemObj = entryObj.getDynamicObject("bizitemprop");
                            String bizItemNumber = bizItemObj.getString("number");
                            auditList.add(bizItemNumber);
                        }else{
                            unAuditList.add(Integer.valueOf(selectRow));
                        }
                    }
                    // With no audited rows, the selection is deleted as is. With only audited
                    // rows, nothing is deleted and the report is shown.
                    if(auditList.size() == 0){
                        if(unAuditList.size() != 0){
                            this.getView().invokeOperation("deleteentry");
                        }

                    }else if(unAuditList.size() == 0){
                        this.showDelFailF7(auditList,auditList.size());
                    }else{
                        // Mixed case: the grid selection is replaced by the unaudited rows before
                        // deleteentry runs, so audited rows survive. For example, 3 selected rows
                        // with 1 audited give a report of 3 total, 2 deleted and 1 failed.
                        if(unAuditList.size() > 0){
                            int[] delIndex = new int[unAuditList.size()];
                            for(int i = 0;i<unAuditList.size();i++){
                                delIndex[i] = unAuditList.get(i);
                            }
                            entryGrid.selectRows(delIndex,1);
                            this.getView().invokeOperation("deleteentry");
                        }
                        // Refreshes the grid before the report opens, so the remaining rows are
                        // shown behind it.
                        this.getView().updateView("bizitempropentry");
                        this.showDelFailF7(auditList,selectRows.length);
                    }
                }else{
                    this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "BizItemEdit_13", "swc-hsbs-formplugin", new Object[0]));
                }
            }else{
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "BizItemEdit_13", "swc-hsbs-formplugin", new Object[0]));
            }
        }else{
            this.getView().invokeOperation("deleteentry");
        }

    }

    /**
     * Shows the bos_operationresult dialog. The title gives the total, the succeeded count (total
     * minus failures) and the failed count, and the error text has one line per number in delList.
     */
    private void showDelFailF7(List<String> delList,int totalCount){
        int failCount = delList.size();
        FormShowParameter parameters = new FormShowParameter();
        parameters.getOpenStyle().setShowType(ShowType.Modal);
        parameters.setFormId("bos_operationresult");
        parameters.setCustomParam("hasMore", Boolean.FALSE);
        parameters.setShowTitle(false);
        String title = MessageFormat.format(ResManager.loadKDString("共{0}条数据，删除成功{1}条，失败{2}条。", "BizItemEdit_14", "swc-hsbs-formplugin", new Object[0]), totalCount, (totalCount - failCount),failCount);
        parameters.setCustomParam("title",title);
        StringBuilder errorMsg = new StringBuilder();
        String errorTpl = ResManager.loadKDString("{0}：该项目的属性已审核 ，不能删除。\r\n", "BizItemEdit_15", "swc-hsbs-formplugin", new Object[0]);
        for (String delNumber: delList) {
            errorMsg.append(MessageFormat.format(errorTpl, delNumber));
        }
        parameters.setCustomParam("errorMsg",errorMsg.toString());
        this.getView().showForm(parameters);
    }

    /**
     * Ignores a null or empty selection. It looks up the data lengths of all chosen properties in
     * one batch, then creates one entry row per selection holding the property id and its length;
     * a property missing from the map gets null. The batch insert runs between beginInit and
     * endInit, and updateView refreshes the grid.
     */
    private void addBizItemPropDatas(ListSelectedRowCollection selectedRows){
        if(selectedRows == null || selectedRows.size() == 0){
            return;
        }
        List<Long> bizItemPropIdList = new ArrayList<>(selectedRows.size());
        for (ListSelectedRow listSelectedRow:selectedRows) {
            // Primary keys are unboxed to long, so each selected row must carry a Long key.
            long bizItemPropId = (Long)listSelectedRow.getPrimaryKeyValue();
            bizItemPropIdList.add(Long.valueOf(bizItemPropId));
        }
        BizItemService bizItemService = new BizItemService();
        Map<Long,Integer> propDataLenMap = bizItemService.batchGetBizItemPropDataLen(bizItemPropIdList);
        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        TableValueSetter vs = new TableValueSetter(new String[0]);
        vs.addField("bizitemprop", new Object[0]);
        vs.addField("propdatalength", new Object[0]);
        for (ListSelectedRow listSelectedRow:selectedRows) {
            long bizItemPropId = (Long)listSelectedRow.getPrimaryKeyValue();
            vs.addRow(new Object[]{Long.valueOf(bizItemPropId),propDataLenMap.get(Long.valueOf(bizItemPropId))});
        }
        model.beginInit();
        model.batchCreateNewEntryRow("bizitempropentry", vs);
        model.endInit();
        this.getView().updateView("bizitempropentry");


    }


    /**
     * Returns true only when enable is "1". extPropChangeEvent uses it to decide whether audited
     * property rows block switching extended properties off.
     */
    private boolean getUnAuditStatus(){
        boolean isAudit = false;
        String enable = (String)this.getModel().getValue("enable");
        if(SWCStringUtils.equals(enable,"1")){
            isAudit = true;
        }
        return isAudit;
    }

    /**
     * For each row whose property has data type id 1010, fills propinputminval and propinputmaxval
     * from that property's stored values. It rounds like the header does: half-up to scalelimit
     * places, or to 10. Here the null flags are read as strings, and only "1" means empty. Rows
     * without a property or data type are skipped.
     */
    private void bizItemPropEntryInputValSet(){
        DynamicObjectCollection entryColl = this.getModel().getEntryEntity("bizitempropentry");
        if(entryColl == null || entryColl.size() == 0){
            return;
        }
        int size = entryColl.size();
        for(int i =0;i<size;i++){
            DynamicObject entryObj = entryColl.get(i);
            DynamicObject bizItemPropObj = entryObj.getDynamicObject("bizitemprop");
            if(SWCObjectUtils.isEmpty(bizItemPropObj)){
                continue;
            }
            DynamicObject dataType = bizItemPropObj.getDynamicObject("datatype");
            if(SWCObjectUtils.isEmpty(dataType)){
                continue;
            }
            long dataTypeId = dataType.getLong("id");
            if(1010L == dataTypeId){
                String scaleLimit = bizItemPropObj.getString("scalelimit");
                BigDecimal maxVal = bizItemPropObj.getBigDecimal("maxvalue");
                BigDecimal minVal = bizItemPropObj.getBigDecimal("minvalue");
                String isMinValNull = bizItemPropObj.getString("isminvalnull");
                String isMaxValNull = bizItemPropObj.getString("ismaxvalnull");
                int scale = 10;
                if(StringUtils.isNotEmpty(scaleLimit)){
                    scale = Integer.parseInt(scaleLimit);
                }

                if(SWCStringUtils.equals(isMinValNull,"1")){
                    this.getModel().setValue("propinputminval",null,i);
                }else{
                    this.getModel().setValue("propinputminval",minVal.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString(),i);
                }
                if(SWCStringUtils.equals(isMaxValNull,"1")){
                    this.getModel().setValue("propinputmaxval",null,i);
                }else{
                    this.getModel().setValue("propinputmaxval",maxVal.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString(),i);
                }
            }
        }
    }

    /**
     * Copies each referenced property's datalength into the row's propdatalength. Rows without a
     * property, or with a null length, keep their current value.
     */
    private void bizItemPropEntryDataLengthSet(){
        DynamicObjectCollection propEntryColl = this.getModel().getEntryEntity("bizitempropentry");
        if(propEntryColl == null || propEntryColl.size() == 0){
            return;
        }
        for(int i = 0;i <propEntryColl.size();i++){
            DynamicObject propEntryObj = propEntryColl.get(i);
            DynamicObject bizItemPropObj = propEntryObj.getDynamicObject("bizitemprop");
            if(SWCObjectUtils.isEmpty(bizItemPropObj)){
                continue;
            }
            Integer propDataLen = (Integer)bizItemPropObj.get("datalength");
            if(propDataLen != null){
                this.getModel().setValue("propdatalength",propDataLen,i);
            }
        }
    }

    /**
     * Removes the LONG data type from the datatype lookup with a not-equal filter on its db id.
     * Other fields are not filtered.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        switch (fieldKey){
            case "datatype":
                beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id","!=",Long.valueOf(DataTypeEnum.LONG.getDbId())));
                break;
        }
    }
}
