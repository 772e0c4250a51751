/*
 * Keeps the two upper category levels of a structure instance tag in step with the chosen
 * category. A new record opened from a parent page takes its category id from that page's cache
 * entry "pagecache". On save and on import, the category's parent is written to struinscategoryl2
 * and the parent's parent to struinscategoryl1, found through StruTagCatServiceHelper.
 */
package kd.swc.hsbs.formplugin.web.basedata.struinstag;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.cache.PageCache;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;
import kd.swc.hsbs.service.StruTagCatServiceHelper;

public final class StruInsTagEdit extends SWCDataBaseEdit {

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        IFormView parentFormView = this.getView().getParentView();
        // Without a parent view the category stays empty. Otherwise the parent page must have
        // stored the category id under the key pagecache.
        if (null != parentFormView) {
            PageCache pageCache = new PageCache(parentFormView.getPageId());
            String struInsCategoryId = pageCache.get("pagecache");
            this.getModel().setValue("struinscategory", struInsCategoryId);
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        String operationKey = args.getSource().toString();

        // Matches any operation whose source text contains Save, so the level fields are refreshed
        // before the operation runs.
        if (operationKey.contains("Save")) {
            DynamicObject stuTagCatObj = (DynamicObject) this.getModel().getValue("struinscategory");
            if (stuTagCatObj == null || stuTagCatObj.getString("parent.id") == null) {
                // 未选择类别或类别无上级时不处理
                return;
            }

            // For example, category C under parent B, which sits under A, stores A as level 1 and
            // B as level 2.
            long secondParentId = stuTagCatObj.getLong("parent.id");
            long firstParentId = StruTagCatServiceHelper.getParentId(secondParentId);
            this.getModel().setValue("struinscategoryl1", firstParentId);
            this.getModel().setValue("struinscategoryl2", secondParentId);
        }
    }

    public void beforeImportData(BeforeImportDataEventArgs args) {
    }

    @Override
    public void afterImportData(ImportDataEventArgs args) {
        super.afterImportData(args);

        args.getSourceData();
        // Import works on the BillModel taken from the event instead of this.getModel(), and
        // repeats the save-time step on the imported data.
        BillModel billModel = (BillModel) args.getSource();

        DynamicObject stuTagCatObj = (DynamicObject) billModel.getDataEntity().get("struinscategory");
        if (stuTagCatObj == null || stuTagCatObj.getString("parent.id") == null) {
            // 未选择类别或类别无上级时不处理
            return;
        }

        long secondParentId = stuTagCatObj.getLong("parent.id");
        long firstParentId = StruTagCatServiceHelper.getParentId(secondParentId);
        billModel.setValue("struinscategoryl1", firstParentId);
        billModel.setValue("struinscategoryl2", secondParentId);
    }
}
