/*
 * Marks the precision, rounding or length fields as required on the tax field form, depending on
 * the chosen data type. The check runs once before data binding, using the stored type. It runs
 * again whenever the datatype field changes, so both loading and editing go through addRequired.
 */
package kd.swc.hsbs.formplugin.web.basedata.trdtaxfield;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.FieldEdit;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * 表单编辑页
 */
public final class TrdTaxFieldEdit extends SWCDataBaseEdit {

    private static final String DATAPRECISION = "dataprecision";
    private static final String DATAROUND = "dataround";
    private static final String DATALENGTH = "datalength";
    private static final String DATATYPE = "datatype";

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);

        DynamicObject dynamicObject = this.getModel().getDataEntity().getDynamicObject(DATATYPE);
        // If the type is unset or its id is 0, every field stays as it is.
        if (dynamicObject != null && dynamicObject.getLong("id") != 0L) {
            addRequired(dynamicObject.getLong("id"));
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String fieldKey = args.getProperty().getName();
        switch (fieldKey) {
            case DATATYPE:
                // Only the first change row is read. Its new value is the newly picked data type
                // object, or null when the field is cleared.
                ChangeData data = args.getChangeSet()[0];
                DynamicObject obj = (DynamicObject)data.getNewValue();
                if (obj != null && obj.getLong("id") != 0L) {
                    addRequired(obj.getLong("id"));
                } else {
                    addRequired(0L);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 根据数据类型动态设置必填
     *
     * @param dataTypeId 数据类型
     */
    private void addRequired(long dataTypeId) {
        // All three must-input flags are first turned off, then each branch turns on its own. For
        // example, type 1010 requires precision and rounding, 1020 only rounding and 1030 only
        // length. Any other id leaves all three optional.
        ((FieldEdit)this.getControl(DATAPRECISION)).setMustInput(false);
        ((FieldEdit)this.getControl(DATAROUND)).setMustInput(false);
        ((FieldEdit)this.getControl(DATALENGTH)).setMustInput(false);
        if (dataTypeId == 1010L) {
            FieldEdit dataPrecisionField = (FieldEdit)this.getControl(DATAPRECISION);
            dataPrecisionField.setMustInput(true);
            FieldEdit dataRoundField = (FieldEdit)this.getControl(DATAROUND);
            dataRoundField.setMustInput(true);
        } else if (dataTypeId == 1030L) {
            FieldEdit dataLengthField = (FieldEdit)this.getControl(DATALENGTH);
            dataLengthField.setMustInput(true);
        } else if (dataTypeId == 1020L) {
            FieldEdit dataRoundField = (FieldEdit)this.getControl(DATAROUND);
            dataRoundField.setMustInput(true);
        }
    }

}
