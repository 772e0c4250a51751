/*
 * Stand-in for the salary layer's description of a cost setting that has more than one usable
 * record for one dimension scheme and cost object: the setting's kind, the scheme, and the
 * object's name and number (and the number of its create org).
 */
package kd.swc.hsbp.common.dto.salary;

public class CostConfigRepeatDTO {

    private String sourceTypeName;

    private String costAdapterName;

    private String sourceName;

    private String sourceNumber;

    private String creatOrobjNumber;

    public String getSourceTypeName() {
        return sourceTypeName;
    }

    public void setSourceTypeName(String sourceTypeName) {
        this.sourceTypeName = sourceTypeName;
    }

    public String getCostAdapterName() {
        return costAdapterName;
    }

    public void setCostAdapterName(String costAdapterName) {
        this.costAdapterName = costAdapterName;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourceNumber() {
        return sourceNumber;
    }

    public void setSourceNumber(String sourceNumber) {
        this.sourceNumber = sourceNumber;
    }

    public String getCreatOrobjNumber() {
        return creatOrobjNumber;
    }

    public void setCreatOrobjNumber(String creatOrobjNumber) {
        this.creatOrobjNumber = creatOrobjNumber;
    }
}
