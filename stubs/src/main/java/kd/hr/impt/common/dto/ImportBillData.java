/*
 * Stand-in for the HR import framework's data of one imported bill: its sheet and row range, the
 * pk of the record it updates (null for a new one) and its data as JSON by entity.
 */
package kd.hr.impt.common.dto;

import com.alibaba.fastjson.JSONObject;

public class ImportBillData {

    private final String sheetName;

    private final int startIndex;

    private final int endIndex;

    private final Object pkId;

    private final JSONObject data;

    public ImportBillData(String sheetName, int startIndex, int endIndex, Object pkId, JSONObject data) {
        this.sheetName = sheetName;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.pkId = pkId;
        this.data = data;
    }

    public String getSheetName() {
        return sheetName;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public Object getPkId() {
        return pkId;
    }

    public JSONObject getData() {
        return data;
    }
}
