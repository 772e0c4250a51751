/*
 * Stand-in for the salary layer's data types, with the ids of their hsbs_datatype rows.
 */
package kd.swc.hsbp.common.enums;

public enum DataTypeEnum {

    NUMBERIC(1010L),

    AMOUNT(1020L),

    LONG(1080L);

    private final long dbId;

    DataTypeEnum(long dbId) {
        this.dbId = dbId;
    }

    public long getDbId() {
        return dbId;
    }
}
