/*
 * Stand-in for the platform's transaction scopes: a new transaction's handle.
 */
package kd.bos.db.tx;

public final class TX {

    private TX() {
    }

    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
