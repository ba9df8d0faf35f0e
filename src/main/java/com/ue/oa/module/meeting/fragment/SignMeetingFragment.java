/*
 * Lists meetings from EzwebClient.getSignMeetingList, with the list type taken from FRAGMENT_TYPE
 * and the search key, page index and limit inherited from IntegratedQueryFragment. onRefresh
 * restarts at page 0 and onLoadMore fetches at the current page. Tapping an item converts its
 * Dictionary tag into a Bundle, sets form flags from the tab type and GINFOS_STATUS, and opens it
 * with XFormHelper. The tab container pushes search text in through refresh(String).
 */
package com.ue.oa.module.meeting.fragment;

import android.os.Bundle;
import android.view.View;

import com.ue.asf.Dictionary;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.module.meeting.Refreshable;
import com.ue.oa.setting.fragment.IntegratedQueryFragment;
import com.ue.oa.util.OAUtil;
import com.ue.oa.util.Utils;
import com.ue.oa.xform.misc.XFormHelper;

/**
 * 移动签到
 */
public class SignMeetingFragment extends IntegratedQueryFragment implements Refreshable{
	protected final String FRAGMENT_HISTORY = "history" ;
	protected final String FRAGMENT_TODO = "todo" ;
	protected String FRAGMENT_TYPE = "" ;
	public SignMeetingFragment() {
		this.FRAGMENT_TYPE = FRAGMENT_TODO;
	}
	
	@Override
	protected void onRefresh() {
		// A refresh restarts at the first page and clears the selection count before fetching into
		// newList.
		pageIndex = 0;
		selectCount = 0;
		newList = EzwebClient.getSignMeetingList(getActivity(), FRAGMENT_TYPE, key, pageIndex,
				limit);
	}

	@Override
	protected void onLoadMore() {
		// Uses pageIndex as it stands, without resetting it.
		moreList = EzwebClient.getSignMeetingList(getActivity(), FRAGMENT_TYPE, key, pageIndex,
				limit);
	}

	@Override
	public void onClick(View view) {

		if (view.getId() == utils.getViewId(R.id.itemLinearLayout)) {
			dicID = (Dictionary) view.getTag();
			
			Bundle xformParams = Utils.dict2Bundle(dicID);
			xformParams.putBoolean("IS_UPLOAD_ENABLE", true);
			xformParams.putBoolean("SIGN_MEETING", FRAGMENT_TYPE.equals(FRAGMENT_TODO));
			xformParams.putBoolean("SIGN_MEETING_HISTORY", FRAGMENT_TYPE.equals(FRAGMENT_HISTORY));
			String ginfosStatus = xformParams.getString("GINFOS_STATUS");
			xformParams.putBoolean("IS_INPUTVIEW", false);
			// Any status other than "0", including a missing (null) one, opens the form read-only
			// with delay enabled and sending disabled; status "0" allows sending and deleting
			// instead.
			if(!"0".equals(ginfosStatus)){
				String pid = xformParams.getString("PID");
				String pnid = xformParams.getString("PNID");
				// The input view is turned on only when OAUtil finds this PID/PNID pair.
				if(OAUtil.isPidPnidExist(pid, pnid)){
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
		} else {
			super.onClick(view);
		}
	}

	@Override
	protected void initView() {
		super.initView();
		parentView.findViewById(utils.getViewId(R.id.action_filter)).setVisibility(View.GONE);
		titleTextView.setText("我的会议");
		parentView.findViewById(utils.getViewId(R.id.meeting_slogan)).setVisibility(View.VISIBLE);
		titlebar.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		// The flag is set before super.onResume, so it is already true while the superclass resume
		// logic runs.
		refreshFlag = true;
		super.onResume();
	}

	@Override
	public void refresh(String key) {
		// The key is stored first so that the inherited refresh() and the onRefresh/onLoadMore
		// fetches use the new search text.
		this.key = key;
		refresh();
	}
	
}
