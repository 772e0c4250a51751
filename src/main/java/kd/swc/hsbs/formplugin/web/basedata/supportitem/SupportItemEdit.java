/*
 * Drives the edit form for a custom support item, where the chosen data type decides which
 * default-value field, precision, rounding and length fields are shown and required. Three typed
 * editing fields (number, text, date) sit in front of one stored string field, defaultvalue.
 * afterBindData parses the stored string into the matching typed field. On save or submit,
 * beforeDoOperation calls setDefaultValue, which formats the typed field back into that string.
 * setFieldProp holds the per-type visibility and mandatory rules and is shared by binding and by
 * data type changes, with a flag that stops binding from overwriting the stored data length.
 */
package kd.swc.hsbs.formplugin.web.basedata.supportitem;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.business.area.AreaHelper;
import kd.swc.hsbp.business.item.utils.ItemDataUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * Module :薪酬福利云-薪酬核算-自定义支持项目维护
 * 自定义支持项目编辑插件
 *
 */
public final class SupportItemEdit extends SWCDataBaseEdit {

    /**
     * Used only to log a date parse failure in afterBindData before it is rethrown as a business
     * exception.
     */
    private static Log logger = LogFactory.getLog(SupportItemEdit.class);
    /**
     * 区域类型
     */
    public static final String AREATYPE = "areatype";
    /**
     * 数据类型
     */
    public static final String DATATYPE = "datatype";
    /**
     * 文本默认值
     */
    public static final String TEXTDEFAULTVALUE = "textdefaultvalue";
    /**
     * 日期默认值
     */
    public static final String DATEDEFAULTVALUE = "datedefaultvalue";
    /**
     * 数字默认值
     */
    public static final String NUMDEFAULTVALUE = "numdefaultvalue";
    /**
     * 配置默认值
     */
    public static final String DEFAULTVALUE = "defaultvalue";


    @Override
    public void afterCreateNewData(EventObject e) {
        // The base class setup runs first, and then a new record always gets the item number and
        // data type unlocked.
        super.afterCreateNewData(e);
        // 新增时支持项目编号和数据类型可以修改
        getView().setEnable(Boolean.TRUE, "number", "datatype");
    }


    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        DynamicObject data = getModel().getDataEntity();
        String enable = data.getString("enable");
        // Any enable value other than "10" locks the number and data type; only "10" leaves them
        // as the form opened them.
        if (!SWCStringUtils.equals(enable, "10")) {
            // 启用状态不可修改；禁用状态，数据类型和支持项目编号可以修改
            getView().setEnable(Boolean.FALSE, "number", "datatype");
        }

    }

    @Override
    public void afterBindData(EventObject eventObject) {
        // Area type and country fields are initialized first, with the same helper family that
        // propertyChanged uses when areatype changes.
        AreaHelper.initAreaTypeAndcountryStatus(getModel(), getView());
        DynamicObject data = getModel().getDataEntity();
        long dataTypeId = data.getLong("datatype.id");
        // Passing true applies the visibility and mandatory rules without forcing a data length of
        // 200, so a stored length survives reopening the record; fields that do not belong to the
        // type are still cleared.
        setFieldProp(dataTypeId,true);
        String defaultValue = data.getString(DEFAULTVALUE);
        // An empty stored default, or a blank one for a non-text type, leaves all three typed
        // fields untouched; otherwise the string is parsed into the one typed field that matches
        // the data type and the other two are cleared. A data type id other than 1010, 1030 or
        // 1050 parses nothing.
        if (SWCStringUtils.isNotEmpty(defaultValue) && (dataTypeId == 1030L || !defaultValue.trim().isEmpty())) {
            if (dataTypeId == 1010L) {
                // 数值
                getModel().setValue(NUMDEFAULTVALUE, new BigDecimal(defaultValue));
                getModel().setValue(TEXTDEFAULTVALUE, null);
                getModel().setValue(DATEDEFAULTVALUE, null);
            } else if (dataTypeId == 1030L) {
                // 单行文本
                getModel().setValue(TEXTDEFAULTVALUE, defaultValue);
                getModel().setValue(DATEDEFAULTVALUE, null);
                getModel().setValue(NUMDEFAULTVALUE, null);
            } else if (dataTypeId == 1050L) {
                // 日期
                try {
                    getModel().setValue(DATEDEFAULTVALUE, SWCDateTimeUtils.parseDate(defaultValue));
                    getModel().setValue(TEXTDEFAULTVALUE, null);
                    getModel().setValue(NUMDEFAULTVALUE, null);
                } catch (ParseException e) {
                    // A stored date string that does not parse aborts binding with a
                    // KDBizException carrying the full stack trace.
                    logger.error("SupportItemEdit_afterBindData_error", e);
                    throw new KDBizException(ExceptionUtils.getFullStackTrace(e));
                }
            }
        }
        // The setValue calls above and in setFieldProp mark the model as changed; resetting the
        // flag keeps a freshly opened, untouched record from being treated as modified.
        getModel().setDataChanged(false);
    }

    /**
     * 数据类型的字段属性设置
     * @param dataTypeId 数据类型id
     * @param isInitFlag 是否第一次进行数据类型的值的变化处理
     */
    private void setFieldProp(long dataTypeId,boolean isInitFlag) {
        // The controls are cast to their concrete edit types so mandatory input can be toggled;
        // each branch also clears the values of fields hidden for that type, so no stale
        // precision, rounding or length is saved with it.
        BasedataEdit dataprecision = (BasedataEdit) this.getControl("dataprecision");
        BasedataEdit dataround = (BasedataEdit) this.getControl("dataround");
        TextEdit datalength = (TextEdit) this.getControl("datalength");
        if (dataTypeId ==1010L) {
            // 数值
            getModel().setValue("datalength", null);

            getView().setVisible(Boolean.TRUE, "dataprecision", "dataround", NUMDEFAULTVALUE);
            getView().setVisible(Boolean.FALSE, "datalength", TEXTDEFAULTVALUE, DATEDEFAULTVALUE);
            dataprecision.setMustInput(true);
            dataround.setMustInput(true);
            datalength.setMustInput(false);

        } else if (dataTypeId == 1030L) {
            // 单行文本
            getModel().setValue("dataprecision", null);
            getModel().setValue("dataround", null);
            getView().setVisible(Boolean.TRUE, "datalength",TEXTDEFAULTVALUE);
            getView().setVisible(Boolean.FALSE, "dataprecision", "dataround", DATEDEFAULTVALUE,NUMDEFAULTVALUE);
            dataprecision.setMustInput(false);
            dataround.setMustInput(false);
            datalength.setMustInput(true);
            // Only a user change of data type (isInitFlag false) seeds a length of 200; during
            // binding the stored length is kept.
            if(!isInitFlag){
                getModel().setValue("datalength",200);
            }
        } else if (dataTypeId == 1050L) {
            // 日期
            getModel().setValue("dataprecision", null);
            getModel().setValue("datalength", null);
            getModel().setValue("dataround", null);

            getView().setVisible(Boolean.FALSE, "dataprecision", "dataround", "datalength",NUMDEFAULTVALUE,TEXTDEFAULTVALUE);
            getView().setVisible(Boolean.TRUE,  DATEDEFAULTVALUE);
            dataprecision.setMustInput(false);
            dataround.setMustInput(false);
            datalength.setMustInput(false);
        }
    }


    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String fieldKey = args.getProperty().getName();
        DynamicObject data = getModel().getDataEntity();
        // The id is read from the entity after the change, so it already reflects the newly chosen
        // data type.
        long dataTypeId = data.getLong("datatype.id");
        switch (fieldKey) {
            case AREATYPE:
                AreaHelper.setAreaTypeAndcountryStatus(getModel(), getView());
                break;
            case DATATYPE:
                // A cleared data type reads as 0 and would match no branch, so the current field
                // layout is left as it is.
                if(dataTypeId!=0L) {
                    setFieldProp(dataTypeId, false);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate source = (FormOperate)args.getSource();
        String operateKey = source.getOperateKey();
        // Both save and submit pass through here, so the stored defaultvalue string is rebuilt
        // from the typed field before either one persists the record; setDefaultValue may cancel
        // the operation.
        if (SWCStringUtils.equals("save", operateKey) || SWCStringUtils.equals("submit", operateKey)) {
            source.getOption().setVariableValue("save", Boolean.TRUE.toString());
            setDefaultValue(args);
        }
    }


    /**
     * 默认值的逻辑设置
     */
    private void setDefaultValue(BeforeDoOperationEventArgs args) {
        DynamicObject obj = getModel().getDataEntity();
        long dataTypeId = obj.getLong("datatype.id");
        // 日期
        if (1050L == dataTypeId) {
            Date dateValue = obj.getDate(DATEDEFAULTVALUE);
            if (dateValue == null) {
                // An empty date default is stored as a single space rather than null; the numeric
                // branch does the same.
                getModel().setValue(DEFAULTVALUE, " ");
            } else {
                getModel().setValue(DEFAULTVALUE, SWCDateTimeUtils.format(dateValue, "yyyy-MM-dd"));
            }
        }
        // 数值
        else if (1010L == dataTypeId) {
            BigDecimal numValue = obj.getBigDecimal(NUMDEFAULTVALUE);
            if (numValue == null) {
                getModel().setValue(DEFAULTVALUE, " ");
            } else {
                // The number is rounded to the scale of the chosen precision, using the rounding
                // mode mapped from the chosen rounding id; for scale 2, 1.5 becomes 1.50, and
                // toPlainString writes the result without exponent notation.
                numValue = numValue.setScale(obj.getInt("dataprecision.scale"),
                        ItemDataUtils.getRoundingMode(obj.getLong("dataround.id")));
                getModel().setValue(DEFAULTVALUE, numValue.toPlainString());
            }
        } else {
            // 单行文本
            String value = obj.getString(TEXTDEFAULTVALUE);
            int dataLength = obj.getInt("datalength");

            // The length check only runs for non-empty text with a positive data length. For
            // example, length 5 and a seven-character default cancel the operation with a tip,
            // while length 0 accepts any text.
            if (SWCStringUtils.isNotEmpty(value) && dataLength > 0 && value.length() > dataLength) {
                getView().showTipNotification(ResManager.loadKDString("默认值不能超过支持项目设置的数据长度。", "SupportItemEdit_0", "swc-hsbs-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            // Empty or null text is written through unchanged, unlike the date and number
            // branches, which store a single space.
            getModel().setValue(DEFAULTVALUE, value);
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operatekey = args.getOperateKey();
        if (SWCStringUtils.equals(operatekey, "audit")) {
            // After audit the form reloads through the refresh operation, while save and submit
            // only re-render the current view with updateView.
            getView().invokeOperation("refresh");
        }else if(SWCStringUtils.equals(operatekey, "save") || SWCStringUtils.equals(operatekey, "submit")) {
            // 保存后页面进行更新，数据类型进行相应的处理
            getView().updateView();
        }
    }
}
