/*
 * Stand-in for the salary layer's area helper: the country field is shown and required only when
 * the area type is "2" (a specific country). On a change of area type a hidden country is also
 * cleared; on open the data is left as it was loaded.
 */
package kd.swc.hsbp.business.area;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.field.FieldEdit;

public class AreaHelper {

    private static final String FIELD_AREATYPE = "areatype";

    private static final String FIELD_COUNTRY = "country";

    private static final String AREATYPE_ASSIGN = "2";

    public static void initAreaTypeAndcountryStatus(IDataModel model, IFormView view) {
        setCountryStatus(model, view, false);
    }

    public static void setAreaTypeAndcountryStatus(IDataModel model, IFormView view) {
        setCountryStatus(model, view, true);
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
}
