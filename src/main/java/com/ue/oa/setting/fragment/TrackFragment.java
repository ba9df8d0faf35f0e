/*
 * Shows a searchable, pull-to-refresh list of file trace records, fetched page by page through
 * EzwebClient.getFileTrace with the search text as the query key. Each fetch hook (onRefresh,
 * onLoadMore) only stores the returned JSONArray in a field. Its paired completion hook
 * (onRefreshed, onLoadMored) then copies that array into the list shared with TrackListAdapter and
 * reports whether anything was added. Typing in the search box restarts the query from page 0.
 * Tapping a row opens a read-only form, and tapping an attachment icon either opens the file or
 * shows an overlay list of attachments.
 */
package com.ue.oa.setting.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.Dictionary;
import com.ue.asf.fragment.PullListFragment;
import com.ue.asf.util.DensityUtils;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.setting.adapter.TrackAttachmentAdapter;
import com.ue.oa.setting.adapter.TrackListAdapter;
import com.ue.oa.util.JsonUtils;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.util.Utils;
import com.ue.oa.xform.misc.XFormHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.util.ArrayHelper;

/**文件跟踪列表列表*/
public class TrackFragment extends PullListFragment implements View.OnClickListener,TextWatcher,AdapterView.OnItemClickListener {
	private static ResourceUtils utils = ResourceUtils.getInstance();
	public TextView titleTextView;
	private LinearLayout listParentsView;
	private View parentView,attachmentView;
	/** 查询关键字 */
	private String key = null;
	/**
	 * The same instance is given to TrackListAdapter in onCreateView, and refresh and load-more
	 * edit it in place before calling notifyDataSetChanged.
	 */
	private List<JSONObject> list = null;
	/**
	 * Raw server pages: onRefresh fills newList for onRefreshed to read, and onLoadMore fills
	 * moreList for onLoadMored to read.
	 */
	private JSONArray newList = null,moreList = null;
	/**
	 * Holds the tag of the last clicked row.
	 */
	private Dictionary dicID;
	
	public TrackFragment(){
		super(utils.getLayoutId(R.layout.file_pull_list), utils.getViewId(R.id.listView),utils.getDrawableId(R.drawable.progress_circular));
		list = new ArrayList<JSONObject>();
	}
	
	@Override
	protected void onRefresh() {
		// A refresh always goes back to the first page, so the list is rebuilt rather than
		// appended to.
		pageIndex = 0;
		newList = EzwebClient.getFileTrace(getActivity(), key, pageIndex, limit);
	}
	
	@Override
	protected boolean onRefreshed() {
		// Posts message 2, the counterpart of the message 1 that onTextChanged posts before it
		// calls refresh.
		sendInThread(2);
		boolean updated = false;
		// The old rows are dropped before the result is checked, so an empty or null fetch leaves
		// only the placeholder row.
		list.clear();
		if(newList!=null && newList.length()>0){
			if(ArrayHelper.add(list, newList)){
				this.pullListView.setPullLoadEnable(true);
				this.listAdapter.notifyDataSetChanged();
				updated = true;
			}
		}else{
			// A null or empty result becomes a single placeholder row, and load-more is turned off
			// because no page follows.
			JSONObject blankViewJson = JsonUtils.getBlankViewJsonObject();
			list.add(blankViewJson);
			this.pullListView.setPullLoadEnable(false);
			listAdapter.notifyDataSetChanged();
		}
		return updated;
	}
	
	@Override
	protected void onLoadMore() {
		moreList = EzwebClient.getFileTrace(getActivity(), key, pageIndex, limit);
	}
	
	@Override
	protected boolean onLoadMored() {
		boolean moreRemarks = false;		
		// A page is appended only if it has between 1 and limit rows. Otherwise, including on a
		// null result, nothing is added and a short toast appears.
		if(moreList!=null && moreList.length()>0 && moreList.length()<=limit){
			if(ArrayHelper.add(list, moreList)){
				moreRemarks = true;
			}			
		}else{			
			Toast.makeText(getActivity(), utils.getStringId(R.string.alert_title), Toast.LENGTH_SHORT).show();
		}
		
		return moreRemarks;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The base class inflates the layout passed in the constructor, and pullListView is used
		// only after this call.
		parentView = super.onCreateView(inflater, container, savedInstanceState);
		
		titleTextView = (TextView) parentView.findViewById(utils.getViewId(R.id.txt_title));
		titleTextView.setText(utils.getStringId(R.string.title_file_track));
		
		attachmentView = parentView.findViewById(utils.getViewId(R.id.attachment));
		attachmentView.setOnClickListener(this);
		
		View backView = parentView.findViewById(utils.getViewId(R.id.back));
		backView.setOnClickListener(this);
		
		ImageButton imageButton = (ImageButton) parentView.findViewById(utils.getViewId(R.id.action_search));
		imageButton.setOnClickListener(this);
		
		EditText searchText = (EditText) parentView.findViewById(utils.getViewId(R.id.search));
		searchText.addTextChangedListener(this);
		
		pullListView.setDividerHeight(10);
		listAdapter = new TrackListAdapter(this,list);
		pullListView.setAdapter(listAdapter);
		
		listParentsView = (LinearLayout) parentView.findViewById(utils.getViewId(R.id.list_parents_view));
		
		// The blank placeholder row needs the container's real height, which is known only after
		// layout.
		this.setBlankViewHeight();
		
		return parentView;
	}

	private void setBlankViewHeight(){
         ViewTreeObserver vto = listParentsView.getViewTreeObserver();
         vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
             @Override
             public void onGlobalLayout() {
                 // The listener removes itself on its first call, so the height is measured once
                 // and not on every later layout pass.
                 listParentsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                 // The measured container height is handed to TrackListAdapter, which sizes the
                 // blank placeholder row with it.
                 int blankViewHeight = listParentsView.getHeight();
                 int blankViewWidth = listParentsView.getWidth();
                 ((TrackListAdapter)listAdapter).setBlankViewHeight(blankViewHeight);
                 System.out.println("==============blankViewHeight " + blankViewHeight);
             }
         });

	}
	/**
	 * Sets the ListView's height from its rows: each row view is built, measured without
	 * constraints, and the heights are summed.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {  
	    // 获取ListView对应的Adapter  
	    ListAdapter listAdapter = listView.getAdapter();   
	    if (listAdapter == null) {  
	        return;  
	    }  
	  
	    int totalHeight = 0;  
	    for (int i = 0,len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
	        View listItem = listAdapter.getView(i, null, listView);  
	        listItem.measure(0, 0); // 计算子项View 的宽高  
	        totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
	    }  
	    // listView.getDividerHeight()获取子项间分隔符占用的高度  
	    // params.height最后得到整个ListView完整显示需要的高度  
	    
	    ViewGroup.LayoutParams params = listView.getLayoutParams();  
	    // With one row the height is that row plus 10dp, and the divider term is 0 because count
	    // minus one is 0.
	    if(listAdapter.getCount()==1){
	    	int addHeight = DensityUtils.dip2px(getActivity(), 10);
		    params.height = totalHeight+addHeight+ listView.getDividerHeight() * (listAdapter.getCount() - 1);
	    	listView.setLayoutParams(params);
	    	return;
	    }
	    // With several rows the result is total divided by (count minus one), plus total, plus the
	    // dividers. For example, 3 rows of 100px with a 10px divider give 300/2 + 300 + 2*10 =
	    // 470.
	    params.height = totalHeight/(listAdapter.getCount()-1) + totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
	    Log.i(getTag(),params.height+"");
	    listView.setLayoutParams(params);  
	}  
	

	@Override
	public void onClick(View view) {
		// The icon's tag holds a JSONArray of attachments. A single attachment opens straight
		// away, and more than one shows the overlay list.
		if (view.getId() == utils.getViewId(R.id.itemsAttachmentIcon)||view.getId() == utils.getViewId(R.id.commentAttachmentIcon)) {
        	SystemUtils.hideInputWindow(getActivity());
        	List<JSONObject> list = new ArrayList<JSONObject>();
			ArrayHelper.add(list, (JSONArray)view.getTag());
			if(list.size()==1){
				JSONObject obj = list.get(0);
				openFile(obj);
			}else{
				showAttachmentView(view);
			}
			
		}else if(view.getId() == utils.getViewId(R.id.attachment)){
			// Tapping the overlay itself closes it.
			attachmentView.setVisibility(View.GONE);
		}//end if of view id
		else if(view.getId() == utils.getViewId(R.id.back)){
			getActivity().finish();
		}else if(view.getId() == utils.getViewId(R.id.action_search)){
			// The search action toggles the search bar between shown and gone.
			View searchBar = parentView.findViewById(utils.getViewId(R.id.search_bar));
			if(searchBar.getVisibility()==View.VISIBLE){
				searchBar.setVisibility(View.GONE);
			}else{
				searchBar.setVisibility(View.VISIBLE);
			}
			
		}
		else if (view.getId() == utils.getViewId(R.id.itemLinearLayout)) {
			// A row's tag is a Dictionary that is turned into a Bundle, and the form opens with
			// READ_ONLY set to true.
			dicID = (Dictionary) view.getTag();
			Bundle bundle = Utils.dict2Bundle(dicID);
			bundle.putBoolean("READ_ONLY", true);
			XFormHelper.openXForm(getActivity(), bundle);
		}
	}


	/**
	 * Shows the overlay and fills its list from the JSONArray in the clicked view's tag. Taps on
	 * its items come back through onItemClick.
	 */
	public void showAttachmentView(View view) {
		attachmentView.setVisibility(View.VISIBLE);
		ListView attachmentListView = (ListView) attachmentView.findViewById(utils.getViewId(R.id.attachmentListView));
		attachmentListView.setOnItemClickListener(this);
		attachmentListView.setDividerHeight(0);
		List<JSONObject> list = new ArrayList<JSONObject>();
		ArrayHelper.add(list, (JSONArray)view.getTag());
		TrackAttachmentAdapter trackAttachmentAdapter = new TrackAttachmentAdapter(this,list);
		attachmentListView.setAdapter(trackAttachmentAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        // Each attachment row's tag is read as its JSONObject.
        JSONObject jsonObject = (JSONObject)view.getTag();
        openFile(jsonObject);
	}



	private void openFile(JSONObject jsonObject) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(s!=null){
			// Every text change, including clearing the box, sets the key and restarts the query
			// from page 0 through refresh.
			key = s.toString();
			//从头开始
			sendInThread(1);
			refresh();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	
}
