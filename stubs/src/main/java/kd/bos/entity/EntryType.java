/*
 * Stand-in for the platform's entry type: the row type of an entry (grid).
 */
package kd.bos.entity;

public class EntryType extends EntityType {

    /** Host member: the row type of an entry of that entity. */
    public EntryType(String name, String entity) {
        super(name, entity);
    }
}
