/*
 * Shows a pull-to-refresh list of help documents and opens a document when a row's content view is
 * clicked. onRefresh fetches the first page into newList. onRefreshed then copies it into the list
 * the DocumentAdapter displays, or puts a single blank placeholder row there when nothing came
 * back. After the first layout, the list container's measured height is passed to the adapter.
 * Only the back button and row content views are handled by onClick.
 */
package com.ue.oa.oa.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ue.asf.fragment.PullListFragment;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.setting.adapter.DocumentAdapter;
import com.ue.oa.util.JsonUtils;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.util.ArrayHelper;
import xsf.util.StringHelper;

/**
 * 帮助文档 Fragment
 * 
 */
public class DocumentFragment extends PullListFragment implements View.OnClickListener {

	private static ResourceUtils utils = ResourceUtils.getInstance();
	private View parentView;
	private LinearLayout listParentsView;
	private String key = null;
	/**
	 * 当前列表显示的 list
	 */
	private List<JSONObject> list = null;
	/**
	 * 刷新获取的 list
	 */
	private JSONArray newList = null;
	/**
	 * 加载更多获取的 list
	 */
	private JSONArray moreList = null;

	public DocumentFragment() {
		// Passes the layout, the list view id and the progress drawable to PullListFragment, which
		// creates pullListView.
		super(utils.getLayoutId(R.layout.document_list), utils.getViewId(R.id.listView), utils.getDrawableId(R.drawable.progress_circular));
		list = new ArrayList<JSONObject>();
	}
	
	/**
	 * 刷新数据实现
	 */
	@Override
	protected void onRefresh() {
		// A refresh always starts from page 0; pageIndex and limit are inherited.
		pageIndex = 0;
		newList = EzwebClient.getDocumentList(getActivity(), pageIndex, limit);
	}

	@Override
	protected boolean onRefreshed() {
		sendInThread(2);
		// The displayed list is cleared first, so refreshed data replaces the old rows rather than
		// appending to them.
		list.clear();
		if (newList != null && newList.length() > 0) {
			// Only when rows were added is load-more enabled and true returned. If ArrayHelper.add
			// reports false, the list stays empty and false is returned without notifying the
			// adapter.
			if (ArrayHelper.add(list, newList)) {
				pullListView.setPullLoadEnable(true);
				listAdapter.notifyDataSetChanged();// 刷新列表
				return true;
			}
		} else {
			// With no data, a single blank row fills the list and load-more is turned off.
			list.add(JsonUtils.getBlankViewJsonObject());
			pullListView.setPullLoadEnable(false);
			listAdapter.notifyDataSetChanged();// 刷新列表
		}
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			parentView = super.onCreateView(inflater, container, savedInstanceState);
			// 返回
			parentView.findViewById(utils.getViewId(R.id.titlebar_back)).setOnClickListener(this);
			// 标题
			((TextView) parentView.findViewById(utils.getViewId(R.id.titlebar_title))).setText("帮助文档");
			// 列表父组件
			listParentsView = (LinearLayout) parentView.findViewById(utils.getViewId(R.id.list_parents_view));
			// 列表属性设置
			pullListView.setDividerHeight(1);
			// 设置列表适配器
			listAdapter = new DocumentAdapter(this, list);
			pullListView.setAdapter(listAdapter);
			// Registered after the adapter is set, because the layout callback casts listAdapter
			// to DocumentAdapter.
			setBlankViewHeight();
		return parentView;
	}

	/**
	 * 设置列表空视图的高度
	 */
	private void setBlankViewHeight() {
		ViewTreeObserver vto = listParentsView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removing the listener first means the height is read only once, on the first
				// layout pass.
				listParentsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int blankViewHeight = listParentsView.getHeight();
				listParentsView.getWidth();
				((DocumentAdapter) listAdapter).setBlankViewHeight(blankViewHeight);
				System.out.println("==============blankViewHeight "+blankViewHeight);
			}
		});
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == utils.getViewId(R.id.titlebar_back)) {
			getActivity().finish();
		} else if (view.getId() == utils.getViewId(R.id.content)) {
			// Row content views carry their document JSON as the tag.
			final JSONObject obj = (JSONObject) view.getTag();
			String id = JSONHelper.getString(obj, "id");
			String path = JSONHelper.getString(obj, "path");
			if (StringHelper.isNotNullAndEmpty(path)) {
				String fileName;
				// The file name is whatever follows the last '/', otherwise the last '\',
				// otherwise the whole path. For example, "docs/help/guide.pdf" gives "guide.pdf"
				// and "C:\docs\guide.pdf" gives "guide.pdf".
				int postion1 = path.lastIndexOf("/");
				if (postion1 > -1) {
					fileName = path.substring(postion1 + 1);
				} else {
					int postion2 = path.lastIndexOf("\\");
					if (postion2 > -1) {
						fileName = path.substring(postion2 + 1);
					} else {
						fileName = path;
					}
				}
				EzwebClient.openDocumentFile(getActivity(), id, fileName);
			} else {
				// A null or empty path shows a toast instead of opening anything.
				SystemUtils.showToast(getActivity(), "下载路径不存在");
			}
		}
	}

}
