/*
 * Stand-in for the platform's description of a field column of a list.
 */
package kd.bos.entity.list.column;

public class ColumnDesc extends AbstractColumnDesc {

    public ColumnDesc(String fieldKey) {
        super(fieldKey);
    }
}
