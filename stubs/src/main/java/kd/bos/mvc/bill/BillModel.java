/*
 * Stand-in for the platform's data model of a bill form. setValue stores the value as its field
 * keeps it (a reference field takes its row from the store by id) and, when the value changes,
 * logs it and fires beforePropertyChanged and propertyChanged on every plug-in of the form,
 * unless the model is being initialized (beginInit .. endInit, or the end of the user's action,
 * as the platform builds the model afresh for each request). An entry field's value is kept in a
 * row of its entry: the given row, or the entry's current row.
 */
package kd.bos.mvc.bill;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import standin.FormView;

public class BillModel extends AbstractFormDataModel {

    private final FormView view;

    private final DynamicObject dataEntity;

    private final boolean fireEvents;

    private final Map<String, Integer> currentRows = new HashMap<>();

    private final Set<String> changedKeys = new LinkedHashSet<>();

    private boolean dataChanged;

    private int initializing;

    public BillModel(FormView view, DynamicObject dataEntity, boolean fireEvents) {
        this.view = view;
        this.dataEntity = dataEntity;
        this.fireEvents = fireEvents;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public DynamicObjectType getDataEntityType() {
        return dataEntity.getDynamicObjectType();
    }

    @Override
    public Object getValue(String key) {
        String entryKey = view.getMeta().getEntryOf(key);
        if (entryKey == null && dataEntity.get(key) == null && "checkbox".equals(view.getMeta().getFieldType(key))) {
            // An unset checkbox is unchecked.
            return Boolean.FALSE;
        }
        return entryKey == null ? dataEntity.get(key) : getValue(key, getEntryCurrentRowIndex(entryKey));
    }

    @Override
    public Object getValue(String key, int row) {
        String entryKey = view.getMeta().getEntryOf(key);
        if (entryKey == null) {
            return dataEntity.get(key);
        }
        DynamicObject rowEntity = getEntryRowEntity(entryKey, row);
        return rowEntity == null ? null : rowEntity.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        String entryKey = view.getMeta().getEntryOf(key);
        setValue(key, value, entryKey == null ? -1 : Math.max(getEntryCurrentRowIndex(entryKey), 0));
    }

    @Override
    public void setValue(String key, Object value, int row) {
        String entryKey = view.getMeta().getEntryOf(key);
        DynamicObject target = entryKey == null ? dataEntity : getEntryRowEntity(entryKey, row);
        if (target == null) {
            throw new IndexOutOfBoundsException(entryKey + " has no row " + row);
        }
        Object newValue = view.getMeta().toValue(key, value);
        if ("itemclass".equals(view.getMeta().getFieldType(key))) {
            // A reference whose entity is the value of the row's type field.
            newValue = view.getMeta().toItemRef(key, target, newValue);
        }
        Object oldValue = target.get(key);
        if (oldValue == null && "checkbox".equals(view.getMeta().getFieldType(key))) {
            // An unset checkbox is unchecked.
            oldValue = Boolean.FALSE;
        }
        if (Objects.equals(pk(oldValue), pk(newValue))) {
            return;
        }
        int rowIndex = entryKey == null ? 0 : row;
        ChangeData[] changeSet = {new ChangeData(rowIndex, target, oldValue, newValue)};
        if (fireEvents && initializing == 0) {
            view.fire(plugin -> plugin.beforePropertyChanged(new PropertyChangedArgs(() -> key, changeSet)));
        }
        target.set(key, newValue);
        dataChanged = true;
        changedKeys.add(key);
        FormView.log("value " + key + (entryKey == null ? "" : "[" + row + "]") + " = " + FormView.text(newValue));
        if (fireEvents && initializing == 0) {
            view.fire(plugin -> plugin.propertyChanged(new PropertyChangedArgs(() -> key, changeSet)));
        }
    }

    private static Object pk(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
        if (!changed) {
            changedKeys.clear();
        }
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    /** The fields changed since the data was loaded or last marked unchanged. */
    @Override
    public String getChangeDesc() {
        return String.join(", ", changedKeys);
    }

    @Override
    public void beginInit() {
        initializing++;
    }

    @Override
    public void endInit() {
        initializing--;
    }

    /** Host member: the user's action ends, and with it an initialisation left open. */
    public void endRequest() {
        initializing = 0;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        Object rows = dataEntity.get(entryKey);
        if (!(rows instanceof DynamicObjectCollection)) {
            rows = new DynamicObjectCollection();
            dataEntity.set(entryKey, rows);
        }
        return (DynamicObjectCollection) rows;
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        int row = currentRows.getOrDefault(entryKey, 0);
        return row < getEntryRowCount(entryKey) ? row : -1;
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        return insertEntryRow(entryKey, getEntryRowCount(entryKey));
    }

    /** A new empty row at this index; it becomes the entry's current row. */
    @Override
    public int insertEntryRow(String entryKey, int row) {
        DynamicObject rowEntity = new DynamicObject(new DynamicObjectType(entryKey, dataEntity.getDynamicObjectType().getName()));
        view.getMeta().getEntryDefaults(entryKey).forEach(rowEntity::set);
        // A new row's primary key is 0 until it is saved.
        rowEntity.set("id", 0L);
        getEntryEntity(entryKey).add(row, rowEntity);
        currentRows.put(entryKey, row);
        dataChanged = true;
        FormView.log("row add " + entryKey + " " + row);
        return row;
    }

    /** New rows from the setter, each field's value set as setValue would, without events. */
    @Override
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        int[] rows = new int[setter.getRows().size()];
        beginInit();
        try {
            for (int i = 0; i < rows.length; i++) {
                rows[i] = createNewEntryRow(entryKey);
                int row = rows[i];
                setter.getRows().get(i).forEach((key, value) -> setValue(key, value, row));
            }
        } finally {
            endInit();
        }
        return rows;
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        deleteEntryRows(entryKey, new int[]{row});
    }

    /** Removes the rows (highest index first) with their row states, then fires afterDeleteRow. */
    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < entry.size()) {
                entry.remove(sorted[i]);
                view.deleteRowStates(entryKey, sorted[i]);
                FormView.log("row del " + entryKey + " " + sorted[i]);
            }
        }
        dataChanged = true;
        if (fireEvents && initializing == 0) {
            view.fire(plugin -> plugin.afterDeleteRow(new AfterDeleteRowEventArgs(entryKey, rows)));
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        if (!getEntryEntity(entryKey).isEmpty()) {
            for (int row = getEntryRowCount(entryKey) - 1; row >= 0; row--) {
                view.deleteRowStates(entryKey, row);
            }
            getEntryEntity(entryKey).clear();
            dataChanged = true;
            FormView.log("row clear " + entryKey);
        }
    }

    /** Removes entry rows that hold no value, with their row states. */
    @Override
    public void clearNoDataRow() {
        dataEntity.values().forEach((entryKey, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) value;
                for (int row = rows.size() - 1; row >= 0; row--) {
                    if (rows.get(row).values().values().stream().allMatch(Objects::isNull)) {
                        rows.remove(row);
                        view.deleteRowStates(entryKey, row);
                    }
                }
            }
        });
    }

    /** The entry rows are the model's own; nothing is cached apart from them. */
    @Override
    public void updateEntryCache(DynamicObjectCollection rows) {
    }
}
