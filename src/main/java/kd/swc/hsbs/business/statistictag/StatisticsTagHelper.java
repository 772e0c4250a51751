/*
 * The user's data permission on statistics tags (hsbs_statisticstag), as filters on the tags: the
 * data rule on a tag's level (taglevel) or country limits the levels or countries whose tags the
 * user may pick. Without a rule no filter applies (null).
 */
package kd.swc.hsbs.business.statistictag;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;

/**
 * 统计类别数据权限帮助类
 */
public final class StatisticsTagHelper {

    private static final String ENTITY_STATISTICS_TAG = "hsbs_statisticstag";

    private static final String ENTITY_TAG_LEVEL = "hsbs_statisticstaglevel";

    private static final String ENTITY_COUNTRY = "bd_country";

    /** 查询权限项 */
    private static final String PERM_ITEM_QUERY = "4730fc9f000003ae";

    private StatisticsTagHelper() {
    }

    /**
     * 统计类别级别数据权限
     *
     * @param appId 权限校验应用
     * @return 有权限的级别下的统计类别；无数据规则时为null
     */
    public static QFilter getTagLevelFilterForStatisticTag(String appId) {
        List<Long> levelIds = getPermittedIds(appId, "taglevel", ENTITY_TAG_LEVEL);
        return levelIds == null ? null : new QFilter("taglevel", "in", levelIds);
    }

    /**
     * 国家地区数据权限：全部领域的统计类别不受国家限制
     *
     * @param appId 权限校验应用
     * @return 全部领域或有权限国家的统计类别；无数据规则时为null
     */
    public static QFilter getCountryFilterForStatisticTag(String appId) {
        List<Long> countryIds = getPermittedIds(appId, "country", ENTITY_COUNTRY);
        return countryIds == null ? null : new QFilter("areatype", "=", "1").or(new QFilter("country", "in", countryIds));
    }

    /** The ids of the base data that the user's data rule on the tag's property lets through, or null without a rule. */
    private static List<Long> getPermittedIds(String appId, String prop, String baseDataEntity) {
        QFilter dataRule = SWCPermissionServiceHelper.getDataRuleForBdProp(RequestContext.get().getCurrUserId(), appId,
            ENTITY_STATISTICS_TAG, prop, PERM_ITEM_QUERY);
        if (dataRule == null) {
            return null;
        }
        List<Long> ids = new ArrayList<>(10);
        for (DynamicObject row : new SWCDataServiceHelper(baseDataEntity).query("id", new QFilter[] {dataRule})) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }
}
