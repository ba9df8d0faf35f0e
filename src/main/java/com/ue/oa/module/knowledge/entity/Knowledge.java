package com.ue.oa.module.knowledge.entity;

import com.ue.asf.widget.breadcrumb.node.TreeNodeID;
import com.ue.asf.widget.breadcrumb.node.TreeNodeName;

import java.util.List;

/**
 * 知识库目录.
 */
public class Knowledge {
	@TreeNodeID
	private String id;
	@TreeNodeName
	private String name;
	private String pid;
	private String createUser;
	private String count;
	private List<Knowledge> list;
	private List<Document> docList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public List<Knowledge> getList() {
		return list;
	}

	public void setList(List<Knowledge> list) {
		this.list = list;
	}

	public List<Document> getDocList() {
		return docList;
	}

	public void setDocList(List<Document> docList) {
		this.docList = docList;
	}
}
