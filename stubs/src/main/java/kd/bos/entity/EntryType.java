/*
 * Stand-in for the platform's entry type: the row type of an entry (grid).
 */
package kd.bos.entity;

public class EntryType extends EntityType {

    public EntryType(String name) {
        super(name);
    }
}
