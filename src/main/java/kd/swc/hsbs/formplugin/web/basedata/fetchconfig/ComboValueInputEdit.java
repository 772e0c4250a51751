/*
 * Drives a popup that edits one part of a comparison rule (the operator, the value type, a person
 * or task parameter, or the compare value itself), or, when opened from result fetch
 * configuration, picks a value handling strategy. afterCreateNewData reads the caller's custom
 * parameters, shows exactly one input control, fills its combo items and preselects the current
 * value. Each combo-building helper replaces comboItemMap and writes it to the page cache. On OK,
 * click reads the map back from the cache to turn the chosen codes into display names. It then
 * returns value, name and dataType and closes, and beforeClosed forwards that data to the parent.
 */
package kd.swc.hsbs.formplugin.web.basedata.fetchconfig;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.enums.ConditionFieldTypeEnum;
import kd.swc.hsbp.common.enums.ConditionValueTypeEnum;
import kd.swc.hsbp.common.enums.PersonParamsEnum;
import kd.swc.hsbp.common.enums.ResultFetchStrategyEnum;
import kd.swc.hsbp.common.enums.RuleOperatorEnum;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbs.business.basedata.fetchconfig.FetchConfigHelper;

/**
 * 比较规则-值类型、人员、任务参数的选择
 */
public final class ComboValueInputEdit extends AbstractFormPlugin {
    /**
     * 确认
     */
    private static final String BTN_OK = "btnok";
    //下拉框对应组合值map
    private Map<String, String> comboItemMap = new NullableConcurrentHashMap<>(0, true);
    /**
     * Page cache key shared by cacheComboItemMap (writer) and getCacheComboItemMap (reader); the
     * map is read back in click rather than taken from the comboItemMap field.
     */
    private static final String CACHE_KEY_COMBOITEMMAP = "cache_key_comboitemmap";

    /**
     * Runs once when the popup opens; every decision here is driven by custom parameters the
     * parent passed, and the same parameters are read again in click to decode the result.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();

        String from = (String) formShowParameter.getCustomParam("from");
        // Strategy mode shows only the single combo filled from getDataStrategyComboData and never
        // builds or caches comboItemMap.
        if (SWCStringUtils.equals(from, "resultFetchConfig")) {

            this.getView().setVisible(Boolean.FALSE, new String[]{"textfield", "datefield", "bigintfield", "mulcombofield", "bigintforid"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"combofield"});

            String dataType = (String) formShowParameter.getCustomParam("dataType");
            String handlestrategy = (String) formShowParameter.getCustomParam("value");
            ComboEdit comboEdit = this.getControl("combofield");
            List<ComboItem> comboData = this.getDataStrategyComboData(dataType);
            comboEdit.setComboItems(comboData);

            String value;
            // An existing strategy is kept; otherwise the default is "0" when dataType equals the
            // TYPE_NUM code and "1" for any other type, including null.
            if (SWCStringUtils.isNotEmpty(handlestrategy)) {
                value = handlestrategy;
            } else {
                value = SWCStringUtils.equals(ConditionFieldTypeEnum.TYPE_NUM.getCode(), dataType) ?
                        "0" : "1";
            }

            this.getModel().setValue("combofield", value);
            this.getView().updateView("combofield");

            // Returning here keeps the rule-editing path below from overwriting the strategy
            // combo.
            return;
        }

        String fieldType = (String) formShowParameter.getCustomParam("fieldType");
        String field = (String) formShowParameter.getCustomParam("field");
        String compareType = (String) formShowParameter.getCustomParam("compareType");
        String fetchSource = (String) formShowParameter.getCustomParam("fetchSource");
        String fieldCode = (String) formShowParameter.getCustomParam("fieldCode");
        String calingFetch = (String) formShowParameter.getCustomParam("calingFetch");
        String dimensionality = (String) formShowParameter.getCustomParam("dimensionality");
        String compareValue = (String) formShowParameter.getCustomParam("compareValue");
        String compareValueType = (String) formShowParameter.getCustomParam("compareValueType");
        Boolean isBaseDataField = (Boolean) formShowParameter.getCustomParam("isBaseDataField");
        ComboEdit comboEdit = this.getControl("combofield");
        MulComboEdit mulComboEdit = this.getControl("mulcombofield");
        List<ComboItem> comboData = new ArrayList<>(10);
        // Visibility and the prefilled typed inputs are set before combo data is chosen, so the
        // branch below only has to supply items and a selection.
        this.showFieldByFieldType(field, fieldType, compareValue, compareType);
        // Stays empty when field is comparevaluetext with a non-enum type; the single combo then
        // gets an empty item list, while the typed input shown by showFieldByFieldType holds the
        // value.
        String value = "";
        if (SWCStringUtils.equals(field, "comparetype")) {
            comboData = this.getCompareTypeComboData(fieldType, isBaseDataField);
            value = compareType;
        } else if (SWCStringUtils.equals(field, "comparevaluetype")) {
            comboData = this.getCompareValueTypeComboData(fieldType, compareType, calingFetch, dimensionality);
            value = compareValueType;
        } else if (SWCStringUtils.equals(field, "person")) {
            comboData = this.getPersonTaskParamsComboData(ConditionValueTypeEnum.TYPE_PERSON.getCode());
            value = compareValue;
        } else if (SWCStringUtils.equals(field, "task")) {
            comboData = this.getPersonTaskParamsComboData(ConditionValueTypeEnum.TYPE_TASK.getCode());
            value = compareValue;
        } else if (SWCStringUtils.equals(field, "comparevaluetext")) {
            // Only enum fields have a list to pick from; string, number, date and id values use
            // the free inputs.
            if (SWCStringUtils.equals(fieldType, ConditionFieldTypeEnum.TYPE_ENUM.getCode())) {
                comboData = this.getEnumComboData(fetchSource, fieldCode);
                value = compareValue;
            }
        }

        // Multi-select is used for the compare value and for person and task parameters with in or
        // not_in, the combo that showFieldByFieldType made visible.
        List<String> multiCompareTypeList = Arrays.asList("in", "not_in");
        if (multiCompareTypeList.contains(compareType) && (SWCStringUtils.equals(field, "comparevaluetext")
                || "person".equals(field) || "task".equals(field))) {
            mulComboEdit.setComboItems(comboData);
            // Stored multi values are separated by semicolons while the multi combo takes commas,
            // so "A;B" is set as "A,B"; click converts back.
            value = compareValue == null ? "" : compareValue.replaceAll(";", ",");
            this.getModel().setValue("mulcombofield", value);
            this.getView().updateView("mulcombofield");
        } else {
            comboEdit.setComboItems(comboData);
            this.getModel().setValue("combofield", value);
            this.getView().updateView("combofield");
        }
    }

    /**
     * Only the OK button is listened to; other buttons fall back to the form's default handling.
     */
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{"btnok"});
    }

    /**
     * Builds the return payload from whichever control showFieldByFieldType made visible, then
     * closes the popup so beforeClosed can hand the payload to the parent.
     */
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String clkKey = control.getKey();
        Map<String, String> returnData = new HashMap<>(16);
        // Clicks on anything but OK leave the view untouched.
        if (!BTN_OK.equals(clkKey)) {
            return;
        }
        List<String> multiCompareTypeList = Arrays.asList("in", "not_in");
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String from = (String) formShowParameter.getCustomParam("from");
        // In strategy mode the code itself is returned as both value and name, because no
        // code-to-name map was cached for this path.
        if (SWCStringUtils.equals(from, "resultFetchConfig")) {
            String strategy = (String) this.getModel().getValue("combofield");
            returnData.put("value", strategy);
            returnData.put("name", strategy);
            this.getView().setReturnData(returnData);
            this.getView().close();
            return;
        }

        String fieldType = (String) formShowParameter.getCustomParam("fieldType");
        String field = (String) formShowParameter.getCustomParam("field");
        String compareType = (String) formShowParameter.getCustomParam("compareType");
        // Holds whatever the last combo helper cached at creation; it is null when no helper ran,
        // for example for a String or Date compare value.
        Map<String, String> dataMap = this.getCacheComboItemMap();

        String value = this.getValue(field, fieldType, compareType, multiCompareTypeList);
        // Multi values come out of getValue comma separated, so "A,B" becomes "A;B", matching the
        // format afterCreateNewData expects next time.
        if (multiCompareTypeList.contains(compareType)) {
            value = value.replaceAll(",", ";");
        }
        returnData.put("clickStatus", "ok");
        returnData.put("value", value);
        returnData.put("dataType", fieldType);
        // Free-typed values have no cached entry, so with no map or an empty value the display
        // name is returned as an empty string.
        if (null != dataMap && !SWCStringUtils.isEmpty(value)) {
            String cljData;
            // Each semicolon-separated code is translated on its own and rejoined with semicolons;
            // for example "A;B" with a map of A to x and B to y gives "x;y".
            if (multiCompareTypeList.contains(compareType)) {
                String[] split = value.split(";");
                StringBuilder sb = new StringBuilder();
                for (String single : split) {
                    if (sb.length() > 0) {
                        sb.append(';');
                    }
                    sb.append(dataMap.get(single));
                }
                cljData = sb.toString();
            } else {
                cljData = dataMap.get(value);
            }

            returnData.put("name", cljData);
        } else {
            returnData.put("name", "");
        }

        this.getView().setReturnData(returnData);
        this.getView().close();
    }

    /**
     * Return data is only set by click on OK, so closing the popup any other way forwards nothing
     * to the parent.
     */
    public void beforeClosed(BeforeClosedEvent event) {
        Object returnData = this.getView().getReturnData();
        if (returnData != null) {
            this.getView().returnDataToParent(returnData);
        }
    }

    /**
     * 获取枚举比较值的下拉框数据源
     */
    private List<ComboItem> getEnumComboData(String fetchSource, String fieldCode) {
        // A fresh map is created so names from an earlier helper call cannot mix into this list.
        comboItemMap = new HashMap<>(16);
        List<ComboItem> list = new ArrayList<>(10);
        // Resolves the entity that owns the final segment of a possibly dotted field code; a null
        // result yields an empty list and nothing is cached.
        EntityType entityType = this.getDataEntityType(fetchSource, fieldCode);
        if (entityType == null) {
            return list;
        }
        // Takes the last segment as the property name; for "entry.base.status" this is "status",
        // and a code without a dot is used whole.
        String name = fieldCode.substring(fieldCode.lastIndexOf('.') + 1);
        DynamicProperty property = entityType.getProperty(name);
        // Boolean fields get two fixed items with codes "0" and "1" and localized captions.
        if (property instanceof BooleanProp) {
            String falseStr = ResManager.loadKDString("否", "ComboValueInputEdit_0", "swc-hsbs-formplugin");
            String trueStr = ResManager.loadKDString("是", "ComboValueInputEdit_1", "swc-hsbs-formplugin");
            list.add(new ComboItem(new LocaleString(falseStr), "0"));
            list.add(new ComboItem(new LocaleString(trueStr), "1"));
            comboItemMap.put("0", falseStr);
            comboItemMap.put("1", trueStr);
        } else if (property instanceof ComboProp) {
            ComboProp fieldValueCombo = (ComboProp) property;
            List<ValueMapItem> comboItems = fieldValueCombo.getComboItems();
            if (SWCListUtils.isEmpty(comboItems)) {
                // An empty value list returns before caching, so the page cache keeps any earlier
                // map.
                return list;
            }
            for (ValueMapItem item : comboItems) {
                String value = item.getValue();
                LocaleString name1 = item.getName();
                list.add(new ComboItem(name1, value));
                comboItemMap.put(value, name1.getLocaleValue());
            }
        }
        // Cached only after all items are added, so click decodes exactly the codes offered here.
        this.cacheComboItemMap();
        return list;
    }

    /**
     * 获取相应的元数据
     */
    private EntityType getDataEntityType(String fetchSource, String fieldCode) {
        //多级字段编码逐级解析
        String[] split = fieldCode.split("\\.");
        if (split.length == 0) {
            return null;
        }
        if (split.length == 1) {
            // A single segment is a field directly on the fetch source entity.
            return EntityMetadataCache.getDataEntityType(fetchSource);
        }
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(fetchSource);
        // Drops the first segment; a path through an entry also drops its row's base data segment
        // before passing the code on.
        fieldCode = fieldCode.substring(fieldCode.indexOf('.') + 1);
        DynamicProperty prop = dataEntityType.getProperty(split[0]);
        // Entry fields are looked up in the entity's entry table by the same key as the property.
        if (prop instanceof EntryProp) {
            EntryType entryType = (EntryType) dataEntityType.getAllEntities().get(split[0]);
            // Two segments through an entry mean the field sits on the entry row itself.
            if (split.length == 2) {
                return entryType;
            } else {
                prop = entryType.getProperty(split[1]);
                // Deeper paths through an entry continue only through a base data field; any other
                // property type ends the walk with null.
                if (prop instanceof BasedataProp) {
                    return this.getDataEntityType(((BasedataProp) prop).getBaseEntityId(), fieldCode.substring(fieldCode.indexOf('.') + 1));
                }
                return null;
            }
        } else if (prop instanceof BasedataProp) {
            // A top-level base data field recurses into its base entity with the code after its own
            // segment: "b.f" passes "f", "b.c.f" passes "c.f".
            return this.getDataEntityType(((BasedataProp) prop).getBaseEntityId(), fieldCode);
        }
        return null;
    }


    /**
     * 缓存比较值和其对应显示值
     */
    private void cacheComboItemMap() {
        // Each call wraps the current view in a new cache accessor, so writer and reader only
        // share data through the view's page cache.
        SWCPageCache pageCache = new SWCPageCache(this.getView());
        pageCache.put(CACHE_KEY_COMBOITEMMAP, comboItemMap);
    }

    /**
     * 获取缓存比较值和其对应显示值
     */
    private Map<String, String> getCacheComboItemMap() {
        SWCPageCache pageCache = new SWCPageCache(this.getView());
        // Returns null when no helper has cached a map for this view, which click treats as having
        // no display names.
        Map dataMap = pageCache.get(CACHE_KEY_COMBOITEMMAP, Map.class);
        return dataMap;

    }

    /**
     * 比较值所需的类型
     *
     * @param fieldType     字段类型
     * @param compareType   比较规则
     * @param calingFetch   按计算取数
     * @param dimensionality 纬度
     */
    private List<ComboItem> getCompareValueTypeComboData(String fieldType, String compareType, String calingFetch, String dimensionality) {
        // Offers only value types allowed by both the operator and the field type, each keyed by
        // its code with its description as name.
        comboItemMap = new HashMap<>(16);
        List<ComboItem> list = new ArrayList<>(10);
        // 先获取比较规则所需数据
        List<ConditionValueTypeEnum> valueTypeList1 = ConditionFieldTypeEnum.getValueTypeByCondition(compareType, calingFetch, dimensionality);
        // 再根据字段类型所需数据
        List<ConditionValueTypeEnum> valueTypeList2 = ConditionFieldTypeEnum.getValueTypeByFieldType(fieldType, calingFetch, dimensionality);
        // If either list is empty the result is empty, but the empty map is still cached below,
        // replacing any earlier one.
        if (!SWCListUtils.isEmpty(valueTypeList1) && !SWCListUtils.isEmpty(valueTypeList2)) {
            // 取两者交集
            List<ConditionValueTypeEnum> tempList = valueTypeList1.stream()
                    .filter(single -> valueTypeList2.contains(single))
                    .collect(Collectors.toList());

            if (!SWCListUtils.isEmpty(tempList)) {
                for (ConditionValueTypeEnum operatorEnum : tempList) {
                    String code = operatorEnum.getCode();
                    String desc = operatorEnum.getDesc();
                    list.add(new ComboItem(new LocaleString(desc), code));
                    comboItemMap.put(code, desc);
                }
            }
        }
        this.cacheComboItemMap();
        return list;
    }

    /**
     * 人员任务参数的比较值
     */
    private List<ComboItem> getPersonTaskParamsComboData(String type) {
        // The person code yields all person parameters; any other type, including the task code,
        // yields the single task parameter.
        comboItemMap = new HashMap<>(16);
        List<ComboItem> list = new ArrayList<>(10);
        if (SWCStringUtils.equals(ConditionValueTypeEnum.TYPE_PERSON.getCode(), type)) {
            List<PersonParamsEnum> personParams = PersonParamsEnum.getPersonParams();
            for (PersonParamsEnum personParamsEnum : personParams) {
                String desc = personParamsEnum.getDesc();
                String code = personParamsEnum.getCode();
                list.add(new ComboItem(new LocaleString(desc), code));
                comboItemMap.put(code, desc);
            }
        } else { //任务类型
            String code = PersonParamsEnum.PARAM_TASK.getCode();
            String desc = PersonParamsEnum.PARAM_TASK.getDesc();
            list.add(new ComboItem(new LocaleString(desc), code));
            comboItemMap.put(code, desc);
        }
        this.cacheComboItemMap();
        return list;
    }

    /**
     * 根据字段类型显示比较值的字段
     */
    private void showFieldByFieldType(String field, String fieldType, String compareValue, String compareType) {
        // Operator and value type pickers always use the single combo, whatever the field type.
        if (SWCStringUtils.equals(field, "comparetype") || SWCStringUtils.equals(field, "comparevaluetype")) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"textfield", "datefield", "bigintfield", "mulcombofield", "bigintforid"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"combofield"});
            return;
        }
        List<String> multiCompareTypeList = Arrays.asList("in", "not_in");
        // A null compare value is prefilled as an empty string in the typed inputs.
        String value = SWCStringUtils.isEmpty(compareValue) ? "" : compareValue;
        // Person and task parameters use the multi combo for in and not_in, and the single combo
        // otherwise.
        if ("person".equals(field) || "task".equals(field)) {
            if (multiCompareTypeList.contains(compareType)) {
                this.getView().setVisible(Boolean.FALSE, new String[]{"textfield", "datefield", "bigintfield", "combofield", "bigintforid"});
                this.getView().setVisible(Boolean.TRUE, new String[]{"mulcombofield"});
            } else {
                this.getView().setVisible(Boolean.FALSE, new String[]{"textfield", "datefield", "bigintfield", "mulcombofield", "bigintforid"});
                this.getView().setVisible(Boolean.TRUE, new String[]{"combofield"});
            }
            return;
        }
        // Each literal type shows one matching input and prefills it with the stored string. Other
        // field types fall to the default case, which picks a combo.
        switch (fieldType) {
            case "String":
                this.getView().setVisible(Boolean.FALSE, new String[]{"combofield", "datefield", "bigintfield", "mulcombofield", "bigintforid"});
                this.getView().setVisible(Boolean.TRUE, new String[]{"textfield"});
                this.getModel().setValue("textfield", value);
                break;
            case "BigDecimal":
                this.getView().setVisible(Boolean.FALSE, new String[]{"combofield", "textfield", "datefield", "mulcombofield", "bigintforid"});
                this.getView().setVisible(Boolean.TRUE, new String[]{"bigintfield"});
                this.getModel().setValue("bigintfield", value);
                break;
            case "Date":
                this.getView().setVisible(Boolean.FALSE, new String[]{"combofield", "textfield", "bigintfield", "mulcombofield", "bigintforid"});
                this.getView().setVisible(Boolean.TRUE, new String[]{"datefield"});
                this.getModel().setValue("datefield", value);
                break;
            case "Id":
                this.getView().setVisible(Boolean.FALSE, new String[]{"combofield", "textfield", "datefield", "mulcombofield", "bigintfield"});
                this.getView().setVisible(Boolean.TRUE, new String[]{"bigintforid"});
                this.getModel().setValue("bigintforid", value);
                break;
            default:
                if (multiCompareTypeList.contains(compareType)) {
                    this.getView().setVisible(Boolean.FALSE, new String[]{"textfield", "datefield", "bigintfield", "combofield", "bigintforid"});
                    this.getView().setVisible(Boolean.TRUE, new String[]{"mulcombofield"});
                } else {
                    this.getView().setVisible(Boolean.FALSE, new String[]{"textfield", "datefield", "bigintfield", "mulcombofield", "bigintforid"});
                    this.getView().setVisible(Boolean.TRUE, new String[]{"combofield"});
                }
                break;
        }
    }

    /**
     * Reads the result from the same control showFieldByFieldType made visible, using the same
     * decision order, so both methods must change together.
     */
    private String getValue(String field, String fieldType, String compareType, List<String> multiCompareTypeList) {
        String value = "";
        Object combofield = this.getModel().getValue("combofield");
        // Read up front but used only in the BigDecimal case.
        BigDecimal bigintfield = this.getModel().getDataEntity().getBigDecimal("bigintfield");

        if (SWCStringUtils.equals(field, "comparetype") || SWCStringUtils.equals(field, "comparevaluetype")) {
            if (combofield != null) {
                value = (String) combofield;
            }
        } else if ("person".equals(field) || "task".equals(field)) {
            if (multiCompareTypeList.contains(compareType)) {
                Object mulcombofield = this.getModel().getValue("mulcombofield");
                if (mulcombofield != null) {
                    String mulValue = (String) mulcombofield;
                    // Drops the first and last character of the multi-select value; for example
                    // ",A,B," becomes "A,B", which click then turns into "A;B".
                    value = mulValue.substring(1, mulValue.length() - 1);
                }
            } else {
                if (combofield != null) {
                    value = (String) combofield;
                }
            }
        } else {
            switch (fieldType) {
                case "String":
                    Object textfield = this.getModel().getValue("textfield");
                    if (textfield != null) {
                        value = (String) textfield;
                    }
                    break;
                case "BigDecimal":
                    if (bigintfield != null) {
                        // Removes trailing zeros and avoids exponent notation, so 12.500 becomes
                        // "12.5" and 100.00 becomes "100" rather than "1E+2".
                        value = bigintfield.stripTrailingZeros().toPlainString();
                    }
                    break;
                case "Date":
                    Date dateValue = this.getModel().getDataEntity().getDate("datefield");
                    if (dateValue != null) {
                        // Dates are returned as year-month-day text, dropping any time part.
                        value = SWCDateTimeUtils.format(dateValue, "yyyy-MM-dd");
                    }
                    break;
                case "Id":
                    // The id input is read as a Long and returned as its decimal text.
                    Long valueId = this.getModel().getDataEntity().getLong("bigintforid");
                    if (valueId != null) {
                        value = String.valueOf(valueId);
                    }
                    break;
                default:
                    if (multiCompareTypeList.contains(compareType)) {
                        Object mulcombofield = this.getModel().getValue("mulcombofield");
                        if (mulcombofield != null) {
                            String mulValue = (String) mulcombofield;
                            value = mulValue.substring(1, mulValue.length() - 1);
                        }
                    } else {
                        if (combofield != null) {
                            value = (String) combofield;
                        }
                    }
                    break;
            }
        }
        return value;
    }

    /**
     * 获取字段类型对应的比较规则
     */
    private List<ComboItem> getCompareTypeComboData(String fieldType, Boolean isBaseDataField) {
        // Builds the operator list allowed for the field type, keyed by operator value with its
        // name as display text.
        comboItemMap = new HashMap<>(16);
        List<ComboItem> list = new ArrayList<>(10);
        List<RuleOperatorEnum> judgeConditionByType = ConditionFieldTypeEnum.getJudgeConditionByType(fieldType);
        // 非基础资料的id类型 只能是等于和不等于
        if ("Id".equals(fieldType) && !isBaseDataField) {
            judgeConditionByType = Arrays.asList(RuleOperatorEnum.EQUAL, RuleOperatorEnum.NOT_EQUAL);
        }
        if (!SWCListUtils.isEmpty(judgeConditionByType)) {
            for (RuleOperatorEnum operatorEnum : judgeConditionByType) {
                String name = operatorEnum.getName();
                String value = operatorEnum.getValue();
                list.add(new ComboItem(new LocaleString(name), value));
                comboItemMap.put(value, name);
            }
        }
        this.cacheComboItemMap();
        return list;
    }

    /**
     * 获取值处理策略对应的值
     *
     * @param dataType 字段的类型
     */
    private List<ComboItem> getDataStrategyComboData(String dataType) {
        // Builds strategy items for the data type only; it leaves comboItemMap and the page cache
        // untouched, since strategy mode returns the code as its own name.
        List<ComboItem> list = new ArrayList<>(3);
        List<ResultFetchStrategyEnum> strategyLilst = FetchConfigHelper.getByDataType(dataType);
        if (!SWCListUtils.isEmpty(strategyLilst)) {
            for (ResultFetchStrategyEnum strategyEnum : strategyLilst) {
                String name = strategyEnum.getDesc();
                String value = strategyEnum.getCode();
                list.add(new ComboItem(new LocaleString(name), value));
            }
        }
        return list;
    }


}
