/*
 * Stand-in for the platform's combo field property: its items (value and caption) as the
 * metadata file's "items" declares them.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ValueMapItem;

public class ComboProp extends FieldProp {

    private final List<ValueMapItem> comboItems = new ArrayList<>();

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }

    /** The caption of the item with this value, or null. */
    public String getItemByName(String value) {
        return comboItems.stream().filter(item -> item.getValue().equals(value)).map(item -> item.getName().getLocaleValue())
                .findFirst().orElse(null);
    }
}
