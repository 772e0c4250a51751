/*
 * Lets a user pick a field of the hcdm_decadjrecord entity as an adjustment item's "adjproperty"
 * value. Clicking the adjproperty control builds that entity's field tree and prunes fields
 * already used by hsbs_adjproperty records or absent from the property map's codeMap. It caches
 * that map in the page cache and opens hsbs_field as a modal picker. When the picker closes,
 * closedCallBack reads the map back (falling back to AdjFetchHelper if the cache is empty). It
 * ignores unknown or id-typed fields and writes the chosen key to the model.
 */
package kd.swc.hsbs.formplugin.web.basedata.adjproperty;

import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.designer.query.QueryEntityParseHelper;
import kd.bos.designer.query.QueryEntityTreeBuildParameter;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.JSONUtils;
import kd.swc.hsbp.business.adjfetch.AdjFetchHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

import org.apache.commons.lang.exception.ExceptionUtils;

/*
 * @Description: 调整项编辑动态表单插件
 */
public final class AdjPropertyEdit extends SWCDataBaseEdit {
    private static final Log logger = LogFactory.getLog(AdjPropertyEdit.class);
    /**
     * Regex for a literal dot, for use with String.split.
     */
    public static final String SHOW_FILED_SPLIT = "\\.";

    @Override
    public void registerListener(EventObject eventObject){
        super.registerListener(eventObject);
        // Routes clicks on the adjproperty control to click, which opens the field picker.
        this.addClickListeners(new String[] {"adjproperty"});
    }

    public void loadData(LoadDataEventArgs e) {
        super.afterBindData(e);
    }

    @Override
    public void afterBindData(EventObject e){
        super.afterBindData(e);

        String enable = (String) getModel().getValue("enable");
        // Any enable value other than "10", null included, puts the whole view in view status.
        if (!SWCStringUtils.equals(enable, "10")){
            getView().setStatus(OperationStatus.VIEW);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Control keys are lower-cased before comparison.
        String key = ((Control)evt.getSource()).getKey().toLowerCase();
        if("adjproperty".equals(key)){
            openFieldTreeAddForm();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        // 回填“调整项字段”
        if ("adjproperty".equals(closedCallBackEvent.getActionId())){
            String field = (String) closedCallBackEvent.getReturnData();
            if (SWCStringUtils.isEmpty(field)){
                return;
            }
            // Drops everything up to and including the first dot, plus the last character. For
            // example, "p.q.r}" becomes "q.r", which is the form used as keys in nameMap and
            // codeMap.
            field = field.substring(field.indexOf(".") + 1, field.length() - 1);
            // 检查字段在留痕记录实体是否存在、字段是否为id类型
            Map<String, String> fieldNameMap = assemblePropertyMap().get("nameMap");
            Map<String, String> dataTypeMap = assemblePropertyMap().get("codeMap");
            String name = fieldNameMap.get(field);
            String dataType = dataTypeMap.get(field);
            // A field without both a name and a type, or typed "id", is ignored, and the previous
            // adjproperty value stays.
            if (name == null || dataType == null || SWCStringUtils.equals("id", dataType)){
                return;
            }
            this.getModel().setValue("adjproperty", field);
        }
    }

    /**
     * 从页面缓存或AdjFetchHelper获取留痕实体字段名称、字段代码、字段类型的Map集合
     * @return Map<String, Map<String, String>>
     * 留痕实体字段名称、字段代码、字段类型的Map集合
     */
    private Map<String, Map<String, String>> assemblePropertyMap(){
        Map<String, Map<String, String>> propertyMap = new HashMap<>(16);
        try {
            // Parses the JSON cached by getTreeNodes; a parse failure is logged and rethrown as
            // KDBizException carrying the full stack trace.
            propertyMap = (Map<String, Map<String, String>>) JSONUtils.cast(this.getPageCache().get("propertyMapStr"), Map.class);
        } catch (Exception e) {
            logger.error("AdjPropertyEdit_assemblePropertyMap_error", e);
            throw new KDBizException(ExceptionUtils.getFullStackTrace(e));
        }
        // An empty cached map triggers a fresh load from AdjFetchHelper.
        if (propertyMap.size() == 0){
            propertyMap = AdjFetchHelper.getPropertyClassMap();
        }
        return  propertyMap;
    }

    private void openFieldTreeAddForm(){
        SWCDataServiceHelper adjPropertyDataServiceHelper = new SWCDataServiceHelper("hsbs_adjproperty");
        // Loads the adjproperty value of every hsbs_adjproperty record, since no filter is given.
        // Each value is then prefixed with "hcdm_decadjrecord." so it matches leaf node ids in the
        // tree.
        DynamicObjectCollection adjPropertys = adjPropertyDataServiceHelper.queryOriginalCollection("adjproperty", new QFilter[0]);
        // 已添加的调整项字段
        Set<String> fieldSet = adjPropertys.stream().map(
                adjProperty -> "hcdm_decadjrecord" + "." + adjProperty.getString("adjproperty"))
                .collect(Collectors.toSet());
        // 获取待添加字段树形结构
        boolean showId = false;
        // With showId false, primary key fields are left out of the tree.
        TreeNode fieldTreeNode = this.getTreeNodes(fieldSet, showId);
        // If pruning leaves nothing to offer, a tip is shown and no picker opens.
        if (ObjectUtils.isEmpty(fieldTreeNode.getChildren())){
            this.getView().showTipNotification(ResManager.loadKDString("暂无可添加字段。", "FetchConfigEdit_12", "swc-hsbs-formplugin", new Object[0]));
            return;
        }
        // 弹出字段树形结构
        this.showQueryForm(fieldTreeNode);
    }

    /**
     * 展示查询表单，查询表单使用hsbs_field表单
     * @param entityFieldTreeNode -实体与实体字段集合树
     */
    private void showQueryForm(final TreeNode entityFieldTreeNode){

        final FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hsbs_field");
        // The tree reaches hsbs_field as JSON in the "treenodes" custom parameter, with "ismulti"
        // set to "false".
        final String nodesJson = SerializationUtils.toJsonString(entityFieldTreeNode);
        showParameter.getCustomParams().put("treenodes", nodesJson);
        showParameter.getCustomParams().put("ismulti", "false");
        // The action id "adjproperty" routes the returned selection to closedCallBack.
        showParameter.setCloseCallBack(new CloseCallBack(this, "adjproperty"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        getView().showForm(showParameter);
    }

    private TreeNode getTreeNodes(Set<String> fieldSet, boolean showId){
        MainEntityType mainEntity = EntityMetadataCache.getDataEntityType("hcdm_decadjrecord");
        // A query entity type is replaced by the entity whose name it carries before the tree is
        // built.
        if ((Object) mainEntity instanceof QueryEntityType) {
            mainEntity = EntityMetadataCache.getDataEntityType(((QueryEntityType) (Object) mainEntity).getEntityName());
        }

        Map<String, Map<String, String>> propertyMap = AdjFetchHelper.getPropertyClassMap();
        try {
            // Caches the map as JSON so closedCallBack can validate the selection from the page
            // cache. A serialisation error is logged and rethrown as KDBizException.
            this.getPageCache().put("propertyMapStr", JSONUtils.toString(propertyMap));
        } catch (Exception e) {
            logger.error("AdjPropertyEdit_getTreeNodes_error", e);
            throw new KDBizException(ExceptionUtils.getFullStackTrace(e));
        }
        // 实体字段树
        TreeNode parentEntityFieldTreeNode = buildTreeNodesByEntityType(mainEntity, showId);
        // Only codeMap, which maps field keys to data types, takes part in pruning.
        filterFields(parentEntityFieldTreeNode, fieldSet, propertyMap.get("codeMap"));

        return parentEntityFieldTreeNode;
    }

    /**
     * 根据实体类型（如单据实体等）生成该实体树形结构
     * @param mainEntityType - 实体实类型
     * @param showId -是否包含主键字段
     * @return TreeNode
     */
    private static TreeNode buildTreeNodesByEntityType(MainEntityType mainEntityType, final boolean showId) {
        // 树构建参数
        QueryEntityTreeBuildParameter parameter = new QueryEntityTreeBuildParameter(mainEntityType);
        // Primary-key inclusion follows showId, and non-physical fields are included; ".id" and
        // showId are also passed to the tree builder.
        parameter.setIncludePKField(showId);
        parameter.setOnlyPhysicsField(false);
        parameter.setDynamicText(true);

        return QueryEntityParseHelper.buildBillTreeNodes(parameter, showId, ".id");
    }

    /**
     * 过滤字段，使用留痕记录实体字段作为过滤条件
     * [表一,fBasedata,表二fBasedata,表三fId,字段] 字段筛选之后为[表一,fBasedata,字段]
     * @param treeNode -基础实体一级节点
     * @param fieldSet -留痕记录实体字段集合
     * @param propertyClassMap - 留痕记录实体字段名称、字段类型map集合
     */
    private void filterFields(final TreeNode treeNode, final Set<String> fieldSet, final Map<String, String> propertyClassMap) {
        // Each level's child list is replaced with a copy-on-write copy. Deleting nodes while a
        // loop walks that list then leaves the loop's snapshot intact.
        treeNode.setChildren(buildCopyOnWriteTreeNode(treeNode.getChildren()));

        // 一级父节点
        List<TreeNode> parentNodeList = treeNode.getChildren();
        for( TreeNode childNode : parentNodeList ){
            childNode.setChildren(buildCopyOnWriteTreeNode(childNode.getChildren()));
            for( TreeNode gradeChildNode : childNode.getChildren() ){
                // Recursively prunes the leaves below each first-level node.
                doFilterFields(treeNode, childNode, gradeChildNode,
                        fieldSet, propertyClassMap);
            }

            // A first-level node left with no fields is removed from the root.
            if (CollectionUtils.isEmpty(childNode.getChildren())) {
                treeNode.deleteChildNode(childNode.getId());
            }
            // After that, deeper branches whose child lists ended up empty are removed.
            delBranchWithoutLeaf(treeNode, childNode);
        }
    }

    private static List<TreeNode> buildCopyOnWriteTreeNode(final List<TreeNode> nodes) {
        // Returns a new CopyOnWriteArrayList holding the same nodes.
        return Lists.newCopyOnWriteArrayList(nodes);
    }

    private static void doFilterFields(final TreeNode grandParentNode, final TreeNode parentNode,
                                       final TreeNode childNode, final Set<String> fieldSet, final Map<String, String> propertyClassMap) {
        // A node without children is a leaf, meaning a selectable field.
        if (CollectionUtils.isEmpty(childNode.getChildren())) {
            // Braces are stripped and the result trimmed before comparison, so "{a.b}" is matched
            // as "a.b".
            final String nodeId = childNode.getId().replace('{', ' ').replace('}', ' ').trim();
            // A leaf already used by an adjustment item is removed. Otherwise, the leaf is removed
            // when its id, minus everything up to the first dot, has no codeMap entry.
            if (fieldSet.contains(nodeId)) {
                parentNode.deleteChildNode(childNode.getId());
            } else if (propertyClassMap.get(nodeId.substring(nodeId.indexOf('.') + 1)) == null){
                // 根据留痕字段，获取调整项字段是否是主数据留痕字段
                parentNode.deleteChildNode(childNode.getId());
            }
            // Removing the last leaf also removes its parent from the grandparent, so emptied
            // groups disappear one level up.
            if (CollectionUtils.isEmpty(parentNode.getChildren())) {
                grandParentNode.deleteChildNode(parentNode.getId());
            }
            return;
        }
        // For an inner node, the recursion shifts down one level: the current parent becomes the
        // grandparent and this node becomes the parent.
        childNode.setChildren(buildCopyOnWriteTreeNode(childNode.getChildren()));
        for (final TreeNode branchNode : childNode.getChildren()) {
            doFilterFields(parentNode, childNode, branchNode, fieldSet, propertyClassMap);
        }
    }

    /**
     * A post-order pass that removes nodes whose child list is empty but not null. A null list
     * marks a leaf, and leaves are kept.
     */
    private void delBranchWithoutLeaf(TreeNode parentNode, TreeNode node) {
        if (Objects.isNull(node)) {
            return;
        }
        List<TreeNode> childNodes = node.getChildren();
        if (Objects.isNull(childNodes)) {
            return;
        }
        // Children are handled first, so a branch emptied by its children's removal is itself
        // removed in the check below.
        for (TreeNode childNode : childNodes) {
            delBranchWithoutLeaf(node, childNode);
        }
        // node.getChildren() is read again here, so removals made by the loop above are counted.
        if (Objects.nonNull(node.getChildren()) && node.getChildren().isEmpty()) {
            parentNode.deleteChildNode(node.getId());
        }
    }
}
