/*
 * Reads business items and business item properties for the business item forms.
 * getBizItemInfoById gives each item with its data type, scale limit and bounds, keyed by id, for
 * the list's export; batchGetBizItemPropDataLen gives the data length of each property, keyed by
 * id, for the property rows of the edit form.
 */
package kd.swc.hsbs.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public final class BizItemService {

    /**
     * 业务项目
     */
    private static final String HSBS_BIZITEM = "hsbs_bizitem";

    /**
     * 业务项目属性
     */
    private static final String HSBS_BIZITEMPROP = "hsbs_bizitemprop";

    /**
     * 根据业务项目id获取业务项目信息
     *
     * @param bizItemIds 业务项目id
     * @return 业务项目id与业务项目的映射
     */
    public Map<Long, DynamicObject> getBizItemInfoById(Set<Long> bizItemIds) {
        Map<Long, DynamicObject> bizItemMap = new HashMap<>(16);
        if (bizItemIds == null || bizItemIds.isEmpty()) {
            return bizItemMap;
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper(HSBS_BIZITEM);
        DynamicObject[] bizItems = helper.query("id,datatype.storagetype,scalelimit,maxvalue,minvalue,ismaxvalnull,isminvalnull",
                new QFilter[]{new QFilter("id", "in", bizItemIds)});
        for (DynamicObject bizItem : bizItems) {
            bizItemMap.put(bizItem.getLong("id"), bizItem);
        }
        return bizItemMap;
    }

    /**
     * 批量获取业务项目属性的数据长度
     *
     * @param bizItemPropIds 业务项目属性id
     * @return 业务项目属性id与数据长度的映射，未设置长度的属性不在其中
     */
    public Map<Long, Integer> batchGetBizItemPropDataLen(List<Long> bizItemPropIds) {
        Map<Long, Integer> dataLenMap = new HashMap<>(16);
        if (bizItemPropIds == null || bizItemPropIds.isEmpty()) {
            return dataLenMap;
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper(HSBS_BIZITEMPROP);
        DynamicObject[] bizItemProps = helper.query("id,datalength", new QFilter[]{new QFilter("id", "in", bizItemPropIds)});
        for (DynamicObject bizItemProp : bizItemProps) {
            Object dataLength = bizItemProp.get("datalength");
            if (dataLength != null) {
                dataLenMap.put(bizItemProp.getLong("id"), Integer.valueOf(bizItemProp.getInt("datalength")));
            }
        }
        return dataLenMap;
    }
}
