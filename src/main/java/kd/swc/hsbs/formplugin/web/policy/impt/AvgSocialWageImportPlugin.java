/*
 * Tags every operation run during an average social wage import with an operationSource variable
 * of operationSourceImport, so that downstream operation code can tell import calls apart from
 * saves made on the edit page.
 */
package kd.swc.hsbs.formplugin.web.policy.impt;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.swc.hsbs.common.constants.PolicyDataConstants;

/**
 * 平均社会工资的导入插件: 为操作标记来源为导入, 以区分出是哪个场景的调用
 */
public class AvgSocialWageImportPlugin implements HRImportPlugin, PolicyDataConstants {

    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        HRImportPlugin.super.beforeCallOperation(args);
        Map<String, OperateOption> operateOptions = args.getOperateOptions();
        // When the import supplies no option map, nothing is tagged; otherwise every operation key
        // receives the same tag.
        if (operateOptions != null) {
            operateOptions.forEach((key, operateOption) -> operateOption.setVariableValue("operationSource", "operationSourceImport"));
        }
    }
}
