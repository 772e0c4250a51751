/*
 * Stand-in for the platform's date field control, with the property of the form's entity type
 * that it edits.
 */
package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import standin.FormView;

public class DateTimeEdit extends FieldEdit {

    public IDataEntityProperty getProperty() {
        return ((FormView) view).getEntityType().getAllFields().get(getKey());
    }
}
