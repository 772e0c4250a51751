/*
 * Lets the user add rows to the "entryentity" entry by picking one field from a modal tree built
 * from the entity chosen in the "entity" field. The "addfieldentry" operation builds that tree
 * from entity metadata, caches the property-type map in the page cache under "propertyMapStr",
 * prunes empty branches and opens the "hsbs_field" form. When that form closes with action id
 * "entryentity", the returned node id becomes a field code, a dotted display path and a source
 * type, which are written as one new entry row. The cached map is read back on close, so
 * getTreeNodes normally runs before addFieldEntry.
 */
package kd.swc.hsbs.formplugin.web.basedata.financemethod;

import com.google.common.collect.Lists;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.designer.query.QueryEntityParseHelper;
import kd.bos.designer.query.QueryEntityTreeBuildParameter;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.JSONUtils;
import kd.swc.hsbp.common.enums.ConditionFieldTypeEnum;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;
import kd.swc.hsbs.business.datareader.DataReaderHelper;

import org.apache.commons.lang.exception.ExceptionUtils;

public class FinanceMethodEdit extends SWCDataBaseEdit {
    private static final Log logger = LogFactory.getLog(FinanceMethodEdit.class);

    /**
     * Only "addfieldentry" is handled; it opens the picker and does not cancel the operation, and
     * every other key passes through untouched.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        String opKey = operate.getOperateKey();

        switch (opKey) {
            case "addfieldentry":
                openFieldTreeAddForm("entryentity");
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // The action id matches the one given to the CloseCallBack in showQueryForm; a null return
        // means the picker closed without a selection, so no row is added.
        if ("entryentity".equals(actionId)) {
            if (returnData == null) {
                return;
            }
            addFieldEntry((String) returnData);
        }
    }

    /**
     * 去掉花括号，取第一个点之后的内容作为字段编码，并新增一行分录
     * 
     * @param fields
     */
    private void addFieldEntry(String fields) {
        // 去除多余符号，找到字段编码部分
        String fullFieldName = fields.replace('{', ' ').replace('}', ' ').trim();
        // 46 is the char code of '.', so only the text after the first dot is kept, e.g.
        // "{entryentity.name}" gives "name", and "a.b.c" gives "b.c"; with no dot indexOf returns
        // -1 and the whole string is kept.
        String fieldName = fullFieldName.substring(fullFieldName.indexOf(46) + 1);

        // codeMap maps a field code to its type code; a field missing from it gets no type, and
        // the method returns without adding a row.
        Map<String, Map<String, String>> assemblePropertyMap = assemblePropertyMap();
        Map<String, String> propertyClassMap = assemblePropertyMap.get("codeMap");
        String fieldType = propertyClassMap.get(fieldName);
        if (SWCStringUtils.isEmpty(fieldType)) {
            return;
        }
        // 如果是基础资料，则取子节点id
        if (!SWCStringUtils.equals("id", fieldName)
            && SWCStringUtils.equals(ConditionFieldTypeEnum.TYPE_ID.getCode(), fieldType)) {
            if (!SWCStringUtils.equals("boid", fieldName)) {
                fieldName = fieldName + ".id";
            }
        }

        DynamicObject baseObject = this.getModel().getDataEntity();
        DynamicObject queryObj = baseObject.getDynamicObject("entity");
        MainEntityType mainEntity = EntityMetadataCache.getDataEntityType(queryObj.getString("id"));
        if (mainEntity instanceof QueryEntityType) {
            mainEntity = EntityMetadataCache.getDataEntityType(((QueryEntityType) mainEntity).getEntityName());
        }
        Map<String, EntityType> allEntities = mainEntity.getAllEntities();
        // "1" is stored when the field code is the key of any EntryType entity or starts with that
        // key followed by a dot, else "0".
        String sourceFieldType = "0";
        for (Map.Entry<String, EntityType> entry : allEntities.entrySet()) {
            String key = entry.getKey();
            if ((fieldName.equals(key) || fieldName.startsWith(key + "."))
                && entry.getValue() instanceof EntryType) {
                sourceFieldType = "1";
                break;
            }
        }

        // The tree is rebuilt unfiltered from the same metadata so the node can be found by the
        // exact id the picker returned, braces included.
        TreeNode parentEntityFieldTreeNode = buildTreeNodesByEntityType(mainEntity);
        TreeNode treeNode = parentEntityFieldTreeNode.getTreeNode(fields);
        Deque<String> stack = new ArrayDeque<>();
        // Walks from the picked node up to the root, pushing each node's text except the root's
        // (its parent id is empty); the stack reverses the order, so root "X" → "Entry" → "Name"
        // yields "Entry.Name".
        while (treeNode != null) {
            TreeNode parentNode = parentEntityFieldTreeNode.getTreeNode(treeNode.getParentid());
            if (SWCStringUtils.isNotEmpty(treeNode.getParentid())) {
                stack.push(treeNode.getText());
            }
            treeNode = parentNode;
        }
        StringBuilder fieldNameBuilder = new StringBuilder();
        while (!stack.isEmpty()) {
            fieldNameBuilder.append(stack.pop());
            if (!stack.isEmpty()) {
                fieldNameBuilder.append(".");
            }
        }
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();

        // The row is created between beginInit and endInit, and updateView afterwards refreshes
        // the grid so the new row shows.
        model.beginInit();
        TableValueSetter setter = new TableValueSetter(new String[0]);
        setter.addField("sourcefield", new Object[0]);
        setter.addField("sourcefieldname", new Object[0]);
        setter.addField("sourcefieldtype", new Object[0]);

        // Values follow the order of the addField calls: code, display path, source type.
        setter.addRow(new Object[] {fieldName, fieldNameBuilder.toString(), sourceFieldType});
        model.batchCreateNewEntryRow("entryentity", setter);
        model.endInit();
        this.getView().updateView("entryentity");
    }

    private void openFieldTreeAddForm(String entityId) {
        DynamicObject baseObject = this.getModel().getDataEntity();
        DynamicObject queryObj = baseObject.getDynamicObject("entity");
        // 校验场景信息不能为空
        if (ObjectUtils.isEmpty(queryObj)) {
            this.getView().showTipNotification(
                ResManager.loadKDString("请先选择场景类型。", "FetchConfigEdit_13", "swc-hsbs-formplugin", new Object[0]));
            return;
        }
        this.getModel().getEntryEntity(entityId);
        TreeNode fieldTreeNode = getTreeNodes(queryObj);

        if (ObjectUtils.isEmpty(fieldTreeNode)) {
            this.getView().showTipNotification(
                ResManager.loadKDString("暂无可添加字段。", "FetchConfigEdit_12", "swc-hsbs-formplugin", new Object[0]));
            return;
        }
        // 是否多选
        String isMultiSelect = "false";
        showQueryForm(fieldTreeNode, isMultiSelect, entityId);
    }

    private TreeNode getTreeNodes(DynamicObject queryObj) {
        String queryPK = queryObj.getString("id");
        MainEntityType mainEntity = EntityMetadataCache.getDataEntityType(queryPK);
        // A query entity is replaced by the entity it is built on, so both the property map and
        // the tree describe the underlying entity.
        if (mainEntity instanceof QueryEntityType) {
            mainEntity = EntityMetadataCache.getDataEntityType(((QueryEntityType) mainEntity).getEntityName());
        }
        Map<String, Map<String, String>> propertyMap =
            DataReaderHelper.getPropertyClassMap(mainEntity.getAllEntities());
        try {
            // The map is kept as JSON so addFieldEntry can read the field types after the modal
            // closes; a serialization failure is logged and rethrown as a KDBizException carrying
            // the full stack trace.
            this.getPageCache().put("propertyMapStr", JSONUtils.toString(propertyMap));
        } catch (Exception exception) {
            logger.error("FetchConfigEdit_getTreeNodes_error", exception);
            throw new KDBizException(ExceptionUtils.getFullStackTrace(exception));
        }
        TreeNode parentEntityFieldTreeNode = buildTreeNodesByEntityType(mainEntity);
        // The set is empty, so no field is excluded by id here; filtering only removes branches
        // left without leaves.
        Set<String> fieldIdSet = new HashSet<>(0);
        filterFields(parentEntityFieldTreeNode, fieldIdSet, propertyMap.get("codeMap"));
        return parentEntityFieldTreeNode;
    }

    private static TreeNode buildTreeNodesByEntityType(MainEntityType mainEntityType) {
        QueryEntityTreeBuildParameter parameter = new QueryEntityTreeBuildParameter(mainEntityType);
        // The tree includes the primary key and non-physical fields as well as stored ones.
        parameter.setIncludePKField(true);
        parameter.setOnlyPhysicsField(false);
        parameter.setDynamicText(true);
        return QueryEntityParseHelper.buildBillTreeNodes(parameter, true, ".id");
    }

    private void filterFields(TreeNode treeNode, Set<String> fieldIdSet, Map<String, String> propertyClassMap) {
        // Child lists are swapped for copy-on-write copies so the loops below can delete nodes
        // from the lists they iterate: a copy-on-write iterator works on a snapshot and never
        // throws ConcurrentModificationException.
        treeNode.setChildren(buildCopyOnWriteTreeNode(treeNode.getChildren()));
        List<TreeNode> parentNodeList = treeNode.getChildren();
        for (TreeNode childNode : parentNodeList) {
            childNode.setChildren(buildCopyOnWriteTreeNode(childNode.getChildren()));

            for (TreeNode gradeChildNode : childNode.getChildren()) {
                doFilterFields(treeNode, childNode, gradeChildNode, fieldIdSet, propertyClassMap);
            }
            // A top-level node whose children were all removed is dropped, then any deeper branch
            // that ended up empty is pruned.
            if (CollectionUtils.isEmpty(childNode.getChildren())) {
                treeNode.deleteChildNode(childNode.getId());
            }
            delBranchWithoutLeaf(treeNode, childNode);
        }
    }

    private static List<TreeNode> buildCopyOnWriteTreeNode(List<TreeNode> nodes) {
        return Lists.newCopyOnWriteArrayList(nodes);
    }

    private static void doFilterFields(TreeNode grandParentNode, TreeNode parentNode, TreeNode childNode,
                                       Set<String> fieldIdSet, Map<String, String> propertyClassMap) {
        // Leaf case: the leaf is removed when its brace-stripped id is in fieldIdSet, and its
        // parent is removed from the grandparent once it has no children left.
        if (CollectionUtils.isEmpty(childNode.getChildren())) {
            String nodeId = childNode.getId().replace('{', ' ').replace('}', ' ').trim();
            // 去除适用排除的字段
            if (fieldIdSet.contains(nodeId)) {
                parentNode.deleteChildNode(childNode.getId());
            }
            if (CollectionUtils.isEmpty(parentNode.getChildren())) {
                grandParentNode.deleteChildNode(parentNode.getId());
            }
            return;
        }
        // Branch case: recurse into each child with this node as the new parent, again over a
        // copy-on-write list.
        childNode.setChildren(buildCopyOnWriteTreeNode(childNode.getChildren()));
        for (TreeNode branchNode : childNode.getChildren()) {
            doFilterFields(parentNode, childNode, branchNode, fieldIdSet, propertyClassMap);
        }
    }

    private void delBranchWithoutLeaf(TreeNode parentNode, TreeNode node) {
        // Post-order pruning: children are handled first, so a branch emptied by its own pruning
        // is removed too; a node whose child list is null counts as a leaf and is kept.
        if (Objects.isNull(node)) {
            return;
        }
        List<TreeNode> childNodes = node.getChildren();
        if (Objects.isNull(childNodes)) {
            return;
        }
        for (TreeNode childNode : childNodes) {
            delBranchWithoutLeaf(node, childNode);
        }
        if (Objects.nonNull(node.getChildren()) && node.getChildren().isEmpty()) {
            parentNode.deleteChildNode(node.getId());
        }
    }

    /**
     * 显示树形列表弹框
     * 
     * @param entityFieldTreeNode
     */
    private void showQueryForm(TreeNode entityFieldTreeNode, String isMultiSelect, String actionId) {
        // The tree is passed to "hsbs_field" as JSON in the "treenodes" custom parameter, and the
        // modal's close result comes back through closedCallBack under actionId.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hsbs_field");
        String nodesJson = SerializationUtils.toJsonString(entityFieldTreeNode);
        showParameter.getCustomParams().put("treenodes", nodesJson);
        showParameter.getCustomParams().put("ismulti", isMultiSelect);
        showParameter.setCloseCallBack(new CloseCallBack(this, actionId));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    private Map<String, Map<String, String>> assemblePropertyMap() {
        Map<String, Map<String, String>> propertyMap = new HashMap<>(16);
        String propertyMapStr = this.getPageCache().get("propertyMapStr");
        // The cached JSON from getTreeNodes is preferred; a parse failure is logged and rethrown
        // as a KDBizException.
        if (SWCStringUtils.isNotEmpty(propertyMapStr)) {
            try {
                propertyMap = JSONUtils.cast(propertyMapStr, Map.class);
            } catch (Exception exception) {
                logger.error("FetchConfigEdit_assemblePropertyMap_error", exception);
                throw new KDBizException(ExceptionUtils.getFullStackTrace(exception));
            }
        }
        // When nothing usable was cached, the map is rebuilt from the metadata of the entity in
        // the "entity" field.
        if (propertyMap.size() == 0) {
            DynamicObject baseObject = this.getModel().getDataEntity();
            DynamicObject queryObj = baseObject.getDynamicObject("entity");
            String queryPK = queryObj.getString("id");
            MainEntityType mainEntity = EntityMetadataCache.getDataEntityType(queryPK);
            propertyMap = DataReaderHelper.getPropertyClassMap(mainEntity.getAllEntities());
        }
        return propertyMap;
    }
}
