/*
 * Checks imported payroll-item rows after the standard validators and writes row-level errors to
 * the import log. It first loads any existing hsbs_paysubject records whose ids match the rows'
 * primary keys. For a row that updates an existing record, it rejects updates to records with
 * status "B" and changes to creating org, number, country, control strategy or cashier-integration
 * system. It then checks each payment-org entry against the row's cashier-integration system, and
 * it clears fields that do not apply in the row's JSON. Logged errors do not stop validation of
 * the other rows, but any thrown error aborts the whole batch.
 */
package kd.swc.hsbs.formplugin.web.basedata.paysubject;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbs.common.enums.CashIntergrationEnum;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * 薪酬项目导入校验
 **/
public class PaySubjectImportHrValidatorHandler extends AbstractValidateHandler {
    private static final Log logger = LogFactory.getLog(PaySubjectImportHrValidatorHandler.class);

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        // AFTER means this handler runs after the built-in checks, so the row JSON is already
        // parsed into the system form shape.
        return ValidatorOrderEnum.AFTER;
    }

    @Override
    public void validate(List<ImportBillData> billDataList, ImportLog importLog) {
        logger.info("PaySubjectImportHrValidatorHandler validate");
        if (null != billDataList) {
            logger.info("PaySubjectImportHrValidatorHandler billDataList :{}", billDataList.size());
        }
        if (CollectionUtils.isEmpty(billDataList)) {
            return;
        }
        // Rows without a pkId are new records; only rows with one are looked up, and the key is
        // normalised to Long through its string form.
        List<Long> pkIds = billDataList.stream().filter(billData -> !Objects.isNull(
                        billData.getPkId()))
                .map(billData -> Long.parseLong(String.valueOf(billData.getPkId())))
                .collect(Collectors.toList());
        Map<Long, DynamicObject> paySubjectMap = Maps.newHashMapWithExpectedSize(16);
        if (!CollectionUtils.isEmpty(pkIds)) {
            SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_paysubject");
            // One query loads all existing records; when ids repeat, the merge function keeps the
            // later object.
            DynamicObject[] dynamicObjects = helper.query(pkIds.toArray());
            paySubjectMap = Arrays.stream(dynamicObjects)
                    .collect(Collectors.toMap(object -> object.getLong("id"),
                            Function.identity(), (o1, o2) -> o2));
        }
        for (ImportBillData billData : billDataList) {
            // Stays null for new rows, which skips the immutable-field checks and goes straight to
            // the entry checks.
            DynamicObject dynamicObject = paySubjectMap.get(billData.getPkId());
            try {
                // 系统表单数据JSONObject,包含主表及分录信息
                JSONObject data = (JSONObject) billData.getData().get("hsbs_paysubject");
                // The sheet row number used when writing row-level errors; entry errors use each
                // entry's own $excelIndex instead.
                int excelIndex = data.getInteger("$excelIndex");
                // 对接出纳系统
                JSONObject cashintergrationsys = data.getJSONObject("cashintergrationsys");
                // Both a missing cashintergrationsys object and a null id become 0, so 0 means "no
                // cashier system" throughout the loop. For example,
                // {"cashintergrationsys":{"name":"x"}} yields 0.
                Long billCashintergrationId = 0L;
                if (cashintergrationsys != null) {
                    billCashintergrationId = cashintergrationsys.getLong("id");
                }
                if (billCashintergrationId == null) {
                    billCashintergrationId = 0L;
                }
                if (!SWCObjectUtils.isEmpty(dynamicObject)) {
                    // An existing record with status "B" cannot be updated; the row is logged and
                    // skipped, and its entries are not checked.
                    if (SWCStringUtils.equals("B", dynamicObject.getString("status"))) {
                        String errorMsg = ResManager.loadKDString("无法更新已提交的数据。", "PaySubjectImportHrValidatorHandler_5", "swc-hsbs-formplugin", new Object[0]);
                        importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), excelIndex, errorMsg);
                        continue;
                    }
                    // 组织
                    long createOrgId = dynamicObject.getLong("createorg.id");
                    JSONObject createorg = data.getJSONObject("createorg");
                    long billCreateOrgId = createorg.getLong("id");
                    // 编码
                    String number = dynamicObject.getString("number");
                    String billNumber = data.getString("number");
                    // 国家/地区
                    long countryId = dynamicObject.getLong("country.id");
                    JSONObject country = data.getJSONObject("country");
                    long billcountryId = country.getLong("id");
                    // 控制策略
                    ComboProp strategy = (ComboProp) EntityMetadataCache.getDataEntityType("hsbs_paysubject").getProperty("ctrlstrategy");
                    // The stored combo value is converted to its item name so it compares with the
                    // string the import supplies.
                    String ctrlStrategy = strategy.getItemByName(dynamicObject.getString("ctrlstrategy"));
                    String billCtrlStrategy = data.getString("ctrlstrategy");
                    // 对接出纳系统
                    Long cashintergrationId = dynamicObject.getLong("cashintergrationsys.id");
                    // Any one difference rejects the row. For example, stored createorg 100
                    // against imported 200 logs error _0 and skips the entries. The cashier ids
                    // use Objects.equals because a stored Long can be null while the imported one
                    // is at least 0.
                    if (createOrgId != billCreateOrgId || !SWCStringUtils.equals(number,
                            billNumber) || countryId != billcountryId || !SWCStringUtils.equals(ctrlStrategy,
                            billCtrlStrategy) || !Objects.equals(cashintergrationId, billCashintergrationId)) {
                        logger.info("PaySubjectImportHrValidatorHandler billDataList errorMsg:{}=={};{}=={},{}=={},{}=={},{}=={}",
                                createOrgId, billCreateOrgId, number, billNumber, countryId, billcountryId, ctrlStrategy, billCtrlStrategy,
                                cashintergrationId, billCashintergrationId);
                        String errorMsg = ResManager.loadKDString("创建组织、编码、国家/地区、对接出纳系统、控制策略不允许变更，需与被更新数据保持一致，请调整确认。", "PaySubjectImportHrValidatorHandler_0", "swc-hsbs-formplugin", new Object[0]);
                        importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), excelIndex, errorMsg);
                        continue;
                    }
                }
                // Each payment-org entry is checked on its own; an entry can log several errors,
                // and the loop goes on after each one.
                JSONArray payOrgEnt = (JSONArray) data.get("payorgent");
                if (null != payOrgEnt && !payOrgEnt.isEmpty()) {
                    for (int i = 0; i < payOrgEnt.size(); i++) {
                        JSONObject entJsonObject = payOrgEnt.getJSONObject(i);
                        Object agentpayorg = entJsonObject.get("agentpayorg");
                        int excelEntIndex = entJsonObject.getInteger("$excelIndex");
                        // 未对接出纳系统的情况，可选填付款账号和付款银行
                        Object agentpayaccount = entJsonObject.get("agentpayaccount");
                        Object agentpaybank = entJsonObject.get("agentpaybank");
                        // With no cashier system, the account and bank must be both present or
                        // both absent. For example, an account without a bank logs error _1, and
                        // any payment-fund org logs error _2.
                        if (billCashintergrationId == 0) {
                            // 当对接出纳系统为空：
                            // 可选填付款账号和付款银行
                            if (Objects.isNull(agentpayaccount) && !Objects.isNull(agentpaybank) || !Objects.isNull(agentpayaccount) && Objects.isNull(agentpaybank)) {
                                String errorMsg = ResManager.loadKDString("当对接出纳系统为空时，付款账号及付款银行需同时维护，请确认。", "PaySubjectImportHrValidatorHandler_1", "swc-hsbs-formplugin", new Object[0]);
                                importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), excelEntIndex, errorMsg);
                            }
                            // 不用维护付款资金组织
                            if (!Objects.isNull(agentpayorg)) {
                                String errorMsg = ResManager.loadKDString("当对接出纳系统为空时，可选维护付款账号、付款银行，无需维护付款资金组织，请确认。", "PaySubjectImportHrValidatorHandler_2", "swc-hsbs-formplugin", new Object[0]);
                                importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), excelEntIndex, errorMsg);
                            }
                            // The fund org is cleared even after an error is logged, so the entry
                            // JSON carries no org when there is no cashier system.
                            entJsonObject.put("agentpayorg", null);
                        }
                        // 当对接出纳系统为金蝶：需填写“付款资金组织”，无需维护付款账号、付款银行
                        if (CashIntergrationEnum.isKingdee(billCashintergrationId)) {
                            String cashintergrationName = "";
                            if (cashintergrationsys != null) {
                                cashintergrationName = cashintergrationsys.getString("name");
                            }
                            // 资金组织必填
                            if (Objects.isNull(agentpayorg)) {
                                String errorMsg = String.format(Locale.ROOT,
                                        ResManager.loadKDString("当对接出纳系统为%s时，需填写“付款资金组织”，请确认。", "PaySubjectImportHrValidatorHandler_3", "swc-hsbs-formplugin", new Object[0]),
                                        cashintergrationName);
                                importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), excelEntIndex, errorMsg);
                            }
                            // 账号 / 银行不填写
                            if (!Objects.isNull(agentpayaccount) || !Objects.isNull(agentpaybank)) {
                                String errorMsg = String.format(Locale.ROOT,
                                        ResManager.loadKDString("当对接出纳系统为%s时，需填写“付款资金组织”，无需维护付款账号、付款银行，请确认。", "PaySubjectImportHrValidatorHandler_4", "swc-hsbs-formplugin", new Object[0]),
                                        cashintergrationName);
                                importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), excelEntIndex, errorMsg);
                            }
                            // Account and bank are cleared whether or not an error was logged.
                            entJsonObject.put("agentpayaccount", null);
                            entJsonObject.put("agentpaybank", null);
                        }
                    }
                }
            } catch (Throwable e) {
                logger.error("PaySubjectImportHrValidatorHandler_validate_error", e);
                throw new KDBizException(ExceptionUtils.getFullStackTrace(e));
            }
        }
    }
}
