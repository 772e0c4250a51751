/*
 * Extends the bank-card list with version-history and row-level behaviour on top of
 * BankCardOpUpdateSettingPlugin. In history mode it hides toolbar items, the operation column and
 * card-number links. The "new" operation is replaced by openNewPage. After the view-history and
 * change operations it opens the version list or the change page. Operation-column buttons for
 * change and delete are hidden on logically deleted rows.
 */
package kd.swc.hsbs.formplugin.web.basedata.perbankcard;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.constants.history.HisPageEnum;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;

/**
 * @Description: 银行卡档案列表插件
 */
public final class PerBankCardListPlugin extends BankCardOpUpdateSettingPlugin {

    private static final String OP_VIEWHIS = "donothing_viewhis";

    private static final String OP_CHANGE = "donothing_listchange";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The version-compare button is always hidden. In history mode the two toolbar items and
        // the operation column are hidden as well.
        this.getView().setVisible(Boolean.FALSE, "versionchangecomparebtn");

        boolean isHisList = BaseDataHisHelper.isHisList(this.getView());
        if (isHisList) {
            this.getView().setVisible(Boolean.FALSE, "baritemap2","baritemap1","listoperationcolumnap");
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        // 判断是否从人员下小页签打开
        String option = (String)this.getView().getFormShowParameter().getCustomParam("option");
        // 人员打开，界面按照最新修改时间倒序排
        if (null != option) {
            // Any non-null "option" param sorts rows by createtime descending; without it the
            // ordering is left unchanged. The version list opened by openHisListPageOne passes
            // "hisversioninfo" as its option, so it is sorted this way too.
            e.setOrderBy("createtime desc");
        }
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        boolean isHisList = BaseDataHisHelper.isHisList(this.getView());
        if (isHisList) {
            // 历史数据不需要求进详情页
            args.getListColumn("bankcardnum").setHyperlink(false);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
            case "new":
                // The default "new" is cancelled after openNewPage is called with the list's bill
                // form id and the "customerKeyValue" param, which is null when the caller did not
                // pass it.
                String entityName = ((IListView)this.getView()).getBillFormId();
                // 获取传递的客户Id值
                Object employeeId = this.getView().getFormShowParameter().getCustomParam("customerKeyValue");
                openNewPage(entityName, employeeId);
                args.setCancel(true);
                break;
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String key = formOperate.getOperateKey();
        switch (key) {
            case OP_VIEWHIS:
                // The history list opens only if the view-history operation succeeded. The change
                // page, by contrast, opens from the selected primary key without checking the
                // result.
                if (args.getOperationResult().isSuccess()) {
                    this.openHisListPage();
                }
                break;
            case OP_CHANGE:
                ListShowParameter showParameter = (ListShowParameter)this.getView().getFormShowParameter();
                String billFormId = showParameter.getBillFormId();
                this.openHisChangePage(this.getSelectedPK(), billFormId);
        }
    }

    /**
     * 打开历史版本列表界面
     */
    private void openHisListPage() {
        Long id = this.getSelectedPK();
        openHisListPageOne(id);
    }

    /**
     * 打开历史版本列表界面
     * @param id
     */
    private void openHisListPageOne(Long id) {
        // Opens bos_list for the same bill form, with params that mark it as a version-list page.
        // The filters boid = id and iscurrentversion = false restrict it to the earlier versions
        // of that one record.
        ListShowParameter showParam = new ListShowParameter();
        showParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParam.setParentPageId(this.getView().getPageId());
        showParam.setBillFormId(((ListView)this.getView()).getBillFormId());
        showParam.setFormId("bos_list");
        showParam.setCustomParam("hisPage", HisPageEnum.VERSION_LIST_PAGE.getPage());
        showParam.setCustomParam("option", "hisversioninfo");
        showParam.setCustomParam("boid", id);
        showParam.setCustomParam("isHis","1");
        String caption = ResManager.loadKDString("银行卡历史数据版本", "PerBankCardListPlugin_0", "swc-hsbs-formplugin");
        showParam.setCaption(caption);
        QFilter qFilter1 = new QFilter("boid", "=", id);
        QFilter qFilter2 = new QFilter("iscurrentversion", "=", Boolean.FALSE);
        showParam.getListFilterParameter().getQFilters().add(qFilter1);
        showParam.getListFilterParameter().getQFilters().add(qFilter2);
        this.getView().showForm(showParam);
    }

    @Override
    public void packageData(PackageDataEvent e) {
        if (e.getSource() instanceof ListOperationColumnDesc) {
            // 操作列控制
            List<OperationColItem> operationColItems = (List<OperationColItem>)e.getFormatValue();
            for (OperationColItem operationColItem : operationColItems) {
                // If a row has no isdelete property, the method returns at once, and
                // super.packageData is not reached for that row.
                if (!e.getRowData().containsProperty("isdelete")) {
                    return;
                }
                // Change and delete buttons are matched case-insensitively and hidden only when
                // isdelete is true. All other buttons keep their visibility.
                if ("donothing_listchange".equalsIgnoreCase(operationColItem.getOperationKey())
                    || "donothing_delete".equalsIgnoreCase(operationColItem.getOperationKey())) {
                    if (e.getRowData().getBoolean("isdelete")) {
                        // 如果是逻辑删除的数据，则不显示变更、删除按钮
                        operationColItem.setVisible(false);
                    }
                }
            }
        }
        super.packageData(e);
    }
}
