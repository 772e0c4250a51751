/*
 * Base of the edit forms of history-versioned base data that show a summary of the record in the
 * panel "summaryap". The summary names the chosen fields and their values. The choice is kept in
 * the page cache under "summarykeys" (a JSON array of field keys); the keys a subclass gives in
 * getFixSummarykeyList are always in it, first and in their order, whatever the user unticks.
 */
package kd.swc.hsbs.formplugin.web.basedata;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * 历史基础资料摘要编辑插件基类
 */
public class HisBaseDataSummaryEdit extends SWCDataBaseEdit {

    /** 摘要面板 */
    private static final String SUMMARY_AP = "summaryap";

    /** 用户勾选的摘要字段（页面缓存） */
    private static final String CACHE_SUMMARY_KEYS = "summarykeys";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Label summary = this.getControl(SUMMARY_AP);
        if (summary == null) {
            return;
        }
        // A form without the panel has no summary; otherwise each chosen field shows as
        // "key: value", an empty value as "".
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String text = getSummaryKeys().stream().map(key -> key + ": " + getSummaryValue(dataEntity.get(key)))
                .collect(Collectors.joining("; "));
        summary.setText(text);
    }

    /**
     * 摘要字段：固定字段在前，再加用户勾选的其他字段
     */
    private List<String> getSummaryKeys() {
        List<String> summaryKeys = new ArrayList<>(getFixSummarykeyList());
        String chosenKeys = this.getPageCache().get(CACHE_SUMMARY_KEYS);
        if (chosenKeys != null) {
            for (String key : JSON.parseArray(chosenKeys, String.class)) {
                if (!summaryKeys.contains(key)) {
                    summaryKeys.add(key);
                }
            }
        }
        return summaryKeys;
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
