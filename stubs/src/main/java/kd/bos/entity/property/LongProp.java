/*
 * Stand-in for the platform's long field property, as the primary key "id" of an entity is.
 */
package kd.bos.entity.property;

public class LongProp extends FieldProp {
}
