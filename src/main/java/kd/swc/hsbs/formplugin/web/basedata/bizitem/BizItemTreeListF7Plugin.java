/*
 * Builds the category tree for the business item F7 list: a fixed root with id "100000" holds one
 * child per item category, and clicking a node limits the item list to that node's subtree.
 * initializeTree puts the root into both the tree model and the TreeView before loadChildNode adds
 * children to both, and refreshNode and buildTreeListFilter later look nodes up in that same
 * model. When the parent page is hsas_bizdatarecordlist or hpdi_bizdataherizonlist, both the
 * categories shown and the items listed are narrowed to the business item group chosen on that
 * parent page. Otherwise the filterLeftTree custom parameter can narrow categories to those of
 * items that the list filters and org permission allow.
 */
package kd.swc.hsbs.formplugin.web.basedata.bizitem;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCArrayUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCBaseStandardTreeListPlugin;
import kd.swc.hsbs.common.util.TreeUtils;

/**
 * @Description 业务项目树形列表F7界面插件
 */
public final class BizItemTreeListF7Plugin extends SWCBaseStandardTreeListPlugin implements SearchEnterListener, TreeNodeClickListener {

    /**
     * Passed as the level bound in every getTreeNode lookup and also used as the initial capacity
     * of the child node list.
     */
    private static final int CHILDREN_LEVEL = 10;

    public void initializeTree(EventObject eventObject) {
        TreeNode root = initRootNode();
        this.getTreeModel().setRoot(root);
        this.getTreeModel().setCurrentNodeId(root.getId());
        TreeView treeView = this.getView().getControl("treeview");
        treeView.addNode(root);
        // The root must already be in both the model and the view, because loadChildNode attaches
        // the categories under id "100000" in each.
        this.loadChildNode();
        treeView.focusNode(root);
    }

    /**
     * 创建根节点
     * @return 根节点
     */
    private TreeNode initRootNode() {
        TreeNode root = new TreeNode();
        // This id is repeated as a literal in loadChildNode and beforeBindData; changing it here
        // alone would leave the category nodes without their parent.
        root.setId("100000");
        root.setText(ResManager.loadKDString("业务项目类别",
                "TaxItemTreeListF7Plugin_0", "sit-sitbs-formplugin"));
        root.setData("");
        root.setParentid("");
        root.setIsOpened(true);
        return root;
    }

    private void loadChildNode() {
        TreeView treeView = this.getView().getControl("treeview");
        ITreeModel treeModel = this.getTreeModel();
        String parentPageId = this.getView().getFormShowParameter().getParentPageId();
        IFormView parentView = this.getView().getViewNoPlugin(parentPageId);
        TreeMap<String, String> allCategoryData = null;
        // 父页面为业务数据列表时，只加载所选业务项目组中业务项目的类别
        if (parentView != null && (SWCStringUtils.equals(parentView.getEntityId(), "hsas_bizdatarecordlist") || "hpdi_bizdataherizonlist".equals(parentView.getEntityId()))) {
            DynamicObject bizItemGroupObj = parentView.getModel().getDataEntity().getDynamicObject("bizitemgroup");
            if (SWCObjectUtils.isEmpty(bizItemGroupObj)) {
                return;
            }
            allCategoryData = getSelectTaxCategoryData(bizItemGroupObj.getLong("id"));
        } else {
            allCategoryData = this.getAllTaxCategoryData();
        }
        // Either source can return null or an empty map, and then the root stays childless.
        if (allCategoryData == null || allCategoryData.size() == 0) {
            return;
        }
        List<TreeNode> newNodeList = new ArrayList<>(CHILDREN_LEVEL);
        String parentId = "100000";
        // The TreeMap is keyed by the category id string, so children appear in string order of id
        // rather than in the query's number order. A category reached through several items is
        // listed once.
        for (Map.Entry<String, String> entry : allCategoryData.entrySet()) {
            // 创建新节点
            TreeNode node = new TreeNode(parentId, entry.getKey(), entry.getValue());
            newNodeList.add(node);
        }
        // Nodes must go into both the model and the view: refreshNode and buildTreeListFilter read
        // them back from the model, while the TreeView shows them.
        treeModel.addNodes(parentId, newNodeList);
        // 添加节点到treeview对象上
        treeView.addNodes(newNodeList);
    }

    private TreeMap<String, String> getAllTaxCategoryData() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_bizitemcategory");
        TreeMap<String, String> treeMap = new TreeMap<>();
        String selectFields = "id,number,name";
        QFilter filter = null;
        // filterLeftTree limits categories to those of items visible under the list's filters and
        // org permission; without it no id filter is built and every category is queried.
        if (customParams.containsKey("filterLeftTree")) {
            Set<Long> categoryIdList = this.getEffectiveCategoryIdList();
            filter = new QFilter("id", "in", categoryIdList);
        }
        QFilter[] filters = {filter};
        String orderBys = "number asc";
        DynamicObject[] dynamicObjects = helper.query(selectFields, filters, orderBys);
        for (DynamicObject dynamicObject : dynamicObjects) {
            String id = dynamicObject.getString("id");
            String name = dynamicObject.getString("name");
            treeMap.put(id, name);
        }
        return treeMap;
    }

    private TreeMap<String, String> getSelectTaxCategoryData(long bizItemGroupId) {
        SWCDataServiceHelper groupHelper = new SWCDataServiceHelper("hsbs_bizitemgroup");
        TreeMap<String, String> treeMap = new TreeMap<>();
        String selectFields = "entryentity,entryentity.bizitem";
        QFilter groupFilter = new QFilter("id", "=", bizItemGroupId);
        DynamicObject[] bizItemGroupColl = groupHelper.query(selectFields, new QFilter[]{groupFilter});
        if (bizItemGroupColl == null || bizItemGroupColl.length == 0) {
            return null;
        }
        // Item ids come from the group's entry rows, and each item's category is then read. The
        // method returns null when the group or its items are not found, which loadChildNode
        // treats as no children.
        Set<Long> bizItemIdSet = new HashSet<>(16);
        for (DynamicObject bizItemGroupObj : bizItemGroupColl) {
            DynamicObjectCollection entryColl = bizItemGroupObj.getDynamicObjectCollection("entryentity");
            for (DynamicObject entryObj : entryColl) {
                bizItemIdSet.add(entryObj.getLong("bizitem.id"));
            }
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_bizitem");
        QFilter filter = new QFilter("id", "in", bizItemIdSet);
        DynamicObject[] bizItemColl = helper.query("bizitemcategory.id,bizitemcategory.name",
                new QFilter[]{filter}, "bizitemcategory.number asc");
        if (bizItemColl == null || bizItemColl.length == 0) {
            return null;
        }
        for (DynamicObject bizItemObj : bizItemColl) {
            treeMap.put(bizItemObj.getString("bizitemcategory.id"),
                    bizItemObj.getString("bizitemcategory.name"));
        }
        return treeMap;
    }

    @Override
    public void refreshNode(RefreshNodeEvent event) {
        super.refreshNode(event);
        TreeNode root = this.getTreeModel().getRoot();
        String nodeId = (String) event.getNodeId();
        // The node is looked up in the model that loadChildNode filled, and its children are
        // handed back so the view shows the same nodes the model holds.
        TreeNode currNode = root.getTreeNode(nodeId, CHILDREN_LEVEL);
        event.setChildNodes(currNode.getChildren());
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        TreeView treeView = this.getView().getControl("treeview");
        treeView.addTreeNodeClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        TreeView treeView = this.getView().getControl("treeview");
        // Expanding the fixed root id shows the category children on first display.
        treeView.expand("100000");
    }

    public void buildTreeListFilter(BuildTreeListFilterEvent event) {
        TreeNode root = this.getTreeModel().getRoot();
        String currNodeId = (String) event.getNodeId();
        TreeNode currNode = root.getTreeNode(currNodeId, CHILDREN_LEVEL);
        // Items are kept when their category id is among the ids TreeUtils.getSubNodes returns for
        // the clicked node.
        List<Long> childIds = TreeUtils.getSubNodes(currNode);
        QFilter filter = new QFilter("bizitemcategory.id", "in", childIds);
        String parentPageId = this.getView().getFormShowParameter().getParentPageId();
        IFormView parentView = this.getView().getViewNoPlugin(parentPageId);
        // Same parent-page test as loadChildNode, so listed items stay within the selected group;
        // with no group, or a group without entries, only the category filter applies.
        if (parentView != null && (SWCStringUtils.equals(parentView.getEntityId(), "hsas_bizdatarecordlist") || "hpdi_bizdataherizonlist".equals(parentView.getEntityId()))) {
            DynamicObject bizItemGroupObj = parentView.getModel().getDataEntity().getDynamicObject("bizitemgroup");
            if (!SWCObjectUtils.isEmpty(bizItemGroupObj)) {
                long bizItemGroupId = bizItemGroupObj.getLong("id");
                QFilter selectFilter = this.buildFilterByBizItemGroupId(bizItemGroupId);
                if (selectFilter != null) {
                    filter.and(selectFilter);
                }
            }
        }
        event.addQFilter(filter);
        event.setCancel(true);
    }

    private QFilter buildFilterByBizItemGroupId(long bizItemGroupId) {
        SWCDataServiceHelper groupHelper = new SWCDataServiceHelper("hsbs_bizitemgroup");
        String selectFields = "entryentity,entryentity.bizitem";
        QFilter groupFilter = new QFilter("id", "=", bizItemGroupId);
        DynamicObject[] bizItemGroupColl = groupHelper.query(selectFields, new QFilter[]{groupFilter});
        if (bizItemGroupColl == null || bizItemGroupColl.length == 0) {
            return null;
        }
        Set<Long> bizItemIdSet = new HashSet<>(16);
        for (DynamicObject bizItemGroupObj : bizItemGroupColl) {
            DynamicObjectCollection entryColl = bizItemGroupObj.getDynamicObjectCollection("entryentity");
            for (DynamicObject entryObj : entryColl) {
                bizItemIdSet.add(entryObj.getLong("bizitem.id"));
            }
        }
        // An empty id set gives null instead of an id-in filter over nothing, so the caller adds
        // no group restriction.
        if (bizItemIdSet.size() > 0) {
            return new QFilter("id", "in", bizItemIdSet);
        }
        return null;
    }

    private Set<Long> getEffectiveCategoryIdList() {
        Set<Long> categoryIdList = new HashSet<>(16);
        QFilter orgFilter = this.getBizItemOrgFilter();
        // The list's own filter parameter supplies the base conditions, and the org filter is
        // appended to that returned list before item categories are queried.
        List<QFilter> filters = ((ListShowParameter) this.getView().getFormShowParameter()).getListFilterParameter().getQFilters();
        filters.add(orgFilter);
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_bizitem");
        DynamicObject[] bizItemArr = helper.query("bizitemcategory.id", filters.toArray(new QFilter[0]));
        if (!SWCArrayUtils.isEmpty(bizItemArr)) {
            for (DynamicObject bizItem : bizItemArr) {
                categoryIdList.add(bizItem.getLong("bizitemcategory.id"));
            }
        }
        return categoryIdList;
    }

    private QFilter getBizItemOrgFilter() {
        String entityName = ((IListView) this.getView()).getBillFormId();
        HasPermOrgResult hasPermOrgResult = SWCPermissionServiceHelper.getPermOrgs(getCheckRightAppId("/UHLXNRR9KPZ"),
                entityName, "47150e89000000ac");
        // Same permission lookup as the list plugin's category filter, but applied to hsbs_bizitem
        // base data; full-org permission returns 1 = 1, so every item passes.
        if (hasPermOrgResult.hasAllOrgPerm()) {
            return new QFilter("1", "=", 1);
        }
        List<Long> allOrgList = hasPermOrgResult.getHasPermOrgs();
        QFilter orgFilter = SWCPermissionServiceHelper.getBaseDataFilter("hsbs_bizitem", allOrgList, true);
        return orgFilter;
    }
}
