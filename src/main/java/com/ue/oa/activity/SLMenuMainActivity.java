/*
 * Main screen that hosts a sliding layout with a left menu, a right user-info panel and a center
 * content area, which starts with the sliding tab fragment. Menu selections arrive through
 * selectItem, which either swaps the center fragment, opens a web address, checks an APK or starts
 * an activity. Toolbar buttons open popups: a search bar, and an operation menu built from feature
 * and project flags whose "new file" entry opens a full-screen expandable list. That list is
 * fetched on the task pool into the shared array field and drawn by loadData. onCreate also logs
 * into chat, schedules a one-shot update check, starts the email task and may start a first sync;
 * the back key needs two presses within two seconds to finish.
 */
package com.ue.oa.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.openfire.OpenfireClient;
import com.ue.asf.task.TaskItem;
import com.ue.asf.task.executor.TaskPoolExecutor;
import com.ue.asf.util.DensityUtils;
import com.ue.asf.util.JSONHelper;
import com.ue.chat.activity.ChatActivity;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.adapter.MainMenuOperationAdapter;
import com.ue.oa.adapter.NewFileFatherAdapter;
import com.ue.oa.app.OAApplication;
import com.ue.oa.calendar.util.AlarmHelper;
import com.ue.oa.config.Configuration;
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.demo.activity.MeetingActivity;
import com.ue.oa.email.dao.EmailPreferenceDAO;
import com.ue.oa.email.util.EmailTimerTaskHelp;
import com.ue.oa.email.util.EmailUtils;
import com.ue.oa.entity.Application;
import com.ue.oa.entity.MainMenuOperationItem;
import com.ue.oa.entity.MenuItem;
import com.ue.oa.fragment.MainSelectedTabFragment;
import com.ue.oa.fragment.MenuFragment;
import com.ue.oa.fragment.MenuFragment.SLMenuListOnItemClickListener;
import com.ue.oa.fragment.SlidingTabFragment;
import com.ue.oa.fragment.UserInfoFragment;
import com.ue.oa.module.connection.common.VPNUtil;
import com.ue.oa.service.SyncDataService;
import com.ue.oa.setting.entity.UserData;
import com.ue.oa.setting.fragment.TabSelectFragment;
import com.ue.oa.setting.task.UpdateTask;
import com.ue.oa.setting.util.LogOutHelper;
import com.ue.oa.user.activity.UserSelectActivity;
import com.ue.oa.user.dao.SettingDAO;
import com.ue.oa.user.entity.User;
import com.ue.oa.user.util.UserUtils;
import com.ue.oa.util.ApkUtil;
import com.ue.oa.util.MainMenuUtils;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.util.Utils;
import com.ue.oa.xform.misc.XFormHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.Result;
import xsf.Value;
import xsf.util.ArrayHelper;
import xsf.util.StringHelper;

@SuppressLint("ClickableViewAccessibility")
public class SLMenuMainActivity extends SlidingFragmentActivity implements SLMenuListOnItemClickListener, OnClickListener, OnChildClickListener {

	/**
	 * Every layout, view, string, drawable, dimen and menu id in this class is resolved through
	 * this shared instance before use.
	 */
	private static ResourceUtils utils = ResourceUtils.getInstance();

	private String TAG = SLMenuMainActivity.class.getSimpleName();

	private SlidingMenu slidingMenu;

	/**
	 * Time of the last back press that showed the exit toast; starting at 0 means the first press
	 * is always more than 2000 ms after it, so it only shows the toast.
	 */
	private long firstime = 0; // 点击返回键退出所需时间

	private FragmentManager fragmentManager;

	/**
	 * Created once with the activity, so finishTabChooser puts this same instance back into the
	 * content pane and refresh() reloads its current page.
	 */
	public SlidingTabFragment slidingTabFragment = new SlidingTabFragment();

	/**
	 * Wraps the tab chooser fragment so it can travel through selectItem like a menu entry.
	 */
	private MenuItem contentTabSelect;

	/**
	 * Built once, lazily, by loadMenu and then only shown or dismissed.
	 */
	private PopupWindow popupWindow;
	/**
	 * Built once, lazily, by loadNewFile and reused on each later open.
	 */
	private PopupWindow popupNewFile;
	/**
	 * Replaced with a new popup on every call to loadPopupSearch.
	 */
	private PopupWindow popupSearch;
	/**
	 * Filled by initMainMenuOperation; the menu popup's adapter and click handler both index this
	 * list, so positions match.
	 */
	private List<MainMenuOperationItem> mainMenuList;
	private MainMenuOperationAdapter mainMenuAdapter;

	private View blankPage;
	private ListView menuListView;
	private ExpandableListView newFileListView;
	/**
	 * Set in onCreate to the most recently created instance so the static exitActivity() can
	 * finish it.
	 */
	private static SLMenuMainActivity exitActivity;
	private List<JSONObject> newFileList = null;
	private TextView titleView;

	/**
	 * Written by newFileTaskItem.doing and read by loadNewFile and loadData; loadData treats null
	 * as a failed request and an empty array as an empty list.
	 */
	private JSONArray array = null;
	/**
	 * One of the four conditions that must all hold for onCreate to start syncData.
	 */
	private boolean fristSync = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or the lookups would return
		// null.
		setContentView(utils.getLayoutId(R.layout.frame_content));
		titleView = (TextView) findViewById(utils.getViewId(R.id.action_menu_title));
		OAApplication app = (OAApplication) getApplication();
		// Logs the current user into the chat client only when the application supplies one.
		OpenfireClient openFireClient = app.getOpenfireClient();
        if(openFireClient != null) {
        	openFireClient.login(ASFApplication.USER_ID, "111111");
        }
		
		// Title comes from the current application info when its title is non-empty, otherwise
		// from a project-specific string resource.
		Application appInfo = app.getCurrentApplicationInfo();
		if (appInfo != null && StringHelper.isNotNullAndEmpty(appInfo.getTitle())) {
			this.setActionTitle(appInfo.getTitle());
		} else {
			if (Project.PROJECT_NMG_BGT_ZWJST) {
				this.setActionTitle(utils.getStringId(R.string.main_title_nmg_bgt_zwjst));
			} else {
				this.setActionTitle(utils.getStringId(R.string.main_title));
			}
		}

		// The toolbar views all send clicks to onClick in this class, which switches on the view
		// id.
		View actionPersion = this.findViewById(utils.getViewId(R.id.action_menu));
		actionPersion.setOnClickListener(this);

		View actionRefresh = this.findViewById(utils.getViewId(R.id.action_refresh));
		actionRefresh.setOnClickListener(this);

		View action_person = this.findViewById(utils.getViewId(R.id.action_person));
		action_person.setOnClickListener(this);

		ImageButton add = (ImageButton) this.findViewById(utils.getViewId(R.id.action_add));
		add.setOnClickListener(this);

		// 设置SlidingMenu
		setBehindContentView(utils.getLayoutId(R.layout.frame_left_menu));
		// LEFT_RIGHT mode adds the right user-info menu next to the left menu; both share the same
		// shadow drawable.
		slidingMenu = getSlidingMenu();
		slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		slidingMenu.setSecondaryMenu(utils.getLayoutId(R.layout.frame_right_menu));
		slidingMenu.setSecondaryShadowDrawable(utils.getDrawableId(R.drawable.drawer_shadow));
		slidingMenu.setShadowDrawable(utils.getDrawableId(R.drawable.drawer_shadow));
		slidingMenu.setShadowWidthRes(utils.getDimenId(R.dimen.oa_shadow_width));
		slidingMenu.setBehindOffsetRes(utils.getDimenId(R.dimen.oa_slidingmenu_offset));
		slidingMenu.setFadeDegree(0.35f);
		// TOUCHMODE_MARGIN lets a swipe open a menu only when it starts at the screen edge, so
		// swipes inside the tab content keep working.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		// 设置侧边栏和内容框
		fragmentManager = getSupportFragmentManager();
		// One transaction fills the left menu, right menu and content containers together; the
		// activity serves as the menu fragment's item-click listener through selectItem.
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		MenuFragment rightMenuFragment = new MenuFragment();
		fragmentTransaction.replace(utils.getViewId(R.id.left_menu), rightMenuFragment);
		fragmentTransaction.replace(utils.getViewId(R.id.right_menu), new UserInfoFragment());

		fragmentTransaction.replace(utils.getViewId(R.id.content), slidingTabFragment);
		fragmentTransaction.commit();

		SLMenuMainActivity.exitActivity = this;

		// Created here because onResume, which runs after onCreate, calls logOut on it.
		logOutHelper = new LogOutHelper(this);

		// The update check is scheduled only when VPNUtil reports the VPN as enabled.
		if (VPNUtil.isVPNEnable()) {
			doCheckUpdateTask();
		}

		// When the saved preference turns the email service on, the list flag is set and the
		// periodic email task is started.
		if (EmailPreferenceDAO.getEmailServiceStatus(this)) {
			EmailUtils.ON_OFF_LIST = true;
			EmailTimerTaskHelp.startEmailTask(this);
		}

		View actionExit = this.findViewById(utils.getViewId(R.id.action_exit));
		actionExit.setOnClickListener(this);

		// The operation list must be built before isMainMenuOperationEnable reads it; the
		// add-button container is hidden when that list ends up empty.
		initMainMenuOperation();
		View actionAddContainer = this.findViewById(utils.getViewId(R.id.action_add_container));
		if (isMainMenuOperationEnable()) {
			actionAddContainer.setVisibility(View.GONE);
		}

		// These projects hide the add button and show the exit button whatever the operation list
		// holds.
		if (Project.PROJECT_GD_TONGJI || Project.PROJECT_GD_MM_TONGJI) {

			actionAddContainer.setVisibility(View.GONE);
			actionExit.setVisibility(View.VISIBLE);
		}

		ImageButton actionPerson = (ImageButton) this.findViewById(utils.getViewId(R.id.action_person));
		// Padding is in raw pixels, not dp.
		actionPerson.setPadding(10, 10, 10, 10);
		actionPerson.setImageResource(ResourceUtils.getInstance().getDrawableId(R.drawable.action_person));

		SettingDAO settingDao = new SettingDAO(this);

		// First sync runs only if the feature is on, SyncActivity has not flagged a first sync,
		// the settings do not report one, and fristSync is true.
		if (Feature.FEATURE_FIRST_SYNC && !SyncActivity.isFristSync && !settingDao.isFirstSync() && fristSync) {
			syncData();
		}

	}

	/**
	 * Returns true when the operation list is null or has no entries.
	 */
	private boolean isMainMenuOperationEnable() {
		return mainMenuList == null || mainMenuList.size() == 0;
	}

	/**
	 * Builds a new list on each call. The SH_XHYY project gets only the new-file entry; other
	 * projects get chat, new file, then any demo entries, in that order. Each entry's type string
	 * drives the branch taken in loadMenu's click handler.
	 */
	private void initMainMenuOperation() {
		mainMenuList = new ArrayList<MainMenuOperationItem>();

		if (Project.PROJECT_SH_XHYY) {
			if (Feature.FEATURE_NEW_FILE) {
				mainMenuList.add(new MainMenuOperationItem(utils.getDrawableId(R.drawable.new_file), "新建文件", MainMenuUtils.NEW_FILE));
			}

		} else {
			if (Feature.FEATURE_CHAT) {
				mainMenuList.add(new MainMenuOperationItem(utils.getDrawableId(R.drawable.menu_chat), "聊天", MainMenuUtils.CHAT));
			}

			if (Feature.FEATURE_NEW_FILE) {
				mainMenuList.add(new MainMenuOperationItem(utils.getDrawableId(R.drawable.new_file), "新建文件", MainMenuUtils.NEW_FILE));
			}

			if (Project.DEMO_JIANGSU_TOBACCO) {
				mainMenuList.add(new MainMenuOperationItem(utils.getDrawableId(R.drawable.new_file), "新建发文", MainMenuUtils.NEW_SEND_FILE));
			}
			if (Project.DEMO_BUSINESS) {
				mainMenuList.add(new MainMenuOperationItem(utils.getDrawableId(R.drawable.new_file), "新建采购", MainMenuUtils.NEW_PROCUREMENT));
			}

			if (Project.DEMO_MEETING) {
				mainMenuList.add(new MainMenuOperationItem(utils.getDrawableId(R.drawable.new_file), "会议通知", MainMenuUtils.MEETING));
			}
		}

	}

	/**
	 * Opens the alarm through the shared AlarmHelper instance for this context.
	 */
	public void startEmailAlarm() {
		AlarmHelper alarmHelper = AlarmHelper.getInstance(this);
		alarmHelper.openAlarm();
	}

	/**
	 * One Timer per activity, cancelled in onDestroy; java.util.Timer throws IllegalStateException
	 * if the same TimerTask is scheduled twice, so the update check can be scheduled once per
	 * activity.
	 */
	private Timer timers = new Timer();

	/**
	 * Runs on the Timer's own thread and only hands an UpdateTask to the task pool.
	 */
	private TimerTask updateTimerTask = new TimerTask() {
		@Override
		public void run() {
			checkUpdate();
		}
	};

	private void doCheckUpdateTask() {
		// schedule with a delay runs the task once, after Configuration.TIME_CHECK_UPDATE
		// milliseconds.
		timers.schedule(updateTimerTask, Configuration.TIME_CHECK_UPDATE);
	}

	private TaskPoolExecutor taskExecutor = TaskPoolExecutor.getInstance();

	private void checkUpdate() {
		UpdateTask updateTask = new UpdateTask(this, false);
		taskExecutor.execute(updateTask);
	}

	/**
	 * Builds the operation popup on the first call and keeps it; onClick then toggles it, anchored
	 * at the add button v.
	 */
	protected void loadMenu(View v) {
		if (popupWindow == null) {
			LayoutInflater layoutInflater = this.getLayoutInflater();
			View view = layoutInflater.inflate(utils.getLayoutId(R.layout.xform_form_menu), null);

			mainMenuAdapter = new MainMenuOperationAdapter(this, mainMenuList);

			menuListView = (ListView) view.findViewById(utils.getViewId(R.id.popMenuList));
			menuListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes mainMenuList directly because the adapter was built on the
					// same list.
					if (mainMenuList != null) {
						MainMenuOperationItem item = mainMenuList.get(position);
						String type = item.getType();
						if (MainMenuUtils.NEW_FILE.equals(type)) {
							// loadNewFile builds the popup if needed and starts or reuses the data
							// load before it is toggled, centered over the add button.
							loadNewFile();
							if (popupNewFile != null) {
								if (popupNewFile.isShowing()) {
									popupNewFile.dismiss();
								} else {
									popupNewFile.showAtLocation(v, Gravity.CENTER, 0, 0);
								}
							} else {
								Toast.makeText(SLMenuMainActivity.this, "菜单不可用", Toast.LENGTH_SHORT).show();
							}
						} else if (MainMenuUtils.CHAT.equals(type)) {
							// Opens a multi-select user picker that leaves out the current user;
							// request code 100 is read back in onActivityResult to start a chat.
							Intent intent = new Intent(SLMenuMainActivity.this, UserSelectActivity.class);
							intent.putIntegerArrayListExtra("USER_SELECT_TYPE", UserUtils.getTabOrder());
							intent.putExtra("USER_SINGLE_SELECT", false);
							intent.putExtra("USER_NOT_SELECT_SELF", true);
							startActivityForResult(intent, 100);
						} else if (MainMenuUtils.NEW_SEND_FILE.equals(type)) {
							XFormHelper.draft(SLMenuMainActivity.this, "216539", "400637569815");
						} else if (MainMenuUtils.NEW_PROCUREMENT.equals(type)) {
							Bundle param = new Bundle();
							param.putBoolean("IS_ATTACHMENT_VISIBLE", false);
							XFormHelper.draft(SLMenuMainActivity.this, "446867", "418017483809", param);
						} else if (MainMenuUtils.MEETING.equals(type)) {

							Intent intent = new Intent(SLMenuMainActivity.this, MeetingActivity.class);
							intent.putExtra("CANEDIT", true);
							startActivity(intent);

						}

					}
					// The operation popup closes after any entry is tapped.
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}

			});
			menuListView.setAdapter(mainMenuAdapter);

			// Fixed width of 160 dp, height wraps the list.
			popupWindow = new PopupWindow(view, DensityUtils.dip2px(this, 160), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);

			popupWindow.getContentView().setFocusableInTouchMode(true);
			popupWindow.getContentView().setFocusable(true);

			// A background drawable, here fully transparent, lets the popup get outside touches
			// and the back key so it can be dismissed.
			popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

			// Touches outside the popup dismiss it and are consumed; all other touches pass on.
			popupWindow.setTouchInterceptor(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean handled = false;
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						popupWindow.dismiss();
						handled = true;
					}
					return handled;
				}

			});

		}

	}

	/**
	 * Reuses the cached array when it holds entries; otherwise it starts a fetch. For example, the
	 * first open with array null runs newFileTaskItem, while a later open after three groups
	 * arrived calls loadData straight away with no request.
	 */
	private void loadNewFile() {
		if (popupNewFile == null) {
			LayoutInflater layoutInflater = this.getLayoutInflater();
			View view = layoutInflater.inflate(utils.getLayoutId(R.layout.new_file_list), null);
			blankPage = view.findViewById(utils.getViewId(R.id.blank_page));

			// Full-screen popup so the whole screen area is covered while the list is open.
			popupNewFile = new PopupWindow(view, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);

			popupNewFile.setTouchable(true);
			popupNewFile.setFocusable(true);
			popupNewFile.setOutsideTouchable(true);

			popupNewFile.getContentView().setFocusableInTouchMode(true);
			popupNewFile.getContentView().setFocusable(true);

			popupNewFile.setBackgroundDrawable(new ColorDrawable(0x00000000));

			// Touches that no child view consumes reach this root listener and close the popup;
			// returning false leaves the event unconsumed.
			view.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View touchedView, MotionEvent event) {
					closePopup();
					return false;
				}
			});

			// The list view and its child-click listener are set up before any data arrives, so
			// loadData only has to attach an adapter.
			initNewFileUI(view);
		}
		if (array != null && array.length() > 0) {
			loadData();
		} else {
			initNewFileData();
		}
	}

	/**
	 * Relies on loadNewFile having created popupNewFile first.
	 */
	private void closePopup() {
		if (popupNewFile.isShowing()) {
			popupNewFile.dismiss();
		}
	}

	private void initNewFileUI(View view) {

		newFileListView = (ExpandableListView) view.findViewById(utils.getViewId(R.id.newFileListView));
		newFileListView.setOnChildClickListener(this);
	}

	/**
	 * The task's doing step fills array, then its update step calls loadData.
	 */
	private void initNewFileData() {
		taskExecutor.execute(newFileTaskItem);
	}

	/**
	 * Called from the task's update step after a fetch, and directly from loadNewFile when data is
	 * cached.
	 */
	public void loadData() {
		if (array != null && array.length() > 0) {
			blankPage.setVisibility(View.GONE);

			newFileList = new ArrayList<JSONObject>();

			// Copies the JSON objects from array into a new list on each call, so the adapter and
			// openXForm see the same data.
			ArrayHelper.add(newFileList, array);

			if (0 != newFileList.size()) {

				NewFileFatherAdapter newFileAdapter = new NewFileFatherAdapter(this, newFileList);
				newFileListView.setAdapter(newFileAdapter);

				// 建议展开
				int i = 0;
				// Expands every group so the child entries show without a tap.
				while (i < newFileAdapter.getGroupCount()) {
					newFileListView.expandGroup(i);
					i++;
				}
				newFileListView.setTag(newFileList);
			}
		} else {

			// The blank page is shown for both null and empty arrays, but only null adds the
			// failure toast.
			blankPage.setVisibility(View.VISIBLE);

			if (array == null) {
				Toast.makeText(this, "请求新建文件列表失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(utils.getMenuId(R.menu.main), menu);
		return true;
	}

	/**
	 * Handles the same three ids as onClick, except that action_refresh here reloads the current
	 * page; other items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		boolean isSelected = true;
		if (item.getItemId() == utils.getViewId(R.id.action_menu)) {
			toggle();
		} else if (item.getItemId() == utils.getViewId(R.id.action_refresh)) {
			refresh();
		} else if (item.getItemId() == utils.getViewId(R.id.action_person)) {
			if (slidingMenu.isSecondaryMenuShowing()) {
				slidingMenu.showContent();
			} else {
				slidingMenu.showSecondaryMenu();
			}
		} else {
			isSelected = super.onOptionsItemSelected(item);
		}

		return isSelected;
	}

	/**
	 * The "refresh finished" toast is shown right after the call, whether or not the fragment
	 * exists.
	 */
	private void refresh() {
		if (slidingTabFragment != null) {
			slidingTabFragment.refreshCurrentPage();
		}
		Toast.makeText(this, utils.getStringId(R.string.refresh_finished), Toast.LENGTH_SHORT).show();
	}

	private boolean isOpenTab;

	/**
	 * 点击TAB选择按钮
	 */
	public void openTabChooser() {
		// isOpenTab makes the back key call finishTabChooser instead of the exit logic. The
		// chooser is wrapped in a MenuItem with id 0 and no type, so selectItem takes its
		// fragment-swap path.
		isOpenTab = true;
		TabSelectFragment tabSelectFragment = new TabSelectFragment();
		contentTabSelect = new MenuItem(0L, null, null, tabSelectFragment, null, null, null, null);
		selectItem(0, contentTabSelect);
	}

	/**
	 * Puts the kept slidingTabFragment back into the content pane, clears the flag and closes any
	 * open menu.
	 */
	public void finishTabChooser() {
		isOpenTab = false;
		FragmentTransaction trans = fragmentManager.beginTransaction();
		trans.replace(utils.getViewId(R.id.content), slidingTabFragment);
		trans.commit();
		slidingMenu.showContent();

	}

	@Override
	public void selectItem(int position, MenuItem item) {
		Object content = item.getContent();
		String type = item.getType();
		String dowUrl = item.getPackagePath();
		String packageName = item.getPackageName();
		Log.d(TAG, "selectItem():position:" + position + ",content:" + content);

		if (content != null) {
			if (content instanceof Fragment) {
				String title = null;
				if (titleView != null) {
					title = titleView.getText().toString();
				}
				// A path that is not already a full URL is trimmed and prefixed with the server
				// base URL, so a relative path "/apk/a.apk" becomes the base URL followed by
				// "/apk/a.apk".
				if (StringHelper.isNotNullAndEmpty(dowUrl) && !Utils.isQualifiedUrl(dowUrl)) {
					dowUrl = dowUrl.trim();
					dowUrl = ASFApplication.SERVER_BASE_URL + dowUrl;
				}

				// Handle item selection
				// 类型（1：app\2：表单\3：应用\4：网站）
				if ("3".equals(type)) {
					ApkUtil apk = new ApkUtil();
					apk.checkAPK(dowUrl, packageName, this);
				} else if ("4".equals(type)) {
					SystemUtils.openUrl(this, dowUrl);
				} else {

					// The current title text serves as the identity of the shown page: the
					// fragment is replaced only when the item's title differs, so picking the page
					// already on screen just closes the menu.
					if (content != null && !title.equals(item.getTitle())) {
						if (item.getTitle() != null) {
							title = item.getTitle();
							// Static application fields track the chosen tab mode and application
							// id; they change only for items that have a title.
							OAApplication.tabMode = item.getHomeurl();
							OAApplication.currentApplicationId = "" + item.getId();
						}
						// The static reference holds the fragment only when it is a
						// MainSelectedTabFragment and is cleared otherwise.
						if (content instanceof MainSelectedTabFragment) {
							OAApplication.mainSelectedTabFragment = (MainSelectedTabFragment) content;
						} else {
							OAApplication.mainSelectedTabFragment = null;
						}
						FragmentTransaction trans = fragmentManager.beginTransaction();
						trans.replace(utils.getViewId(R.id.content), (Fragment) content);
						trans.commit();

						this.setActionTitle(title);
					}

					slidingMenu.showContent();
				}

			} else if (content instanceof Intent) {
				// A positive item id becomes the request code; for example id 5 calls
				// startActivityForResult with 5, while an id of 0 starts the activity without a
				// result.
				Integer id = Value.getInteger(item.getId());
				if (id > 0) {
					startActivityForResult((Intent) content, id);
				} else {
					startActivity((Intent) content);
				}
			}

		}

	}

	private void setActionTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	private void setActionTitle(int resId) {
		if (titleView != null) {
			titleView.setText(resId);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request 100 comes from the chat user picker; selected ids and names are each joined with
		// commas through StringHelper.linkString and passed with the user list to the chat screen.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			ArrayList<User> users = intent.getParcelableArrayListExtra("SELECTED_USERS");
			String userResult = "";
			String nameResult = "";
			for (User user : users) {
				userResult = StringHelper.linkString(userResult, ",", user.getId() + "");
				nameResult = StringHelper.linkString(nameResult, ",", user.getName() + "");
			}
			Intent chatIntent = new Intent(SLMenuMainActivity.this, ChatActivity.class);
			chatIntent.putExtra("USERS", userResult);
			chatIntent.putExtra("CHAT_NAME", nameResult);
			chatIntent.putParcelableArrayListExtra("SELECTED_USERS", users);
			this.startActivity(chatIntent);
		}
		// The superclass is called for every result so other request codes still reach it.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == utils.getViewId(R.id.action_menu)) {
			toggle();
		} else if (v.getId() == utils.getViewId(R.id.action_refresh)) {
			// The action_refresh button opens the search bar here rather than reloading the page.
			this.loadPopupSearch();
			if (popupSearch != null) {
				if (popupSearch.isShowing()) {
					popupSearch.dismiss();
				} else {
					// Moves the 48 dp high bar up by its own height so it sits over the anchor row
					// instead of below it.
					int yoff = -DensityUtils.dip2px(this, 48);
					popupSearch.showAsDropDown(v, 0, yoff);
				}
			} else {
				Toast.makeText(this, "搜索不可用", Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == utils.getViewId(R.id.action_add)) {
			this.loadMenu(v);

			if (popupWindow != null) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					// Shifts the 160 dp wide menu 60 dp to the left of the add button.
					int xoff = -DensityUtils.dip2px(this, 60);
					popupWindow.showAsDropDown(v, xoff, 0);
				}
			} else {
				Toast.makeText(this, "菜单不可用", Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == utils.getViewId(R.id.action_person)) {
			if (slidingMenu.isSecondaryMenuShowing()) {
				slidingMenu.showContent();
			} else {
				slidingMenu.showSecondaryMenu();
			}
		} else if (v.getId() == utils.getViewId(R.id.newFile)) {
			if (popupNewFile.isShowing()) {
				popupNewFile.dismiss();
			}
		} else if (v.getId() == utils.getViewId(R.id.action_exit)) {
			showExit();
		}
	}

	/**
	 * Each call builds a new 48 dp high, full-width popup and stores it in popupSearch.
	 */
	private void loadPopupSearch() {
		LayoutInflater layoutInflater = this.getLayoutInflater();
		View view = layoutInflater.inflate(utils.getLayoutId(R.layout.main_popup_search), null);

		popupSearch = new PopupWindow(view, android.view.ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this, 48));

		popupSearch.setTouchable(true);
		popupSearch.setFocusable(true);
		popupSearch.setOutsideTouchable(true);

		popupSearch.getContentView().setFocusableInTouchMode(true);
		popupSearch.getContentView().setFocusable(true);

		popupSearch.setBackgroundDrawable(new ColorDrawable(0x00000000));

		popupSearch.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupSearch.dismiss();
					handled = true;
				}
				return handled;
			}

		});

	}

	/**
	 * The back key is always consumed. With no menu open and no tab chooser, a press more than
	 * 2000 ms after the last shows the toast and records the time; a press within 2000 ms
	 * finishes. For example, presses at 10000 and 11500 ms finish, while presses at 10000 and
	 * 12500 ms show the toast again. With the chooser open it closes the chooser; with a menu open
	 * nothing is done here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!slidingMenu.isMenuShowing() && !isOpenTab) {
				// 属性为true的时候让返回键不干任何事
				if (!Project.PROJECT_GD_TONGJI && !Project.PROJECT_GD_MM_TONGJI) {
					if ((System.currentTimeMillis() - firstime) > 2000) {
						Toast.makeText(this, "再按一次退出系统", Toast.LENGTH_SHORT).show();
						firstime = System.currentTimeMillis();
					} else {
						this.finish();
					}
				}

			} else if (!slidingMenu.isMenuShowing() && isOpenTab) {
				finishTabChooser();
			}

			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Finishes the instance last stored by onCreate; it does nothing until onCreate has run once.
	 */
	public static void exitActivity() {
		if (SLMenuMainActivity.exitActivity != null) {
			SLMenuMainActivity.exitActivity.finish();
		}

	}

	/**
	 * Opens the draft form for the tapped child, closes the popup and consumes the click.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

		if (newFileList != null) {
			openXForm(groupPosition, childPosition);
			closePopup();
		}
		return true;
	}

	private LogOutHelper logOutHelper;

	@Override
	protected void onResume() {

		// A missing user id or missing user data logs out before the superclass resumes.
		UserData user = ((OAApplication) this.getApplication()).getUserData();
		if (StringHelper.isNullOrEmpty(ASFApplication.USER_ID) || StringHelper.isNullOrEmpty(user)) {
			logOutHelper.logOut(false);
		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer drops an update check that has not yet run.
		timers.cancel();
		super.onDestroy();
	}

	/**
	 * The group object's "modules" array is indexed by child position, and its moduleId and formId
	 * open a new draft form.
	 */
	private void openXForm(int groupPosition, int childPosition) {
		JSONArray modules = JSONHelper.getJSONArray(newFileList.get(groupPosition), "modules");
		JSONObject module = JSONHelper.getJSONObject(modules, childPosition);
		String moduleId = JSONHelper.getString(module, "moduleId");
		String formId = JSONHelper.getString(module, "formId");

		XFormHelper.draft(this, moduleId, formId);
	}

	/**
	 * Confirmation dialog: the positive button finishes the activity; the negative button has no
	 * listener, so it only closes the dialog.
	 */
	private void showExit() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("提示");
		alert.setMessage("是否退出?");
		alert.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SLMenuMainActivity.this.finish();
			}
		});

		alert.setNegativeButton("否", null);

		alert.show();
	}

	/**
	 * 请求新建文件列表
	 */
	private TaskItem newFileTaskItem = new TaskItem() {

		@Override
		public void doing() {
			SLMenuMainActivity.this.sendInThread(1);
			array = EzwebClient.getNewFileList(SLMenuMainActivity.this, null, 0, 0);
		}

		@Override
		public void update(Result result) {
			loadData();
			SLMenuMainActivity.this.sendInThread(2);

		}

	};

	/**
	 * 启动网络请求同步数据服务
	 */
	private void syncData() {
		// Starts SyncDataService for the network data sync; onCreate calls it only under the
		// first-sync conditions.
		Intent intent = new Intent(this, SyncDataService.class);
		startService(intent);
	}

	/**
	 * Looks up the scanner activity by class name at run time, so the code builds without that
	 * library; when the class is absent a toast asks for it, otherwise it starts with request code
	 * 84 and the mode extra.
	 */
	private void scan() {
		final String REQUEST_SCAN_MODE = "ScanMode";

		int mode = 512;

		Class<?> clazz = null;

		try {
			clazz = Class.forName("com.liang.scancode.CommonScanActivity");

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		if (clazz == null) {
			SystemUtils.showToast(SLMenuMainActivity.this, "请引入ScanCode库");
		} else {

			try {
				Intent intent = new Intent(this, clazz);
				intent.putExtra(REQUEST_SCAN_MODE, mode);
				startActivityForResult(intent, 84);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
