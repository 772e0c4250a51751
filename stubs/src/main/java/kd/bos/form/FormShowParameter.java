/*
 * Stand-in for the platform's parameter a form is shown with: form id, status, parent form and
 * page, page id, caption, custom params, open style and the callback to run when the form closes;
 * whether the rights on its entity are withdrawn is read from the store.
 */
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.OperationStatus;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import standin.Meta;
import standin.Store;

public class FormShowParameter {

    private String formId;

    private String parentFormId;

    private String parentPageId;

    private String pageId;

    private String caption;

    private boolean showTitle = true;

    private boolean hasRight;

    private final OpenStyle openStyle = new OpenStyle();

    private OperationStatus status = OperationStatus.ADDNEW;

    private final Map<String, Object> customParams = new LinkedHashMap<>();

    private CloseCallBack closeCallBack;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getParentFormId() {
        return parentFormId;
    }

    public void setParentFormId(String parentFormId) {
        this.parentFormId = parentFormId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    /**
     * Whether the user's rights on the form's entity (a list's: its bill form's) are withdrawn: a
     * perm_deny row of the entity without item.
     */
    public boolean isCancelDataRight() {
        String entity = Meta.of(this instanceof ListShowParameter ? ((ListShowParameter) this).getBillFormId() : formId).getEntity();
        return Store.query("perm_deny", List.of(new QFilter("entity", "=", entity))).stream()
                .anyMatch(row -> row.getString("item") == null || row.getString("item").isEmpty());
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams.putAll(customParams);
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    /** The parameter as JSON text, as the platform keeps a shown form's parameter. */
    public static String toJsonString(FormShowParameter parameter) {
        return JSON.toJSONString(parameter);
    }
}
