/*
 * Turns a JSON array of categories into FileCategory objects. Each category's "modules" array
 * becomes a list of FileCategoryItem built from its name, formId and moduleId.
 */
package com.ue.oa.setting.util;

import com.ue.oa.setting.entity.FileCategory;
import com.ue.oa.setting.entity.FileCategoryItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xsf.util.ArrayHelper;

/**列表筛选辅助类*/
public class FilterHelper {
	/***
	 * 生成筛选项列表对象
	 * @param formsJsonArray 分类数据，每项含name和modules（name、formId、moduleId）
	 * */
	public static List<FileCategory> getFilterList(JSONArray  formsJsonArray)
	{
		List<FileCategory> fileCategoryList = new ArrayList<FileCategory>();
		try {
		//生成筛选项对象
		    List<JSONObject> CategoryList = new ArrayList<JSONObject>();
		    ArrayHelper.add(CategoryList, formsJsonArray);
		    
	      for (int i = 0; i < CategoryList.size(); i++) {
	    	  JSONObject object = CategoryList.get(i);
	    	  // getString and getJSONArray throw JSONException when a key is missing, and that
	    	  // ends the whole loop.
	    	  String categoryName = object.getString("name");
	    	  List<JSONObject> itemList = new ArrayList<JSONObject>();
	    	  ArrayHelper.add(itemList, object.getJSONArray("modules"));
	    	  List<FileCategoryItem> fileCategoryItemList = new ArrayList<FileCategoryItem>();
	    	  for(int j = 0; j < itemList.size(); j++)
	    	  {
	    		  JSONObject itemObject = itemList.get(j);
	    		  String itemname = itemObject.getString("name");
	    		  String formId = itemObject.getString("formId");
	    		  String moduleId = itemObject.getString("moduleId");
	    		  
	    		  FileCategoryItem fileCategoryItem = new FileCategoryItem(itemname,formId,moduleId,false);
	    		  fileCategoryItemList.add(fileCategoryItem);
	    	  }
	    	  // A category is added only after all its modules parse. On a JSONException the
	    	  // result keeps the earlier complete categories and drops the failing one and all
	    	  // later ones; for example, a bad module in the second of three categories returns
	    	  // just the first.
	    	  FileCategory fileCategory = new FileCategory(categoryName, fileCategoryItemList);
	    	  fileCategoryList.add(fileCategory);
	      }
	      
	      return fileCategoryList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return fileCategoryList;
	}
}
