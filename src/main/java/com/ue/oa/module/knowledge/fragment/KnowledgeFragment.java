/*
 * Shows a knowledge base as a breadcrumb-navigated tree of folders (Knowledge) and files
 * (Document), fetched page by page for the current parent id pid. Pull-to-refresh and load-more go
 * through the PullListFragment hooks, and a tap on a folder runs the TaskItem item on the shared
 * TaskPoolExecutor. Every path writes into the one data list that treeAdapter renders, while
 * tapping a Document opens the file through EzwebClient instead. pageIndex counts the pages
 * already shown: each fresh fetch resets it to 0, and each successful load increments it.
 */
package com.ue.oa.module.knowledge.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.fragment.PullListFragment;
import com.ue.asf.task.TaskItem;
import com.ue.asf.task.executor.TaskPoolExecutor;
import com.ue.asf.util.JSONHelper;
import com.ue.asf.widget.breadcrumb.BreadcrumbTreeView;
import com.ue.asf.widget.breadcrumb.BreadcrumbView;
import com.ue.asf.widget.breadcrumb.node.JreduTreeUtil;
import com.ue.asf.widget.breadcrumb.node.TreeNode;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.module.knowledge.KnowledgeHelper;
import com.ue.oa.module.knowledge.activity.KnowledgeSearchActivity;
import com.ue.oa.module.knowledge.adapter.KnowledgeAdapter;
import com.ue.oa.module.knowledge.entity.Document;
import com.ue.oa.module.knowledge.entity.Knowledge;
import com.ue.oa.util.JsonUtils;
import com.ue.oa.util.ResourceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.Result;
import xsf.util.ArrayHelper;

public class KnowledgeFragment extends PullListFragment implements View.OnClickListener{
	
	private BreadcrumbTreeView treeView;
	private Context context;
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private TaskPoolExecutor taskPoolExecutor;
	private KnowledgeAdapter treeAdapter;
	/**
	 * Parent id of the folder being listed; empty until a folder node is tapped, and sent
	 * unchanged with every fetch.
	 */
	private String pid = "";
	private Knowledge knowledge;
	/**
	 * Raw result of the latest page-0 fetch, written by onRefresh or item.doing and read
	 * afterwards by onRefreshed or item.update.
	 */
	private JSONArray newList;
	private JSONArray moreList;
	private LinearLayout listParentsView;
	
	public KnowledgeFragment() {
		super(utils.getLayoutId(R.layout.knowledge),utils.getViewId(R.id.breadcrumb_list), utils.getDrawableId(R.drawable.progress_circular));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		context = getActivity();
		taskPoolExecutor = TaskPoolExecutor.getInstance();
		initView(v);
		return v;
	}
	
	/**
	 * Wires the tree view to the base class's pullListView and binds treeAdapter to the shared
	 * data list, so later edits to data show up after setTreeNodes.
	 */
	private void initView(View v){
		treeView = (BreadcrumbTreeView)v.findViewById(utils.getViewId(R.id.breadcrumb_tree));
		treeView.setListView(pullListView);
		pullListView.setDividerHeight(1);
		
		treeAdapter=new KnowledgeAdapter(context, data);
		treeView.setAdater(treeAdapter);
		treeView.setOnTreeNodeClickListener(new BreadcrumbTreeView.OnTreeNodeClickListener() {
			@Override
			public void onNodeClick(TreeNode node, int position, boolean isBreadcrumb) {
				Object tag = node.getTag();
				// A Document leaf opens the file. Any other tag is cast to Knowledge, so the tree
				// must hold only these two types.
				if(tag instanceof Document){
					String fileId = ((Document)tag).getId();
					String fileName = ((Document)tag).getTitle();
					EzwebClient.openKnowledgeFile(context, fileId, fileName);
				} else {
					knowledge = (Knowledge)tag;
					// Switching folders changes pid before the task runs, so item.doing fetches
					// the children of the tapped folder from page 0.
					pid = knowledge.getId();
					sendInThread(1);
					taskPoolExecutor.execute(item);
				}
			}
		});
		
		v.findViewById(utils.getViewId(R.id.back)).setOnClickListener(this);
		v.findViewById(utils.getViewId(R.id.action_search)).setOnClickListener(this);
		TextView txtTitle = (TextView)v.findViewById(utils.getViewId(R.id.txt_title));
		String title = getActivity().getIntent().getStringExtra("TITLE");
		txtTitle.setText(title);
		listParentsView = (LinearLayout)v.findViewById(utils.getViewId(R.id.list_parents_view));
		
		setBlankViewHeight();
	}
	
	/**
	 * Runs once on the first layout pass, because the listener removes itself. It passes the
	 * measured list area height to the adapter, which uses it for the blank placeholder row.
	 */
	private void setBlankViewHeight() {
		ViewTreeObserver vto = listParentsView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				listParentsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int blankViewHeight = listParentsView.getHeight();
				listParentsView.getWidth();
				treeAdapter.setBlankViewHeight(blankViewHeight);
				System.out.println("==============blankViewHeight "+blankViewHeight);
			}
		});
	}
	
	/**
	 * Rebuilds the list from a folder fetch. It adds the first node's documents and then its
	 * subfolders. If nothing was added, it inserts a single blank placeholder and disables
	 * load-more, so an empty folder still shows one row. The dept argument is not read.
	 */
	public void initKnowledge(Knowledge dept, JSONArray newList) {
		try {
			List<JSONObject> list = new ArrayList<JSONObject>();
			if(ArrayHelper.add(list,newList)){
				List<Knowledge> lists = KnowledgeHelper.getNodes(list);
				if (lists != null && lists.size() > 0) {
					// The page just shown counts as loaded, so the next onLoadMore asks for page
					// 1.
					pageIndex++;
					Knowledge knowledge = lists.get(0);
					if (knowledge != null) {
						if(knowledge.getDocList() != null){
							data.addAll(knowledge.getDocList());
						}
						if(knowledge.getList() != null){
							data.addAll(knowledge.getList());
						}
						pullListView.setPullLoadEnable(true);
					}
				}
				if(data.size() == 0){
					data.add(JsonUtils.getBlankViewJsonObject());
					pullListView.setPullLoadEnable(false);
				}
				treeAdapter.setTreeNodes(data);
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private List<Object> data = new ArrayList<Object>();
	private List<JSONObject> list = new ArrayList<JSONObject>();
	
	private void notifyDataChanged(){
		treeAdapter.setTreeNodes(data);
		treeView.getBreadCrumb().notifyBreadcrumbDataChanged();
		
	}
	
	/**
	 * type true appends the rows, as load-more does. type false replaces them and pushes the
	 * folder onto the breadcrumb, as refresh does. Here subfolders come before documents.
	 */
	private void initData(List<JSONObject> newList,boolean type){
		try {
			List<Knowledge> list = KnowledgeHelper.getNodes(newList);
			if (list != null && list.size() > 0) {
				Knowledge k = list.get(0);
				List<Object> rows = new ArrayList<Object>();
				rows.addAll(k.getList());
				rows.addAll(k.getDocList());
				if(type){
					data.addAll(rows);
				} else {
					addBreadCrumbRoot(k);
					data.clear();
					data.addAll(rows);
				}
				// The adapter and breadcrumb are updated through userContactsHandler rather than
				// directly from this method.
				userContactsHandler.sendEmptyMessage(NOTIFY);
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds the folder to the breadcrumb trail unless a node with the same id is already there, so
	 * refreshing the same folder twice leaves one entry. Each existing node's tag is cast to
	 * Knowledge.
	 */
	private void addBreadCrumbRoot(Knowledge root){
		BreadcrumbView b = treeView.getBreadCrumb();
		if(b!=null){
			List<TreeNode> nodes = b.getBreadcrumbData();
			TreeNode root_next = JreduTreeUtil.convertEntityToNode(root);
			if(root_next != null){
				for(TreeNode node:nodes){
					Knowledge know = (Knowledge)node.getTag();
					if(know.getId().equals(root.getId())){
						return;
					}
				}
				nodes.add(root_next);
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	public Handler userContactsHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg){
			if(msg.what == NOTIFY){
				notifyDataChanged();
			}
		} 
	};
	
	private static final int NOTIFY = 111;
	
	/**
	 * doing resets pageIndex and fetches page 0 of pid into newList. update then clears data and
	 * rebuilds it with initKnowledge, so doing must finish before update reads newList.
	 */
	private TaskItem item = new TaskItem() {
		
		@Override
		public void update(Result arg0) {
			sendInThread(2);
			data.clear();
			initKnowledge(knowledge, newList);
		}
		
		@Override
		public void doing() {
			pageIndex = 0;
			newList = EzwebClient.getKnowledge(context, pid, "", pageIndex, limit);
		}
	};

	@Override
	public void onClick(View v) {
		if(v.getId() == utils.getViewId(R.id.back)){
			getActivity().finish();
		} else if(v.getId() == utils.getViewId(R.id.action_search)){
			Intent intent = new Intent(getActivity(), KnowledgeSearchActivity.class);
			startActivity(intent);
		}
		
	}

	@Override
	protected void onRefresh() {
		pageIndex = 0;
		newList = EzwebClient.getKnowledge(getActivity(), pid, "", pageIndex, limit);
	}

	@Override
	protected boolean onRefreshed() {
		// The list is cleared before copying, so the JSON rows held from an earlier refresh are
		// dropped.
		list.clear();
		sendInThread(2);
		if (newList != null && newList.length() > 0) {
			JSONObject object = JSONHelper.getJSONObject(newList, 0);
			JSONArray arr = JSONHelper.getJSONArray(object, "children");
			// The result counts only when its first element has a non-empty "children" array. A
			// non-empty response without children returns false and leaves the current rows as
			// they are.
			if(arr != null && arr.length()>0){
				if(ArrayHelper.add(list,newList)){
					pullListView.setPullLoadEnable(true);
					initData(list, false);
					pageIndex++;
					return true;
				}
			}
		} else {
			// An empty or null response shows the blank placeholder and stops further load-more
			// attempts.
			data.clear();
			data.add(JsonUtils.getBlankViewJsonObject());
			pullListView.setPullLoadEnable(false);
			notifyDataChanged();
		}
		return false;
	}

	@Override
	protected void onLoadMore() {
		moreList = EzwebClient.getKnowledge(getActivity(), pid, "", pageIndex, limit);
		super.onLoadMore();
	}

	@Override
	protected boolean onLoadMored() {
		if (moreList != null && moreList.length() > 0) {
			JSONObject object = JSONHelper.getJSONObject(moreList, 0);
			JSONArray arr = JSONHelper.getJSONArray(object, "children");
			// Accepts between 1 and limit children. With limit 20, for example, a page of 25
			// children, or one with no children, gets the alert toast and pageIndex stays where it
			// was.
			if(arr != null && arr.length()>0 && arr.length() <= limit){
				List<JSONObject> list = new ArrayList<JSONObject>();
				if(ArrayHelper.add(list,moreList)){
					initData(list, true);
					pageIndex++;
					return true;
				}
			} else {
				Toast.makeText(getActivity(), utils.getStringId(R.string.alert_title), Toast.LENGTH_SHORT).show();
			}
		}
		return false;
	}
	
}
