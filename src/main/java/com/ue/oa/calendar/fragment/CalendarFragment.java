/*
 * Hosts the calendar view in a fragment and reloads it on every resume except the first.
 * onCreateView inflates the layout through ResourceUtils and keeps the calendar view. onResume
 * then relies on refreshFlag, so the resume that directly follows view creation skips the refresh.
 */
package com.ue.oa.calendar.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ue.jsyc.R;
import com.ue.oa.calendar.activity.CalendarLinearlayout;
import com.ue.oa.util.ResourceUtils;

public class CalendarFragment extends Fragment {
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private CalendarLinearlayout calendar;
	private boolean refreshFlag = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(utils.getLayoutId(R.layout.calendar_fragment), null);
		calendar = (CalendarLinearlayout) view.findViewById(utils.getViewId(R.id.calendar_view));
		return view;
	}

	@Override
	public void onResume() {
		if (refreshFlag) {
			long timeBegin = System.currentTimeMillis();
			// Later resumes refresh the calendar and log how many milliseconds the refresh took.
			calendar.refresh();
			long timeElapse = System.currentTimeMillis()-timeBegin;
			Log.e("MAIL" + refreshFlag, "connect time onResume:" + timeElapse);
		}
		refreshFlag = true;
		super.onResume();
	}
}
