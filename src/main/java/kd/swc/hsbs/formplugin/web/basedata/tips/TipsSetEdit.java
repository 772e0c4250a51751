/*
 * Shows or hides the tips content panel on a settings form and keeps the current state in the page
 * cache as "true" or "false" under rediskey_tips_visible. The form opens expanded because
 * beforeBindData calls expand. Each donothing_tips operation reads the cached flag and calls the
 * opposite method. collapse and expand each set the toggle label text, the panel visibility and
 * the cached flag together, so the three stay in step.
 */
package kd.swc.hsbs.formplugin.web.basedata.tips;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.swc.hsbp.business.tips.TipsInfo;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.tips.AbstratSetTipsPlugin;

public final class TipsSetEdit extends AbstratSetTipsPlugin {

    protected static final String SWC_HSBS_FORMPLUGIN = "swc-hsbs-formplugin";
    private static final String KEY_TIPS_VISIBLE = "rediskey_tips_visible";
    private static final String AP_TIPS_CONTENT = "tipscontentap";
    private static final String LAB_VISIBLE = "labvisible";



    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // Only donothing_tips has an action. Every other operation key falls to the empty default
        // after the parent has handled it.
        switch (operateKey) {
            case "donothing_tips":
                collapseSetting();
            default:
        }
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);

        // 内容展开
        expand();
    }

    private void collapseSetting() {
        IPageCache pageCache = this.getPageCache();
        String visible = pageCache.get(KEY_TIPS_VISIBLE);
        // A missing flag or any value other than "true" counts as collapsed, so the toggle
        // expands. For example, a cached "true" leads to collapse.
        if(SWCStringUtils.isNotEmpty(visible) && Boolean.parseBoolean(visible)) {
            collapse();
        }else{
            expand();
        }
    }

    /**
     * 内容收起
     */
    public void collapse(){
        Label labVisible = (Label)this.getControl(LAB_VISIBLE);
        // If the label control is missing, nothing changes, not even the cached flag, so the
        // stored state still matches the panel.
        if(labVisible == null){
            return;
        }
        labVisible.setText(ResManager.loadKDString("展开", "TipsSetEdit_0", SWC_HSBS_FORMPLUGIN));
        this.getView().setVisible(false, new String[] { AP_TIPS_CONTENT});
        this.getPageCache().put(KEY_TIPS_VISIBLE, Boolean.FALSE.toString());
    }

    /**
     * 内容展开
     */
    public void expand(){
        Label labVisible = (Label)this.getControl(LAB_VISIBLE);
        if(SWCObjectUtils.isEmpty(labVisible)){
            return;
        }
        labVisible.setText(ResManager.loadKDString("收起", "TipsSetEdit_1", SWC_HSBS_FORMPLUGIN));
        this.getView().setVisible(true, new String[] { AP_TIPS_CONTENT});
        this.getPageCache().put(KEY_TIPS_VISIBLE, Boolean.TRUE.toString());
    }

    /**
     * Supplies no tips entries to the parent plugin.
     */
    protected List<TipsInfo> getAllTipsInfo() {
        return Collections.emptyList();
    }


}
