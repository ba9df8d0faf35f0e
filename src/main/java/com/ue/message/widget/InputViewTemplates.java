/*
 * Shows common phrases as a row of three-column grids inside a PlayView and lets the user insert,
 * add and delete them. initTemplate either builds a local list ending in an "add" entry
 * (Feature.TEST) or queues getOpinionTask, whose update step calls loadData to split the fetched
 * JSON into pages of three, each with its own GridView and adapter. Tapping an item goes through
 * setModel, which either puts the phrase into inputMessage or opens an input dialog for the "add"
 * entry. Saving and deleting run as queued TaskItems that reload the list on success. A long press
 * switches every item into delete mode, which hideDeleteImg undoes.
 */
package com.ue.message.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.ue.asf.ID;
import com.ue.asf.task.TaskItem;
import com.ue.asf.task.executor.TaskQueueExecutor;
import com.ue.asf.util.JSONHelper;
import com.ue.asf.widget.PlayView;
import com.ue.jsyc.R;
import com.ue.message.entity.Template;
import com.ue.message.util.Utils;
import com.ue.oa.EzwebClient;
import com.ue.oa.config.Feature;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.Result;

public class InputViewTemplates {

	/**
	 * Index of the next page to fill; setPage and loadData both multiply it by three to find a
	 * page's first item, so every rebuild must reset it to 0 first.
	 */
	private int pageNum = 0;
	private TaskQueueExecutor taskQueueExecutor = TaskQueueExecutor.getInstance();
	private GridView gridView = null;
	private Context context;
	/**
	 * Adapter of every page built by loadData, kept so that a change of delete mode can refresh
	 * all pages at once.
	 */
	private List<InputViewTemplateListAdapter> adapterList;
	private ResourceUtils utils = ResourceUtils.getInstance();
	private List<Template> relist;
	private List<Template> tempList;
	private InputViewTemplateListAdapter adapter;
	private List<Template> fristList;
	private List<Template> secondList;
	private int addedCount;
	/**
	 * Input box of the most recently opened add dialog; the saveOpinion task's doing() step reads
	 * its text again, so it must still refer to that dialog when the task runs.
	 */
	private EditText messageText;
	private EditText inputMessage;
	/**
	 * Outcome of the last saveUsedOpinion call, written by the saveOpinion task's doing() step and
	 * read afterwards by saveOpinion().
	 */
	private boolean result;
	private JSONObject json;
	/**
	 * Raw list fetched by getOpinionTask; loadData converts it into opinionList.
	 */
	private JSONArray array = null;
	/**
	 * Templates shown in non-test mode, one per grid cell across all pages; rebuilt on every
	 * loadData.
	 */
	private List<Template> opinionList;
	private PlayView templateView;
	/**
	 * Set by a long press and cleared by hideDeleteImg or by a tap outside delete mode; also
	 * passed to Utils.jsonToObject whenever the list is rebuilt.
	 */
	private boolean isDelete = false;
	/**
	 * Tag of the item chosen for deletion, handed from the click listener to deleteUserOpinion.
	 */
	private String deleteJsonId = "";
	private String moduleId = "";
	private Bundle requestExtras;
	
	/**
	 * Must run before setModel or loadData, because it supplies the context, target field, module
	 * id and extras that later calls and server requests use. In the fetch case the grids appear
	 * only once getOpinionTask's update step calls loadData.
	 */
	public void initTemplate(PlayView templateView, Context context,
			EditText inputMessage, String moduleId, Bundle extras) {

		this.inputMessage = inputMessage;
		this.context = context;
		this.templateView = templateView;
		this.moduleId = moduleId;
		this.requestExtras = extras;
		isDelete = false;
		if (Feature.TEST) {
			// 生成模拟的常用语列表
			tempList = new ArrayList<Template>();
			if (templateView != null) {
				templateView.removeAllViews();
			}
			adapterList = new ArrayList<InputViewTemplateListAdapter>();
			for (int i = 0; i < 0; i++) {
				Template temp = new Template("" + i, "您好稍后电话联系" + i, "", "",
						false);// 生成id
				tempList.add(temp);
			}

			// The "add" entry is appended last, so it lands on the last page and the add dialog
			// can insert new items just before it.
			Template temp = new Template("add", "", "", "", false);
			tempList.add(temp);

			int limit = 3;// consist in
			// number of columns
			int horizontalSpacing = 0;
			int columnNum = 3;
			pageNum = 0;
			// A new grid is created at every index divisible by three, and setPage fills it once
			// the page's last index or the list's last index is reached; with only the add entry,
			// i=0 both creates the grid and fills it with one cell.
			for (int i = 0; i < tempList.size(); i++) {
				if (i % limit == 0) {
					gridView = createTemplateGridView(horizontalSpacing, 100,
							0, context);
					gridView.setNumColumns(columnNum);
					templateView.addView(gridView);
					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							setModel(view);
						}
					});
				}
				// 模板标签列表布局
				setPage(limit, i, tempList, context);
			}
		} else {// 获取意见
			// Only queues the fetch; no grid exists until getOpinionTask's update step runs
			// loadData.
			taskQueueExecutor.execute(getOpinionTask);
		}
	}

	/**
	 * 设置意见或者模板布局
	 * 
	 * @param limit
	 * @param i
	 * @param templist
	 * @param context
	 */
	private void setPage(int limit, int i, List<Template> templist,
			Context context) {
		// Acts only on the last index of a page or of the list. Example with seven items: i=2
		// copies 0-2, i=5 copies 3-5, and i=6 (not a page end) copies from 6 up to size 7, giving
		// a one-item last page; pageNum advances each time.
		if (i % limit == limit - 1 || i == templist.size() - 1) {
			fristList = new ArrayList<Template>();
			int listSetItem = pageNum * 3;
			int startnumtemp = i % limit == limit - 1 ? listSetItem + 3
					: templist.size();

			for (int j = listSetItem; j < startnumtemp; j++) {
				Template koufu = templist.get(j);
				fristList.add(koufu);
			}
			pageNum++;

			adapter = null;
			adapter = new InputViewTemplateListAdapter(context, fristList);
			// Binds to the gridView the caller created most recently, so it must be called after
			// that page's grid is built.
			gridView.setAdapter(adapter);
		}
	}

	/**
	 * 设置要输入的消息相关内容
	 * 
	 * @param view
	 */
	public void setModel(View view) {

		// The view tag holds the template id, or "add" for the add entry. The "add" check sits
		// inside the loop, so it runs only when the list is non-empty, and the break keeps the
		// dialog from opening once per item.
		if (Feature.TEST) {
			String jsonid = (String) view.getTag(); // 获取要点击下标
			for (int j = 0; j < tempList.size(); j++) {
				// 获取串里面的一个
				Template jsonObject = tempList.get(j);
				String id = jsonObject.getId();
				if (jsonid.equals("add")) {
					AlertDialog.Builder alert = new AlertDialog.Builder(context);
					alert.setTitle("请输入内容");

					LayoutInflater inflater = LayoutInflater.from(context);
					View layoutInflater = inflater.inflate(
							utils.getLayoutId(R.layout.inputview_alert), null);
					// 获取输入框
					messageText = (EditText) layoutInflater
							.findViewById(utils.getViewId(R.id.alert_message));
					alert.setView(layoutInflater);

					alert.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									String infoMessage = messageText
											.getText().toString();
									if (!infoMessage.equals("")) {
										// Both lists get the new phrase just before their last
										// element, the add entry, which keeps the add entry at the
										// end.
										fristList.add(fristList.size() - 1,
												new Template(infoMessage,
														infoMessage, false));
										tempList.add(tempList.size() - 1,
												new Template(infoMessage,
														infoMessage, false));
										addedCount++;
										// A page holds three cells, so past that the add entry
										// spills onto a new grid. Example: [A, B, add] becomes [A,
										// B, C, add], index 3 (add) moves into secondList and is
										// removed here, leaving [A, B, C].
										if (fristList.size() > 3) {
											gridView = createTemplateGridView(0,
													100, 0, context);
											gridView.setNumColumns(3);
											templateView.addView(gridView);
											secondList = new ArrayList<Template>();
											secondList.add(fristList.get(3));
											fristList.remove(fristList.size() - 1);
											adapter.notifyDataSetChanged();

											adapter = new InputViewTemplateListAdapter(
													context, secondList);
											gridView.setAdapter(adapter);
											gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View view,
														int position, long id) {
													// Later additions must target the page that now
													// holds the add entry, so a tap on the new grid
													// makes secondList the current page before the click
													// is handled.
													fristList = secondList;
													setModel(view);
												}
											});
										} else {
											// The page still fits, so the current adapter only
											// redraws with the new cell.
											adapter.notifyDataSetInvalidated();
										}
									} else {
										Toast.makeText(context, "内容不允许为空",
												Toast.LENGTH_SHORT).show();
									}
								}
							});
					alert.setNegativeButton("否", null);
					alert.show();
					break;
				} else if (id.equals(jsonid)) {
					// Test mode replaces the whole input text and places the cursor at its end.
					inputMessage.setText(tempList.get(j).getContext());
					int length = inputMessage.getText().length();
					inputMessage.requestFocus();
					inputMessage.setSelection(length);
					inputMessage.setCursorVisible(true);
					break;// 退出for
				}
			}
		} else {
			String jsonid = (String) view.getTag(); // 获取要点击下标
			for (int j = 0; j < opinionList.size(); j++) {
				// 获取串里面的一个
				Template jsonObject = opinionList.get(j);
				if (jsonid.equals("add")) {
					AlertDialog.Builder alert = new AlertDialog.Builder(context);
					alert.setTitle("请输入内容");

					LayoutInflater inflater = LayoutInflater.from(context);
					View layoutInflater = inflater.inflate(
							utils.getLayoutId(R.layout.inputview_alert), null);
					// 获取输入框
					messageText = (EditText) layoutInflater
							.findViewById(utils.getViewId(R.id.alert_message));
					alert.setView(layoutInflater);

					alert.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String infoMessage = messageText.getText()
											.toString();
									if (!infoMessage.equals("")) {
										json = new JSONObject();
										JSONHelper.put(json, "id", ID.get16bID()
												.longValue());
										JSONHelper.put(json, "context",
												messageText.getText()
														.toString());
										// The saved text is read from messageText again when the
										// task runs; a successful save reloads the list through
										// getOpinionTask.
										taskQueueExecutor.execute(saveOpinion);
									} else {// 消息不能为空
										Toast.makeText(context, "内容不允许为空",
												Toast.LENGTH_SHORT).show();
									}
								}
							});
					alert.setNegativeButton("否", null);
					alert.show();
					break;
				} else if (jsonObject.getId().equals(jsonid)) {
					// Unlike test mode, the phrase is inserted at the cursor and the cursor is
					// moved past it. Example: with the cursor at 4, a 6-character phrase leaves
					// the cursor at 10.
					int index = inputMessage.getSelectionStart();// cursor
																	// at
					// present

					Editable editable = inputMessage.getText();
					editable.insert(index, jsonObject.getContext());
					inputMessage.requestFocus();
					inputMessage.setSelection(jsonObject.getContext().length()
							+ index);
					
					inputMessage.setCursorVisible(true);
					break;
				}
			}
		}
	}

	/**
	 * 常用语布局
	 * 
	 * @param horizontalSpacing
	 * @param columnWidth
	 * @param padding
	 * @param context
	 * @return
	 */
	private GridView createTemplateGridView(int horizontalSpacing,
			int columnWidth, int padding, Context context) {
		// Each call inflates a fresh GridView from the layout; the caller adds it to templateView
		// and attaches its adapter and listeners.
		LayoutInflater inflater = LayoutInflater.from(context);
		GridView gridView = (GridView) inflater.inflate(
				utils.getLayoutId(R.layout.input_view_temp_grid), null);
		gridView.setColumnWidth(columnWidth);
		return gridView;
	}

	/**
	 * Queued from the add dialog; doing() stores the server's answer in result and update()
	 * reports it through saveOpinion(), so the two steps share that field.
	 */
	private TaskItem saveOpinion = new TaskItem() {
		@Override
		public void doing() {
			result = EzwebClient.saveUsedOpinion(context, messageText.getText().toString(), moduleId, requestExtras);
		}

		@Override
		public void update(Result data) {
			saveOpinion();
		}
	};

	/**
	 * On success getOpinionTask runs again, so the new phrase appears once loadData rebuilds the
	 * grids; on failure only the toast is shown.
	 */
	public void saveOpinion() {
		String msg = "";
		if (result) {
			msg = "添加成功";
		} else {
			msg = "添加失败";
		}
		if (result) {
			taskQueueExecutor.execute(getOpinionTask);
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Fetches the whole list for moduleId into array; its update step hands it to loadData, which
	 * is also where every successful save or delete ends up.
	 */
	private TaskItem getOpinionTask = new TaskItem() {
		@Override
		public void doing() {
			array = EzwebClient.getUsedOpinion(context, null, moduleId, 0, 0,requestExtras);
		}

		@Override
		public void update(Result data) {
			loadData();
		}
	};

	/**
	 * Drops all existing grids and rebuilds from array, so it relies on getOpinionTask having
	 * filled that field. Paging works as in setPage, but inline, and each adapter is also added to
	 * adapterList.
	 */
	public void loadData() {
		if (templateView != null) {
			templateView.removeAllViews();
		}
		adapterList = new ArrayList<InputViewTemplateListAdapter>();
		GridView gridView = null;
		opinionList = new ArrayList<Template>();
		opinionList.clear();
		opinionList.addAll(Utils.jsonToObject(array,isDelete));

		int limit = 3;// consist in
		pageNum = 0;
		int horizontalSpacing = 0;
		int columnNum = 3;
		for (int i = 0; i < opinionList.size(); i++) {
			if (i % limit == 0) {
				gridView = createTemplateGridView(horizontalSpacing, 100, 0,
						context);
				gridView.setNumColumns(columnNum);
				templateView.addView(gridView);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// In delete mode a tap on the add entry only warns and any other item asks
						// for confirmation; outside delete mode a tap inserts or adds through
						// setModel.
						if (isDelete) {
							if (opinionList != null && opinionList.size() - 1 != position) {
								// The tag of the tapped cell names the item to delete and is kept
								// for the delete task.
								deleteJsonId = (String) view.getTag();
								if (deleteJsonId.equals("add")) {
									SystemUtils.showToast(context, "不允许删除");
								} else {
									showDialog();
								}
							} else {
								isDelete = false;
								setModel(view);
							}
						} else {
							isDelete = false;
							setModel(view);
						}

					}

				});
				gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent,View view, int position, long id) {
								// A long press on the add entry does nothing; any other item marks
								// every template as deletable and refreshes every page, since
								// cells on all grids must redraw.
								if (opinionList != null && "add".equals(view.getTag())) {
								} else {
									isDelete = true;
									for (int i = 0; opinionList != null && i < opinionList.size(); i++) {
										Template item = opinionList.get(i);
										item.setState(true);
									}
									for (int i = 0; adapterList != null && i < adapterList.size(); i++) {
										InputViewTemplateListAdapter adapter = adapterList.get(i);
										if (adapter != null) {
											adapter.notifyDataSetChanged();
										}
									}
								}
							// Returning true consumes the long press, so no tap is delivered for
							// it as well.
							return true;
						}
					}
				);
			}
			// Example with four opinions: i=2 fills the first grid with items 0-2, and i=3 is both
			// a page start and the last index, so the second grid gets only item 3.
			if (i % limit == limit - 1 || i == opinionList.size() - 1) {
				relist = new ArrayList<Template>();
				int listSetItem = pageNum * 3;
				int startNumTemp = i % limit == limit - 1 ? listSetItem + 3
						: opinionList.size();

				for (int j = listSetItem; j < startNumTemp; j++) {
					Template temp = opinionList.get(j);
					relist.add(temp);
				}

				pageNum++;
				adapter = null;
				adapter = new InputViewTemplateListAdapter(context, relist);
				gridView.setAdapter(adapter);
				adapterList.add(adapter);
			}
		}
	}

	/**
	 * Only the confirm button queues the deletion; cancel closes the dialog and leaves
	 * deleteJsonId as it is.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("系统提示");
		builder.setMessage("确认是否删除？");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				taskQueueExecutor.execute(deleteUserOpinion);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * A null or false Result reports failure without reloading; success reloads the list through
	 * getOpinionTask.
	 */
	private TaskItem deleteUserOpinion = new TaskItem() {
		@Override
		public void doing() {
			Result result = EzwebClient.deleteUsedOpinion(context, deleteJsonId, requestExtras);
			setResult(result);
		}

		@Override
		public void update(Result data) {
			if (data != null && data.getResult()) {
				taskQueueExecutor.execute(getOpinionTask);
				SystemUtils.showToast(context, "删除成功");
			} else {
				SystemUtils.showToast(context, "删除失败");
			}
		}
	};

	/**
	 * Reverses a long press by clearing delete mode and every item's state, then redraws every
	 * page's adapter.
	 */
	public void hideDeleteImg() {
		isDelete = false;
		for(int i=0;opinionList!=null&&i<opinionList.size();i++){
			Template item=opinionList.get(i);
			item.setState(false);
		}
		for (int i = 0; adapterList != null && i < adapterList.size(); i++) {
			InputViewTemplateListAdapter adapter = adapterList.get(i);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	public boolean getIsDelete() {
		return isDelete;
	}
}
