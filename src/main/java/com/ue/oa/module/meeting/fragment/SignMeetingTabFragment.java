/*
 * Builds the "my meetings" screen: a green title bar with back and search buttons, a hidden search
 * bar, and a SlidingTabView with a pending page and a history page. onCreateView inflates the
 * layout and calls initUI, which calls createTabView, and that fills the fragments list. Taps on
 * back finish the activity, and taps on search toggle the search bar. Every change in the search
 * box calls sendInThread(1), then pushes the full text to each page that implements Refreshable.
 */
package com.ue.oa.module.meeting.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ue.asf.fragment.BaseFragment;
import com.ue.asf.widget.sliding.SlidingTabView;
import com.ue.jsyc.R;
import com.ue.oa.config.Project;
import com.ue.oa.module.meeting.Refreshable;
import com.ue.oa.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class SignMeetingTabFragment extends BaseFragment
		implements
			TextWatcher,
			View.OnClickListener {
	/** 搜索框 */
	private View searchBar;
	/**
	 * Filled by createTabView; onTextChanged walks this list, so text events must arrive after
	 * onCreateView.
	 */
	private List<Fragment> fragments;
	private static ResourceUtils utils = ResourceUtils.getInstance();
	/**
	 * Kept in a field so the search button handler can reapply the background.
	 */
	private View titleBar;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent view, and the root is returned for the fragment to use.
		View view = inflater.inflate(
				utils.getLayoutId(R.layout.note_tab_with_title), null);
		initUI(view);
		return view;
	}

	private void initUI(View view) {
		view.findViewById(utils.getViewId(R.id.titlebar_back))
				.setOnClickListener(this);
		view.findViewById(utils.getViewId(R.id.action_search))
				.setOnClickListener(this);
		((EditText) view.findViewById(utils.getViewId(R.id.search)))
				.addTextChangedListener(this);
		((TextView)view.findViewById(utils.getViewId(R.id.txt_title)))
				.setText("我的会议");
		view.findViewById(utils.getViewId(R.id.action_add)).setVisibility(View.GONE);

		searchBar = view.findViewById(utils.getViewId(R.id.search_bar));

		titleBar = view.findViewById(utils.getViewId(R.id.titlebar));
		titleBar.setBackgroundResource(utils.getColorId(R.color.plugin_green));
		// Each button gets its own Drawable instance from the same selector, so their pressed
		// states are tracked separately.
		int buttonId = utils.getDrawableId(R.drawable.common_plugin_titlebar_btn_selector);
        // 动态加载返回键
        Drawable d = getResources().getDrawable(buttonId);
        view.findViewById(utils.getViewId(R.id.titlebar_back)).setBackgroundDrawable(d);
		
		
        Drawable d2 = getResources().getDrawable(buttonId);
		view.findViewById(utils.getViewId(R.id.action_search)).setBackgroundDrawable(d2);
		
		SlidingTabView tabView = (SlidingTabView) view
				.findViewById(utils.getViewId(R.id.tabView));

		createTabView(tabView);
	}

	private void createTabView(SlidingTabView tabView) {
		// With only two tabs, a limit of 2 keeps both pages alive while off screen.
		tabView.getViewPager().setOffscreenPageLimit(2);

		List<String> tabTexts = new ArrayList<String>();
		fragments = new ArrayList<Fragment>();
		// The list order sets the tab order and must match tabTexts: index 0 is the pending page,
		// index 1 the history page.
		fragments.add(new SignMeetingFragment());
		fragments.add(new SignMeetingHistoryFragment());
		tabTexts.add("待签会议");
		tabTexts.add("历史会议");

        tabView.setTabTextColor(getResources().getColor(utils.getColorId(R.color.tab_unselected)));
        tabView.setTabSelectColor(getResources().getColor(utils.getColorId(R.color.tab_selected)));
        tabView.setTabBackgroundResource(utils.getDrawableId(R.drawable.tab_bg));
        tabView.setTabLayoutBackgroundResource(utils.getDrawableId(R.drawable.slide_top));
		
		tabView.addItemViews(tabTexts, fragments);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == utils.getViewId(R.id.titlebar_back)) {
			getActivity().finish();
		} else if (v.getId() == utils.getViewId(R.id.action_search)) {
			// Each tap flips the bar between VISIBLE and GONE; INVISIBLE counts as not visible, so
			// the next tap shows it.
			searchBar.setVisibility(searchBar.getVisibility() == View.VISIBLE
					? View.GONE
					: View.VISIBLE);
			// Under this project flag the title bar background is cleared and set to green again
			// after each toggle.
			if (Project.PROJECT_JIANGSU_TOBACCO) {
				titleBar.setBackgroundDrawable(null);
				titleBar.setBackgroundResource(utils.getColorId(R.color.plugin_green));
			}
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every edit, including each typed character, and reloads both pages with the full
		// current text.
		if (s != null) {
			String key = s.toString();
			sendInThread(1);
			refresh(key);
		}
	}

	private void refresh(String key) {
		// Only pages that implement Refreshable receive the key; both current pages do.
		for (Fragment fragment : fragments) {
			if (fragment instanceof Refreshable) {
				((Refreshable) fragment).refresh(key);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
