/*
 * Stand-in for the platform's permission utilities that turn a filter grid's condition into a
 * query filter on an entity: each row is "field compare value", joined to the next row by its
 * logic ("or", else and). A field the entity lacks is an error.
 */
package kd.bos.permission.cache.util;

import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;

public class PermCommonUtil {

    /** The filter of the condition's JSON, or null for an empty or unusable condition. */
    public static QFilter getQFilterFromFilterGridJsonStr(MainEntityType entityType, String json) {
        try {
            return getQFilterFromFilterCondition(entityType,
                    SerializationUtils.fromJsonString(json, FilterCondition.class));
        } catch (KDException e) {
            return null;
        }
    }

    /** The filter of the condition's rows, or null when it has none. */
    public static QFilter getQFilterFromFilterCondition(MainEntityType entityType, FilterCondition condition) {
        QFilter filter = null;
        String logic = null;
        for (SimpleFilterRow row : condition.getFilterRow()) {
            String field = row.getFieldName();
            if (field == null || !entityType.getAllFields().containsKey(field.split("\\.")[0])) {
                throw new KDException(new ErrorCode("filterFieldNotExist", "筛选条件的字段“{0}”不存在。"), field);
            }
            List<Object> values = row.getValue();
            String compare = row.getCompareType();
            Object value = compare.contains("in") ? values : values.isEmpty() ? null : values.get(0);
            QFilter rowFilter = new QFilter(field, compare, value);
            filter = filter == null ? rowFilter : "or".equalsIgnoreCase(logic) ? filter.or(rowFilter) : filter.and(rowFilter);
            logic = row.getLogic();
        }
        return filter;
    }
}
