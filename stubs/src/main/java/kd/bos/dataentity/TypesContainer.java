/*
 * Stand-in for the platform's type container: creates an instance of a class by its name.
 */
package kd.bos.dataentity;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class TypesContainer {

    public static Object createInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new KDException(new ErrorCode("bos.type", "type " + className + " not created"));
        }
    }
}
