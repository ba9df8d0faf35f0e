/*
 * Shows a paged, pull-to-refresh list of work items. The item type comes from the fragment's
 * "TYPE" argument, and the title comes from the host activity's "TITLE" intent extra. onRefresh
 * fetches the first page into newList, and onRefreshed replaces the rows with it. onLoadMore
 * fetches at the current pageIndex into moreList, and onLoadMored appends those items. Item taps
 * open the item's URL in WebViewActivity, and the back button finishes the activity.
 */
package com.ue.oa.demo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.Dictionary;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.fragment.PullListFragment;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.activity.WebViewActivity;
import com.ue.oa.demo.adapter.MIITWorkAdapter;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.util.ArrayHelper;
import xsf.util.StringHelper;

/**
 * 待办/已发事宜
 * 
 */
public class MIITWorkFragment extends PullListFragment implements View.OnClickListener {

	private static ResourceUtils utils = ResourceUtils.getInstance();

	private String key = null;
	protected String fragmentType;
	private List<JSONObject> list = null;
	private JSONArray newList = null;
	private JSONArray moreList = null;
	private boolean refreshFlag = false;

	private View parentView;
	private Dictionary dicID;
	private View blankPage;
	private String title;

	public MIITWorkFragment() {
		super(utils.getLayoutId(R.layout.demo_detail_list), utils.getViewId(R.id.listView),
				utils.getDrawableId(R.drawable.progress_circular));
		list = new ArrayList<JSONObject>();
	}

	@Override
	protected void onRefresh() {
		// Resetting to page 0 makes a pull-refresh reload from the start rather than from the last
		// loaded page.
		pageIndex = 0;
		newList = EzwebClient.getWorkList(getActivity(), key, fragmentType, pageIndex, limit);
	}

	@Override
	protected boolean onRefreshed() {
		boolean changed = false;
		// A null or empty result keeps the existing rows and reveals the blank page.
		if (newList != null && newList.length() > 0) {
			list.clear();
			if (ArrayHelper.add(list, newList)) {
				changed = true;
				blankPage.setVisibility(View.GONE);
			}
		} else {
			blankPage.setVisibility(View.VISIBLE);
		}
		return changed;
	}

	@Override
	protected void onLoadMore() {
		moreList = EzwebClient.getWorkList(getActivity(), key, fragmentType, pageIndex, limit);
	}

	@Override
	protected boolean onLoadMored() {
		boolean changed = false;
		// A page is appended only when it holds between 1 and limit items. Anything else,
		// including null, only shows a toast and reports no change.
		if (moreList != null && (moreList.length() > 0) && (moreList.length() <= limit)) {
			if (ArrayHelper.add(list, moreList)) {
				changed = true;
			}
		} else {
			Toast.makeText(getActivity(), utils.getStringId(R.string.alert_title),
					Toast.LENGTH_SHORT).show();
		}
		return changed;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments are read first so fragmentType is set before the base view and the adapter are
		// created.
		initParameters();
		parentView = super.onCreateView(inflater, container, savedInstanceState);
		init();
		initView();
		pullListView.setDividerHeight(20);
		return parentView;
	}

	private void initParameters() {
		Bundle args = getArguments();

		if (args != null) {
			fragmentType = args.getString("TYPE");
		}
	}

	private void init() {
		// The fragment must be attached here, because getActivity() is used without a null check.
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			title = intent.getStringExtra("TITLE");
		}
	}

	private void initView() {
		blankPage = parentView.findViewById(utils.getViewId(R.id.blank_page));

		listAdapter = new MIITWorkAdapter(this, list);
		pullListView.setAdapter(listAdapter);

		parentView.findViewById(utils.getViewId(R.id.action_filter)).setVisibility(View.GONE);
		parentView.findViewById(utils.getViewId(R.id.action_search)).setVisibility(View.GONE);
		sendInThread(2);// hidden progress bar

		parentView.findViewById(utils.getViewId(R.id.back)).setOnClickListener(this);
		TextView textView = (TextView) parentView.findViewById(utils.getViewId(R.id.txt_title));
		if (StringHelper.isNotNullAndEmpty(title)) {
			textView.setText(title);
		} else {
			// Falls back to a fixed title when the intent carried none.
			textView.setText("列表");
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == utils.getViewId(R.id.itemLinearLayout)) {

			// The clicked view's tag must be a Dictionary. Its URL and ITEMSCONTENT entries become
			// the web view's URL and title.
			dicID = (Dictionary) view.getTag();
			Bundle xformParams = Utils.dict2Bundle(dicID);
			String title = xformParams.getString("ITEMSCONTENT");
			String url = xformParams.getString("URL");

			// A missing URL, or the literal text "null", becomes an empty URL. A URL that is not
			// qualified gets SERVER_BASE_URL prepended, so "/doc/1" becomes the base URL followed
			// by "/doc/1".
			if (StringHelper.isNotNullAndEmpty(url) && !"null".equalsIgnoreCase(url)) {
				if (!Utils.isQualifiedUrl(url)) {
					url = ASFApplication.SERVER_BASE_URL + url;
				}
			} else {
				url = "";
			}

			Intent intent = new Intent();
			intent.putExtra("URL", url);
			intent.putExtra("TITLE", title);
			intent.setClass(getActivity(), WebViewActivity.class);
			startActivity(intent);

		} else if (view.getId() == utils.getViewId(R.id.back)) {
			getActivity().finish();
		}
	}

	@Override
	public void onResume() {
		// refreshFlag starts false, so the first resume skips the refresh and every later resume
		// reloads the list.
		if (refreshFlag) {
			refresh();
		}

		refreshFlag = true;
		super.onResume();
	}

}
