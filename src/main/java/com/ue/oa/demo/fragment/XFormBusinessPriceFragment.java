/*
 * Shows a paged, pull-to-refresh list of price entries for one form record, loaded through
 * EzwebClient.getOfferList with the INFO_ID read from the host activity's XFORM_PARAMS bundle. A
 * refresh resets to page 0 and fetches into newList, and onRefreshed then copies it into the
 * shared list behind the adapter; load-more fetches into moreList, and onLoadMored appends it. Row
 * clicks either open the linked form read-only or show that row's attachments in a popup list.
 * Tapping an attachment there opens the file.
 */
package com.ue.oa.demo.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ue.asf.Dictionary;
import com.ue.asf.fragment.PullListFragment;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.demo.adapter.XFormBusinessPriceAdapter;
import com.ue.oa.oa.Refreshable;
import com.ue.oa.setting.adapter.CreatedFileAttachmentAdapter;
import com.ue.oa.util.InitPopup;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.util.Utils;
import com.ue.oa.xform.misc.XFormHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.util.ArrayHelper;

public class XFormBusinessPriceFragment extends PullListFragment implements AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher, Refreshable {

	private static ResourceUtils utils = ResourceUtils.getInstance();
	private CreatedFileAttachmentAdapter filesAttachmentAdapter;
	/**
	 * Staging buffers: onRefresh and onLoadMore only fetch into these, and onRefreshed or
	 * onLoadMored later moves the items into list.
	 */
	private JSONArray newList = null;
	private JSONArray moreList = null;
	private View parentView;
	private View blankPage;
	private View attachmentView;
	private String key = null;
	private Dictionary dicID;
	private String infoId;
	private String pid;
	/**
	 * Backing list of the adapter built in initView, so clearing or appending here changes what
	 * the list view shows.
	 */
	protected List<JSONObject> list = new ArrayList<JSONObject>();
	private InitPopup popupWindow;

	public XFormBusinessPriceFragment() {
		super(utils.getLayoutId(R.layout.xform_opinion_file_list), utils.getViewId(R.id.listView), utils.getDrawableId(R.drawable.progress_circular), false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads from page 0 and closes any open attachment popup.
		refresh();
	}

	@Override
	protected void onRefresh() {
		// Resetting the index makes a refresh always request the first page, however many pages
		// were loaded before.
		pageIndex = 0;
		newList = EzwebClient.getOfferList(getActivity(), infoId, pageIndex, limit);
	}
	/**
	 * If there is no activity or no XFORM_PARAMS bundle, infoId stays null and the fetches are
	 * made with a null id.
	 */
	private void initParameters() {
		if (getActivity() != null) {
			Bundle xformParams = getActivity().getIntent().getBundleExtra("XFORM_PARAMS");
			if (xformParams != null) {
				infoId = xformParams.getString("INFO_ID");
				pid = xformParams.getString("PID");
			}
		}
	}

	@Override
	protected boolean onRefreshed() {
		boolean result = false;
		// A null or empty result shows the blank page and returns false without clearing list, so
		// the rows already shown stay on screen.
		if (newList != null && newList.length() > 0) {
			list.clear();
			if (ArrayHelper.add(list, newList)) {
				blankPage.setVisibility(View.GONE);
				result = true;
			}
		} else {
			blankPage.setVisibility(View.VISIBLE);
		}
		return result;
	}

	@Override
	protected void onLoadMore() {
		// Later pages come from getOfferList for the same infoId as the first page.
		moreList = EzwebClient.getOfferList(getActivity(), infoId, pageIndex, limit);
	}

	@Override
	protected boolean onLoadMored() {
		boolean result = false;
 		// Only a page of 1 to limit items is appended; with limit 10, a page of 0 or of 11 items
 		// is dropped and a short toast is shown instead.
 		if (moreList != null && moreList.length() > 0 && moreList.length() <= limit) {
			if (ArrayHelper.add(list, moreList)) {
				result = true;
			}
		} else {
			Toast.makeText(getActivity(), utils.getStringId(R.string.alert_title), Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters: the base call creates the list view, initView needs parentView, and
		// initOnClick needs the attachmentView found by initView.
		parentView = super.onCreateView(inflater, container, savedInstanceState);
		initView();
		initOnClick();
		initParameters();
		pullListView.setDividerHeight(10);
		// initPopup replaces attachmentView with the inflated popup layout. The listener set by
		// initOnClick stays on the in-page view, while showAttachmentView searches the popup
		// layout.
		initPopup();
		return parentView;
	}
	private void initPopup(){
		if(getActivity()!=null){
			attachmentView = getActivity()
					.getLayoutInflater()
					.inflate(utils.getLayoutId(R.layout.opinion_file_popup_menu),
							null);
			popupWindow = new InitPopup(getActivity(), attachmentView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	private void initView() {
		blankPage = parentView.findViewById(utils.getViewId(R.id.blank_page));
		attachmentView = parentView.findViewById(utils
				.getViewId(R.id.opinion_attachment)); // 附件
		listAdapter = new XFormBusinessPriceAdapter(this, list);
		pullListView.setAdapter(listAdapter);
	}

	private void initOnClick() {
		attachmentView.setOnClickListener(this);
	}

	public void onClick(View view) {
		// The clicked view's tag carries the payload: a JSONArray of attachments for the icon and
		// a Dictionary for the content row.
		if (view.getId() == utils.getViewId(R.id.itemsAttachmentIcon)) {
			SystemUtils.hideInputWindow(getActivity());
			List<JSONObject> attachmentList = new ArrayList<JSONObject>();
			ArrayHelper.add(attachmentList, (JSONArray) view.getTag());
			showAttachmentView(view);// 初始化附件
		} else if (view.getId() == utils.getViewId(R.id.opinion_attachment)) {
			view.setVisibility(View.GONE);
		}else if(view.getId() == utils.getViewId(R.id.itemsContent)){
			// The row's Dictionary becomes the form bundle, and the flags then force a read-only
			// form with opinion, attachment, delay, send, business and upload disabled.
			dicID =(Dictionary) view.getTag();
			Bundle xformParams = Utils.dict2Bundle(dicID);
			xformParams.putBoolean("IS_UPLOAD_ENABLE", false);
			String pid = xformParams.getString("PID");
			String pnid = xformParams.getString("PNID");
			xformParams.putBoolean("READ_ONLY", true);
			xformParams.putBoolean("IS_OPINION_VISIBLE", false);
			xformParams.putBoolean("IS_ATTACHMENT_VISIBLE", false);
			xformParams.putBoolean("IS_DELAY_ENABLE", false);
			xformParams.putBoolean("IS_SEND_ENABLE", false);
			xformParams.putBoolean("IS_BUSINESS_ENABLE", false);
			xformParams.putBoolean("IS_UPLOAD_ENABLE", false);
			XFormHelper.openXForm(getActivity(), xformParams);
		}
	}

	/**
	 * Needs popupWindow from initPopup, and view must carry a JSONArray tag. A fresh adapter is
	 * built on each call, so the popup shows only this row's attachments.
	 */
	public void showAttachmentView(View view) {
		ListView attachmentListView = (ListView) attachmentView
				.findViewById(utils.getViewId(R.id.listview));
		attachmentListView.setOnItemClickListener(this);
		attachmentListView.setDividerHeight(0);
		List<JSONObject> attachmentList = new ArrayList<JSONObject>();
		ArrayHelper.add(attachmentList, (JSONArray) view.getTag());
		filesAttachmentAdapter = new CreatedFileAttachmentAdapter(this,
				getActivity(), attachmentList, null);
		attachmentListView.setAdapter(filesAttachmentAdapter);
		popupWindow.showPopup();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject jsonObject = (JSONObject) view.getTag();
		String title = JSONHelper.getString(jsonObject, "title");
		EzwebClient.openOpinionFile(title, jsonObject, getActivity(), null);
	}

	/**
	 * Unlike refresh, this reloads without closing the attachment popup.
	 */
	public void loadData() {
		super.refresh();
	}

	@Override
	public void refresh() {
		// popupWindow is null until initPopup has run with an activity attached, so an early
		// refresh skips the dismiss.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		super.refresh();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each non-null text change stores the text in key, posts message 1 through sendInThread
        // and reloads from page 0.
        if(s != null){
            key = s.toString();
            this.sendInThread(1);
            this.refresh();
        }
    }

	@Override
	public void afterTextChanged(Editable s) {
	}
}
