package com.ue.oa.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ue.oa.entity.FragmentItem;
import com.ue.oa.fragment.WebFragment;
import com.ue.oa.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 首页模块页: one page a selected module, titled with the module's name. A module's clazz names its
 * Fragment; a URL opens in WebFragment.
 */
public class ContentFragmentPagerAdapter extends FragmentPagerAdapter {

	private final List<FragmentItem> items = new ArrayList<FragmentItem>();

	public ContentFragmentPagerAdapter(FragmentManager fm, Collection<FragmentItem> list) {
		super(fm);
		if (list != null) {
			for (FragmentItem item : list) {
				if (item.isSelected()) {
					items.add(item);
				}
			}
		}
	}

	@Override
	public Fragment getItem(int position) {
		String clazz = items.get(position).getFragment();
		Bundle args = new Bundle();
		Fragment fragment;
		try {
			if (Utils.isUri(clazz)) {
				args.putString("URL", clazz);
				fragment = new WebFragment();
			} else {
				fragment = (Fragment) Class.forName(clazz).newInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
			fragment = new Fragment();
		}
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return items.get(position).getTitle();
	}
}
