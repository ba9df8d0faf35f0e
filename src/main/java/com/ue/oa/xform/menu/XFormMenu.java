/*
 * A popup menu that lists a form's actions and runs the one the user taps. The six-argument
 * constructor stores the activity, the action list and XFormActions, sets up touch and dismiss
 * behaviour, then binds the list view to an XFormMenuAdapter over that same action list; the other
 * constructors do none of this setup. Taps reach onItemClick, which maps bracketed command tokens
 * to XFormActions calls or activity launches, passes any other string to execute, and then closes
 * the popup. toggle shows or hides the menu below an anchor view using offsets set beforehand.
 */
package com.ue.oa.xform.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ue.asf.xform.entity.Action;
import com.ue.asf.xform.entity.Actions;
import com.ue.chat.activity.ChatActivity;
import com.ue.jsyc.R;
import com.ue.oa.config.Project;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.xform.misc.XFormActions;
import com.ue.oa.xform.misc.XFormHelper;
import com.ue.oa.xform.misc.XFormSaveListener;

import xsf.Result;
import xsf.util.StringHelper;

public class XFormMenu extends PopupWindow implements
		AdapterView.OnItemClickListener {
	private Actions formActions;
	private XFormMenuAdapter menuAdapter;
	private ListView menuListView;
	private Activity context;
	private XFormActions xformActions;
	private int xOffset = 0;
	private int yOffset = 0;
	private ResourceUtils utils = ResourceUtils.getInstance();
	
	private Bundle xformParams;
	private String userId;
	private String userName;
	
	public XFormMenu(Context context) {
		super(context);
	}

	public XFormMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public XFormMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public XFormMenu(View contentView, int width, int height) {
		super(contentView, width, height);
	}
	
	public XFormMenu(Activity context, View contentView, int width, int height,
			Actions formActions, XFormActions xFormActions) {
		super(contentView, width, height);
		this.formActions = formActions;
		this.context = context;
		this.xformActions = xFormActions;
		initPopupWindow();
		initListView(context, contentView);
	}
	
	private void initPopupWindow() {
		this.setTouchable(true);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.getContentView().setFocusableInTouchMode(true);
		this.getContentView().setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0));
		// Outside touches close the popup and are consumed; every other event returns false, so
		// the popup handles it as usual.
		this.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					dismiss();
					return true;
				}
				return false;
			}
		});
	}
	
	private void initListView(Context context, View contentView) {
		menuAdapter = new XFormMenuAdapter(context, formActions);
		menuListView = (ListView) contentView.findViewById(utils.getViewId(R.id.popMenuList));
		// Under this project flag both the container and the list get the green background;
		// otherwise the layout's own background stays.
		if (Project.PROJECT_JIANGSU_TOBACCO) {
			contentView.setBackgroundResource(utils.getColorId(R.color.plugin_green));
			menuListView.setBackgroundResource(utils.getColorId(R.color.plugin_green));
		}
		menuListView.setAdapter(menuAdapter);
		menuListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes formActions directly, which matches the row because the adapter wraps
		// the same list in the same order.
		final Action action = formActions.get(position);
		final String command = action.getAction();
		if (StringHelper.isNotNullAndEmpty(command)) {
				// Commands are matched case-insensitively, so "[save]" also saves; a non-empty
				// command matching no token, such as a script string, falls through to execute.
				if ("[DELAY]".equalsIgnoreCase(command)) {
					xformActions.delay();
				} else if ("[DELETE]".equalsIgnoreCase(command)) {
					xformActions.confirmDelete();
				} else if ("[SAVE]".equalsIgnoreCase(command)) {
					if (Project.DEMO_BUSINESS) {
						// The listener is registered before the save script runs so the result
						// callback finds it; on success it toasts, and closes the activity only
						// when the tapped action is named 报价 or 发布.
						xformActions.setSaveListener(new XFormSaveListener() {

							@Override
							public void saved(boolean result, Result res) {
								if (result) {
									Toast.makeText(context, "操作成功", Toast.LENGTH_LONG).show();
									if (context instanceof Activity
											&& ("报价".equals(action.getName())
													|| "发布".equals(action.getName()))) {
										Activity activity = context;
										activity.finish();
									}
								}
							}
						});
						xformActions.execute("ASF.saveForm();");
					} else {
						xformActions.saveForm();
					}
				} else if ("[UPLOAD]".equalsIgnoreCase(command)) {
					xformActions.loadUpload(view);
				} else if ("[CHAT]".equalsIgnoreCase(command)) {
					if (Project.DEMO_BUSINESS && context != null) {
						// initParameters must run first: it fills userId and userName from the
						// activity's launch intent, and the chat intent carries them.
						initParameters();
						Intent intent = new Intent(context, ChatActivity.class);
						intent.putExtra("USERS", userId);
						intent.putExtra("CHAT_NAME", userName);
						context.startActivity(intent);
					}
				} else if ("[OFFER]".equalsIgnoreCase(command)) {
					if (Project.DEMO_BUSINESS) {
						initParameters();
						Bundle param = new Bundle();
						param.putBoolean("IS_FROM_XFORM", true);
						// ID comes from the XFORM_PARAMS bundle that initParameters just loaded,
						// and is sent as FID together with IS_FROM_XFORM set to true.
						String fid = xformParams.getString("ID");
						param.putString("FID", fid);
						XFormHelper.draft(
								context, "749679", "418017483906", param);
					}
				} else if ("[FALLBACK]".equalsIgnoreCase(command)) {
					XFormHelper.inputBackReason(xformActions, context);
				} else if ("[REVIEWED]".equalsIgnoreCase(command)) {
					xformActions.reviewed();
				} else if ("[PART_REVIEW]".equalsIgnoreCase(command)) {
					xformActions.partReviewed();
				} else if ("[FOCUS]".equalsIgnoreCase(command)) {
					xformActions.setFocus(true, this);
				} else if ("[CANCEL_FOCUS]".equalsIgnoreCase(command)) {
					xformActions.setFocus(false, this);
				} else if ("[FILE_READ]".equalsIgnoreCase(command)) {
					xformActions.setFileRead();
				} else {
					xformActions.execute(command);
				}
				Log.i("XFormMenu", command);
			}
		else {
			SystemUtils.showToast(context, utils.getStringId(R.string.commond_empty));
		}
		// Reached for every tap, including the empty-command case, so the menu closes after any
		// choice.
		if (this.isShowing()) {
			this.dismiss();
		}
	}
	
	public void toggle(View center) {
		if (this.isShowing()) {
			this.dismiss();
		} else {
			// The offsets come from setXOffset and setYOffset, so those must be called before
			// toggle to take effect; both start at zero.
			this.showAsDropDown(center, xOffset, yOffset);
		}
	}
	
	public void setXOffset(int xOffset) {
		this.xOffset = xOffset;
	}
	
	public void setYOffset(int yOffset) {
		this.yOffset = yOffset;
	}
	
	private void initParameters() {
		if (context != null) {
			xformParams = context.getIntent().getBundleExtra("XFORM_PARAMS");
			if (xformParams != null && Project.DEMO_BUSINESS) {
				userId = xformParams.getString("USERID", "");
				// Example: NAME "A" and USERNAME "b" give "A - b"; a missing key yields an empty
				// part, so the shortest result is " - ".
				userName = xformParams.getString("NAME", "")+" - "+xformParams.getString("USERNAME", "");
			}
		}
	}
	
	/**
	 * Rewrites every action with the matching id so its label shows the current state and its
	 * command flips it: with isFocus true the command becomes [CANCEL_FOCUS] and the label 已关注,
	 * with false [FOCUS] and 关注; the adapter is then told to redraw the changed labels.
	 */
	public void setFocusActions(boolean isFocus) {
		String focus = "关注";
		if (!isFocus) {
			focus = "关注";
		} else {
			focus = "已关注";
		}
		String foucsAction = "[CANCEL_FOCUS]";
		if (!isFocus) {
			foucsAction = "[FOCUS]";
		}
		for (int i = 0; formActions != null && i < formActions.size(); i++) {
			Action action = formActions.get(i);
			if ("9990480107".equals(action.getId())) {
				action.setAction(foucsAction);
				action.setName(focus);
				continue;
			}
		}
		menuAdapter.notifyDataSetChanged();
	}
}
