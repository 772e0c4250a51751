/*
 * Fills the result dialog shown after periods are generated, using only the custom parameters
 * passed with the form. The Boolean "operationResult" picks the layout. On success, the failure
 * panels are hidden and three HTML controls show a summary line plus the first and last generated
 * periods. On failure, the success panel is hidden and the supplied failure messages are shown.
 */
package kd.swc.hsbs.formplugin.web.basedata.cal;

import java.text.MessageFormat;
import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Html;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 生成结果提示
 *
 */
public final class GenerateResultPlugin extends AbstractFormPlugin {

    /**
     * Keys of the HTML controls for the success summary, the first period and the last period;
     * fcontent is the control that holds the failure text.
     */
    private static final String TITLE_HTML_AP = "titlehtmlap";
    private static final String FIRST_PERIOD_HTML_AP = "firstperiodhtmlap";
    private static final String LAST_PERIOD_HTML_AP = "lastperiodhtmlap";
    private static final String fcontent = "fcontent";

    /**
     * 初始化成功或失败的不同提示
     *
     * @param eventObject
     */
    @Override
    public void afterCreateNewData(EventObject eventObject) {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Label label = this.getControl("head");
        label.setText((String) parameter.getCustomParam("title"));
        // 判断结果成功或失败
        boolean operationResult = (Boolean) parameter.getCustomParam("operationResult");
        if (operationResult) {
            getView().setVisible(false, "failflexap", "flexpanelap11");
            // 成功
            Html titleHtmlAp = this.getControl(TITLE_HTML_AP);
            // The placeholders take markup and values in order: {0} opens the block, {1} is the
            // bold start date, {2} is the bold row count and {3} closes the block. With a row
            // count of 12, the line says 12 periods were generated from the start date.
            titleHtmlAp.setConent(
                    MessageFormat.format(ResManager.loadKDString("{0}自{1}开始生成期间，共{2}期。{3}",
                            "GenerateResultPlugin_0", "swc-hsbs-formplugin", new Object[0]),
                            "<div style='margin-bottom:4px;'><span style='font-size:14px;color:#666666'>",
                            "<span style='font-family: MicrosoftYaHei-Bold;font-size:14px;font-weight: bold;margin-left: 5px;margin-right: 5px;color:#212121'>"
                                    + parameter.getCustomParam("startDate") + "</span>",
                            "<span style='font-family: MicrosoftYaHei-Bold;font-size:14px;font-weight: bold;margin-left: 5px;margin-right: 5px;color:#212121'>"
                                    + parameter.getCustomParam("rowcount") + "</span>",
                            "</span></div>"));

            Html firstPeriodHtmlAp = this.getControl(FIRST_PERIOD_HTML_AP);
            // Each period map must hold "startdate" and "enddate" entries, which are shown in bold
            // as start~end.
            Map<String, String> firstPeriod = (Map<String, String>) parameter.getCustomParam("firstPeriod");
            firstPeriodHtmlAp.setConent("<div style='margin-bottom:4px;color:#212121'>" + "<span style='font-family: MicrosoftYaHei-Bold;font-weight: bold;font-size:16px;color:#212121'>"
                    + firstPeriod.get("startdate") + '~' + "</span>"
                    + "<span style='font-family: MicrosoftYaHei-Bold;font-weight: bold;font-size:16px;color:#212121'>" + firstPeriod.get("enddate")
                    + "</span>" + "</span>" + "</div>");

            Html lastPeriodHtmlAp = this.getControl(LAST_PERIOD_HTML_AP);
            Map<String, String> lastPeriod = (Map<String, String>) parameter.getCustomParam("lastPeriod");
            lastPeriodHtmlAp.setConent("<div style='margin-bottom:4px;color:#212121'>" + "<span style='font-family: MicrosoftYaHei-Bold;font-weight: bold;font-size:16px;color:#212121'>"
                    + lastPeriod.get("startdate") + '~' + "</span>"
                    + "<span style='font-family: MicrosoftYaHei-Bold;font-weight: bold;font-size:16px;color:#212121'>" + lastPeriod.get("enddate")
                    + "</span>" + "</span>" + "</div>");
        } else {
            this.getView().setVisible(false, "successfelxap");
            Html content = this.getControl(fcontent);
            // The failure text is set as HTML content exactly as passed, so any markup it needs
            // comes from the caller.
            content.setConent((String) parameter.getCustomParam("failMessages"));
        }
    }
}
