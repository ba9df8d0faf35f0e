/*
 * Builds TreeNode objects from arbitrary entities by reading, through reflection, the fields
 * marked TreeNodeID, TreeNodeParentID and TreeNodeName. The list method maps each entity through
 * the single-entity method, which converts each marked value with Value.getString, creates the
 * node and keeps the entity as its tag.
 */
package com.ue.asf.widget.breadcrumb.node;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import xsf.Value;

public class JreduTreeUtil {
    /**
     * A null list gives an empty list. Entities whose conversion returns null are skipped.
     */
    public static <T> List<TreeNode> convertEntityToNodes(List<T> entites) {
        List<TreeNode> nodes = new ArrayList<TreeNode>();
        if (entites != null) {
            for (T t : entites) {
                TreeNode node = convertEntityToNode(t);
                if (node != null) {
                    nodes.add(node);
                }
            }
            return nodes;
        }
        return nodes;
    }

    @SuppressWarnings("unchecked")
    public static <T> TreeNode convertEntityToNode(T t) {
        TreeNode node = null;
        try {
            String nodeId = null;
            String nodeParentId = null;
            String nodeName = null;
            // A null entity throws here, the catch below returns null, and the list method then
            // skips it.
            Class<? extends Object> clazz = (Class<? extends Object>) t.getClass();
            // Only fields declared on the entity's own class are seen, not inherited ones.
            Field[] declaredFields = clazz.getDeclaredFields();
            for (Field f : declaredFields) {
                if (f.getAnnotation(TreeNodeID.class) != null) {
                    // Needed so private marked fields can be read.
                    f.setAccessible(true);
                    nodeId = Value.getString(f.get(t));
                }
                if (f.getAnnotation(TreeNodeParentID.class) != null) {
                    f.setAccessible(true);
                    nodeParentId = Value.getString(f.get(t));
                }
                if (f.getAnnotation(TreeNodeName.class) != null) {
                    f.setAccessible(true);
                    nodeName = Value.getString(f.get(t));
                }
                // Scanning stops once ID, parent ID and name are all set. The order of
                // getDeclaredFields is unspecified, so all three are waited for.
                if (nodeId != null && nodeName != null && nodeParentId != null) {
                    break;
                }
            }
            // A missing annotation leaves its value null, and the node is still built, for example
            // with a null parent ID.
            node = new TreeNode(nodeId,nodeName, nodeParentId);
            node.setTag(t);
            return node;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return node;
    }
    
}
