/*
 * Builds the home screen: a ViewPager with a tab strip whose pages come from the fragment items of
 * the currently selected application module. onCreateView reads that module's item list from the
 * application object and inflates the layout. findView then styles the tab strip and posts a task
 * that creates the pager adapter 100 ms later on the main thread. Until that task runs the adapter
 * field is null, which is why onStart refreshes the pages only when the adapter already exists.
 */
package com.ue.oa.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ue.jsyc.R;
import com.ue.oa.adapter.ContentFragmentPagerAdapter;
import com.ue.oa.app.OAApplication;
import com.ue.oa.entity.FragmentItem;
import com.ue.oa.entity.ModulesItem;
import com.ue.oa.util.ResourceUtils;

import java.util.Collection;

/**
 * 首页fragment
 * 
 * 
 */
public class HomeFragment extends Fragment {

	private static ResourceUtils utils = ResourceUtils.getInstance();
	private ContentFragmentPagerAdapter adapter;
	private ViewPager viewPager;
	private Collection<FragmentItem> list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ModulesItem moduItem = ((OAApplication) getActivity()
				.getApplication()).getModuItem(OAApplication.currentApplicationId);
		// When the module or its list is missing, list keeps its previous value (null on first
		// creation), and the delayed task builds the adapter from that value.
		if (moduItem != null && moduItem.getList() != null)
			list = moduItem.getList();
		View rootView = inflater
				.inflate(utils.getLayoutId(R.layout.fragment_home), container, false);
		initData();
		findView(rootView);
		return rootView;
	}

	private void initData() {

	}

	private void findView(View rootView) {
		viewPager = (ViewPager) rootView
				.findViewById(utils.getViewId(R.id.viewPager));
		PagerTabStrip pagerTabStrip = (PagerTabStrip) rootView
				.findViewById(utils.getViewId(R.id.pagerTabStrip));
		pagerTabStrip.setTabIndicatorColor(getResources().getColor(
				utils.getColorId(R.color.select_text_color)));
		// The Handler is created on the UI thread in onCreateView, so the delayed Runnable also
		// runs there and may touch the views.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The fragment can be detached during the 100 ms delay; without this check
				// getActivity() would be null on the next line.
				if (getActivity() == null)
					return;
				// The adapter uses the activity's fragment manager, not a child manager of this
				// fragment.
				adapter = new ContentFragmentPagerAdapter(
						getActivity().getSupportFragmentManager(), list);
				viewPager.setAdapter(adapter);
			}
		}, 100);

	}

	@Override
	public void onStart() {
		// On the first start this is still null because the delayed task has not run; on later
		// starts it refreshes the pages so changes to the item list show.
		if(adapter != null){
			adapter.notifyDataSetChanged();			
		}
		super.onStart();
	}
}
