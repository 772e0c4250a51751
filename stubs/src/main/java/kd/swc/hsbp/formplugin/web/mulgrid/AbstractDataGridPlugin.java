/*
 * Stand-in for the salary layer's base of forms that show prepared rows in grids: when the form's
 * data is created, each grid that getEntryKeys names gets a row for each map that
 * buildEntryData gives for it (field key to value).
 */
package kd.swc.hsbp.formplugin.web.mulgrid;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractDataGridPlugin extends AbstractFormPlugin {

    protected abstract List<String> getEntryKeys();

    protected abstract List<Map<String, Object>> buildEntryData(String entryKey);

    @Override
    public void afterCreateNewData(EventObject e) {
        IDataModel model = getModel();
        model.beginInit();
        for (String entryKey : getEntryKeys()) {
            for (Map<String, Object> values : buildEntryData(entryKey)) {
                int row = model.createNewEntryRow(entryKey);
                values.forEach((field, value) -> model.setValue(field, value, row));
            }
        }
        model.endInit();
    }
}
