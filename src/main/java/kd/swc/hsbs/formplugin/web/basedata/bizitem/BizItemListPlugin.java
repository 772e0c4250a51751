/*
 * Drives the business item list: rows whose classification is "1" are hidden unless the list was
 * opened from hsas_accumulator, and the category column filter and the F7 picker are limited to
 * categories the user's org permission allows. Both hooks share bizBizItemcategoryFilter, so the
 * category permission is the same whether the user filters a column or picks from the pop-up. On
 * export, each item is reloaded through BizItemService, and its data type, scale and null flags
 * decide how the max and min bounds are written.
 */
package kd.swc.hsbs.formplugin.web.basedata.bizitem;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.util.StringUtils;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.enums.SWCStorageType;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;
import kd.swc.hsbs.service.BizItemService;

/**
 * @Description 业务项目基础数据列表界面插件
 */
public final class BizItemListPlugin extends SWCDataBaseList {

    @Override
    public void setFilter(SetFilterEvent evt) {
        ListShowParameter parameter = (ListShowParameter) getView().getFormShowParameter();
        // Together the two tests mean the classification filter is added for any parent form id
        // other than hsas_accumulator, including an empty or null one.
        if (!SWCStringUtils.isNotEmpty(parameter.getParentFormId()) || !"hsas_accumulator".equals(parameter.getParentFormId())) {
            evt.getQFilters().add(this.getClassificationFilter());
        }
    }

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
        String fieldName = args.getFieldName();
        List<QFilter> filters = args.getQFilters();
        // Only the category name column gets the permission filter; other columns keep what the
        // base class added.
        switch (fieldName) {
            case "bizitemcategory.name":
                filters.add(this.bizBizItemcategoryFilter());
                break;
            default:
                break;
        }
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        List<QFilter> filters = args.getQfilters();
        // Mirrors filterColumnSetFilter, so the F7 opened from the filter container offers the
        // same permitted categories as the column filter.
        switch (fieldName) {
            case "bizitemcategory.name":
                filters.add(this.bizBizItemcategoryFilter());
                break;
            default:
                break;
        }
    }

    public void afterQueryOfExport(AfterQueryOfExportEvent event) {
        DynamicObject[] queryValues = event.getQueryValues();
        Set<Long> bizItemIdSet = new HashSet<>(16);
        for (DynamicObject object : queryValues) {
            Long bizItemId = object.getLong("id");
            bizItemIdSet.add(bizItemId);
        }
        if (bizItemIdSet.size() == 0) {
            return;
        }

        BizItemService service = new BizItemService();
        Map<Long, DynamicObject> bizItemMap = service.getBizItemInfoById(bizItemIdSet);
        // Rows whose id has no entry in the map keep their queried values.
        if (bizItemMap == null || bizItemMap.size() == 0) {
            return;
        }
        for (DynamicObject object : queryValues) {
            Long bizItemId = object.getLong("id");
            DynamicObject bizItemObj = bizItemMap.get(bizItemId);
            if (SWCObjectUtils.isEmpty(bizItemObj)) {
                continue;
            }

            String storageType = bizItemObj.getString("datatype.storagetype");
            // Only numeric-storage items have bounds reformatted; other data types keep the
            // exported values.
            if (!SWCStringUtils.equals(storageType, SWCStorageType.NUM.getCode())) {
                continue;
            }

            String scaleLimit = bizItemObj.getString("scalelimit");
            // Scale falls back to 10 when scalelimit is blank; e.g. maxvalue 12.345 exports as
            // "12.35" with scalelimit 2, or as "12.3450000000" with no scalelimit.
            int scale = 10;
            if (StringUtils.isNotEmpty(scaleLimit)) {
                scale = Integer.parseInt(scaleLimit);
            }

            BigDecimal maxValue = bizItemObj.getBigDecimal("maxvalue");
            BigDecimal minValue = bizItemObj.getBigDecimal("minvalue");

            // A bound is written only when its null flag is false and a value exists;
            // toPlainString keeps the text free of exponent notation such as 1E+3.
            if (!bizItemObj.getBoolean("ismaxvalnull") && (maxValue != null)) {
                object.set("inputmaxval", maxValue.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString());
            }

            if (!bizItemObj.getBoolean("isminvalnull") && (minValue != null)) {
                object.set("inputminval", minValue.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString());
            }
        }
    }

    /**
     * 业务项目类别的组织权限过滤
     *
     * @return QFilter
     */
    private QFilter bizBizItemcategoryFilter() {
        String entityName = ((IListView) this.getView()).getBillFormId();
        // Permission is read for this list's entity with a fixed app id and permission item;
        // full-org permission gives a 1 = 1 filter matching every category, otherwise
        // hsbs_bizitemcategory base data is limited to the permitted org ids.
        HasPermOrgResult hasPermOrgResult = SWCPermissionServiceHelper.getPermOrgs(getCheckRightAppId("/UHLXNRR9KPZ"),
                entityName, "47150e89000000ac");
        if (hasPermOrgResult.hasAllOrgPerm()) {
            return new QFilter("1", "=", 1);
        }
        List<Long> allOrgList = hasPermOrgResult.getHasPermOrgs();
        QFilter orgFilter = SWCPermissionServiceHelper.getBaseDataFilter("hsbs_bizitemcategory", allOrgList, true);
        return orgFilter;
    }
    private QFilter getClassificationFilter() {
        // Excludes records whose classification equals "1"; only setFilter uses it.
        return new QFilter("classification", "!=", "1");
    }
}
