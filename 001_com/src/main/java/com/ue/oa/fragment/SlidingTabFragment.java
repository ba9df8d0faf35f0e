package com.ue.oa.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ue.asf.fragment.BaseFragment;
import com.ue.asf.widget.sliding.SlidingTabView;
import com.ue.jsyc.R;
import com.ue.oa.activity.SLMenuMainActivity;
import com.ue.oa.app.OAApplication;
import com.ue.oa.entity.FragmentItem;
import com.ue.oa.entity.ModulesItem;
import com.ue.oa.oa.Refreshable;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import java.util.ArrayList;
import java.util.List;

import xsf.util.StringHelper;

/**
 * 当前应用的模块标签页: every selected module of OAApplication.currentApplicationId becomes a tab.
 * A module's clazz names its Fragment; a URL (or a temp module ending in "0") opens in WebFragment.
 */
public class SlidingTabFragment extends BaseFragment implements View.OnClickListener {

	private static ResourceUtils utils = ResourceUtils.getInstance();

	private SlidingTabView slidingTabView;

	private List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(utils.getLayoutId(R.layout.fragment_sliding_tab), null);
		slidingTabView = (SlidingTabView) view.findViewById(utils.getViewId(R.id.mAbSlidingTabView));
		view.findViewById(utils.getViewId(R.id.action_tab_select)).setOnClickListener(this);

		fragments = new ArrayList<Fragment>();
		List<String> tabTexts = new ArrayList<String>();
		ModulesItem moduItem = ((OAApplication) getActivity().getApplication())
				.getModuItem(OAApplication.currentApplicationId);
		if (moduItem != null && moduItem.getList() != null) {
			for (FragmentItem item : moduItem.getList()) {
				if (item.isSelected()) {
					Fragment fragment = createFragment(item);
					if (fragment != null) {
						fragments.add(fragment);
						tabTexts.add(item.getTitle());
					}
				}
			}
		}

		slidingTabView.getViewPager().setOffscreenPageLimit(2);
		slidingTabView.setTabTextColor(getResources().getColor(utils.getColorId(R.color.tab_unselected)));
		slidingTabView.setTabSelectColor(getResources().getColor(utils.getColorId(R.color.tab_selected)));
		slidingTabView.setTabBackgroundResource(utils.getDrawableId(R.drawable.tab_bg));
		slidingTabView.setTabLayoutBackgroundResource(utils.getDrawableId(R.drawable.slide_top));
		slidingTabView.addItemViews(tabTexts, fragments);
		return view;
	}

	/**
	 * 创建模块页面, null when the class cannot be made.
	 */
	private Fragment createFragment(FragmentItem item) {
		String clazz = item.getFragment();
		String tempModuleid = item.getTempModuleid();
		try {
			if (Utils.isUri(clazz)) {
				return createWebFragment(clazz);
			} else if (StringHelper.isNotNullAndEmpty(tempModuleid) && tempModuleid.endsWith("0")) {
				String url = item.getConfigurl();
				if (!Utils.isQualifiedUrl(url)) {
					url = "http://" + url;
				}
				return createWebFragment(url);
			}
			// Module fragments read their settings from the arguments, falling back to defaults.
			Fragment fragment = (Fragment) Class.forName(clazz).newInstance();
			fragment.setArguments(new Bundle());
			return fragment;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private Fragment createWebFragment(String url) {
		Fragment fragment = new WebFragment();
		Bundle args = new Bundle();
		args.putString("URL", url);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * 刷新当前页.
	 */
	public void refreshCurrentPage() {
		if (slidingTabView == null || fragments.isEmpty()) {
			return;
		}
		Fragment fragment = fragments.get(slidingTabView.getViewPager().getCurrentItem());
		if (fragment instanceof Refreshable) {
			((Refreshable) fragment).refresh();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == utils.getViewId(R.id.action_tab_select) && getActivity() instanceof SLMenuMainActivity) {
			((SLMenuMainActivity) getActivity()).openTabChooser();
		}
	}
}
