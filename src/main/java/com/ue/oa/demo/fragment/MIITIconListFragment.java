/*
 * Shows a pull-to-refresh list of work-home entries inside SLMenuMainActivity and fills some rows
 * with local data before they are displayed. onRefresh fetches the work list and, for type "work",
 * the newest notice, then reloads the latest reminder and the newest email through the two DAOs.
 * onRefreshed reads those fields, replaces the list contents and patches msg_title and send_time
 * on matching rows. Tapping a row opens the activity or web page named by its type field. A
 * broadcast receiver is active from onStart to onStop, and work notifications trigger a refresh.
 */
package com.ue.oa.demo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ue.asf.fragment.PullListFragment;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.activity.SLMenuMainActivity;
import com.ue.oa.activity.WebViewActivity;
import com.ue.oa.calendar.dao.RemindDAO;
import com.ue.oa.calendar.entity.Remind;
import com.ue.oa.demo.adapter.MIITIconListAdapter;
import com.ue.oa.email.dao.EmailDAO;
import com.ue.oa.email.entity.Email;
import com.ue.oa.oa.Refreshable;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.util.ArrayHelper;
import xsf.util.StringHelper;

public class MIITIconListFragment extends PullListFragment implements Refreshable {

	private static ResourceUtils utils = ResourceUtils.getInstance();
	private RemindDAO dao;
	private EmailDAO eDao;
	private Remind calendar;
	private Email mail;
	private View blackPage;

	private String key = null;
	protected List<JSONObject> list = null;
	protected String type = "work";
	protected JSONArray newList = null;

	// when false, the next onResume() skips refreshing once
	private boolean resumeRefreshFlag = true;
	private boolean refreshFlag = true;
	public MIITIconListFragment() {
		super(utils.getLayoutId(R.layout.oa_message_list), utils.getViewId(R.id.messageList),
				utils.getDrawableId(R.drawable.progress_circular), false);
		list = new ArrayList<JSONObject>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		ListView messageListView = (ListView) view.findViewById(utils.getViewId(R.id.messageList));

		// The DAOs are built before init() so its first lookup of the latest reminder and email
		// has a source. init() still null-checks them because onRefresh calls it as well.
		dao = new RemindDAO(getActivity());
		eDao = new EmailDAO(getActivity());

		init();

		// The adapter is bound only while attached to an activity. It receives the same list
		// object that onRefreshed later clears and refills.
		if (getActivity() != null) {
			listAdapter = new MIITIconListAdapter(getActivity(), list);
			messageListView.setDividerHeight(1);
			messageListView.setAdapter(listAdapter);
		}

		blackPage = view.findViewById(utils.getViewId(R.id.blank_page));

		return view;
	}

	private void init() {

		if (dao != null) {
			calendar = dao.getRecently();
		}

		if (eDao != null) {
			mail = eDao.getNewEmail();
		}
	}

	@Override
	public void onResume() {

		// Refreshing happens before super.onResume(). Resetting the flag right after means a skip
		// lasts for exactly one resume.
		if (resumeRefreshFlag) {
			refresh();
		}
		resumeRefreshFlag = true;

		super.onResume();
	}

	@Override
	protected void onRefresh() {
		// refresh the sliding tab
		if (refreshFlag && getActivity() != null) {
			// The host must be SLMenuMainActivity, otherwise the cast throws. The tab strip is
			// refreshed together with the list.
			SLMenuMainActivity activity = (SLMenuMainActivity)getActivity();
			activity.slidingTabFragment.refresh();
		}

		// reload the latest calendar and email entries
		init();
		refreshFlag = true;

		// Uses a null key and the base class pageIndex and limit. The result is only stored here
		// and is applied in onRefreshed.
		newList = EzwebClient.getWorkList(getActivity(), key, type, pageIndex, limit);
		if ("work".equalsIgnoreCase(type)) {
			// Only the first notice is requested. If none comes back, noticeContent and noticeTime
			// keep their previous values, which start out empty.
			JSONArray noticeArray = EzwebClient.getNotice(getActivity(), null, 0,1);
			if (noticeArray != null && noticeArray.length() > 0) {
				JSONObject obj = JSONHelper.getJSONObject(noticeArray, 0);
				noticeContent = JSONHelper.getString(obj, "itemsContent");
				noticeTime = JSONHelper.getString(obj, "send_time");
			}
		}
	}

	@Override
	protected boolean onRefreshed() {
		boolean changed = false;
		// A null or empty result keeps the old rows and shows the blank page instead.
		if (newList != null && newList.length() > 0) {
			list.clear();
			if (ArrayHelper.add(list, newList)) {
				changed = true;
				blackPage.setVisibility(View.GONE);
				for (int i = 0;i < list.size(); i++) {
					JSONObject object = list.get(i);
					// Rows are edited in place. Rows named like the calendar get the latest
					// reminder's content and begin time, and rows named like email get the newest
					// email's content and create time. Notice-type rows get the cached notice.
					// When the local entry is null, the row keeps its server values.
					if ("日程".equals(JSONHelper.getString(object, "app_name")) && calendar != null) {
						// set calendar content on the personal message
						JSONHelper.put(object, "msg_title", calendar.getContent());
						// set calendar send_time on the personal message
						JSONHelper.put(object, "send_time", calendar.getBeginTime());

					} else if ("邮件".equals(JSONHelper.getString(object, "app_name")) && mail != null) {
						// set email content on the personal message
						JSONHelper.put(object, "msg_title", mail.getContent());
						// set email send_time on the personal message
						JSONHelper.put(object, "send_time", mail.getCreateTime());
					} else {
						if ("com.ue.oa.oa.activity.NoticeActivity".equals(JSONHelper.getString(object, "type"))) {
							JSONHelper.put(object, "msg_title", noticeContent);
							JSONHelper.put(object, "send_time", noticeTime);
						}
					}
				}
				return true;
			}
		} else {
			blackPage.setVisibility(View.VISIBLE);
		}
		return changed;
	}

	/**
	 * Filled by onRefresh and copied onto notice rows by onRefreshed.
	 */
	private String noticeContent = "";
	private String noticeTime = "";
	
	@Override
	protected void onRowClick(View view, int index, long id) {

		// The row id, not the position argument, is used to index into list.
		JSONObject item = list.get((int) id);
		String type = JSONHelper.getString(item, "type");
		String appName = JSONHelper.getString(item, "app_name");
		String argument = JSONHelper.getString(item, "argument");
		if (getActivity() != null) {
			if (StringHelper.isNotNullAndEmpty(type)) {
				Class<?> clazz;
				// A URI type opens the web view. Otherwise type is treated as an activity class
				// name, falling back to the web view when the class cannot be loaded. In every
				// case the raw type is passed as the URL extra.
				if (Utils.isUri(type)) {
					clazz = WebViewActivity.class;
				} else {
					try {
						clazz = Class.forName(type);
					} catch (ClassNotFoundException e) {
						clazz = WebViewActivity.class;
						e.printStackTrace();
					}
				}
				try {
					Activity activity = getActivity();
					Intent intent = new Intent(activity, clazz);
					intent.putExtra("URL", type);
					intent.putExtra("TITLE", appName);
					intent.putExtra("ARGUMENT", argument);
					// Only these three activity names add a TYPE extra, with the value
					// MEETINGNOTICE, NOTE or NOTICE.
					if ("com.ue.oa.oa.activity.MeetingNoticeActivity".equals(type)) {
						intent.putExtra("TYPE", "MEETINGNOTICE");
					} else if ("com.ue.oa.oa.activity.NoteActivity".equals(type)) {
						intent.putExtra("TYPE", "NOTE");
					} else if ("com.ue.oa.oa.activity.NoticeActivity".equals(type)) {
						intent.putExtra("TYPE","NOTICE");
					}
					activity.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure while building or starting the intent is logged and reported by
					// toast rather than propagated.
					showToast("打开出错。请联系系统管理员。");
				}
			} else {
				// An item without a type cannot be opened, so the permission-denied message is
				// shown.
				showToast(utils.getStringId(R.string.demo_permission_deny));
			}
		}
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
		// Registering here and unregistering in onStop keeps the receiver active only while the
		// fragment is started.
		registerMessageReceiver();
	}

	@Override
	public void onStop() {
		unregisterMessageReceiver();
		super.onStop();
	}
	
	/**
     * Handle message that receive from broadcast
     */
    @Override
    protected void onReceivedNotify(int workTo, int msgTo, int noticeTo) {

        // Only a positive work count triggers a refresh. msgTo and noticeTo are ignored here.
        if (workTo > 0) {
            // 刷新待办数据
            refresh();

            if (getActivity() != null) {
                // 刷新tab提示
                SLMenuMainActivity activity = (SLMenuMainActivity)getActivity();
                activity.slidingTabFragment.refresh();
            }
        }
    }
}
