/*
 * Stand-in for the platform's description of a list's operation column, the source of its
 * package-data events.
 */
package kd.bos.list.column;

public class ListOperationColumnDesc {
}
