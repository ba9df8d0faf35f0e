/*
 * Builds the mail main screen from a title bar and a sliding tab pager of mailbox pages, whose set
 * and order depend on a configured domain value. The title bar switches between a normal mode and
 * a selection mode (checkView), driven from outside through changeVisible and setNumText.
 * setNumText stores the selected ids in emailIds, which gates and then feeds the delete prompt.
 * Search, select-all and refresh are forwarded to whichever page is current, found through the
 * pager's adapter. Every page change resets the bar to normal mode and refreshes the newly shown
 * page.
 */
package com.ue.oa.note.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.fragment.BaseFragment;
import com.ue.asf.widget.sliding.SlidingTabView;
import com.ue.jsyc.R;
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.note.activity.NoteComposeActivity;
import com.ue.oa.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import xsf.util.StringHelper;

/**
 * 邮件主界面-标题栏 用来初始化各个标签页
 */
public class NoteTitleBarFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * 收件箱
	 */
	private NoteInboxFragment inboxFragment;

	/**
	 * 发件箱
	 */
	private NotelSentFragment sentFragment;

	/**
	 * 待办箱
	 */
	private NoteFileFragment fileFragment;
	/**
	 * 草稿箱
	 */
	private NoteDraftFragment draftFragment;

	/**
	 * 关注
	 */
	private NoteFocusFragment focusFragment;

	/**
	 * 垃圾邮件
	 */
	private NoteSpamFragment spamFragment;

	private View backButton;
	private View noteTitle;

	/**
	 * Helper of resources you can find all resource id here.
	 * 获取资源文件工具类ResourceUtils的实例
	 */
	private static ResourceUtils utils = ResourceUtils.getInstance();

	public SlidingTabView tabView;
	private ImageButton actionSearch;
	private ImageButton actionAdd;
	private RelativeLayout checkView;
	private TextView checkNum;
	private ImageView emailDelete;
	private CheckBox checkBox;
	private ImageView arrowBack;
	private ImageView emailMenu;
	private TextView titleName;
	/**
	 * Comma-joined ids of the selected mails, rebuilt by setNumText and cleared after a confirmed
	 * delete; while it is empty the delete button only shows a toast.
	 */
	private String emailIds = "";
	private View emailMoveView;
	private TextView moveInbox;
	private TextView moveDraft;
	private TextView moveSent;
	private TextView moveSpam;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(utils.getLayoutId(R.layout.note_tab_with_title), null);
		tabView = (SlidingTabView) view.findViewById(utils.getViewId(R.id.tabView));
		backButton = view.findViewById(utils.getViewId(R.id.titlebar_back));
		noteTitle = view.findViewById(utils.getViewId(R.id.note_titlebar));
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// initUi must run after backButton is looked up, because under the tobacco project it
		// restyles backButton, which would still be null if initUi ran earlier.
		initUi(view);
		List<String> tabTexts = new ArrayList<String>();
		List<Fragment> fragments = new ArrayList<Fragment>();
		// Keeps up to five pages on each side of the current one alive, so with at most four tabs
		// here no page is destroyed while swiping.
		tabView.getViewPager().setOffscreenPageLimit(5);
		fileFragment = new NoteFileFragment();
		draftFragment = new NoteDraftFragment();
		sentFragment = new NotelSentFragment();
		focusFragment = new NoteFocusFragment();
		spamFragment = new NoteSpamFragment();
		inboxFragment = new NoteInboxFragment();
		// The domain "南京" gets four tabs (inbox, sent, draft, and spam labelled 回收箱); any other
		// value gets three (to-do, inbox, sent). Both lists are appended in the same order, so
		// each label sits at the same index as its page.
		if (Feature.JIANGSU_TOBACCO_DOMAIN.equals("南京")) {
			fragments.add(inboxFragment);
			fragments.add(sentFragment);
			fragments.add(draftFragment);
			fragments.add(spamFragment);
			tabTexts.add("收件箱");
			tabTexts.add("发件箱");
			tabTexts.add("草稿箱");
			tabTexts.add("回收箱");
		} else {
			fragments.add(fileFragment);
			fragments.add(inboxFragment);
			fragments.add(sentFragment);
			tabTexts.add("待办箱");
			tabTexts.add("收件箱");
			tabTexts.add("发件箱");
		}
		tabView.setTabTextColor(getResources().getColor(utils.getColorId(R.color.tab_unselected)));
		tabView.setTabSelectColor(getResources().getColor(utils.getColorId(R.color.tab_selected)));
		tabView.setTabBackgroundResource(utils.getDrawableId(R.drawable.tab_bg));
		tabView.setTabLayoutBackgroundResource(utils.getDrawableId(R.drawable.slide_top));
		tabView.addItemViews(tabTexts, fragments);
		initListener();
		return view;
	}

	/**
	 * Looks up the title-bar controls, applies the tobacco-project styling and the "南京" rule, and
	 * routes their clicks to onClick.
	 */
	private void initUi(View view) {

		actionSearch = (ImageButton) view.findViewById(utils.getViewId(R.id.action_search));
		actionAdd = (ImageButton) view.findViewById(utils.getViewId(R.id.action_add));
		checkView = (RelativeLayout) view.findViewById(utils.getViewId(R.id.checkView));
		checkNum = (TextView) view.findViewById(utils.getViewId(R.id.checkNum));
		emailDelete = (ImageView) view.findViewById(utils.getViewId(R.id.email_delete));
		checkBox = (CheckBox) view.findViewById(utils.getViewId(R.id.allCheckBox));
		arrowBack = (ImageView) view.findViewById(utils.getViewId(R.id.arrow_back));
		emailMenu = (ImageView) view.findViewById(utils.getViewId(R.id.email_menu));
		titleName = (TextView) view.findViewById(utils.getViewId(R.id.txt_title));
		emailMoveView = view.findViewById(utils.getViewId(R.id.email_move_popup));
		moveInbox = (TextView) view.findViewById(utils.getViewId(R.id.email_move_inbox));
		moveDraft = (TextView) view.findViewById(utils.getViewId(R.id.email_move_draft));
		moveSent = (TextView) view.findViewById(utils.getViewId(R.id.email_move_sent));
		moveSpam = (TextView) view.findViewById(utils.getViewId(R.id.email_move_spam));

		RelativeLayout titlebar = (RelativeLayout) view.findViewById(utils.getViewId(R.id.titlebar));
		if (Project.PROJECT_JIANGSU_TOBACCO) {
			titlebar.setBackgroundResource(utils.getColorId(R.color.plugin_green));
			int backgroundResource = utils.getDrawableId(R.drawable.common_plugin_titlebar_btn_selector);
			// Each button gets the result of its own getDrawable call, so no two views hold the
			// same Drawable object and share its pressed state.
			Drawable nomal = this.getResources().getDrawable(backgroundResource);
			backButton.setBackgroundDrawable(nomal);
			Drawable nomal2 = this.getResources().getDrawable(backgroundResource);
			actionSearch.setBackgroundDrawable(nomal2);
			Drawable nomal3 = this.getResources().getDrawable(backgroundResource);
			actionAdd.setBackgroundDrawable(nomal3);
		}
		// Hides the compose button for "南京"; onPageSelected repeats this rule because it makes the
		// button visible again.
		if (Feature.JIANGSU_TOBACCO_DOMAIN.equals("南京")) {
			actionAdd.setVisibility(View.GONE);
		}
		emailMenu.setOnClickListener(this);
		actionAdd.setOnClickListener(this);
		emailDelete.setOnClickListener(this);
		checkBox.setOnClickListener(this);
		emailMoveView.setOnClickListener(this);
		moveInbox.setOnClickListener(this);
		moveDraft.setOnClickListener(this);
		moveSent.setOnClickListener(this);
		moveSpam.setOnClickListener(this);
		actionSearch.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the view id, resolved through utils the same way as in initUi, so the ids
		// match the views that were registered.
		if (v.getId() == utils.getViewId(R.id.action_add)) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), NoteComposeActivity.class);
			this.startActivity(intent);
		} else if (v.getId() == utils.getViewId(R.id.action_search)) {
			searchBar();
		} else if (v.getId() == utils.getViewId(R.id.email_delete)) {
			// Delete goes through the confirmation prompt only when setNumText has recorded at
			// least one id; otherwise a toast asks for at least one mail.
			if (StringHelper.isNotNullAndEmpty(emailIds)) {
				showPrompt();
			} else {
				Toast.makeText(getActivity(), "至少选择一封邮件进行操作", Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == utils.getViewId(R.id.allCheckBox)) { // 全选
			// The click has already toggled the box, so the state read here is the new one.
			allChecked(checkBox.isChecked());
		} else if (v.getId() == utils.getViewId(R.id.email_move_popup)) { // 移动到
			emailMoveView.setVisibility(View.GONE);
		}
	}

	/**
	 * Toggles between the normal title and the selection bar. Only leaving selection mode touches
	 * the current page, telling it to hide its row checkboxes; entering it changes just the bar.
	 */
	public void changeVisible() {
		if (checkView.getVisibility() == View.GONE) {
			noteTitle.setVisibility(View.GONE);
			checkView.setVisibility(View.VISIBLE);
		} else {
			noteTitle.setVisibility(View.VISIBLE);
			checkView.setVisibility(View.GONE);
			NoteBaseFragment baseFragment = getCurrentFragment();
			if (baseFragment != null) {
				baseFragment.hideCheckBox();
			}
		}
	}

	/**
	 * Does nothing when num is null or empty, or before onCreateView has set checkNum. A null list
	 * keeps the previous emailIds. For ids 3 and 7 the loop calls linkString twice: first with ""
	 * and "3", then with that result and "7", using "," as the separator.
	 */
	public void setNumText(List<String> emailIdList, String num, boolean isAll) {
		if (StringHelper.isNotNullAndEmpty(num) && checkNum != null) {
			checkNum.setText(num);
			checkBox.setChecked(isAll);
			if (emailIdList != null) {
				emailIds = "";
				for (int i = 0; i < emailIdList.size(); i++) {
					emailIds = StringHelper.linkString(emailIds, ",", emailIdList.get(i));
				}
			}
		}

	}

	/**
	 * True only while the selection bar is shown; it needs onCreateView to have run, since
	 * checkView is set there.
	 */
	public boolean getCheckViewIsVisible() {
		return (checkView.getVisibility() == View.VISIBLE);
	}

	private void initListener() {

		// Only page selection is handled; scroll callbacks are left empty.
		tabView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Restores every normal-mode control and closes the selection bar, so the
				// selection mode of the previous page never carries over to the new one.
				titleName.setVisibility(View.VISIBLE);
				arrowBack.setVisibility(View.VISIBLE);
				actionSearch.setVisibility(View.VISIBLE);
				actionAdd.setVisibility(View.VISIBLE);
				checkView.setVisibility(View.GONE);
				noteTitle.setVisibility(View.VISIBLE);
				if (Feature.JIANGSU_TOBACCO_DOMAIN.equals("南京")) {
					actionAdd.setVisibility(View.GONE);
				}
				// Hides checkboxes and reloads the newly selected page, so it shows fresh data
				// each time it is reached by a tab change.
				NoteBaseFragment baseFragment = getCurrentFragment();
				if (baseFragment != null) {
					baseFragment.hideCheckBox();
					baseFragment.myRefresh();
				}
			}
		});
	}

	/**
	 * Returns null when there is no pager or it has no child views yet, so callers must check for
	 * null. It casts the adapter to FragmentPagerAdapter and the item to NoteBaseFragment; any
	 * other type would throw ClassCastException.
	 */
	private NoteBaseFragment getCurrentFragment() {
		ViewPager viewPager = tabView.getViewPager();
		NoteBaseFragment baseFragment = null;
		if (viewPager != null && viewPager.getChildCount() > 0) {
			int tabId = viewPager.getCurrentItem();
			FragmentPagerAdapter adapter = (FragmentPagerAdapter) viewPager.getAdapter();
			baseFragment = (NoteBaseFragment) adapter.getItem(tabId);
		}
		return baseFragment;
	}

	/**
	 * Forwards the select-all state to the current page, if there is one.
	 */
	private void allChecked(boolean isChecked) {
		NoteBaseFragment baseFragment = getCurrentFragment();
		if (baseFragment != null) {
			baseFragment.allChecked(checkBox.isChecked());
		}
	}

	/**
	 * Reloads the current page, if there is one; called after a confirmed delete.
	 */
	private void refresh() {
		NoteBaseFragment baseFragment = getCurrentFragment();
		if (baseFragment != null) {
			baseFragment.myRefresh();
		}
	}

	/**
	 * Hands the search request to the current page, if there is one.
	 */
	private void searchBar() {
		NoteBaseFragment baseFragment = getCurrentFragment();
		if (baseFragment != null) {
			baseFragment.searchBar();
		}
	}

	/**
	 * Pressing "是" prints the selected ids to standard output, clears emailIds so a later delete
	 * needs a new selection, and refreshes the current page. "否" has no listener and only closes
	 * the dialog.
	 */
	private void showPrompt() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle("提示");
		alert.setMessage("是否删除?");
		alert.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				System.out.println("==============delete:" + emailIds);
				emailIds = "";
				refresh();
			}
		});
		alert.setNegativeButton("否", null);
		alert.show();
	}
}
