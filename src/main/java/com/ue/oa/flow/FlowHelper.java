/*
 * Parses a workflow's next-step XML into FlowNodes, each holding the users and departments that
 * can receive the document, and builds the request parameters and intents used to send or recycle
 * it. getNodes reads the Nodes root and every enabled Nodes/Node, fills each node through
 * processFlowNode, then collects candidates in one of two ways chosen by
 * Feature.FEATURE_BREAD_CRUMB_CONTACTS. One way gives flat lists (processChildrenNode, addDept,
 * then removeDuplicate); the other gives a department tree (getMultiLevelNode). getSendParams
 * turns the chosen nodes' users into UList and SendMethod strings and embeds the XML from
 * getFlowParams. The open methods start SendFileActivity with the same form bundle.
 */
package com.ue.oa.flow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ue.asf.app.ASFApplication;
import com.ue.oa.config.Feature;
import com.ue.oa.flow.activity.SendFileActivity;
import com.ue.oa.flow.entity.FlowNode;
import com.ue.oa.flow.entity.FlowNodes;
import com.ue.oa.user.entity.Department;
import com.ue.oa.user.entity.User;
import com.ue.oa.util.LinkedSystemHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;

import xsf.Value;
import xsf.util.StringHelper;

public class FlowHelper
{
	/**
	 * Attribute values matched against the XML: UType 0 marks a user and 2 a department, and a
	 * MultiUser or OutFlag of 1 allows picking several.
	 */
	public static final String NODE_UTYPE_USER = "0";
	public static final String NODE_UTYPE_DEPT = "2";
	public static final String NODE_MULTI_USER = "1";
	public static final String NODE_MULTI_NODE = "1";
	/**
	 * Codes for the raw NodeType string that processFlowNode copies onto each FlowNode.
	 */
	public static final String NODE_TYPE_END = "0";
	public static final String NODE_TYPE_JUMP = "6";

	/**
	 * Parse errors are printed and swallowed, so unparsable XML gives a FlowNodes with an empty
	 * node list and selectMultiNodes never set.
	 */
	public static FlowNodes getNodes(String nodeXml)
	{
		FlowNodes flowNodes = new FlowNodes();
		List<FlowNode> nodes = new ArrayList<FlowNode>();

		Document document;
		try
		{
			document = DocumentHelper.parseText(nodeXml);
			if (document != null)
			{
				// process Nodes
				List<Node> rootNodes = document.selectNodes("Nodes");
				if (rootNodes != null && rootNodes.size() > 0)
				{
					// Only the first Nodes element is read; OutFlag "1" lets the user choose
					// several next nodes.
					String outFlag = rootNodes.get(0).valueOf(
							"@OutFlag");
					flowNodes
							.setSelectMultiNodes(NODE_MULTI_NODE
									.equals(outFlag));
				}

				// process Nodes/Node
				try
				{
					List<Node> nextNodes = document.selectNodes("Nodes/Node");
					if (nextNodes != null && nextNodes.size() > 0)
					{
						for (Node nextNode : nextNodes)
						{
							// A Node is skipped only when Enabled or showNode is exactly "0"; a
							// missing attribute reads as an empty string, so the node is kept.
							if ((nextNode != null)
									&& (!"0".equals(nextNode
											.valueOf("@Enabled")))
									&& (!"0".equals(nextNode
											.valueOf("@showNode"))))
							{
								FlowNode flowNode = new FlowNode();

								// 处理选择节点
								processFlowNode(flowNode, nextNode);

								// 处理多级面包屑
								if (Feature.FEATURE_BREAD_CRUMB_CONTACTS)
								{
									processMultiLevelChildrenNode(flowNode,
											nextNode);
								}
								else
								{
									processChildrenNode(flowNode, nextNode);
								}

								nodes.add(flowNode);
							}
						}
					}
				}
				catch (Exception e)
				{
					// An error in one node ends the loop but keeps the nodes added before it.
					e.printStackTrace();
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// 去重
		if (!Feature.FEATURE_BREAD_CRUMB_CONTACTS)
		{
			// Only the flat layout is deduplicated; in the tree layout users stay under their own
			// departments.
			removeDuplicate(nodes);
		}

		flowNodes.setNodes(nodes);
		return flowNodes;
	}

	/**
	 * Keeps the first user for each (id, pid) pair in its original order. For example, users
	 * (5,1), (5,2), (5,1) become (5,1), (5,2), because the third matches the first kept entry.
	 */
	public static void removeDuplicate(List<FlowNode> nodes)
	{
		for (int n = 0; n < nodes.size(); n++)
		{
			FlowNode flowNode = nodes.get(n);
			if (flowNode != null)
			{
				List<User> list = flowNode.getUsers();
				List<User> newList = new ArrayList<User>();

				for (int i = 0; (list != null) && (i < list.size()); i++)
				{
					User user1 = list.get(i);
					if (newList == null || newList.size() == 0)
					{
						newList.add(user1);
					}
					else
					{
						boolean isUserExist = false;
						for (int j = 0; j < newList.size(); j++)
						{
							User user2 = newList.get(j);
							// A match sets the flag false and stops the scan. The flag ends true
							// only when no kept user matches, so here true means the user is new.
							if (user1.getId() == user2.getId()
									&& user1.getPid() == user2.getPid())
							{
								isUserExist = false;
								break;
							}
							else
							{
								isUserExist = true;
							}
						}
						if (isUserExist)
						{
							newList.add(user1);
						}
					}
				}

				flowNode.setUsers(newList);
			}
		}
	}

	/**
	 * Visits every descendant once. Children and grandchildren are handled here, and the recursive
	 * call on each grandchild covers the levels below it, so all users and departments go into
	 * flowNode's single flat lists.
	 */
	private static void processChildrenNode(FlowNode flowNode, Node node) throws Exception
	{
		List<Node> childrenNodes = node.selectNodes("Node");
		if (childrenNodes != null)
		{
			for (Node childrenNode : childrenNodes)
			{
				processNode(flowNode, childrenNode);

				List<Node> grandChildrenNodes = childrenNode
						.selectNodes("Node");
				if (grandChildrenNodes != null)
				{
					for (Node grandChildrenNode : grandChildrenNodes)
					{
						processNode(flowNode, grandChildrenNode);
						processChildrenNode(flowNode, grandChildrenNode);
					}
				}
			}
		}
	}

	/**
	 * LineCaption falls back to NodeCaption. The users and depts lists are replaced with new empty
	 * lists, so this must run before the children are processed, because that step appends to
	 * them.
	 */
	private static void processFlowNode(FlowNode flowNode, Node nextNode)
	{
		String lineCaption = nextNode.valueOf("@LineCaption");
		String nodeCaption = nextNode.valueOf("@NodeCaption");
		String nodeId = nextNode.valueOf("@NodeID");
		String nId = nextNode.valueOf("@ID");
		String selectMultiUser = nextNode.valueOf("@MultiUser");
		String nodeType = nextNode.valueOf("@NodeType");
		if (StringHelper.isNullOrEmpty(lineCaption))
			lineCaption = nodeCaption;
		flowNode.setNodeId(Value.getLong(nodeId));
		flowNode.setName(lineCaption);
		flowNode.setId(Value.getLong(nId));
		flowNode.setSelectMultiUser(NODE_MULTI_USER.equals(selectMultiUser));
		flowNode.setNodeType(nodeType);
		flowNode.setUsers(new ArrayList<User>());
		flowNode.setDepts(new ArrayList<Department>());
	}

	/**
	 * Nodes with any other UType, or none, add nothing themselves, but processChildrenNode still
	 * descends into them.
	 */
	private static void processNode(FlowNode flowNode, Node userNode)
	{
		if (userNode != null)
		{
			if (NODE_UTYPE_USER.equals(userNode.valueOf("@UType")))
			{
				processUserNode(flowNode, userNode);
			}
			else if (NODE_UTYPE_DEPT.equals(userNode.valueOf("@UType")))
			{
				processDeptNode(flowNode, userNode);
			}
		}
	}


	/**
	 * The department is added only if no department with that id is listed yet.
	 */
	private static void processDeptNode(FlowNode flowNode, Node userNode){
		String id = userNode.valueOf("@Id");
		String uName = userNode.valueOf("@UName");
		addDept(flowNode.getDepts(), Value.getLong(id), uName);
	}
	
	/**
	 * 人员选择
	 */
	private static void processUserNode(FlowNode flowNode, Node userNode)
	{
		List<Department> flowDepts = flowNode.getDepts();
		List<User> flowUsers = flowNode.getUsers();
		String id = userNode.valueOf("@Id");
		String uName = userNode.valueOf("@UName");
		String fId = userNode.valueOf("@fId");
		String fName = userNode.valueOf("@fName");
		
		// A user without fId is filed under pid -1 named 默认, so every user still gets a department
		// entry.
		if (StringHelper.isNullOrEmpty(fId))
		{
			fId = "-1";
			fName = "默认";
		}
		
		User flowNodeUser = new User();
		flowNodeUser.setId(Value.getLong(id));
		flowNodeUser.setName(uName);
		flowNodeUser.setOrganizeName(fName);
		flowNodeUser.setPid(Value.getLong(fId));
		flowUsers.add(flowNodeUser);
		
		// Lists the user's parent department once per id, so the flat department list covers the
		// pid of every user.
		addDept(flowDepts, flowNodeUser.getPid(), flowNodeUser.getOrganizeName());
	}

	/**
	 * Matches on id only; when an id is already listed, the later name is ignored.
	 */
	private static void addDept(List<Department> flowDepts, long deptId, String deptName)
	{
		boolean isDeptExist = false;
		for (int i = 0; i < flowDepts.size(); i++)
		{
			Department dept = flowDepts.get(i);
			if (deptId == dept.getId())
			{
				isDeptExist = true;
				break;
			}
		}
		if (!isDeptExist)
		{
			Department flowDept = new Department();
			flowDept.setId(deptId);
			flowDept.setName(deptName);
			flowDepts.add(flowDept);
		}
	}
	
	/**
	 * Builds the tree under a throwaway root Department, then gives its top-level depts and users
	 * to flowNode, replacing the empty lists set by processFlowNode.
	 */
	private static void processMultiLevelChildrenNode(FlowNode flowNode,Node node) throws Exception
	{
		Department rootDept = new Department();
		rootDept.setUsers(new ArrayList<User>());
		rootDept.setDepts(new ArrayList<Department>());
		
		rootDept = getMultiLevelNode(rootDept, node);
		
		flowNode.setDepts(rootDept.getDepts());
		flowNode.setUsers(rootDept.getUsers());
	}

	/**
	 * Depth-first. Users at one level go into the users of that level's Department, and each
	 * department node becomes a child Department that is filled from its own children. For
	 * example, dept node 10 holding user 7 gives flowNode depts [10], with user 7 inside
	 * department 10.
	 */
	private static Department getMultiLevelNode(Department rootDept, Node node){
		List<Node> childrenNodes = node.selectNodes("Node");
		if (childrenNodes != null)
		{
			for (Node childrenNode : childrenNodes){
				Department dept = processMultiLevelNode(rootDept, childrenNode);
				if(dept!=null){
					// Only department nodes are descended into; children of user nodes or untyped
					// nodes are skipped, unlike in processChildrenNode.
					getMultiLevelNode(dept, childrenNode);
				}
			}
		}
		
		return rootDept;
	}
	
	private static Department processMultiLevelNode(Department rootDept, Node userNode){
		Department dept = null;
		if (userNode != null)
		{
			if (NODE_UTYPE_USER.equals(userNode.valueOf("@UType")))
			{
				processMultiLevelUserNode(rootDept, userNode);
			}
			else if (NODE_UTYPE_DEPT.equals(userNode.valueOf("@UType")))
			{
				dept = processMultiLevelDeptNode(rootDept, userNode);
			}
		}
		
		return dept ;
	}

	private static Department processMultiLevelDeptNode(Department flowNode, Node userNode){
		String id = userNode.valueOf("@Id");
		String uName = userNode.valueOf("@UName");
		
		Department flowDept = new Department();
		flowDept.setId(Value.getLong(id));
		flowDept.setName(uName);
		
		// Created only when the first sub-department is added, so a department without
		// sub-departments may keep a null list.
		if(flowNode.getDepts()==null){
			flowNode.setDepts(new ArrayList<Department>());
		}
		flowNode.getDepts().add(flowDept);
		
		return flowDept;
	}
	
	private static void processMultiLevelUserNode(Department rootDept, Node userNode)
	{
		List<User> flowUsers = rootDept.getUsers();
		
		// Created on the first user when the Department has no users list yet.
		if(flowUsers==null){
			rootDept.setUsers(new ArrayList<User>());
		}
		String id = userNode.valueOf("@Id");
		String uName = userNode.valueOf("@UName");
		String fId = userNode.valueOf("@fId");
		String fName = userNode.valueOf("@fName");
		
		// Same 默认 fallback as the flat path, but no department entry is added for the pid here.
		if (StringHelper.isNullOrEmpty(fId))
		{
			fId = "-1";
			fName = "默认";
		}
		
		User flowNodeUser = new User();
		flowNodeUser.setId(Value.getLong(id));
		flowNodeUser.setName(uName);
		flowNodeUser.setOrganizeName(fName);
		flowNodeUser.setPid(Value.getLong(fId));
		rootDept.getUsers().add(flowNodeUser);
	}
	
	
	/**
	 * Returns an empty string when xformParams is null. Otherwise, for example, INFO_ID 12 gives a
	 * Root/Flow block starting with Type 0 and Key 12. Missing form keys become empty elements,
	 * and UserID comes from requestExtras, not from the form bundle.
	 */
	public static String getFlowParams(Bundle xformParams, Bundle requestExtras)
	{
		String flowParams = "";
		if (xformParams != null)
		{
			String infoId = xformParams
					.getString("INFO_ID", "");
			String pid = xformParams.getString("PID", "");
			String pnid = xformParams.getString("PNID", "");
			String userid = LinkedSystemHelper.getUserId(requestExtras);
			String moduleid = xformParams
					.getString("MODULEID", "");
			String wfid = xformParams.getString("WFID", "");
			flowParams = "<Root><Flow><Type>0"
					+ "</Type><Key>" + infoId + "</Key><Objclass>" + moduleid
					+ "</Objclass><UserID>" + userid + "</UserID><Pid>" + pid
					+ "</Pid><Pnid>" + pnid + "</Pnid><WfID>" + wfid
					+ "</WfID></Flow></Root>";
		}

		return flowParams;
	}

	/**
	 * flowNodes must not be null. Nodes without users add nothing to either string.
	 */
	public static Map<String, String> getSendParams(
			List<FlowNode> flowNodes, Bundle xformParams, Bundle requestExtras)
	{
		String uList = "";
		String sendMethod = "";
		for (FlowNode flowNode : flowNodes)
		{
			String nodeId = Value.getString(flowNode.getNodeId());
			String nodeName = flowNode.getName();
			String id = Value.getString(flowNode.getId());
			List<User> userList = flowNode.getUsers();

			if (userList != null)
			{
				for (User user : userList)
				{
					long userId = user.getId();
					String deptName = user.getOrganizeName();
					String userName = user.getName();
					String deptId = Value.getString(user.getPid());
					// Each user adds one entry. For example, node 5 named Review with user 7 named
					// A in department 3 named Ops gives ";:5:7:Review:Ops:A:3".
					uList += ";:" + nodeId + ":" + userId + ":" + nodeName
							+ ":" + deptName + ":" + userName + ":" + deptId;
					// Each node id is added as ",id:0" only once, however many users it has. For
					// example, nodes 9 and 11 give ",9:0,11:0".
					if (!"".equals(sendMethod))
					{
						if (sendMethod.indexOf("," + id + ":0") < 0)
							sendMethod += "," + id + ":0";
					}
					else
					{
						sendMethod += "," + id + ":0";
					}
				}
			}
		}
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("UList",uList);
		map.put("SendMethod",sendMethod);
		// txtNode is the literal text NULL, not a null value.
		map.put("txtNode","NULL");
		map.put("TxtPriSend","");
		map.put("SMSContent","");
		map.put("isHideYJ","0");
		map.put("TxtPriSend","");
		map.put("flowParms", getFlowParams(xformParams, requestExtras));
		map.put("backurl","");
		return map;
	}

	/**
	 * Returns an empty string for a null bundle. Otherwise it is a query string with fixed
	 * fpnid=0, returnType=1 and isall=0, and the user id comes from ASFApplication.USER_ID rather
	 * than from request extras.
	 */
	public static String getRecyleFlowParams(Bundle xformParams)
	{
		String params = "";
		if (xformParams != null)
		{
			String infoId = xformParams
					.getString("INFO_ID", "");
			String pid = xformParams.getString("PID", "");
			String pnid = xformParams.getString("PNID", "");
			String userid = ASFApplication.USER_ID;
			params = "info_id=" + infoId + "&pid=" + pid + "&pnid=" + pnid + "&userid=" + userid + "&fpnid=0&returnType=1&isall=0";

		}
		
		return params;
	}
	
	/**
	 * Does nothing when activity is null. Request code 92 lets the caller's result handler tell a
	 * send from a jump, which uses 87.
	 */
	public static void openFlowSendActivity(Activity activity, Bundle xformParams, Bundle requestExtras){
		if(activity!=null){
			Intent intent = new Intent(activity, SendFileActivity.class);
			intent.putExtra("XFORM_PARAMS", xformParams);
			intent.putExtra("ARGUMENTS", requestExtras);
			activity.startActivityForResult(intent, 92);			
		}
	}
	
	/**
	 * Unlike openFlowSendActivity, this passes no ARGUMENTS extra, and it needs a non-null
	 * xformParams.
	 */
	public static void jump(Activity activity, Bundle xformParams,
			Bundle requestExtras)
	{
		if (activity != null)
		{
			Intent intent = new Intent(activity, SendFileActivity.class);
			intent.putExtra("XFORM_PARAMS", xformParams);
			// The flag is written into the caller's own bundle object, so the caller also sees
			// IS_JUMP set afterwards.
			xformParams.putBoolean("IS_JUMP", true);
			activity.startActivityForResult(intent, 87);
		}
	}
}
