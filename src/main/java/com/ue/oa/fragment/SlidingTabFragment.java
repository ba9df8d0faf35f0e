package com.ue.oa.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ue.asf.content.BroadcastUtils;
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

	/** The module of each tab, in tab order. */
	private List<FragmentItem> items = new ArrayList<FragmentItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(utils.getLayoutId(R.layout.fragment_sliding_tab), null);
		slidingTabView = (SlidingTabView) view.findViewById(utils.getViewId(R.id.mAbSlidingTabView));
		view.findViewById(utils.getViewId(R.id.action_tab_select)).setOnClickListener(this);

		fragments = new ArrayList<Fragment>();
		items = new ArrayList<FragmentItem>();
		List<String> tabTexts = new ArrayList<String>();
		ModulesItem moduItem = ((OAApplication) getActivity().getApplication())
				.getModuItem(OAApplication.currentApplicationId);
		if (moduItem != null && moduItem.getList() != null) {
			for (FragmentItem item : moduItem.getList()) {
				if (item.isSelected()) {
					Fragment fragment = createFragment(item);
					if (fragment != null) {
						fragments.add(fragment);
						items.add(item);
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
		refresh();
		return view;
	}

	/**
	 * 刷新标签: each tab shows its module's title and, when the module has new items, their count.
	 * The pages themselves are not reloaded. Pages call it from their loading threads, so the tabs
	 * change on the UI thread.
	 */
	public void refresh() {
		if (slidingTabView == null) {
			return;
		}
		slidingTabView.post(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < items.size(); i++) {
					FragmentItem item = items.get(i);
					slidingTabView.setTabText(i, item.getCount() > 0 ? item.getTitle() + "(" + item.getCount() + ")" : item.getTitle());
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		registerMessageReceiver();
	}

	@Override
	public void onStop() {
		unregisterMessageReceiver();
		super.onStop();
	}

	/**
	 * The alert poll's notice (RefreshDataService): what is the alert type, count its number of new
	 * items and the text its title, which names the module it counts.
	 */
	@Override
	protected void onReceivedNotify(int what, int count, int extra, Intent data) {
		String title = data == null ? null : data.getStringExtra(BroadcastUtils.ARG3);
		if (what > 0 && title != null) {
			for (FragmentItem item : items) {
				if (title.equals(item.getTitle())) {
					item.setCount(count);
				}
			}
			refresh();
		}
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
