/*
 * The same meeting list, with the server list type switched to history.
 */
package com.ue.oa.module.meeting.fragment;

/**
 * 历史会议
 */
public class SignMeetingHistoryFragment extends SignMeetingFragment {
	public SignMeetingHistoryFragment() {
		this.FRAGMENT_TYPE = FRAGMENT_HISTORY;
	}
}
