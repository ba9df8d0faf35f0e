/*
 * Shows a grid of the items in the current application module that are marked selected, always
 * followed by a fixed "添加" entry that opens a tab-selection fragment. onCreate builds the list,
 * onCreateView gives it to MainSelectedTabAdapter together with this fragment, and onResume
 * refreshes the grid. A tap on an item image reads the FragmentItem from the view's tag and opens
 * SelectedItemActivity with the item's class name, title, module id and URL.
 */
package com.ue.oa.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ue.asf.fragment.BaseFragment;
import com.ue.jsyc.R;
import com.ue.oa.activity.SelectedItemActivity;
import com.ue.oa.adapter.MainSelectedTabAdapter;
import com.ue.oa.app.OAApplication;
import com.ue.oa.entity.FragmentItem;
import com.ue.oa.entity.ModulesItem;
import com.ue.oa.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人选择界面的Fragment
 */
public class MainSelectedTabFragment extends BaseFragment implements View.OnClickListener {
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private View view;
	private GridView selectedGridView;
	private MainSelectedTabAdapter mainSelectedTabAdapter;
	private List<FragmentItem> selectedList=new ArrayList<FragmentItem>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// By onCreate the fragment is attached, so getActivity() normally returns the host and the
		// module list can be read.
		initSelectedList();
		super.onCreate(savedInstanceState);
	}

	public void initSelectedList() {
		// Clearing first keeps repeated calls from duplicating entries.
		selectedList.clear();
		if(this.getActivity()!=null){
			ModulesItem moduItem = ((OAApplication) getActivity()
					.getApplication()).getModuItem(OAApplication.currentApplicationId);
			//判空操作
			if (moduItem != null) {
				List<FragmentItem> modules = moduItem.getList();
				if (modules != null) {
					// Item order in the grid follows the module's list order, skipping unselected
					// items.
					for (FragmentItem item : modules) {
						if (item.isSelected()) {
							selectedList.add(item);
						}
					}
				}
			}
		}
		// Appended even when there is no activity or module, so the grid always has at least this
		// entry, always in last place.
		selectedList.add(new FragmentItem("11111", "添加", "com.ue.oa.setting.fragment.TabSelectFragment", false,
				null,null, null));
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(utils.getLayoutId(R.layout.main_selected_tab), null);
		selectedGridView = (GridView) view
				.findViewById(utils.getViewId(R.id.mainselectedGridView));
		mainSelectedTabAdapter = new MainSelectedTabAdapter(this, selectedList);
		selectedGridView.setAdapter(mainSelectedTabAdapter);

		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only redraws; the list is not rebuilt here, so selection changes appear only after
		// initSelectedList runs again.
		mainSelectedTabAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == utils.getViewId(R.id.itemsImage)){
			// The tapped image's tag is cast to FragmentItem, so whatever builds the grid cells
			// must store the item there.
			FragmentItem fragmentItem = (FragmentItem) v.getTag();
			String clazz = fragmentItem.getFragment();
			// 跳转到列表页Activity， 并把頁面ID，名称，ClassName传过去
			Intent selectedItemIntent = new Intent(getActivity(),SelectedItemActivity.class);
			selectedItemIntent.putExtra("clazz", clazz);
			selectedItemIntent.putExtra("title", fragmentItem.getTitle());
			selectedItemIntent.putExtra("tempModuleid", fragmentItem.getTempModuleid());
			selectedItemIntent.putExtra("url", fragmentItem.getConfigurl());
			startActivity(selectedItemIntent);
		}
	}
}
