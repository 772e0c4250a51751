/*
 * Stand-in for the platform's collection of data entities: the rows of an entry (grid) or of a
 * multi-select reference.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
