/*
 * Stand-in for the platform's operation context of the current request, handed on to background
 * tasks.
 */
package kd.bos.context;

public class OperationContext {

    private static final OperationContext CURRENT = new OperationContext();

    public static OperationContext get() {
        return CURRENT;
    }
}
