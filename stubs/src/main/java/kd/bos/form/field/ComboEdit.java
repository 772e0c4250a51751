/*
 * Stand-in for the platform's combo field control: the items it offers can be replaced (logged).
 */
package kd.bos.form.field;

import java.util.List;
import java.util.stream.Collectors;

import standin.FormView;

public class ComboEdit extends FieldEdit {

    public void setComboItems(List<ComboItem> items) {
        FormView.log("comboitems " + getKey() + " " + items.stream().map(ComboItem::getValue).collect(Collectors.toList()));
    }
}
