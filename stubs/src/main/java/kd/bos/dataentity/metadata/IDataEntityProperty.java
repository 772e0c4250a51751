/*
 * Stand-in for the platform's property metadata of a data entity; here it carries the name.
 */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}
