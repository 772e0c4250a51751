/*
 * Stand-in for the platform's basedata entity type.
 */
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {

    public BasedataEntityType(String name) {
        super(name);
    }
}
