package com.ue.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ue.asf.activity.BaseActivity;
import com.ue.chat.fragment.ChatFragment;
import com.ue.jsyc.R;
import com.ue.oa.user.entity.User;
import com.ue.oa.util.ResourceUtils;

import java.util.ArrayList;

import xsf.util.StringHelper;

/**
 * 聊天页面: hosts ChatFragment, which reads the extras USERS, CHAT_NAME, SELECTED_USERS and
 * CHAT_ID from this activity's intent. The chat's input and "+" start their pickers from this
 * activity, so their results are handed on to the fragment here.
 */
public class ChatActivity extends BaseActivity {

	private static ResourceUtils utils = ResourceUtils.getInstance();

	private ChatFragment chatFragment = new ChatFragment();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(utils.getLayoutId(R.layout.common_activity_content), utils.getViewId(R.id.content),
				chatFragment);
	}

	/**
	 * 100: the members chosen in ChatMessageActivity become the chat's recipients (ids and names
	 * joined with ","); any other result (picture, file) goes to the chat.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				ArrayList<User> users = data.getParcelableArrayListExtra("SELECTED_USERS");
				String userIds = null;
				String names = null;
				for (User user : users) {
					userIds = StringHelper.linkString(userIds, ",", user.getId() + "");
					names = StringHelper.linkString(names, ",", user.getName());
				}
				chatFragment.refreshInit(userIds, names, users);
			}
		} else {
			chatFragment.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
