/*
 * A reduced variant of the created-file list that always queries getCreatedFiles with a fixed type
 * and no search key, showing rows through CreatedFileListTestAdapter. The filter button and title
 * bar of the shared layout are hidden, and a blank page appears when a refresh returns nothing.
 * Tapping a row's content opens a form whose editability depends on GINFOS_STATUS, PID and PNID.
 */
package com.ue.oa.setting.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ue.asf.Dictionary;
import com.ue.asf.fragment.PullListFragment;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.setting.adapter.CreatedFileListTestAdapter;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;
import com.ue.oa.xform.misc.XFormHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.util.ArrayHelper;
import xsf.util.StringHelper;

public class CreatedFileTestFragment extends PullListFragment implements View.OnClickListener {

	private static ResourceUtils utils = ResourceUtils.getInstance();

	private String key = null;
	/**
	 * Sent unchanged with every request. key is never assigned in this class, so every fetch has a
	 * null key.
	 */
	private String type = "216539";
	private View parentView;
	private View blankPage;
	private Dictionary dicID;
	private List<JSONObject> list = null;
	private JSONArray newList = null;
	private JSONArray moreList = null;
	private boolean refreshFlag = false;
	
	public CreatedFileTestFragment() {
		super(utils.getLayoutId(R.layout.oa_created_file_list), utils.getViewId(R.id.listView), utils.getDrawableId(R.drawable.progress_circular));
		this.list = new ArrayList<JSONObject>();
	}
	
	@Override
	protected void onRefresh() {
		// Resets to the first page on each refresh; the result waits in newList for onRefreshed.
		pageIndex = 0;
		newList = EzwebClient.getCreatedFiles(getActivity(), key, type, pageIndex, limit);
	}
	
	@Override
	protected boolean onRefreshed() {
		// The rows are replaced when new data arrives. An empty or null result empties the list
		// and shows blankPage.
		boolean hasItems = false;//是否有数据
		if (newList != null && newList.length() > 0) {
			list.clear();
			if (ArrayHelper.add(list, newList)) {
				blankPage.setVisibility(View.GONE);
				hasItems = true;
			}
		} else {
			list.clear();
			listAdapter.notifyDataSetChanged();
			blankPage.setVisibility(View.VISIBLE);
		}
		return hasItems;
	}

	@Override
	protected void onLoadMore() {
		moreList = EzwebClient.getCreatedFiles(getActivity(), key, type, pageIndex, limit);
	}
	
	@Override
	protected boolean onLoadMored() {
		boolean hasMore = false;//是否加载到更多数据
		// A page is appended only when it has between 1 and limit entries; anything else shows a
		// toast and returns false.
		if (moreList != null && moreList.length() > 0 && moreList.length() <= limit) {
			if (ArrayHelper.add(list, moreList)) {
				hasMore = true;
			}
		} else {
			Toast.makeText(getActivity(), utils.getStringId(R.string.alert_title), Toast.LENGTH_SHORT).show();
		}
		return hasMore;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = super.onCreateView(inflater, container, savedInstanceState);
		initView();
		pullListView.setDividerHeight(10);
		return parentView;
	}
	
	private void initView() {
		blankPage = parentView.findViewById(utils.getViewId(R.id.blank_page));
		listAdapter = new CreatedFileListTestAdapter(this, list);
		pullListView.setAdapter(listAdapter);
		// Hides the filter button and title bar of the shared layout; sendInThread(2) is called
		// once here, at setup.
		parentView.findViewById(utils.getViewId(R.id.action_filter)).setVisibility(View.GONE);
		parentView.findViewById(utils.getViewId(R.id.created_title_bar)).setVisibility(View.GONE);
		sendInThread(2);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == utils.getViewId(R.id.itemsContent)) {
			dicID = (Dictionary)view.getTag();
			Bundle xformParams = Utils.dict2Bundle(dicID);
			xformParams.putBoolean("IS_UPLOAD_ENABLE", true);
			String ginfosStatus = xformParams.getString("GINFOS_STATUS");
			// Defaults to false. In the non-"0" branch it is set to true only when PID and PNID
			// are both non-empty and neither is "0", so PID "12" with PNID "0" stays false.
			xformParams.putBoolean("IS_INPUTVIEW", false);
			//状态不为0则不可编辑，否则可以编辑
			if(!"0".equals(ginfosStatus)){
				
				String pid = xformParams.getString("PID");
				String pnid = xformParams.getString("PNID");
				if(StringHelper.isNotNullAndEmpty(pid) && StringHelper.isNotNullAndEmpty(pnid) && !pid.equals("0") && !pnid.equals("0")){
					xformParams.putBoolean("IS_INPUTVIEW", true);
				}
				
				xformParams.putBoolean("READ_ONLY", true);
				xformParams.putBoolean("IS_OPINION_VISIBLE", true);
				xformParams.putBoolean("IS_DELAY_ENABLE", true);
				xformParams.putBoolean("IS_SEND_ENABLE", false);
			}else{
				xformParams.putBoolean("IS_INPUTVIEW", false);
				xformParams.putBoolean("IS_OPINION_VISIBLE", false);
				xformParams.putBoolean("IS_DELAY_ENABLE", false);
				xformParams.putBoolean("IS_SEND_ENABLE", true);
				xformParams.putBoolean("IS_DELETE_ENABLE", true);
			}
			
			XFormHelper.openXForm(getActivity(), xformParams);
		}
	}
	

	@Override
	public void onResume() {
		// The first resume after creation does not reload; every later one, such as returning from
		// an opened form, reloads the list.
		if (refreshFlag) {
			refresh();
		}
		refreshFlag = true;
		super.onResume();
	}

}
