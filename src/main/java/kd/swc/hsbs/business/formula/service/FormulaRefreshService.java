/*
 * Refreshes the salary formulas after the duplicate-name setting of salary items changes. A
 * formula (hsas_formula) keeps its expression with each salary item as its unique code in
 * brackets (originalformula, "[SI001]+[SI002]") and shows it with each item by name (formula).
 * While duplicate names are not allowed a name is enough; once they are, each name is followed by
 * the saved separator of the duplicate-name parameter and the item's number ("[基本工资#001]"),
 * so that items of the same name stay apart. The platform runs the refresh as a background task;
 * the stand-in host runs background work at once.
 */
package kd.swc.hsbs.business.formula.service;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;

public final class FormulaRefreshService {

    /**
     * 计算公式
     */
    private static final String HSAS_FORMULA = "hsas_formula";

    /**
     * 薪资项目重名参数节点编码
     */
    private static final String PARAM_DUPLICATE_NAME = "hsbs_itemduplicatenameparam";

    private static final Pattern ITEM_CODE = Pattern.compile("\\[([^\\]]*)]");

    /**
     * 刷新所有计算公式的显示文本
     *
     * @param allowDuplicateName 是否允许薪资项目重名
     */
    public static void asyncRefreshFormulas(boolean allowDuplicateName) {
        Map<String, String> itemTexts = getItemTexts(allowDuplicateName);
        SWCDataServiceHelper helper = new SWCDataServiceHelper(HSAS_FORMULA);
        DynamicObject[] formulas = helper.query("id,originalformula,formula", new QFilter[0]);
        for (DynamicObject formula : formulas) {
            Matcher matcher = ITEM_CODE.matcher(formula.getString("originalformula"));
            StringBuffer text = new StringBuffer();
            while (matcher.find()) {
                // An unknown code stays as it is written.
                String itemText = itemTexts.getOrDefault(matcher.group(1), matcher.group(1));
                matcher.appendReplacement(text, Matcher.quoteReplacement("[" + itemText + "]"));
            }
            matcher.appendTail(text);
            formula.set("formula", text.toString());
        }
        helper.update(formulas);
    }

    /**
     * 薪资项目唯一编码 -> 公式中显示的文本
     */
    private static Map<String, String> getItemTexts(boolean allowDuplicateName) {
        String separator = "";
        if (allowDuplicateName) {
            Object value = SWCSalaryParameterServiceHelper.getSalaryParam(PARAM_DUPLICATE_NAME, "duplicatenameseparator");
            separator = value == null ? "" : (String) value;
        }
        Map<String, String> itemTexts = new HashMap<>(16);
        for (DynamicObject item : new SWCDataServiceHelper("hsbs_salaryitem").queryOriginalArray("uniquecode,name,number", new QFilter[0])) {
            String text = item.getString("name");
            if (allowDuplicateName) {
                text = text + separator + item.getString("number");
            }
            itemTexts.put(item.getString("uniquecode"), text);
        }
        return itemTexts;
    }
}
