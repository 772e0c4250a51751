/*
 * Fills the salary item batch sort layout with 100 generated rows in entryentity before data
 * binding.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryitem;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * 薪酬项目批量排序布局
 */
public final class SalaryItemBatchSortList extends SWCDataBaseEdit {

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        addDataInEntryEntity();
    }

    private void addDataInEntryEntity() {
        // 清空无数据的空行，再插入分录数据
        IDataModel dataModel = this.getModel();
        // Rows without data are removed before the inserts, so the entry holds the generated rows
        // plus only those rows that already had data.
        dataModel.clearNoDataRow();

        for (int i = 0; i<100; i++) {
            int entryentityIndex  = i;
            String num = i+"";
            dataModel.insertEntryRow("entryentity", entryentityIndex);
            // Number and name both get "00" in front of the plain index: i=7 gives "007", and i=42
            // gives "0042".
            dataModel.setValue("number", "00"+num, entryentityIndex);
            dataModel.setValue("name", "00"+num, entryentityIndex);
        }
    }


}
