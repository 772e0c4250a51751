/*
 * Stand-in for the platform's operation of a form, the source of the operation events: its key,
 * its name, its option variables and the list rows it runs on. As the platform's operation
 * classes do, it reads as its operation type: "save" reads "Save".
 */
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class FormOperate {

    private final String operateKey;

    private String operateName;

    private ListSelectedRowCollection listSelectedData = new ListSelectedRowCollection();

    private OperateOption option = OperateOption.create();

    public FormOperate(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    /** The name the form's metadata gives the operation, else its type. */
    public LocaleString getOperateName() {
        return new LocaleString(operateName != null ? operateName : toString());
    }

    /** Host member: the name the form's metadata gives the operation. */
    public void setOperateName(String operateName) {
        this.operateName = operateName;
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }

    public void setListSelectedData(ListSelectedRowCollection listSelectedData) {
        this.listSelectedData = listSelectedData;
    }

    /** The focus row: the first selected row. */
    public ListSelectedRow getListFocusRow() {
        return listSelectedData.isEmpty() ? null : listSelectedData.get(0);
    }

    @Override
    public String toString() {
        return Character.toUpperCase(operateKey.charAt(0)) + operateKey.substring(1);
    }
}
