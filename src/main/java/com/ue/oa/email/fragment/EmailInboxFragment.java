/*
 * Inbox list: reads local mail whose TYPE is INBOX, and every pull-to-refresh after the first also
 * starts the email service to fetch new mail.
 */
package com.ue.oa.email.fragment;

import com.ue.oa.email.util.EmailUtils;
import com.ue.oa.util.LogUtils;
import com.ue.oa.util.SystemUtils;

/**
 * 邮箱的收件箱
 */
public class EmailInboxFragment extends EmailBaseFragment {

	/**
	 * False until the first onRefreshed call, so the initial load never starts a fetch.
	 */
	private boolean firstRefresh = false;

	public EmailInboxFragment() {
		isSpam = false;
		typeKey = "TYPE";
		typeValue = "INBOX";

	}

	@Override
	protected void onRefresh() {
		super.onRefresh();
	}

	@Override
	protected boolean onRefreshed() {
		// The toast and service start happen only on refreshes after the first.
		if (firstRefresh) {
			if (getActivity() != null) {
				SystemUtils.showToastOnUIThread(getActivity(), "正在收取邮件");
				EmailUtils.startEmailService(getActivity(), false);
			} else {
				LogUtils.e("getActivity() is null");
			}
		}
		firstRefresh = true;
		return super.onRefreshed();
	}

	/**
	 * Reloads the local inbox rows without starting the email service.
	 */
	public void refreshEmail() {
		super.myRefresh();
	}
}
