/*
 * Shows a pull-to-refresh list of business records fetched page by page through EzwebClient. The
 * fetch method depends on the "TYPE" extra of the hosting Activity's intent: BUSINESS, OFFER,
 * BIDDING or PUBLISH. onRefresh and onLoadMore only fetch, into newList and moreList. onRefreshed
 * and onLoadMored then merge those arrays into the list that BusinessAdapter shows. After the
 * first layout, the adapter is given the height of list_parents_view. Tapping a row's content
 * opens a form with the row's Dictionary tag as its bundle, and the back view finishes the
 * Activity.
 */
package com.ue.oa.demo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.Dictionary;
import com.ue.asf.fragment.PullListFragment;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.demo.adapter.BusinessAdapter;
import com.ue.oa.util.JsonUtils;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;
import com.ue.oa.xform.misc.XFormHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.util.ArrayHelper;
import xsf.util.StringHelper;

public class BusinessFragment extends PullListFragment implements
		android.view.View.OnClickListener {
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private String title;
	private String key = null;
	/**
	 * A fixed type value passed unchanged to every fetch call.
	 */
	private String type = "446867";
	private List<JSONObject> list = null;
	private JSONArray newList = null;
	private JSONArray moreList = null;
	private View parentView;
	/**
	 * Holds the TYPE extra. If it is null or matches none of the four names, no fetch runs, and
	 * newList and moreList keep their earlier values.
	 */
	private String fragmentType;
	private Dictionary dicID;
	/**
	 * Starts false so the first onResume does not refresh. Every later resume does refresh, for
	 * example when returning from the opened form.
	 */
	private boolean refreshFlag = false;

	public BusinessFragment() {
		super(utils.getLayoutId(R.layout.oa_created_file_list), utils
				.getViewId(R.id.listView), utils
				.getDrawableId(R.drawable.progress_circular));
		list = new ArrayList<JSONObject>();
	}

	@Override
	protected void onRefresh() {
		// A refresh always starts again at page 0. onLoadMore passes pageIndex as it is and does
		// not change it here.
		this.pageIndex = 0;
		if ("BUSINESS".equals(fragmentType)) {
			this.newList = EzwebClient.getNewBusiness(getActivity(), key, type,
					this.pageIndex, this.limit);
		} else if ("OFFER".equals(fragmentType)) {
			this.newList = EzwebClient.getOffer(getActivity(), key, type,
					this.pageIndex, this.limit);
		} else if ("BIDDING".equals(fragmentType)) {
			this.newList = EzwebClient.getBidding(getActivity(), key, type,
					this.pageIndex, this.limit);
		} else if ("PUBLISH".equals(fragmentType)) {
			this.newList = EzwebClient.getPublish(getActivity(), key, type,
					this.pageIndex, this.limit);
		}
	}

	@Override
	protected boolean onRefreshed() {
		sendInThread(2);
		// The list is cleared first, so a refresh replaces the rows instead of adding to them.
		list.clear();
		if (newList != null && newList.length() > 0) {
			if (ArrayHelper.add(list, newList)) {
				pullListView.setPullLoadEnable(true);
				listAdapter.notifyDataSetChanged();
			} else {
				// If ArrayHelper.add fails, the method returns false straight away, with the list
				// already cleared and the adapter not notified.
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
	protected void onLoadMore() {
		if ("BUSINESS".equals(fragmentType)) {
			moreList = EzwebClient.getNewBusiness(getActivity(), key, type,
					pageIndex, limit);
		} else if ("OFFER".equals(fragmentType)) {
			moreList = EzwebClient.getOffer(getActivity(), key, type, pageIndex,
					limit);
		} else if ("BIDDING".equals(fragmentType)) {
			moreList = EzwebClient.getBidding(getActivity(), key, type,
					pageIndex, limit);
		} else if ("PUBLISH".equals(fragmentType)) {
			moreList = EzwebClient.getPublish(getActivity(), key, type,
					pageIndex, limit);
		}
	}
	@Override
	protected boolean onLoadMored() {
		boolean result = false;
		// A page is rejected when it is null, empty or longer than limit. With limit 10, a 12-item
		// result shows the alert_title toast and returns false, while a 10-item result is
		// appended.
		if (moreList == null || moreList.length() <= 0
				|| moreList.length() > limit) {
			Toast.makeText(getActivity(),
					utils.getStringId(R.string.alert_title), Toast.LENGTH_SHORT)
					.show();
		} else {
			if (ArrayHelper.add(list, moreList)) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// TYPE is read before the base view is created. TITLE is read afterwards by init().
		initParameters();
		this.parentView = super.onCreateView(inflater, container,
				savedInstanceState);
		init();
		initView();
		this.pullListView.setDividerHeight(10);
		return this.parentView;
	}

	private void initParameters() {
		Intent requestIntent = getActivity().getIntent();
		if (requestIntent != null) {
			fragmentType = requestIntent.getStringExtra("TYPE");
		}
	}

	private void init() {
		Intent requestIntent = getActivity().getIntent();
		if (requestIntent != null) {
			this.title = requestIntent.getStringExtra("TITLE");
		}
	}

	private void initView() {
		// The adapter holds this same list object, so the merges in onRefreshed and onLoadMored
		// appear once the adapter is notified.
		this.listAdapter = new BusinessAdapter(this, list);
		this.pullListView.setAdapter(listAdapter);

		parentView.findViewById(utils.getViewId(R.id.action_filter))
				.setVisibility(View.GONE);
		parentView.findViewById(utils.getViewId(R.id.action_search))
				.setVisibility(View.GONE);

		sendInThread(2);

		parentView.findViewById(utils.getViewId(R.id.back))
				.setOnClickListener(this);
		listParentsView = (LinearLayout) parentView
				.findViewById(utils.getViewId(R.id.list_parents_view));
		TextView txt_title = (TextView) parentView.findViewById(utils
				.getViewId(R.id.txt_title));
		if (StringHelper.isNotNullAndEmpty(title)) {
			txt_title.setText(title);
		} else {
			// This fallback title is used when the TITLE extra is missing or empty.
			txt_title.setText("商机");
		}
		setBlankViewHeight();
	}

	private LinearLayout listParentsView;

	/**
	 * Before layout, the view's height is 0, so the height is read in the first global layout
	 * callback. The listener then removes itself so this happens only once, and the measured
	 * height goes to BusinessAdapter.setBlankViewHeight.
	 */
	private void setBlankViewHeight() {
		ViewTreeObserver vto = listParentsView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				listParentsView.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				int blankViewHeight = listParentsView.getHeight();
				int blankViewWidth = listParentsView.getWidth();
				((BusinessAdapter) listAdapter)
						.setBlankViewHeight(blankViewHeight);
				System.out.println("==============blankViewHeight "
						+ blankViewHeight);
			}
		});
	}

	@Override
	public void onClick(View v) {
		final int itemsContent = utils.getViewId(R.id.itemsContent);
		if (v.getId() == itemsContent) {
			// The view's tag is cast to Dictionary, so whatever binds itemsContent must tag it
			// with one, or a ClassCastException is thrown here.
			dicID = (Dictionary) v.getTag();
			Bundle bundle = Utils.dict2Bundle(dicID);
			// The bundle starts with every entry from the tag, and the flags below are added on
			// top of it. If a key appears in both, the flag's value wins because it is put last.
			bundle.putBoolean("IS_UPLOAD_ENABLE", true);
			String GINFOS_STATUS = bundle.getString("GINFOS_STATUS");
			String PID = bundle.getString("PID");
			String PNID = bundle.getString("PNID");
			bundle.putBoolean("READ_ONLY", true);// 阅读模式 是否是查看状态
			bundle.putBoolean("IS_OPINION_VISIBLE", false);// 是否显示意见
			bundle.putBoolean("IS_ATTACHMENT_VISIBLE", false);// 是否显示附件
			bundle.putBoolean("IS_DELAY_ENABLE", false);// 是否显示延期
			bundle.putBoolean("IS_SEND_ENABLE", false);// 是否 显示发送按钮
			bundle.putBoolean("IS_BUSINESS_ENABLE", true);// 是否启用商机
			XFormHelper.openXForm(getActivity(), bundle);
		} else if (v.getId() == utils.getViewId(R.id.back)) {
			getActivity().finish();
		}
	}
	@Override
	public void onResume() {
		// The refresh runs before super.onResume().
		if (refreshFlag) {
			refresh();
		}
		refreshFlag = true;
		super.onResume();
	}

}
