/*
 * Stand-in for the platform's select field of a query entity: its alias and caption.
 */
package kd.bos.entity.mulentities;

public class QuerySelectField {

    private final String alias;

    private final String displayName;

    public QuerySelectField(String alias, String displayName) {
        this.alias = alias;
        this.displayName = displayName;
    }

    public String getAlias() {
        return alias;
    }

    public String getDisplayName() {
        return displayName;
    }
}
