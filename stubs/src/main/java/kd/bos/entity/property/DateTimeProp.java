/*
 * Stand-in for the platform's date (and date-time) field property.
 */
package kd.bos.entity.property;

public class DateTimeProp extends FieldProp {
}
