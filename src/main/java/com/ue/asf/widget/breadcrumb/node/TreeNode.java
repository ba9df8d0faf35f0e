package com.ue.asf.widget.breadcrumb.node;

/**
 * A node of a breadcrumb tree: its id, its name, its parent's id and a tag with the caller's data.
 */
public class TreeNode
{

	private String id;

	private String nodeName;

	private String parentId;

	private Object tag;

	public TreeNode(String id, String nodeName, String parentId)
	{
		this.id = id;
		this.nodeName = nodeName;
		this.parentId = parentId;
	}

	public String getId()
	{
		return id;
	}

	public String getNodeName()
	{
		return nodeName;
	}

	public Object getTag()
	{
		return tag;
	}

	public void setTag(Object tag)
	{
		this.tag = tag;
	}
}
