/*
 * Guards confirming an F7 list selection when a standard table is generated quickly. Before the
 * click goes ahead, it estimates how many grade × rank × item combinations the selection would
 * produce. If that exceeds the limit from the "hsbs_stdtableparam" salary parameter, it cancels
 * the click and shows a tip. checkSelectCount maps the form id to the custom-parameter keys that
 * hold the counts and to the noun shown in the tip. doCheckCount runs the general product check.
 * moreCheckForSpRank adds a second check for "hsbs_salaryspecialrank" that also counts saved ids
 * that are not currently selected.
 */
package kd.swc.hsbs.formplugin.web.basedata.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;

import org.apache.commons.collections4.MapUtils;

/**
 * @Description 标准表_薪等薪档_新增/修改_快速生成_要素选择框F7
 */
public class SalaryItemGradeRankF7Util {

    /**
     * Fallback limit, used when the parameter set is missing or empty or has no usable step2num
     * entry.
     */
    private static final int LIMIT_DATA_TOTAL = 100000;

    private static final String KEY_STEP2NUM = "step2num";

    public static void checkSelectCount(IFormView view, BeforeClickEvent evt, String formId){
        FormShowParameter fsp = view.getFormShowParameter();
        if(!(fsp instanceof ListShowParameter)){
            // 只针对 listF7 进行处理
            return;
        }
        ListShowParameter lsp = (ListShowParameter)fsp;
        String sourceParam = "";
        String otherCountParam1 = "";
        String otherCountParam2 = "";
        String otherCountParam3 = "";
        String tipMsg = ResManager.loadKDString("\u9886\u57df\u53c2\u6570\u4e2d\u6700\u5927\u9650\u5236\u6570\u636e\u91cf\u5b9a\u8c03\u85aa\u9879\u76eex\u85aa\u7b49x\u85aa\u6863\u4e3a\u3010%1$s\u3011\uff0c\u5f53\u524d\u53ef\u9009\u62e9\u3010%2$s\u3011\u4e2a%3$s\u3002",
                "SalaryItemGradeRankF7Util_0", "swc-hsbs-formplugin");
        String target = ResManager.loadKDString("\u5b9a\u8c03\u85aa\u9879\u76ee", "SalaryItemGradeRankF7Util_5",
            "swc-hsbs-formplugin");
        // The keys rotate by form: otherCountParam1 is read as the first factor and
        // otherCountParam2 as the second. otherCountParam3 holds the already-chosen count of the
        // dimension picked in this list, which is added to the live selection. For
        // hsbs_salaryrank, for example, the factors are grades and items, and saved ranks are
        // added to the ranks being picked.
        if("hsbs_salaryrank".equals(formId)){
            sourceParam = "hsbs_salaryrank";
            otherCountParam1 = "salarygradecount";
            otherCountParam2 = "salaryitemcount";
            otherCountParam3 = "salaryrankcount";
            target = ResManager.loadKDString("\u85aa\u6863", "SalaryItemGradeRankF7Util_1",
                "swc-hcdm-formplugin");
        } else if("hsbs_salarygrade".equals(formId)){
            sourceParam = "hsbs_salarygrade";
            otherCountParam1 = "salaryitemcount";
            otherCountParam2 = "salaryrankcount";
            otherCountParam3 = "salarygradecount";
            target = ResManager
                .loadKDString("\u85aa\u7b49", "SalaryItemGradeRankF7Util_2", "swc-hcdm-formplugin");
        } else if("hsbs_standarditem".equals(formId)){
            sourceParam = "hsbs_standarditem";
            otherCountParam1 = "salarygradecount";
            otherCountParam2 = "salaryrankcount";
            otherCountParam3 = "salaryitemcount";
            target = ResManager.loadKDString("\u5b9a\u8c03\u85aa\u9879\u76ee", "SalaryItemGradeRankF7Util_5",
                "swc-hsbs-formplugin");
        } else if("hsbs_standardspecialitem".equals(formId)){
            sourceParam = "hsbs_standardspecialitem";
            otherCountParam1 = "salarygradecount";
            otherCountParam2 = "salaryrankcount";
            otherCountParam3 = "salaryitemcount";
            target = ResManager.loadKDString("\u8f85\u52a9\u9879\u76ee", "SalaryItemGradeRankF7Util_3",
                "swc-hsbs-formplugin");
        } else if("hsbs_salaryspecialrank".equals(formId)){
            sourceParam = "hsbs_salaryspecialrank";
            otherCountParam1 = "salarygradecount";
            otherCountParam2 = "salaryitemcount";
            otherCountParam3 = "salaryrankcount";
            target = ResManager.loadKDString("\u8f85\u52a9\u6863", "SalaryItemGradeRankF7Util_4",
                "swc-hsbs-formplugin");
        }

        doCheckCount(view, evt, lsp, sourceParam, otherCountParam1, otherCountParam2, otherCountParam3,
            tipMsg, target);

    }

    private static void doCheckCount(IFormView view, BeforeClickEvent evt, ListShowParameter lsp,
                                     String sourceParam, String otherCountParam1, String otherCountParam2, String otherCountParam3,
                                     String tipMsg, String target) {
        // The check runs only when the opener set this form's own key to the string "true". With
        // no rows selected the click always passes.
        if("true".equals(lsp.getCustomParam(sourceParam))){
            BillList billListAp = view.getControl("billlistap");
            if(billListAp == null || billListAp.getSelectedRows() == null
                || billListAp.getSelectedRows().size() == 0){
                return;
            }
            String salaryGradeCount = (String) lsp.getCustomParam(otherCountParam1);
            // 薪等数量
            int gradeCount = Integer.parseInt(salaryGradeCount);
            String salaryRankCount = (String)lsp.getCustomParam(otherCountParam2);
            String salaryItemCount = (String)lsp.getCustomParam(otherCountParam3);
            int selectedCount = 0;
            // The third count is optional; an empty or absent value counts as 0.
            if (StringUtils.isNotEmpty(salaryItemCount)){
                selectedCount = Integer.parseInt(salaryItemCount);
            }
            // 薪档数量
            int rankCount = Integer.parseInt(salaryRankCount);
            int itemCount = billListAp.getSelectedRows().size() + selectedCount;
            // A zero count is raised to 1 so that an empty dimension neither zeroes the product
            // nor makes the divisions below divide by zero.
            if(gradeCount == 0){
                gradeCount = 1;
            }
            if(rankCount == 0){
                rankCount = 1;
            }
            if(itemCount == 0){
                itemCount = 1;
            }
            // 用户当次规则中生成的数据量
            int total = gradeCount * rankCount * itemCount;
            int limitTotal = getSalaryStdTableParam(KEY_STEP2NUM);
            // Integer division floors the result, and the clamp keeps the reported room at 0 when
            // the already-chosen count already exceeds what fits.
            int max = Math.max(limitTotal / gradeCount / rankCount - selectedCount, 0);
            if(total > limitTotal){
                view.showTipNotification(
                    String.format(Locale.ROOT, tipMsg, limitTotal, max, target));
                evt.setCancel(true);
            } else {
                // 辅助档需要额外特殊处理: 已保存的+已勾选的+正选中的 <= 上限
                moreCheckForSpRank(view, evt, lsp, sourceParam, billListAp, gradeCount, selectedCount,
                    rankCount, limitTotal);
            }

        }
    }

    /**
     * Runs only after the product check has passed. It recounts items as live selection + already
     * chosen + saved-but-unselected ids, so a saved id that is also selected counts once.
     */
    private static void moreCheckForSpRank(IFormView view, BeforeClickEvent evt, ListShowParameter lsp,
                                           String sourceParam, BillList billListAp, int gradeCount, int selectedCount,
                                           int rankCount, int limitTotal) {
        String tipMsg = ResManager.loadKDString("\u9886\u57df\u53c2\u6570\u4e2d\u6700\u5927\u9650\u5236\u6570\u636e\u91cf\u5b9a\u8c03\u85aa\u9879\u76eex\u85aa\u7b49x\u85aa\u6863\u4e3a\u3010%1$s\u3011\uff0c\u5f53\u524d\u53ef\u9009\u62e9\u3010%2$s\u3011\u4e2a%3$s\u3002",
            "SalaryItemGradeRankF7Util_0", "swc-hsbs-formplugin");
        // The noun is fixed to the SalaryItemGradeRankF7Util_4 resource, because only the
        // special-rank form reaches the check below.
        String target = ResManager.loadKDString("\u8f85\u52a9\u6863", "SalaryItemGradeRankF7Util_4",
            "swc-hsbs-formplugin");
        if("hsbs_salaryspecialrank".equals(sourceParam)){
            // 只有隐藏域有值, 且总量超出时提示
            String salarySpRankIds = (String) lsp.getCustomParam("salary_sp_rank_ids");
            /**
             *  - 1 已保存
             *  - 2 已勾选(已保存-已选中)
             *  - 3 正选中
             * 1+2 + 3 最多不超过上限
             */
            List<Long> spRankIds = new ArrayList<>(0);
            if (StringUtils.isNotEmpty(salarySpRankIds)) {
                // The hidden custom parameter "salary_sp_rank_ids" must be a JSON array of longs.
                // When it is empty, the list stays empty and the extra check is skipped.
                spRankIds = JSON.parseObject(salarySpRankIds,
                    new TypeReference<List<Long>>() {
                    }, Feature.OrderedField);
            }
            if(spRankIds.size() > 0){
                // 已保存的辅助档
                Set<Long> spRankIdSet = new HashSet<>(spRankIds);
                // 正选中的
                ListSelectedRowCollection selectedRows = billListAp.getSelectedRows();
                for (ListSelectedRow selectedRow : selectedRows) {
                    // Primary keys must be Long values to match the parsed ids in the set; each
                    // selected row removes its own id, leaving only saved ids that are not
                    // selected.
                    Long primaryKeyValue = (Long) selectedRow.getPrimaryKeyValue();
                    // 已保存且已选中的
                    spRankIdSet.remove(primaryKeyValue);
                }
                // 辅助档数 + 逻辑上的项目数
                int itemCount = selectedRows.size() + selectedCount + spRankIdSet.size();
                int total = gradeCount * rankCount * itemCount;
                // The room reported here subtracts the full saved list, including saved ids that
                // are also selected. With a limit of 100000, 10 grades, 100 ranks, 0 chosen and 3
                // saved, it reports 97.
                int curRowCanAdd = Math.max(limitTotal / gradeCount / rankCount - selectedCount - spRankIds.size(), 0);
                if(total > limitTotal){
                    view.showTipNotification(
                        String.format(Locale.ROOT, tipMsg, limitTotal, curRowCanAdd, target));
                    evt.setCancel(true);
                }
            }

        }
    }

    /**
     * Reads the whole "hsbs_stdtableparam" parameter set on every call. Through
     * MapUtils.getInteger, a missing or non-convertible entry also falls back to LIMIT_DATA_TOTAL.
     */
    public static int getSalaryStdTableParam(String key) {
        Map<String, Object> salaryParamMap = SWCSalaryParameterServiceHelper
                .getSalaryParam("hsbs_stdtableparam");
        if (salaryParamMap == null || salaryParamMap.size() == 0) {
            return LIMIT_DATA_TOTAL;
        }
        return MapUtils.getInteger(salaryParamMap, key, LIMIT_DATA_TOTAL);
    }
}
