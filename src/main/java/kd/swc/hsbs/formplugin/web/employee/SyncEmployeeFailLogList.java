/*
 * Formats cells of the sync failure log list for display. packageData checks the column's field
 * key: entity-key columns are turned into localized names through transferEntityName, the source
 * application column always gets one fixed localized label, and the failure reason is rewritten
 * one segment at a time. Both paths look up entity keys such as hsbs_employee in a map that
 * getNameMap builds again on every call. Columns that match none of these keys keep whatever value
 * the superclass set.
 */
package kd.swc.hsbs.formplugin.web.employee;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.util.StringUtils;
import kd.swc.hsbp.common.entity.MultiLangEnumBridge;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

/**
 * 同步人员失败日志列表插件
 */
public final class SyncEmployeeFailLogList extends SWCDataBaseList {

    /**
     * 英文-中文的映射
     *
     * @return 实体标识到多语言名称的映射
     */
    private Map<String, MultiLangEnumBridge> getNameMap() {
        // Keys are raw entity keys found in log text and values are multilingual names; the key
        // set decides which keys get translated, and any key not listed is dropped by
        // transferEntityName or left as it is in failure reasons.
        Map<String, MultiLangEnumBridge> nameMap = new HashMap<>(16);
        nameMap.put("hsbs_employee",
                new MultiLangEnumBridge("计薪人员", "SyncPersonFailLogList_2", "swc-hsbs-formplugin"));
        nameMap.put("hsbs_assignment",
                new MultiLangEnumBridge("组织分配", "SyncPersonFailLogList_4", "swc-hsbs-formplugin"));
        nameMap.put("hsbs_assignmentmag",
                new MultiLangEnumBridge("组织分配管理主体", "SyncPersonFailLogList_6", "swc-hsbs-formplugin"));
        nameMap.put("hsbs_empentrel",
                new MultiLangEnumBridge("雇佣信息", "SyncPersonFailLogList_10", "swc-hsbs-formplugin"));
        nameMap.put("hsbs_empjobrel",
                new MultiLangEnumBridge("职级职等", "SyncPersonFailLogList_12", "swc-hsbs-formplugin"));
        nameMap.put("hsbs_trialperiod",
                new MultiLangEnumBridge("试用期", "SyncPersonFailLogList_14", "swc-hsbs-formplugin"));
        nameMap.put("hsbs_empposorgrel",
                new MultiLangEnumBridge("任职经历", "SyncPersonFailLogList_16", "swc-hsbs-formplugin"));
        nameMap.put("hsbs_perprotitle",
                new MultiLangEnumBridge("职称信息", "SyncPersonFailLogList_20", "swc-hsbs-formplugin"));
        nameMap.put("hsbs_perserlen",
                new MultiLangEnumBridge("服务年限", "SyncPersonFailLogList_22", "swc-hsbs-formplugin"));
        nameMap.put("hsbs_pereduexp",
                new MultiLangEnumBridge("教育经历", "SyncPersonFailLogList_28", "swc-hsbs-formplugin"));
        nameMap.put("hsbs_percre",
                new MultiLangEnumBridge("证件信息", "SyncPersonFailLogList_29", "swc-hsbs-formplugin"));
        nameMap.put("hsbs_percontact",
                new MultiLangEnumBridge("联系信息", "SyncPersonFailLogList_24", "swc-hsbs-formplugin"));
        nameMap.put("hsbs_terminationinfo",
                new MultiLangEnumBridge("离职信息", "SyncPersonFailLogList_25", "swc-hsbs-formplugin"));
        return nameMap;
    }

    @Override
    public void packageData(PackageDataEvent e) {
        // The superclass runs first so a default formatted value exists; each branch below only
        // replaces it with setFormatValue.
        super.packageData(e);
        DynamicObject rowData = e.getRowData();
        // With no row data there is nothing to translate, so the default value stays.
        if (null == rowData) {
            return;
        }
        // The event source is taken to be the column being formatted, and its field key picks the
        // branch below.
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        if ("targetentity".equals(fieldKey)) {
            String targetEntity = rowData.getString("targetentity");
            String result = this.transferEntityName(targetEntity);
            e.setFormatValue(result);
        } else if ("sourceapplication".equals(fieldKey)) {
            // This value never depends on the row, so every row shows the same label.
            e.setFormatValue(new LocaleString(new MultiLangEnumBridge("基础中台", "PersonSidebarViewEdit_2",
                    "swc-hsbs-formplugin").loadKDString()).toString());
        } else if ("sourceentity".equals(fieldKey)) {
            String sourceEntity = rowData.getString("sourceentity");
            String result = this.transferEntityName(sourceEntity);
            e.setFormatValue(result);
        } else if ("syncfailurereason".equals(fieldKey)) {
            String failureReason = rowData.getString("syncfailurereason");
            StringBuilder sb = new StringBuilder();
            // An empty or null reason skips formatting and keeps the superclass value.
            if (!StringUtils.isEmpty(failureReason)) {
                String destEntityTransfer = new LocaleString(new MultiLangEnumBridge("目标实体",
                        "SyncPersonFailLogList_27", "swc-hsbs-formplugin").loadKDString()).toString();
                // The pipe is escaped because split takes a regex; each segment is expected to
                // look like "text(detail)".
                String[] reasons = failureReason.split("\\|");
                for (int i = 0; i < reasons.length; i++) {
                    // Only the text before the first '(' is translated. For example, "destEntity
                    // hsbs_employee(id=5)" splits into "destEntity hsbs_employee" and "id=5)", and
                    // the appends below rebuild it as "目标实体 计薪人员(id=5)|".
                    String[] reasonItems = reasons[i].split("\\(", 2);
                    String result = reasonItems[0].replace("destEntity", destEntityTransfer);
                    for (Map.Entry<String, MultiLangEnumBridge> entry : this.getNameMap().entrySet()) {
                        // replaceFirst treats the key as a regex and replaces only its first
                        // occurrence in this segment that is not part of a longer key.
                        result = result.replaceFirst(entry.getKey() + "(?![A-Za-z0-9_])",
                                entry.getValue().loadKDString());
                    }
                    sb.append(result);
                    sb.append('(');
                    sb.append(reasonItems[1]);
                    // Every segment, the last one included, ends with '|' in the formatted text.
                    sb.append('|');
                }
                e.setFormatValue(sb.toString());
            }
        }
    }

    /**
     * 英文报错实体名称转中文
     *
     * @return 中文名称
     */
    private String transferEntityName(String entity) {
        // Splits the value on single spaces and keeps only keys found in the map. For example,
        // "hsbs_employee hsbs_percre" becomes "计薪人员 证件信息", and an unknown key adds nothing.
        StringBuilder sb = new StringBuilder();
        if (StringUtils.isEmpty(entity)) {
            // Null or empty input gives an empty cell, not null.
            return "";
        }
        String[] entityArr = entity.split(" ");
        for (int i = 0; i < entityArr.length; i++) {
            MultiLangEnumBridge i18N = this.getNameMap().get(entityArr[i]);
            if (i18N != null) {
                sb.append(new LocaleString(i18N.loadKDString()));
                // The separating space is skipped after the final token.
                if (i < entityArr.length - 1) {
                    sb.append(' ');
                }
            }
        }
        return sb.toString();
    }
}
