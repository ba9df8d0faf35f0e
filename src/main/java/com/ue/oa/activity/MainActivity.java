/*
 * Shows an expandable, pull-to-refresh list of navigation items read from the daohang.json asset,
 * with a footer that triggers delayed loading when the list is scrolled to its end. onCreate
 * parses the asset into items, starts one asynchronous icon load per item, copies items into
 * itemsAll, and gives itemsAll to the adapter. Every later change mutates itemsAll and then calls
 * notifyDataSetChanged. Reaching the end queues message 0 on loadingHandler, which appends items
 * again 3 s later. A pull refresh waits 1 s in the background and then prepends one fixed item.
 * All list changes happen on the main thread, either in the handler or in onPostExecute.
 */
package com.ue.oa.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.entity.Item;
import com.ue.oa.util.AsynImageLoader;
import com.ue.oa.util.JsonParser;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.widget.OaListAdapter;
import com.ue.oa.widget.OaListView;

import java.util.LinkedList;

public class MainActivity extends BaseActivity {
	private static ResourceUtils utils = ResourceUtils.getInstance();
	/**
	 * One ImageView per parsed item, at the same index as in items; each is handed to
	 * AsynImageLoader with the item's icon and the default_load drawable id.
	 */
	private ImageView[] images;
	/** 分组列表 **/
	OaListView listView;
	/** 分组列表元素+默认的列表元素 **/
	LinkedList<Item> itemsAll;
	/** 默认的列表元素 **/
	LinkedList<Item> items;
	OaListAdapter adapter;
	Thread updateThread;
    View footView;
    /**
     * Created in a field initializer, so it is bound to the main thread's looper. Message 0
     * appends another copy of the default items, so each load grows the list by items.size() rows:
     * for example 10 rows become 20, then 30.
     */
    Handler loadingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Drops any other queued load message, so this delivery performs the only append.
				loadingHandler.removeMessages(0);
				itemsAll.addAll(items);
                adapter.notifyDataSetChanged();  
			}
		}
    };
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(utils.getLayoutId(R.layout.listview));
		listView = (OaListView) this.findViewById(utils.getViewId(R.id.listView));
		AsynImageLoader asynImageLoader = new AsynImageLoader();
		try {
			items = JsonParser.parser2Collect(JsonParser
					.readFile(getAssets().open("daohang.json")));
			// Sized from the parsed list so that images[i] pairs with items.get(i).
			images = new ImageView[items.size()];
			for (int i = 0; i < items.size(); i++) {
				Item item = items.get(i);
				images[i] = new ImageView(this);
				asynImageLoader.showImageAsyn(images[i], item.getIcon(), utils.getDrawableId(R.drawable.default_load));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		itemsAll = new LinkedList<Item>();
		// itemsAll is the adapter's own list, which grows and takes prepends, while items stays
		// the fixed set that each load re-appends.
		itemsAll.addAll(items);
		adapter = new OaListAdapter(itemsAll, this);
		// 为list添加一个footview，即页脚
        footView= LayoutInflater.from(getApplicationContext()).inflate(utils.getLayoutId(R.layout.listview_foot),null);
		// The footer is added before setAdapter, which older ListView versions require for footers
		// to appear.
		listView.addFooterView(footView);
		
		listView.setAdapter(adapter);
		// 点击子项时隐藏该子项视图
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Asks the adapter for the clicked child's view, passing the clicked view as the
				// reusable one, and hides it; returning true consumes the click.
				adapter.getChildView(groupPosition, childPosition, true, v,
						parent).setVisibility(View.GONE);
				return true;
			}
		});
		// 点击父分组，则展开分组，收起其余分组
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Keeps at most one group open: opening group 2 first collapses groups 0 through
				// getGroupCount()-1, and clicking an open group only collapses it.
				if (!listView.isGroupExpanded(groupPosition)) {
					for (int i = 0; i < adapter.getGroupCount(); i++)
						listView.collapseGroup(i);
					listView.expandGroup(groupPosition);
				} else {
					listView.collapseGroup(groupPosition);
				}
				// Returning true stops the list's default toggle, which would otherwise undo the
				// expand or collapse done above.
				return true;
			}

		});
		/**
		 * 
		 * 监听listView滚动事件
		 * 
		 */
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// The end test fires when the last row is visible: with first 5 and 8 visible, 13 > 13
			// - 1 holds for a total of 13, and the total counts the footer row as well.
			@Override
			public void onScroll(AbsListView view, int currFirstItem,
					int currVisibleCount, int currTotalCount) {
				// currFirstItem：当前屏幕中可见的第一个listView中的item，从0开始。
				// currVisibleCount：当前屏幕中可见的listView中item的个数。
				// currTotalCount：当前总数。
				if (currFirstItem + currVisibleCount > currTotalCount - 1) {
					// With no rows at all, the footer is removed instead of scheduling a load.
					if (itemsAll.size() == 0) {
						listView.removeFooterView(footView);
					} else {
						// A load message is queued for 3 s later, but only if none is already queued, so
						// repeated scroll callbacks do not stack loads.
						if (!loadingHandler.hasMessages(0))
							loadingHandler.sendEmptyMessageDelayed(0, 3000);

					}
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap on an item only asks the adapter to redraw.
				adapter.notifyDataSetChanged();
			}
		});
		// 开始刷新，这里启动后台线程
		listView.setonRefreshListener(new OaListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// doInBackground only sleeps 1 s off the UI thread; onPostExecute then runs on the
				// UI thread, where changing itemsAll and the adapter is allowed.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Builds one fixed item and puts it at the head of itemsAll, so each
						// refresh adds one more row at the top.
						Item item = new Item();
						item.setTitle("baidu");
						item.setIcon("http://www.baidu.com");
						itemsAll.addFirst(item);
						adapter.notifyDataSetChanged();
						// Tells OaListView that the refresh has ended once the new data is in
						// place.
						listView.onRefreshComplete();
						// Sets a collapse listener that does nothing; each refresh replaces the
						// previous one.
						listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
							@Override
							public void onGroupCollapse(int groupPosition) {

							}
						});
					}

				}.execute();
			}
		});
	}
}
