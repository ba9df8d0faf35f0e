package com.ue.oa.user.util;

import android.content.Context;
import android.content.Intent;

import com.ue.asf.app.ASFApplication;
import com.ue.oa.user.activity.UserDetailActivity;
import com.ue.oa.user.component.UserSelectType;
import com.ue.oa.user.entity.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户相关工具.
 */
public class UserUtils {

	private static final String USER_ID = "USER_ID";

	/** 选人页签的顺序 */
	private static final int[] TAB_ORDER = { UserSelectType.FREQUENT, UserSelectType.GROUP,
			UserSelectType.CONTACTS, UserSelectType.ORGANIZATION };

	/**
	 * 全部选人页签.
	 */
	public static ArrayList<Integer> getTabOrder() {
		return getTabOrder(UserSelectType.ALL);
	}

	/**
	 * 选人页签: each argument is a set of UserSelectType flags; the tabs come in TAB_ORDER. For
	 * example getTabOrder(1, 8) gives [1, 8] and getTabOrder(15) all four.
	 */
	public static ArrayList<Integer> getTabOrder(int... types) {
		int value = 0;
		for (int type : types) {
			value |= type;
		}
		ArrayList<Integer> order = new ArrayList<Integer>();
		for (int type : TAB_ORDER) {
			if ((value & type) != 0) {
				order.add(type);
			}
		}
		return order;
	}

	/**
	 * 保存当前用户ID, read by the push service after the app was restarted.
	 */
	public static void saveUserId(Context context, String userId) {
		context.getSharedPreferences(ASFApplication.NAME, Context.MODE_PRIVATE).edit().putString(USER_ID, userId).commit();
	}

	public static String getUserId(Context context) {
		return context.getSharedPreferences(ASFApplication.NAME, Context.MODE_PRIVATE).getString(USER_ID, "");
	}

	public static void startUserDetailActivity(Context context, User user) {
		Intent intent = new Intent(context, UserDetailActivity.class);
		intent.putExtra("user", user);
		context.startActivity(intent);
	}

	/**
	 * 选中人员转为JSON: [{"id":..,"name":..}, ...].
	 */
	public static String toJSON(List<User> users) {
		JSONArray array = new JSONArray();
		if (users != null) {
			for (User user : users) {
				JSONObject object = new JSONObject();
				try {
					object.put("id", user.getId() + "");
					object.put("name", user.getName());
				} catch (Exception e) {
					e.printStackTrace();
				}
				array.put(object);
			}
		}
		return array.toString();
	}
}
