/*
 * Reads agent state for tzId and infoId with EzwebClient.getAgent. update(Result) passes the
 * result flag and the parsed canSign, dhName and isAgentMeeting values to the tab fragment, then
 * removes its progress dialog.
 */
package com.ue.oa.xform.task;

import com.ue.asf.task.TaskItem;
import com.ue.oa.EzwebClient;
import com.ue.oa.xform.fragment.XFormTabFragment;

import xsf.Result;

public class XFormGetAgentInfoTaskItem extends TaskItem {
	private XFormTabFragment mTabFragment;
	private String tzId;
	private String infoId;

	public XFormGetAgentInfoTaskItem(XFormTabFragment tabFragment, String tzId, String infoId) {
		this.mTabFragment = tabFragment;
		this.tzId = tzId;
		this.infoId = infoId;
	}

	public void doing() {
		Result result = EzwebClient.getAgent(mTabFragment.getActivity(), tzId, infoId);
		setResult(result);
	}

	public void update(Result result) {
		if ((result != null) && (mTabFragment != null)) {

			// Boolean.parseBoolean treats anything but "true" in any letter case, null included,
			// as false.
			mTabFragment.afterAgent(result.getResult(), Boolean.parseBoolean(result.getString("canSign")));
			mTabFragment.setAgentInfo(result.getString("dhName"), Boolean.parseBoolean(result.getString("isAgentMeeting")));
		}
		mTabFragment.removeProgressDialog();
	}
}
