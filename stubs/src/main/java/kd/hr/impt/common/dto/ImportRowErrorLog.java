/*
 * Stand-in for the HR import framework's errors of one imported row.
 */
package kd.hr.impt.common.dto;

import java.util.ArrayList;
import java.util.List;

public class ImportRowErrorLog {

    private final List<String> messages = new ArrayList<>();

    /** Host member. */
    public List<String> getMessages() {
        return messages;
    }
}
