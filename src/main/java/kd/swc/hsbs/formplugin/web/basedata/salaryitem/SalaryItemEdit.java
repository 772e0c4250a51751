/*
 * Runs the salary item edit form. When data is bound it sets which fields are visible, required
 * and editable from the data type, the usage status, the area type, the country and the country's
 * tax-calculation setting. It also caches the loaded decimal scale, the name and a not-referenced
 * flag in the page cache. Field edits rerun the same rules through propertyChanged, and the F7
 * pickers are filtered by area type and country. Save, save-and-new and submit are stopped in
 * beforeDoOperation for confirmations, and confirmCallBack replays them with option variables that
 * let the checks pass the second time.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryitem;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillModel;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.area.AreaHelper;
import kd.swc.hsbp.business.cost.CostHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.business.taxservice.TaxCalServiceHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.enums.DataTypeEnum;
import kd.swc.hsbp.common.util.SWCArrayUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;
import kd.swc.hsbs.business.salaryitem.SalaryItemHelper;
import kd.swc.hsbs.business.statistictag.StatisticsTagHelper;

/**
 * Serves both as the form plugin and as the F7 listener it registers on three basedata fields, so
 * beforeF7Select must tell those fields apart by property name.
 */
public final class SalaryItemEdit extends SWCDataBaseEdit implements BeforeF7SelectListener {

    private final static String FIELD_DATATYPE = "datatype";
    private final static String FIELD_DATALENGTH = "datalength";
    private final static String FIELD_DATAPRECISION = "dataprecision";
    private final static String FIELD_DATAROUND = "dataround";
    private final static String FIELD_ISSYSPRESET = "issyspreset";
    private final static String FIELD_PRESETNAME = "presetname";
    private final static String FIELD_ISPAYOUTITEM = "ispayoutitem";
    private final static String FIELD_AREATYPE = "areatype";
    private final static String FIELD_SALARYITEMTYPE = "salaryitemtype";
    public static final String IS_COST_ALLOT = "iscostallot";
    /**
     * Fields switched on or off together by mainFieldSetEnable: they are locked whenever the usage
     * status is not "10", so a key added here follows that rule.
     */
    private static final String[] mainFields = new String[]{"number", "datatype", "datalength", "salaryitemtype",
            "outputcurrency", "isadditionaldecuction", "taxcategory"};
    /**
     * Callback id of the confirm shown when the area type changes; confirmCallBack routes on it.
     */
    private static final String CALLBACK_AREATYPE = "areaType";
    /**
     * Used both as a confirm callback id and as an operation option variable: once the option
     * holds it, openDuplicateNameConfirmPage returns without asking again.
     */
    private static final String CALLBACK_DUPLICATE_NAME = "duplicateName";
    private static final String FIELD_COUNTRY = "country";
    private static final String FIELD_STATISTICS_TAG = "statisticstag";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners("costconfiglink");
        BasedataEdit control = (BasedataEdit) this.getControl(FIELD_SALARYITEMTYPE);
        // One listener instance is added to salary item type, statistics tag and data type.
        control.addBeforeF7SelectListener(this);
        // 统计标签选择时携带国家、创建组织信息
        control = getControl(FIELD_STATISTICS_TAG);
        control.addBeforeF7SelectListener(this);

        BasedataEdit dataType = this.getControl(FIELD_DATATYPE);
        dataType.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        // 设置精度
        long dataTypeId = this.getModel().getDataEntity().getLong("datatype.id");
        // Passing false changes only visibility and required state and keeps the stored length,
        // precision and rounding values.
        setDataTypeCtlSate(dataTypeId, false);

        // 设置预置项目是否可见
        Boolean isSysPreset = (Boolean) getModel().getValue(FIELD_ISSYSPRESET);
        // The preset-name field is hidden unless the item is marked as system preset.
        if (!isSysPreset) {
            getView().setVisible(Boolean.FALSE, new String[]{FIELD_PRESETNAME});
        }
        // The scale and name are cached from the loaded entity so later saves can compare edits
        // against them.
        cacheDataPrecisonScale();
        // 缓存原始名称
        cacheOriginalName();
        String enable = (String) this.getModel().getValue("enable");
        // 使用状态不为“10”时，基础字段不能编辑
        if (!SWCStringUtils.equals("10", enable)) {
            mainFieldSetEnable(false);
        } else {
            mainFieldSetEnable(true);
        }
        // 初始化领域和国家的状态
        AreaHelper.initAreaTypeAndcountryStatus(getModel(), getView());
        // 设置缴纳税款是否可见
        setIsUseTaxCategory();
        // Hides taxtag and drops its required flag unless the area type is other than empty or "1"
        // and a country whose tax calculation is enabled is set.
        setFieldEnableByTaxStatus("taxtag");
        // 1020 is the type that cleanCostInfo and setDataTypeToMoney treat as amount: only it may
        // show the cost allocation section and keep output currency editable.
        if (1020L == dataTypeId) {
            setCostItemVisible();
            this.getView().setEnable(Boolean.TRUE, new String[]{"outputcurrency"});
        } else {
            isShowCostFlex(false);
            this.getView().setEnable(Boolean.FALSE, new String[]{"outputcurrency"});
        }
        // 已启用且已审核时，检查是否被计算规则或计算公式引用
        String status = (String) this.getModel().getValue("status");
        // Runs only for enable "1" with status "A". Passing true suppresses the tip during load,
        // but it still sets the lock state and may cache the not-referenced flag.
        if ("1".equals(enable) && "A".equals(status)) {
            checkIsUsedByCalRuleOrFormula(true);
        }

        // Placed after the reference check so it can read the isNoUsedByCalRuleOrFormula flag that
        // the check may have just cached.
        setDatatypeEnable();
        // Output currency is visible only when the saitemcurrency parameter exists and its
        // iscurrencycontrol entry is true; a missing entry counts as false.
        Map<String, Object> paramMap = SWCSalaryParameterServiceHelper.getSalaryParam("saitemcurrency");
        if (paramMap == null) {
            getView().setVisible(Boolean.FALSE, new String[]{"outputcurrency"});
        } else {
            getView().setVisible((Boolean) paramMap.getOrDefault("iscurrencycontrol", Boolean.FALSE),
                    new String[]{"outputcurrency"});
        }
        getModel().getDataEntity().getLong("datatype.id");

    }

    /**
     * 缓存小数位精度
     */
    private void cacheDataPrecisonScale() {
        DynamicObject data = getModel().getDataEntity();
        long dataTypeId = data.getLong("datatype.id");
        // Only numeric items write a scale; for other types nothing is cached, and openConfirmPage
        // reads the key only for numeric items.
        if (DataTypeEnum.NUMBERIC.getDbId() == dataTypeId) {
            Integer scal = data.getInt("dataprecision.scale");
            SWCPageCache pageCache = new SWCPageCache(this.getView());
            pageCache.put("scale", scal);

        }
    }

    /**
     * 缓存原始名称
     */
    private void cacheOriginalName() {
        String name = getModel().getDataEntity().getString("name");
        SWCPageCache pageCache = new SWCPageCache(this.getView());
        // The baseline for openDuplicateNameConfirmPage, so an unchanged name since load or since
        // the last successful save skips the database lookup.
        pageCache.put("originalName", name);

    }

    /**
     * Shows and requires taxcategory and isadditionaldecuction only when tax calculation is off,
     * the country id matches and the salary item type id is in the listed set. Otherwise it hides
     * them and resets them to null and false, so no hidden value stays behind.
     */
    private void setIsUseTaxCategory() {
        DynamicObject dataEntity = this.getModel().getDataEntity();

        // 薪酬项目类型
        long salaryitemtypeId = dataEntity.getLong(FIELD_SALARYITEMTYPE + ".id");

        // 国家版本
        long countryId = dataEntity.getLong(FIELD_COUNTRY + ".id");

        // 是否启动了薪税计算
        Boolean isUseTaxCal = TaxCalServiceHelper.getTaxCalEnableStatusByCountryId(countryId);

        // 未启用薪税计算、国家为指定国家且薪酬项目类型为指定类型时，才需要填写缴纳税款范围
        boolean isUseTaxCategory = isUseTaxCal == false && countryId == 1000001L
                && (salaryitemtypeId == 1407854699993906181L || salaryitemtypeId == 1393357394762992640L);

        // Narrower than isUseTaxCategory: it accepts only the second type id, so additional
        // deduction can show only where taxcategory shows too.
        boolean isAdditionalDecuction = isUseTaxCal == false && countryId == 1000001L
                && (salaryitemtypeId == 1393357394762992640L);

        BasedataEdit taxcategoryEdit = (BasedataEdit) this.getView().getControl("taxcategory");
        FieldEdit isadditionaldecuctionEdit = (FieldEdit) this.getView().getControl("isadditionaldecuction");
        if (isUseTaxCategory) {
            // 缴纳税款可见
            getView().setVisible(Boolean.TRUE, new String[]{"taxcategory"});
            taxcategoryEdit.setMustInput(true);
        } else {
            getView().setVisible(Boolean.FALSE, new String[]{"taxcategory"});
            taxcategoryEdit.setMustInput(false);
            this.getModel().setValue("taxcategory", null);
        }
        if (isAdditionalDecuction) {
            // 附加扣除字段可见
            getView().setVisible(Boolean.TRUE, new String[]{"isadditionaldecuction"});
            isadditionaldecuctionEdit.setMustInput(true);
        } else {
            getView().setVisible(Boolean.FALSE, new String[]{"isadditionaldecuction"});
            isadditionaldecuctionEdit.setMustInput(false);
            this.getModel().setValue("isadditionaldecuction", Boolean.FALSE);
        }

    }

    /**
     * For save, save-and-new and submit, the precision confirm runs first and the duplicate-name
     * confirm runs only if the first did not cancel, so at most one dialog opens per attempt. Each
     * confirm cancels the operation, and confirmCallBack replays it.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // A save-and-new operation is matched by its original key, so the switch and the callbacks
        // work with that key.
        if (operate instanceof SaveAndNew) {
            operateKey = ((SaveAndNew) operate).getOriOperateKey();
        }
        switch (operateKey) {
            case "save":
            case "saveandnew":
            case "submit":
                this.openConfirmPage(args, operate);
                if (!args.isCancel()) {
                    this.openDuplicateNameConfirmPage(args, operate);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 名称与已有薪酬项目重复时，弹出确认框。
     *
     * @param args
     * @param operate
     */
    private void openDuplicateNameConfirmPage(BeforeDoOperationEventArgs args, FormOperate operate) {
        // 如果没有开启“允许薪酬项目名称重复”配置，直接返回
        if (!SWCSalaryParameterServiceHelper.isAllowSalaryItemDuplicateName()) {
            return;
        }
        // The same key rule as beforeDoOperation; this key is cached so the confirm callback can
        // replay the right operation.
        String operateKey = operate.getOperateKey();
        if (operate instanceof SaveAndNew) {
            operateKey = ((SaveAndNew) operate).getOriOperateKey();
        }

        RefObject<String> afterConfirm = new RefObject<>();
        // confirmCallBack sets this variable on the replayed operation, so a duplicate name the
        // user already accepted is not asked again.
        if (operate.getOption().tryGetVariableValue(CALLBACK_DUPLICATE_NAME, afterConfirm)) {
            return;
        }

        // 数据没有变动，不需要校验
        if (!this.getModel().getDataChanged()) {
            return;
        }

        String name = this.getModel().getDataEntity().getString("name");
        // An empty name ends the check here, so the query never runs with an empty name.
        if (SWCStringUtils.isEmpty(name)) {
            return;
        }
        SWCPageCache pageCache = new SWCPageCache(this.getView());
        // With nothing cached, originalName is null and equals is false, so the lookup runs.
        String originalName = pageCache.get("originalName", String.class);
        // 如果新名称和原名称相同，直接返回
        if (name.equals(originalName)) {
            return;
        }

        // 只有当名称发生改变的情况下，再判断
        long currentId = getModel().getDataEntity().getLong("id");
        QFilter filter = new QFilter("name", "=", name);
        // An unsaved item has id 0 and needs no self-exclusion; a saved one excludes its own id so
        // its stored name does not count as a duplicate.
        if (currentId != 0) {
            filter.and(new QFilter("id", "!=", currentId));
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_salaryitem");
        // Existence check on hsbs_salaryitem for the same name on any other record.
        boolean exists = helper.isExists(new QFilter[]{filter});

        // 已存在同名薪酬项目时，提示是否继续保存
        if (exists) {
            String msg = ResManager.loadKDString("已存在名称为“{0}”的薪酬项目，是否继续保存？", "SalaryItemEdit_9",
                    "swc-hsbs-formplugin", new Object[]{name});
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(CALLBACK_DUPLICATE_NAME);
            // Kept in the page cache because the confirm callback only receives the callback id;
            // confirmCallBack falls back to save if this entry is missing.
            pageCache.put("duplicateNameOperateKey", operateKey);
            this.getView().showConfirm(msg, MessageBoxOptions.OKCancel, confirmCallBacks);
            // Cancelling stops this attempt; the save runs again only through confirmCallBack
            // after Yes.
            args.setCancel(true);
        }
    }

    /**
     * 提示：请注意：修改后将影响历史数据的小数位展示，已存储的历史数据不会修改，可能导致合计行数据与明细汇总数据不相等，确定要修改精度吗？”
     *
     * @param args
     * @param operate
     */
    private void openConfirmPage(BeforeDoOperationEventArgs args, FormOperate operate) {
        DynamicObject data = this.getModel().getDataEntity();
        long dataTypeId = data.getLong("datatype.id");
        String enable = data.getString("enable");

        // Only numeric items with enable "1" can get the precision warning; all other items pass
        // straight through.
        if (dataTypeId == DataTypeEnum.NUMBERIC.getDbId() && "1".equals(enable)) {
            SWCPageCache pageCache = new SWCPageCache(this.getView());
            Integer dbScal = pageCache.get("scale", Integer.class);
            // With no cached scale the baseline is 0, so any scale of 0 or more passes without a
            // prompt.
            if (dbScal == null) {
                dbScal = 0;
            }
            int scal = data.getInt("dataprecision.scale");
            // 小数精度修改为大于等于数据库里面保存的数值，不提醒。
            if (scal >= dbScal.intValue()) {
                return;
            }
            RefObject<String> afterConfirm = new RefObject<>();
            String operateKey = operate.getOperateKey();
            if (operate instanceof SaveAndNew) {
                operateKey = ((SaveAndNew) operate).getOriOperateKey();
            }
            // 已确认过则不再提示
            if (operate.getOption().tryGetVariableValue(operateKey, afterConfirm)) {
                return;
            }
            String msg = ResManager.loadKDString(
                    "请注意：修改后将影响历史数据的小数位展示，已存储的历史数据不会修改，可能导致合计行数据与明细汇总数据不相等，确定要修改精度吗？", "SalaryItemEdit_7",
                    "swc-hsas-formplugin", new Object[]{args.getListSelectedData().size()});

            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(operateKey);
            MessageBoxOptions options = MessageBoxOptions.OKCancel;
            // 加个回调
            this.getView().showConfirm(msg, options, confirmCallBacks);
            // The operation is cancelled until the user answers; Yes starts it again through
            // confirmCallBack.
            args.setCancel(true);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate operate = (FormOperate) afterDoOperationEventArgs.getSource();
        String operateKey = operate.getOperateKey();
        // Runs after every operation, because status and enable may have changed.
        setDatatypeEnable();
        // After unaudit, taxtag and calblock are locked again if the item is still status "A" with
        // enable "1". A successful unaudit reruns the reference check with a tip shown.
        if (SWCStringUtils.equals("unaudit", operateKey)) {
            setEnableTaxField();
            if (afterDoOperationEventArgs.getOperationResult().isSuccess()) {
                checkIsUsedByCalRuleOrFormula(false);
            }
        }
        // 如果是保存成功，则重新缓存小数位精度
        if (("save".equals(operateKey) || "submit".equals(operateKey))
                && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            // Resets both baselines, so the next save compares against the scale and name just
            // stored.
            cacheDataPrecisonScale();
            cacheOriginalName();
        }
    }

    /**
     * Asks SalaryItemHelper whether this item's id and uniquecode are used by any calculation rule
     * or formula. If so, number, salary item type, the two tax fields and, for non-payout items,
     * data type are locked; if not, they are unlocked and the not-referenced flag is cached for
     * setDatatypeEnable.
     */
    private void checkIsUsedByCalRuleOrFormula(boolean isInit) {
        DynamicObject item = getModel().getDataEntity();
        // A single-entry map keyed by id with the uniquecode as value, the shape the helper
        // expects.
        Map<Long, String> itemMap = new HashMap<>(1);
        itemMap.put(item.getLong("id"), item.getString("uniquecode"));
        SalaryItemHelper salaryItemHelper = new SalaryItemHelper();
        Set<Long> itemIdSet = salaryItemHelper.checkIsUsedByCalRuleOrFormula(itemMap);
        Boolean enable = null;
        if (itemIdSet.size() > 0) {
            if (!isInit) {
                String msg = ResManager.loadKDString("该薪酬项目已经被计算公式或者计算规则引用。", "SalaryItemEdit_8",
                        "swc-hsas-formplugin", new Object[]{});
                // 只有在用户操作的时候才提示，加载数据的时候不提示
                this.getView().showTipNotification(msg);
            }
            enable = Boolean.FALSE;
        } else {
            // 缓存未被引用的标识
            enable = Boolean.TRUE;
            SWCPageCache pageCache = new SWCPageCache(this.getView());
            // The flag is only ever written as true here; a later referenced result does not
            // remove it.
            pageCache.put("isNoUsedByCalRuleOrFormula", true);
        }
        // 判断是否是实发项目
        String isPayOutItem = item.getString(FIELD_ISPAYOUTITEM);
        String[] enableArr = null;
        // Payout items ("1") are skipped for data type, which setDatatypeEnable keeps fixed at
        // 1020 and locked.
        if ("1".equals(isPayOutItem)) {
            // 实发项目不修改数据类型的可编辑状态
            getView().setEnable(enable, "number", "salaryitemtype");
        } else {
            getView().setEnable(enable, "number", "salaryitemtype", "datatype");
        }
        // The tax fields follow the same enable value for payout and non-payout items alike.
        getView().setEnable(enable, "isadditionaldecuction", "taxcategory");

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent f7Event) {
        String fieldKey = f7Event.getProperty().getName();
        switch (fieldKey) {
            case FIELD_STATISTICS_TAG:
                // 统计标签选择时携带创建组织、国家信息
                List<QFilter> filterList = new ArrayList<>(10);

                // 创建组织
                DynamicObject createOrg = (DynamicObject) getModel().getValue("createorg");
                if (createOrg != null) {
                    // Creation org and country go to the picker form as custom parameters, and
                    // only when they are set.
                    f7Event.getFormShowParameter().setCustomParam("createOrgId", createOrg.getString("id"));
                }
                // 国家
                DynamicObject country = (DynamicObject) getModel().getValue(FIELD_COUNTRY);
                if (country != null) {
                    f7Event.getFormShowParameter().setCustomParam("countryId", country.getString("id"));
                }
                // 领域
                filterList.add(getAreaTypeAndCountryFilter());

                // 如果是薪酬项目选择统计标签，重置isFromStatisticsTag值为0(表示不为统计标签过滤)
                f7Event.getFormShowParameter().setCustomParam("isFromStatisticsTag", "0");

                // 统计标签层级过滤
                QFilter dataFilter = StatisticsTagHelper.getTagLevelFilterForStatisticTag(getCheckRightAppId(
                        "/UHLXNRR9KPZ"));
                // The tag-level filter may be null; then only the area and country filter applies.
                if (dataFilter != null) {
                    filterList.add(dataFilter);
                }

                // All collected filters are added to the picker's query at once.
                f7Event.getCustomQFilters().addAll(filterList);
                break;
            case FIELD_SALARYITEMTYPE:
                // Salary item types are limited by the same area and country rule as statistics
                // tags.
                f7Event.addCustomQFilter(getAreaTypeAndCountryFilter());
                break;
            // The data type picker never offers the LONG type.
            case FIELD_DATATYPE:
                // 过滤掉长整型数据类型
                f7Event.getCustomQFilters().add(new QFilter("id", "!=", DataTypeEnum.LONG.getDbId()));
                break;
            default:
                break;
        }
    }

    /**
     * Turns on the post-import event so afterImportData below runs for imported rows.
     */
    public void beforeImportData(BeforeImportDataEventArgs args) {
        // 设置导入后事件触发
        args.setFireAfterImportData(true);
    }

    @Override
    public void afterImportData(ImportDataEventArgs args) {
        super.afterImportData(args);
        Map<String, Object> dataMap = args.getSourceData();
        BillModel billModel = (BillModel) args.getSource();
        long dataTypeId = billModel.getDataEntity().getLong("datatype.id");

        // 设置值
        if (!dataMap.containsKey(FIELD_DATALENGTH)) {
            if (1010L == dataTypeId
                    || 1020L == dataTypeId
                    || 1040L == dataTypeId
            ) {
                billModel.setValue(FIELD_DATALENGTH, 13);
            } else {
                billModel.setValue(FIELD_DATALENGTH, 0);
            }
        }
        // Tax calculation is looked up by country number only for area type "2" with a country map
        // that has a number. Otherwise it stays false, and showIsPayOutItem then does nothing.
        Boolean enableTaxCal = Boolean.FALSE;
        String areaType = (String) dataMap.get(FIELD_AREATYPE);
        if (!SWCStringUtils.isEmpty(areaType) && SWCStringUtils.equals("2", areaType)) {
            @SuppressWarnings("unchecked")
            Map<String, Object> countryMap = (Map<String, Object>) dataMap.get(FIELD_COUNTRY);
            if (countryMap != null) {
                String countryNum = (String) countryMap.get("number");
                if (!SWCStringUtils.isEmpty(countryNum)) {
                    enableTaxCal = TaxCalServiceHelper.getTaxCalEnableStatusByCountryNumber(countryNum);
                }
            }
        }
        showIsPayOutItem(enableTaxCal);
    }

    /**
     * 修改“是否参与缴纳税款”选项是否必填
     * 
     * @param mustInput
     */
    private void setTaxTagMustInput(boolean mustInput) {
        ComboEdit taxTagField = (ComboEdit) getView().getControl("taxtag");
        taxTagField.setMustInput(mustInput);
        // updateView sends the new required flag to the client at once.
        getView().updateView("taxtag");
    }

    /**
     * 设置字段可见状态
     */
    private void setFieldEnableByTaxStatus(String... fields) {
        // An empty area type or "1", or a missing country, hides the fields and drops the required
        // flag; only other area types with a country reach the tax lookup.
        String areaType = (String) getModel().getValue("areatype");
        if (SWCStringUtils.isEmpty(areaType) || SWCStringUtils.equals(areaType, "1")) {
            getView().setVisible(Boolean.FALSE, fields);
            setTaxTagMustInput(false);
            return;
        }
        DynamicObject countryObj = (DynamicObject) getModel().getValue("country");
        if (SWCObjectUtils.isEmpty(countryObj)) {
            getView().setVisible(Boolean.FALSE, fields);
            setTaxTagMustInput(false);
            return;
        }

        long countryId = countryObj.getLong("id");
        // 如果启用了薪税计算，是否参与缴纳税款为必填项
        Boolean enableTaxCal = TaxCalServiceHelper.getTaxCalEnableStatusByCountryId(countryId);
        // Runs before the visibility branch, so the payout item and calblock states follow taxtag
        // whenever tax calculation is enabled.
        showIsPayOutItem(enableTaxCal);
        if (enableTaxCal) {
            getView().setVisible(Boolean.TRUE, fields);
            setTaxTagMustInput(true);
        } else {
            getView().setVisible(Boolean.FALSE, fields);
            setTaxTagMustInput(false);
        }
    }

    /**
     * 领域或国家变更时，设置“是否参与缴纳税款”的值及是否必填
     */
    private void setTaxTagValueByAreaOrCountryChange() {
        // Unlike setFieldEnableByTaxStatus, this writes the value: every path except enabled tax
        // calculation resets taxtag to "0". The disabled case also re-enables ispayoutitem, which
        // showIsPayOutItem may have locked when taxtag was "2".
        String areaType = (String) getModel().getValue("areatype");
        // 1.如果领域为空或者是全部领域
        if (SWCStringUtils.isEmpty(areaType) || SWCStringUtils.equals(areaType, "1")) {
            getModel().setValue("taxtag", "0");
            setTaxTagMustInput(false);
            return;
        }
        // 2.领域是国家版本时
        DynamicObject countryObj = (DynamicObject) getModel().getValue("country");
        if (SWCObjectUtils.isEmpty(countryObj)) {
            // 设置是否参与缴纳税款 为否
            getModel().setValue("taxtag", "0");
            setTaxTagMustInput(false);
            return;
        }

        long countryId = countryObj.getLong("id");
        // 如果启用了薪税计算，是否参与缴纳税款为必填项
        Boolean enableTaxCal = TaxCalServiceHelper.getTaxCalEnableStatusByCountryId(countryId);
        // A null lookup result counts as disabled here.
        if (enableTaxCal != null && enableTaxCal) {
            setTaxTagMustInput(true);
        } else {
            getModel().setValue("taxtag", "0");
            setTaxTagMustInput(false);
            getView().setEnable(Boolean.TRUE, new String[] {"ispayoutitem"});
        }
    }

    private void mainFieldSetEnable(boolean enableBoolean) {
        getView().setEnable(enableBoolean, mainFields);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String propertyName = args.getProperty().getName();
        switch (propertyName) {
            case FIELD_DATATYPE:
                ChangeData[] changeData = args.getChangeSet();
                // Only the first change entry is read; its old value feeds cleanCostInfo and its
                // new value picks the layout.
                DynamicObject dataObj = (DynamicObject) changeData[0].getNewValue();
                DynamicObject oldDataObj = (DynamicObject) changeData[0].getOldValue();
                // 原数据类型为金额时，清空成本分摊信息
                cleanCostInfo(oldDataObj);
                // A cleared data type leaves 0, which setDataTypeCtlSate maps to the fallback
                // layout with all three fields visible and required.
                long dataTypeId = 0;
                if (!SWCObjectUtils.isEmpty(dataObj)) {
                    dataTypeId = dataObj.getLong("id");
                }
                // true here: a user change also resets length, precision and rounding to the new
                // type's defaults.
                setDataTypeCtlSate(dataTypeId, true);
                // 数据类型为金额时，显示成本分摊设置，币别可编辑
                if (1020L == dataTypeId) {
                    this.setCostItemVisible();
                    this.getView().setEnable(Boolean.TRUE, new String[]{"outputcurrency"});
                } else {
                    // 非金额类型则隐藏成本分摊设置，并且不可选择币别
                    isShowCostFlex(false);
                    this.getView().setEnable(Boolean.FALSE, new String[]{"outputcurrency"});
                    // Currency is also cleared, so a non-amount item never keeps one.
                    this.getModel().setValue("outputcurrency", null);
                }
                break;
            case FIELD_ISPAYOUTITEM:
            case "isadditionaldecuction":
                // Either flag may force data type to 1020; setDatatypeEnable then locks it when
                // its conditions hold.
                setDataTypeToMoney(propertyName);
                setDatatypeEnable();
                break;
            case "areatype":
                // May open the confirm that clears salary item type and statistics tag; the taxtag
                // refresh below runs right away whatever the user then chooses.
                checkOpenConfirmPage(args.getChangeSet(), Boolean.TRUE);
                setFieldEnableByTaxStatus("taxtag");
                setTaxTagValueByAreaOrCountryChange();
                break;
            case "country":
                boolean isOpen = checkOpenConfirmPage(args.getChangeSet(), Boolean.FALSE);
                setFieldEnableByTaxStatus("taxtag");
                setTaxTagValueByAreaOrCountryChange();
                // If a confirm opened, setIsUseTaxCategory is left to confirmCallBack, which runs
                // it after the clearing; otherwise it runs now.
                if (!isOpen) {
                    this.setIsUseTaxCategory();
                }
                break;
            case IS_COST_ALLOT:
                boolean isCostAllot = this.getModel().getDataEntity().getBoolean(IS_COST_ALLOT);
                // The cost detail group follows the iscostallot checkbox directly.
                this.getView().setVisible(isCostAllot, new String[]{"fieldgrouppanelap"});
                break;
            case "taxtag":
                // 根据国家是否启用薪税计算，设置实发项目的状态
                ChangeData[] changeData2 = args.getChangeSet();
                // With a change set, the payout item state is recomputed from the country's tax
                // setting, and a missing country counts as disabled.
                if (!SWCArrayUtils.isEmpty(changeData2)) {
                    DynamicObject countryObj = (DynamicObject) getModel().getValue("country");
                    if (SWCObjectUtils.isEmpty(countryObj)) {
                        showIsPayOutItem(Boolean.FALSE);
                        break;
                    }
                    long countryId = countryObj.getLong("id");
                    Boolean enableTaxCal = TaxCalServiceHelper.getTaxCalEnableStatusByCountryId(countryId);
                    showIsPayOutItem(enableTaxCal);
                }
                break;
            case FIELD_SALARYITEMTYPE:
                // calblock is synced first, then the tax-category fields are re-evaluated for the
                // new type id.
                salaryItemTypeChangeEvent(args);
                this.setIsUseTaxCategory();
                break;
            default:
                break;
        }
    }

    /**
     * 提示框点击结果回调函数
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        // Fields AreaHelper clears when an area type or country change is confirmed; no entry
        // fields are cleared.
        String[] keys = new String[]{FIELD_SALARYITEMTYPE, FIELD_STATISTICS_TAG};
        String[] entryEntityKeys = new String[0];// 分录下需要清空的字段

        if (CALLBACK_AREATYPE.equals(event.getCallBackId())) {
            AreaHelper.confirmAfterModifyAraeType(event, getModel(), getView(), keys, entryEntityKeys);
            this.setIsUseTaxCategory();
        } else if (FIELD_COUNTRY.equals(event.getCallBackId())) {
            AreaHelper.confirmAfterModifyCountry(event, getModel(), getView(), keys, entryEntityKeys);
            this.setIsUseTaxCategory();
        } else {
            // These ids come from openConfirmPage, which uses the operation key as the callback
            // id.
            if ("saveandnew".equals(event.getCallBackId())
                    || "save".equals(event.getCallBackId())
                    || "submit".equals(event.getCallBackId())) {
                // Yes invokes the operation again with a variable named after its key, which
                // openConfirmPage finds and skips; any other answer does nothing, so the edit
                // stays unsaved.
                if (MessageBoxResult.Yes.equals(event.getResult())) {
                    OperateOption operateOption = OperateOption.create();
                    operateOption.setVariableValue(event.getCallBackId(), "true");
                    this.getView().invokeOperation(event.getCallBackId(), operateOption);
                }
            } else {
                // 名称重复确认后继续执行原操作
                if (CALLBACK_DUPLICATE_NAME.equals(event.getCallBackId())) {
                    if (MessageBoxResult.Yes.equals(event.getResult())) {
                        SWCPageCache pageCache = new SWCPageCache(getView());
                        String operateKey = pageCache.get("duplicateNameOperateKey", String.class);
                        if (operateKey == null) {
                            // The fallback to save covers a page cache that lost the stored key.
                            operateKey = "save";
                        }
                        OperateOption operateOption = OperateOption.create();
                        // Both variables are set, the key one for openConfirmPage and
                        // CALLBACK_DUPLICATE_NAME for openDuplicateNameConfirmPage, so the
                        // replayed operation shows no dialog.
                        operateOption.setVariableValue(operateKey, "true");
                        // 加这个变量主要是为了忽略校验
                        operateOption.setVariableValue(CALLBACK_DUPLICATE_NAME, "true");
                        this.getView().invokeOperation(operateKey, operateOption);
                    }
                }

            }
        }
    }

    /**
     * 薪酬项目类型的改变事件，同步计算分类
     * 
     * @param args
     */
    private void salaryItemTypeChangeEvent(PropertyChangedArgs args) {
        // Copies the chosen type's calblock onto the item, or clears calblock when the type is
        // cleared.
        DynamicObject salaryItemTypeObj = (DynamicObject) this.getModel().getValue("salaryitemtype");
        if (salaryItemTypeObj == null) {
            getModel().setValue("calblock", null);
        } else {
            String calBlock = salaryItemTypeObj.getString("calblock");
            getModel().setValue("calblock", calBlock);
        }
    }

    /**
     * 检测是否弹出提醒框
     * 
     * @param changeSets
     * @param isAraeType
     * @return
     **/
    private boolean checkOpenConfirmPage(ChangeData[] changeSets, Boolean isAraeType) {
        // Returns true only when a confirm was shown. With neither salary item type nor statistics
        // tag set there is nothing to clear, so AreaHelper refreshes the area and country state
        // and no dialog opens.
        Object salaryItemType = this.getModel().getValue(FIELD_SALARYITEMTYPE);
        Object statisticsTag = this.getModel().getValue(FIELD_STATISTICS_TAG);
        if (salaryItemType == null && statisticsTag == null) {
            AreaHelper.setAreaTypeAndcountryStatus(getModel(), getView());
            return false;
        } else if (null == changeSets || changeSets.length == 0) {
            return false;
        } else {
            // customValue carries the old value with the dialog: the old area type string, or the
            // old country's id as text, or empty when there was none.
            String customValue = "";
            String callBack = "";
            if (isAraeType) {
                ChangeData changeData = changeSets[0];
                Object oldValue = changeData.getOldValue();
                if (oldValue != null) {
                    customValue = (String) changeData.getOldValue();
                }
                callBack = CALLBACK_AREATYPE;
            } else {
                ChangeData changeData = changeSets[0];
                Object oldValue = changeData.getOldValue();
                if (oldValue != null) {
                    DynamicObject country = (DynamicObject) oldValue;
                    Object countryId = country.get("id");
                    customValue = String.valueOf(countryId);
                }
                callBack = FIELD_COUNTRY;
            }

            // The dialog uses the callback id chosen above, so confirmCallBack routes it to the
            // area type or the country handler.
            this.getView().showConfirm(
                    ResManager.loadKDString("切换后将清空“薪酬项目系统分类”及“薪酬项目类别”，确定继续？", "SalaryItemEdit_6",
                            "swc-hsbs-formplugin", new Object[0]),
                    "", MessageBoxOptions.OKCancel, null, new ConfirmCallBackListener(callBack), null, customValue);
            return true;
        }
    }

    /**
     * 原数据类型为金额时，清空成本分摊信息
     */
    private void cleanCostInfo(DynamicObject oldDataObj) {
        // Only an old type of 1020 clears iscostallot and isfixedcost; a null old value does
        // nothing.
        if (!SWCObjectUtils.isEmpty(oldDataObj)) {
            long oldDataTypeId = oldDataObj.getLong("id");
            if (1020L == oldDataTypeId) {
                this.getView().getModel().setValue(IS_COST_ALLOT, null);
                this.getView().getModel().setValue("isfixedcost", null);
            }
        }
    }

    /**
     * Turning ispayoutitem to "1" on an item with enable "1" and a type other than 1020 shows a
     * tip and puts the flag back to "0"; otherwise it sets the type to 1020. Turning on
     * isadditionaldecuction always sets 1020. Example: enable "1", type 1010, ispayoutitem set to
     * "1" gives a tip, ispayoutitem "0", type still 1010.
     */
    private void setDataTypeToMoney(String propertyName) {
        String enable = (String) this.getModel().getValue("enable");
        long datatype = this.getModel().getDataEntity().getLong("datatype.id");
        String ispayoutitem = this.getModel().getDataEntity().getString(FIELD_ISPAYOUTITEM);
        boolean isadditionaldecuction = this.getModel().getDataEntity().getBoolean("isadditionaldecuction");
        if (SWCStringUtils.equals("1", ispayoutitem) || isadditionaldecuction) {
            if (SWCStringUtils.equals(propertyName, FIELD_ISPAYOUTITEM)) {
                if (SWCStringUtils.equals(enable, "1")
                        && datatype != 1020L) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("实发项目的数据类型须为“金额”类型。", "SalaryItemEdit_1", "swc-hsbs-formplugin", new Object[0]));
                    this.getModel().setValue(FIELD_ISPAYOUTITEM, "0");
                } else {
                    this.getModel().setValue(FIELD_DATATYPE, 1020L);
                }
            }
            if (SWCStringUtils.equals(propertyName, "isadditionaldecuction") && isadditionaldecuction) {
                this.getModel().setValue(FIELD_DATATYPE, 1020L);
            }
        }
    }

    /**
     * Maps each data type id to a layout for length, precision and rounding. 1050 and 1060 share
     * one layout, and any other id, including 0, gets the all-visible, all-required layout.
     * setDefaultData decides whether values are reset too.
     */
    private void setDataTypeCtlSate(long dataTypeId, boolean setDefaultData) {
        // 设置控件状态，默认参数
        if (1010L == dataTypeId) {
            this.setDataTypeCtlNum(setDefaultData);
        } else if (1020L == dataTypeId) {
            this.setDataTypeCtlAmount(setDefaultData);
        } else if (1030L == dataTypeId) {
            this.setDataTypeCtlText(setDefaultData);
        } else if (1040L == dataTypeId) {
            this.setDataTypeCtlInt(setDefaultData);
        } else if (1050L == dataTypeId) {
            setDataTypeCtlOther(setDefaultData);
        } else if (1060L == dataTypeId) {
            setDataTypeCtlOther(setDefaultData);
        } else {
            this.setDataTypeCtlNull(setDefaultData);
        }
    }

    /**
     * Does nothing when tax calculation is off. When it is on, ispayoutitem is enabled; taxtag "2"
     * forces ispayoutitem to "0" and locks it along with calblock, while taxtag "1" locks only
     * calblock.
     */
    private void showIsPayOutItem(Boolean enableTaxCal) {
        if (enableTaxCal) {
            // Between beginInit and endInit, setValue fires no change event, so forcing "0" does
            // not re-enter setDataTypeToMoney; updateView then refreshes the field on the client.
            this.getModel().beginInit();// 批量更改模型数据，不触发值改变事件
            String taxtag = this.getModel().getDataEntity().getString("taxtag");
            this.getView().setEnable(Boolean.TRUE, new String[]{FIELD_ISPAYOUTITEM});
            if (SWCStringUtils.equals("2", taxtag)) {
                this.getModel().setValue(FIELD_ISPAYOUTITEM, "0");
                this.setDatatypeEnable();
                this.getView().setEnable(Boolean.FALSE, new String[]{FIELD_ISPAYOUTITEM, "calblock"});
            } else if (SWCStringUtils.equals("1", taxtag)) {
                this.getView().setEnable(Boolean.FALSE, new String[]{"calblock"});
            }
            this.getModel().endInit();
            getView().updateView(FIELD_ISPAYOUTITEM);
        }
    }

    private void setCostItemVisible() {

        // The cost allocation section appears only when cost is enabled; the detail group inside
        // it follows iscostallot on its own.
        boolean enableCost = CostHelper.isEnableCost();
        this.isShowCostFlex(enableCost);
        boolean isCostAllot = this.getModel().getDataEntity().getBoolean(IS_COST_ALLOT);
        this.getView().setVisible(isCostAllot, new String[]{"fieldgrouppanelap"});
    }

    private void isShowCostFlex(boolean flag) {
        this.getView().setVisible(flag, new String[]{"costallotsetting"});
    }

    /**
     * 设置税务属性不可编辑
     */
    private void setEnableTaxField() {
        String enable = (String) this.getModel().getValue("enable");
        String status = (String) this.getModel().getValue("status");
        // Only an audited ("A") item with enable "1" gets taxtag and calblock locked; other states
        // leave them as they are.
        if ("A".equals(status) && "1".equals(enable)) {
            getView().setEnable(Boolean.FALSE, new String[]{"taxtag", "calblock"});
        }
    }

    /**
     * 设置字段数据类型是否可编辑
     */
    private void setDatatypeEnable() {
        // 1.使用状态为“10”且已审核，或未被计算规则/计算公式引用时，才设置
        String enable = this.getModel().getDataEntity().getString("enable");
        String status = this.getModel().getDataEntity().getString("status");
        String isPayOutItem = this.getModel().getDataEntity().getString(FIELD_ISPAYOUTITEM);
        boolean isadditionaldecuction = this.getModel().getDataEntity().getBoolean("isadditionaldecuction");
        SWCPageCache pageCache = new SWCPageCache(this.getView());
        Boolean isNoUsedByCalRuleOrFormula = pageCache.get("isNoUsedByCalRuleOrFormula", Boolean.class);
        // Acts only for enable "10" with status "A", or when the cached not-referenced flag is
        // true; otherwise data type editability stays as set elsewhere, for example by
        // checkIsUsedByCalRuleOrFormula.
        if ((SWCStringUtils.equals("10", enable) && SWCStringUtils.equals("A", status))
                || (isNoUsedByCalRuleOrFormula != null && isNoUsedByCalRuleOrFormula)) {
            // 2.实发项目或附加扣除项目时，数据类型固定为金额且不可编辑
            if (SWCStringUtils.equals("1", isPayOutItem) || isadditionaldecuction) {
                // The init block keeps this setValue from firing propertyChanged for datatype,
                // which would otherwise reset length, precision and rounding and could clear the
                // cost settings.
                this.getModel().beginInit();// 批量更改模型数据，不触发值改变事件
                this.getModel().setValue(FIELD_DATATYPE, 1020L);
                this.getView().setEnable(Boolean.FALSE, new String[] {FIELD_DATATYPE});
                this.getModel().endInit();
                getView().updateView(FIELD_DATATYPE);
            } else {
                getView().setEnable(Boolean.TRUE, new String[]{FIELD_DATATYPE});
            }
        }
    }

    /**
     * Length is hidden, not required and locked while precision and rounding are required. On a
     * type change, length becomes 13, and precision and rounding get 1030 and 1010 only if empty,
     * so existing choices are kept.
     */
    private void setDataTypeCtlNum(boolean setDefaultData) {
        setDataTypeCtlState(false, true, true);
        getView().setEnable(Boolean.FALSE, new String[]{FIELD_DATALENGTH});
        if (setDefaultData) {
            getView().getModel().setValue(FIELD_DATALENGTH, 13);
            if (getView().getModel().getValue(FIELD_DATAPRECISION) == null)
                getView().getModel().setValue(FIELD_DATAPRECISION, 1030L);
            if (getView().getModel().getValue(FIELD_DATAROUND) == null)
                getView().getModel().setValue(FIELD_DATAROUND, 1010L);
        }
    }

    /**
     * Precision is hidden and, on change, cleared; rounding stays required and gets 1010 only if
     * empty; length is set to 13.
     */
    private void setDataTypeCtlAmount(boolean setDefaultData) {
        setDataTypeCtlState(false, false, true);
        if (setDefaultData) {
            getView().getModel().setValue(FIELD_DATALENGTH, 13);
            getView().getModel().setValue(FIELD_DATAPRECISION, null);
            if (getView().getModel().getValue(FIELD_DATAROUND) == null)
                getView().getModel().setValue(FIELD_DATAROUND, 1010L);
        }
    }

    /**
     * All three fields are hidden; on change length becomes 13 and precision and rounding are
     * cleared.
     */
    private void setDataTypeCtlInt(boolean setDefaultData) {
        setDataTypeCtlState(false, false, false);
        getView().setEnable(Boolean.FALSE, new String[]{FIELD_DATALENGTH});
        if (setDefaultData) {
            getView().getModel().setValue(FIELD_DATALENGTH, 13);
            getView().getModel().setValue(FIELD_DATAPRECISION, null);
            getView().getModel().setValue(FIELD_DATAROUND, null);
        }
    }

    /**
     * The only layout where length is visible, required and editable; on change it defaults to
     * 200, and precision and rounding are cleared.
     */
    private void setDataTypeCtlText(boolean setDefaultData) {
        setDataTypeCtlState(true, false, false);
        getView().setEnable(Boolean.TRUE, new String[]{FIELD_DATALENGTH});
        if (setDefaultData) {
            getView().getModel().setValue(FIELD_DATALENGTH, 200);
            getView().getModel().setValue(FIELD_DATAPRECISION, null);
            getView().getModel().setValue(FIELD_DATAROUND, null);
        }
    }

    /**
     * All three hidden and, on change, all cleared to null.
     */
    private void setDataTypeCtlOther(boolean setDefaultData) {
        setDataTypeCtlState(false, false, false);
        if (setDefaultData) {
            getView().getModel().setValue(FIELD_DATALENGTH, null);
            getView().getModel().setValue(FIELD_DATAPRECISION, null);
            getView().getModel().setValue(FIELD_DATAROUND, null);
        }
    }

    private void setDataTypeCtlNull(boolean setDefaultData) {
        // The fallback shows and requires all three fields, so the user must fill them before a
        // data type is set.
        setDataTypeCtlState(true, true, true);
        if (setDefaultData) {
            getView().getModel().setValue(FIELD_DATALENGTH, null);
            getView().getModel().setValue(FIELD_DATAPRECISION, null);
            getView().getModel().setValue(FIELD_DATAROUND, null);
        }
    }

    /**
     * Each flag sets both the required and the visible state of its control, so a field is never
     * required while hidden.
     */
    private void setDataTypeCtlState(boolean datalengthCtlState, boolean dataprecisionCtlState,
            boolean dataroundCtlState) {
        DecimalEdit datalengthCtl = (DecimalEdit) this.getView().getControl(FIELD_DATALENGTH);
        BasedataEdit dataprecisionCtl = (BasedataEdit) this.getView().getControl(FIELD_DATAPRECISION);
        BasedataEdit dataroundCtl = (BasedataEdit) this.getView().getControl(FIELD_DATAROUND);
        // 设置是否必填及是否可见
        datalengthCtl.setMustInput(datalengthCtlState);
        datalengthCtl.setVisible("", datalengthCtlState);
        dataprecisionCtl.setMustInput(dataprecisionCtlState);
        dataprecisionCtl.setVisible("", dataprecisionCtlState);
        dataroundCtl.setMustInput(dataroundCtlState);
        dataroundCtl.setVisible("", dataroundCtlState);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String clkKey = control.getKey();
        // The cost config link opens the pcs_costpayrollcalmap list in a new main tab.
        if ("costconfiglink".equals(clkKey)) {
            ListShowParameter show = new ListShowParameter();
            show.setBillFormId("pcs_costpayrollcalmap");
            show.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(show);
        }
    }

    /**
     * Matches records with the item's area type. For area type "2" the filter also requires the
     * item's country and adds an or on area type "1". Example: area "2" and country 7 give records
     * in area "2" with country 7, or records in area "1".
     */
    private QFilter getAreaTypeAndCountryFilter() {
        DynamicObject salaryItemObj = getModel().getDataEntity();
        String areaType = salaryItemObj.getString(FIELD_AREATYPE);
        long countryId = salaryItemObj.getLong(FIELD_COUNTRY + ".id");
        QFilter filter = new QFilter(FIELD_AREATYPE, "=", areaType);
        if ("2".equals(areaType)) {
            filter.and(FIELD_COUNTRY, "=", countryId);
            QFilter areaTypeQFilter = new QFilter(FIELD_AREATYPE, "=", "1");
            filter.or(areaTypeQFilter);
        }
        return filter;
    }

}
