package com.ue.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.ue.asf.activity.BaseActivity;
import com.ue.chat.adapter.ChatMessageAdapter;
import com.ue.jsyc.R;
import com.ue.oa.user.activity.UserSelectActivity;
import com.ue.oa.user.entity.User;
import com.ue.oa.user.util.UserUtils;
import com.ue.oa.util.ResourceUtils;

import java.util.ArrayList;

/**
 * 聊天成员: the members of a chat as tiles, with an add tile (id 111111, opens the user picker)
 * and a delete tile (id 222222, switches the remove buttons on and off). Leaving returns the
 * members in SELECTED_USERS.
 */
public class ChatMessageActivity extends BaseActivity implements View.OnClickListener {

	private static ResourceUtils utils = ResourceUtils.getInstance();

	private static final long ADD_ID = 111111;
	private static final long DELETE_ID = 222222;

	private ArrayList<User> users;
	private ArrayList<User> tiles = new ArrayList<User>();
	private ChatMessageAdapter adapter;
	private boolean isEdit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(utils.getLayoutId(R.layout.chat_message));
		users = getIntent().getParcelableArrayListExtra("SELECTED_USERS");
		if (users == null) {
			users = new ArrayList<User>();
		}
		((TextView) findViewById(utils.getViewId(R.id.titlebar_title))).setText("聊天成员");
		findViewById(utils.getViewId(R.id.titlebar_back)).setOnClickListener(this);
		adapter = new ChatMessageAdapter(this, tiles);
		GridView grid = (GridView) findViewById(utils.getViewId(R.id.gridView));
		grid.setAdapter(adapter);
		// a tap on a tile's name counts as a tap on its icon
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onClick(view.findViewById(utils.getViewId(R.id.tabButton)));
			}
		});
		refreshTiles();
	}

	public boolean isEdit() {
		return isEdit;
	}

	private void refreshTiles() {
		tiles.clear();
		tiles.addAll(users);
		tiles.add(new User(ADD_ID, "添加"));
		tiles.add(new User(DELETE_ID, "删除"));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == utils.getViewId(R.id.titlebar_back)) {
			back();
			return;
		}
		User user = (User) v.getTag();
		if (user == null) {
			return;
		}
		if (v.getId() == utils.getViewId(R.id.view_action_remove)) {
			users.remove(user);
			refreshTiles();
		} else if (user.getId() == ADD_ID) {
			Intent intent = new Intent(this, UserSelectActivity.class);
			intent.putIntegerArrayListExtra("USER_SELECT_TYPE", UserUtils.getTabOrder());
			intent.putExtra("USER_SINGLE_SELECT", false);
			intent.putExtra("USER_NOT_SELECT_SELF", true);
			startActivityForResult(intent, 100);
		} else if (user.getId() == DELETE_ID) {
			isEdit = !isEdit;
			adapter.notifyDataSetChanged();
		} else {
			UserUtils.startUserDetailActivity(this, user);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
			ArrayList<User> selected = data.getParcelableArrayListExtra("SELECTED_USERS");
			if (selected != null) {
				for (User user : selected) {
					if (!users.contains(user)) {
						users.add(user);
					}
				}
				refreshTiles();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		Intent data = new Intent();
		data.putParcelableArrayListExtra("SELECTED_USERS", users);
		setResult(Activity.RESULT_OK, data);
		finish();
	}
}
