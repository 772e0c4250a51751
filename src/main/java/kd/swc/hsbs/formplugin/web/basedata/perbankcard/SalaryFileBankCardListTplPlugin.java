/*
 * Toggles whether deleted bank card rows are shown, using two toolbar buttons and the custom form
 * parameter del_show_policy. On first bind, beforeBindData sets the policy to hide. Each button
 * click flips the policy and swaps which button is visible. It then caches the show parameter and
 * refreshes, so the reload runs with the new value. afterBindData reads the status and isOnlyView
 * custom parameters to decide whether the new button is shown.
 */
package kd.swc.hsbs.formplugin.web.basedata.perbankcard;

import java.util.EventObject;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 薪酬档案——银行卡列表模板插件
 */
public final class SalaryFileBankCardListTplPlugin extends AbstractFormPlugin {
    private static final Log logger = LogFactory.getLog(SalaryFileBankCardListTplPlugin.class);

    /**
     * Toolbar item keys; of the hide and show buttons, only one is left visible after each click.
     */
    private static final String ADVBAR_NEW = "advconbaritemapnew";
    private static final String ADVBAR_HIDEDEL  = "advconbaritemaphidedel";
    private static final String ADVBAR_SHOWDEL  = "advconbaritemapshowdel";
    // 已删除数据的显示策略：hide / show
    private static final String PARAM_DEL_SHOW_POLICY = "del_show_policy";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);

        // Registers the toolbar that holds these buttons, so their clicks reach itemClick.
        this.addItemClickListeners("advcontoolbarap");
    }

    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        switch (key) {
            case ADVBAR_HIDEDEL:
                // Hide clicked: this button is hidden, its counterpart shown, and the policy
                // becomes "hide".
                getView().setVisible(Boolean.FALSE, new String[]{ADVBAR_HIDEDEL});
                getView().setVisible(true, new String[]{ADVBAR_SHOWDEL});
                getView().getFormShowParameter().setCustomParam(PARAM_DEL_SHOW_POLICY, "hide");
                // The changed parameter is cached before refresh is invoked, so the stored show
                // parameter already holds the new policy when the list reloads.
                getView().cacheFormShowParameter();
                getView().invokeOperation("refresh");
                break;
            case ADVBAR_SHOWDEL:
                // Show clicked: the mirror of the hide branch, recording "show".
                getView().setVisible(Boolean.FALSE, new String[]{ADVBAR_SHOWDEL});
                getView().setVisible(true, new String[]{ADVBAR_HIDEDEL});
                getView().getFormShowParameter().setCustomParam(PARAM_DEL_SHOW_POLICY, "show");
                getView().cacheFormShowParameter();
                getView().invokeOperation("refresh");
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        // Runs only when the policy is absent, as on first open. The default is hide, so the hide
        // button is hidden and the show button is the one offered.
        if (!getView().getFormShowParameter().getCustomParams()
                .containsKey(PARAM_DEL_SHOW_POLICY)) {
            getView().setVisible(Boolean.FALSE, ADVBAR_HIDEDEL);
            getView().getFormShowParameter().setCustomParam(PARAM_DEL_SHOW_POLICY, "hide");
            getView().cacheFormShowParameter();
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        String statusJudge = (String) getView().getFormShowParameter().getCustomParam("status");
        logger.info("FileMultiDataListPlugin.afterBindData...statusJudge...1...statusJudge={}", statusJudge);
        String isOnlyView = (String)getView().getFormShowParameter().getCustomParam("isOnlyView");
        // When isOnlyView is "true", the status is forced to B, so a view-only open takes the same
        // branch as A whatever status was passed.
        if ("true".equals(isOnlyView)) {
            logger.info("FileMultiDataListPlugin.afterBindData...2...isOnlyView={}", isOnlyView);
            statusJudge = "B";
        }
        logger.info("FileMultiDataListPlugin.afterBindData...statusJudge...3...statusJudge={}", statusJudge);
        switch (statusJudge) {
            case "A":
            case "B":
                showView();
                break;
            // Only status C makes the new button visible; A, B and any other value go to showView.
            case "C":
                getView().setVisible(true, ADVBAR_NEW);
                break;
            default:
                showView();
                break;
        }

    }

    private void showView() {

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // 操作成功后，直接返回
        if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            return;
        }

    }

}
