/*
 * Runs a keyword search over the knowledge base and lists the matching entries in a
 * pull-to-refresh list. Each text change stores the trimmed text in searchKey and calls refresh().
 * onRefresh fetches page 0 for that key, onRefreshed copies the rows into list, and load-more
 * appends later pages the same way. The adapter is built on that same list instance, so each
 * change to list followed by notifyDataSetChanged updates the screen. Tapping a result row opens
 * its file.
 */
package com.ue.oa.module.knowledge.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ue.asf.fragment.PullListFragment;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.module.knowledge.adapter.SearchKnowledgeAdapter;
import com.ue.oa.util.JsonUtils;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.util.ArrayHelper;
import xsf.util.StringHelper;

public class KnowledgeSearchFragment extends PullListFragment implements TextWatcher,
		TextView.OnEditorActionListener, View.OnClickListener {

	private static ResourceUtils utils = ResourceUtils.getInstance();

	private String searchKey = "";
	/**
	 * Row store shared with SearchKnowledgeAdapter; it is filled in place and never replaced.
	 */
	private List<JSONObject> list = null;
	private JSONArray newList = null, moreList = null;
	LinearLayout listParentsView;

	public KnowledgeSearchFragment() {
		super(utils.getLayoutId(R.layout.knowledge_search), utils
				.getViewId(R.id.listView), utils
				.getDrawableId(R.drawable.progress_circular));
		list = new ArrayList<JSONObject>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		initView(v);
		initClick(v);
		return v;
	}

	private void initClick(View v) {
		v.findViewById(utils.getViewId(R.id.titlebar_back))
				.setOnClickListener(this);
		((EditText) v.findViewById(utils.getViewId(R.id.search)))
				.addTextChangedListener(this);
	}

	private void initView(View v) {
		TextView txtTitle = (TextView) v.findViewById(utils
				.getViewId(R.id.titlebar_title));
		txtTitle.setText(utils.getStringId(R.string.search));
		listParentsView = (LinearLayout)v.findViewById(utils.getViewId(R.id.list_parents_view));
		listAdapter = new SearchKnowledgeAdapter(this, list);
		pullListView.setAdapter(listAdapter);
		pullListView.setDividerHeight(1);
		
		setBlankViewHeight();
	}
	
	/**
	 * Measures the list area once, on the first layout pass, and passes its height to the adapter
	 * so the blank placeholder row can fill it.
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
				((SearchKnowledgeAdapter)listAdapter).setBlankViewHeight(blankViewHeight);
			}
		});
	}
	
	/**
	 * Handles only the IME search action. It hides the keyboard and reads the trimmed query. An
	 * empty query stops the progress shown by sendInThread(1) and starts no search.
	 */
	@SuppressWarnings("static-access")
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean b = false;
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			sendInThread(1);
			b = true;
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(v.getContext().INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(
						v.getApplicationWindowToken(), 0);
			}
			searchKey = v.getText().toString().trim();
			if (StringHelper.isNullOrEmpty(searchKey)) {
				sendInThread(2);
				return b;
			}
		}
		return b;
	}
	
	@Override
	protected void onRefresh() {
		pageIndex = 0;
		newList = EzwebClient.searchKnowledge(getActivity(), searchKey, pageIndex, limit);
	}

	@Override
	protected boolean onRefreshed() {
		sendInThread(2);
		list.clear();
		if (newList != null && newList.length() > 0) {
			if(ArrayHelper.add(list,newList)){
				pullListView.setPullLoadEnable(true);
				listAdapter.notifyDataSetChanged();
				return true;
			}
		} else {
			list.add(JsonUtils.getBlankViewJsonObject());
			pullListView.setPullLoadEnable(false);
			listAdapter.notifyDataSetChanged();
		}
		return false;
	}
	
	@Override
	protected void onLoadMore() {
		moreList = EzwebClient.searchKnowledge(getActivity(), searchKey, pageIndex, limit);
	}

	@Override
	protected boolean onLoadMored() {
		// A page is accepted only if it holds between 1 and limit rows. A larger or empty page
		// shows the alert toast and adds nothing.
		if (moreList != null && moreList.length() > 0 && moreList.length() <= limit) {
			if(ArrayHelper.add(list,moreList)){
				return true;
			}
		} else {
			SystemUtils.showToast(getActivity(), utils.getStringId(R.string.alert_title));
		}
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		sendInThread(1);
		searchKey = s.toString().trim();
		refresh();
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == utils.getViewId(R.id.titlebar_back)) {
			getActivity().finish();
		} else if(v.getId() == utils.getViewId(R.id.content)){
			JSONObject obj = (JSONObject) v.getTag();
			String fileId = JSONHelper.getString(obj, "id");
			String fileName = JSONHelper.getString(obj, "title");
			EzwebClient.openKnowledgeFile(getActivity(), fileId, fileName);
		}
	}
}
