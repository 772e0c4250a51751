/*
 * Stand-in for the platform's compare operators of a filter grid, by id.
 */
package kd.bos.entity.filter;

public enum CompareTypeEnum {
    EQUAL("="), NOTEQUAL("!="), IN("in"), NOTIN("not in"), LIKE("like"), NOTLIKE("not like"), LEFTLIKE("llike"),
    RIGHTLIKE("rlike"), GREATER(">"), LESS("<"), GREATEROREQUAL(">="), LESSOREQUAL("<="), BETWEEN("between"),
    ISNULL("is null"), ISNOTNULL("is not null");

    private final String id;

    CompareTypeEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
