/*
 * Stand-in for the platform's data model of a bill form. setValue stores the value (a reference
 * field takes its row from the store by id) and, when the value changes, logs it and fires
 * propertyChanged on every plug-in of the form.
 */
package kd.bos.mvc.bill;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import standin.FormView;

public class BillModel implements IDataModel {

    private final FormView view;

    private final DynamicObject dataEntity;

    private final boolean fireEvents;

    private boolean dataChanged;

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
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        Object newValue = view.getMeta().toValue(key, value);
        Object oldValue = dataEntity.get(key);
        if (Objects.equals(pk(oldValue), pk(newValue))) {
            return;
        }
        dataEntity.set(key, newValue);
        dataChanged = true;
        FormView.log("value " + key + " = " + FormView.text(newValue));
        if (fireEvents) {
            view.fire(plugin -> plugin.propertyChanged(new PropertyChangedArgs(() -> key)));
        }
    }

    private static Object pk(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }
}
