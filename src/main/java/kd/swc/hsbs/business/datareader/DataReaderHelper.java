/*
 * Describes the fields of an entity for the field pickers of the data readers. getPropertyClassMap
 * walks the main entity and its entries and gives three maps keyed by the field path relative to
 * the main entity ("name", "entry.field", "org" / "org.number" for a basedata field and its
 * properties): "codeMap" the field's type code (String, BigDecimal, Date, Id for basedata, Enum
 * for a combo, Long), "nameMap" its display name (a basedata field under "org.id") and
 * "sourceMap" the entity a basedata field refers to (under "org.id").
 */
package kd.swc.hsbs.business.datareader;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.swc.hsbp.common.enums.ConditionFieldTypeEnum;

public final class DataReaderHelper {

    private static final String CODE_MAP = "codeMap";

    private static final String NAME_MAP = "nameMap";

    private static final String SOURCE_MAP = "sourceMap";

    private static final String ID_SUFFIX = ".id";

    private DataReaderHelper() {
    }

    /**
     * 获取实体字段的类型、名称与基础资料来源
     *
     * @param allEntities 主实体及其分录
     * @return codeMap、nameMap、sourceMap
     */
    public static Map<String, Map<String, String>> getPropertyClassMap(Map<String, EntityType> allEntities) {
        Map<String, String> codeMap = new HashMap<>(16);
        Map<String, String> nameMap = new HashMap<>(16);
        Map<String, String> sourceMap = new HashMap<>(16);
        for (EntityType entityType : allEntities.values()) {
            // 分录字段以分录标识为前缀
            String prefix = entityType instanceof EntryType ? entityType.getName() + "." : "";
            String namePrefix = entityType instanceof EntryType ? getDisplayName(entityType.getDisplayName(), entityType.getName()) + "." : "";
            for (IDataEntityProperty property : entityType.getProperties()) {
                if (property instanceof EntryProp) {
                    continue;
                }
                String key = prefix + property.getName();
                String name = namePrefix + getDisplayName(property.getDisplayName(), property.getName());
                if (property instanceof BasedataProp) {
                    BasedataProp basedataProp = (BasedataProp) property;
                    codeMap.put(key, ConditionFieldTypeEnum.TYPE_ID.getCode());
                    nameMap.put(key + ID_SUFFIX, name);
                    sourceMap.put(key + ID_SUFFIX, basedataProp.getBaseEntityId());
                    putBasedataProperties(basedataProp, key, name, codeMap, nameMap);
                    continue;
                }
                String code = getTypeCode(property);
                if (code != null) {
                    codeMap.put(key, code);
                    nameMap.put(key, name);
                }
            }
        }
        Map<String, Map<String, String>> propertyMap = new HashMap<>(3);
        propertyMap.put(CODE_MAP, codeMap);
        propertyMap.put(NAME_MAP, nameMap);
        propertyMap.put(SOURCE_MAP, sourceMap);
        return propertyMap;
    }

    /**
     * 基础资料的属性，如 org.number；基础资料再引用的基础资料不再展开
     */
    private static void putBasedataProperties(BasedataProp basedataProp, String key, String name,
            Map<String, String> codeMap, Map<String, String> nameMap) {
        EntityType basedataType = (EntityType) basedataProp.getComplexType();
        if (basedataType == null) {
            return;
        }
        for (IDataEntityProperty property : basedataType.getProperties()) {
            String code = property instanceof BasedataProp ? null : getTypeCode(property);
            if (code != null) {
                codeMap.put(key + "." + property.getName(), code);
                nameMap.put(key + "." + property.getName(), name + "." + getDisplayName(property.getDisplayName(), property.getName()));
            }
        }
    }

    /**
     * 字段类型编码：文本 String，数值 BigDecimal，日期 Date，长整数 Long，下拉列表 Enum；其他类型（如布尔）没有编码
     */
    private static String getTypeCode(IDataEntityProperty property) {
        if (property instanceof ComboProp) {
            return ConditionFieldTypeEnum.TYPE_ENUM.getCode();
        }
        if (property instanceof TextProp) {
            return ConditionFieldTypeEnum.TYPE_TEXT.getCode();
        }
        if (property instanceof DecimalProp) {
            return ConditionFieldTypeEnum.TYPE_NUM.getCode();
        }
        if (property instanceof DateTimeProp) {
            return ConditionFieldTypeEnum.TYPE_DATE.getCode();
        }
        if (property instanceof LongProp) {
            return ConditionFieldTypeEnum.TYPE_LONG.getCode();
        }
        return null;
    }

    private static String getDisplayName(Object displayName, String defaultName) {
        return displayName == null ? defaultName : displayName.toString();
    }
}
