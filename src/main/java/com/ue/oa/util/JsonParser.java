/*
 * Reads a stream into a UTF-8 string and turns JSON text into list items and two-level tree nodes
 * for the tree adapters. Each parse method expects a fixed key layout and throws JSONException
 * when a required key is missing or has the wrong type.
 */
package com.ue.oa.util;

import com.ue.oa.entity.Item;
import com.ue.oa.widget.SuperTreeViewAdapter;
import com.ue.oa.widget.TreeViewAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类用于将文件流解析为字符串,从JSON格式字符串中读取并解析出自己所需要的对象。
 * 
 */
public class JsonParser {

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, closes both streams, then
	 * decodes all the bytes at once as UTF-8, so multibyte characters split across chunks stay
	 * intact.
	 */
	public static String readFile(InputStream inputStream) throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(
				1024);
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, len);
		}
		outputStream.close();
		inputStream.close();

		byte[] data = outputStream.toByteArray();
		String content = new String(data, "UTF-8"); 
		return content;
	}

	/**
	 * Expects a top-level array of objects, each with id, title, image and class; the list keeps
	 * the array's order.
	 */
	public static LinkedList<Item> parser2Collect(String jsonData)
			throws JSONException {
		LinkedList<Item> list = new LinkedList<Item>();
		JSONArray jsonArray = new JSONArray(jsonData);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject object = jsonArray.getJSONObject(i);
			Item item = new Item();
			item.setId(object.getString("id"));
			item.setTitle(object.getString("title"));
			item.setIcon(object.getString("image"));
			item.setClasz(object.getString("class"));
			list.add(item);
		}
		return list;
	}

	/**
	 * Expects parentGroup to be an array whose entries have parentName and a group array, and each
	 * group entry to have groupName, groupImage and a child array. Each parentGroup entry becomes
	 * one SuperTreeNode holding one TreeNode per group entry.
	 */
	public static List<SuperTreeViewAdapter.SuperTreeNode> parserMember(String jsonData)
			throws JSONException {
		List<SuperTreeViewAdapter.SuperTreeNode> list = new ArrayList<SuperTreeViewAdapter.SuperTreeNode>();
		JSONObject jsonAll = new JSONObject(jsonData);
		JSONArray jArray = jsonAll.getJSONArray("parentGroup");
		for (int i = 0; i < jArray.length(); i++) {
			SuperTreeViewAdapter.SuperTreeNode superTree = new SuperTreeViewAdapter.SuperTreeNode();
			JSONObject json = jArray.getJSONObject(i);
			superTree.parent = json.getString("parentName");
			JSONArray array = json.getJSONArray("group");
			List<TreeViewAdapter.TreeNode> child = new ArrayList<TreeViewAdapter.TreeNode>();
			for (int j = 0; j < array.length(); j++) {
				TreeViewAdapter.TreeNode treeNode = new TreeViewAdapter.TreeNode();
				JSONObject jsonChild = array.getJSONObject(j);
				// get keeps the raw JSON value instead of converting it to a string.
				treeNode.parent = jsonChild.get("groupName");
				treeNode.image = jsonChild.get("groupImage");
				JSONArray c = jsonChild.getJSONArray("child");
				List<Object> childsPerson = new ArrayList<Object>();
				for (int h = 0; h < c.length(); h++) {
					// Child entries are copied as raw values, whether strings, numbers or JSON
					// objects, without being interpreted.
					childsPerson.add(c.get(h));
				}
				treeNode.childs = childsPerson;
				child.add(treeNode);
			}
			superTree.childs = child;
			list.add(superTree);
		}
		return list;
	}

}
