/*
 * Stand-in for the platform's common filter column of a list: a filter field with the combo
 * items the user picks from.
 */
package kd.bos.filter;

import java.util.List;

import kd.bos.form.field.ComboItem;

public class CommonFilterColumn extends FilterColumn {

    private List<ComboItem> comboItems;

    public CommonFilterColumn(String fieldName, List<ComboItem> comboItems) {
        super(fieldName);
        this.comboItems = comboItems;
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }
}
