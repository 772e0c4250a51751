/*
 * Drives the edit form for a single personal bank card in both its ordinary and history-versioned
 * change modes. A new card takes the employee passed by the caller, and binding shows or hides
 * toolbar items depending on the kind of page. Picking a card purpose may warn about the
 * employee's other cards. The "saveupdatepaysetting" and "changeupdatepaysetting" operations chain
 * into "save" or "confirmchange" with an updatepaysetting option, and when that second operation
 * succeeds the employee id is returned to the parent page. From an F7 add page, bar_save records
 * the add right and starts the save itself, and pageRelease frees any "modify" mutex held on the
 * cached boid.
 */
package kd.swc.hsbs.formplugin.web.basedata.perbankcard;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.EventObject;
import java.util.Map;
import java.util.Optional;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCBaseFormPlugin;

/**
 * 银行卡编辑器
 * 
 */
public final class PerBankCardEdit extends SWCBaseFormPlugin {

    public static final Log logger = LogFactory.getLog(PerBankCardEdit.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Subscribing both toolbars is what routes their clicks into itemClick; without bar_save
        // here validateForbidden would never run.
        addItemClickListeners("tbmain");
        addItemClickListeners("bar_save");
    }

    @Override
    public void beforeBindData(EventObject e) {
        // 员工姓名为空时隐藏变更说明
        setHisField();

    }

    @Override
    public void pageRelease(EventObject eventObject) {
        // 释放锁
        String boId = this.getPageCache().get("boid");
        // Only a non-empty cached boid triggers a release, keyed on that boid, this form's entity
        // id and the "modify" action; close sits in finally so it runs even when release throws,
        // and an IOException from close is only logged, so closing the page never fails on it.
        if (!SWCStringUtils.isEmpty(boId)) {
            DataMutex dataMutex = DataMutex.create();
            try {
                dataMutex.release(boId, this.getView().getEntityId(), "modify");
            } finally {
                try {
                    dataMutex.close();
                } catch (IOException e) {
                    logger.error("PerBankCardEdit_pageRelease_error", e);
                }
            }
        }
    }

    private void setHisField() {
        // Only an exact empty string hides the change description; a null from getString would
        // leave the field visible.
        if ("".equals(this.getModel().getDataEntity().getString("username"))) {
            this.getView().setVisible(Boolean.FALSE, new String[] {"changedescription"});
        }
    }

    /**
     * 确认变更控制权限
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String key = formOperate.getOperateKey();
        formOperate.getOption();
        switch (key) {
            case "confirmchange":
                // A missing isHasRight parameter counts as false, so the permission check runs
                // unless the caller explicitly passed true.
                if (!Optional
                    .ofNullable((Boolean)this.getView().getFormShowParameter()
                        .getCustomParam("isHasRight"))
                    .orElse(Boolean.FALSE)) {// 跳过检查
                    boolean permFlag = SWCPermissionServiceHelper
                        .hasPerm(getCheckRightAppId("/UHMBBGZQ65X"),
                            "hsbs_perbankcard", "4715a0df000000ac");
                    // Without the permission, the tip names the bank card object and the modify
                    // action, and cancelling stops confirmchange from executing at all.
                    if (!permFlag) {
                        String tips = SWCPermissionServiceHelper
                            .getNoPermTips(
                                ResManager.loadKDString("银行卡", "PerBankCardExtListPlugin_2",
                                    "swc-hsbs-formplugin", new Object[0]),
                                ResManager.loadKDString("修改", "PerBankCardEdit_5",
                                    "swc-hsbs-formplugin", new Object[0]));
                        this.getView().showErrorNotification(tips);
                        args.setCancel(true);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        switch (key) {
            case "bar_save":
                // 从F7新增页面保存时校验新增权限
                this.validateForbidden();
                break;
            default:
                break;
        }
    }

    /**
     * 刷新父页面
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        final String key = formOperate.getOperateKey();
        // The parent gets data only when this save or confirmchange both succeeded and ran with
        // updatepaysetting "true"; the default "false" means a save started straight from the
        // toolbar returns nothing.
        if ("save".equals(key) || "confirmchange".equals(key)) {
            OperateOption option = formOperate.getOption();
            final String isUpdate = option.getVariableValue("updatepaysetting", "false");
            if (args.getOperationResult().isSuccess() && Boolean.parseBoolean(isUpdate)) {
                DynamicObject dataEntity = this.getModel().getDataEntity(true);
                Map<String, Object> returnData = Maps.newHashMapWithExpectedSize(3);
                returnData.put("isUpdate", Boolean.TRUE);
                // The employee id is read from the data entity after the operation, so the parent
                // sees the saved employee.
                returnData.put("employee", dataEntity.getLong("employee.id"));
                getView().returnDataToParent(returnData);
            }
        }
        // Second step of the chain: once saveupdatepaysetting succeeds, save runs with
        // updatepaysetting set, so the branch above fires in that save's own afterDoOperation.
        if ("saveupdatepaysetting".equals(key) && args.getOperationResult().isSuccess()) {
            OperateOption op = OperateOption.create();
            op.setVariableValue("updatepaysetting", "true");
            getView().invokeOperation("save", op);
        }
        // The same chaining for the change page, driving confirmchange instead of save.
        if ("changeupdatepaysetting".equals(key) && args.getOperationResult().isSuccess()) {
            OperateOption op = OperateOption.create();
            op.setVariableValue("updatepaysetting", "true");
            getView().invokeOperation("confirmchange", op);
        }

    }

    // 从F7新增页面进入时，记录新增权限后直接保存
    private void validateForbidden() {
        FormShowParameter para = this.getView().getFormShowParameter();
        Object parentEntityNumberObj = para.getCustomParam("parententitynumber");
        // Anything other than the exact parententitynumber "hsbs_perbankcard_f7add", including no
        // value, leaves bar_save to its normal handling.
        if (parentEntityNumberObj == null
            || !parentEntityNumberObj.equals("hsbs_perbankcard_f7add")) {
            // 非F7新增页面进入，直接跳过
            logger.info("not addnew from hsas_perbankcardadd");
            return;
        }

        // isHasRight comes from the show parameter; when true it is also kept in the page cache as
        // "hasRight", and in both cases it travels to the save as the "ishasright" variable,
        // "true" or "false".
        boolean addRight = para.isHasRight();
        if (addRight) {
            // 记录新增权限
            IPageCache iPageCache = this.getView().getPageCache();
            iPageCache.put("hasRight", "true");
            logger.info("get addnew right for hsas_perbankcardadd by themselves when saving");
        } else {
            logger.info("can not get addnew right for hsas_perbankcardadd by others when saving");
        }
        // 检测完成后直接保存
        OperateOption op = OperateOption.create();
        op.setVariableValue("ishasright", String.valueOf(addRight));
        // This method invokes the save whether or not the right was granted; it does not stop the
        // save itself.
        this.getView().invokeOperation("save", op);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Object employeeIdObj = this.getView().getFormShowParameter().getCustomParam("employee");
        // The parameter is turned into a string and parsed, so an Integer 42 or the string "42"
        // both set employee to 42L, while a non-numeric value throws NumberFormatException.
        if (null != employeeIdObj) {
            this.getView().getModel().setValue("employee",
                Long.parseLong(String.valueOf(employeeIdObj)));
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        Boolean isUpdate = (Boolean)this.getView().getFormShowParameter().getCustomParam("isUpdate");
        // An absent isUpdate defaults to true, so the update button shows unless the caller passes
        // false.
        if (isUpdate == null) {
            isUpdate = Boolean.TRUE;
        }
        boolean isHisPage = BaseDataHisHelper.isHisPage(this.getView());
        // On a history page baritemap is always hidden, bar_changeupdate follows isUpdate and the
        // employee is locked; otherwise the pair is reversed, and a new record also retitles
        // labelap.
        if (isHisPage) {
            this.getView().setVisible(Boolean.FALSE, new String[] {"baritemap"});
            this.getView().setVisible(isUpdate, new String[] {"bar_changeupdate"});
            this.getView().setEnable(Boolean.FALSE, new String[] {"employee"});
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[] {"bar_changeupdate"});
            this.getView().setVisible(isUpdate, new String[] {"baritemap"});
            if(OperationStatus.ADDNEW == this.getView().getFormShowParameter().getStatus()) {
                ((Label)this.getView().getControl("labelap")).setText(ResManager.loadKDString("新增银行卡", "PerBankCardEdit_6",
                    "swc-hsbs-formplugin", new Object[0]));
            }
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String field = e.getProperty().getName();
        switch (field) {
            case "cardpurpose":
                showHasTaxPurpose();
            default:
                break;
        }
    }

    private void showHasTaxPurpose() {
        DynamicObject obj = this.getModel().getDataEntity(true);
        DynamicObjectCollection cardpurpose = obj.getDynamicObjectCollection("cardpurpose");
        // Purposes are matched on fbasedataid_id 1002000L; the database is queried only when this
        // card holds that purpose.
        boolean isHasTax = cardpurpose.stream()
            .anyMatch(dynamicObject -> (dynamicObject.getLong("fbasedataid_id") == 1002000L));
        if (isHasTax) {
            SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_perbankcard");
            long employeeId = obj.getLong("employee.id");
            // The count covers the same employee's current-version cards with that purpose that
            // are enabled ("1"), in status "C" and not deleted, excluding every version of this
            // card by boid; one such other card gives count 1 and the tip appears, which only
            // informs and changes no data.
            QFilter filter = new QFilter("employee", "=", employeeId);
            BaseDataHisHelper.addHisCurrFilter(filter);
            filter.and("cardpurpose.fbasedataid", "=", 1002000L);
            filter.and("enable", "=", "1");
            filter.and("status", "=", "C");
            filter.and("isdelete", "=", Boolean.FALSE);
            filter.and("boid", "!=", obj.getLong("boid"));
            int count = helper.count(filter.toArray());
            if (count > 0) {
                this.getView()
                    .showTipNotification(
                        ResManager.loadKDString("该银行卡用途包括个税申报，原有用于个税申报的银行卡将会被取消个税申报用途。",
                            "PerBankCardEdit_7", "swc-hsbs-formplugin", new Object[0]));
            }

        }
    }
}
