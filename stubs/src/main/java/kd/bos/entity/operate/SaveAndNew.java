/*
 * Stand-in for the platform's save-and-new operation: it runs as a save, and keeps the key it was
 * invoked with as its original key.
 */
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class SaveAndNew extends FormOperate {

    private final String oriOperateKey;

    public SaveAndNew(String oriOperateKey) {
        super("save");
        this.oriOperateKey = oriOperateKey;
    }

    public String getOriOperateKey() {
        return oriOperateKey;
    }
}
