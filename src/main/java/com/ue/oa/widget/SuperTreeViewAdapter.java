package com.ue.oa.widget;

import java.util.List;

/**
 * Three-level member tree (parents over TreeViewAdapter's groups), as JsonParser.parserMember reads
 * it.
 */
public class SuperTreeViewAdapter {

	/** A parent: its name and its groups. */
	public static class SuperTreeNode {
		public Object parent;
		public List<TreeViewAdapter.TreeNode> childs;
	}
}
