package com.ue.oa.widget;

import java.util.List;

/**
 * Two-level member tree (groups and their people), as JsonParser.parserMember reads it.
 */
public class TreeViewAdapter {

	/** A group: its name, its picture and its people. */
	public static class TreeNode {
		public Object parent;
		public Object image;
		public List<Object> childs;
	}
}
