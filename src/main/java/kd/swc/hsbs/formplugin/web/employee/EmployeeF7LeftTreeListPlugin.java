/*
 * Backs an employee F7 with a tree on the left and a list on the right. The tree is built from the
 * administrative org structure, and clicking a node limits the list to employees of that node's
 * orgs. When IEmployeeF7TreeListExtPlugin extensions are present, they supply the org set instead.
 * Every list query also gets a not-deleted filter, and three specific forms get a current-version
 * filter. Position F7s additionally get a business-status reset when the page cache flag
 * showeffect is true.
 */
package kd.swc.hsbs.formplugin.web.employee;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.constants.org.OrgTreeDynEnum;
import kd.hr.hbp.common.util.org.model.OrgTreeModel;
import kd.hr.hbp.formplugin.web.org.template.AdminOrgTreeListTemplate;
import kd.sdk.hr.hrpi.business.extpoint.employeecontrol.F7TreeExtEventArgs;
import kd.sdk.hr.hrpi.business.extpoint.employeecontrol.IEmployeeF7TreeListExtPlugin;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 *  人员F7参照(返回人员主档)左树右列表插件
 */
public final class EmployeeF7LeftTreeListPlugin extends AdminOrgTreeListTemplate implements IEmployeeF7ListPlugin {

    private static final Log LOGGER = LogFactory.getLog(EmployeeF7LeftTreeListPlugin.class);

    public EmployeeF7LeftTreeListPlugin() {
        super(new OrgTreeModel(OrgTreeDynEnum.ADMIN_STRUCT.getDynEntity(),
                OrgTreeDynEnum.ADMIN_MAIN_ENTITY.getDynEntity(), true,
                Boolean.TRUE, false));
    }

    public static void buildEmpEewF7Filter(String billFormId,List<QFilter> qFilters){
        // Does nothing for an empty form id or a null list. Otherwise it appends to the caller's
        // list.
        if(SWCStringUtils.isEmpty(billFormId) || qFilters == null){
            return ;
        }
        //重新生成F7特殊场景过滤
        if("hsbs_employeorgquerlistf7".equals(billFormId) || "hsbs_employeef7querylist".equals(billFormId) || "hsbs_employeequery".equals(billFormId)){
            qFilters.add(new QFilter("iscurrentversion","=","1"));
        }
    }

    public static QFilter buildNotDeletedQFilter() {
        // The compared value is the character '0'.
        return new QFilter("isdeleted", "=", '0');
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        BillList billList = getView().getControl("billlistap");
        billList.addListRowClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // isshoweffect is hidden on every list, before the position-F7 specific setup runs.
        getView().setVisible(false,"isshoweffect");
        if(getView() instanceof ListView && isEmpPosF7(((ListView) getView()).getBillFormId()) ) {
            afterCreateNewData((ListView) getView());
        }

    }

    protected QFilter buildNodeClickFilter(BuildTreeListFilterEvent filterEvent) {
        // 左树右单据列表选中节点时，刷新F7列表
        List<Long> allOrgBoIdList = super.getAllOrgBoIdListFast();

        String billFormId = null;
        if(getView() instanceof ListView) {
            billFormId = ((ListView) getView()).getBillFormId();
        }
        // The extension path runs even when allOrgBoIdList is null and passes it on unchanged. The
        // null check below guards only the built-in filter.
        if (!CollectionUtils.isEmpty(this.getPluginProxy().getPlugins())) {
            // 存在扩展插件时走扩展逻辑
            return getExtQFilter(allOrgBoIdList);
        } else {
            if (allOrgBoIdList == null) {
                LOGGER.info("buildNodeClickFilter,allOrgBoIdList is null.");
                return null;
            }
            // The two position-based F7 forms filter through the admin org of the
            // hsbs_empposorgrel relation. Every other form filters on adminorg.id directly.
            if("hsbs_employeef7querylist".equals(billFormId) || "hsbs_empposf7querylist".equals(billFormId)){
                return new QFilter("hsbs_empposorgrel.adminorg.id", "in", allOrgBoIdList);
            }
            return new QFilter("adminorg.id", "in", allOrgBoIdList);
        }
    }

    private HRPluginProxy<IEmployeeF7TreeListExtPlugin> getPluginProxy() {
        // A new proxy is built on each call, and both the check above and getExtQFilter call this
        // method.
        return new HRPluginProxy<>(null, IEmployeeF7TreeListExtPlugin.class,
                "kd.sdk.hr.hrpi.business.extpoint.employeecontrol.IEmployeeF7TreeListExtPlugin", null);
    }

    private QFilter getExtQFilter(List<Long> allOrgBoIdList) {
        Object currentNodId = this.getTreeModel().getCurrentNodeId();
        if (currentNodId == null) {
            return null;
        }
        // 按组织维度找人
        QFilter qFilter = null;
        // The node id passes through its string form into Long, so a non-numeric node id would
        // throw.
        Long nodeId = Long.valueOf(currentNodId.toString());
        F7TreeExtEventArgs param = new F7TreeExtEventArgs(nodeId, allOrgBoIdList);
        // The result set is created before the plugins run so they can add org ids to it. The
        // value returned by callReplace is ignored.
        param.setRetOrgSet(new HashSet<>(16));
        getPluginProxy().callReplace(plugin -> {
            plugin.onGetOrgSetByCurrentNode(param);
            return null;
        });

        List<Set<Long>> orgSetList = new ArrayList<>(10);
        orgSetList.add(param.getRetOrgSet());
        // If no plugin added an org, the set is empty and this method returns null rather than an
        // empty in-list filter.
        if (!CollectionUtils.isEmpty(orgSetList) && !CollectionUtils.isEmpty(orgSetList.get(0))) {
            qFilter = new QFilter("adminorg.id", "in", orgSetList.get(0));
        }
        return qFilter;
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        if(getView() instanceof ListView) {
            String billFormId = ((ListView) getView()).getBillFormId();
            String showStr = getView().getPageCache().get("showeffect");
            // showeffect is stored in the page cache as text. A missing value is skipped, and
            // Boolean.parseBoolean accepts only a case-insensitive true.
            if(isEmpPosF7(billFormId) && showStr != null && Boolean.parseBoolean(showStr)){
                reSetBusStatusFilter(e);
            }
            buildEmpEewF7Filter(billFormId,e.getQFilters());
            // Both filters are appended after the base template's setFilter has run, so they apply
            // on top of its filters.
            e.getQFilters().add(buildNotDeletedQFilter());
        }
    }

    public void propertyChanged(PropertyChangedArgs args) {
        if(getView() instanceof ListView) {
            changedBillList(args,(ListView)getView());
        }
    }


}
