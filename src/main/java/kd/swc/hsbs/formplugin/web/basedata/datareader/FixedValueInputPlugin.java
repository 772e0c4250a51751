/*
 * Shows a fixed-value dialog with one input field, chosen by the caller's "filterDataType" custom
 * parameter: text, date, or numeric for any other code. When the form is created, only the
 * matching field is shown and it is marked mandatory. On OK, click reads that same field, rejects
 * an empty value, turns the value into a string and stores it as return data with the data type
 * before closing the view. beforeClosed then passes any stored return data to the parent, so
 * closing any other way sends the parent nothing.
 */
package kd.swc.hsbs.formplugin.web.basedata.datareader;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hsbp.common.enums.CalDataTypeEnum;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

public final class FixedValueInputPlugin extends AbstractFormPlugin {
    private static final String BTN_OK = "btnok";

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        // click reads this parameter again and branches the same way, so OK always reads the field
        // that was made visible here.
        String filterDataType = (String) getView().getFormShowParameter().getCustomParam("filterDataType");
        FieldEdit fieldEdit = null;
        if (SWCStringUtils.equals(filterDataType, CalDataTypeEnum.STRING.getCode())) {
            getView().setVisible(Boolean.TRUE, new String[]{"textvalue"});
            getView().setVisible(Boolean.FALSE, new String[]{"datevalue", "numeralvalue"});
            fieldEdit = getView().getControl("textvalue");
        } else if (SWCStringUtils.equals(filterDataType, CalDataTypeEnum.DATE.getCode())) {
            getView().setVisible(Boolean.TRUE, new String[]{"datevalue"});
            getView().setVisible(Boolean.FALSE, new String[]{"textvalue", "numeralvalue"});
            fieldEdit = getView().getControl("datevalue");
        } else {
            getView().setVisible(Boolean.TRUE, new String[]{"numeralvalue"});
            getView().setVisible(Boolean.FALSE, new String[]{"textvalue", "datevalue"});
            fieldEdit = getView().getControl("numeralvalue");
        }
        // The else branch covers every remaining code, so fieldEdit has always been assigned by
        // this point.
        fieldEdit.setMustInput(true);
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        addClickListeners(new String[]{BTN_OK});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String clkKey = control.getKey();
        // The map is built on every click but is filled and returned only for the OK button.
        Map<String, Object> returnData = new HashMap(16);
        if (BTN_OK.equals(clkKey)) {
            String filterDataType = (String) getView().getFormShowParameter().getCustomParam("filterDataType");
            Object value = null;
            String vauleStr = null;
            if (SWCStringUtils.equals(filterDataType, CalDataTypeEnum.STRING.getCode())) {
                value = getModel().getValue("textvalue");
                if (value == null) {
                    // Each branch stops here without closing when its field is empty, so the
                    // dialog stays open for correction.
                    getView().showErrorNotification(ResManager.loadKDString("请填写固定值。", "FixedValueInputPlugin_0", "swc-hsbs-formplugin", new Object[0]));
                    return;
                }
                vauleStr = (String) value;
            } else if (SWCStringUtils.equals(filterDataType, CalDataTypeEnum.DATE.getCode())) {
                value = getModel().getValue("datevalue");
                if (value == null) {
                    getView().showErrorNotification(ResManager.loadKDString("请填写固定值。", "FixedValueInputPlugin_0", "swc-hsbs-formplugin", new Object[0]));
                    return;
                }
                // The pattern keeps only the four-digit year, month and day, so any time of day on
                // the chosen date is dropped.
                vauleStr = SWCDateTimeUtils.format((Date) value, "yyyy-MM-dd");
            } else {
                value = getModel().getValue("numeralvalue");
                if (value == null) {
                    getView().showErrorNotification(ResManager.loadKDString("请填写固定值。", "FixedValueInputPlugin_0", "swc-hsbs-formplugin", new Object[0]));
                    return;
                }
                // toPlainString avoids exponent notation, so a value of 1E+3 is returned as "1000"
                // rather than "1E+3".
                vauleStr = ((BigDecimal) value).toPlainString();
            }
            returnData.put("clickStatus", "ok");
            returnData.put("fixedvalue", vauleStr);
            returnData.put("dataType", filterDataType);
            // The data must be stored on the view before close, because beforeClosed reads it back
            // from the view.
            getView().setReturnData(returnData);
            getView().close();
        }
    }

    public void beforeClosed(BeforeClosedEvent event) {
        Object returnData = getView().getReturnData();
        // Return data is null when the view closes without a successful OK, so nothing is sent to
        // the parent.
        if (returnData != null) {
            getView().returnDataToParent(returnData);
        }
    }
}
