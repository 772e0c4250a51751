/*
 * Reads the tree of structure-instance tag categories. getParentId gives the id of a category's
 * parent, or 0 when the category has none or does not exist.
 */
package kd.swc.hsbs.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public final class StruTagCatServiceHelper {

    /**
     * 结构化实例标签类别
     */
    private static final String HSBS_STRUINSCATEGORY = "hsbs_struinscategory";

    /**
     * 获取类别的上级类别id
     *
     * @param categoryId 类别id
     */
    public static long getParentId(long categoryId) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(HSBS_STRUINSCATEGORY);
        DynamicObject category = helper.queryOriginalOne("parent.id", new QFilter("id", "=", categoryId).toArray());
        return category == null ? 0L : category.getLong("parent.id");
    }
}
