/*
 * Builds the settings screen: a title bar whose back button finishes the activity, and a
 * SlidingTabView with a system-settings tab plus, unless Project.PROJECT_NMG_BGT_ZWJST is set, an
 * app-settings tab. Fragments and tab labels go into two parallel lists passed together to
 * addItemViews, so each label must sit at the same index as its fragment.
 */
package com.ue.oa.setting.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ue.asf.fragment.BaseFragment;
import com.ue.asf.widget.sliding.SlidingTabView;
import com.ue.jsyc.R;
import com.ue.oa.config.Project;
import com.ue.oa.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingFragment extends BaseFragment {
	
	private static ResourceUtils utils = ResourceUtils.getInstance();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(utils.getLayoutId(R.layout.setting_tab_with_title), null);
		
		View backButton = view.findViewById(utils.getViewId(R.id.titlebar_back));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		TextView title = (TextView)view.findViewById(utils.getViewId(R.id.titlebar_title));
		title.setText(utils.getStringId(R.string.title_setting));
		
		SlidingTabView slidingTabView = (SlidingTabView) view.findViewById(utils.getViewId(R.id.tabView));
		// ViewPager keeps up to two pages on each side alive, so both tabs stay created while
		// switching.
		slidingTabView.getViewPager().setOffscreenPageLimit(2);
		List<Fragment> list_fragment=new ArrayList<Fragment>();
		List<String> list_text=new ArrayList<String>();
		
		list_fragment.add(new SystemSettingFragment());
		list_text.add("系统设置");
		// With this flag set the screen has only the system-settings tab.
		if (!Project.PROJECT_NMG_BGT_ZWJST) {
			list_fragment.add(new ModuleSettingFragment());
			list_text.add("应用设置");
		}
		
		
		slidingTabView.setTabTextColor(getResources().getColor(utils.getColorId(R.color.tab_unselected)));
		slidingTabView.setTabSelectColor(getResources().getColor(utils.getColorId(R.color.tab_selected)));
		slidingTabView.setTabBackgroundResource(utils.getDrawableId(R.drawable.tab_bg));
		slidingTabView.setTabLayoutBackgroundResource(utils.getDrawableId(R.drawable.slide_top));
		slidingTabView.addItemViews(list_text, list_fragment);
		
		return view;
	}

}
