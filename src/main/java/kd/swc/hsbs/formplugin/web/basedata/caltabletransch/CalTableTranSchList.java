/*
 * List page of calculation-table transfer schemes. It opens the bulk-transfer dialog for the
 * selected rows, refreshes after a release, and opens the transfer-task list to show progress. On
 * the history list it hides the transfer and export buttons. It always hides the row operation
 * column.
 */
package kd.swc.hsbs.formplugin.web.basedata.caltabletransch;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
* 算表外部系统转存适配配置
 */
public final class CalTableTranSchList extends AbstractListPlugin {
    private static final String OPERATE_RELEASE = "donothing_release";
    private static final String OPERATE_TRANSINIT = "donothing_transinit";
    private static final String OPERATE_VIEWPROGRESS = "donothing_viewprogress";

    @Override
    public void afterBindData(EventObject e) {
        boolean isHisList = BaseDataHisHelper.isHisList(this.getView());
        if (isHisList) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"transinitbtn", "exportbtn"});
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        switch (operateKey) {
            // Every selected scheme must have releasestatus "B" and enable "1". The first row that
            // fails shows an error, and no dialog opens. The selected primary keys are passed as
            // "schIds", the key CalTableTranInitPlugin reads.
            case OPERATE_TRANSINIT:
                ListSelectedRowCollection selectedRows = this.getSelectedRows();
                List<Long> primaryKeyValues = selectedRows.stream().map(o -> (Long) o.getPrimaryKeyValue()).collect(Collectors.toList());
                SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_caltabletransch");
                DynamicObjectCollection schs = helper.queryOriginalCollection("id,releasestatus,enable", new QFilter("id", "in", primaryKeyValues).toArray());
                for (DynamicObject sch : schs) {
                    if (!SWCStringUtils.equals(sch.getString("releasestatus"), "B") || !SWCStringUtils.equals(sch.getString("enable"), "1")) {
                        this.getView().showErrorNotification(ResManager.loadKDString("只有已发布、可用的转存配置才可以操作存量数据转存。", "CalTableTranSchList_0", "swc-hsbs-formplugin", new Object[0]));
                        return;
                    }
                }
                FormShowParameter parameter = new FormShowParameter();
                parameter.setFormId("hsbs_traninit");
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                parameter.setCustomParam("schIds", primaryKeyValues);
                this.getView().showForm(parameter);
                break;
            case OPERATE_RELEASE:
                this.getView().invokeOperation("refresh");
                break;
            case OPERATE_VIEWPROGRESS:
                showProgressView();
                break;

            default:
                break;
        }
    }

    /**
     * Opens the "hsas_caltabletranstask" list in a new main tab. Its page id joins this list's
     * page id, a hyphen and the entity name, for example "<pageId>-hsas_caltabletranstask".
     */
    private void showProgressView() {
        ListShowParameter show = new ListShowParameter();
        show.setPageId(this.getView().getPageId() + "-" + "hsas_caltabletranstask");
        show.setBillFormId("hsas_caltabletranstask");
        show.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(show);
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        this.getView().setVisible(Boolean.FALSE, new String[]{"listoperatecol"});
    }

}
