/*
 * Reads and writes stored business item groups for the group's form and list. getStyleSettingById
 * gives the stored import and view style of a group; updateSuccessAuditDatas marks the groups
 * whose audit succeeded as audited, which locks their period type and style afterwards.
 */
package kd.swc.hsbs;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public final class BizItemGroupServiceHelper {

    /**
     * 业务项目组
     */
    private static final String HSBS_BIZITEMGROUP = "hsbs_bizitemgroup";

    /**
     * 获取业务项目组的导入及查看样式设置
     *
     * @param bizItemGroupId 业务项目组id
     * @return 导入及查看样式设置，业务项目组不存在时为null
     */
    public DynamicObject getStyleSettingById(Long bizItemGroupId) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(HSBS_BIZITEMGROUP);
        return helper.queryOriginalOne("modeltype,sysfillcurrency,currencyfilltype",
                new QFilter[]{new QFilter("id", "=", bizItemGroupId)});
    }

    /**
     * 审核成功的业务项目组标记为已审核
     *
     * @param bizItemGroupIds 审核成功的业务项目组id
     */
    public void updateSuccessAuditDatas(List<Long> bizItemGroupIds) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(HSBS_BIZITEMGROUP);
        DynamicObject[] bizItemGroups = helper.query("id,isaudit", new QFilter[]{new QFilter("id", "in", bizItemGroupIds)});
        for (DynamicObject bizItemGroup : bizItemGroups) {
            bizItemGroup.set("isaudit", "1");
        }
        helper.update(bizItemGroups);
    }
}
