/*
 * Reads fetch configurations and the fetch items they own. Each fetch item belongs to one
 * configuration through an hsbs_fetchconfigitem record (configtype "0" a fetch configuration,
 * "1" a salary-result fetch configuration, "2" a plug-in fetch configuration); relation rows of a
 * fetch configuration refer to fetch items by unique code, several codes joined with ";". The
 * checks here look for items used twice, items quoted by other configurations, cycles between
 * configurations and items that do not fit an area type or country.
 */
package kd.swc.hsbs.business.basedata.fetchconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.enums.CalDataTypeEnum;
import kd.swc.hsbp.common.enums.ConditionFieldTypeEnum;
import kd.swc.hsbp.common.enums.ConditionLogicTypeEnum;
import kd.swc.hsbp.common.enums.ConditionValueTypeEnum;
import kd.swc.hsbp.common.enums.ResultFetchStrategyEnum;
import kd.swc.hsbp.common.enums.RuleOperatorEnum;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.vo.FetchItemCheckResultVo;

/**
 * The class keeps no instance state, so any instance serves, as getOwnerConfigMap shows with new
 * FetchConfigHelper(). Configurations reach each other only through items. A configuration's
 * relation rows name item codes. Each code's owning configuration is found through its
 * hsbs_fetchconfigitem record. That configuration's relation rows give the next level of codes.
 */
public class FetchConfigHelper {

    /**
     * 多语言资源所属项目
     */
    private static final String SYSTEM_TYPE = "swc-hsbs-business";

    private static final String HSBS_FETCHCONFIG = "hsbs_fetchconfig";

    private static final String HSBS_FETCHCONFIGITEM = "hsbs_fetchconfigitem";

    private static final String HSBS_FETCHITEM = "hsbs_fetchitem";

    private static final String HSBS_CUSTFETCHINENTRY = "hsbs_custfetchinentry";

    private static final String HSBS_RESULTFETCHCONFIG = "hsbs_resultfetchconfig";

    /**
     * Every config-item query here loads this same field list, so dotted reads such as
     * fetchconfig.id, fetchitem.name or custfetchconfig.dimensionality all go through these
     * reference fields.
     */
    private static final String CONFIG_ITEM_FIELDS = "id,fetchfieldentry,fetchconfig,resultfetchconfig,custfetchconfig,fetchitem,configtype,enable";

    /**
     * 取数配置类型：取数配置
     */
    private static final String CONFIG_TYPE_FETCH = "0";

    /**
     * 取数配置类型：插件取数配置
     */
    private static final String CONFIG_TYPE_CUST = "2";

    /**
     * 取数项目依赖的最大层次
     */
    private static final int MAX_DEPTH = 5;

    /**
     * These brackets wrap each item name in the messages built by assembleFetchItemStr.
     */
    private static final char LEFT_MID_BRACKET = '【';

    private static final char RIGHT_MID_BRACKET = '】';

    /**
     * 根据取数配置id查询所属取数项目
     *
     * @param fetchConfigIds 取数配置id
     */
    public DynamicObject[] selectFetchItemList(List<Long> fetchConfigIds) {
        QFilter filter = new QFilter("fetchconfig", "in", fetchConfigIds);
        // Only ownership records of type "0" are kept, so a plug-in or salary-result configuration
        // that happens to share an id with a fetch configuration is not matched.
        filter.and(new QFilter("configtype", "=", CONFIG_TYPE_FETCH));
        return new SWCDataServiceHelper(HSBS_FETCHCONFIGITEM).query(CONFIG_ITEM_FIELDS, filter.toArray());
    }

    /**
     * 根据取数项目唯一编码查询所属取数配置（取数维度见 fetchconfig.dimensionality）
     *
     * @param fetchItemCodes 取数项目唯一编码
     */
    public DynamicObject[] selectFetchItemListByCode(List<String> fetchItemCodes) {
        // The match goes through the fetchitem reference's unique code; getOwnerConfigMap uses
        // this to find the fetch configuration that owns each referenced code.
        QFilter filter = new QFilter("fetchitem.uniquecode", "in", fetchItemCodes);
        filter.and(new QFilter("configtype", "=", CONFIG_TYPE_FETCH));
        return new SWCDataServiceHelper(HSBS_FETCHCONFIGITEM).query(CONFIG_ITEM_FIELDS, filter.toArray());
    }

    /**
     * 根据id查询取数配置，没有数据时返回null
     *
     * @param fetchConfigIds 取数配置id
     */
    public DynamicObject[] selectFetchConfigList(List<Long> fetchConfigIds) {
        DynamicObject[] fetchConfigs = new SWCDataServiceHelper(HSBS_FETCHCONFIG)
                .query("id,name,calculationfetch,dimensionality", new QFilter("id", "in", fetchConfigIds).toArray());
        // An empty result becomes null rather than an empty array, so callers must null-check
        // before reading length.
        return fetchConfigs.length == 0 ? null : fetchConfigs;
    }

    /**
     * 查询关联信息中引用了这些取数项目的取数配置，返回引用说明，没有引用时返回空字符串
     *
     * @param fetchItemIds 取数项目id
     */
    public String checkFetchConfigQuote(List<Long> fetchItemIds) {
        // The map is keyed by unique code because relation rows store codes, not ids. When none of
        // the ids exist, the method returns "" before loading every configuration.
        Map<String, String> itemNameMap = getCodeNameMapByIds(fetchItemIds);
        if (itemNameMap.isEmpty()) {
            return "";
        }
        StringBuilder message = new StringBuilder();
        // Every fetch configuration is loaded with an empty filter, because the codes sit inside
        // relation entry rows and are matched in memory.
        DynamicObject[] fetchConfigs = new SWCDataServiceHelper(HSBS_FETCHCONFIG).query("id,name,relationentity", new QFilter[0]);
        for (DynamicObject fetchConfig : fetchConfigs) {
            // The set drops an item quoted in several rows of one configuration and keeps
            // first-seen order.
            Set<String> quoteNames = new LinkedHashSet<>(8);
            for (String code : getRelationItemCodes(fetchConfig)) {
                if (itemNameMap.containsKey(code)) {
                    quoteNames.add(itemNameMap.get(code));
                }
            }
            // appendQuote writes nothing for an empty set, so configurations that quote none of
            // the items add no text.
            appendQuote(message, ResManager.loadKDString("取数配置", "FetchConfigHelper_0", SYSTEM_TYPE, new Object[0]),
                    fetchConfig.getString("name"), quoteNames);
        }
        return message.toString();
    }

    /**
     * 查询引用了这些取数项目的插件取数配置，返回引用说明，没有引用时返回空字符串
     *
     * @param fetchItemIds 取数项目id
     */
    public String checkCustFetchConfigQuote(List<Long> fetchItemIds) {
        // Plug-in configuration entries refer to items by id, so the filter can be applied in the
        // query itself.
        DynamicObject[] entries = new SWCDataServiceHelper(HSBS_CUSTFETCHINENTRY)
                .query("id,custfetchconfig,fetchitem", new QFilter("fetchitem", "in", fetchItemIds).toArray());
        return assembleQuote(entries, "custfetchconfig", "fetchitem",
                ResManager.loadKDString("插件取数配置", "FetchConfigHelper_1", SYSTEM_TYPE, new Object[0]));
    }

    /**
     * 查询匹配了这些取数项目的薪资结果取数配置，返回引用说明，没有引用时返回空字符串
     *
     * @param fetchItemIds 取数项目id
     */
    public String checkResultFetchConfigQuote(List<Long> fetchItemIds) {
        // All salary-result configurations are loaded, and their match rows are checked in memory.
        DynamicObject[] resultConfigs = new SWCDataServiceHelper(HSBS_RESULTFETCHCONFIG)
                .query("id,name,calitemmatchentry", new QFilter[0]);
        Map<String, Set<String>> quoteMap = new LinkedHashMap<>(8);
        for (DynamicObject resultConfig : resultConfigs) {
            DynamicObjectCollection entry = (DynamicObjectCollection) resultConfig.get("calitemmatchentry");
            if (entry == null) {
                continue;
            }
            for (DynamicObject row : entry) {
                // An item counts as matched whether it appears in the entry column or the match
                // column; the set keeps one name if it appears in both.
                for (String key : new String[]{"fetchitementry", "matchfetchitem"}) {
                    DynamicObject fetchItem = row.getDynamicObject(key);
                    // getLong gives a primitive long, which is autoboxed to Long for contains, so
                    // the comparison uses Long.equals against the List<Long>.
                    if (fetchItem != null && fetchItemIds.contains(fetchItem.getLong("id"))) {
                        quoteMap.computeIfAbsent(resultConfig.getString("name"), name -> new LinkedHashSet<>(8))
                                .add(fetchItem.getString("name"));
                    }
                }
            }
        }
        return assembleQuote(quoteMap,
                ResManager.loadKDString("薪资结果取数配置", "FetchConfigHelper_2", SYSTEM_TYPE, new Object[0]));
    }

    /**
     * 追加引用说明：flag为true时追加三类配置的引用说明；为false时前一次调用已追加，原样返回
     */
    public static String selectFetchCOnfigQuote(String message, FetchConfigHelper fetchConfigHelper, List<Long> fetchItemIds, boolean flag) {
        // When flag is false the message is returned as is, and none of the three queries run.
        if (!flag) {
            return message;
        }
        // The sections come in this order: fetch configurations, then plug-in, then salary-result.
        // Each section adds "" when nothing quotes the items.
        return message + fetchConfigHelper.checkFetchConfigQuote(fetchItemIds)
                + fetchConfigHelper.checkCustFetchConfigQuote(fetchItemIds)
                + fetchConfigHelper.checkResultFetchConfigQuote(fetchItemIds);
    }

    /**
     * 取数项目是否已被其他配置使用：结果"3"时 fetchItemList 为已被使用的取数项目名称，否则结果为"0"
     *
     * @param fetchItemIds 取数项目id
     * @param fetchConfigId 当前取数配置id
     */
    public static FetchItemCheckResultVo checkBatchFetchItemEnableByIds(List<Long> fetchItemIds, long fetchConfigId) {
        FetchItemCheckResultVo resultVo = new FetchItemCheckResultVo();
        resultVo.setResult("0");
        // Zero ids are dropped before querying. If nothing is left, the result stays "0" and no
        // query runs.
        List<Long> itemIds = fetchItemIds.stream().filter(id -> id != 0L).collect(Collectors.toList());
        if (itemIds.isEmpty()) {
            return resultVo;
        }
        DynamicObject[] configItems = new SWCDataServiceHelper(HSBS_FETCHCONFIGITEM)
                .query(CONFIG_ITEM_FIELDS, new QFilter("fetchitem", "in", itemIds).toArray());
        // A record counts as use elsewhere if it is of plug-in or result type, or of type "0"
        // owned by another configuration. Example: item X owned by configuration 7 passes when
        // checking 7, but is listed when checking 8.
        List<String> usedNames = Arrays.stream(configItems)
                .filter(item -> !CONFIG_TYPE_FETCH.equals(item.getString("configtype")) || item.getLong("fetchconfig.id") != fetchConfigId)
                .map(item -> item.getString("fetchitem.name")).distinct().collect(Collectors.toList());
        if (!usedNames.isEmpty()) {
            resultVo.setResult("3");
            resultVo.setFetchItemList(usedNames);
        }
        return resultVo;
    }

    /**
     * 取数配置关联信息引用的取数项目循环依赖校验，从被引用取数项目所属的取数配置逐层向下查找：
     * "4" 有取数项目没有所属取数配置（fetchItemList 为其名称），"1" 回到了本配置（fetchItemList 为依赖链上的配置名称），
     * "2" 依赖层次超过5层，"0" 通过
     *
     * @param fetchConfigId 取数配置id
     * @param fetchItemCodes 关联信息引用的取数项目唯一编码
     */
    public static FetchItemCheckResultVo checkFetchConfigItemCycle(long fetchConfigId, List<String> fetchItemCodes) {
        FetchItemCheckResultVo resultVo = new FetchItemCheckResultVo();
        resultVo.setResult("0");
        // A code missing from the map has no type "0" owner. getItemNameByCode falls back to the
        // code itself when no item has that code.
        Map<String, DynamicObject> ownerMap = getOwnerConfigMap(fetchItemCodes);
        List<String> noOwnerNames = fetchItemCodes.stream().filter(code -> !ownerMap.containsKey(code))
                .map(FetchConfigHelper::getItemNameByCode).collect(Collectors.toList());
        if (!noOwnerNames.isEmpty()) {
            resultVo.setResult("4");
            resultVo.setFetchItemList(noOwnerNames);
            return resultVo;
        }
        DynamicObject fetchConfig = queryOne(HSBS_FETCHCONFIG, "id,name", new QFilter("id", "=", fetchConfigId));
        List<String> path = new ArrayList<>(MAX_DEPTH + 1);
        // The path starts with this configuration's name, or "" if it is not stored, so a reported
        // cycle reads from this configuration along the chain.
        path.add(fetchConfig == null ? "" : fetchConfig.getString("name"));
        // Depth 1 is the level of the owners of the directly referenced items.
        int depth = checkCycle(fetchConfigId, ownerMap.values(), path, 1);
        // A negative depth means some branch led back to this configuration. checkCycle then
        // leaves that branch's names on the path.
        if (depth < 0) {
            resultVo.setResult("1");
            resultVo.setFetchItemList(path);
        } else if (depth > MAX_DEPTH) {
            resultVo.setResult("2");
        }
        return resultVo;
    }

    /**
     * 逐层查找依赖的取数配置，返回最大层次；回到起始配置时返回-1，path 中留下依赖链
     */
    private static int checkCycle(long startConfigId, Collection<DynamicObject> configs, List<String> path, int depth) {
        // maxDepth starts at the current depth, so a level whose configurations have no deeper
        // references reports itself.
        int maxDepth = depth;
        for (DynamicObject config : configs) {
            // Reaching the start configuration is tested before the depth limit, so a loop found
            // at the last allowed level is still reported as a cycle.
            if (config.getLong("id") == startConfigId) {
                return -1;
            }
            // At depth 5, any configuration on this level makes the method return 6 at once,
            // whether or not it has references. The remaining configurations are not checked, and
            // Math.max in the callers carries the 6 up.
            if (depth + 1 > MAX_DEPTH) {
                return depth + 1;
            }
            path.add(config.getString("name"));
            // The stored configuration is read with its relation entries to get the codes of the
            // next level; a configuration no longer stored ends its branch.
            DynamicObject stored = queryOne(HSBS_FETCHCONFIG, "id,name,relationentity", new QFilter("id", "=", config.getLong("id")));
            List<String> codes = stored == null ? Collections.emptyList() : getRelationItemCodes(stored);
            // A configuration with no item references ends its branch one level down, without
            // recursion.
            int childDepth = codes.isEmpty() ? depth + 1 : checkCycle(startConfigId, getOwnerConfigMap(codes).values(), path, depth + 1);
            if (childDepth < 0) {
                return -1;
            }
            path.remove(path.size() - 1);
            maxDepth = Math.max(maxDepth, childDepth);
        }
        return maxDepth;
    }

    /**
     * 组装取数项目名称，如 A、B 组装为 "【A】【B】"
     */
    public static String assembleFetchItemStr(List<String> fetchItemList) {
        StringBuilder sb = new StringBuilder();
        if (!SWCListUtils.isEmpty(fetchItemList)) {
            fetchItemList.forEach(item -> sb.append(LEFT_MID_BRACKET).append(item).append(RIGHT_MID_BRACKET));
        }
        return sb.toString();
    }

    /**
     * 根据实体与id查询项目唯一编码
     */
    public static String getItemUniqueCodeByEntityAndId(String entity, Long id) {
        DynamicObject item = queryOne(entity, "id,uniquecode", new QFilter("id", "=", id));
        // The method returns "" rather than null when no row has this id.
        return item == null ? "" : item.getString("uniquecode");
    }

    /**
     * 根据实体与唯一编码（多个以";"分隔）查询项目id，以";"分隔返回
     */
    public static String getItemIdByEntityAndUniquecode(String entity, String uniqueCodes) {
        // A null or empty input is returned unchanged, so null stays null.
        if (SWCStringUtils.isEmpty(uniqueCodes)) {
            return uniqueCodes;
        }
        List<String> codes = Arrays.asList(uniqueCodes.split(";"));
        // Ids come back in the order the query returns them, not in input order. Codes with no
        // matching row are left out, so "a;b" may yield a single id.
        DynamicObject[] items = new SWCDataServiceHelper(entity).query("id,uniquecode", new QFilter("uniquecode", "in", codes).toArray());
        return Arrays.stream(items).map(item -> item.getString("id")).collect(Collectors.joining(";"));
    }

    /**
     * 所属取数配置（含插件取数配置）取数维度为 dimensionality 的取数项目id；薪资结果取数配置的项目按计算对象维度
     */
    public static List<Long> getRelatedFetchItemIdByDimensionality(String dimensionality) {
        DynamicObject[] configItems = new SWCDataServiceHelper(HSBS_FETCHCONFIGITEM).query(CONFIG_ITEM_FIELDS, new QFilter[0]);
        // Every ownership record is loaded and filtered in memory. distinct removes an item that
        // has several records with the same dimensionality.
        return Arrays.stream(configItems).filter(item -> SWCStringUtils.equals(dimensionality, getDimensionality(item)))
                .map(item -> item.getLong("fetchitem.id")).distinct().collect(Collectors.toList());
    }

    /**
     * Type "0" reads the fetch configuration's dimensionality and "2" reads the plug-in
     * configuration's. Every other type, including salary result, counts as "0", and so does an
     * empty value.
     */
    private static String getDimensionality(DynamicObject configItem) {
        String configType = configItem.getString("configtype");
        String dimensionality;
        if (CONFIG_TYPE_FETCH.equals(configType)) {
            dimensionality = configItem.getString("fetchconfig.dimensionality");
        } else if ("2".equals(configType)) {
            dimensionality = configItem.getString("custfetchconfig.dimensionality");
        } else {
            dimensionality = "0";
        }
        return SWCStringUtils.isEmpty(dimensionality) ? "0" : dimensionality;
    }

    /**
     * 已属于其他配置的取数项目id：fetchConfigId 为0时为所有已有所属配置的取数项目
     */
    public static List<Long> getRelatedFetchItemIdByFetchConfigId(long fetchConfigId) {
        DynamicObject[] configItems = new SWCDataServiceHelper(HSBS_FETCHCONFIGITEM).query(CONFIG_ITEM_FIELDS, new QFilter[0]);
        // This uses the same test as checkBatchFetchItemEnableByIds: records of this configuration
        // are excluded and all others are kept.
        return Arrays.stream(configItems)
                .filter(item -> !CONFIG_TYPE_FETCH.equals(item.getString("configtype")) || item.getLong("fetchconfig.id") != fetchConfigId)
                .map(item -> item.getLong("fetchitem.id")).distinct().collect(Collectors.toList());
    }

    /**
     * 根据唯一编码查询取数项目或支持项目的国家/地区信息
     */
    public static List<DynamicObject> getFetchSpItemDyObjList(List<String> uniqueCodes, String entity) {
        DynamicObject[] items = new SWCDataServiceHelper(entity)
                .query("id,name,uniquecode,areatype,country", new QFilter("uniquecode", "in", uniqueCodes).toArray());
        // The query result is copied into a new ArrayList, which callers may modify.
        return new ArrayList<>(Arrays.asList(items));
    }

    /**
     * 项目与配置的国家/地区是否匹配：配置为"1"时不能有国家/地区级（"2"）的项目；否则国家/地区级的项目须是同一国家/地区
     */
    public static boolean checkAreaTypeAndCountryMatch(String areaType, DynamicObject country, List<DynamicObject> items) {
        // A null country is compared as id 0.
        long countryId = country == null ? 0L : country.getLong("id");
        for (DynamicObject item : items) {
            // Items that are not country/region level ("2") never fail the check.
            if (!SWCStringUtils.equals("2", item.getString("areatype"))) {
                continue;
            }
            // Example: with areaType "1", any item of type "2" fails. Otherwise, with
            // configuration country 10, an item of country 10 passes and an item of country 20
            // fails.
            if (SWCStringUtils.equals("1", areaType) || item.getLong("country.id") != countryId) {
                return false;
            }
        }
        return true;
    }

    /**
     * 关联信息必填校验，返回第一个未填写的提示，全部填写时返回空字符串
     */
    public static String checkConditionEntryMustImput(DynamicObjectCollection relationEntry) {
        // Rows are checked in order. Only the first incomplete row is reported, naming its first
        // empty field in this order: condition field, condition, value type, compare value.
        for (DynamicObject row : relationEntry) {
            String number = row.getString("conditionnumber");
            String caption;
            String condition = row.getString("condition");
            // The IS_NULL and IS_NOT_NULL operators take no compare value, so value type and
            // compare value are required only for other operators.
            boolean nullCheck = SWCStringUtils.equals(RuleOperatorEnum.IS_NULL.getValue(), condition)
                    || SWCStringUtils.equals(RuleOperatorEnum.IS_NOT_NULL.getValue(), condition);
            if (SWCStringUtils.isEmpty(row.getString("filterfield"))) {
                caption = ResManager.loadKDString("条件字段", "FetchConfigHelper_4", SYSTEM_TYPE, new Object[0]);
            } else if (SWCStringUtils.isEmpty(condition)) {
                caption = ResManager.loadKDString("判断条件", "FetchConfigHelper_5", SYSTEM_TYPE, new Object[0]);
            } else if (!nullCheck && SWCStringUtils.isEmpty(row.getString("valuetype"))) {
                caption = ResManager.loadKDString("比较值类型", "FetchConfigHelper_6", SYSTEM_TYPE, new Object[0]);
            } else if (!nullCheck && SWCStringUtils.isEmpty(row.getString("comparevalue"))) {
                caption = ResManager.loadKDString("比较值", "FetchConfigHelper_7", SYSTEM_TYPE, new Object[0]);
            } else {
                continue;
            }
            // {0} is the row's condition number and {1} is the caption of its missing field.
            return ResManager.loadKDString("关联信息{0}：请填写“{1}”。", "FetchConfigHelper_3", SYSTEM_TYPE, new Object[]{number, caption});
        }
        return "";
    }

    /**
     * 自定义条件逻辑校验：只能由关联信息的条件编号、并且、或者与括号组成，括号成对，条件与连接词交替，
     * 并用到每个条件编号。不通过时返回提示，通过时返回空字符串
     */
    public static String checkConditionLogic(String conditionLogicText, DynamicObjectCollection relationEntry) {
        // Repeated condition numbers collapse, so each distinct number must appear in the text at
        // least once.
        Set<String> numbers = relationEntry.stream().map(row -> row.getString("conditionnumber")).collect(Collectors.toSet());
        Set<String> words = new LinkedHashSet<>(Arrays.asList(ConditionLogicTypeEnum.AND.getDesc(), ConditionLogicTypeEnum.OR.getDesc()));
        // Parentheses are padded with spaces so that "(1" splits into "(" and "1". A null text
        // becomes empty and fails.
        String text = conditionLogicText == null ? "" : conditionLogicText.replace("(", " ( ").replace(")", " ) ").trim();
        Set<String> usedNumbers = new LinkedHashSet<>(numbers.size());
        int depth = 0;
        // expectOperand is true where a number or "(" must come next, and false where a connecting
        // word or ")" must come next.
        boolean expectOperand = true;
        boolean valid = !text.isEmpty();
        // Trace with numbers {"1","2"} and the text "(1 AND 2)", where AND is the AND description.
        // "(" makes depth 1. "1" is recorded. AND expects an operand again. "2" is recorded. ")"
        // brings depth back to 0.
        for (String token : text.isEmpty() ? new String[0] : text.split("\\s+")) {
            if ("(".equals(token) && expectOperand) {
                depth++;
            } else if (")".equals(token) && !expectOperand && depth > 0) {
                depth--;
            } else if (numbers.contains(token) && expectOperand) {
                usedNumbers.add(token);
                expectOperand = false;
            } else if (words.contains(token) && !expectOperand) {
                expectOperand = true;
            } else {
                // Any other token, or a token in the wrong position such as two numbers in a row,
                // ends the scan as invalid.
                valid = false;
                break;
            }
        }
        // The text passes only if every bracket is closed, the text ends on an operand, and every
        // number was used. So "1 AND" fails, and "1" alone fails when two numbers exist.
        if (valid && depth == 0 && !expectOperand && usedNumbers.size() == numbers.size()) {
            return "";
        }
        return ResManager.loadKDString("条件逻辑有误，请检查。", "FetchConfigHelper_8", SYSTEM_TYPE, new Object[0]);
    }

    /*
     * 取数项目列表、取数配置列表、插件取数配置列表与薪资结果取数配置所用
     */

    /**
     * 根据插件取数配置id查询所属取数项目
     *
     * @param custFetchConfigIds 插件取数配置id
     */
    public DynamicObject[] selectFetchItemListByCustId(List<Long> custFetchConfigIds) {
        QFilter filter = new QFilter("custfetchconfig", "in", custFetchConfigIds);
        // Only ownership records of plug-in type "2" are returned.
        filter.and(new QFilter("configtype", "=", CONFIG_TYPE_CUST));
        return new SWCDataServiceHelper(HSBS_FETCHCONFIGITEM).query(CONFIG_ITEM_FIELDS, filter.toArray());
    }

    /**
     * 已有所属配置的取数项目唯一编码：flag 为"1"时只取日期类型的取数项目，为null时取全部
     */
    public static List<String> selectRelatedFetchItem(String flag) {
        DynamicObject[] configItems = new SWCDataServiceHelper(HSBS_FETCHCONFIGITEM).query(CONFIG_ITEM_FIELDS, new QFilter[0]);
        Set<Long> dateTypeIds = CalDataTypeEnum.DATE.getMatchTypeIdSet();
        // Records without a fetch item are skipped. Any flag other than "1" keeps every item, not
        // only null.
        return Arrays.stream(configItems).map(item -> item.getDynamicObject("fetchitem")).filter(Objects::nonNull)
                .filter(fetchItem -> !"1".equals(flag) || dateTypeIds.contains(fetchItem.getLong("datatype.id")))
                .map(fetchItem -> fetchItem.getString("uniquecode")).distinct().collect(Collectors.toList());
    }

    /**
     * 已有所属配置的取数项目id
     */
    public static List<Long> getRelatedFetchItemId() {
        DynamicObject[] configItems = new SWCDataServiceHelper(HSBS_FETCHCONFIGITEM).query(CONFIG_ITEM_FIELDS, new QFilter[0]);
        // Zero ids are dropped, and an item owned by several records appears once.
        return Arrays.stream(configItems).map(item -> item.getLong("fetchitem.id")).filter(id -> id != 0L).distinct()
                .collect(Collectors.toList());
    }

    /**
     * 取数项目依赖的循环依赖校验：从取数项目所属取数配置的关联信息逐层向下查找依赖的取数项目，
     * "1" 回到了依赖链上的取数项目（fetchItemList 为依赖链上的取数项目名称），"2" 依赖层次超过5层，"0" 通过
     *
     * @param fetchItemId 取数项目id
     * @param fetchItemIdList 依赖链上的取数项目id，含本取数项目
     */
    public static FetchItemCheckResultVo checkFetchItemCycle(Long fetchItemId, List<Long> fetchItemIdList) {
        FetchItemCheckResultVo resultVo = new FetchItemCheckResultVo();
        resultVo.setResult("0");
        // Only a type "0" ownership record leads to a fetch configuration. If several match,
        // queryOne takes the first.
        QFilter filter = new QFilter("fetchitem", "=", fetchItemId);
        filter.and(new QFilter("configtype", "=", CONFIG_TYPE_FETCH));
        DynamicObject configItem = queryOne(HSBS_FETCHCONFIGITEM, CONFIG_ITEM_FIELDS, filter);
        DynamicObject fetchConfig = configItem == null ? null
                : queryOne(HSBS_FETCHCONFIG, "id,name,relationentity", new QFilter("id", "=", configItem.getLong("fetchconfig.id")));
        // An item with no owning fetch configuration, or whose configuration is no longer stored,
        // has nothing to follow and passes.
        if (fetchConfig == null) {
            return resultVo;
        }
        // The referenced codes are resolved to items in query order; codes with no item are
        // skipped.
        DynamicObject[] items = new SWCDataServiceHelper(HSBS_FETCHITEM)
                .query("id,name,uniquecode", new QFilter("uniquecode", "in", getRelationItemCodes(fetchConfig)).toArray());
        for (DynamicObject item : items) {
            Long itemId = item.getLong("id");
            // The message lists every chain item's name, read by id in the order the query returns
            // them.
            if (fetchItemIdList.contains(itemId)) {
                resultVo.setResult("1");
                resultVo.setFetchItemList(Arrays.stream(new SWCDataServiceHelper(HSBS_FETCHITEM)
                        .query("id,name", new QFilter("id", "in", fetchItemIdList).toArray()))
                        .map(fetchItem -> fetchItem.getString("name")).collect(Collectors.toList()));
                return resultVo;
            }
            // The list includes the starting item, so once it holds five ids, any further
            // reference gives "2".
            if (fetchItemIdList.size() >= MAX_DEPTH) {
                resultVo.setResult("2");
                return resultVo;
            }
            // The item is added before recursing and removed afterwards, so sibling branches see
            // only their own chain. Because itemId is a Long, remove takes the value, not an
            // index.
            fetchItemIdList.add(itemId);
            FetchItemCheckResultVo childResult = checkFetchItemCycle(itemId, fetchItemIdList);
            // The first non-passing child result is returned as is, and the list keeps the chain
            // at that point.
            if (!"0".equals(childResult.getResult())) {
                return childResult;
            }
            fetchItemIdList.remove(itemId);
        }
        return resultVo;
    }

    /**
     * 取数配置循环依赖校验：以已保存的关联信息引用的取数项目校验，结果同 checkFetchConfigItemCycle
     *
     * @param fetchConfigId 取数配置id
     */
    public static FetchItemCheckResultVo checkFetchConfigCycle(Long fetchConfigId) {
        DynamicObject fetchConfig = queryOne(HSBS_FETCHCONFIG, "id,name,relationentity", new QFilter("id", "=", fetchConfigId));
        // A missing configuration checks an empty code list, which gives "0" in
        // checkFetchConfigItemCycle.
        List<String> fetchItemCodes = fetchConfig == null ? new ArrayList<>(0) : getRelationItemCodes(fetchConfig);
        return checkFetchConfigItemCycle(fetchConfigId, fetchItemCodes);
    }

    /**
     * 根据实体与id查询项目（唯一编码、数据类型）
     */
    public static DynamicObject selectDyObjByType(Long id, String entity) {
        // The method returns null when no row has this id.
        return queryOne(entity, "id,name,uniquecode,datatype", new QFilter("id", "=", id));
    }

    /**
     * 项目数据类型的存储类型转为计算元素数据类型：num 数值，amount 金额，date 日期，text 文本
     */
    public static String assembleDataTypeShow(String storageType) {
        // Null is mapped to "" because a switch on a null String throws NullPointerException. Any
        // unknown storage type gives "".
        switch (storageType == null ? "" : storageType) {
            case "num":
                return ConditionFieldTypeEnum.TYPE_NUM.getCode();
            case "amount":
                return ConditionFieldTypeEnum.TYPE_AMOUNT.getCode();
            case "date":
                return CalDataTypeEnum.DATE.getCode();
            case "text":
                return CalDataTypeEnum.STRING.getCode();
            default:
                return "";
        }
    }

    /**
     * 计算元素数据类型可用的数据处理策略：数值、金额可用全部策略，其他类型只取最新值
     */
    public static List<ResultFetchStrategyEnum> getByDataType(String dataType) {
        if (SWCStringUtils.equals(ConditionFieldTypeEnum.TYPE_NUM.getCode(), dataType)
                || SWCStringUtils.equals(ConditionFieldTypeEnum.TYPE_AMOUNT.getCode(), dataType)) {
            // Arrays.asList gives a fixed-size list and singletonList an immutable one, so callers
            // cannot add to the result.
            return Arrays.asList(ResultFetchStrategyEnum.values());
        }
        return Collections.singletonList(ResultFetchStrategyEnum.LATEST);
    }

    /**
     * 取数项目id到其所属配置信息（configtype 及所属取数配置、薪资结果取数配置、插件取数配置）的映射，没有取数项目id时返回null
     *
     * @param fetchItemIds 取数项目id
     */
    public static Map<Long, DynamicObject> getRelatedFetchItemList(List<Long> fetchItemIds) {
        if (SWCListUtils.isEmpty(fetchItemIds)) {
            // Null or empty input gives null rather than an empty map.
            return null;
        }
        DynamicObject[] configItems = new SWCDataServiceHelper(HSBS_FETCHCONFIGITEM)
                .query(CONFIG_ITEM_FIELDS, new QFilter("fetchitem", "in", fetchItemIds).toArray());
        // An item with several ownership records keeps the first one returned. The HashMap keeps
        // no order.
        return Arrays.stream(configItems).collect(Collectors.toMap(item -> item.getLong("fetchitem.id"), item -> item,
                (v1, v2) -> v1, HashMap::new));
    }

    /**
     * 查询取数项目的所属配置信息，没有时返回null
     */
    public static DynamicObject getRelatedFetchItemInfo(QFilter filter, String fields) {
        return queryOne(HSBS_FETCHCONFIGITEM, fields, filter);
    }

    /**
     * 取数项目唯一编码到其所属取数配置（configtype "0"）的映射
     */
    private static Map<String, DynamicObject> getOwnerConfigMap(List<String> fetchItemCodes) {
        DynamicObject[] configItems = new FetchConfigHelper().selectFetchItemListByCode(fetchItemCodes);
        // Records without a fetch configuration are dropped, each code keeps its first owner, and
        // LinkedHashMap keeps query order.
        return Arrays.stream(configItems).filter(item -> item.getDynamicObject("fetchconfig") != null)
                .collect(Collectors.toMap(item -> item.getString("fetchitem.uniquecode"), item -> item.getDynamicObject("fetchconfig"),
                        (v1, v2) -> v1, LinkedHashMap::new));
    }

    /**
     * 取数配置关联信息中比较值类型为取数项目的唯一编码
     */
    private static List<String> getRelationItemCodes(DynamicObject fetchConfig) {
        List<String> codes = new ArrayList<>(10);
        DynamicObjectCollection relationEntry = (DynamicObjectCollection) fetchConfig.get("relationentity");
        if (relationEntry == null) {
            return codes;
        }
        for (DynamicObject row : relationEntry) {
            String compareValue = row.getString("comparevalue");
            // Only rows whose value type is the fetch-item type hold codes. A compare value such
            // as "A;B" adds both A and B, and duplicates across rows are kept.
            if (SWCStringUtils.equals(ConditionValueTypeEnum.TYPE_FTITEM.getCode(), row.getString("valuetype"))
                    && SWCStringUtils.isNotEmpty(compareValue)) {
                Collections.addAll(codes, compareValue.split(";"));
            }
        }
        return codes;
    }

    private static Map<String, String> getCodeNameMapByIds(List<Long> fetchItemIds) {
        DynamicObject[] items = new SWCDataServiceHelper(HSBS_FETCHITEM)
                .query("id,name,uniquecode", new QFilter("id", "in", fetchItemIds).toArray());
        // If two items share a unique code, the first name is kept.
        return Arrays.stream(items).collect(Collectors.toMap(item -> item.getString("uniquecode"), item -> item.getString("name"), (v1, v2) -> v1));
    }

    private static String getItemNameByCode(String uniqueCode) {
        DynamicObject item = queryOne(HSBS_FETCHITEM, "id,name", new QFilter("uniquecode", "=", uniqueCode));
        // The code itself stands in as the name when no item has it, so messages still show
        // something.
        return item == null ? uniqueCode : item.getString("name");
    }

    private static DynamicObject queryOne(String entity, String fields, QFilter filter) {
        DynamicObject[] rows = new SWCDataServiceHelper(entity).query(fields, filter.toArray());
        // The method returns whichever row the query gives first, or null when there is none.
        return rows.length == 0 ? null : rows[0];
    }

    /**
     * 按配置汇总引用的取数项目名称
     */
    private static String assembleQuote(DynamicObject[] quotes, String configKey, String itemKey, String configCaption) {
        Map<String, Set<String>> quoteMap = new LinkedHashMap<>(8);
        for (DynamicObject quote : quotes) {
            // Entries are grouped by configuration name, so two configurations with the same name
            // are merged under one heading.
            String configName = quote.getString(configKey + ".name");
            quoteMap.computeIfAbsent(configName, name -> new LinkedHashSet<>(8)).add(quote.getString(itemKey + ".name"));
        }
        return assembleQuote(quoteMap, configCaption);
    }

    /**
     * 按配置拼接引用说明：配置名称 → 取数项目名称
     */
    private static String assembleQuote(Map<String, Set<String>> quoteMap, String configCaption) {
        StringBuilder message = new StringBuilder();
        // LinkedHashMap order is kept, so the text follows the order in which configurations were
        // first met.
        quoteMap.forEach((configName, itemNames) -> appendQuote(message, configCaption, configName, itemNames));
        return message.toString();
    }

    private static void appendQuote(StringBuilder message, String configCaption, String configName, Set<String> itemNames) {
        // An empty set writes nothing, so callers may pass configurations that quote no items.
        if (itemNames.isEmpty()) {
            return;
        }
        message.append(ResManager.loadKDString("{0}【{1}】引用了取数项目{2}；", "FetchConfigHelper_9", SYSTEM_TYPE,
                new Object[]{configCaption, configName, assembleFetchItemStr(new ArrayList<>(itemNames))}));
    }
}
