/*
 * Shows a searchable, paged list of documents to review, lets the user mark them as reviewed one
 * at a time or in a batch, and shows their attachments. onRefresh and onLoadMore fetch pages from
 * EzwebClient.getReview into newList and moreList, and onRefreshed and onLoadMored merge those
 * into the one list that ReviewListAdapter draws. Every click is routed through onClick by view
 * id, and each row's data comes from the clicked view's tag. A long press starts batch mode:
 * setCheckBox keeps deleteNum in step with each row's isChecked flag, and the all-reviewed button
 * joins deleteNum into ids for getReviewedFilesTask. Marking a single item runs a task from
 * createReviewedTaskItem, which refreshes the list when the server reports success.
 */
package com.ue.oa.oa.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.Dictionary;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.fragment.PullListFragment;
import com.ue.asf.task.TaskItem;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.message.widget.InputView;
import com.ue.oa.EzwebClient;
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.oa.adapter.FilesAttachmentAdapter;
import com.ue.oa.oa.adapter.ReviewListAdapter;
import com.ue.oa.setting.util.AlertUtils;
import com.ue.oa.task.SetFocusTask;
import com.ue.oa.util.JsonUtils;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.util.Utils;
import com.ue.oa.xform.misc.OperationType;
import com.ue.oa.xform.misc.XFormHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xsf.Result;
import xsf.Value;
import xsf.util.ArrayHelper;
import xsf.util.StringHelper;

public class ReviewFragment extends PullListFragment implements View.OnClickListener, View.OnLongClickListener,
		ExpandableListView.OnChildClickListener, TextWatcher {
	/**
	 * Looks up every layout, view, string, colour and drawable id used below; the views are always
	 * found through these ids.
	 */
	private static final ResourceUtils utils = ResourceUtils.getInstance();
	/**
	 * The search text last typed, sent with every page request; null until the search box changes.
	 */
	private String key = null;
	/**
	 * Backing list handed to the adapter in onCreateView; refreshes clear and refill this same
	 * object rather than replacing it, and notifyDataSetChanged is called after those in-place
	 * changes.
	 */
	private List<JSONObject> list = null;
	private JSONArray newList = null;
	private JSONArray moreList = null;

	private View permissionPage;
	private View layoutView;
	private View parentView;
	private Button reviewedButton;
	private CheckBox allCheckBox;
	private View attachmentView;
	private LinearLayout listParentsView;
	private EditText inputMessageEditText;
	public TextView titleTextView;
	private InputView inputView;
	private FilesAttachmentAdapter filesAttachmentAdapter;
	private RelativeLayout titlebar;

	/**
	 * Ids of the rows that are checked in batch mode; the all-reviewed button sends them to the
	 * server.
	 */
	private List<String> deleteNum = new ArrayList<String>();
	private boolean isReviewedView;
	private String ids = "";
	public boolean isHaveCheckBox = false;
	public boolean isAllSelectCheckBox = false;
	/**
	 * The Dictionary tag of the row last clicked; doUpload reads its info_id, so one of the row
	 * actions must set it first.
	 */
	private Dictionary dicID;
	final JSONObject jsonObject = new JSONObject();

	private boolean isRefresh = false;
	private String tempPushMessage = "";

	public ReviewFragment() {
		super(utils.getLayoutId(R.layout.oa_review_list), utils.getViewId(R.id.listView), utils
				.getDrawableId(R.drawable.progress_circular));
		list = new ArrayList<JSONObject>();
	}

	@Override
	protected void onRefresh() {

		// A refresh always starts over from the first page.
		this.pageIndex = 0;
		this.sendInThread(1);
		// onRefreshed reads this result, so it must run after onRefresh.
		this.newList = EzwebClient.getReview(this.getActivity(), this.key, this.pageIndex, this.limit);
	}

	@Override
	protected boolean onRefreshed() {
		this.sendInThread(2);
		this.list.clear();
		if (this.newList != null && this.newList.length() > 0) {
			if (ArrayHelper.add(this.list, this.newList)) {
				this.pullListView.setPullLoadEnable(true);
				listAdapter.notifyDataSetChanged();
				return true;
			}
		} else {
			// An empty result gets one blank placeholder row so the list is not empty, and
			// pull-to-load is turned off so no further page is asked for.
			this.list.add(JsonUtils.getBlankViewJsonObject());
			this.pullListView.setPullLoadEnable(false);
			listAdapter.notifyDataSetChanged();
		}

		return false;
	}

	@Override
	protected void onLoadMore() {
		this.moreList = EzwebClient.getReview(this.getActivity(), this.key, this.pageIndex, this.limit);
	}

	@Override
	protected boolean onLoadMored() {
		// A page is accepted only if it has 1 to limit items: with limit 10, a batch of 10 is
		// merged, while a batch of 0 or 11 only shows a toast.
		if (this.moreList != null && this.moreList.length() > 0 && this.moreList.length() <= this.limit) {
			if (ArrayHelper.add(this.list, this.moreList)) {
				return true;
			}
		} else {
			SystemUtils.showToast(this.getActivity(), utils.getStringId(R.string.alert_title));
		}

		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The base class inflates the layout and sets up pullListView, which the code below uses.
		this.parentView = super.onCreateView(inflater, container, savedInstanceState);
		this.permissionPage = this.parentView.findViewById(utils.getViewId(R.id.permission_page));
		this.layoutView = this.parentView.findViewById(utils.getViewId(R.id.toolRelativeLayout));
		this.attachmentView = this.parentView.findViewById(utils.getViewId(R.id.attachment));
		this.listParentsView = (LinearLayout) this.parentView.findViewById(utils.getViewId(R.id.list_parents_view));
		this.attachmentView.setOnClickListener(this);

		View backView = this.parentView.findViewById(utils.getViewId(R.id.back));
		backView.setOnClickListener(this);
		TextView textView = (TextView) this.parentView.findViewById(utils.getViewId(R.id.txt_title));
		textView.setText(utils.getStringId(R.string.title_file_review));

		ImageButton imageButton = (ImageButton) this.parentView.findViewById(utils.getViewId(R.id.action_search));
		imageButton.setOnClickListener(this);

		EditText searchText = (EditText) this.parentView.findViewById(utils.getViewId(R.id.search));
		searchText.addTextChangedListener(this);

		// 江苏烟草，更改标题栏背景
		this.titlebar = (RelativeLayout) parentView.findViewById(utils.getViewId(R.id.common_titlebar));
		if (Project.PROJECT_JIANGSU_TOBACCO) {
			int color = utils.getColorId(R.color.plugin_green);
			this.titlebar.setBackgroundResource(color);

			int btn = utils.getDrawableId(R.drawable.common_plugin_titlebar_btn_selector);
			Drawable dra = getResources().getDrawable(btn);
			backView.setBackgroundDrawable(dra);
			Drawable dra2 = getResources().getDrawable(btn);
			imageButton.setBackgroundDrawable(dra2);
		}

		// The adapter gets this fragment as well as the list, so it can call back into onClick,
		// onLongClick and the isHaveCheckBox flags.
		listAdapter = new ReviewListAdapter(this, list);
		this.pullListView.setDividerHeight(10);
		this.pullListView.setAdapter(listAdapter);

		// Clicks on the batch toolbar itself hit none of the ids in onClick, so they fall into its
		// last branch and close batch mode.
		this.layoutView.setOnClickListener(this);

		this.inputView = (InputView) this.parentView.findViewById(utils.getViewId(R.id.input_view));
		ImageButton sendMessageBtn = (ImageButton) this.inputView.findViewById(utils.getViewId(R.id.view_command_sendmsg));
		sendMessageBtn.setOnClickListener(this);
		this.inputMessageEditText = (EditText) this.inputView.findViewById(utils.getViewId(R.id.view_input_message));

		this.reviewedButton = (Button) this.parentView.findViewById(utils.getViewId(R.id.view_action_all_reviewed));
		this.reviewedButton.setOnClickListener(this);
		this.allCheckBox = (CheckBox) this.parentView.findViewById(utils.getViewId(R.id.view_action_all_selected));
		this.allCheckBox.setOnClickListener(this);
		setBlankViewHeight();

		return this.parentView;
	}

	/**
	 * The height can only be read after the first layout pass, because before that it is 0. The
	 * listener removes itself so that it fires only once, then gives the measured height to the
	 * adapter to size the blank placeholder row.
	 */
	private void setBlankViewHeight() {
		ViewTreeObserver vto = listParentsView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				listParentsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int blankViewHeight = listParentsView.getHeight();
				int blankViewWidth = listParentsView.getWidth();
				((ReviewListAdapter) listAdapter).setBlankViewHeight(blankViewHeight);
				System.out.println("==============blankViewHeight " + blankViewHeight);
			}
		});
	}

	@Override
	public void onClick(View view) {
		// The tag on each clickable row view carries that row's data. It is a Dictionary for the
		// attention, content, opinion and reviewed views, a JSONArray for the attachment icon and
		// a String id for the checkbox.
		if (view.getId() == utils.getViewId(R.id.attentionView)) {
			this.dicID = (Dictionary) view.getTag();
			SetFocusTask focusTask = new SetFocusTask(this, this.dicID, this.list, this.listAdapter, null);
			this.taskQueue.execute(focusTask);
		} else if (view.getId() == utils.getViewId(R.id.itemsContent)) {
			this.dicID = (Dictionary) view.getTag();
			// Opens the document read-only, with its attachments read-only as well, in the to-read
			// operation mode.
			Bundle xformParams = Utils.dict2Bundle(this.dicID);
			xformParams.putString("ATTACH_TYPE", this.dicID.getString("attachType"));
			xformParams.putBoolean("READ_ONLY", true);
			xformParams.putBoolean("READ_ONLY_ATTACHMENT", true);
			if (Project.PROJECT_ZHUH) {
				if (Project.PROJECT_ZHUH_DOUMEN) {
					xformParams.putBoolean("IS_OPINION_VISIBLE", true);
				} else {
					xformParams.putBoolean("IS_OPINION_VISIBLE", false);
				}
			} else if (Project.PROJECT_NMG_GTT) {
				xformParams.putBoolean("IS_OPINION_VISIBLE", false);
			} else {
				xformParams.putBoolean("IS_OPINION_VISIBLE", true);
			}
			// This check runs after the project flags, so it hides opinions in that domain
			// whatever they chose.
			if ("南京".equals(Feature.JIANGSU_TOBACCO_DOMAIN)) {
				xformParams.putBoolean("IS_OPINION_VISIBLE", false);
			}
			xformParams.putString("OPERATION_TYPE", OperationType.ToRead.toString());
			if (Feature.FEATURE_PART_REVIEW) {
				xformParams.putBoolean("IS_PART_REVIEW", true);
			}
			XFormHelper.openXForm(this.getActivity(), xformParams);
			// Clears the flag so the automatic mark below shows no success toast; only an explicit
			// tap on the reviewed view shows one.
			this.isReviewedView = false;
			if (!Feature.FEATURE_MANUAL_REVIEWED) {
				this.taskQueue.execute(this.createReviewedTaskItem(this.dicID));
			}
		} else if (view.getId() == utils.getViewId(R.id.itemsAttachmentIcon)) {
			SystemUtils.hideInputWindow(this.getActivity());
			List<JSONObject> attachmentList = new ArrayList<JSONObject>();
			ArrayHelper.add(attachmentList, (JSONArray) view.getTag());
			showAttachmentView(view);
		} else if (view.getId() == utils.getViewId(R.id.opinionView)) {
			// Tapping the opinion view toggles the input bar. dicID is updated only when the bar
			// opens, so a later upload goes to that row.
			if (this.inputView.getVisibility() == View.VISIBLE) {
				this.inputView.setVisibility(View.GONE);
			} else {
				this.dicID = (Dictionary) view.getTag();
				this.inputView.setVisibility(View.VISIBLE);
				this.inputMessageEditText.setFocusable(true);
				this.inputMessageEditText.requestFocus();
			}
		} else if (view.getId() == utils.getViewId(R.id.attachment)) {
			this.attachmentView.setVisibility(View.GONE);
		} else if (view.getId() == utils.getViewId(R.id.back)) {
			this.getActivity().finish();
		} else if (view.getId() == utils.getViewId(R.id.action_search)) {

			View searchBar = this.parentView.findViewById(utils.getViewId(R.id.search_bar));
			if (searchBar.getVisibility() == View.VISIBLE) {
				searchBar.setVisibility(View.GONE);
			} else {
				searchBar.setVisibility(View.VISIBLE);
			}

			// 江苏烟草，更改标题栏背景
			if (Project.PROJECT_JIANGSU_TOBACCO) {
				titlebar.setBackgroundDrawable(null);
				int color = utils.getColorId(R.color.plugin_green);
				titlebar.setBackgroundResource(color);
			}

		} else if (view.getId() == utils.getViewId(R.id.reviewedView)) {
			this.dicID = (Dictionary) view.getTag();
			// Setting the flag makes loadReviewedData show a success toast for this explicit
			// request.
			this.isReviewedView = true;
			this.taskQueue.execute(this.createReviewedTaskItem(this.dicID));
		} else if (view.getId() == utils.getViewId(R.id.view_action_all_reviewed)) {
			// With nothing checked the button does nothing. Otherwise ids is rebuilt from scratch
			// by joining the checked ids with commas, and it must be complete before the task
			// starts, because the task reads the field when it runs.
			if (deleteNum != null && deleteNum.size() > 0) {
				ids = "";
				for (String id : deleteNum) {
					ReviewFragment.this.ids = StringHelper.linkString(ReviewFragment.this.ids, ",", id);
				}
				// 请求服务器全部已阅
				this.taskQueue.execute(this.getReviewedFilesTask);
			}
		} else if (view.getId() == utils.getViewId(R.id.view_action_all_selected)) {
			// The selection is emptied first so that select-all cannot add an id that a single
			// checkbox already added.
			deleteNum.clear();
			if (this.isAllSelectCheckBox) {
				this.setCheckBox(null, false);
				this.isAllSelectCheckBox = false;
			} else {
				this.setCheckBox(null, true);
				this.isAllSelectCheckBox = true;
			}
			listAdapter.notifyDataSetChanged(); // 批量阅读的checkBox
		} else if (view.getId() == utils.getViewId(R.id.itemCheckBox)) {
			CheckBox checkBox = (CheckBox) view;
			checkBox.setChecked(checkBox.isChecked());
			this.setCheckBox((String) checkBox.getTag(), checkBox.isChecked());
		} else {
			// Any other clicked view, such as the batch toolbar, leaves batch mode and resets both
			// flags without clearing deleteNum.
			layoutView.setVisibility(View.GONE);
			isHaveCheckBox = false;
			isAllSelectCheckBox = false;
			listAdapter.notifyDataSetChanged(); // 批量阅读的checkBox
		}

	}

	/************************************************** 子线程 **************************************************************/
	/**
	 * 设置已阅状态的任务
	 */
	private TaskItem createReviewedTaskItem(final Dictionary dic) {
		// Creates a fresh task for each request, because each one carries its own dic.
		return new TaskItem() {

		@Override
		public void doing() {
			isRefresh = true;

			Result reviewResult;
			// The feature flag decides both the endpoint and the key read from dic, either "id"
			// or "info_id".
			if (Feature.COMPATIBILITY_SET_REVIEWED) {
				reviewResult = EzwebClient.setReviewed(ReviewFragment.this.getActivity(),
						dic.getString("id"));
			} else {
				reviewResult = EzwebClient.setReviewedNew(ReviewFragment.this.getActivity(),
						dic.getString("info_id"));
			}

			this.setResult(reviewResult);
		}

		@Override
		public void update(Result result) {
			// The result goes back to the fragment on update, where loadReviewedData refreshes the
			// list on success.
			ReviewFragment.this.loadReviewedData(result);
		}
	};
	}

	/**
	 * 全部已阅
	 */
	private TaskItem getReviewedFilesTask = new TaskItem() {

		@Override
		public void doing() {
			// Paired with the sendInThread(2) at the start of loadData.
			ReviewFragment.this.sendInThread(1);
			Result result = EzwebClient.getReviewedFiles(ReviewFragment.this.getActivity(), ids, pageIndex, limit);
			this.setResult(result);
		}

		@Override
		public void update(Result result) {
			// The list is refreshed before the result is checked, so it reloads even when the
			// batch request fails.
			refresh();
			ReviewFragment.this.loadData(result);
		}

	};

	// 加载批量设置后的数据
	public void loadData(Result result) {
		this.sendInThread(2);
		// Success resets the select-all state and the selection; a failure leaves the selection as it was.
		if (result != null && result.getResult()) {
			deleteNum.clear();
			this.isAllSelectCheckBox = false;
			this.allCheckBox.setChecked(false);
		} else {
			Toast.makeText(getActivity(), "设置失败", Toast.LENGTH_SHORT).show();
		}
	}

	// 加载阅读状态
	public void loadReviewedData(Result result) {
		if (result != null && result.getResult()) {
			// Errors always get a toast, but success is announced only for explicit taps on the
			// reviewed view; the list reloads either way.
			if (this.isReviewedView) {
				SystemUtils.showToast(this.getActivity(), "设置成功");
			}
			refresh();
		} else {
			SystemUtils.showToast(this.getActivity(), "设置失败");
		}
	}

	/**
	 * 点击显示附件
	 * @param v
	 */
	public void showAttachmentView(final View v) {
		// The panel is shown before the data is filtered, so if no attachment may be shown it
		// stays open with the permission page visible instead.
		attachmentView.setVisibility(View.VISIBLE);
		ExpandableListView attachmentListView = (ExpandableListView) attachmentView.findViewById(utils
				.getViewId(R.id.attachmentListView));
		List<JSONObject> attachmentList = new ArrayList<JSONObject>();
		ArrayHelper.add(attachmentList, (JSONArray) v.getTag());
		attachmentList = dealData(attachmentList);
		if (attachmentList == null || attachmentList.size() == 0) {
			return;
		}
		this.filesAttachmentAdapter = new FilesAttachmentAdapter(false, getActivity(), attachmentList, null, null);
		attachmentListView.setAdapter(this.filesAttachmentAdapter);
		// Every group is expanded so all attachments are visible without further taps.
		for (int i = 0; i < this.filesAttachmentAdapter.getGroupCount(); i++) {
			attachmentListView.expandGroup(i);
		}
		attachmentListView.setOnChildClickListener(this);

	}

	/**
	 * Removes, in place, every attachment whose canShow value is 0 and returns the same list.
	 */
	private List<JSONObject> dealData(List<JSONObject> list) {
		List<String> note = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			boolean isBxr = (JSONHelper.getInt(list.get(i), "canShow") == 0);
			if (isBxr) {
				note.add(i + "");
			}
		}

		int temp;
		// Indices are removed from the highest down, so earlier removals do not shift the ones
		// still to go. For example, with hidden items at 1 and 3 in a list of 5, item 3 is removed
		// first and then item 1.
		for (int i = note.size(); i > 0; i--) {
			temp = Value.getInt(note.get(i - 1));
			list.remove(temp);
		}

		if (list.size() == 0) {
			SystemUtils.showToast(getActivity(), "您没有权限查看附件");
			permissionPage.setVisibility(View.VISIBLE);
		} else {
			permissionPage.setVisibility(View.GONE);
		}

		return list;
	}

	@Override
	public boolean onLongClick(View v) {
		// A long press starts batch mode with nothing checked: flags, the select-all box and
		// deleteNum are all reset before the adapter redraws the checkboxes.
		this.isHaveCheckBox = true;
		this.setCheckBox(null, false);
		this.isAllSelectCheckBox = false;
		this.allCheckBox.setChecked(false);
		deleteNum.clear();
		listAdapter.notifyDataSetChanged(); // 批量阅读的checkBox
		layoutView.setVisibility(View.VISIBLE);
		return true;
	}

	/**
	 * With an id, only the first row whose id matches has its isChecked flag set, and deleteNum
	 * gains or loses that id. Unchecking any one row also clears select-all. With null, every row
	 * is set; true adds every row's id, and false empties deleteNum. Ids are compared as strings,
	 * so a numeric id 12 matches the tag "12". If a row has no "id" key, the JSONException stops
	 * the loop at that row.
	 */
	public void setCheckBox(String info_id, boolean boo) {
		try {
			if (info_id != null) {
				for (int i = 0; i < list.size(); i++) {
					if (info_id.equals("" + list.get(i).get("id"))) {
						list.get(i).put("isChecked", boo);
						if (boo) {
							deleteNum.add(info_id);
						} else {
							deleteNum.remove(info_id);
							isAllSelectCheckBox = boo;
							allCheckBox.setChecked(boo);
						}
						break;
					}
				}

			} else {
				for (int i = 0; i < list.size(); i++) {
					list.get(i).put("isChecked", boo);
					if (boo) {
						deleteNum.add("" + list.get(i).get("id"));
					} else {
						deleteNum.clear();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads the file in the calling thread and sends the server's message to a toast through the
	 * UI thread, so it is meant to run off the main thread, as WordUploadRunnable does.
	 */
	public void upload(String filePath, String info_id) {
		StringBuffer url = new StringBuffer();
		url.append(ASFApplication.SERVER_BASE_URL);
		url.append("action?opinionAttachUploadAction=0&");
		url.append("info_id=");
		url.append(info_id);

		File file = new File(filePath);
		Result result = EzwebClient.upload(this.getActivity(), url.toString(), file, null);
		if (result != null) {
			SystemUtils.showToastOnUIThread(this.getActivity(), result.getMessage());
		}
	}

	private String wordpath;
	private String actionUrl;

	/**
	 * Copies the path and the current row's info_id into fields, which the new thread then reads;
	 * dicID must already be set.
	 */
	public void doUpload(String wordpath) {
		this.wordpath = wordpath;
		this.actionUrl = this.dicID.getString("info_id");
		Runnable run = new WordUploadRunnable();
		new Thread(run).start();
	}

	/********************************************
	 * word文档上传附件 ******************************************/
	private class WordUploadRunnable implements Runnable {
		@Override
		public void run() {
			ReviewFragment.this.upload(ReviewFragment.this.wordpath, ReviewFragment.this.actionUrl);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered here and unregistered in onStop, so push notices reach onReceivedNotify only
		// while the fragment is started.
		this.registerMessageReceiver();
	}

	@Override
	public void onStop() {

		this.unregisterMessageReceiver();
		super.onStop();
	}

	@Override
	protected void onReceivedNotify(int totalNumber, int unreviewedNumber, int reviewedNumber, Intent intent) {

		// 江苏烟草不提醒
		if (Project.PROJECT_JIANGSU_TOBACCO) {
			return;
		}

		// Only notices whose totalNumber equals 10001 are handled, and only when IS_REMIND is set.
		if (totalNumber == 10001) {
			if (!ASFApplication.IS_REMIND) {
				return;
			}

			String domain = "";
			if (intent != null) {
				domain = Value.getString(intent.getStringExtra("arg3"), "");
			}

			String prefix = Project.PROJECT_NMG_BGT_ZWJST ? "你有新的信息:" : "你有新的公文:";
			// For example, an empty domain and 3 unread documents give the prefix followed by
			// "3份".
			String msg = prefix + domain + unreviewedNumber + "份";

			// A message the same as the last one shown is dropped, so the same notice repeated
			// gives no repeated toast or alert.
			if (tempPushMessage.equals(msg)) {
				return;
			}

			// Vibration and the prompt sound play only when AlertUtils.isNight returns true for
			// the night-remind setting.
			if (AlertUtils.isNight(ASFApplication.IS_NIGHT_REMIND)) {
				if (ASFApplication.IS_VIBRATE_REMIND) {
					AlertUtils.setVibrate(this.getActivity(), 2000);
				}

				if (ASFApplication.REMIND_SOUND_ID == 1) {
					AlertUtils.openPromptSound(this.getActivity());
				}
			}

			tempPushMessage = msg;
			this.showToast(msg);
		}

	}

	/**
	 * 打开点击的附件
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		isRefresh = false;
		// Opens the attachment the user tapped, using its title, and returns false.
		JSONObject jsonObject = (JSONObject) this.filesAttachmentAdapter.getChild(groupPosition, childPosition);

		String title = JSONHelper.getString(jsonObject, "title");

		EzwebClient.openAttachmentFile(title, jsonObject, getActivity(), null, null);

		return false;
	}

	/**
	 * Leaves batch mode without clearing deleteNum or any row's isChecked flag.
	 */
	public void hideCheckBox() {
		isHaveCheckBox = false;
		listAdapter.notifyDataSetChanged();
		layoutView.setVisibility(View.GONE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each text change stores the new search key and reloads from the first page, so the list
		// follows every keystroke.
		if (s != null) {
			this.key = s.toString();
			this.sendInThread(1);
			this.refresh();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onResume() {
		// Reloads every time the fragment comes back, so items marked reviewed from an opened form
		// no longer show as pending.
		this.refresh();
		isRefresh = true;
		super.onResume();
	}

}
