/*
 * Stand-in for the platform's transaction handle. The store writes at once and keeps no undo, so
 * a rollback is only logged ("tx rollback").
 */
package kd.bos.db.tx;

import standin.FormView;

public class TXHandle implements AutoCloseable {

    public void markRollback() {
        FormView.log("tx rollback");
    }

    @Override
    public void close() {
    }
}
