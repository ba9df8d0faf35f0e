/*
 * Hosts a five-tab mail pager (inbox, drafts, sent, focus, spam; indices 0–4) and a title bar with
 * two modes: a normal mode with title, search and compose buttons, and a selection mode with a
 * count, a select-all box and delete, move and batch-menu buttons, switched by changeVisible. Page
 * fragments report selected ids through setNumText, which stores them as one comma-joined string
 * in emailIds. The delete, move and mark actions pass that string to EmailDAO. One lazily built
 * popup serves both the account menu and the batch menu, told apart by the type field. After a
 * successful update the current page is reloaded, and a move also reloads the destination tab by
 * its index.
 */
package com.ue.oa.email.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.fragment.BaseFragment;
import com.ue.asf.util.DensityUtils;
import com.ue.asf.widget.sliding.SlidingTabView;
import com.ue.jsyc.R;
import com.ue.oa.adapter.MainMenuOperationAdapter;
import com.ue.oa.app.OAApplication;
import com.ue.oa.email.activity.EmailComposeActivity;
import com.ue.oa.email.activity.EmailSettingActivity;
import com.ue.oa.email.dao.EmailDAO;
import com.ue.oa.email.dao.EmailPreferenceDAO;
import com.ue.oa.email.entity.EmailAccount;
import com.ue.oa.email.util.MailManager;
import com.ue.oa.entity.MainMenuOperationItem;
import com.ue.oa.util.LogUtils;
import com.ue.oa.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import xsf.util.StringHelper;

public class EmailTitleBarFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Menu-kind keys stored in type and compared in the popup's item listener to choose between
	 * account switching and batch marking.
	 */
	static final String USERMENU = "USERMENU"; 
	static final String CHECKMENU = "CHECKMENU";
	
	private EmailFocusFragment focusFragment;
	
	private EmailSpamFragment spamFragment;
	
	private EmailInboxFragment inboxFragment;

	private EmailDraftFragment draftFragment;

	private EmailSentFragment sentFragment;
	
	public SlidingTabView tabView;

	private static ResourceUtils utils = ResourceUtils.getInstance();

	private ImageButton actionSearch;

	private View actionAddContainer;

	private ImageButton actionAdd;

	private RelativeLayout checkView;

	private CheckBox checkBox;

	private ImageView img;

	private TextView titleName;

	private ImageView arrowBack;
	
	private ImageButton emailUser;

	/**
	 * Created in onCreateView only when an activity is attached; the popup listener, moveEmail and
	 * the delete prompt use it without a null check.
	 */
	private EmailDAO dao;

	private PopupWindow popupWindow;

	private ListView menuListView;

	private MainMenuOperationAdapter mianMenuAdapter;

	private String type;

	private ImageView emailSends;

	private TextView checkNum;

	/**
	 * Comma-joined ids of the selected mails, rebuilt by setNumText; an empty value means nothing
	 * is selected, and delete, move and batch marking refuse to run until it is non-empty again.
	 */
	private String emailIds = "";
	
	private String userMenuName;
	
	private View emailMoveView;
	
	private TextView moveInbox;
	
	private TextView moveSent;
	
	private TextView moveSpam;
	
	private ImageView emailDelete;
	
	private ImageView emailMenu;
	
	/**
	 * Backing items for whichever popup menu was opened last; onClick clears and refills this same
	 * object before each showing.
	 */
	private List<MainMenuOperationItem> list = new ArrayList<>();

	private String menutpye="";
	
	/**
	 * True only while page index 3 (focus) is selected; it switches batch position 2 between
	 * removing focus (0) and adding it (1) and hides the move button in selection mode.
	 */
	private boolean isFocusFragment = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout must be inflated and initUi run before initData, because initData writes the
		// account name into titleName.
		View view = inflater.inflate(utils.getLayoutId(R.layout.email_tab_with_title), null);
		if(getActivity()!=null){
			dao = new EmailDAO(getActivity());
		}
		tabView = (SlidingTabView) view.findViewById(utils.getViewId(R.id.tabView));

		View backButton = view.findViewById(utils.getViewId(R.id.titlebar_back));
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(getActivity()!=null){
					getActivity().finish();
				}else{
					LogUtils.e("getActivity() is null");
				}
			}
		});
		initUi(view);
		
		//查询数据库以及preference表初始化页面数据
		initData();
		
		List<String> tabTexts = new ArrayList<String>();
		List<Fragment> fragments = new ArrayList<Fragment>();
		//添加缓存项
		tabView.getViewPager().setOffscreenPageLimit(5);
		
		// The order of insertion fixes the tab indices used throughout: 0 inbox, 1 drafts, 2 sent,
		// 3 focus, 4 spam; tabTexts must keep the same order.
		inboxFragment = new EmailInboxFragment();
		fragments.add(inboxFragment);
		
		draftFragment = new EmailDraftFragment();
		fragments.add(draftFragment);
		
		sentFragment = new EmailSentFragment();
		fragments.add(sentFragment);
		
		focusFragment = new EmailFocusFragment();
		fragments.add(focusFragment);
		
		spamFragment = new EmailSpamFragment();
		fragments.add(spamFragment);
		
		tabTexts.add("收件箱");
		tabTexts.add("草稿箱");
		tabTexts.add("已发邮件");
		tabTexts.add("关注邮件");
		tabTexts.add("垃圾邮件");
		
		tabView.setTabTextColor(getResources().getColor(utils.getColorId(R.color.tab_unselected)));
		tabView.setTabSelectColor(getResources().getColor(utils.getColorId(R.color.tab_selected)));
		tabView.setTabBackgroundResource(utils.getDrawableId(R.drawable.tab_bg));
		tabView.setTabLayoutBackgroundResource(utils.getDrawableId(R.drawable.slide_top));
		
		tabView.addItemViews(tabTexts, fragments);
		initListener();
		
		return view;
	}

	/**
	 * Restores the account saved in preferences. If no stored account matches the id, the title
	 * and the global account stay unchanged.
	 */
	private void initData() {
		if(getActivity()!=null){
			EmailDAO dao = new EmailDAO(getActivity());
			//获取preferences中存储的当前账号id
			long id=EmailPreferenceDAO.getCurrentAccount(getActivity().getApplicationContext());
			//从存入到preferences中的id来确认所选的邮箱账号
			EmailAccount emailAccount = dao.selectById(id);
			//存入全局变量
			if (emailAccount != null) {
				OAApplication.setEmailAccount(emailAccount);
				titleName.setText(emailAccount.getAccount());
			}
		}else{
			LogUtils.e("getActivity() is null");
		}
	}

	/**
	 * 初始化UI
	 * @param view
	 */
	private void initUi(View view) {
		actionSearch = (ImageButton) view.findViewById(utils.getViewId(R.id.action_search));
		emailUser = (ImageButton) view.findViewById(utils.getViewId(R.id.email_user));
		actionAdd = (ImageButton) view.findViewById(utils.getViewId(R.id.action_add));
		actionAddContainer =  view.findViewById(utils.getViewId(R.id.action_add_container));
		checkView = (RelativeLayout) view.findViewById(utils.getViewId(R.id.checkView));
		checkNum = (TextView) view.findViewById(utils.getViewId(R.id.checkNum));
		emailDelete = (ImageView) view.findViewById(utils.getViewId(R.id.email_delete));
		checkBox = (CheckBox) view.findViewById(utils.getViewId(R.id.allCheckBox));

		img = (ImageView) view.findViewById(utils.getViewId(R.id.img));
		arrowBack = (ImageView) view.findViewById(utils.getViewId(R.id.arrow_back));
		emailSends = (ImageView) view.findViewById(utils.getViewId(R.id.email_sends));
		emailMenu = (ImageView) view.findViewById(utils.getViewId(R.id.email_menu));

		titleName = (TextView) view.findViewById(utils.getViewId(R.id.txt_title));
		
		emailMoveView = view.findViewById(utils.getViewId(R.id.email_move_popup));
		
		moveInbox = (TextView) view.findViewById(utils.getViewId(R.id.email_move_inbox));
		
		moveSent = (TextView) view.findViewById(utils.getViewId(R.id.email_move_sent));
		
		moveSpam = (TextView) view.findViewById(utils.getViewId(R.id.email_move_spam));
		
		emailMenu.setOnClickListener(this);
		emailSends.setOnClickListener(this);
		emailUser.setOnClickListener(this);
		actionAdd.setOnClickListener(this);
		
		emailDelete.setOnClickListener(this);
		checkBox.setOnClickListener(this);
		emailMoveView.setOnClickListener(this);
		moveInbox.setOnClickListener(this);
		moveSent.setOnClickListener(this);
		moveSpam.setOnClickListener(this);
		actionSearch.setOnClickListener(this);
	}

	/**
	 * Builds the popup only on the first call; later calls just record menuType in type, so the
	 * listener's captured list is always the list field that onClick refills. The view argument is
	 * not read here.
	 */
	protected void loadMenu(final View v, 
			final List<MainMenuOperationItem> list,final String menuType) {
		type=menuType;
		if (popupWindow == null) {
			LayoutInflater layoutInflater = getActivity().getLayoutInflater();
			View view = layoutInflater.inflate(utils.getLayoutId(R.layout.xform_form_menu), null);
			mianMenuAdapter = new MainMenuOperationAdapter(getActivity(), list);
			menuListView = (ListView) view.findViewById(utils.getViewId(R.id.popMenuList));
			menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
						//菜单为账户
						if(type.equals(USERMENU)
								&& getActivity()!=null){
							//判断是否为最后一个选项（设置选项）
							if(position==list.size()-1){
								//跳到email设置页面
								Intent intent = new Intent();
								intent.setClass(getActivity(),
										EmailSettingActivity.class);
								startActivity(intent);
							}else{
								userMenuName = list.get(position).getContent();
								titleName.setText(userMenuName);
								// Choosing "all mailboxes" only nulls the global account and does
								// not touch the saved preference, so initData restores the last
								// concrete account on the next view creation.
								if(position!=0){
									EmailAccount account = new EmailAccount();
									account = dao.selectByAccount(userMenuName);
									if(account!=null){
										EmailPreferenceDAO.saveCurrentAccount(getActivity(), account.getId());
										OAApplication.setEmailAccount(account);
									}
								}else{
									OAApplication.setEmailAccount(null);
								}
								//刷新当前界面
								refresh();
							}
							
							
						}else if(type.equals(CHECKMENU)
								&& getActivity()!=null){
							// Batch positions follow the items added in onClick: 0 marks unread
							// (0), 1 marks read (1), 2 toggles focus. On the drafts tab only two
							// items exist, so position 2 cannot occur there.
							if(StringHelper.isNotNullAndEmpty(emailIds)){
								if(position==0){
									boolean isOk = dao.batchUpdateEmailRead(emailIds,0);
									if(isOk){
										refresh();
										Toast.makeText(getActivity(), "标记未读成功", Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(getActivity(), "标记未读失败", Toast.LENGTH_SHORT).show();
									}
								}
								else if(position==1){
									boolean isOk = dao.batchUpdateEmailRead(emailIds,1);
									if(isOk){
										refresh();
										Toast.makeText(getActivity(), "标记已读成功", Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(getActivity(), "标记已读失败", Toast.LENGTH_SHORT).show();
									}
								}else if(position==2){
									boolean isOk;
									if(isFocusFragment){
										isOk = dao.batchUpdateEmailsFocus(emailIds,0);
									}else{
										isOk = dao.batchUpdateEmailsFocus(emailIds,1);
									}
									if(isOk){
										refresh();
										Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
									}
								}
							}else{
								Toast.makeText(getActivity(), "至少选择一封邮件进行操作", Toast.LENGTH_SHORT).show();
							}
						}
					// Every item click closes the menu, including when the action failed or
					// nothing was selected.
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			});
			menuListView.setAdapter(mianMenuAdapter);
			// Fixed 145dp width; the height wraps the list of items.
			popupWindow = new PopupWindow(view, DensityUtils.dip2px(getActivity(), 145), ViewGroup.LayoutParams.WRAP_CONTENT);
			// 需要设置一下此参数，点击外边可消失
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.getContentView().setFocusableInTouchMode(true);
			popupWindow.getContentView().setFocusable(true);
			// 设置点击窗口外边窗口消失
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
			// 点击窗口外部时关闭菜单
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Closes the menu on a touch outside its bounds and consumes that event; all
					// other touches pass through to the list.
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						popupWindow.dismiss();
						return true;
					}
					return false;
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Each opening rebuilds the account menu from the database, so newly added accounts appear
		// without restarting; a second tap while the menu is showing closes it.
		if(v.getId()==utils.getViewId(R.id.email_user) && getActivity()!=null){
			list.clear();
			menutpye = USERMENU;
			list.add(new MainMenuOperationItem(0,"全部邮箱"));
			addAccount(list);
			list.add(new MainMenuOperationItem(0,"设置"));
			loadMenu(v,list,menutpye);
			if (popupWindow != null) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					//跳出菜单的位置
					int xoff = -DensityUtils.dip2px(getActivity(), 60);
					popupWindow.showAsDropDown(v, xoff, 0);
				}
			} else {
				Toast.makeText(getActivity(), "菜单不可用", Toast.LENGTH_SHORT).show();
			}
		}else if(v.getId() == utils.getViewId(R.id.action_add)){
			Intent intent = new Intent();
			intent.setClass(getActivity(), EmailComposeActivity.class);
			startActivity(intent);
		}else if(v.getId() == utils.getViewId(R.id.action_search)){
			searchBar();
		}else if(v.getId() == utils.getViewId(R.id.email_delete)){
			if(StringHelper.isNotNullAndEmpty(emailIds)){
				showPrompt();
			}else{
				Toast.makeText(getActivity(), "至少选择一封邮件进行操作", Toast.LENGTH_SHORT).show();
			}
		}else if(v.getId() == utils.getViewId(R.id.allCheckBox)){
			allChecked(checkBox.isChecked());
		}else if(v.getId() == utils.getViewId(R.id.email_sends)){
			if(StringHelper.isNotNullAndEmpty(emailIds)){
				showMovePopup();
			}else{
				Toast.makeText(getActivity(), "至少选择一封邮件进行操作", Toast.LENGTH_SHORT).show();
			}
		}else if(v.getId() == utils.getViewId(R.id.email_menu)){
			list.clear();
			menutpye = CHECKMENU;
			// Drafts (tab 1) get only the two read marks, the focus tab (3) gets unfocus, and
			// every other tab gets focus.
			int tabId = getTabId();
			list.add(new MainMenuOperationItem(0,"标记未读"));
			list.add(new MainMenuOperationItem(0,"标记已读"));
			if(tabId==1){
			}else if(tabId==3){
				list.add(new MainMenuOperationItem(0,"取消关注"));
			}else{
				list.add(new MainMenuOperationItem(0,"关注"));
			}
			loadMenu(v,list,menutpye);
			if (popupWindow != null) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					//跳出菜单的位置
					int xoff = -DensityUtils.dip2px(getActivity(), 60);
					popupWindow.showAsDropDown(v, xoff, 0);
				}
			} else {
				Toast.makeText(getActivity(), "菜单不可用", Toast.LENGTH_SHORT).show();
			}
		}else if(v.getId() == utils.getViewId(R.id.email_move_popup)){
			// Tapping the move panel's own background closes it without moving anything.
			emailMoveView.setVisibility(View.GONE);
		}else if(v.getId() == utils.getViewId(R.id.email_move_inbox)){
			// moveEmail already reloads the current page; refreshOther then reloads the
			// destination tab (0 inbox, 2 sent, 4 spam) so the moved mails show up there.
			if(moveEmail("INBOX")){
				refreshOther(0);
				emailMoveView.setVisibility(View.GONE);
				Toast.makeText(getActivity(), "移动成功", Toast.LENGTH_SHORT).show();
				
			}else{
				Toast.makeText(getActivity(), "移动至收件箱失败", Toast.LENGTH_SHORT).show();
			}
		}else if(v.getId() == utils.getViewId(R.id.email_move_sent)){
			if(moveEmail("SENT")){
				refreshOther(2);
				emailMoveView.setVisibility(View.GONE);
				Toast.makeText(getActivity(), "移动成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getActivity(), "移动至发件箱失败", Toast.LENGTH_SHORT).show();
			}
		}else if(v.getId() == utils.getViewId(R.id.email_move_spam)){
			if(moveEmail("SPAM")){
				refreshOther(4);
				emailMoveView.setVisibility(View.GONE);
				Toast.makeText(getActivity(), "移动成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getActivity(), "移动垃圾箱失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Passes the folder key and the selected ids to the DAO, and reloads the current page only
	 * when the move reports success.
	 */
	private boolean moveEmail(String type){
		boolean flag = dao.moveEmail(type, emailIds);
		if(flag){
			refresh();
		}
		return flag;
	}
	
	/**
	 * Strikes through and disables the target equal to the current tab's own folder, and resets
	 * the other two targets. On the focus tab all three stay enabled. On the drafts tab nothing is
	 * changed, but changeVisible hides the move button there.
	 */
	private void showMovePopup() {
		emailMoveView.setVisibility(View.VISIBLE);
		int tabId = getTabId();
		if(tabId==0){
			changeTextview(moveInbox);
		}else if(tabId==2){
			changeTextview(moveSent);
		}else if(tabId==3){//点开关注的情况
			moveInbox.setText("收件箱");
			moveInbox.setClickable(true);
			moveInbox.setTextColor(getResources().getColor(utils.getColorId(R.color.oa_black)));
			moveSent.setText("已发邮件");
			moveSent.setClickable(true);
			moveSent.setTextColor(getResources().getColor(utils.getColorId(R.color.oa_black)));
			moveSpam.setText("垃圾邮件");
			moveSpam.setClickable(true);
			moveSpam.setTextColor(getResources().getColor(utils.getColorId(R.color.oa_black)));
		}else if(tabId==4){
			changeTextview(moveSpam);
		}
	}

	/**
	 * Disables the given target and marks it with a full-length strikethrough and a gray color.
	 * Each other target gets plain text again, because setText with a plain string drops the
	 * earlier span, and becomes black and clickable.
	 */
	private void changeTextview(TextView view){
		if(view!=null){
			view.setClickable(false);
			String str = view.getText().toString();
			SpannableString sp = new SpannableString(str);
			StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
			sp.setSpan(strikethroughSpan,0,str.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			view.setText(sp);
			view.setTextColor(getResources().getColor(utils.getColorId(R.color.gray_white)));
			if(view==moveInbox){
				moveSent.setText("已发邮件");
				moveSent.setClickable(true);
				moveSent.setTextColor(getResources().getColor(utils.getColorId(R.color.oa_black)));
				moveSpam.setText("垃圾邮件");
				moveSpam.setClickable(true);
				moveSpam.setTextColor(getResources().getColor(utils.getColorId(R.color.oa_black)));
			}else if(view==moveSent){
				moveInbox.setText("收件箱");
				moveInbox.setClickable(true);
				moveInbox.setTextColor(getResources().getColor(utils.getColorId(R.color.oa_black)));
				moveSpam.setText("垃圾邮件");
				moveSpam.setClickable(true);
				moveSpam.setTextColor(getResources().getColor(utils.getColorId(R.color.oa_black)));
			}else if(view==moveSpam){
				moveInbox.setText("收件箱");
				moveInbox.setClickable(true);
				moveInbox.setTextColor(getResources().getColor(utils.getColorId(R.color.oa_black)));
				moveSent.setText("已发邮件");
				moveSent.setClickable(true);
				moveSent.setTextColor(getResources().getColor(utils.getColorId(R.color.oa_black)));
			}
		}
	}
	
	/**
	 * Toggles between normal and selection mode based on checkView's current visibility. Entering
	 * selection mode hides the move button on the focus and drafts tabs. Leaving it tells the
	 * current page to hide its row checkboxes.
	 */
	public void changeVisible(){
		if(checkView.getVisibility()==View.GONE){
			actionAddContainer.setVisibility(View.GONE);
			actionSearch.setVisibility(View.GONE);
			actionAdd.setVisibility(View.GONE);
			img.setVisibility(View.GONE);
			arrowBack.setVisibility(View.GONE);
			checkView.setVisibility(View.VISIBLE);
			if(isFocusFragment){
				emailSends.setVisibility(View.GONE);
			}else{
				emailSends.setVisibility(View.VISIBLE);
			}
			titleName.setVisibility(View.GONE);
			if(getTabId()==1){
				emailSends.setVisibility(View.GONE);
			}
		}else{
			titleName.setVisibility(View.VISIBLE);
			img.setVisibility(View.VISIBLE);
			arrowBack.setVisibility(View.VISIBLE);
			actionAddContainer.setVisibility(View.VISIBLE);
			actionSearch.setVisibility(View.VISIBLE);
			actionAdd.setVisibility(View.VISIBLE);
			checkView.setVisibility(View.GONE);
			EmailBaseFragment fragment = getCurrentFragment();
			if(fragment!=null){
				fragment.hideCheckBox();
			}
		}
	}
	

	/**
	 * Ignored when num is empty or the view is not yet bound. A null id list updates the count and
	 * the select-all box but keeps the previous emailIds.
	 */
	public void setNumText(List<String> emailIdList,String num,boolean isAll) {
		if(StringHelper.isNotNullAndEmpty(num)&&checkNum!=null){
			checkNum.setText(num);
			checkBox.setChecked(isAll);
			if(emailIdList!=null){
				// emailIds is cleared before joining, so the result reflects only this list and
				// not earlier selections.
				emailIds = "";
				for (int i = 0; i < emailIdList.size(); i++) {
					emailIds = StringHelper.linkString(emailIds, ",", emailIdList.get(i));
				}
			}
		}
	}
	
	/**
	 * True exactly while the title bar is in selection mode.
	 */
	public boolean getCheckViewIsVisible(){
		return checkView.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * 添加账户菜单
	 */
	private void addAccount(List<MainMenuOperationItem> list){
		if(getActivity()!=null){
			EmailDAO dao = new EmailDAO(getActivity());
			List<EmailAccount> accounts = new ArrayList<EmailAccount>();
			accounts = dao.selectAll();
			for(int i=0;i<accounts.size();i++){
			list.add(new MainMenuOperationItem(0,accounts.get(i).getAccount()));
			}
		}else{
			LogUtils.e("getActivity() is null");
		}
	}
	
	private void initListener(){
		// Switching pages always leaves selection mode, hides the new page's checkboxes and
		// reloads it. Because of this, emailIds may still hold ids picked on the previous page.
		tabView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				titleName.setVisibility(View.VISIBLE);
				img.setVisibility(View.VISIBLE);
				arrowBack.setVisibility(View.VISIBLE);
				actionAddContainer.setVisibility(View.VISIBLE);
				actionSearch.setVisibility(View.VISIBLE);
				actionAdd.setVisibility(View.VISIBLE);
				checkView.setVisibility(View.GONE);
				EmailBaseFragment fragment = getCurrentFragment();
				if(fragment!=null){
					fragment.hideCheckBox();
					fragment.myRefresh();
				}
				// Index 3 is the focus tab in the order set in onCreateView.
				if(index==3){
					isFocusFragment = true;
				}else{
					isFocusFragment = false;
				}
			}

			@Override
			public void onPageScrolled(int index, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int index) {
				
			}
		});
	}
	
	/**
	 * Returns null until the pager has laid out at least one page; otherwise it casts the
	 * adapter's item at the current index to EmailBaseFragment.
	 */
	private EmailBaseFragment getCurrentFragment() {
        ViewPager viewPager = tabView.getViewPager();
        EmailBaseFragment item = null;
        if (viewPager != null && viewPager.getChildCount() > 0) {
            int tabId = viewPager.getCurrentItem();
            FragmentPagerAdapter pagerAdapter = (FragmentPagerAdapter) viewPager.getAdapter();
            item = (EmailBaseFragment) pagerAdapter.getItem(tabId);
        } 
        return item;
    }

	/**
	 * Reloads a tab by its fixed index, whether or not it is the visible one; it has no null
	 * checks, unlike getCurrentFragment.
	 */
	private void refreshOther(int tabId) {
		ViewPager viewPager = tabView.getViewPager();
        FragmentPagerAdapter pagerAdapter = (FragmentPagerAdapter) viewPager.getAdapter();
        EmailBaseFragment fragment = (EmailBaseFragment) pagerAdapter.getItem(tabId);
        fragment.refresh();
	}
	
	/**
	 * Current pager index, 0–4 in the tab order set in onCreateView.
	 */
	private int getTabId(){
        ViewPager viewPager = tabView.getViewPager();
        return viewPager.getCurrentItem();
	}
	
	/**
	 * Forwards the checkbox's current state to the visible page. The parameter is not read; the
	 * state comes from checkBox itself.
	 */
	private void allChecked(boolean isChecked) {
		EmailBaseFragment fragment = getCurrentFragment();
		if(fragment!=null){
			fragment.allChecked(checkBox.isChecked());
		}
	}
	
	/**
	 * Reloads only the visible page; callers that also change another tab call refreshOther
	 * separately.
	 */
	private void refresh() {
		EmailBaseFragment fragment = getCurrentFragment();
		if(fragment!=null){
			fragment.myRefresh();
		}
	}
	
	/**
	 * Search is handled by the visible page; with no laid-out page the tap does nothing.
	 */
	private void searchBar() {
		EmailBaseFragment fragment = getCurrentFragment();
		if(fragment!=null){
			fragment.searchBar();
		}
	}
	
	/**
	 * Confirming deletes the selected mails through MailManager and then clears emailIds, so later
	 * delete, move or mark actions need a new selection. "否" only closes the dialog.
	 */
	private void showPrompt() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());  
    	alert.setTitle("提示");  
    	alert.setMessage("是否删除?");  
    	alert.setPositiveButton("是", new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface arg0, int arg1) { 
            	System.out.println("==============delete:"+emailIds);
            	MailManager.deleteMailByChangeRowState(dao,emailIds);
            	emailIds = "";
            	refresh();
            }  
        });  
    	alert.setNegativeButton("否", null);
    	alert.show(); 
	}

	/**
	 * Gives the tab-0 fragment to callers; it stays null until onCreateView has run.
	 */
	public EmailInboxFragment getInboxFragment() {
		return inboxFragment;
	}
    
}
