/*
 * Drives the edit form of an attendance business item: it shows, hides, requires and locks fields
 * according to the chosen data type, the scale limit and the area type, and it validates the min
 * and max input values. Load and copy both run the same chain, checkDataType,
 * initMaxValueAndMinEnable, checkAreaType, setConsumemethodSelectValue, setFiledsEnable and
 * initMaxValueAndMinValue, and then clear the dirty flag. propertyChanged reruns parts of that
 * chain as the user edits. Before save or submit, the text min and max are parsed into minvalue
 * and maxvalue with null flags, and initMaxValueAndMinValue later turns the stored values back
 * into text at the current scale.
 */
package kd.swc.hsbs.formplugin.web.basedata.bizitem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FieldTip;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.swc.hsbp.common.enums.DataTypeEnum;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * 考勤字段库单据插件
 */
public final class AttBizItemEdit extends SWCDataBaseEdit implements BeforeF7SelectListener {

    /* 数值格式的正则（最多10位小数） */
    private static final String REGEX = "^(\\-|\\+)?\\d+(\\.\\d{1,10})?$";

    /**
     * Registers this class as the F7 listener of the datatype field so beforeF7Select can filter
     * its choices.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit dataType = (BasedataEdit)this.getControl("datatype");
        dataType.addBeforeF7SelectListener(this);
    }

    /**
     * A new record starts with its key fields editable, no country, and every type-specific field
     * hidden until a data type is picked; checkDataType then reveals the right ones.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        this.getView().setEnable(Boolean.TRUE, new String[] { "datatype", "datalength", "number", "attitemtype",
            "consumemethod" });
        FieldEdit contryField = (FieldEdit)this.getControl("country");
        getModel().setValue("country", null);
        this.getView().setVisible(Boolean.FALSE, new String[] { "country" });
        contryField.setMustInput(false);
        this.getView().setVisible(Boolean.FALSE,
                new String[] {"inputminval", "inputmaxval", "datalength", "earliestdate", "lastdate", "currency", "scalelimit"});
    }

    /**
     * Hides the type-dependent fields first so checkDataType and checkAreaType reveal only what
     * the loaded values call for. initMaxValueAndMinValue runs after the visibility helpers and
     * formats min and max with the scale limit already on the record. setDataChanged(false) comes
     * after every setValue here, so the form does not open as modified.
     */
    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        this.getView().setVisible(Boolean.FALSE,
                new String[] {"inputminval", "scalelimit", "inputmaxval", "datalength", "country"});
        DynamicObject data = this.getModel().getDataEntity();
        checkDataType();//显示不同的数据类型对应的字段
        initMaxValueAndMinEnable();//设定最大值及最小值锁定状态
        checkAreaType();//根据专项扣税区域显示国别字段
        setConsumemethodSelectValue(data.getLong("datatype.id"));//根据不同数据类型设置不同消费方式
        setFiledsEnable();
        initMaxValueAndMinValue();
        this.getModel().setDataChanged(false);//加载完数据后设置数据未更改
    }

    /**
     * Same chain as afterLoadData, applied to a copied record so its visible fields, locks and
     * consumption options match its data type.
     */
    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        this.getView().setVisible(Boolean.FALSE,
                new String[] {"inputminval", "scalelimit", "inputmaxval", "datalength", "country"});
        DynamicObject data = this.getModel().getDataEntity();
        checkDataType();//显示不同的数据类型对应的字段
        initMaxValueAndMinEnable();//设定最大值及最小值锁定状态
        checkAreaType();//根据专项扣税区域显示国别字段
        setConsumemethodSelectValue(data.getLong("datatype.id"));//根据不同数据类型设置不同消费方式
        setFiledsEnable();
        initMaxValueAndMinValue();
        this.getModel().setDataChanged(false);//加载完数据后设置数据未更改
    }
    /**
     * Empty body without a call to super, so the parent's afterBindData logic does not run for
     * this form.
     */
    @Override
    public void afterBindData(EventObject eventObject) {
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // 获取操作标识
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        switch (operateKey) {
            case "save":
            case "submit":
                OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
                if (operationResult.isSuccess()) {
                    this.getView().invokeOperation("refresh");
                }
                break;
            // Unaudit and unsubmit relock the key fields and refresh whether or not the operation
            // succeeded.
            case "unaudit":
            case "unsubmit":
                setFiledsEnable();
                this.getView().invokeOperation("refresh");
                break;
            default:
                break;
        }
    }
    @Override
    public void propertyChanged(PropertyChangedArgs changedArgs) {
        String fieldKey = changedArgs.getProperty().getName();
        ChangeData[] changeData = changedArgs.getChangeSet();
        switch (fieldKey) {
            case "datatype":
                DynamicObject newValue = ((DynamicObject) changeData[0].getNewValue());
                // A cleared data type or an unchanged one returns early and leaves the dependent
                // fields as they are.
                if (newValue == null || newValue.equals(changeData[0].getOldValue())) {
                    return;
                }
                // All type-dependent values are reset, including consumemethod, because limits and
                // options chosen for the old type may not fit the new one.
                this.getModel().beginInit();
                getModel().setValue("inputminval", null);
                getModel().setValue("inputmaxval", null);
                getModel().setValue("datalength", null);
                getModel().setValue("scalelimit", null);
                getModel().setValue("earliestdate", null);
                getModel().setValue("lastdate", null);
                getModel().setValue("currency", null);
                getModel().setValue("consumemethod", null);

                checkDataType();//显示不同的数据类型对应的字段
                initMaxValueAndMinEnable();//设定最大值及最小值锁定状态
                // Reads the id from the changed value; for ids 1010 and 1020 this also preselects
                // consumemethod "5".
                setConsumemethodSelectValue(newValue.getLong("id"));//根据不同数据类型设置不同消费方式
                this.getModel().endInit();
                this.getView().updateView();
                break;
            case "datalength":
                // Zero or negative lengths are cleared, so 0 or -3 becomes empty while a positive
                // value stays.
                Integer dataLength = (Integer) getModel().getValue("datalength");
                if (dataLength != null && dataLength.intValue() <= 0) {
                    getModel().setValue("datalength", null);
                }
                break;
            case "areatype":// 根据专项扣税区域显示国别字段
                String newAreaType = (String) changeData[0].getNewValue();
                String oldAreaType = (String) changeData[0].getOldValue();
                // Skips the country refresh when the area type did not actually change.
                if (SWCStringUtils.equals(newAreaType, oldAreaType)) {
                    return;
                }
                checkAreaType();//根据专项扣税区域显示国别字段
                break;
            case "inputminval":// 最小输入值、最大输入值输入校验
            case "inputmaxval":
                // Checks the typed text against REGEX and the current scale limit; a bad value
                // gets a tip but stays in the model.
                String inputValue = (String) changeData[0].getNewValue();
                checkInputValue(fieldKey, inputValue);
                break;
            case "scalelimit":// 进行小数点位数校验
                // 如果小数点位数限制为空，则最小值、最大值无需输入数值
                String scaleLimit = (String) changeData[0].getNewValue();
                // Locks or unlocks min and max first, then rechecks both against the new scale, so
                // a value typed earlier that now has too many decimals is flagged.
                initMaxValueAndMinEnable();
                checkMaxValueAndMinValue(scaleLimit);
                break;
            default:
                break;
        }

    }

    /**
     * Only save and submit are handled. Each of min and max is either flagged as null with "1", or
     * parsed into a BigDecimal that is stored as plain text with the flag "0". Text that
     * BigDecimal cannot parse shows a tip and cancels the operation; "1E+3" parses and is stored
     * as "1000".
     */
    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        FormOperate source = (FormOperate)args.getSource();
        String operateKey = source.getOperateKey();
        // 保存或提交时设置最大值最小值是否为空
        if (SWCStringUtils.equals("save", operateKey) || SWCStringUtils.equals("submit", operateKey)) {
            DynamicObject bizItemObj = this.getModel().getDataEntity();
            String minVal = bizItemObj.getString("inputminval");
            String maxVal = bizItemObj.getString("inputmaxval");
            if (SWCStringUtils.isEmpty(minVal)) {
                this.getModel().setValue("isminvalnull", "1");
            } else {
                BigDecimal minValue = null;
                try {
                    minValue = new BigDecimal(minVal);
                } catch (Exception e) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("请按要求填写“最小输入值”。", "BizItemEdit_9", "swc-hsbs-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                this.getModel().setValue("minvalue", minValue.toPlainString());
                this.getModel().setValue("isminvalnull", "0");
            }
            if (SWCStringUtils.isEmpty(maxVal)) {
                this.getModel().setValue("ismaxvalnull", "1");
            } else {
                BigDecimal maxValue = null;
                try {
                    maxValue = new BigDecimal(maxVal);
                } catch (Exception e) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("请按要求填写“最大输入值”。", "BizItemEdit_10", "swc-hsbs-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                this.getModel().setValue("maxvalue", maxValue.toPlainString());
                this.getModel().setValue("ismaxvalnull", "0");
            }
            // Reached only when both values passed, it sets the operation option variable save to
            // "true".
            source.getOption().setVariableValue("save", Boolean.TRUE.toString());
        }
    }

    /**
     * 校验提示消息框
     * 
     * @param isHide true为不显示提示
     * @param msg 提示消息
     * @param field 提示定位控件
     * @return 校验消息弹窗
     */
    private FieldTip showValidateTip(boolean isHide, String msg, String field) {
        // Success equals isHide, so passing true clears any earlier tip on the field, while false
        // shows msg there.
        FieldTip fieldTip = new FieldTip();
        fieldTip.setSuccess(isHide);
        fieldTip.setFieldKey(field);
        if (!isHide) {
            fieldTip.setTip(msg);
        }
        return fieldTip;
    }

    /**
     * 根据小数点位数初始化最大值及最小值
     */
    private void initMaxValueAndMinValue() {
        // Only data type id 1010 is handled; for other types the min and max text fields are left
        // untouched.
        DynamicObject dataType = (DynamicObject)this.getModel().getValue("datatype");
        if (SWCObjectUtils.isEmpty(dataType)) {
            return;
        }
        long dataTypeId = dataType.getLong("id");
        if (1010L == dataTypeId) {
            DynamicObject bizItemObj = this.getModel().getDataEntity();
            String scaleLimit = bizItemObj.getString("scalelimit");
            BigDecimal maxVal = bizItemObj.getBigDecimal("maxvalue");
            BigDecimal minVal = bizItemObj.getBigDecimal("minvalue");
            Boolean isMinValNull = bizItemObj.getBoolean("isminvalnull");
            boolean isMaxValNull = bizItemObj.getBoolean("ismaxvalnull");
            // With no scale limit the stored value is shown at 10 decimals; otherwise at the
            // limit, rounded half up, so minvalue 1.005 with limit "2" shows as "1.01" and 1.5 as
            // "1.50".
            int scale = 10;
            if (StringUtils.isNotEmpty(scaleLimit)) {
                scale = Integer.parseInt(scaleLimit);
            }

            // The null flags, not the stored numbers, decide whether the text fields are cleared.
            if (isMinValNull) {
                this.getModel().setValue("inputminval", null);
            } else {
                this.getModel().setValue("inputminval", minVal.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString());
            }

            if (isMaxValNull) {
                this.getModel().setValue("inputmaxval", null);
            } else {
                this.getModel().setValue("inputmaxval", maxVal.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString());
            }

        }
    }

    private void setFiledsEnable() {
        // Locks data type, length, number, item type and consumption method unless enable is "10";
        // it never unlocks them.
        String enable = (String)this.getModel().getValue("enable");
        if (!"10".equals(enable)) {
            this.getView().setEnable(Boolean.FALSE,
                new String[] {"datatype", "datalength", "number", "attitemtype", "consumemethod"});
        }
    }

    /**
     * 根据表头数据类型设置不同消费方式
     */
    private void setConsumemethodSelectValue(long dataTypeId) {
        // Rebuilds the consumemethod options from scratch on every call; ids other than 1010,
        // 1020, 1030 and 1050 get an empty list.
        ComboEdit comboEdit = (ComboEdit)this.getControl("consumemethod");
        List<ComboItem> data = new ArrayList<>(10);

        // 数据类型为1050或1030时，消耗方式为最新和最早
        if (1050L == dataTypeId || 1030L == dataTypeId) {
            data.add(new ComboItem(new LocaleString(
                ResManager.loadKDString("最新", "BizItemEdit_0", "swc-hsbs-formplugin", new Object[0])), "1"));
            data.add(new ComboItem(new LocaleString(
                ResManager.loadKDString("最早", "BizItemEdit_1", "swc-hsbs-formplugin", new Object[0])), "2"));
        }

        // 数据类型为1010或1020时，消耗方式为汇总
        if (1010L == dataTypeId || 1020L == dataTypeId) {
            data.add(new ComboItem(new LocaleString(
                ResManager.loadKDString("汇总", "BizItemEdit_4", "swc-hsbs-formplugin", new Object[0])), "5"));
            // The single option "5" is also set as the value, so these types need no user choice.
            this.getModel().setValue("consumemethod", "5");
        }

        comboEdit.setComboItems(data);
    }

    /*
     * 校验数据类型【最小输入值,最大输入值,数据长度,最早日期,最晚日期,币种,小数位数限制】界面显示
     */
    private void checkDataType() {
        DynamicObject dataType = (DynamicObject)this.getModel().getValue("datatype");
        // Must-input flags are reset first so a requirement set for the previous type does not
        // carry over.
        FieldEdit dataLengthField = (FieldEdit)this.getControl("datalength");
        dataLengthField.setMustInput(false);
        FieldEdit scaleLimitField = (FieldEdit)this.getControl("scalelimit");
        scaleLimitField.setMustInput(false);
        if (dataType == null) {
            this.getView().setVisible(Boolean.FALSE,
                new String[] {"inputminval", "inputmaxval", "datalength", "earliestdate", "lastdate", "currency", "scalelimit"});
            return;
        }
        long dataTypeId = dataType.getLong("id");
        // Each branch shows one group and hides the rest: 1010 requires a scale limit and 1030 a
        // data length, while 1020 and 1050 show currency or dates without requiring them.
        if (1010L == dataTypeId) {
            this.getView().setVisible(Boolean.TRUE, new String[] {"inputminval", "inputmaxval", "scalelimit"});
            this.getView().setVisible(Boolean.FALSE, new String[] {"datalength", "earliestdate", "lastdate", "currency"});
            scaleLimitField.setMustInput(true);
        } else if (1030L == dataTypeId) {
            this.getView().setVisible(Boolean.FALSE, new String[] {"inputminval", "inputmaxval", "earliestdate", "lastdate", "currency", "scalelimit"});
            this.getView().setVisible(Boolean.TRUE, new String[] {"datalength"});
            dataLengthField.setMustInput(true);
        } else if (1020L == dataTypeId) {
            this.getView().setVisible(Boolean.TRUE, new String[] {"currency"});
            this.getView().setVisible(Boolean.FALSE, new String[] {"datalength", "earliestdate", "lastdate", "scalelimit", "inputminval", "inputmaxval"});
        } else if (1050L == dataTypeId) {
            this.getView().setVisible(Boolean.TRUE, new String[] {"earliestdate", "lastdate"});
            this.getView().setVisible(Boolean.FALSE, new String[] {"datalength", "inputminval", "inputmaxval", "currency", "scalelimit"});
        } else {
            this.getView().setVisible(Boolean.FALSE,
                new String[] {"inputminval", "inputmaxval", "datalength", "earliestdate", "lastdate", "currency", "scalelimit"});
        }
    }

    /**
     * 校验专项扣税区域界面显示
     */
    private void checkAreaType() {
        // Any area type other than "2", including empty, clears and hides country so no stale
        // value is kept.
        String areaType = (String)this.getModel().getValue("areatype");//专项扣税区域为2时界面显示国别
        FieldEdit contryField = (FieldEdit)this.getControl("country");
        if ("2".equals(areaType)) {
            this.getView().setVisible(Boolean.TRUE, new String[] {"country"});
            contryField.setMustInput(true);
        } else {
            getModel().setValue("country", null);
            this.getView().setVisible(Boolean.FALSE, new String[] {"country"});
            contryField.setMustInput(false);
        }
    }

    /**
     * 设定最大值及最小值锁定状态
     */
    private void initMaxValueAndMinEnable() {
        // 如果小数点位数限制为空，则最小值、最大值无需输入数值
        String scaleLimit = (String)this.getModel().getValue("scalelimit");
        // An empty scale limit locks min and max; checkMaxValueAndMinValue likewise skips its
        // recheck in that case.
        if (SWCStringUtils.isEmpty(scaleLimit)) {
            this.getView().setEnable(Boolean.FALSE, new String[] {"inputminval", "inputmaxval"});
        } else {
            this.getView().setEnable(Boolean.TRUE, new String[] {"inputminval", "inputmaxval"});
        }
    }

    /**
     * 最大值及最小值格式校验
     * 
     * @param fieldKey 字段key
     * @param inputValue value
     */
    private void checkInputValue(String fieldKey, String inputValue) {
        // A non-empty value that fails REGEX gets an error tip on its own field. Otherwise the tip
        // is cleared, and when a scale limit exists the value's BigDecimal scale is compared with
        // it: "3.125" has scale 3, so limit "2" brings an error notification. Neither case clears
        // the value.
        String msg = ResManager.loadKDString("请输入数值（10位小数以内）或空。", "BizItemEdit_6", "swc-hsbs-formplugin", new Object[0]);
        FieldTip tip = null;
        String scaleLimit = (String)this.getModel().getValue("scalelimit");
        // REGEX accepts an optional sign, digits, and an optional dot followed by 1 to 10 digits;
        // "-1.5" passes, while ".5" and "1." fail.
        if ((SWCStringUtils.isNotEmpty(inputValue)) && !inputValue.matches(REGEX)) {
            if ("inputminval".equals(fieldKey)) {
                tip = showValidateTip(false, msg, "inputminval");
            } else {
                tip = showValidateTip(false, msg, "inputmaxval");
            }
            this.getView().showFieldTip(tip);
        } else {
            if ("inputminval".equals(fieldKey)) {
                tip = showValidateTip(true, msg, "inputminval");
            } else {
                tip = showValidateTip(true, msg, "inputmaxval");
            }
            this.getView().showFieldTip(tip);

            if (SWCStringUtils.isNotEmpty(inputValue)) {
                if (SWCStringUtils.isEmpty(scaleLimit)) {
                    return;
                } else {
                    int scale = new BigDecimal(inputValue).scale();
                    if (scale > Integer.parseInt(scaleLimit)) {
                        if ("inputminval".equals(fieldKey)) {
                            this.getView().showErrorNotification(ResManager.loadKDString("最小输入值不符合小数位数限制。",
                                "BizItemEdit_7", "swc-hsbs-formplugin", new Object[0]));
                        } else {
                            this.getView().showErrorNotification(ResManager.loadKDString("最大输入值不符合小数位数限制。",
                                "BizItemEdit_8", "swc-hsbs-formplugin", new Object[0]));
                        }
                    }
                }
            }
        }

    }

    /**
     * 小数位数改变最大值和最小值也需要校验
     * 
     * @param scaleLimit 当前小数位数值
     */
    private void checkMaxValueAndMinValue(String scaleLimit) {

        if (SWCStringUtils.isEmpty(scaleLimit)) {
            return;
        }
        // 重新校验最大输入值是否符合小数位数
        String maxValue = (String)this.getModel().getValue("inputmaxval");
        // Max is rechecked before min, so when both are too precise, min's notification is shown
        // last.
        checkInputValue("inputmaxval", maxValue);

        // 重新校验最小输入值是否符合小数位数
        String minValue = (String)this.getModel().getValue("inputminval");
        checkInputValue("inputminval", minValue);

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Removes the id of DataTypeEnum.LONG from the datatype F7 list; other fields get no extra
        // filter.
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        switch (fieldKey) {
            case "datatype":
                beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "!=", Long.valueOf(DataTypeEnum.LONG.getDbId())));
                break;
            default:
                break;
        }
    }
}
