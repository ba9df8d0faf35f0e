/*
 * Shows a searchable, paged news list on top of PullListFragment, which calls onRefresh or
 * onLoadMore to fetch a page from EzwebClient and then onRefreshed or onLoadMored to merge it.
 * Results go into one list that is handed by reference to NewsAdapter, so changing it and
 * notifying the adapter redraws the rows. A refresh replaces the contents, and an empty result
 * puts in a single blank placeholder and turns pull-to-load off; a later page is appended only
 * when its size fits the page limit. Typing in the search field stores the text as key and starts
 * a new refresh, and tapping a row opens NewsItemActivity with the row's resolved link.
 */
package com.ue.oa.news.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.fragment.PullListFragment;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.news.activity.NewsItemActivity;
import com.ue.oa.news.adapter.NewsAdapter;
import com.ue.oa.setting.util.AlertUtils;
import com.ue.oa.util.JsonUtils;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.util.ArrayHelper;
import xsf.util.JSONHelper;
import xsf.util.StringHelper;

public class NewsFragment extends PullListFragment implements View.OnClickListener, TextWatcher {
	private static ResourceUtils utils = ResourceUtils.getInstance();
	/**
	 * Owned here and read by NewsAdapter through the same reference, so it must stay the same
	 * object for the fragment's life.
	 */
	private List<JSONObject> list = null;
	private JSONArray newList = null;
	private JSONArray moreList = null;
	protected View view;
	private LinearLayout listParentsView; 
	private View searchBar; 

	/**
	 * Search text sent with every page request; it stays null until the user types.
	 */
	private String key = null;

	public NewsFragment() {
		super(utils.getLayoutId(R.layout.news_list), utils
				.getViewId(R.id.listView), utils
				.getDrawableId(R.drawable.progress_circular));
		list = new ArrayList<JSONObject>();
	}

	@Override
	protected void onRefresh() {
		// pageIndex and limit come from the base class, and the result is kept in newList until
		// onRefreshed reads it.
		newList = EzwebClient.getNews(getActivity(), key, pageIndex, limit);
	}

	@Override
	protected boolean onRefreshed() {
		sendInThread(2);
		// Cleared first, so a refresh always replaces the earlier pages instead of adding to them.
		list.clear();
		boolean flag = false;
		
		if (null != newList && newList.length() > 0) {
			// True is returned only when the page is non-empty and ArrayHelper.add reports that
			// items were added.
			if(ArrayHelper.add(list, newList)){
				flag = true;
				pullListView.setPullLoadEnable(true);
				listAdapter.notifyDataSetChanged();
			}
		} else {
			// The placeholder fills the list area as a blank page, and pull-to-load is switched
			// off because there is nothing further to page through.
			list.add(JsonUtils.getBlankViewJsonObject());
			flag = false;
			pullListView.setPullLoadEnable(false);
			listAdapter.notifyDataSetChanged();
		}

		return flag;
	}

	@Override
	protected void onRefreshUpdated() {
		super.onRefreshUpdated();
	}

	@Override
	protected void onLoadMore() {
		moreList = EzwebClient.getMoreNews(getActivity(), key, pageIndex, limit);
	}

	@Override
	protected boolean onLoadMored() {
		boolean flag = false;

		// A page is accepted only with 1 to limit items; with limit 10, a reply of 0 or 12 items
		// is refused, a toast is shown and false is returned.
		if (null != moreList && moreList.length() > 0 && moreList.length() <= limit) {
			if(ArrayHelper.add(list, moreList)){
				flag = true;
			}
		} else {
			if (getActivity() != null) {
				Toast.makeText(getActivity(), utils
						.getStringId(R.string.alert_title), Toast.LENGTH_SHORT)
						.show();
			}

			flag = false;
		}

		return flag;
	}

	@Override
	protected void onRowClick(View view, int position, long id) {
		// The id, not the position, selects the item, since NewsAdapter.getItemId returns the
		// item's index in list.
		JSONObject no = list.get((int)id);
		Intent intent = new Intent();
		String newsUrl = JSONHelper.getString(no, "url");
		// Same link rules as the carousel: empty or "null" becomes "", and a relative path gets
		// SERVER_BASE_URL in front.
		if(!StringHelper.isNotNullAndEmpty(newsUrl) || "null".equalsIgnoreCase(newsUrl)){
			newsUrl = "";
		}
		else if(!Utils.isQualifiedUrl(newsUrl)){
			newsUrl = new StringBuilder(String.valueOf(ASFApplication.SERVER_BASE_URL)).append(newsUrl).toString();
		}
		if(getActivity() != null){
			if(StringHelper.isNotNullAndEmpty(newsUrl)){
				intent.putExtra("URL", newsUrl);
				intent.setClass(getActivity(), NewsItemActivity.class);
				startActivity(intent);
			}else{
				SystemUtils.showToast(getActivity(), "链接为空！");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = super.onCreateView(inflater, container, savedInstanceState);

		if (getActivity() != null) {
			// The adapter is created only while attached to an activity, and it shares list so
			// later refreshes show up in it.
			listAdapter = new NewsAdapter(getActivity(), list);
			pullListView.setAdapter(listAdapter);
			pullListView.setDividerHeight(1);
		}
		TextView title = (TextView)view.findViewById(utils.getViewId(R.id.txt_title));
		listParentsView = (LinearLayout) view.findViewById(utils.getViewId(R.id.list_parents_view));
		title.setText(utils.getStringId(R.string.title_news));
		view.findViewById(utils.getViewId(R.id.back)).setOnClickListener(this);
		ImageButton searchactionButton = (ImageButton) view
				.findViewById(utils.getViewId(R.id.action_search));
		searchactionButton.setOnClickListener(this);
		EditText searchText = (EditText) view.findViewById(utils.getViewId(R.id.search));
		searchText.addTextChangedListener(this);
		searchBar = view.findViewById(utils.getViewId(R.id.search_bar));

		// Must run after listParentsView is found, as the listener is attached to that view.
		setBlankViewHeight();
		return view;
	}

	/**
	 * 布局完成后把列表区域的高度交给适配器，作为空白页的高度
	 */
	private void setBlankViewHeight() {
		ViewTreeObserver vto = listParentsView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
			@Override
            public void onGlobalLayout() {
            	// The listener removes itself on its first call, so the height is measured once,
            	// after the first layout pass.
            	listParentsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            	
            	int h = listParentsView.getHeight();
            	listParentsView.getWidth();
            	
            	((NewsAdapter)listAdapter).setBlankViewHeight(h);
            }
        });
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == utils.getViewId(R.id.back)) {
			getActivity().finish();
		} else if (view.getId() == utils.getViewId(R.id.action_search)) {
			// The search button only toggles the search bar between shown and gone.
			if (searchBar.getVisibility() == View.VISIBLE) {
				searchBar.setVisibility(View.GONE);
			} else {
				searchBar.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Registered in onStart and removed in onStop, so notifications are handled only while the
		// fragment is started.
		registerMessageReceiver();
	}

	@Override
	public void onStop() {
		unregisterMessageReceiver();
		
		super.onStop();
	}
	
	@Override
	protected void onReceivedNotify(int msgType, int messageCount, int extra) {
		// For this message type, vibration of 2000 ms and the prompt sound need reminders on and
		// AlertUtils.isNight to allow them, with sound only when REMIND_SOUND_ID is 1; the update
		// toast with the count is shown in every case.
		if(msgType == 10002){
			if(ASFApplication.IS_REMIND){
				if(AlertUtils.isNight(ASFApplication.IS_NIGHT_REMIND)){
					if(ASFApplication.IS_VIBRATE_REMIND){
						Log.e("----震动----", "开启"+ASFApplication.IS_VIBRATE_REMIND);
						AlertUtils.setVibrate(getActivity(), 2000L);
					}
					if (ASFApplication.REMIND_SOUND_ID == 1) {
						Log.e("----声音----", "" + ASFApplication.REMIND_SOUND_ID);
						AlertUtils.openPromptSound(getActivity());
					}
				}
			}
			
			showToast("新闻更新"+messageCount+"条");
		}
	}

	@Override
	public void refresh() {
		super.refresh();

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every change of the search text starts a new refresh with the whole text as key;
		// clearing the field sends an empty key rather than null.
		if(s != null){
			this.key = s.toString();
			sendInThread(1);
			refresh();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
}
