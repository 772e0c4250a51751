/*
 * Runs the import of a salary list in place of the platform's import operation: it opens the
 * import page of the list's entity, where the user uploads the file and the entity's import
 * plug-ins take part as the records are read and saved. The list cancels its own operation
 * afterwards, so only this import runs.
 */
package kd.swc.hsbs.formplugin.web.importUtils;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;

public final class SWCImportData {

    /**
     * 导入页面
     */
    private static final String IMPORT_START_FORM = "hr_importstart";

    private final IFormView view;

    private final FormOperate operate;

    public SWCImportData(IFormView view, FormOperate operate) {
        this.view = view;
        this.operate = operate;
    }

    /**
     * 打开当前列表实体的导入页面
     */
    public void invokeOperation() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(IMPORT_START_FORM);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("billFormId", ((IListView) view).getBillFormId());
        parameter.setCustomParam("operateKey", operate.getOperateKey());
        view.showForm(parameter);
    }
}
