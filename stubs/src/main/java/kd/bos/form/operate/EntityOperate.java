/*
 * Stand-in for the platform's operation of an entity's form (the kind the host runs on edit
 * forms): a form operation on the form's data entity.
 */
package kd.bos.form.operate;

public class EntityOperate extends FormOperate {

    public EntityOperate(String operateKey) {
        super(operateKey);
    }
}
