package com.ue.oa.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 测试内容页: a plain page standing for a tab's content (FragmentTabHostActivity's third tab).
 */
public class TestContentFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(getActivity());
		view.setGravity(Gravity.CENTER);
		view.setText(getTag());
		return view;
	}
}
