/*
 * Stand-in for the platform's builder of an entity's field tree, from the entity metadata. The
 * root (id: the entity's name, no parent id) holds one node for the header ("{root.billhead}")
 * and one for each entry ("{root.entry}"); below them each field is a node "{root.path}" with its
 * caption as text, the path being the field's key (an entry field's "entry.key"). A basedata
 * field is a branch whose children are the referred entity's fields other than basedata
 * ("{root.org.number}"), its primary key ("{root.org" + pkSuffix + "}") only when asked. The
 * entities' own "id" fields show only with includePKField. A node without children has none
 * (null).
 */
package kd.bos.designer.query;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.tree.TreeNode;

public class QueryEntityParseHelper {

    private static final String ID = "id";

    public static TreeNode buildBillTreeNodes(QueryEntityTreeBuildParameter parameter, boolean showBasedataPK, String pkSuffix) {
        MainEntityType main = parameter.getEntityType();
        String root = main.getName();
        TreeNode rootNode = new TreeNode("", root, main.getDisplayName().getLocaleValue());
        for (EntityType entity : main.getAllEntities().values()) {
            boolean entry = entity instanceof EntryType;
            String prefix = entry ? entity.getName() + "." : "";
            TreeNode entityNode = new TreeNode(root, node(root, entry ? entity.getName() : "billhead"),
                    entity.getDisplayName().getLocaleValue());
            for (IDataEntityProperty property : entity.getProperties()) {
                if (property instanceof EntryProp || ID.equals(property.getName()) && !parameter.isIncludePKField()) {
                    continue;
                }
                TreeNode fieldNode = new TreeNode(entityNode.getId(), node(root, prefix + property.getName()), text(property));
                if (property instanceof BasedataProp) {
                    addBasedataFields(fieldNode, (BasedataProp) property, root, prefix + property.getName(), showBasedataPK, pkSuffix);
                }
                entityNode.addChild(fieldNode);
            }
            rootNode.addChild(entityNode);
        }
        return rootNode;
    }

    private static void addBasedataFields(TreeNode fieldNode, BasedataProp basedata, String root, String path,
            boolean showPK, String pkSuffix) {
        for (IDataEntityProperty property : ((EntityType) basedata.getComplexType()).getProperties()) {
            if (property instanceof BasedataProp || property instanceof EntryProp) {
                continue;
            }
            boolean pk = ID.equals(property.getName());
            if (!pk || showPK) {
                String id = node(root, pk ? path + pkSuffix : path + "." + property.getName());
                fieldNode.addChild(new TreeNode(fieldNode.getId(), id, text(property)));
            }
        }
    }

    private static String node(String root, String path) {
        return "{" + root + "." + path + "}";
    }

    private static String text(IDataEntityProperty property) {
        return property.getDisplayName() == null ? property.getName() : property.getDisplayName().getLocaleValue();
    }
}
