/*
 * Base of the edit forms of history-versioned base data that show a summary of the record in the
 * panel "summaryap". The summary names the fields a subclass gives in getFixSummarykeyList, in
 * their order, and their values.
 */
package kd.swc.hsbs.formplugin.web.basedata;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * 历史基础资料摘要编辑插件基类
 */
public class HisBaseDataSummaryEdit extends SWCDataBaseEdit {

    /** 摘要面板 */
    private static final String SUMMARY_AP = "summaryap";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Label summary = this.getControl(SUMMARY_AP);
        if (summary == null) {
            return;
        }
        // A form without the panel has no summary; otherwise each summary field shows as
        // "key: value", an empty value as "".
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String text = getFixSummarykeyList().stream().map(key -> key + ": " + getSummaryValue(dataEntity.get(key)))
                .collect(Collectors.joining("; "));
        summary.setText(text);
    }

    private String getSummaryValue(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof DynamicObject) {
            // A referenced record shows by its name.
            return ((DynamicObject) value).getString("name");
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        return String.valueOf(value);
    }

    /**
     * 获取用户不可取消勾选的字段列表，子类覆盖
     */
    protected List<String> getFixSummarykeyList() {
        return new ArrayList<>(10);
    }
}
