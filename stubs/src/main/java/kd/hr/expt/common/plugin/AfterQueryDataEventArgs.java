/*
 * Stand-in for the HR export framework's event after the exported rows are queried: the rows,
 * which the plug-in may fill further before they are written.
 */
package kd.hr.expt.common.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class AfterQueryDataEventArgs {

    private final List<DynamicObject> dataList;

    public AfterQueryDataEventArgs(List<DynamicObject> dataList) {
        this.dataList = dataList;
    }

    public List<DynamicObject> getDataList() {
        return dataList;
    }
}
