/*
 * A paged moments feed of JSON items fetched with EzwebClient.getMoments, built on
 * PullListFragment's refresh and load-more hooks and shown through MomentsListAdapter. The
 * fragment is also the click listener for the adapter's item views: it handles like toggling, the
 * comment input, expanding the remaining comments and sending a comment. Each clickable view
 * carries a Dictionary tag holding the item id and its widgets. The last tag clicked is kept in
 * dicID, which the comment task reads later. Network calls run as taskQueue TaskItems: doing()
 * fetches and update() applies the Result to the views.
 */
package com.ue.oa.user.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.Dictionary;
import com.ue.asf.fragment.PullListFragment;
import com.ue.asf.task.TaskItem;
import com.ue.jsyc.R;
import com.ue.message.widget.InputView;
import com.ue.oa.EzwebClient;
import com.ue.oa.user.adapter.MomentsCommentAdapter;
import com.ue.oa.user.adapter.MomentsListAdapter;
import com.ue.oa.util.JsonUtils;
import com.ue.oa.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xsf.Result;
import xsf.util.ArrayHelper;
import xsf.util.StringHelper;

public class MomentsFragment extends PullListFragment implements
		View.OnClickListener {
	private static ResourceUtils utils = ResourceUtils.getInstance();
	/**
	 * Backs the list adapter; a refresh replaces its contents and load-more appends to it.
	 */
	private List<JSONObject> list = null;
	/**
	 * Raw fetch results, filled by onRefresh/onLoadMore and consumed by onRefreshed/onLoadMored.
	 */
	private JSONArray newList = null, moreList = null;
	private String key = null;
	/**
	 * Tag of the most recently clicked item; saveOpinionTask reads its "id" and "listView".
	 */
	private Dictionary dicID;
	boolean focusResult = false;
	private List<JSONObject> commentList = null;
	private ListView listView;
	private InputView inputView;
	private EditText inputMessageEditText;
	/**
	 * Null for a top-level comment; set from a comment row's tag when replying to that comment.
	 */
	private String parentCommentId;
	private View parentView;
	private LinearLayout listParentsView;
	public MomentsFragment() {
		super(utils.getLayoutId(R.layout.moments_fragment), utils.getViewId(R.id.listView), utils.getDrawableId(R.drawable.progress_circular));
		list = new ArrayList<JSONObject>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = super.onCreateView(inflater, container, savedInstanceState);

		listParentsView = (LinearLayout)parentView.findViewById(utils.getViewId(R.id.list_parents_view));
		inputView = (InputView)parentView.findViewById(utils.getViewId(R.id.input_view));
		ImageButton sendMessageBtn = (ImageButton)inputView.findViewById(utils.getViewId(R.id.view_command_sendmsg));
		sendMessageBtn.setOnClickListener(this);
		inputMessageEditText = (EditText)inputView.findViewById(utils.getViewId(R.id.view_input_message));

		// The divider height is given in pixels.
		pullListView.setDividerHeight(10);
		listAdapter = new MomentsListAdapter(this, list);
		pullListView.setAdapter(listAdapter);

		setBlankViewHeight();
		return parentView;
	}

	/**
	 * Waits for the first layout so the container's real height is known. It removes itself so it
	 * runs only once, then passes that height to the adapter.
	 */
	private void setBlankViewHeight(){
		ViewTreeObserver vto = listParentsView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// 当界面UI层变化时回调该方法
				listParentsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int blankViewHeight = listParentsView.getHeight();
				int blankViewWidth = listParentsView.getWidth();

				((MomentsListAdapter)listAdapter).setBlankViewHeight(blankViewHeight);
				System.out.println("==============blankViewHeight "+blankViewHeight);

			}
		});
	}

	@Override
	protected void onRefresh() {
		// A refresh always restarts from page 0.
		pageIndex = 0;
		newList = EzwebClient.getMoments(getActivity(), key, pageIndex, limit);// 朋友圈

	}

	@Override
	protected boolean onRefreshed() {
		sendInThread(2);
		// Cleared first so the refreshed page replaces the old items rather than adding to them.
		list.clear();
		if (newList != null && newList.length() > 0) {
			// Returns true only when ArrayHelper.add succeeds. If a non-empty fetch fails to add,
			// the list stays empty and false is returned without notifying the adapter.
			if (ArrayHelper.add(list, newList)) {
				pullListView.setPullLoadEnable(true);
				listAdapter.notifyDataSetChanged();
				return true;
			}
		}else{
			// An empty or failed fetch shows a single blank placeholder item and disables
			// load-more.
			list.add(JsonUtils.getBlankViewJsonObject());
			pullListView.setPullLoadEnable(false);
			listAdapter.notifyDataSetChanged();
		}

		return false;
	}

	@Override
	protected void onLoadMore() {
		// Unlike onRefresh, this does not reset pageIndex.
		moreList = EzwebClient.getMoments(getActivity(), key, pageIndex, limit);// 朋友圈
	}

	@Override
	protected boolean onLoadMored() {
		boolean result = false;
		// Accepts a page only when it holds 1 to limit items. For example, with limit 10 a
		// response of 12 items is rejected and the alert toast is shown, just as for a null or
		// empty page.
		if (moreList != null && moreList.length() > 0 && moreList.length() <= limit) {
			if (ArrayHelper.add(list, moreList)) {
				result = true;
			}
		}else {
			Toast.makeText(getActivity(), utils.getStringId(R.string.alert_title),
					Toast.LENGTH_SHORT).show();
		}
		return result;
	}


	@Override
	public void onClick(View v) {
		if(v.getId() == utils.getViewId(R.id.likeView)){
			dicID = (Dictionary)v.getTag();
			// Captured in a final local so the task works on this click's dictionary even if dicID
			// changes before the task finishes.
			final Dictionary likeDic = dicID;
			taskQueue.execute(new TaskItem() {

				@Override
				public void doing() {
					Result focusResult = EzwebClient.setLike(getActivity(), likeDic.getString("id"));
					setResult(focusResult);
				}
				@Override
				public void update(Result result) {
					focusLoadData(result, likeDic);
				}
			});
		}else if(v.getId() == utils.getViewId(R.id.commentView) || v.getId() == utils.getViewId(R.id.commentContent)
				|| v.getId() == utils.getViewId(R.id.commentImage)){
			// Acts as a toggle: a visible input is hidden, and a hidden one is opened for this
			// item with parentCommentId cleared, making the comment top-level.
			if(inputView.getVisibility() == View.VISIBLE){
				inputView.setVisibility(View.GONE);
			}else {
				dicID = (Dictionary)v.getTag();
				parentCommentId = null;
				inputView.setVisibility(View.VISIBLE);
				inputMessageEditText.setText("");
				inputMessageEditText.setFocusable(true);
				inputMessageEditText.requestFocus();

			}
		}else if(v.getId() == utils.getViewId(R.id.view_command_sendmsg)){
			// Only a completely empty text is refused; whitespace-only text is still sent.
			if(inputMessageEditText.getText().toString().isEmpty()){
				Toast.makeText(getActivity(),"评论不能为空", Toast.LENGTH_SHORT).show();
			}else {
				taskQueue.execute(saveOpinionTask);
			}
		}else if(v.getId() == utils.getViewId(R.id.moreButton)){
			// 点击"更多"
			Button button = (Button)v;
			dicID = (Dictionary)button.getTag();
			JSONArray comment = (JSONArray)dicID.get("comment");
			listView = (ListView)dicID.get("listView");

			if (listView.getVisibility() == View.VISIBLE) {
				button.setText("展开剩余意见...");
				listView.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.VISIBLE);
				button.setText("收起剩余意见...");
				// loadData sets the ListView's tag, so the comments are bound only the first time
				// the list is expanded.
				if (listView.getTag() == null) {
					loadData(comment);
				}
			}

		}else if(v.getId() == utils.getViewId(R.id.shareView)){
			dicID = (Dictionary)v.getTag();
			String itemsContent = dicID.getString("itemsContent");

		}else if(v.getId() == utils.getViewId(R.id.moments_img)){
			//点击图片
			Dictionary dic = (Dictionary)v.getTag();
			JSONArray array = (JSONArray) dic.get("list");
			int position = dic.getInt("position");
		} else if (v.getId() == utils.getLayoutId(R.layout.moments_list_comment_item)) {
			// 点击评论列表
			parentCommentId=(String)v.getTag();
			// parentCommentId was already set from the tag above, so it changes even when this
			// click only hides the input.
			if(inputView.getVisibility() == View.VISIBLE){
				inputView.setVisibility(View.GONE);
			}else {
				dicID = (Dictionary)v.getTag();
				inputView.setVisibility(View.VISIBLE);
				inputMessageEditText.setText("");
				inputMessageEditText.setFocusable(true);
				inputMessageEditText.requestFocus();

			}
		}
	}
	/**
	 * Builds a new comment list and binds it to the current listView field, which the caller must
	 * set first. The list is also stored as the view's tag so the "more" branch knows it is
	 * loaded. A null or empty array leaves the view untouched.
	 */
	public void loadData(JSONArray array){
		if(array!=null  &&  array.length()>0){
			commentList = new ArrayList<JSONObject>();
			ArrayHelper.add(commentList, array);
			MomentsCommentAdapter momentsCommentAdapter = new MomentsCommentAdapter(this, commentList);
			listView.setAdapter(momentsCommentAdapter);
			listView.setTag(commentList);
		}
	}
	/**
	 * One shared task is reused for every send. It reads dicID, parentCommentId and the input text
	 * when it runs, not when it is queued.
	 */
	private TaskItem saveOpinionTask = new TaskItem() {

		@Override
		public void doing() {
			String id = dicID.getString("id");
			String opinion = inputMessageEditText.getText().toString();
			Result r = EzwebClient.saveMomentsOpinion(getActivity(), id,
					parentCommentId, opinion);
			setResult(r);
		}
		@Override
		public void update(Result result) {
			if(result != null && result.getResult()) {
				// On success the whole feed is refreshed. The returned "rows" are then parsed; if
				// parsing fails, comment stays null and loadData does nothing.
				refresh();
				String rows = result.getString("rows");
				JSONArray comment = null;
				try {
					comment = new JSONArray(rows);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				inputMessageEditText.setText("");
				Toast.makeText(getActivity(), "评论成功", Toast.LENGTH_SHORT).show();
				// Taken from dicID so the new comments appear under the item that was commented
				// on.
				listView = (ListView) dicID.get("listView");
				loadData(comment);
			}
		}
	};
	/**
	 * Flips the "isLike" flag stored in the item's dictionary and swaps the icon and label to
	 * match (false→true gives the pressed icon and "已赞"). The result message carries the praise
	 * names: non-empty names are shown, otherwise the praise row is hidden. A null or failed
	 * result changes nothing.
	 */
	public void focusLoadData(Result result, Dictionary dicID){
		ImageButton likeIcon = (ImageButton)dicID.get("likeIcon");
		TextView likeText = (TextView)dicID.get("likeText");
		TextView praiseNames = (TextView)dicID.get("praiseNames");
		LinearLayout praise = (LinearLayout)dicID.get("praise");
		if(result != null && result.getResult()){
			// The literal message "null" is treated as a failed toggle.
			if(!result.getMessage().equals("null")){
				System.out.println("---------"+result.toString());
				if(dicID != null && !dicID.getBoolean("isLike")){
					dicID.put("isLike", true);
					likeIcon.setImageDrawable(getResources().getDrawable(utils.getDrawableId(R.drawable.moments_like_down)));
					likeText.setText("已赞");
					String names = result.getMessage();
					if (StringHelper.isNotNullAndEmpty(names)) {
						praiseNames.setText(names);
						praise.setVisibility(View.VISIBLE);
					}else {
						praise.setVisibility(View.GONE);
					}
				}else if (dicID != null && dicID.getBoolean("isLike")){
					dicID.put("isLike", false);
					likeIcon.setImageDrawable(getResources().getDrawable(utils.getDrawableId(R.drawable.moments_like_up)));
					likeText.setText("赞");
					String names = result.getMessage();
					if (StringHelper.isNotNullAndEmpty(names)) {
						praiseNames.setText(names);
						praise.setVisibility(View.VISIBLE);
					}else {
						praise.setVisibility(View.GONE);
					}
				}else {
					Toast.makeText(getActivity(), "设置失败", Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(getActivity(), "设置失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
