/*
 * Turns a list of JSON tree roots into Knowledge objects and can report how many entries a node
 * holds. For each root, getNodes copies the root's own fields, then walks its "children" array
 * recursively. Children with type "0" become sub-Knowledge entries in the parent's list and are
 * descended into. Children with type "1" become Document entries in the parent's doc list, and any
 * other type is skipped.
 */
package com.ue.oa.module.knowledge;

import com.ue.asf.util.JSONHelper;
import com.ue.oa.module.knowledge.entity.Document;
import com.ue.oa.module.knowledge.entity.Knowledge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KnowledgeHelper{
	/**
	 * 添加节点
	 * 
	 * @param newList
	 * @throws Exception 
	 */
	public static List<Knowledge> getNodes(List<JSONObject> newList) throws Exception {
		// One Knowledge is built per input object, in input order; an empty input yields an empty
		// list.
		List<Knowledge> nodes = new ArrayList<Knowledge>();
		for(int i=0;i<newList.size();i++){
			Knowledge flowNodes=new Knowledge();
			JSONObject root = newList.get(i);
			// Scalar fields are copied before the children are walked, so the node is complete
			// before descendants are attached to it.
			processFlowNode(flowNodes,root);
			processMultiLevelChildrenNode(flowNodes,root);
			nodes.add(flowNodes);
		}
		return nodes;
	}

	private static void processMultiLevelChildrenNode(Knowledge flowNode,JSONObject node) throws Exception {
		// Fresh lists are installed on every root, so a root always ends with non-null list and
		// doc list and any earlier contents are replaced.
		flowNode.setList(new ArrayList<Knowledge>());
		flowNode.setDocList(new ArrayList<Document>());
		getMultiLevelNode(flowNode,node);
	}

	/**
	 * Copies id, name, pid and createUser but not count, which only nested directories receive.
	 */
	public static void processFlowNode(Knowledge rootDept,JSONObject node) {
			rootDept.setId(JSONHelper.getString(node, "id"));
			rootDept.setName(JSONHelper.getString(node, "name"));
			rootDept.setPid(JSONHelper.getString(node, "pid"));
			rootDept.setCreateUser(JSONHelper.getString(node, "createUser"));
	}

	/**
	 * 递归处理树节点
	 * 
	 * @param rootDept
	 * @param node
	 */
	private static Knowledge getMultiLevelNode(Knowledge rootDept,JSONObject node) {
		// A missing or empty "children" array leaves the node untouched; both branches return the
		// same object.
		JSONArray childrenNodes = JSONHelper.getJSONArray(node, "children");
		if (childrenNodes != null && childrenNodes.length() > 0) {
			for (int i = 0; i < childrenNodes.length(); i++) {
				JSONObject childrenNode = JSONHelper.getJSONObject(childrenNodes, i);
				// Only directory children come back non-null, so recursion descends into
				// directories and stops at documents and unknown types.
				Knowledge dept = processMultiLevelNode(rootDept,childrenNode);
				if(dept != null){
					getMultiLevelNode(dept,childrenNode);
				}
			}
			return rootDept;
		}else{
			return rootDept;
		}
	}

	private static Knowledge processMultiLevelNode(Knowledge rootDept,JSONObject userNode) {
		Knowledge dept = null;
		if (userNode != null) {
			String type = JSONHelper.getString(userNode, "type");
			// The type is compared as a string, so a node whose type is absent or not "0"/"1" is
			// ignored.
			if ("0".equals(type)) {// 目录节点
				dept = processMultiLevelDeptNode(rootDept,userNode);
			} else if("1".equals(type)){ // 文档节点
				processMultiLevelDoc(rootDept,userNode);
			}
		}
		return dept;
	}

	private static void processMultiLevelDoc(Knowledge rootDept,JSONObject userNode) {
		List<Document> flowUsers = rootDept.getDocList();
		// Nested directories start with no doc list, so it is created on their first document.
		if (flowUsers == null) {
			rootDept.setDocList(new ArrayList<Document>());
		}
		Document document = new Document();
		document.setId(JSONHelper.getString(userNode, "id"));
		// The document's directory id comes from the JSON "pid".
		document.setDirId(JSONHelper.getString(userNode, "pid"));
		document.setName(JSONHelper.getString(userNode, "name"));
		document.setTitle(JSONHelper.getString(userNode, "title"));
		document.setTime(JSONHelper.getString(userNode, "time"));;
		rootDept.getDocList().add(document);
	}

	private static Knowledge processMultiLevelDeptNode(Knowledge flowNode,JSONObject userNode) {
		Knowledge flowDept = new Knowledge();
		flowDept.setId(JSONHelper.getString(userNode, "id"));
		flowDept.setName(JSONHelper.getString(userNode, "name"));
		flowDept.setPid(JSONHelper.getString(userNode, "pid"));
		flowDept.setCreateUser(JSONHelper.getString(userNode, "createUser"));
		flowDept.setCount(JSONHelper.getString(userNode, "count"));
		// Nested directories get their child list here on first use.
		if (flowNode.getList() == null) {
			flowNode.setList(new ArrayList<Knowledge>());
		}
		flowNode.getList().add(flowDept);
		return flowDept;
	}

	/**
	 * 计算节点下的子目录数量，无子目录列表时计算文档数量
	 * @param rootDept 节点
	 * @return
	 */
	public static int countCheckedUsers(Knowledge rootDept) {
		// Directories take precedence: 3 child directories and 5 documents give 3, while a null
		// directory list with 5 documents gives 5, and a null node gives 0.
		int count = 0;
		if(rootDept != null){
			List<Document> users = rootDept.getDocList();
			List<Knowledge> depts = rootDept.getList();
			if(depts != null){
				count += depts.size();
			}else if(users != null){
				count += users.size();
			}
		}
		return count;
	}
}
