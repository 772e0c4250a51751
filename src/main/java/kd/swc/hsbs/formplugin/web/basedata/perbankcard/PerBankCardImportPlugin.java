/*
 * After an HR import of bank cards, this optionally pushes the affected employees into salary-file
 * pay-setting updates and tallies the outcome in the "hsbs" app cache. afterCallOperation acts
 * only when the ext params JSON has isUpdate true and at least one record was saved. It collects
 * the distinct employees of the saved cards, calls HSASSalaryFileServiceHelper.updatePaySetting
 * with them, and splits the returned resultList into success ids and failures.
 * updatePaySettingInfo merges these into one map per recordId under a per-recordId lock, so
 * several batches of the same import add up instead of overwriting each other.
 */
package kd.swc.hsbs.formplugin.web.basedata.perbankcard;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.impt.common.plugin.AfterCallOperationEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.sdk.swc.hsas.business.helper.HSASSalaryFileServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections4.MapUtils;

/**
 * 银行卡导入监听
 *
 */
public class PerBankCardImportPlugin implements HRImportPlugin {
    /**
     * 进度锁
     */
    private static final Interner<String> PROGRESS_LOCK = Interners.newWeakInterner();

    /**
     * 业务操作执行完成后回调
     *
     * @param args 回调参数
     */
    @Override
    public void afterCallOperation(AfterCallOperationEventArgs args) {
        String extParams = args.getExtParams();
        if (SWCStringUtils.isEmpty(extParams)) {
            return;
        }
        // 是否需要修改薪酬档案
        JSONObject extParam = JSON.parseObject(extParams);
        Boolean isUpdate = extParam.getBoolean("isUpdate");
        if (Boolean.TRUE.equals(isUpdate)) {
            List<Object> successPkIds = args.getResult().getSuccessPkIds();
            if (successPkIds.isEmpty()) {
                return;
            }
            // 所有导入的数据
            DynamicObject[] perBankcards = args.getDynamicObjects();
            // The set removes duplicates: two imported cards of one employee give a single entry.
            Set<Long> employeeIdSet = new HashSet<>(16);
            for (DynamicObject perBankcard : perBankcards) {
                // Records whose id is not among the successful keys were not saved and are
                // skipped.
                if (successPkIds.contains(perBankcard.getLong("id"))) {
                    employeeIdSet.add(perBankcard.getLong("employee.id"));
                }
            }
            Map<String, Object> param = new HashMap<>(16);
            param.put("employeeIdList", new ArrayList<>(employeeIdSet));
            param.put("isVerifyPerm", Boolean.TRUE);
            // A missing isManuallyModify is passed on as null.
            param.put("isHandUpdateBankCard", extParam.getBoolean("isManuallyModify"));
            // 执行更新导入的档案薪酬
            Map<String, Object> dataMap = HSASSalaryFileServiceHelper.updatePaySetting(param);
            // 更新档案数据 导入状态
            Map<String, Object> data = (Map<String, Object>) dataMap.get("data");
            // Without data or a resultList nothing is written to the cache, not even the totals.
            if (data == null) {
                return;
            }
            List<Map<String, Object>> resultList = (List<Map<String, Object>>) data.get("resultList");
            if (resultList == null) {
                return;
            }
            List<Map<String, Object>> failList = new ArrayList<>(10);
            List<Long> successIdList = new ArrayList<>(10);
            for (Map<String, Object> result : resultList) {
                // A result without updateSuccess counts as a failure.
                Boolean updateSuccess = MapUtils.getBoolean(result, "updateSuccess", Boolean.FALSE);
                if (updateSuccess) {
                    successIdList.add(MapUtils.getLongValue(result, "salaryFileId", 0L));
                } else {
                    // 捕获异常，可以跳过的严重等级
                    String errorLevel = MapUtils.getString(result, "errorLevel");
                    // A "Warning" result is counted among the success ids yet still kept in
                    // failList, so its message is recorded; other levels go only to failList, and
                    // a missing salaryFileId is stored as 0.
                    if ("Warning".equals(errorLevel)) {
                        successIdList.add(MapUtils.getLongValue(result, "salaryFileId", 0L));
                    }
                    failList.add(result);
                }
            }

            // 将成功的id记录在缓存中 失败的也记录存储
            ISWCAppCache appCache = SWCAppCache.get("hsbs");
            String recordId = extParam.getString("recordId");
            this.updatePaySettingInfo(appCache, recordId, resultList.size(), successIdList, failList);
        }
    }

    /**
     * 更新失败理由记录缓存
     *
     * @param appCache     缓存
     * @param recordId     缓存key
     * @param totalNum     本次更新总数
     * @param successIdList 更新成功的薪酬档案id集合
     * @param failList 更新失败的结果
     */
    private void updatePaySettingInfo(ISWCAppCache appCache, String recordId, int totalNum, List<Long> successIdList,
                                      List<Map<String, Object>> failList) {
        // Locking on the interned recordId keeps the read-modify-write below from losing counts
        // when batches of the same import finish together.
        synchronized (PROGRESS_LOCK.intern(recordId)) {
            Map<String, Object> map = appCache.get(recordId, Map.class);
            if (map == null) {
                map = new HashMap<>(16);
            }
            /*
             * 累加总数与成功数量
             */
            map.put("totalNum", (int) map.getOrDefault("totalNum", 0) + totalNum);
            map.put("successNum",
                    (int) map.getOrDefault("successNum", 0) + successIdList.size());
            List<Long> successIdLists = (List<Long>) map.getOrDefault("successIdList", new ArrayList<>());
            successIdLists.addAll(successIdList);
            map.put("successIdList", successIdLists);
            List<Map<String, Object>> failLists = (List<Map<String, Object>>) map.getOrDefault("failList",
                    new ArrayList<>());
            failLists.addAll(failList);
            map.put("failList", failLists);
            // 将结果存进缓存
            appCache.put(recordId, map);
        }
    }
}
