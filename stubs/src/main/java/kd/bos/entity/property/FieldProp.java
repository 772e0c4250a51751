/*
 * Stand-in for the platform's field property: a property a form edits, which may be required.
 */
package kd.bos.entity.property;

import standin.FormView;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FieldProp extends DynamicProperty implements IFieldHandle {

    private boolean mustInput;

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
        FormView.log("mustinput property " + getName() + " " + mustInput);
    }
}
