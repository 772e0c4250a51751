/*
 * Edits a standard (定调薪) salary item. On bind it sets the field states: fixeditem is locked unless
 * the enable status is "10" or the biz types include "1", country is shown and required only for
 * area type "2", and fixeditem is shown, enabled and required only when the biz types include "1".
 * The data length, precision and rounding fields are shown according to the data type, and a
 * record without a data type defaults to 1020.
 * User changes to area type, biz type and data type re-run the same setters, and a data type
 * change also resets the dependent values. Changing fixeditem on a saved item that salary standard
 * tables reference asks for confirmation, and Cancel flips the value back in confirmCallBack.
 */
package kd.swc.hsbs.formplugin.web.basedata.standarditem;

import java.util.Arrays;
import java.util.EventObject;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.enums.DataTypeEnum;
import kd.swc.hsbp.common.util.SWCDbUtil;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

public final class StandardItemEdit extends SWCDataBaseEdit implements BeforeF7SelectListener {

    private static final String BIZTYPE_KEY = "biztype";
    private static final String BIZTYPE_ASSIGN = "1"; /* 指定项目 */
    private static final String FIXEDITEM_KEY = "fixeditem";

    private static final String AREATYPE_KEY = "areatype";
    private static final String AREATYPE_ASSIGN = "2"; /* 地区类型为指定国家 */
    private static final String COUNTRY_KEY = "country";

    /**
     * Ties the prompt raised in beforePropertyChanged to the revert in confirmCallBack.
     */
    private static final String FIXED_ITEM_CONFIRM_CALL_BACK_ID = "fixed_item_confirm_call_back_id";

    private static final String FIELD_DATATYPE = "datatype";
    private static final String FIELD_DATALENGTH = "datalength";

    private static final String FIELD_DATAPRECISION = "dataprecision";
    private static final String FIELD_DATAROUND = "dataround";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Registering here is what makes beforeF7Select run for the data type field, the only
        // field this plugin listens to.
        BasedataEdit dataType = (BasedataEdit)this.getControl(FIELD_DATATYPE);
        dataType.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        switch (fieldKey) {
            case FIELD_DATATYPE: {
                // Limits the data type F7 to the single record whose id is the db id of
                // DataTypeEnum.AMOUNT.
                QFilter qFilter = new QFilter("id", "=", DataTypeEnum.AMOUNT.getDbId());
                beforeF7SelectEvent.getCustomQFilters().add(qFilter);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {

        super.afterBindData(eventObject);
        // Order matters: initFiledEdit may disable fixeditem, and setFixeditemFiledVisible then
        // enables it again when the biz types include "1", so the latter wins in that case.
        initFiledEdit();
        setCountryFiledVisible();

        // 设置适用项目
        setFixeditemFiledVisible();

        // A record without a data type gets 1020 first, so the id read below is 1020 and the
        // amount layout is applied.
        initDataType();
        long dataTypeId = getModel().getDataEntity().getLong("datatype.id");
        // Passing false keeps the stored length, precision and rounding on load; only a user
        // change of data type rewrites them.
        setDataTypeCtlSate(dataTypeId, false);

        // Without this, the defaults and clears made above (data type, country, fixeditem) would
        // mark a freshly opened form as modified.
        getModel().setDataChanged(false);
    }

    @Override
    public void beforePropertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        if (FIXEDITEM_KEY.equals(name)) {
            // This runs before the change is applied, so the stored record still holds the old
            // value. Nothing is asked for an unsaved item (id 0) or when either side of the change
            // is null.
            Object newValue = args.getChangeSet()[0].getNewValue();
            Object oldValue = args.getChangeSet()[0].getOldValue();
            long id = getModel().getDataEntity().getLong("id");
            if (newValue == null || oldValue == null || id == 0) {
                return;
            }
            String sql = "SELECT COUNT(1) FCOUNTA FROM T_HCDM_SALARYSTDITEM WHERE FSALARYITEMID = ?";
            DBRoute SWC = new DBRoute("swc");
            // Reads how many salary standard item rows use this item id; COUNT returns one row, so
            // i ends as that count, or 0 if no row comes back.
            int countO = SWCDbUtil.query(SWC, sql, new Object[] {id}, (rs) -> {
                int i = 0;
                while (rs.next()) {
                    i = rs.getInt("FCOUNTA");
                }
                return i;
            });
            // An item that no standard table uses can change freely.
            if (countO <= 0) {
                return;
            }
            QFilter qFilter = new QFilter("id", "=", id);
            qFilter.and(FIXEDITEM_KEY, "=", newValue);
            // If the saved record already has fixeditem equal to newValue, the user is only
            // changing back to the stored value, so no prompt is shown.
            boolean exists = new SWCDataServiceHelper("hsbs_standarditem").isExists(qFilter.toArray());
            if (exists) {
                return;
            }
            // 固定项目已被薪酬标准表引用，提示用户确认
            String tips = ResManager.loadKDString("定调薪项目的“固定项目”发生变化且已被薪酬标准表引用，请及时更新标准表并确认是否继续？",
                "StandardItemEdit_1", "swc-hsbs-formplugin", new Object[0]);
            // The change itself is not cancelled here: OK keeps it, and Cancel is handled in
            // confirmCallBack.
            getView().showConfirm(tips, MessageBoxOptions.OKCancel,
                new ConfirmCallBackListener(FIXED_ITEM_CONFIRM_CALL_BACK_ID));
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        switch (name) {
            case AREATYPE_KEY: {
                // 设置国家地区字段是否可见
                setCountryFiledVisible();
                break;
            }
            case BIZTYPE_KEY: {
                // 设置适用项目
                setFixeditemFiledVisible();
                break;
            }
            case FIELD_DATATYPE: {
                ChangeData[] changeData = args.getChangeSet();
                // The new value is the selected data type object, or empty when cleared; an empty
                // selection gives id 0, which setDataTypeCtlSate treats like an unknown type.
                DynamicObject dataObj = (DynamicObject)changeData[0].getNewValue();
                long dataTypeId = 0L;
                if (!SWCObjectUtils.isEmpty(dataObj)) {
                    dataTypeId = dataObj.getLong("id");
                }
                // Passing true resets length, precision and rounding to the new type's defaults.
                setDataTypeCtlSate(dataTypeId, true);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        String callBackId = evt.getCallBackId();
        if (FIXED_ITEM_CONFIRM_CALL_BACK_ID.equals(callBackId) && MessageBoxResult.Cancel.equals(evt.getResult())) {
            // The model already holds the new value, so the old one is derived by flipping it: "1"
            // gives "0", and anything else gives "1". The write sits inside beginInit/endInit so
            // it is not handled as a normal edit, and updateView then redraws the control.
            getModel().beginInit();
            String newVal = getModel().getDataEntity().getString(FIXEDITEM_KEY);
            String oldVal = "1".equals(newVal) ? "0" : "1";
            getModel().setValue(FIXEDITEM_KEY, oldVal);
            getModel().endInit();
            getView().updateView(FIXEDITEM_KEY);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String opKey = args.getOperateKey();
        // Reloads the whole view after unaudit; other operations leave the view as it is.
        if (SWCStringUtils.equals(opKey, "unaudit")) {
            getView().updateView();
        }
    }

    private void initFiledEdit() {
        String enable = getModel().getDataEntity().getString("enable");
        // Any enable value other than "10" locks fixeditem, unless setFixeditemFiledVisible
        // enables it again afterwards.
        if (!SWCStringUtils.equals(enable, "10")) {
            this.getView().setEnable(Boolean.FALSE, new String[] {FIXEDITEM_KEY});
        }
    }

    /**
     * 若地区类型为指定国家，国家地区字段可见必填，否则隐藏并清空
     */
    private void setCountryFiledVisible() {
        String areatype = getModel().getDataEntity().getString(AREATYPE_KEY);
        FieldEdit fixedItem = (FieldEdit)this.getControl(COUNTRY_KEY);
        if (SWCStringUtils.equals(areatype, AREATYPE_ASSIGN)) {
            getView().setVisible(Boolean.TRUE, new String[] {COUNTRY_KEY});
            fixedItem.setMustInput(true);
        } else {
            getView().setVisible(Boolean.FALSE, new String[] {COUNTRY_KEY});
            // Hiding country also clears it, so a value chosen for an earlier area type is not
            // kept.
            getModel().setValue(COUNTRY_KEY, null);
            fixedItem.setMustInput(false);
        }
    }

    /**
     * 设置适用项目
     */
    private void setFixeditemFiledVisible() {
        String biztype = getModel().getDataEntity().getString(BIZTYPE_KEY);
        // An empty biz type changes nothing, so fixeditem keeps its current visibility and value.
        if (SWCStringUtils.isEmpty(biztype)) {
            return;
        }
        // biztype holds comma-separated values; blanks from leading or trailing commas are
        // dropped, so ",1,3," gives {"1", "3"}.
        Set<String> bizTypes =
            Arrays.stream(biztype.split(",")).filter((biz -> SWCStringUtils.isNotEmpty(biz))).collect(Collectors.toSet());
        FieldEdit fixedItem = (FieldEdit)this.getControl(FIXEDITEM_KEY);
        if (bizTypes.contains(BIZTYPE_ASSIGN)) {
            getView().setVisible(Boolean.TRUE, new String[] {FIXEDITEM_KEY});
            getView().setEnable(Boolean.TRUE, new String[] {FIXEDITEM_KEY});
            fixedItem.setMustInput(true);
        } else {
            getView().setVisible(Boolean.FALSE, new String[] {FIXEDITEM_KEY});
            getModel().setValue(FIXEDITEM_KEY, null);
            fixedItem.setMustInput(false);
        }
    }

    private void initDataType() {
        long dataTypeId = getModel().getDataEntity().getLong("datatype.id");
        if (dataTypeId == 0) {
            // Sets the data type by id; the code that follows reads it back as datatype.id.
            getModel().setValue("datatype", 1020L);
        }
    }

    /**
     * Sends a data type id to the layout method named after it: 1010 Num, 1020 Amount, 1030 Text,
     * 1040 Int, 1050 and 1060 Other, and anything else, including 0, Null.
     */
    private void setDataTypeCtlSate(long dataTypeId, boolean setDefaultData) {
        if (1010L == dataTypeId) {
            setDataTypeCtlNum(setDefaultData);
        } else if (1020L == dataTypeId) {
            setDataTypeCtlAmount(setDefaultData);
        } else if (1030L == dataTypeId) {
            setDataTypeCtlText(setDefaultData);
        } else if (1040L == dataTypeId) {
            setDataTypeCtlInt(setDefaultData);
        } else if (1050L == dataTypeId) {
            setDataTypeCtlOther(setDefaultData);
        } else if (1060L == dataTypeId) {
            setDataTypeCtlOther(setDefaultData);
        } else {
            setDataTypeCtlNull(setDefaultData);
        }
    }

    /**
     * Shows all three fields as required, enables data length, which the Num and Int layouts may
     * have disabled, and when setDefaultData is true clears their values so the user fills them in.
     */
    private void setDataTypeCtlNull(boolean setDefaultData) {
        this.setDataTypeCtlState(true, true, true);
        this.getView().setEnable(Boolean.TRUE, new String[] {FIELD_DATALENGTH});
        if (setDefaultData) {
            this.getView().getModel().setValue(FIELD_DATALENGTH, null);
            this.getView().getModel().setValue(FIELD_DATAPRECISION, null);
            this.getView().getModel().setValue(FIELD_DATAROUND, null);
        }
    }

    // 其他类型
    private void setDataTypeCtlOther(boolean setDefaultData) {
        // Hides all three fields and makes them optional; their values are cleared when
        // setDefaultData is true.
        this.setDataTypeCtlState(false, false, false);
        if (setDefaultData) {
            this.getView().getModel().setValue(FIELD_DATALENGTH, null);
            this.getView().getModel().setValue(FIELD_DATAPRECISION, null);
            this.getView().getModel().setValue(FIELD_DATAROUND, null);
        }
    }

    private void setDataTypeCtlInt(boolean setDefaultData) {
        // Hides all three fields and also disables data length; on a type change length is fixed
        // at 13 and precision and rounding are cleared.
        this.setDataTypeCtlState(false, false, false);
        this.getView().setEnable(Boolean.FALSE, new String[] {FIELD_DATALENGTH});
        if (setDefaultData) {
            this.getView().getModel().setValue(FIELD_DATALENGTH, 13);
            this.getView().getModel().setValue(FIELD_DATAPRECISION, null);
            this.getView().getModel().setValue(FIELD_DATAROUND, null);
        }
    }

    private void setDataTypeCtlText(boolean setDefaultData) {
        // Shows only data length as required and enables it, since the Num and Int layouts may
        // have disabled it; a type change sets it to 200.
        this.setDataTypeCtlState(true, false, false);
        this.getView().setEnable(Boolean.TRUE, new String[] {FIELD_DATALENGTH});

        if (setDefaultData) {
            this.getView().getModel().setValue(FIELD_DATALENGTH, 200);
            this.getView().getModel().setValue(FIELD_DATAPRECISION, null);
            this.getView().getModel().setValue(FIELD_DATAROUND, null);
        }
    }

    private void setDataTypeCtlNum(boolean setDefaultData) {
        // Shows precision and rounding as required, and hides and disables length. On a type
        // change length becomes 13, and precision and rounding get 1030 and 1010 only if still
        // empty, so values the user already picked survive.
        this.setDataTypeCtlState(false, true, true);
        this.getView().setEnable(Boolean.FALSE, new String[] {FIELD_DATALENGTH});
        if (setDefaultData) {
            this.getView().getModel().setValue(FIELD_DATALENGTH, 13);
            if (this.getView().getModel().getValue(FIELD_DATAPRECISION) == null) {
                this.getView().getModel().setValue(FIELD_DATAPRECISION, 1030L);
            }
            if (this.getView().getModel().getValue(FIELD_DATAROUND) == null) {
                this.getView().getModel().setValue(FIELD_DATAROUND, 1010L);
            }
        }
    }

    private void setDataTypeCtlAmount(boolean setDefaultData) {
        // Shows only rounding as required; a type change sets length to 13, clears precision and
        // fills rounding with 1010 if it is empty.
        this.setDataTypeCtlState(false, false, true);
        if (setDefaultData) {
            this.getView().getModel().setValue(FIELD_DATALENGTH, 13);
            this.getView().getModel().setValue(FIELD_DATAPRECISION, null);
            if (this.getView().getModel().getValue(FIELD_DATAROUND) == null) {
                this.getView().getModel().setValue(FIELD_DATAROUND, 1010L);
            }
        }
    }

    private void setDataTypeCtlState(boolean datalengthCtlState, boolean dataprecisionCtlState,
        boolean dataroundCtlState) {
        // Each flag drives both the must-input and the visibility of one field, so a hidden field
        // is never required; for example, (false, true, true) hides data length and shows
        // precision and rounding as required.
        DecimalEdit datalengthCtl = (DecimalEdit)this.getView().getControl(FIELD_DATALENGTH);
        BasedataEdit dataprecisionCtl = (BasedataEdit)this.getView().getControl(FIELD_DATAPRECISION);
        BasedataEdit dataroundCtl = (BasedataEdit)this.getView().getControl(FIELD_DATAROUND);
        datalengthCtl.setMustInput(datalengthCtlState);
        this.getView().setVisible(datalengthCtlState, new String[] {FIELD_DATALENGTH});
        dataprecisionCtl.setMustInput(dataprecisionCtlState);
        this.getView().setVisible(dataprecisionCtlState, new String[] {FIELD_DATAPRECISION});
        dataroundCtl.setMustInput(dataroundCtlState);
        this.getView().setVisible(dataroundCtlState, new String[] {FIELD_DATAROUND});
    }
}
