/*
 * Stand-in for the platform's rows of a multi-select basedata field.
 */
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
}
