/*
 * Home-screen message list: a pull-to-refresh list that fetches message rows from
 * EzwebClient.getMessage and then patches calendar and email rows with the nearest local reminder
 * and the newest local mail. onRefresh loads the data into newList and onRefreshed rebuilds the
 * shared list from it before notifying MessageAdapter. Tapping a row turns its "type" string into
 * an Activity class, or into WebViewActivity for URIs and unknown classes, and starts it with the
 * row's fields as extras. Notifications received between onStart and onStop refresh both this list
 * and the host's sliding tab fragment.
 */
package com.ue.oa.oa.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ue.asf.fragment.PullListFragment;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.activity.SLMenuMainActivity;
import com.ue.oa.activity.WebViewActivity;
import com.ue.oa.app.OAApplication;
import com.ue.oa.calendar.dao.RemindDAO;
import com.ue.oa.calendar.entity.Remind;
import com.ue.oa.calendar.util.DateUtil;
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.email.dao.EmailDAO;
import com.ue.oa.email.entity.Email;
import com.ue.oa.oa.Refreshable;
import com.ue.oa.oa.adapter.MessageAdapter;
import com.ue.oa.util.JsonUtils;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.util.ArrayHelper;
import xsf.util.StringHelper;

/**
 * 首页中消息列表。
 */
public class MessageFragment extends PullListFragment implements Refreshable {
	private static ResourceUtils utils = ResourceUtils.getInstance();

	/**
	 * Raw server rows from the last onRefresh; onRefreshed copies them into list.
	 */
	protected JSONArray newList;

	/** 查询条件 */
	private String key = null;

	/**
	 * onResume refreshes only while this is true, and it is set back to true after every resume.
	 */
	private boolean resumeRefreshFlag = true;

	private boolean refreshFlag = true;
	
	/**
	 * Unread count from EmailDAO, written into the email row as "new_msg_count".
	 */
	private int unreadMailCount = 0;

	/**
	 * Backing rows of MessageAdapter; it is cleared and refilled in place, so the adapter keeps
	 * the same list object.
	 */
	protected List<JSONObject> list = new ArrayList<JSONObject>();
	private LinearLayout listParentsView;
	private RemindDAO dao;
	private Remind calendar;
	private EmailDAO eDao;
	private Email mail;
	
	public MessageFragment() {
		super(utils.getLayoutId(R.layout.oa_message_list), utils
				.getViewId(R.id.messageList), utils
				.getDrawableId(R.drawable.progress_circular), false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The DAOs are created and init() runs before the adapter exists, so the first refresh
		// already has local calendar and mail data.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		ListView messageListView = (ListView) view.findViewById(utils.getViewId(R.id.messageList));
		
		listParentsView = (LinearLayout)view.findViewById(utils.getViewId(R.id.list_parents_view));
		dao = new RemindDAO(getActivity());
		eDao = new EmailDAO(getActivity());
		init();
		// The adapter is only created while attached to an activity, because it needs a Context.
		if(getActivity() != null) {
			listAdapter = new MessageAdapter(getActivity(), list);
			messageListView.setDividerHeight(1);
			messageListView.setAdapter(listAdapter);
		}
		setBlankViewHeight();
		pullListView.setPullLoadEnable(false);
		return view;
	}
	
	//设置空白行的高度
	private void setBlankViewHeight(){
		ViewTreeObserver vto = listParentsView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself so the height is read only once, on the first layout
				// pass, when the view has its real size instead of 0.
				listParentsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// The parent's full height goes to the adapter, which uses it for the blank
				// placeholder row shown when there are no messages.
				int blankViewHeight = listParentsView.getHeight();
				int w = listParentsView.getWidth();
				((MessageAdapter)listAdapter).setBlankViewHeight(blankViewHeight);
			}
		});
	}
	
	/**
	 * Reloads the local state that onRefreshed merges into server rows: the nearest reminder, the
	 * newest email and the unread mail count.
	 */
	private void init(){
		if(dao != null){
			calendar = dao.getRecently();
		}
		if(eDao!=null){
			mail = eDao.getNewEmail();
			unreadMailCount = eDao.getUnreadMailCount();
		}
	}

	@Override
	public void onResume() {
		if (resumeRefreshFlag) {
			refresh();
		}
		resumeRefreshFlag = true;
		super.onResume();
	}

	@Override
	protected void onRefresh() {
		// The host must be SLMenuMainActivity, because of the cast; its tab fragment is refreshed
		// along with the list.
		if (refreshFlag && getActivity() != null) {
			SLMenuMainActivity activity = ((SLMenuMainActivity) getActivity());
			activity.slidingTabFragment.refresh();
		}
		// The local data is re-read on each refresh so that calendar and email rows show current
		// values.
		init();
		refreshFlag = true;

		// Fetches one page (pageIndex, limit) filtered by key; the result is handled in
		// onRefreshed.
		newList = EzwebClient.getMessage(getActivity(), key, pageIndex, limit);
		
	}
	
	@Override
	protected boolean onRefreshed() {
		boolean result = true;
		sendInThread(2);
		// An empty or missing response leaves a single blank-view placeholder row, and false is
		// returned.
		list.clear();
		if (newList == null || newList.length() <= 0) {
			list.add(JsonUtils.getBlankViewJsonObject());
			listAdapter.notifyDataSetChanged();

			return false;
		}

		if (ArrayHelper.add(list, newList)) {
			for(int i=0;i<list.size();i++){
				JSONObject object = list.get(i);
				// Calendar rows have their server title and time replaced by the nearest local
				// reminder, except in .NET builds or when there is no reminder.
				if (!Feature.DOT_NET && "com.ue.oa.oa.activity.CalendarActivity".equals(JSONHelper.getString(object, "type")) && calendar!=null) {
					JSONHelper.put(object,"msg_title",calendar.getContent());
					JSONHelper.put(object,"send_time",DateUtil.transform(calendar));
                } else if("com.ue.oa.email.activity.EmailActivity".equals(JSONHelper.getString(object, "type"))){
					// An email row in the response sets this global flag even when no local mail
					// exists.
					OAApplication.IS_SHOW_EMAIL = true;
					if(mail!=null){
						String content = "";
						// The mail title is preferred and its body is the fallback; the sent date
						// falls back to the creation time.
						if(StringHelper.isNotNullAndEmpty(mail.getTitle())){
							content = mail.getTitle();
						} else if(StringHelper.isNotNullAndEmpty(mail.getContent())){
							content = mail.getContent();
						}
						JSONHelper.put(object,"msg_title",content);
						String time = mail.getSentDate();
						if(StringHelper.isNullOrEmpty(time)){
							time = mail.getCreateTime();
						}
						JSONHelper.put(object,"send_time",time);
                        JSONHelper.put(object, "new_msg_count", unreadMailCount);
					}
				}
			}
			// The DEMO_COPYRIGHT build drops the first row whose app_name is "日程"; the loop stops
			// after one removal, so the shifted indices are never used.
			if(Project.DEMO_COPYRIGHT) {
				for(int i = 0; i < list.size(); i++){
					if("日程".equals(JSONHelper.getString(list.get(i), "app_name"))){
						list.remove(i);
						break;
					}
				}
			}
			listAdapter.notifyDataSetChanged();
		} else {
			return false;
		}

		return result;
	}

	@Override
	protected void onRowClick(View view, int index, long id) {
		// The row is looked up by id rather than by position.
		JSONObject item = list.get((int) id);
		String type = JSONHelper.getString(item, "type");
		String appName = JSONHelper.getString(item, "app_name");
		String argument = JSONHelper.getString(item, "argument");		
		Bundle arguments = new Bundle();
		
		// With FEATURE_NEW_NOTE the old note type is remapped first, so the TYPE "NOTE" extra
		// below no longer matches it.
		if(com.ue.oa.config.Feature.FEATURE_NEW_NOTE && 
				type.equals("com.ue.oa.oa.activity.NoteActivity")) {
			type = "com.ue.oa.note.activity.NoteBoxActivity";
		}

		Activity activity = getActivity();
		if(activity == null) {
			return;
		}
		
		Class<?> clazz = null;
		
		// URIs open in WebViewActivity; other strings are treated as class names, and a class that
		// cannot be loaded also falls back to WebViewActivity.
		if (Utils.isUri(type)) {
			clazz = WebViewActivity.class;
		} else {
			try {
				type = processParams(type, arguments);
				clazz = Class.forName(type);
			} catch (ClassNotFoundException e) {
				clazz = WebViewActivity.class;
				e.printStackTrace();
			}
		}
		
		
		try {
			activity = getActivity();
			Intent intent =  new Intent(activity, clazz);
			
			// URL carries the resolved type, which is the bare class name after processParams, and
			// ARGUMENTS carries the parsed query parameters.
			intent.putExtra("URL", type);
			intent.putExtra("TITLE", appName);
			intent.putExtra("ARGUMENT", argument);
			intent.putExtra("ARGUMENTS", arguments);
			
			// These TYPE values are the ones NoticeFragment switches on.
			if("com.ue.oa.oa.activity.MeetingNoticeActivity".equals(type)){
				intent.putExtra("TYPE", "MEETINGNOTICE");
			} else if("com.ue.oa.oa.activity.NoteActivity".equals(type)){
				intent.putExtra("TYPE", "NOTE");
			} else if("com.ue.oa.oa.activity.NoticeActivity".equals(type)){
				intent.putExtra("TYPE", "NOTICE");
			}
			activity.startActivity(intent);			
		} catch (Exception e) {
			e.printStackTrace();
			showToast("打开出错。请联系系统管理员。");
		}
	}
	
	/**
	 * Strips a "module:" prefix and splits off a query string, putting each key=value pair into
	 * params; for example "module:a.B?id=5&m=v" returns "a.B" with id=5 and m=v. Without a "?" the
	 * text after the prefix is returned and no params are added, and pairs lacking "=" are
	 * skipped.
	 */
	private String processParams(String type, Bundle params) {
		if(StringHelper.isNotNullAndEmpty(type)) {
			type = type.trim();
			if(type.startsWith("module:")) {
				type = type.substring("module:".length());
				String module = "";
				String tempParam = "";
				String[] splitType = type.split("\\?");
				if(splitType != null && splitType.length >=2){
					module = splitType[0];
					tempParam = splitType[1];
				}
				if(StringHelper.isNotNullAndEmpty(module)) {
					type = module;
				}
				
				String[] tempParams = tempParam.split("&");
				for(int i = 0; tempParams != null && i < tempParams.length; i++) {
					String[] pairs = tempParams[i].split("=");
					if(pairs != null && pairs.length >= 2) {
						params.putString(pairs[0], pairs[1]);
					}
				}
				
			}
		}
		
		return type;
	}
	
	@Override
	public void refresh() {
		super.refresh();
	}
	
	@Override
	protected void onRefreshUpdated() {
		super.onRefreshUpdated();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The receiver is registered in onStart and unregistered in onStop, so notifications are
		// handled only while the fragment is visible.
		registerMessageReceiver();
	}

	@Override
	public void onStop() {
		unregisterMessageReceiver();
		super.onStop();
	}

	
	@Override
	protected void onReceivedNotify(int what, int arg1, int arg2) {
		// Only a positive what triggers a reload of both the list and the tab fragment.
		if(what > 0) { 
			refresh();
			if(getActivity() != null) {
				((SLMenuMainActivity)getActivity()).slidingTabFragment.refresh();
			}

		}
	}
}
