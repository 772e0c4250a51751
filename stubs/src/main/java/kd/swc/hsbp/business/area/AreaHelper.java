/*
 * Stand-in for the salary layer's area helper: the country field is shown and required only when
 * the area type is "2" (a specific country). On a change of area type a hidden country is also
 * cleared; on open the data is left as it was loaded. After the confirm that a change of area type
 * or country clears its dependants, Yes clears the given fields (the callers name no entry fields)
 * and sets the states; any other answer puts the old value (the confirm's custom value) back.
 * addAreaFilter keeps the items valid in a country: the global ones ("1") and those of that country.
 */
package kd.swc.hsbp.business.area;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.orm.query.QFilter;

public class AreaHelper {

    private static final String FIELD_AREATYPE = "areatype";

    private static final String FIELD_COUNTRY = "country";

    private static final String AREATYPE_ASSIGN = "2";

    private static final String AREATYPE_GLOBAL = "1";

    public static void initAreaTypeAndcountryStatus(IDataModel model, IFormView view) {
        setCountryStatus(model, view, false);
    }

    public static void setAreaTypeAndcountryStatus(IDataModel model, IFormView view) {
        setCountryStatus(model, view, true);
    }

    public static QFilter addAreaFilter(long countryId, String areaType) {
        QFilter filter = new QFilter(FIELD_AREATYPE, "=", AREATYPE_GLOBAL);
        return filter.or(new QFilter(FIELD_COUNTRY, "=", countryId));
    }

    private static void setCountryStatus(IDataModel model, IFormView view, boolean clearHidden) {
        boolean assigned = AREATYPE_ASSIGN.equals(model.getDataEntity().getString(FIELD_AREATYPE));
        view.setVisible(assigned, FIELD_COUNTRY);
        FieldEdit country = view.getControl(FIELD_COUNTRY);
        country.setMustInput(assigned);
        if (!assigned && clearHidden) {
            model.setValue(FIELD_COUNTRY, null);
        }
    }

    public static void confirmAfterModifyAraeType(MessageBoxClosedEvent evt, IDataModel model, IFormView view, String[] keys,
            String[] entryKeys) {
        confirmAfterModify(evt, model, view, keys, entryKeys, FIELD_AREATYPE);
    }

    public static void confirmAfterModifyCountry(MessageBoxClosedEvent evt, IDataModel model, IFormView view, String[] keys,
            String[] entryKeys) {
        confirmAfterModify(evt, model, view, keys, entryKeys, FIELD_COUNTRY);
    }

    private static void confirmAfterModify(MessageBoxClosedEvent evt, IDataModel model, IFormView view, String[] keys,
            String[] entryKeys, String changedKey) {
        if (MessageBoxResult.Yes.equals(evt.getResult())) {
            for (String key : keys) {
                model.setValue(key, null);
            }
            setCountryStatus(model, view, true);
            return;
        }
        String old = evt.getCustomVaule();
        model.beginInit();
        model.setValue(changedKey, old == null || old.isEmpty() ? null : old);
        model.endInit();
        view.updateView(changedKey);
        setCountryStatus(model, view, false);
    }
}
