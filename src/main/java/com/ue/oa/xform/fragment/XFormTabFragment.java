/*
 * Shows a form document as a screen of tabs. It reads its form parameters from the host activity's
 * intent. It then builds a title bar whose buttons depend on project and feature flags and on the
 * operation type. It pages a form tab, plus optional attachment, opinion, business-price and
 * related-file tabs. onCreateView creates the tabs in one of three ways: at once, after
 * getDataTask has fetched list data, or for unified forms after loadData has received form info
 * and rewritten the parameters. Sending runs a chain of steps (save the form, check for a required
 * opinion, save the opinion) before it opens the flow send screen.
 */
package com.ue.oa.xform.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.fragment.BaseFragment;
import com.ue.asf.task.TaskItem;
import com.ue.asf.task.executor.TaskPoolExecutor;
import com.ue.asf.util.DensityUtils;
import com.ue.asf.util.JSONHelper;
import com.ue.asf.widget.sliding.SlidingTabView;
import com.ue.jsyc.R;
import com.ue.message.widget.InputView;
import com.ue.message.widget.InputViewActionListener;
import com.ue.oa.EzwebClient;
import com.ue.oa.activity.NFCActivity;
import com.ue.oa.app.OAApplication;
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.demo.fragment.XFormBusinessPriceFragment;
import com.ue.oa.flow.FlowHelper;
import com.ue.oa.oa.Refreshable;
import com.ue.oa.oa.activity.EbenWriteActivity;
import com.ue.oa.user.activity.UserSelectActivity;
import com.ue.oa.user.util.UserUtils;
import com.ue.oa.util.LinkedSystemHelper;
import com.ue.oa.util.LogUtil;
import com.ue.oa.util.OAUtil;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.util.Utils;
import com.ue.oa.util.ViewUtils;
import com.ue.oa.view.MDDialog;
import com.ue.oa.xform.menu.XFormMenu;
import com.ue.oa.xform.misc.OperationType;
import com.ue.oa.xform.misc.ScanHelper;
import com.ue.oa.xform.misc.XFormActions;
import com.ue.oa.xform.misc.XFormHelper;
import com.ue.oa.xform.misc.XFormSaveListener;
import com.ue.oa.xform.task.XFormAgentTaskItem;
import com.ue.oa.xform.task.XFormGetAgentInfoTaskItem;
import com.ue.oa.xform.task.XFormInfoTaskItem;
import com.ue.oa.xform.task.XFormIsHandTaskItem;
import com.ue.oa.xform.task.XFormOpinionTaskItem;
import com.ue.oa.xform.task.XFormReceiveTaskItem;
import com.ue.oa.xform.task.XFormReviewedTaskItem;
import com.ue.oa.xform.task.XFormToReadTask;
import com.ue.oa.xform.task.XFormVoiceOptionTaskItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.Result;
import xsf.crypto.BASE64;
import xsf.util.StringHelper;

public class XFormTabFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Log tag used by receive() and send().
	 */
	private String TAG = XFormTabFragment.class.getSimpleName();

	private View parentView;
	private SlidingTabView tabs;
	private List<String> tabTitles;
	private List<Fragment> fragments;

	/**
	 * Filled from the XFORM_PARAMS bundle by initParameters. operationType is compared with
	 * OperationType names to choose toolbar buttons and send behaviour.
	 */
	private String title, infoId, pid, pnid, operationType;
	private boolean isSendEnable, isOpinionTabEnable, isAttachmentTabEnable, isBusinessEnable, isDraft,
			unifiedXForm, isPartReview, readOnly = false;
	private boolean signMeeting, signMeetingHistory;
	/**
	 * Meeting sign-in state. alreadyAgent becomes true once an agent has been set, and it switches
	 * the agent button to its cancel icon. mCanSign allows NFC and scan sign-in. afterAgent
	 * updates both.
	 */
	private boolean alreadyAgent = false;
	private boolean mCanSign = false;
	/**
	 * The intent's XFORM_PARAMS bundle, held by reference. processUnifiedXFormParameters, loadData
	 * and getDataTask write into it, and it is passed on to the send, user-select, NFC and
	 * handwriting screens.
	 */
	private Bundle xformParams;
	/**
	 * The intent's ARGUMENTS bundle. It is forwarded to every server task and child screen that
	 * takes request extras.
	 */
	private Bundle requestExtras;
	private XFormFormFragment formFragment;
	private XFormAttachmentFragment attachmentFragment;
	private XFormRelationFileFragment relationFileFragment;
	private XFormOpinionFragment opinionFragment;
	private XFormBusinessPriceFragment businessPriceFragment;
	/**
	 * Holds the most recent opinion-save task started by doSaveOpinion.
	 */
	private TaskItem xformOpinionTaskItem;
	private boolean isInputview;

	private TaskPoolExecutor taskExecutor = TaskPoolExecutor.getInstance();

	private View icon_receive, text_send;
	private ImageButton icon_send,agentIconBtn;
	private ImageButton icon_menu, text_icon_save, text_icon_delete, text_icon_upload;
	private ImageButton textIconScan, textIconNfc;
	private InputView inputView;

	/**
	 * Maps a tab key (XFORM, ATTACHMENT, OPINION, BUSINESS_PRICE, RELATION_FILE) to that tab's
	 * page index. initFragments fills it, and setCurrentItem looks tabs up by key through it.
	 */
	private Map<String, Integer> tabKey;

	private ResourceUtils utils = ResourceUtils.getInstance();
	private String type;

	private String mustOpinion;
	private boolean isUploadEnable, isDeleteEnable;

	View view = null;
	/**
	 * Name of the current agent, set by setAgentInfo and shown in the cancel-agent confirmation
	 * text.
	 */
	private String dhName="";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// Steps run in order: the parameters must be read before initControls and initTitle
			// use the flags and the title, and the receiver is registered on the host activity.
			view = inflater.inflate(utils.getLayoutId(R.layout.xform_tab), null);
			initParameters();
			preProcessParameters();
			initControls(view);
			initTitle();
			initReceiver();

			// A unified form first loads its form info in a task, and the tabs are built later in
			// loadData. For a to-read item, and only when manual "reviewed" marking is off, a
			// second task runs right away.
			if (unifiedXForm) {
				XFormInfoTaskItem xformInfoTaskItem = new XFormInfoTaskItem(this, infoId, requestExtras);
				taskExecutor.execute(xformInfoTaskItem);
				if (OperationType.ToRead.toString().equals(operationType)
						&& (!Feature.FEATURE_MANUAL_REVIEWED)) { // 待阅
					XFormToReadTask xformToReadTask = new XFormToReadTask(this, infoId);
					taskExecutor.execute(xformToReadTask);
				}

			} else {
				// When automatic tabs are enabled, the tabs wait for getDataTask. Its update step
				// calls initFragments and initTabs after doing() has set the count flags.
				// Otherwise the tabs are built at once, with those flags still at their default of
				// true.
				if (Feature.FEATURE_AUTO_XFORM_TAB) {
					sendInThread(1);
					taskExecutor.execute(getDataTask);
				} else {
					initFragments();
					initTabs(view);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	private void preProcessParameters() {
		if (getActivity() != null) {
			getActivity().getIntent().getBundleExtra("XFORM_PARAMS");
		}
	}

	/**
	 * Copies the form flags out of XFORM_PARAMS into fields, with defaults for absent keys. The
	 * attachment tab defaults to visible and every other flag to false. loadData calls this again
	 * after rewriting the bundle, so the fields follow those rewrites.
	 */
	private void initParameters() {
		if (getActivity() != null) {
			Intent intent = getActivity().getIntent();
			xformParams = intent.getBundleExtra("XFORM_PARAMS");
			if (xformParams != null) {
				// XFormHelper pre-processes the bundle before any value is read, so the reads
				// below see its result.
				XFormHelper.preProcessXFormParams(xformParams);

				title = xformParams.getString("ITEMSCONTENT");
				infoId = xformParams.getString("INFO_ID");
				pid = xformParams.getString("PID");
				pnid = xformParams.getString("PNID");
				isSendEnable = xformParams.getBoolean("IS_SEND_ENABLE", false);
				isOpinionTabEnable = xformParams.getBoolean("IS_OPINION_VISIBLE", false);
				isAttachmentTabEnable = xformParams.getBoolean("IS_ATTACHMENT_VISIBLE", true);
				isBusinessEnable = xformParams.getBoolean("IS_BUSINESS_ENABLE", false);
				isDraft = xformParams.getBoolean("IS_DRAFT", false);

				operationType = xformParams.getString("OPERATION_TYPE", "");
				mustOpinion = xformParams.getString("MUSTOPINION", "");
				unifiedXForm = xformParams.getBoolean("IS_UNIFIED_XFORM", false);
				type = xformParams.getString("TYPE", "");
				isInputview = xformParams.getBoolean("IS_INPUTVIEW", false);

				isPartReview = xformParams.getBoolean("IS_PART_REVIEW", false);
				isUploadEnable = xformParams.getBoolean("IS_UPLOAD_ENABLE", false);
				isDeleteEnable = xformParams.getBoolean("IS_DELETE_ENABLE", false);
				readOnly = xformParams.getBoolean("READ_ONLY", false);
				signMeeting = xformParams.getBoolean("SIGN_MEETING", false);
				signMeetingHistory = xformParams.getBoolean("SIGN_MEETING_HISTORY", false);
				alreadyAgent = xformParams.getBoolean("SIGN_MEETING_ALREADY_AGENT", false) ;
				LogUtil.printLog("###signMeeting: " + signMeeting);
			}
			// Falls back to the generic form title resource when ITEMSCONTENT is missing or empty.
			if (StringHelper.isNullOrEmpty(title)) {
				title = getActivity().getString(utils.getStringId(R.string.title_xform));
			}

			requestExtras = intent.getBundleExtra("ARGUMENTS");
		}
	}

	/**
	 * Looks up the title bar buttons and the input bar, routes their clicks to onClick, and sets
	 * visibility from the flags. loadData calls it again, and views that no branch touches keep
	 * whatever visibility they already had.
	 */
	private void initControls(View view) {
		parentView = view;

		View back = view.findViewById(utils.getViewId(R.id.back));
		View backView = view.findViewById(utils.getViewId(R.id.back_view));

		icon_receive = view.findViewById(utils.getViewId(R.id.receive));
		icon_menu = (ImageButton) view.findViewById(utils.getViewId(R.id.menu));
		icon_send = (ImageButton) view.findViewById(utils.getViewId(R.id.send));

		text_send = view.findViewById(utils.getViewId(R.id.text_send));
		View text_reviewed = view.findViewById(utils.getViewId(R.id.reviewed));
		View text_part_review = view.findViewById(utils.getViewId(R.id.part_review));

		ImageButton text_icon_part_review = (ImageButton) view.findViewById(utils.getViewId(R.id.part_review_texticon));
		ImageButton text_icon_reviewed = (ImageButton) view.findViewById(utils.getViewId(R.id.reviewed_texticon));
		text_icon_save = (ImageButton) view.findViewById(utils.getViewId(R.id.save));
		text_icon_delete = (ImageButton) view.findViewById(utils.getViewId(R.id.delete));
		text_icon_upload = (ImageButton) view.findViewById(utils.getViewId(R.id.upload));

		ImageButton text_icon_fall_back = (ImageButton) view.findViewById(utils.getViewId(R.id.fall_back_texticon));
		textIconScan = (ImageButton) view.findViewById(utils.getViewId(R.id.scan));
		textIconNfc = (ImageButton) view.findViewById(utils.getViewId(R.id.nfc));
		agentIconBtn = (ImageButton) view.findViewById(utils.getViewId(R.id.agentBtn));

		inputView = (InputView) view.findViewById(utils.getViewId(R.id.input_view));
		inputMessage = (EditText) view.findViewById(utils.getViewId(R.id.view_input_message));
		// Voice recordings from the input bar go to actionListener, which saves them as a voice
		// opinion.
		inputView.setOnActionListener(actionListener);

		text_reviewed.setOnClickListener(this);
		text_part_review.setOnClickListener(this);
		text_icon_reviewed.setOnClickListener(this);
		text_icon_fall_back.setOnClickListener(this);
		text_icon_part_review.setOnClickListener(this);

		back.setOnClickListener(this);
		icon_menu.setOnClickListener(this);
		icon_send.setOnClickListener(this);

		text_send.setOnClickListener(this);
		agentIconBtn.setOnClickListener(this);
		text_icon_save.setOnClickListener(this);

		text_icon_delete.setOnClickListener(this);
		text_icon_upload.setOnClickListener(this);
		textIconScan.setOnClickListener(this);
		textIconNfc.setOnClickListener(this);

		backView.setOnClickListener(this);

		/**
		 * 当为inputview 应可进行发消息的操作
		 */
		view.findViewById(utils.getViewId(R.id.view_command_sendmsg)).setOnClickListener(this);
		view.findViewById(utils.getViewId(R.id.sendmsg)).setOnClickListener(this);
		view.findViewById(utils.getViewId(R.id.view_hand_write)).setOnClickListener(this);

		/**
		 * 输入栏显示控制
		 */
		if (isInputview) {
			inputView.setVisibility(View.VISIBLE);
			if (Project.PROJECT_NMG_BGT_ZWJST) {
				inputView.findViewById(utils.getViewId(R.id.command_sound)).setVisibility(View.VISIBLE);
			}
		} else {
			inputView.setVisibility(View.GONE);
		}
		// Chooses which send control appears. One project family uses the text button (with
		// optional recolouring), and its sub-project uses the icon. All other projects show the
		// icon button.
		if (isSendEnable) {
			if (Project.PROJECT_ZHUH) {
				if (Project.PROJECT_ZHUH_GOV_PARTY) {
					icon_send.setVisibility(View.VISIBLE);
					text_send.setVisibility(View.GONE);
				} else {
					if (Project.PROJECT_ZHUH_DOUMEN) {
						TextView textView = (TextView) text_send.findViewById(R.id.send_txetview);
						textView.setTextColor(getResources().getColor(R.color.oa_red));
						text_send.setBackgroundColor(getResources().getColor(R.color.oa_blue));
					}
					text_send.setVisibility(View.VISIBLE);
				}
			} else {
				icon_send.setVisibility(View.VISIBLE);
			}
		}

		if (Project.PROJECT_JIANGSU_TOBACCO) {
			backView.setVisibility(View.VISIBLE);
			back.setVisibility(View.GONE);
			icon_menu.setVisibility(View.GONE);
		} else {
			backView.setVisibility(View.GONE);
			back.setVisibility(View.VISIBLE);
		}

		// A project-specific flag controls whether save, part-review and fall-back appear for
		// to-do items, and whether reviewed and part-review appear for to-read items. Other
		// operation types get delete, upload and save unless the form is read-only.
		if (OperationType.ToDo.toString().equals(operationType)) {
			if (Project.PROJECT_JIANGSU_TOBACCO) {
				ViewUtils.hideView(text_icon_save, true);
				ViewUtils.hideView(text_icon_part_review, isPartReview);
				ViewUtils.hideView(text_icon_fall_back, Feature.FEATURE_BACK_REASON_BUTTON);
			}

		} else if (OperationType.ToRead.toString().equals(operationType)) {
			if (Project.PROJECT_JIANGSU_TOBACCO) {
				ViewUtils.hideView(text_icon_reviewed, Feature.FEATURE_MANUAL_REVIEWED);
				ViewUtils.hideView(text_icon_part_review, Feature.FEATURE_PART_REVIEW);
			}

		} else {
			if (Project.PROJECT_JIANGSU_TOBACCO && !readOnly) {
				text_icon_delete.setVisibility(View.VISIBLE);
				text_icon_upload.setVisibility(View.VISIBLE);
				text_icon_save.setVisibility(View.VISIBLE);
			}
		}

		// Per-project styling of the send icon. One project also widens it to 72dp through
		// DensityUtils before setting its text icon.
		if (Project.PROJECT_GD_NBSGD || Project.PROJECT_GD_MM_TONGJI) {
			ViewUtils.setTextIcon(getActivity(), icon_send, R.drawable.texticon_send);
		} else if (Project.PROJECT_GD_TONGJI) {
			ViewUtils.setTextIcon(getActivity(), icon_send, R.drawable.texticon_send_gdtj, 5);
		} else if (Project.PROJECT_NMG_BGT_ZWJST) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) icon_send.getLayoutParams();
			layoutParams.width = DensityUtils.dip2px(getActivity(), 72);
			icon_send.setLayoutParams(layoutParams);
			ViewUtils.setTextIcon(getActivity(), icon_send, R.drawable.texticon_xform_send);
		} else if (Project.PROJECT_JIANGSU_TOBACCO) {
			if (Feature.FEATURE_TITLE_TEXT_ICON) {
				ViewUtils.setTextIcon(getActivity(), text_icon_save, R.drawable.texticon_save);
				ViewUtils.setTextIcon(getActivity(), text_icon_delete, R.drawable.texticon_delete);
				ViewUtils.setTextIcon(getActivity(), icon_send, R.drawable.texticon_send);
				ViewUtils.setTextIcon(getActivity(), text_icon_upload, R.drawable.texticon_upload);
				ViewUtils.setTextIcon(getActivity(), text_icon_part_review, R.drawable.texticon_fenyue);
				ViewUtils.setTextIcon(getActivity(), text_icon_reviewed, R.drawable.texticon_yuebi);
				ViewUtils.setTextIcon(getActivity(), text_icon_fall_back, R.drawable.texticon_fall_back);
			}
			int titlebar = utils.getViewId(R.id.titlebar);
			int green = utils.getColorId(R.color.plugin_green);
			view.findViewById(titlebar).setBackgroundResource(green);
			ViewUtils.setBg(getActivity(), back);
			ViewUtils.setBg(getActivity(), text_reviewed);
			ViewUtils.setBg(getActivity(), text_part_review);
			ViewUtils.setBg(getActivity(), backView);
			ViewUtils.setBg(getActivity(), text_icon_part_review);
			ViewUtils.setBg(getActivity(), text_icon_reviewed);
			ViewUtils.setBg(getActivity(), text_icon_fall_back);
			ViewUtils.setBg(getActivity(), icon_menu);
			ViewUtils.setBg(getActivity(), icon_send);
			ViewUtils.setBg(getActivity(), text_icon_save);
			ViewUtils.setBg(getActivity(), text_icon_delete);
			ViewUtils.setBg(getActivity(), text_icon_upload);
		} else if (Project.PROJECT_ZHUH_GOV_PARTY || Project.PROJECT_SH_XHYY) {
			ViewUtils.setTextIcon(getActivity(), icon_send, R.drawable.zhuh_all_send, 0);
		}

		// Meeting sign-in settings come last so they override the project branches above. Live
		// meetings show NFC, scan and agent buttons, and both live meetings and meeting history
		// hide menu, send, save, delete and upload.
		if (signMeeting) {
			textIconNfc.setVisibility(View.VISIBLE);//nfc签到
			textIconScan.setVisibility(View.VISIBLE);//扫二维码签到
			agentIconBtn.setVisibility(View.VISIBLE);//代会按钮
		}
		if (signMeeting || signMeetingHistory) {
			icon_menu.setVisibility(View.GONE);
			icon_send.setVisibility(View.GONE);
			text_icon_save.setVisibility(View.GONE);
			text_icon_delete.setVisibility(View.GONE);
			text_icon_upload.setVisibility(View.GONE);
		}

	}

	/**
	 * Sets the title text and reapplies the meeting button visibility. In a live meeting it also
	 * starts XFormGetAgentInfoTaskItem with the bundle's TZID. Because loadData calls this again,
	 * that task runs once per call.
	 */
	private void initTitle() {
		TextView titleView = (TextView) parentView.findViewById(utils.getViewId(R.id.title));
		titleView.setText(title);
		if (signMeeting || signMeetingHistory) {
			icon_menu.setVisibility(View.GONE);
			icon_send.setVisibility(View.GONE);
			text_icon_save.setVisibility(View.GONE);
			text_icon_delete.setVisibility(View.GONE);
			text_icon_upload.setVisibility(View.GONE);
			if (signMeeting) {
				agentIconBtn.setVisibility(View.VISIBLE);//代会按钮
				textIconNfc.setVisibility(View.VISIBLE);//nfc签到
				textIconScan.setVisibility(View.VISIBLE);//扫二维码签到
			}
		}
		if (signMeeting ) {
			taskExecutor.execute(new XFormGetAgentInfoTaskItem(this, xformParams.getString("TZID"), infoId));
		}
	}

	/**
	 * If neither send control is showing, the menu becomes INVISIBLE and keeps its layout space.
	 * Otherwise it is removed with GONE.
	 */
	public void hideMenuButton() {
		if (icon_send.getVisibility() == View.GONE && text_send.getVisibility() == View.GONE) {
			icon_menu.setVisibility(View.INVISIBLE);
		} else {
			icon_menu.setVisibility(View.GONE);
		}
	}

	/**
	 * The visible argument decides the icon's state only outside the first project branch. Inside
	 * that branch the visibility is fixed by sub-project.
	 */
	public void setSendButtonVisible(boolean visible) {
		int visibility = visible ? View.VISIBLE : View.GONE;
		if (Project.PROJECT_ZHUH) {
			if (Project.PROJECT_ZHUH_GOV_PARTY) {
				icon_send.setVisibility(View.VISIBLE);
				text_send.setVisibility(View.GONE);
			} else {
				text_send.setVisibility(View.VISIBLE);
			}

		} else {
			icon_send.setVisibility(visibility);
		}
	}

	/**
	 * Passes a user-selection result on to the form tab. formFragment must already exist, which
	 * means initFragments has run.
	 */
	public void afterUserSelect(String controlId, String resultJson) {
		formFragment.afterUserSelect(controlId, resultJson);
	}

	/**
	 * Sends each click to its action by comparing the view id with ids resolved through
	 * ResourceUtils. Save, delete, upload and handwriting act through the form tab's XFormActions,
	 * and those that check for null skip the action when no actions object exists yet.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == utils.getViewId(R.id.back)) {
			goBack();
		} else if (v.getId() == utils.getViewId(R.id.send) || v.getId() == utils.getViewId(R.id.text_send)) {
			send();

		} else if (v.getId() == utils.getViewId(R.id.edit)) {
			SystemUtils.showToast(getActivity(), utils.getStringId(R.string.unavailable));
		} else if (v.getId() == utils.getViewId(R.id.menu)) {
			toggleMenu(v);
		} else if (v.getId() == utils.getViewId(R.id.view_command_sendmsg)
				|| v.getId() == utils.getViewId(R.id.sendmsg)) {
			// When this feature is on, XFormIsHandTaskItem runs first with the node's pid and pnid
			// instead of saving the typed opinion directly.
			if (Feature.FEATURE_HAND_WRITE_OR_TEXT) {
				XFormIsHandTaskItem item = new XFormIsHandTaskItem(this, pid, pnid, requestExtras);
				taskExecutor.execute(item);
			} else {
				sendMessage(0);
			}
		} else if (v.getId() == utils.getViewId(R.id.receive)) {
			receive();
		} else if (v.getId() == utils.getViewId(R.id.reviewed) || v.getId() == utils.getViewId(R.id.reviewed_texticon)) {
			showPrompt();
		} else if (v.getId() == utils.getViewId(R.id.part_review) || v.getId() == utils.getViewId(R.id.part_review_texticon)) {
			partReviewed();
		} else if (v.getId() == utils.getViewId(R.id.back_view)) {
			goBack();
		} else if (v.getId() == utils.getViewId(R.id.save)) {
			XFormActions xformActions = formFragment.getXFormActions();
			if (xformActions != null) {
				xformActions.saveForm();
			}
		} else if (v.getId() == utils.getViewId(R.id.delete)) {
			XFormActions xformActions = formFragment.getXFormActions();
			if (xformActions != null) {
				xformActions.confirmDelete();
			}
		} else if (v.getId() == utils.getViewId(R.id.upload)) {
			XFormActions xformActions = formFragment.getXFormActions();
			if (xformActions != null) {
				xformActions.loadUpload(v);
			}
		} else if (v.getId() == utils.getViewId(R.id.view_hand_write)) {
			// The form is saved before the handwriting screen opens. The screen is started from
			// the host activity with request code 88, so its result goes to the activity rather
			// than to this fragment.
			XFormActions xformActions = formFragment.getXFormActions();
			if (xformActions != null) {
				xformActions.saveForm();
			}
			Intent intent = new Intent(getActivity(), EbenWriteActivity.class);
			intent.putExtra("ARGUMENTS", requestExtras);
			intent.putExtra("XFORM_PARAMS", xformParams);
			getActivity().startActivityForResult(intent, 88);
		} else if (v.getId() == utils.getViewId(R.id.fall_back_texticon)) {
			XFormHelper.inputBackReason(formFragment.getXFormActions(), getActivity());
		} else if (v.getId()==utils.getViewId(R.id.nfc)){
			// NFC sign-in opens with request code 1228 from this fragment, so its result comes
			// back to onActivityResult here.
			if(canClickBtn("NFC")){
				Intent intent = new Intent(getActivity(), NFCActivity.class);
				intent.putExtra("XFORM_PARAMS", xformParams);
				startActivityForResult(intent, 1228);
			}
		}else if (v.getId()==utils.getViewId(R.id.scan)){
			if(canClickBtn("SCAN")){
				ScanHelper.scan(this);
			}
		}else if (v.getId()==utils.getViewId(R.id.agentBtn)){
			if(canClickBtn("DH")){
				agentMeeting();
			}
		}
	}

	/**
	 * A DH click is allowed when an agent is already set or when signing is allowed. NFC and SCAN
	 * need mCanSign alone. For example, alreadyAgent=true and mCanSign=false allows DH, which lets
	 * the user cancel the agent, but blocks NFC. A blocked click shows the toast that matches its
	 * type.
	 */
	private boolean canClickBtn(String type) {
		boolean canSign = (alreadyAgent && "DH".equals(type)) || mCanSign;
		if (!canSign) {
			String toastStr = "会议未报名，无法进行代会设置";
			if ("NFC".equals(type)) {
				toastStr = "会议未报名、未被设置代会或已设置代会，无法进行NFC签到";
			} else if ("SCAN".equals(type)) {
				toastStr = "会议未报名、未被设置代会或已设置代会，无法进行扫码签到";
			}
			SystemUtils.showToastOnUIThread(getActivity(), toastStr);
		}
		return canSign;
	}

	private void changeAgentIcon() {
		int resId = R.drawable.texticon_dh;
		if (alreadyAgent) {
			resId = R.drawable.texticon_qxdh;
		}
		ViewUtils.setTextIcon(getActivity(), agentIconBtn, resId);
	}

	/**
	 * Callback for agent tasks. It stores the new agent and sign permission and swaps the agent
	 * icon to match.
	 */
	public void afterAgent(boolean success, boolean canSign) {
		alreadyAgent = success;
		mCanSign = canSign;
		changeAgentIcon();
	}

	/**
	 * When the current user is themselves acting as an agent, the agent button is hidden.
	 * Otherwise it is shown, except in meeting history.
	 */
	public void setAgentInfo(String dhName, boolean isAgentMeeting) {
		this.dhName = dhName;
		if (isAgentMeeting) { // 如果自己也是代会人
			agentIconBtn.setVisibility(View.GONE);
		} else {
			if (!signMeetingHistory) {
				agentIconBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Type 1 only reports that a handwritten opinion exists. Any other type saves the typed
	 * opinion and, for some projects, also saves the form. One of those projects calls
	 * saveForm(false) instead of the no-argument form.
	 */
	public void sendMessage(int type) {
		if (type != 1) {
			saveOpinionManually();

			if (Project.PROJECT_GD_NBSGD || Project.PROJECT_GD_TONGJI || Project.PROJECT_GD_MM_TONGJI || Project.PROJECT_NMG_BGT_ZWJST) {
				XFormActions xformActions = formFragment.getXFormActions();
				if (xformActions != null) {
					if (Project.PROJECT_NMG_BGT_ZWJST) {
						xformActions.saveForm(false);
					} else {
						xformActions.saveForm();
					}
				}
			}
		} else {

			SystemUtils.showToast(getActivity(), "已输入手写意见");
		}
	}

	/**
	 * Marks the item as read through XFormReviewedTaskItem. It is called only after the
	 * confirmation in showPrompt.
	 */
	public void reviewed() {
		if (getActivity() != null) {
			XFormReviewedTaskItem delayTask = new XFormReviewedTaskItem(getActivity(), infoId);
			taskExecutor.execute(delayTask);
		}
	}

	// 确定要阅毕吗
	private void showPrompt() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle("提示");
		alert.setMessage("是否阅毕?");
		alert.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				reviewed();
			}
		});
		alert.setNegativeButton("否", null);
		alert.show();
	}

	/**
	 * Opens multi-select user selection that excludes the current user. Tab-order type 15 is used
	 * for to-do items and 4 otherwise, and a specific domain value forces 15; for example, a
	 * to-read item in another domain gets 4. The result returns to the host activity under request
	 * code 100.
	 */
	public void partReviewed() {
		if (getActivity() != null) {

			Intent intent = new Intent(getActivity(), UserSelectActivity.class);
			int value = OperationType.ToDo.toString().equals(operationType) ? 15 : 4;
			value = "南京".equals(Feature.JIANGSU_TOBACCO_DOMAIN) ? 15 : value;
			intent.putIntegerArrayListExtra("USER_SELECT_TYPE", UserUtils.getTabOrder(value));

			intent.putExtra("USER_SINGLE_SELECT", false);
			intent.putExtra("USER_NOT_SELECT_SELF", true);
			intent.putExtra("USER_EXTRA_PARAMS", xformParams);
			getActivity().startActivityForResult(intent, 100);
		}
	}
	
	/**
	 * Works as a toggle. With an agent already set it asks to cancel; otherwise it opens
	 * single-select user selection with tab type 4 under the same request code 100 as part review.
	 */
	private void agentMeeting() {
		if (getActivity() != null) {
			if(alreadyAgent){
				cancelAgent();
			}else{
				Intent intent = new Intent(getActivity(), UserSelectActivity.class);
				intent.putIntegerArrayListExtra("USER_SELECT_TYPE", UserUtils.getTabOrder(4));
				intent.putExtra("USER_SINGLE_SELECT", true);
				intent.putExtra("USER_NOT_SELECT_SELF", true);
				intent.putExtra("USER_EXTRA_PARAMS", xformParams);
				intent.putExtra("TITLE_NAME", "代会人员选择");
				getActivity().startActivityForResult(intent, 100);
			}
		}
	}
	
	/**
	 * After confirmation, shows progress and runs XFormAgentTaskItem with false for the current
	 * user and the meeting's TZID. The task is constructed with this fragment.
	 */
	private void cancelAgent() {
		new MDDialog.Builder(getActivity()).setMessages(
				new String[] { "是否确定取消" + dhName + "代会" }).setContentViewClickable(false).setTitle("提示").setPositiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressDialog();
				XFormAgentTaskItem agentTaskItem = new XFormAgentTaskItem(XFormTabFragment.this, false,
						LinkedSystemHelper.getUserId(null), OAApplication.USER_NAME, xformParams.getString("TZID"));
				taskExecutor.execute(agentTaskItem);
			}
		}).create().show();
	}

	/**
	 * Manual save: empty input shows a toast and nothing is saved.
	 */
	private void saveOpinionManually() {
		String message = inputMessage.getText().toString();
		if (message.isEmpty()) {
			SystemUtils.showToastOnUIThread(getActivity(), "意见不能为空");
		} else {
			doSaveOpinion(message);
		}

	}

	/**
	 * Automatic save before sending. It runs only when OAUtil confirms a pid/pnid pair, and it
	 * silently skips empty input.
	 */
	public void saveOpinionAutomatically() {
		String message = inputMessage.getText().toString();

		if (OAUtil.isPidPnidExist(pid, pnid)) {
			if (!message.isEmpty()) {
				doSaveOpinion(message);
			}
		}
	}

	/**
	 * Every opinion save goes through here, sending the text with both bundles to
	 * XFormOpinionTaskItem.
	 */
	private void doSaveOpinion(String message) {
		xformOpinionTaskItem = new XFormOpinionTaskItem(getActivity(), message, xformParams, requestExtras);
		taskExecutor.execute(xformOpinionTaskItem);
	}

	private void receive() {
		if (getActivity() != null) {
			// Runs the receive task with the argument "0".
			XFormReceiveTaskItem receiveTask = new XFormReceiveTaskItem(getActivity(), "0");
			taskExecutor.execute(receiveTask);
		} else {
			Log.d(TAG, "receive(): getActivity() is null");
		}
	}

	/**
	 * Three send paths. Drafts are saved and then opened in the send flow. To-do items need the
	 * form tab; they save the form first if it exists, and in every case they apply the
	 * required-opinion check. All other types send straight away.
	 */
	private void send() {
		if (isDraft) {
			sendDraftFile();
		} else {
			if (OperationType.ToDo.toString().equals(operationType)) {
				if (formFragment == null) {
					return;
				}
				Log.i(TAG, "send() : formExist:" + formFragment.formExist);
				if (formFragment.formExist) {
					sendWithSaveForm();
				} else {
					mustOpinion();
				}
			} else {
				doSend();
			}

		}
	}

	private void sendWithSaveForm() {
		XFormActions xformActions = formFragment.getXFormActions();
		if (xformActions != null) {
			// The listener must be set before the save script runs, so the callback is in place
			// when the save reports back. Only a successful save moves on to the opinion check.
			xformActions.setSaveListener(new XFormSaveListener() {
				@Override
				public void saved(boolean success, Result result) {
					if (success) {
						mustOpinion();
					} else {
						SystemUtils.showToast(getActivity(), "保存失败!");
					}
				}
			});
			xformActions.execute("ASF.saveForm(true);");
		}
	}

	/**
	 * Sends unless an opinion is required ("1") and none has been sent yet. OPINION_SENT is a
	 * static on XFormFormFragment, so it is shared by every instance.
	 */
	private void mustOpinion() {
		if (!"1".equals(mustOpinion)||XFormFormFragment.OPINION_SENT ) {
			doSend();
		} else {
			sendWithSaveOpinion();
		}
	}

	/**
	 * 意见必填时，意见未发送且输入为空则提示填写
	 */
	private void sendWithSaveOpinion() {

		// With a required opinion, send only if one was already sent or the input box holds text.
		// That text is saved later by doSend through saveOpinionAutomatically.
		if (XFormFormFragment.OPINION_SENT) {
			doSend();

		} else {

			String text = inputMessage.getText().toString();
			if(StringHelper.isNotNullAndEmpty(text)){
				doSend();
			}else{
				SystemUtils.showToast(getActivity(), "请填写意见");
			}
		}

	}

	/**
	 * Saves the draft, then opens the send flow only after the save succeeds. sendInThread(1) and
	 * (2) are called on the form tab around the listener setup. When the .NET feature is on and a
	 * result is returned, the form is refreshed from that result first.
	 */
	private void sendDraftFile() {

		if (formFragment != null) {
			formFragment.sendInThread(1);
			XFormActions xformActions = formFragment.getXFormActions();
			if (xformActions != null) {
				xformActions.setSaveListener(new XFormSaveListener() {
					@Override
					public void saved(boolean success, Result result) {
						if (success) {
							if (Feature.DOT_NET && result != null) {
								XFormHelper.refreshDotNetForm(formFragment, xformParams, result);
							}
							FlowHelper.openFlowSendActivity(getActivity(), xformParams, requestExtras);
						} else {
							SystemUtils.showToast(getActivity(), "保存失败!");
						}
					}
				});
				formFragment.sendInThread(2);
				xformActions.execute("ASF.saveForm(true);");
			}
		}
	}

	/**
	 * Any typed opinion is saved before the flow send screen opens, using the same bundles.
	 */
	private void doSend() {
		saveOpinionAutomatically();
		FlowHelper.openFlowSendActivity(getActivity(), xformParams, requestExtras);
	}

	/**
	 * Shows the form tab's popup menu. If the tab or its menu is not ready yet, a "menu
	 * unavailable" toast is shown instead.
	 */
	private void toggleMenu(View v) {
		try {
			if (formFragment != null && formFragment.getPopupMenu() != null) {
				XFormMenu menu = formFragment.getPopupMenu();
				menu.toggle(v);
			} else {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), utils.getStringId(R.string.menu_unavailable), Toast.LENGTH_SHORT).show();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the host activity with RESULT_OK and no data.
	 */
	private void goBack() {
		if (getActivity() != null) {
			getActivity().setResult(Activity.RESULT_OK, null);
			getActivity().finish();
		}
	}

	/**
	 * Tab-visibility flags that getDataTask sets from server results. They start as true, so tabs
	 * built without that task, or after an empty response, are not hidden by these flags.
	 */
	boolean attchmentCount = true;
	boolean relationFileCount = true;
	boolean opinionCount = true;

	/**
	 * Builds the tab fragments and titles in a fixed order, with indices counted up from 0. The
	 * form is always index 0 under XFORM, and each optional tab takes the next free index. For
	 * example, with no attachment tab but an opinion tab, OPINION maps to 1. Calling it again
	 * replaces the lists and the map.
	 */
	private void initFragments() {
		int fragmentCount = 0;
		fragments = new ArrayList<Fragment>();
		tabTitles = new ArrayList<String>();
		tabKey = new HashMap<String, Integer>();

		formFragment = new XFormFormFragment();
		fragments.add(formFragment);
		if (Project.PROJECT_ZHUH) {
			tabTitles.add("呈批表");
		} else {
			tabTitles.add("表单");
		}
		tabKey.put("XFORM", fragmentCount++);

		// 有上传权限或存在附件时显示附件tab
		if (isAttachmentTabEnable && (isUploadEnable || attchmentCount)) {
			attachmentFragment = new XFormAttachmentFragment();
			fragments.add(attachmentFragment);
			if (Project.PROJECT_ZHUH) {
				tabTitles.add("正文附件");
			} else {
				tabTitles.add("附件");
			}
			tabKey.put("ATTACHMENT", fragmentCount++);
		}

		// The opinion tab is never built in meeting mode. Outside meeting mode it needs the
		// opinion flag and the feature, plus either found opinions or an enabled input bar.
		if (isOpinionTabEnable && Feature.FEATURE_ALL_XFORM_OPINION && !signMeeting && !signMeetingHistory) {
			if (!signMeeting && !signMeetingHistory && (opinionCount || isInputview)) {
				opinionFragment = new XFormOpinionFragment();
				fragments.add(opinionFragment);
				if (Project.PROJECT_ZHUH) {
					tabTitles.add("审批意见");
				} else {
					tabTitles.add("意见");
				}
				tabKey.put("OPINION", fragmentCount++);
			}
		}

		if (Project.DEMO_BUSINESS) {
			if (isBusinessEnable) {
				businessPriceFragment = new XFormBusinessPriceFragment();
				fragments.add(businessPriceFragment);
				tabTitles.add("报价列表");
				tabKey.put("BUSINESS_PRICE", fragmentCount++);
			}
		}

		// The related-file tab also depends on relationFileCount, which getDataTask sets to false
		// when no related files were returned.
		if (Feature.FEATURE_RELATION_FILE && relationFileCount) {
			relationFileFragment = new XFormRelationFileFragment();
			fragments.add(relationFileFragment);
			tabTitles.add(this.getResources().getString(utils.getStringId(R.string.relation_file)));
			tabKey.put("RELATION_FILE", fragmentCount++);

		}

	}

	/**
	 * Swiping between pages is turned off. With an offscreen limit of 4 the ViewPager keeps up to
	 * four pages on each side alive, so tab fragments keep their state when the user switches
	 * tabs.
	 */
	private void initTabs(View view) {
		tabs = (SlidingTabView) view.findViewById(utils.getViewId(R.id.tabView));
		tabs.setPageScrollEnabled(false);
		tabs.getViewPager().setOffscreenPageLimit(4);
		tabs.setTabTextColor(this.getResources().getColor(utils.getColorId(R.color.tab_unselected)));
		tabs.setTabSelectColor(this.getResources().getColor(utils.getColorId(R.color.tab_selected)));
		tabs.setTabBackgroundResource(utils.getDrawableId(R.drawable.tab_bg));
		tabs.setTabLayoutBackgroundResource(utils.getDrawableId(R.drawable.slide_top));
		tabs.addItemViews(tabTitles, fragments);
	}

	/**
	 * A key that is missing, or a map that was never built, selects index 0, the form tab. A
	 * Refreshable fragment is refreshed before the tab and the pager switch to it.
	 */
	public void setCurrentItem(String tab) {
		int index = 0;
		if (tabKey != null && tabKey.containsKey(tab)) {
			index = tabKey.get(tab);
		}
		ViewPager pages = tabs.getViewPager();
		if (pages != null && index < pages.getChildCount() && index >= 0) {
			FragmentPagerAdapter adapter = (FragmentPagerAdapter) pages.getAdapter();
			Fragment fragment = adapter.getItem(index);
			if (fragment instanceof Refreshable) {
				Refreshable refreshable = (Refreshable) fragment;
				refreshable.refresh();
			}

			tabs.setCurrentItem(index);
			pages.setCurrentItem(index);
		}
	}

	/**
	 * Finds the tab by its visible title. An index below zero means no match, and nothing is
	 * removed.
	 */
	public void removeItemView(String tabTitle) {
		int index = tabs.getTabItemIndex(tabTitle);
		if (index >= 0) {
			tabs.removeItemView(index);
		}
	}

	/**
	 * Rewrites the unified-form flags in the bundle. If the bundle's USERID is the current user
	 * and STATUS is "0", the opinion tab is hidden and send, delete and upload are enabled.
	 * Otherwise send and the input bar are enabled when pid/pnid exist, the form becomes read-only
	 * when they don't, and opinions are shown. Under a specific domain value, to-read and notice
	 * items hide the opinions.
	 */
	private void processUnifiedXFormParameters() {
		if (xformParams != null) {
			String status = xformParams.getString("STATUS", "");
			String userId = xformParams.getString("USERID", "");
			if (LinkedSystemHelper.getUserId(requestExtras) != null && LinkedSystemHelper.getUserId(requestExtras).equals(userId)
					&& "0".equals(status)) {
				xformParams.putBoolean("IS_OPINION_VISIBLE", false);
				xformParams.putBoolean("IS_SEND_ENABLE", true);
				xformParams.putBoolean("IS_DELETE_ENABLE", true);
				xformParams.putBoolean("IS_UPLOAD_ENABLE", true);
			} else {
				if (OAUtil.isPidPnidExist(pid, pnid)) {
					xformParams.putBoolean("IS_SEND_ENABLE", true);
					xformParams.putBoolean("IS_INPUTVIEW", true);
				} else {
					xformParams.putBoolean("READ_ONLY", true);
				}
				xformParams.putBoolean("IS_OPINION_VISIBLE", true);

				if ("南京".equals(Feature.JIANGSU_TOBACCO_DOMAIN)) {
					operationType = xformParams.getString("OPERATION_TYPE", "");
					if (OperationType.ToRead.toString().equals(operationType)
							|| OperationType.Notice.toString().equals(operationType)) {
						xformParams.putBoolean("IS_OPINION_VISIBLE", false);
					}
				}
			}
		}
	}

	/**
	 * Builds the tabs for a unified form from the form info JSON. The order is required: the
	 * values go into the bundle, the flags are rewritten, and only then do initParameters and the
	 * init calls read them. Reading first would leave the fields without the rewritten flags.
	 */
	public void loadData(JSONObject obj) {
		String title = JSONHelper.getString(obj, "title");
		String status = JSONHelper.getString(obj, "status");
		String userId = JSONHelper.getString(obj, "userId");
		if (xformParams != null) {
			xformParams.putString("ITEMSCONTENT", title);
			xformParams.putString("STATUS", status);
			xformParams.putString("USERID", userId);
		}
		processUnifiedXFormParameters();
		initParameters();
		initTitle();
		initControls(parentView);
		initFragments();
		initTabs(parentView);
	}

	/**
	 * doing() asks the server for related files, attachments and opinions, each only when its tab
	 * could show. It stores non-empty results in the bundle as strings and sets the count flags,
	 * which update() then passes to initFragments and initTabs.
	 */
	private TaskItem getDataTask = new TaskItem() {
		@Override
		public void doing() {
			if (xformParams != null) {
				JSONArray result;
				if (Feature.FEATURE_RELATION_FILE) {
					result = EzwebClient.getRelationFile(getActivity(), infoId, "", 0, 20, requestExtras);
					if (result != null && result.length() > 0) {
						relationFileCount = true;
						xformParams.putString("RELATION_FILE_LIST_CONTENT", result.toString());
					} else {
						relationFileCount = false;
					}
				}
				// The attachment request adds the type to the URL parameters, and for a g_inbox
				// type also the bundle's ID, with null sent as empty. In demo-business mode the
				// attachment request is used when business is enabled; otherwise the offer list is
				// requested instead.
				if (isAttachmentTabEnable) {
					isBusinessEnable = xformParams.getBoolean("IS_BUSINESS_ENABLE", false);
					String urlparams = XFormHelper.getXFormUrlParams(xformParams);
					String type = xformParams.getString("TYPE", "");
					urlparams += "&type=" + type;
					if ("g_inbox".equalsIgnoreCase(type))
						urlparams += "&g_inbox_id=" + Utils.nullToEmpty(xformParams.getString("ID"));
					if (Project.DEMO_BUSINESS) {
						if (isBusinessEnable) {
							result = EzwebClient.getXFormAttachment(getActivity(), urlparams, 0, 0, requestExtras);
						} else {
							result = EzwebClient.getOfferList(getActivity(), urlparams, 0, 0);
						}
					} else {
						result = EzwebClient.getXFormAttachment(getActivity(), urlparams, 0, 0, requestExtras);
					}
					// attchmentCount becomes true on the first entry that has a non-empty
					// "document" array. It becomes false only when no entry has one. A null or
					// empty response leaves it unchanged.
					if (result != null && result.length() > 0) {
						for (int i = 0; i < result.length(); i++) {
							JSONObject obj = JSONHelper.getJSONObject(result, i);
							JSONArray array = JSONHelper.getJSONArray(obj, "document");
							if (array != null && array.length() > 0) {
								attchmentCount = true;
								break;
							} else {
								attchmentCount = false;
							}
						
						}
						xformParams.putString("ATTCHMENT_LIST_CONTENT", result.toString());
					}

				}
				if (isOpinionTabEnable) {
					if (Feature.FEATURE_ALL_XFORM_OPINION) {
						// In compatibility mode, to-do items fetch opinion files by pid and
						// infoId. Every other case fetches the opinion list by infoId, pid and
						// type. Each request asks for up to 20 entries from offset 0.
						if (Feature.COMPATIBILITY_OPINION) {
							if (OperationType.ToDo.toString().equals(operationType)) {
								result = EzwebClient.getXFormOpinionFiles(getActivity(), "", 0, 20,
										pid, infoId, requestExtras);
							} else {
								result = EzwebClient.getXFormOpinionList(getActivity(), "", 0, 20, infoId,
										pid, type, requestExtras);
							}
						} else {
							result = EzwebClient.getXFormOpinionList(getActivity(), "", 0, 20, infoId,
									pid, type, requestExtras);
						}
						if (result != null && result.length() > 0) {
							opinionCount = true;
							xformParams.putString("OPINION_LIST_CONTENT", result.toString());
						} else {
							opinionCount = false;
						}

					}

				}

			}
		}

		@Override
		public void update(Result result) {

			initFragments();
			initTabs(view);
		}
	};
	private EditText inputMessage;

	/**
	 * Only action 9 (a voice recording) is handled. The file is Base64-encoded only to check that
	 * it has content, and an empty encoding shows a "too short" toast instead of saving. The
	 * listener always returns false.
	 */
	private InputViewActionListener actionListener = new InputViewActionListener() {
		@Override
		public boolean onAction(int id, Result result) {
			if (id == 9) {// 音频消息
				String voiceFile = result.getString("PATH");
				String time = result.getString("TIME");
				String baseString = BASE64.encodeFile(voiceFile);
				if (StringHelper.isNotNullAndEmpty(baseString)) {
					saveVoiceOption(voiceFile, time);
				} else {
					SystemUtils.showToast(getActivity(), "语音长度不够");
				}
			}

			return false;
		}
	};

	public XFormFormFragment getFormFragment() {
		return formFragment;
	}

	/**
	 * Reports this node's opinion state from the opinion tab. It returns 1 if an entry matches
	 * this pid and pnid and has handwriting, 2 if an entry matches without handwriting, and 0 when
	 * nothing matches or there is no opinion tab. Handwriting matches are checked over the whole
	 * list before plain matches.
	 */
	public int getCommentStatus() {
		if (opinionFragment != null) {
			List<JSONObject> arrays = opinionFragment.getXFormOpinion();
			if (arrays != null) {
				for (JSONObject object : arrays) {
					String pid = JSONHelper.getString(object, "pid");
					String pnid = JSONHelper.getString(object, "pnid");
					boolean hasHandWrite = JSONHelper.getBoolean(object, "hasHandWrite");
					if (this.pid.equals(pid) && this.pnid.equals(pnid) && hasHandWrite) {
						return 1;
					}
				}

				for (JSONObject object : arrays) {
					String pid = JSONHelper.getString(object, "pid");
					String pnid = JSONHelper.getString(object, "pnid");
					if (pid != null && pnid != null && pid.equals(this.pid) && pnid.equals(this.pnid)) {
						return 2;
					}
				}

			}
		}
		return 0;
	}

	/**
	 * Sends the recording path and its duration string to XFormVoiceOptionTaskItem with both
	 * bundles.
	 */
	private void saveVoiceOption(String voiceFile, String time) {
		XFormVoiceOptionTaskItem task = new XFormVoiceOptionTaskItem(getActivity(), voiceFile, time, xformParams,
				requestExtras);
		taskExecutor.execute(task);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 84 with RESULT_OK is handled here, and the scan result goes to
		// ScanHelper with the form parameters. Everything else goes to the superclass.
		if (requestCode == 84 && resultCode == Activity.RESULT_OK) {
			ScanHelper.onScanFinish(data, this, xformParams);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 延迟关闭页面
	 */
	public void finish() {
		// Waits three seconds on a new thread, then finishes the host activity if the fragment is
		// still attached.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(3 * 1000);
					Activity activity = getActivity();
					if (activity != null) {
						activity.finish();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 注册关闭表单界面的广播通知
	 */
	private void initReceiver() {
		// Registers on the host activity for the FINISH_XFORM broadcast. Each broadcast received
		// starts the delayed finish().
		if (getActivity() != null) {
			finishReceiver = new FinishReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.ue.oa.FINISH_XFORM");
			getActivity().registerReceiver(finishReceiver, filter);
		}
	}

	private FinishReceiver finishReceiver;

	@Override
	public void onDestroy() {
		// The receiver is unregistered from the host activity before super.onDestroy(). If the
		// field is still null, initReceiver runs first so there is a receiver to unregister.
		if (finishReceiver == null) {
			initReceiver();
		}
		if (getActivity() != null && finishReceiver != null)
			getActivity().unregisterReceiver(finishReceiver);
		super.onDestroy();
	}

	/**
	 * Inner class, so it calls this fragment's finish() and leaves the host activity open for
	 * three more seconds.
	 */
	public class FinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent data) {
			finish();
		}
	}

}
