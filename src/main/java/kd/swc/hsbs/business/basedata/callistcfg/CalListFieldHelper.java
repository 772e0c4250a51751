/*
 * The object tree of the calc-list field config: under the root ("all") a node per object group
 * (hsbs_perruleobjgroup), and under each group a leaf per object (hsbs_perruleobj) of that group,
 * whose id is the object's id and whose data is the object's number. Groups without objects are
 * left out.
 */
package kd.swc.hsbs.business.basedata.callistcfg;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 计算列表字段配置帮助类
 */
public final class CalListFieldHelper {

    private static final String ROOT_ID = "all";

    private CalListFieldHelper() {
    }

    /**
     * 查询对象并构造树：根节点-对象分组-对象
     *
     * @return 根节点
     */
    public static TreeNode queryAndBuildTreeNode() {
        TreeNode root = new TreeNode("", ROOT_ID,
            ResManager.loadKDString("全部", "CalListFieldHelper_0", "swc-hsbs-business", new Object[0]));
        DynamicObject[] objs = new SWCDataServiceHelper("hsbs_perruleobj").query("id,number,name,objgroup.id,objgroup.name",
            null, "objgroup.id asc, id asc");
        Map<String, TreeNode> groupNodes = new LinkedHashMap<>(16);
        for (DynamicObject obj : objs) {
            String groupId = obj.getString("objgroup.id");
            TreeNode groupNode = groupNodes.get(groupId);
            if (groupNode == null) {
                groupNode = new TreeNode(ROOT_ID, groupId, obj.getString("objgroup.name"));
                groupNodes.put(groupId, groupNode);
                root.addChild(groupNode);
            }
            TreeNode objNode = new TreeNode(groupId, obj.getString("id"), obj.getString("name"));
            objNode.setData(obj.getString("number"));
            groupNode.addChild(objNode);
        }
        return root;
    }
}
