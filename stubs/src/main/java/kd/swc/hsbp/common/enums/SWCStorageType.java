/*
 * Stand-in for the salary layer's storage types of data types, with the codes that hsbs_datatype
 * rows hold in storagetype.
 */
package kd.swc.hsbp.common.enums;

public enum SWCStorageType {

    NUM("num");

    private final String code;

    SWCStorageType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
