/*
 * Form plugin for the policy data parameter page, built on SingleParamBasePlugin, which handles
 * two concerns. First, it keeps the "secret" field readable on screen but encoded when stored: it
 * decodes after binding and after save, and encodes just before save, using EncryptUtil.decode to
 * judge whether a value is already encoded. Second, clicking the admindivision text field opens a
 * modal multi-select list of administrative divisions. The chosen names are joined with ';' into
 * admindivision and the ids with ',' into admindivisionid, and the current ids preselect rows the
 * next time the list opens. Clearing the names also clears the ids.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryparameter;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.openapi.common.util.EncryptUtil;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbs.common.constants.PolicyDataConstants;

/**
 * @description 政策数据
 */
public final class PolicyDataParamPlugin extends SingleParamBasePlugin implements PolicyDataConstants {
    private static final String KEY_ADMINDIVISION = "admindivision";
    /**
     * Holds the comma-separated ids of the chosen divisions, in the same order as the names in
     * admindivision.
     */
    private static final String KEY_ADMINDIVISIONID = "admindivisionid";
    /**
     * Action id for the picker's close callback, and closedCallBack ignores returns that carry any
     * other id.
     */
    private static final String CALL_BACK_ID = "PolicyDataParamCallBack";
    private static final String KEY_SECRET = "secret";
    
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // The value here is whatever the superclass binding loaded, which is the encoded form
        // after a save.
        String secret = (String)this.getModel().getValue(KEY_SECRET);
        if (StringUtils.isNotEmpty(secret)) {
            String decoded = EncryptUtil.decode(secret);
            // A value counts as encoded when decode returns non-null and differs from the input,
            // so text that decodes to itself stays unchanged.
            if (decoded != null && !decoded.equals(secret)) {
                // secret已经加密，则解密显示
                this.getModel().setValue(KEY_SECRET, decoded);
            }
        }
    }
    
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        if ("save".equals(operate.getOperateKey())) {
            String secret = (String)this.getModel().getValue(KEY_SECRET);
            if (StringUtils.isNotEmpty(secret)) {
                String decoded = EncryptUtil.decode(secret);
                // This is the inverse of the test in beforeBindData: only a value that fails to
                // decode or decodes to itself is encoded, so an already-encoded value is not
                // encoded twice.
                if (decoded == null || decoded.equals(secret)) {
                    // secret未加密，则加密处理
                    secret = EncryptUtil.encode(secret);
                    this.getModel().setValue(KEY_SECRET, secret);
                }
            }
        }
    }
    
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        if ("save".equals(operate.getOperateKey())) {
            // After save, the model holds the value encoded in beforeDoOperation, and decoding it
            // here shows plain text again.
            String secret = (String)this.getModel().getValue(KEY_SECRET);
            if (StringUtils.isNotEmpty(secret)) {
                String decoded = EncryptUtil.decode(secret);
                if (decoded != null && !decoded.equals(secret)) {
                    // secret已经加密，则解密显示
                    this.getModel().setValue(KEY_SECRET, decoded);
                }
            }
        }
    }
    
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        TextEdit adminDivision = this.getControl(KEY_ADMINDIVISION);
        // The null check skips a form that lacks the field.
        if (adminDivision != null) {
            // Routes clicks on the text field to click(), which opens the division picker.
            adminDivision.addClickListener(this);
        }
    }
    
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String name = args.getProperty().getName();
        if (KEY_ADMINDIVISION.equals(name)) {
            String adminDivNameStr = (String)this.getModel().getValue(KEY_ADMINDIVISION);
            // Emptying the names also clears the ids, so removed divisions are not preselected the
            // next time the picker opens.
            if (StringUtils.isEmpty(adminDivNameStr)) {
                this.getModel().setValue(KEY_ADMINDIVISIONID, (Object)null);
            }
        }
    }
    
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control sControl = (Control)evt.getSource();
        if (KEY_ADMINDIVISION.equals(sControl.getKey())) {
            showAdminDivF7();
        }
    }
    
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        if (CALL_BACK_ID.equals(event.getActionId())) {
            Object returnData = event.getReturnData();
            // A null or non-collection return leaves both fields unchanged.
            if (returnData instanceof ListSelectedRowCollection) {
                ListSelectedRowCollection rows = ((ListSelectedRowCollection)returnData);
                StringBuilder nameStr = new StringBuilder();
                StringBuilder idStr = new StringBuilder();
                for (ListSelectedRow row : rows) {
                    // For example, rows A (pk 1) and B (pk 2) build "A;B;" and "1,2,", and the
                    // trimming below turns them into "A;B" and "1,2".
                    nameStr.append(row.getName()).append(';');
                    idStr.append(row.getPrimaryKeyValue()).append(',');
                }
                // The guard covers an empty selection, where both builders stay empty and nothing
                // is trimmed.
                if (nameStr.toString().endsWith(";")) {
                    nameStr.deleteCharAt(nameStr.lastIndexOf(";"));
                }
                if (idStr.toString().endsWith(",")) {
                    idStr.deleteCharAt(idStr.lastIndexOf(","));
                }
                // This setValue fires propertyChanged, and an empty name there nulls the ids
                // before the next line writes the new id string.
                this.getModel().setValue(KEY_ADMINDIVISION, nameStr.toString());
                this.getModel().setValue(KEY_ADMINDIVISIONID, idStr.toString());
            }
        }
    }
    
    /**
     * Parses admindivisionid back into ids and skips empty pieces, so "1,,2" gives [1, 2], while a
     * non-numeric piece throws NumberFormatException.
     */
    private List<Long> getSelectAdminDivIds() {
        List<Long> adminDivIds = new ArrayList<>(10);
        String idStr = (String)this.getModel().getValue(KEY_ADMINDIVISIONID);
        if (StringUtils.isNotEmpty(idStr)) {
            String[] split = idStr.split(",");
            for (String id : split) {
                if (StringUtils.isNotEmpty(id)) {
                    adminDivIds.add(Long.parseLong(id));
                }
            }
        }
        return adminDivIds;
    }
    
    private void showAdminDivF7() {
        ListShowParameter lsp = new ListShowParameter();
        // The picker opens modally with a fixed 960 by 580 pixel size.
        lsp.getOpenStyle().setShowType(ShowType.Modal);
        lsp.setBillFormId("bd_admindivision");
        lsp.setFormId("bos_admindivisionf7");
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("960px");
        styleCss.setHeight("580px");
        lsp.getOpenStyle().setInlineStyleCss(styleCss);
        // Lookup mode with multi-select lets several divisions be returned to closedCallBack as a
        // ListSelectedRowCollection.
        lsp.setLookUp(true);
        lsp.setMultiSelect(true);
        lsp.setShowTitle(false);
        lsp.setHasRight(true);
        ListFilterParameter listFilterParameter = lsp.getListFilterParameter();
        List<QFilter> qFilters = listFilterParameter.getQFilters();
        // Only divisions whose country equals BD_COUNTRY_CHINA_ID are listed.
        QFilter qFilter = new QFilter("country", "=", BD_COUNTRY_CHINA_ID);
        qFilters.add(qFilter);
        // The close callback carries CALL_BACK_ID so closedCallBack can recognise this picker's
        // result.
        lsp.setCloseCallBack(new CloseCallBack(this, CALL_BACK_ID));
        // Preselects the divisions already stored in admindivisionid.
        lsp.setSelectedRows(this.getSelectAdminDivIds().toArray());
        this.getView().showForm(lsp);
    }
    
}
