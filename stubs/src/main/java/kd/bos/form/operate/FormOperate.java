/*
 * Stand-in for the platform's operation of a form, the source of the operation events. As the
 * platform's operation classes do, it reads as its operation type: "save" reads "Save".
 */
package kd.bos.form.operate;

public class FormOperate {

    private final String operateKey;

    public FormOperate(String operateKey) {
        this.operateKey = operateKey;
    }

    @Override
    public String toString() {
        return Character.toUpperCase(operateKey.charAt(0)) + operateKey.substring(1);
    }
}
