/*
 * Stand-in for the platform's checkbox field property.
 */
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {
}
