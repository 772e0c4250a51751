/*
 * Checks imported rows that map insurance items to salary items, after the default import checks,
 * and writes an error to the import log for each row that fails. validate first sweeps every bill
 * to collect insurance item numbers, salary item ids and org ids. It then runs batch queries for
 * insurance items, salary items (filtered by getItemFilter) and orgs, and indexes each result in a
 * map. A second sweep checks each entry row in a fixed chain: the salary item exists, is not
 * repeated in the bill, lies in the org's permitted range and fits the country. After that, the
 * insurance item must exist and match the salary item's data type and the header's country. Only a
 * row that passes every check gets the resolved insurance item id written back into its JSON.
 */
package kd.swc.hsbs.formplugin.web.insurancemap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.dto.ImportRowErrorLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class InsuranMappingItemValidateHandle extends AbstractValidateHandler {

    /**
     * Runs in the AFTER slot of the import validator order, so the sheet's row error map may
     * already hold errors from other validators; validate reads that map before reporting a
     * missing salary item.
     */
    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return ValidatorOrderEnum.AFTER;
    }

    /**
     * Builds the salary item query from a fixed system classification id, num or amount storage
     * type, the ids referenced by the import, audited status "C" and enabled flag "1". It also
     * adds the current user's data rule for the salaryitem property of hsbs_insurproscheme under
     * appId.
     */
    private QFilter getItemFilter(Set<Long> salaryitemIds, String appId)
    {
        // 系统分类：社会保险扣减
        QFilter filter = new QFilter("salaryitemtype.id", "=",
                1393357138549742592L);
        // 数据类型：数值、金额
        filter.and("datatype.storagetype", "in", Arrays.asList("num", "amount"));
        // id 范围
        filter.and("id", "in", salaryitemIds);

        // 状态：已审核
        filter.and("status", "=", "C");
        // 启用状态：启用
        filter.and("enable", "=", "1");

        // 权限过滤
        QFilter dataRuleForBdProp = SWCPermissionServiceHelper.getDataRuleForBdProp(RequestContext.get().getCurrUserId(),
                appId, "hsbs_insurproscheme", "salaryitem",
                "4730fc9f000003ae");
        // When no data rule comes back, no extra condition is added, so every item meeting the
        // other conditions is returned.
        if (dataRuleForBdProp != null) {
            // 自带了权限条件
            filter.and(dataRuleForBdProp);
        }

        return filter;
    }

    /**
     * Returns nothing and does not reject bills itself; every failure is reported through
     * importLog.writeRowLog, keyed by sheet, bill range and the entry's $excelIndex.
     */
    @Override
    public void validate(List<ImportBillData> list, ImportLog importLog) {
        // Used only to look up the permission data rule in getItemFilter.
        final String appId = "/UHLXNRR9KPZ";
        // May hold the same number more than once; it is used only as the values of an "in" query.
        List<String> insuranceitemnumbers = new ArrayList<>(10);

        Set<Long> salaryitemIds = new HashSet<>(16);
        Set<Long> orgIds = new HashSet<>(16);
        for (ImportBillData importBillData : list) {
            // Each bill's data must contain an hsbs_insurproscheme object, because it is
            // dereferenced here without a null check.
            JSONObject jsonObj = importBillData.getData().getJSONObject("hsbs_insurproscheme");
            JSONArray entityArray = jsonObj.getJSONArray("entityentity");
            if (entityArray != null) {
                for (int i = 0; i < entityArray.size(); i++) {
                    JSONObject obj = entityArray.getJSONObject(i);
                    String insuranceitemnumber = obj.getString("insuranceitemnumber");
                    if (SWCStringUtils.isNotEmpty(insuranceitemnumber)) {
                        insuranceitemnumbers.add(insuranceitemnumber);
                    }

                    Long salaryitemId = getBaseDataId(obj, "salaryitem");
                    if (salaryitemId != null) {
                        salaryitemIds.add(salaryitemId);
                    }

                    // The org is read from the bill header, not from the entry, once per entry;
                    // the set drops the repeats. Only bills with at least one entry add their org,
                    // which is all the second sweep needs.
                    Long orgId = getBaseDataId(jsonObj, "org");
                    if (orgId != null) {
                        orgIds.add(orgId);
                    }
                }
            }
        }

        // 1.查询可用的险种项目
        SWCDataServiceHelper insuranceItemhelper = createDataServiceHelper("sitbs_insuranceitem");
        // Restricts the query to the collected numbers that are audited ("C") and enabled ("1").
        QFilter insuranceItemfilter = new QFilter("number", "in", insuranceitemnumbers);
        insuranceItemfilter.and("status", "=", "C");
        insuranceItemfilter.and("enable", "=", "1");
        DynamicObjectCollection insuranceitems = insuranceItemhelper.queryOriginalCollection(
                "id,number,datatype.storagetype,country.id", insuranceItemfilter.toArray());

        // If two records share a number, the merge function keeps the first; without it toMap
        // throws IllegalStateException on the duplicate key.
        Map<String, DynamicObject> insuranceitemMap = insuranceitems.stream().collect(
                Collectors.toMap(obj -> obj.getString("number"), obj -> obj, (oldValue, newValue) -> {
                    return oldValue;
                }));

        // 2.查询可用的薪酬项目
        SWCDataServiceHelper salaryItemHelper = createDataServiceHelper("hsbs_salaryitem");
        // Salary items that fail any condition in getItemFilter are left out of salaryitemMap.
        // Such items are then reported as not existing, which is why that message lists several
        // possible causes.
        DynamicObjectCollection salaryItems = salaryItemHelper.queryOriginalCollection(
                "id,number,datatype.storagetype,areatype,country.id", getItemFilter(salaryitemIds, appId).toArray());

        // 3.查询导入数据中的组织
        SWCDataServiceHelper orgHelper = createDataServiceHelper("bos_org");
        DynamicObjectCollection orgs = orgHelper.queryOriginalCollection("id,number",
                new QFilter("id", "in", orgIds).toArray());

        // Caches org id to its permitted salary item ids. Each org's set is filled on its first
        // use and kept only for this call.
        Map<Long, Set<Long>> orgSalaryItemMap = new HashMap<>(16);
        Map<Long, DynamicObject> salaryitemMap = salaryItems.stream().collect(
                Collectors.toMap(obj -> obj.getLong("id"), obj -> obj, (oldValue, newValue) -> {
                    return oldValue;
                }));

        Map<Long, DynamicObject> orgMap = orgs.stream().collect(
                Collectors.toMap(obj -> obj.getLong("id"), obj -> obj, (oldValue, newValue) -> {
                    return oldValue;
                }));
        // The second sweep, which checks entries against the maps built above.
        for (ImportBillData importBillData : list) {
            JSONObject jsonObj = importBillData.getData().getJSONObject("hsbs_insurproscheme");

            // The header country may be null. Objects.equals treats two nulls as equal, so an item
            // without a country matches a header without one.
            Long countryId = getBaseDataId(jsonObj, "country");
            Long orgId = getBaseDataId(jsonObj, "org");

            JSONArray entityArray = jsonObj.getJSONArray("entityentity");
            // Created per bill, so repeats are found only within one bill. The first occurrence
            // passes and later ones are reported: for salary items 5, 7, 5, only the third entry
            // gets the duplicate error.
            Set<Long> existSalaryIds = new HashSet<>(16);
            if (entityArray != null) {
                for (int i = 0; i < entityArray.size(); i++) {
                    JSONObject obj = entityArray.getJSONObject(i);
                    ConcurrentHashMap<String, ConcurrentHashMap<Integer, ImportRowErrorLog>> rowErrors = importLog.getRowErrors();
                    // The errors already logged for this sheet, keyed by Excel row index; null if
                    // the sheet has none yet.
                    ConcurrentHashMap<Integer, ImportRowErrorLog> errMap = rowErrors.get(importBillData.getSheetName());
                    // 本地校验
                    // 校验薪酬项目是否存在、是否可用
                    Long salaryitemId = getBaseDataId(obj, "salaryitem");

                    // An entry without a salary item is skipped entirely, including the insurance
                    // item checks.
                    if (salaryitemId != null) {
                        DynamicObject salaryItem = salaryitemMap.get(salaryitemId);
                        if (salaryItem == null) {
                            // The missing-item error is written only if the row has no error yet,
                            // so it never follows an earlier validator's message. The errors
                            // further down are written whether or not one is already there.
                            if (errMap == null
                                    || errMap.get(obj.getInteger("$excelIndex")) == null) {
                                String errorMsg =
                                        ResManager.loadKDString("薪酬项目不存在。可能的原因有：1.无已审核、可用的薪酬项目；2.薪酬项目系统分类非“社会保险扣减”；3.薪酬项目数据类型不为金额或数值类型。",
                                                "InsuranMappingItemValidateHandle_0", "swc-hsbs-formplugin");
                                importLog.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(),
                                        importBillData.getEndIndex(), obj.getInteger("$excelIndex"),
                                        errorMsg);
                            }
                        } else {
                            // 薪酬项目去重
                            if (!existSalaryIds.add(salaryitemId)) {
                                // existSalaryIds.add returned false, meaning this salary item
                                // already appeared earlier in the same bill.
                                String errorMsg = ResManager.loadKDString("{0}：薪酬项目重复，请调整。",
                                        "InsuranMappingItemValidateHandle_1", "swc-hsbs-formplugin",
                                        salaryItem.getString("number"));
                                importLog.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(),
                                        importBillData.getEndIndex(), obj.getInteger("$excelIndex"),
                                        errorMsg);
                            } else {
                                // 判断有权限组织范围
                                Set<Long> canUseItems = orgSalaryItemMap.get(orgId);
                                // orgId can be null or absent from bos_org. In that case orgObj is
                                // null, and the row gets no further checks, no error and no
                                // insuranceitem value.
                                DynamicObject orgObj = orgMap.get(orgId);
                                if (orgObj != null) {
                                    // The first entry seen for an org runs one query for all
                                    // salary items in its permission base data filter. Later
                                    // entries for that org reuse the cached set.
                                    if (canUseItems == null) {
                                        // 有权限范围
                                        QFilter salaryItemFilter =
                                                SWCPermissionServiceHelper.getBaseDataFilter("hsbs_salaryitem",
                                                        orgObj.getLong("id"));

                                        DynamicObjectCollection canUseItemObjs =
                                                salaryItemHelper.queryOriginalCollection("id",
                                                        salaryItemFilter.toArray());
                                        canUseItems = canUseItemObjs.stream()
                                                .map(itemObj -> itemObj.getLong("id"))
                                                .collect(Collectors.toSet());
                                        orgSalaryItemMap.put(orgId, canUseItems);
                                    }

                                    // 判断当前薪酬项目，在有权限范围内
                                    long itemId = salaryItem.getLong("id");
                                    // canUseItems comes from the permission filter and ignores the
                                    // import-scoped salaryitemIds, so it can be much larger than
                                    // the items referenced here.
                                    if (!canUseItems.contains(itemId)) {
                                        String errorMsg =
                                                ResManager.loadKDString("薪酬项目不在当前算发薪管理组织范围内。",
                                                        "InsuranMappingItemValidateHandle_6", "swc-hsbs-formplugin",
                                                        salaryItem.getString("number"));
                                        importLog.writeRowLog(importBillData.getSheetName(),
                                                importBillData.getStartIndex(), importBillData.getEndIndex(),
                                                obj.getInteger("$excelIndex"), errorMsg);
                                    } else {
                                        // 薪酬项目的国家地区校验
                                        String areatype = salaryItem.getString("areatype");
                                        Long salaryItemCountryId = salaryItem.getLong("country.id");

                                        // Only items whose areatype is "2" must carry the header's
                                        // country. Any other areatype skips the country check for
                                        // the salary item.
                                        if (SWCStringUtils.equals(areatype, "2")
                                                && !Objects.equals(salaryItemCountryId, countryId)) {
                                            String errorMsg = ResManager.loadKDString(
                                                    "薪酬项目的国家地区类型不为通用或指定时，不在维护的国家地区内。国家地区不在用户权限范围内。",
                                                    "InsuranMappingItemValidateHandle_2", "swc-hsbs-formplugin",
                                                    salaryItem.getString("number"));
                                            importLog.writeRowLog(importBillData.getSheetName(),
                                                    importBillData.getStartIndex(), importBillData.getEndIndex(),
                                                    obj.getInteger("$excelIndex"), errorMsg);
                                        } else {
                                            // An empty insurance item number ends the checks for
                                            // this row with no error, and no insuranceitem is
                                            // written.
                                            String insuranceitemnumber = obj.getString("insuranceitemnumber");
                                            if (SWCStringUtils.isNotEmpty(insuranceitemnumber)) {
                                                // 判断险种项目是否存在
                                                DynamicObject insuranceitem = insuranceitemMap.get(insuranceitemnumber);
                                                // insuranceitemMap holds only audited, enabled
                                                // items, so a miss covers both unknown and unusable
                                                // numbers.
                                                if (insuranceitem == null) {
                                                    String errorMsg =
                                                            ResManager.loadKDString("不存在已审核且可用的险种项目。",
                                                                    "InsuranMappingItemValidateHandle_3",
                                                                    "swc-hsbs-formplugin");
                                                    importLog.writeRowLog(importBillData.getSheetName(),
                                                            importBillData.getStartIndex(), importBillData.getEndIndex(),
                                                            obj.getInteger("$excelIndex"), errorMsg);
                                                } else if (!SWCStringUtils.equals(
                                                        insuranceitem.getString("datatype.storagetype"),
                                                        salaryItem.getString("datatype.storagetype"))) {
                                                    // The storage types are compared as strings taken
                                                    // from datatype.storagetype on each record. Since
                                                    // salary items are already limited to num or amount,
                                                    // an insurance item of any other type always fails
                                                    // here.
                                                    String errorMsg = ResManager.loadKDString(
                                                            "险种项目的数据类型与薪酬项目的数据类型不同，需保持一致。",
                                                            "InsuranMappingItemValidateHandle_4", "swc-hsbs-formplugin");
                                                    importLog.writeRowLog(importBillData.getSheetName(),
                                                            importBillData.getStartIndex(), importBillData.getEndIndex(),
                                                            obj.getInteger("$excelIndex"), errorMsg);
                                                } else {
                                                    Long insuranceCountryId = insuranceitem.getLong("country.id");
                                                    // Unlike the salary item check, the insurance item's
                                                    // country must always equal the header's, whatever
                                                    // its area type.
                                                    if (!Objects.equals(insuranceCountryId, countryId)) {
                                                        String errorMsg =
                                                                ResManager.loadKDString(
                                                                        "险种项目的国家地区不在维护的国家地区内，或国家地区不在用户权限范围内。",
                                                                        "InsuranMappingItemValidateHandle_5",
                                                                        "swc-hsbs-formplugin");
                                                        importLog.writeRowLog(importBillData.getSheetName(),
                                                                importBillData.getStartIndex(),
                                                                importBillData.getEndIndex(),
                                                                obj.getInteger("$excelIndex"),
                                                                errorMsg);
                                                    } else {
                                                        // Writes the resolved insurance item id into the
                                                        // entry JSON, so later import steps that read the
                                                        // same ImportBillData see the bound id instead of
                                                        // only the number.
                                                        obj.put("insuranceitem",
                                                                insuranceitem.getLong("id"));
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * All four queries, including the per-org permission lookups, go through this factory, so an
     * override changes where every item is read from.
     */
    protected SWCDataServiceHelper createDataServiceHelper(String entityName) {
        return new SWCDataServiceHelper(entityName);
    }

    /**
     * Returns the id inside the nested object under key, or null if that object or its id is
     * missing. For example, {"org":{"id":100}} gives 100 and {"org":{}} gives null for key "org".
     */
    private Long getBaseDataId(JSONObject entityData, String key) {
        Long baseDataId = null;
        JSONObject baseDataJson = entityData.getJSONObject(key);
        if (baseDataJson != null && baseDataJson.getLong("id") != null) {
            baseDataId = baseDataJson.getLong("id");
        }
        return baseDataId;
    }

}
