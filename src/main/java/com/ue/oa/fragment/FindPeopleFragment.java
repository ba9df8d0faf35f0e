/*
 * Supplies the find-people screen as a fragment whose view is only its layout, resolved through
 * the shared resource lookup and inflated without attaching it to the container, because the
 * fragment manager does the attaching.
 */
package com.ue.oa.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ue.jsyc.R;
import com.ue.oa.util.ResourceUtils;

/**
 * 找人fragment
 * 
 * 
 */
public class FindPeopleFragment extends Fragment {
	private static ResourceUtils utils = ResourceUtils.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(utils.getLayoutId(R.layout.fragment_find_people), container,
						false);
		return rootView;
	}
}
