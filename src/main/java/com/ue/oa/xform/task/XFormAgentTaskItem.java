/*
 * Sets or cancels an agent on the server: doing() passes "ok" when whetherTheAgent is true and
 * "cancel" otherwise to EzwebClient.setAgent, along with dhId, dhName and tzId. update(Result)
 * toasts the outcome, updates the tab fragment's agent state on success and always removes its
 * progress dialog.
 */
package com.ue.oa.xform.task;

import com.ue.asf.task.TaskItem;
import com.ue.oa.EzwebClient;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.xform.fragment.XFormTabFragment;

import xsf.Result;

public class XFormAgentTaskItem extends TaskItem {
	private XFormTabFragment mTabFragment;
	private boolean whetherTheAgent;
	private String dhId;
	private String dhName;
	private String tzId;

	public XFormAgentTaskItem(XFormTabFragment tabFragment, boolean whetherTheAgent, String dhId, String dhName,
			String tzId) {
		this.mTabFragment = tabFragment;
		this.whetherTheAgent = whetherTheAgent;
		this.dhId = dhId;
		this.dhName = dhName;
		this.tzId = tzId;
	}

	public void doing() {
		Result result = EzwebClient.setAgent(mTabFragment.getActivity(), whetherTheAgent ? "ok": "cancel", dhId,
				 dhName, tzId);
		setResult(result);
	}

	public void update(Result result) {
		if ((result != null) && result.getResult()) {
			SystemUtils.showToastOnUIThread(mTabFragment.getActivity(), whetherTheAgent ? "代会设置成功" : "代会取消成功");
			if (mTabFragment != null) {
				// The two flags are opposites: setting passes (true, false) and cancelling passes
				// (false, true); setAgentInfo then shows dhName with its flag false.
				mTabFragment.afterAgent(whetherTheAgent, !whetherTheAgent);
				mTabFragment.setAgentInfo(dhName, false);
			}
		} else {
			SystemUtils.showToastOnUIThread(mTabFragment.getActivity(), "设置失败");
		}
		mTabFragment.removeProgressDialog();
	}
}
