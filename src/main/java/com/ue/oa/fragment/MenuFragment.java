package com.ue.oa.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ue.asf.fragment.BaseFragment;
import com.ue.jsyc.R;
import com.ue.oa.adapter.MenuAdapter;
import com.ue.oa.app.OAApplication;
import com.ue.oa.entity.MenuItem;
import com.ue.oa.util.ResourceUtils;

import java.util.List;

/**
 * 左侧菜单: the applications the server sent. A click hands the item to the host activity.
 */
public class MenuFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private static ResourceUtils utils = ResourceUtils.getInstance();

	private List<MenuItem> menuItems;

	/**
	 * 菜单项点击回调, implemented by the host activity.
	 */
	public interface SLMenuListOnItemClickListener {
		public void selectItem(int position, MenuItem item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(utils.getLayoutId(R.layout.fragment_menu), null);
		menuItems = ((OAApplication) getActivity().getApplication()).getMenuItems();
		ListView listView = (ListView) view.findViewById(utils.getViewId(R.id.menu_list));
		listView.setAdapter(new MenuAdapter(getActivity(), menuItems));
		listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (getActivity() instanceof SLMenuListOnItemClickListener) {
			((SLMenuListOnItemClickListener) getActivity()).selectItem(position, menuItems.get(position));
		}
	}
}
