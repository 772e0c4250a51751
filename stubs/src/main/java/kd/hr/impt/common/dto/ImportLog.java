/*
 * Stand-in for the HR import framework's log: the errors of the imported rows by sheet and Excel
 * row. Each error written also goes to the effect log.
 */
package kd.hr.impt.common.dto;

import java.util.concurrent.ConcurrentHashMap;

import standin.FormView;

public class ImportLog {

    private final ConcurrentHashMap<String, ConcurrentHashMap<Integer, ImportRowErrorLog>> rowErrors = new ConcurrentHashMap<>();

    public void writeRowLog(String sheetName, int startIndex, int endIndex, int excelIndex, String message) {
        rowErrors.computeIfAbsent(sheetName, name -> new ConcurrentHashMap<>())
                .computeIfAbsent(excelIndex, index -> new ImportRowErrorLog()).getMessages().add(message);
        FormView.log("importlog " + sheetName + " " + excelIndex + " " + message);
    }

    public ConcurrentHashMap<String, ConcurrentHashMap<Integer, ImportRowErrorLog>> getRowErrors() {
        return rowErrors;
    }
}
