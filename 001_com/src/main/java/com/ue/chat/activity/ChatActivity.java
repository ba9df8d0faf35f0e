package com.ue.chat.activity;

import android.os.Bundle;

import com.ue.asf.activity.BaseActivity;
import com.ue.chat.fragment.ChatFragment;
import com.ue.jsyc.R;
import com.ue.oa.util.ResourceUtils;

/**
 * 聊天页面: hosts ChatFragment, which reads the extras USERS, CHAT_NAME, SELECTED_USERS and
 * CHAT_ID from this activity's intent.
 */
public class ChatActivity extends BaseActivity {

	private static ResourceUtils utils = ResourceUtils.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(utils.getLayoutId(R.layout.common_activity_content), utils.getViewId(R.id.content),
				new ChatFragment());
	}
}
