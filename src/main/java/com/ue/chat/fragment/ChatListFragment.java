/*
 * Shows the list of conversations stored in MSG_CHAT and lets the user open or delete them.
 * onRefresh loads rows through MessageDAO into newDictionarys, and onRefreshed copies them into
 * dictionarys, the list the adapter displays, while toggling a blank page. Tapping an item opens
 * ChatActivity with the chat id and name. Long-pressing opens a popup whose delete button removes
 * that conversation, then refreshes. A message receiver is registered from onStart to onStop, and
 * each received message triggers a refresh.
 */
package com.ue.chat.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ue.asf.Dictionary;
import com.ue.asf.Dictionarys;
import com.ue.asf.Value;
import com.ue.asf.fragment.PullListFragment;
import com.ue.chat.activity.ChatActivity;
import com.ue.chat.adapter.ChatListAdapter;
import com.ue.chat.dao.MessageDAO;
import com.ue.jsyc.R;
import com.ue.oa.oa.Refreshable;
import com.ue.oa.util.InitPopup;
import com.ue.oa.util.ResourceUtils;

import xsf.net.chat.Message;
import xsf.util.ArrayHelper;

public class ChatListFragment extends PullListFragment implements Refreshable, View.OnClickListener, View.OnLongClickListener {
	/**
	 * Holds the result of the last load, handed from onRefresh to onRefreshed.
	 */
	protected Dictionarys newDictionarys;
	/**
	 * The same instance is given to the adapter, so it is cleared and refilled in place rather
	 * than replaced.
	 */
	protected Dictionarys dictionarys = new Dictionarys();
	private View blankPage;
	
	public ChatListFragment() {
		super(utils.getLayoutId(R.layout.oa_message_list), utils.getViewId(R.id.messageList), utils.getDrawableId(R.drawable.progress_circular),
				false);
	}

	/**
	 * UI资源工具
	 */
	private static ResourceUtils utils = ResourceUtils.getInstance();
	/**
	 * 数据读取
	 */
	private MessageDAO dao;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without an attached activity, dao stays null and onRefresh loads nothing.
		if (getActivity() != null) {
			dao = new MessageDAO(getActivity().getApplicationContext());
		}
		View view = super.onCreateView(inflater, container, savedInstanceState);
		ListView messageListView = (ListView) view.findViewById(utils.getViewId(R.id.messageList));

		if (getActivity() != null) {
			super.listAdapter = new ChatListAdapter(this, dictionarys);
		}
		messageListView.setAdapter(listAdapter);
		messageListView.setDividerHeight(1);
		blankPage = view.findViewById(utils.getViewId(R.id.blank_page));
		
		initPopup();
		return view;
	}
	
	private InitPopup popWindow;
	
	private TextView userName ;
	
	/**
	 * Builds the long-press popup once per view; its delete button is routed to this fragment's
	 * onClick, and userName shows the selected chat's name.
	 */
	private void initPopup(){
		View popupView = getActivity().getLayoutInflater().inflate(utils.getLayoutId(R.layout.chat_list_popup_menu), null);
		popWindow = new InitPopup(getActivity(),popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupView.findViewById(utils.getViewId(R.id.delete)).setOnClickListener(this);	
		userName = (TextView) popupView.findViewById(utils.getViewId(R.id.userName));
	}
	
	@Override
	protected void onRefresh() {
		if (dao != null) {
			newDictionarys = dao.getChatMessage();
		}
	}

	@Override
	protected boolean onRefreshed() {
		boolean refreshed = false;
		// A null result leaves dictionarys as it is, an empty result clears it; both show the blank page.
		if (newDictionarys != null && newDictionarys.size() > 0) {
			dictionarys.clear();
			refreshed = ArrayHelper.add(this.dictionarys, newDictionarys);
			if (refreshed) {
				blankPage.setVisibility(View.GONE);
			}
		} else {
			if (newDictionarys != null) {
				// Reports a change only if there were rows to clear.
				refreshed = dictionarys.size() > 0;
				dictionarys.clear();
			}
			blankPage.setVisibility(View.VISIBLE);
		}
		return refreshed;
	}

	@Override
	protected void onReceivedMessage(Message message) {
		refresh();
	}

	@Override
	public void onStart() {
		// The receiver is registered before the first refresh so messages arriving during loading
		// still trigger a reload.
		super.registerMessageReceiver();
		refresh();
		super.onStart();
	}

	@Override
	public void onStop() {
		super.unregisterMessageReceiver();
		super.onStop();
	}

	@Override
	public void refresh() {
		super.refresh();
	}

	private Dictionary nowClickDictionary;// 记录当前点击对象。

	@Override
	public boolean onLongClick(View v) {
		// Remembers the pressed item for the popup's delete button; returning true consumes the
		// long press, so no click follows it.
		if(v.getId() == utils.getViewId(R.id.item)) {
			nowClickDictionary = (Dictionary) v.getTag();
			if (nowClickDictionary != null) {
				userName.setText(nowClickDictionary.getString("CHAT_NAME"));
				popWindow.showPopup();
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// Both list items and the popup's delete button dispatch here, told apart by view id.
		if (v.getId() == utils.getViewId(R.id.item)) {
			Activity activity = getActivity();
			Dictionary dictionary = (Dictionary) v.getTag();
			if (dictionary != null) {
				Intent intent = new Intent(activity, ChatActivity.class);
				intent.putExtra("CHAT_ID", dictionary.getLong("CHAT_ID"));
				intent.putExtra("CHAT_NAME", dictionary.getString("CHAT_NAME"));
				activity.startActivity(intent);
			}
		} else if (v.getId() == utils.getViewId(R.id.delete)) {
			// Deletes the conversation chosen by the last long press, passing CHAT_ID to the DAO
			// as a string.
			if (nowClickDictionary != null) {
				long id = nowClickDictionary.getLong("CHAT_ID");
				dao.deleteMessageByChatId(Value.getString(id));
				popWindow.closePopup();
				refresh();
			}
		}
	}
	
	/**
	 * Asks for confirmation, then deletes the given conversation and its messages and reloads the
	 * list.
	 */
	private void showPrompt(final Dictionary d) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle("提示");
		alert.setMessage("是否删除该聊天?");
		alert.setPositiveButton("是", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				long id = d.getLong("CHAT_ID");
				dao.deleteMessageByChatId(Value.getString(id));
				refresh();
			}
		});
		alert.setNegativeButton("否", null);
		alert.show();
	}
}
