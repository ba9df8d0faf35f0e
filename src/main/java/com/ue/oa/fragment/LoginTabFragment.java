/*
 * Builds a two-tab login screen in which both tabs host a LoginFragment that differ only in their
 * LOGIN_PARAM argument, "WIFI_DATA" or "APN". The login form later uses that value to choose the
 * VPN mode. Fragments and tab titles are collected in two parallel lists in the same order, then
 * handed with colours and backgrounds to the sliding tab view.
 */
package com.ue.oa.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ue.asf.fragment.BaseFragment;
import com.ue.asf.widget.sliding.SlidingTabView;
import com.ue.jsyc.R;
import com.ue.oa.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class LoginTabFragment extends BaseFragment {
	private static ResourceUtils utils = ResourceUtils.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				utils.getLayoutId(R.layout.sliding_tab), null);
		SlidingTabView slidingTabView = (SlidingTabView) view
				.findViewById(utils.getViewId(R.id.mAbSlidingTabView));

		// An offscreen limit of 2 keeps both login pages alive, so typed input survives switching
		// tabs.
		slidingTabView.getViewPager().setOffscreenPageLimit(2);
		List<Fragment> fragments = new ArrayList<Fragment>();
		List<String> tabTexts = new ArrayList<String>();

		Fragment normalFragment = new LoginFragment();
		Bundle normalBundle = new Bundle();
		normalBundle.putString("LOGIN_PARAM", "WIFI_DATA");
		normalFragment.setArguments(normalBundle);
		fragments.add(normalFragment);
		String normalTitle = getResources().getString(utils.getStringId(R.string.login_title_wifi));
		tabTexts.add(normalTitle);

		Fragment apnFragment = new LoginFragment();
		Bundle apnBundle = new Bundle();
		apnBundle.putString("LOGIN_PARAM", "APN");
		apnFragment.setArguments(apnBundle);
		fragments.add(apnFragment);
		String apnTitle = getResources().getString(utils.getStringId(R.string.login_title_apn));
		tabTexts.add(apnTitle);

		slidingTabView.setTabTextColor(getResources().getColor(
				utils.getColorId(R.color.tab_unselected)));
		slidingTabView.setTabSelectColor(getResources().getColor(
				utils.getColorId(R.color.tab_selected)));
		slidingTabView.setTabBackgroundResource(utils.getDrawableId(R.drawable.tab_bg));
		slidingTabView.setTabLayoutBackgroundResource(utils.getDrawableId(R.drawable.slide_top));
		// The two lists must stay index-aligned: title i labels fragment i.
		slidingTabView.addItemViews(tabTexts, fragments);

		return view;
	}
}
