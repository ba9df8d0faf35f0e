/*
 * Shows a pull-to-refresh list of business entries inside an SLMenuMainActivity, loaded through
 * EzwebClient.getBusiness. Tapping a row opens the Activity class or web page named by the row's
 * "type" field. Every onResume refreshes the list, and so does every onReceivedNotify that reports
 * added items. Every refresh also asks the main Activity's slidingTabFragment to refresh. The
 * message receiver is registered in onStart and unregistered in onStop, so notifications arrive
 * only while the fragment is started.
 */
package com.ue.oa.demo.fragment;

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
import com.ue.oa.demo.adapter.CreatedFileListBusinessAdapter;
import com.ue.oa.oa.Refreshable;
import com.ue.oa.util.JsonUtils;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.util.ArrayHelper;

public class CreatedFileBusinessFragment extends PullListFragment implements
		Refreshable {

	private static ResourceUtils utils = ResourceUtils.getInstance();

	private LinearLayout listParentsView;
	protected JSONArray newList;
	private String key = null;
	/**
	 * Both flags start true and are only ever set to true. So every resume refreshes, and every
	 * onRefresh also refreshes the sliding tabs.
	 */
	private boolean resumeRefreshFlag = true;
	private boolean refreshFlag = true;

	public CreatedFileBusinessFragment() {
		super(utils.getLayoutId(R.layout.oa_message_list), utils
				.getViewId(R.id.messageList), utils
				.getDrawableId(R.drawable.progress_circular), false);
	}

	/**
	 * The same list object is handed to the adapter, so changes made in onRefreshed show once the
	 * adapter is notified.
	 */
	protected List<JSONObject> list = new ArrayList<JSONObject>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parentView = super.onCreateView(inflater, container,
				savedInstanceState);

		ListView delayListView = (ListView) parentView.findViewById(utils
				.getViewId(R.id.messageList));

		listParentsView = (LinearLayout) parentView.findViewById(utils
				.getViewId(R.id.list_parents_view));

		// The adapter needs an Activity context, so it is created and attached to the ListView
		// only when the fragment has one.
		if (getActivity() != null) {
			listAdapter = new CreatedFileListBusinessAdapter(getActivity(),
					list);
			delayListView.setDividerHeight(1);
			delayListView.setAdapter(listAdapter);
		}
		// The list container's height is measured once on the first global layout, when its real
		// size is known, and passed to the adapter.
		setBlankViewHeight();
		return parentView;
	}
	private void setBlankViewHeight() {
		ViewTreeObserver vto = listParentsView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				listParentsView.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				int blankViewHeight = listParentsView.getHeight();
				int blankViewWidth = listParentsView.getWidth();
				((CreatedFileListBusinessAdapter) listAdapter)
						.setBlankViewHeight(blankViewHeight);
				System.out.println("==============blankViewHeight "
						+ blankViewHeight);
			}
		});
	}

	@Override
	public void onResume() {
		if (resumeRefreshFlag) {
			this.refresh();
		}
		resumeRefreshFlag = true;
		super.onResume();
	}

	@Override
	protected void onRefresh() {
		if (refreshFlag) {
			if (getActivity() != null) {
				// The cast requires the host to be an SLMenuMainActivity. Any other host throws
				// ClassCastException here.
				SLMenuMainActivity mainActivity = ((SLMenuMainActivity) getActivity());
				mainActivity.slidingTabFragment.refresh();
			}
		}
		refreshFlag = true;
		// The current pageIndex is passed as it is. Nothing in this method resets it to 0.
		newList = EzwebClient.getBusiness(getActivity(), key,
				pageIndex, limit);
	}

	/**
	 * Clears the list and refills it from newList. When the result is empty, one blank object
	 * becomes the only row and pull-to-load is turned off. Returns false when nothing was loaded
	 * or the merge failed.
	 */
	@Override
	protected boolean onRefreshed() {
		sendInThread(2);
		list.clear();
		if (newList != null && newList.length() > 0) {
			if (ArrayHelper.add(list, newList)) {
				pullListView.setPullLoadEnable(true);
				listAdapter.notifyDataSetChanged();
			} else {
				return false;
			}
		} else {
			list.add(JsonUtils.getBlankViewJsonObject());
			pullListView.setPullLoadEnable(false);
			listAdapter.notifyDataSetChanged();
			return false;
		}
		return true;
	}

	@Override
	protected void onRowClick(View view, int rowViewId, long id) {
		// id is used as an index into list, so it has to match the adapter's row positions.
		JSONObject obj = list.get((int) id);
		String url = JSONHelper.getString(obj, "type");
		String title = JSONHelper.getString(obj, "app_name");
		Class<?> appActivity;
		if (getActivity() != null) {

			// A URI opens in WebViewActivity. Any other value is loaded as a class name. A name
			// with no matching class logs the error and falls back to WebViewActivity, with the
			// name still passed as URL.
			if (Utils.isUri(url)) {
				appActivity = WebViewActivity.class;
			} else {
				try {
					appActivity = Class.forName(url);
				} catch (ClassNotFoundException ex) {
					appActivity = WebViewActivity.class;
					ex.printStackTrace();
				}
			}
			try {
				Activity activity = this.getActivity();
				Intent intent = new Intent(activity, appActivity);
				intent.putExtra("URL", url);
				intent.putExtra("TITLE", title);
				// Only these four class names get a TYPE extra. BusinessFragment reads this extra
				// to choose which list to fetch.
				if ("com.ue.oa.demo.activity.BusinessActivity".equals(url)) { // 新的商机
					intent.putExtra("TYPE", "BUSINESS");
				} else if ("com.ue.oa.demo.activity.OfferActivity".equals(url)) { // 报价
					intent.putExtra("TYPE", "OFFER");
				} else if ("com.ue.oa.demo.activity.BiddingActivity".equals(url)) { // 中标
					intent.putExtra("TYPE", "BIDDING");
				} else if ("com.ue.oa.demo.activity.PublishActivity".equals(url)) { // 公示
					intent.putExtra("TYPE", "PUBLISH");
				}
				// Any failure while building the intent or starting the Activity is logged and
				// shown as a toast instead of crashing.
				activity.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				showToast("打开出错。请联系系统管理员。");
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
		registerMessageReceiver();
	}

	@Override
	public void onStop() {
		unregisterMessageReceiver();
		super.onStop();
	}

	@Override
	protected void onReceivedNotify(int lengthAdd, int disMissOrder, int orderNo) {
		// Only a positive lengthAdd triggers a refresh. The other two arguments are not used here.
		if (lengthAdd > 0) {
			refresh();
			if (getActivity() != null) {
				((SLMenuMainActivity) getActivity()).slidingTabFragment
						.refresh();
			}
		}
	}
}
