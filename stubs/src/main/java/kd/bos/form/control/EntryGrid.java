/*
 * Stand-in for the platform's entry grid: the rows of its entry, their selected and focus rows
 * (kept by the view, set by the runner's focus), its field controls, and the hyperlink,
 * package-data and data-bind listeners the host fires.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PackageDataListener;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.FieldEdit;
import standin.FormView;

public class EntryGrid extends Control {

    private final List<HyperLinkClickListener> hyperClickListeners = new ArrayList<>();

    private final List<PackageDataListener> packageDataListeners = new ArrayList<>();

    private final List<EntryGridBindDataListener> dataBindListeners = new ArrayList<>();

    private FormView formView() {
        return (FormView) view;
    }

    public String getEntryKey() {
        return getKey();
    }

    public EntryState getEntryState() {
        return formView().entryState(getKey());
    }

    public int[] getSelectRows() {
        return getEntryState().getSelectedRows();
    }

    /** Selects rows and moves the focus to one of them (-1 keeps none). */
    public void selectRows(int[] rows, int focusRow) {
        getEntryState().setSelectedRows(rows);
        getEntryState().setFocusRow(focusRow);
        FormView.log("selectrows " + getKey() + " " + Arrays.toString(rows));
    }

    public void selectRows(int row) {
        selectRows(new int[]{row}, row);
    }

    public EntryData getEntryData() {
        return new EntryData(formView().getModel().getEntryEntity(getKey()).toArray(new DynamicObject[0]));
    }

    /** The field controls of the entry's fields. */
    public List<FieldEdit> getFieldEdits() {
        List<FieldEdit> edits = new ArrayList<>();
        formView().getMeta().getEntryFields(getKey()).forEach(key -> edits.add(formView().getControl(key)));
        return edits;
    }

    public void setMustInput(String fieldKey, boolean mustInput) {
        formView().state("mustinput", fieldKey, mustInput);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperClickListeners.add(listener);
    }

    /** Host member: the listeners a hyperlink click in the grid goes to. */
    public List<HyperLinkClickListener> getHyperClickListeners() {
        return hyperClickListeners;
    }

    public void addDataBindListener(EntryGridBindDataListener listener) {
        dataBindListeners.add(listener);
    }

    /** Host member: the grid binds its rows; its data-bind listeners get it. */
    public void bindData() {
        EntryGridBindDataEvent event = new EntryGridBindDataEvent(this);
        dataBindListeners.forEach(listener -> listener.entryGridBindData(event));
    }

    public void addPackageDataListener(PackageDataListener listener) {
        packageDataListeners.add(listener);
    }

    /** Host member: the listeners that package the grid's cells. */
    public List<PackageDataListener> getPackageDataListeners() {
        return packageDataListeners;
    }
}
