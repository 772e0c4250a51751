/*
 * Stand-in for the HR layer's entities of an org tree: the structure and the org itself.
 */
package kd.hr.hbp.common.constants.org;

public enum OrgTreeDynEnum {
    ADMIN_STRUCT("haos_adminorgstruct"),
    ADMIN_MAIN_ENTITY("haos_adminorg");

    private final String entity;

    OrgTreeDynEnum(String entity) {
        this.entity = entity;
    }

    public String getDynEntity() {
        return entity;
    }
}
