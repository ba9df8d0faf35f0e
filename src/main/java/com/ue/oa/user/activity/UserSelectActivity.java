/*
 * Hosts the person-picker screen. It reads tab codes and an extra bundle from the launch intent,
 * builds one fragment per code, and shows them in a sliding tab pager above a bar of selected
 * users. Each fragment and the bar are wired as observers of each other, so updates pass both ways
 * between the bar and every tab. onCreate must run its init steps in order, because each step
 * reads fields set by the one before. A Handler and a page listener use the visible tab's load
 * status to decide when to call sendInThread.
 */
package com.ue.oa.user.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ue.asf.activity.BaseActivity;
import com.ue.asf.widget.sliding.SlidingTabView;
import com.ue.jsyc.R;
import com.ue.oa.app.OAApplication;
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.user.breadcrumb.BreadCrumbFGOrganizationFragment;
import com.ue.oa.user.breadcrumb.BreadCrumbFlowFragment;
import com.ue.oa.user.breadcrumb.BreadCrumbOrganizationFragment;
import com.ue.oa.user.breadcrumb.BreadCrumbPartReviewFragment;
import com.ue.oa.user.component.ObserverFacade;
import com.ue.oa.user.component.SelectedUsersBar;
import com.ue.oa.user.fragment.ContactsBaseFragment;
import com.ue.oa.user.fragment.FlowOrganizationFragment;
import com.ue.oa.user.fragment.PartReviewOrganizationFragment;
import com.ue.oa.user.fragment.UserContactsFragment;
import com.ue.oa.user.fragment.UserFrequentFragment;
import com.ue.oa.user.fragment.UserGroupFragment;
import com.ue.oa.user.fragment.UserOrganizationFragment;
import com.ue.oa.user.util.UserUtils;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.xform.misc.OperationType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import xsf.util.StringHelper;

public class UserSelectActivity extends BaseActivity {
	
	public static final String USER_SELECT_TYPE = "USER_SELECT_TYPE";
	public static final String USER_SELECT_REQUIRED = "USER_SELECT_REQUIRED";
	public static final String USER_SELECT_MODE = "USER_SELECT_MODE";
	public static final String USER_EXTRA_PARAMS = "USER_EXTRA_PARAMS";	
	
	public static final String SELECTED_USERS = "SELECTED_USERS";
    public static final String TITLE_NAME = "TITLE_NAME";
	/**
	 * Static, so all instances share whatever initParameters wrote last; it becomes null when the
	 * intent lacks the extra.
	 */
	public static String MODE = "";
	public static final String RETURN_ACTIVITY="RETURN_ACTIVITY";
	/**
	 * Static like MODE; each launch overwrites it in initParameters, defaulting to false when the
	 * extra is absent.
	 */
	public static boolean IS_SINGLE_SELECT = false;
	public static final String USER_SINGLE_SELECT = "USER_SINGLE_SELECT";
	/**
	 * Also static and rewritten on every launch, defaulting to true when the intent omits
	 * USER_NOT_SELECT_SELF.
	 */
	public static boolean IS_NOT_SELECT_SELF = true;
	public static final String USER_NOT_SELECT_SELF = "USER_NOT_SELECT_SELF";
	public static final String USER_SELECT_MODE_FLOW = "USER_SELECT_MODE_FLOW";//是否为流程
	/**
	 * Both are filled from the extra bundle in initParameters; with no bundle they stay false and
	 * empty, which keeps the part-review title and tab branches off.
	 */
	private boolean isPartReview =false;
	private String operationType = "";

	private static ResourceUtils utils = ResourceUtils.getInstance();
	private List<Fragment> fragments;
	private ArrayList<Integer> type;
	private List<String> tabTitles;
	private SlidingTabView tabView;
	private TextView title;
	
	private Bundle params;

	private SelectedUsersBar selectedUsersBar;

	private AtomicInteger msgCounter = new AtomicInteger();
	/**
	 * Starts at 4, but initFragments resets it to the number of tab codes and lowers it by one
	 * when an organization tab is dropped.
	 */
	public int tabCount = 4 ;
	private String titleName="";
	
	/**
	 * Built on the thread that creates the activity, so messages are handled there. Each message
	 * bumps msgCounter, and only the one that brings it to exactly tabCount is acted on, and then
	 * only if the visible tab reports success. Example: with three tabs, the third message makes
	 * the count 3 == tabCount, and a loaded current tab triggers sendInThread(2).
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int msgNum = msgCounter.incrementAndGet();
			if(msgNum == tabCount){
				if(dataIsSuccess()){
				sendInThread(2);
				}
			}

		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sendInThread(1);
		setContentView(utils.getLayoutId(R.layout.user_select_users));

		Intent intent = getIntent();
		// Null when the caller sets no tab codes; initFragments then falls back to
		// UserUtils.getTabOrder().
		type = intent.getIntegerArrayListExtra(USER_SELECT_TYPE);
		params = intent.getBundleExtra(USER_EXTRA_PARAMS);

		// Order matters: initControls reads titleName, isPartReview and operationType;
		// initFragments needs selectedUsersBar and title; initTabs needs the built lists;
		// initListener needs tabView.
		initParameters();

		initControls();

		initFragments();

		initTabs();

		initListener();

	}

	private void initParameters() {
		Intent intent = getIntent();
		MODE = intent.getStringExtra(USER_SELECT_MODE);
	
		titleName = intent.getStringExtra(TITLE_NAME);
		IS_SINGLE_SELECT = intent.getBooleanExtra(USER_SINGLE_SELECT,
				false);
		IS_NOT_SELECT_SELF = intent.getBooleanExtra(USER_NOT_SELECT_SELF,
				true);
	    
	    if(params != null){
	    	// Both lookups carry defaults, so a bundle without these keys behaves like no part
	    	// review.
	    	operationType = params.getString("OPERATION_TYPE","");
	    	isPartReview = params.getBoolean("IS_PART_REVIEW",false);
	    	
	    }

	}

	private void initControls() {


		LinearLayout selectedUsers = (LinearLayout) findViewById(utils.getViewId(R.id.selectedUsers));
		// Must exist before initFragments, which links every fragment's observer pair to this bar.
		selectedUsersBar = new SelectedUsersBar(selectedUsers, this, params);

		// titlebar
		title = (TextView) findViewById(utils.getViewId(R.id.titlebar_title));
		// Title precedence runs from this default, to a non-empty TITLE_NAME, to the part-review
		// title below, and finally to the flow-node title set in initFragments; the last setText
		// wins.
		title.setText(utils.getStringId(R.string.title_user_select));
		
		if(StringHelper.isNotNullAndEmpty(titleName)){
			title.setText(titleName);			
		}
		
		View titleBack = findViewById(utils.getViewId(R.id.titlebar_back));	

		RelativeLayout titleBar = (RelativeLayout) findViewById(utils.getViewId(R.id.titlebar));
		// Under this project flag the title bar is recolored and the back button gets a selector
		// background.
		if (Project.PROJECT_JIANGSU_TOBACCO) {
			titleBar.setBackgroundResource(utils.getColorId(R.color.plugin_green));
			int id = utils.getDrawableId(R.drawable.common_plugin_titlebar_btn_selector);
			Drawable d = getResources().getDrawable(id);
			titleBack.setBackgroundDrawable(d);
		}
			
		
		titleBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
		if(isPartReview && (OperationType.ToDo.toString().equals(operationType) || OperationType.ToRead.toString().equals(operationType)) ){
			title.setText("添加分阅对象");
		}
		

		
	}

	/**
	 * 初始化选择人员tab,包括类型及title
	 */
	private void initFragments() {

		fragments = new ArrayList<Fragment>();
		tabTitles = new ArrayList<String>();

		if (type == null) {// 直接调用无类型默认启动全部
			type = UserUtils.getTabOrder();
		}

		// Tabs follow the list order, one per code; codes other than 1, 2, 4 and 8 add no fragment
		// or title.
		tabCount = type.size();
		for (int selectedType : type) {
			if (selectedType == 1) {// 常用联系人
				fragments.add(new UserFrequentFragment());
				tabTitles.add("常用");
			}
			if (selectedType == 2) {// 群组联系人
				fragments.add(new UserGroupFragment());
				tabTitles.add("群组");
			}
			if (selectedType == 8) {// 通讯录联系人
				if(Project.PROJECT_NMG_BGT_ZWJST){
					fragments.add(new BreadCrumbOrganizationFragment());
				}else{
					fragments.add(new UserContactsFragment());
				}
				
				tabTitles.add("通讯录");
			}
			// With a bundle, part review on ToRead uses the bread-crumb organization view in the
			// 南京 domain and a part-review view elsewhere. Otherwise FLOW_NODE_KEY selects a flow
			// view plus a new screen title, and anything else gets the plain organization view.
			// Without a bundle, the choice rests on the bread-crumb feature, the project and the
			// user type.
			if (selectedType == 4) {// 组织机构联系人

				boolean isOrganization = true;
				String tabTitle = "机构";
				if (params != null) {
				
					if(isPartReview && OperationType.ToRead.toString().equals(operationType)){
					   	if("南京".equals(Feature.JIANGSU_TOBACCO_DOMAIN)){
						   	if ("南京".equals(Feature.JIANGSU_TOBACCO_DOMAIN)) {
								fragments.add(new BreadCrumbOrganizationFragment());
							} else {
								fragments.add(new UserOrganizationFragment());
							}
					   	}else{
					   		if (Feature.FEATURE_BREAD_CRUMB_CONTACTS) {
					   			fragments.add(new BreadCrumbPartReviewFragment());
					   		}else{
					   			fragments.add(new PartReviewOrganizationFragment());
					   		}
					   	}

						tabTitle = "机构";
				
					}else{
						
						 // getBoolean returns false for a missing key, so bundles without it take
						 // the plain organization branch.
						 if(params.getBoolean("FLOW_NODE_KEY")){
							 title.setText("选择联系人");
								if (Feature.FEATURE_BREAD_CRUMB_CONTACTS) {
									fragments
											.add(new BreadCrumbFlowFragment());
								} else {
									fragments.add(new FlowOrganizationFragment());
								}
								tabTitle = "机构";
							}
							else{
								if (Feature.FEATURE_BREAD_CRUMB_CONTACTS) {
									fragments
											.add(new BreadCrumbOrganizationFragment());
								} else {
									fragments.add(new UserOrganizationFragment());
								}
								tabTitle = "机构";
							}
					}
				
					
				} else {
					if (Feature.FEATURE_BREAD_CRUMB_CONTACTS) {
						if(Project.PROJECT_NMG_BGT_ZWJST){
							
							// User types 1 and 2 get the 分管机构 title; with FEATURE_TEMP on, their
							// tab is dropped through isOrganization.
							if(OAApplication.USER_TYPE.equals("1")||OAApplication.USER_TYPE.equals("2")){
								
								tabTitle = "分管机构";
								if(Feature.FEATURE_TEMP) {
									
									isOrganization = false;
								}else{
									isOrganization = true;
								}
							}else{
								tabTitle = "通讯录";
								isOrganization = true;
							}
							if(isOrganization){
								
								fragments.add(new BreadCrumbFGOrganizationFragment());
							}
						}else{
							fragments.add(new BreadCrumbOrganizationFragment());
							tabTitle = "机构";
						}
					
					}else{
						if ("南京".equals(Feature.JIANGSU_TOBACCO_DOMAIN)) {
							fragments.add(new BreadCrumbOrganizationFragment());
							tabTitle = "机构";
							
						} else {
							fragments.add(new UserOrganizationFragment());
							tabTitle = "机构";
						}
					}
				}
				// These project flags replace whichever title was picked above, while the chosen
				// fragment stays.
				if(Project.PROJECT_GD_NBSGD || Project.PROJECT_GD_TONGJI || Project.PROJECT_GD_MM_TONGJI){
					tabTitle = "系统通讯录";
				}
				// A dropped tab added no fragment, so tabCount drops by one and the handler waits
				// for one fewer message.
				if(isOrganization){
					
					tabTitles.add(tabTitle);
				}else{
					
					tabCount--;
				}
			}
		}

		// attach observer
		for (Fragment du : fragments) {
			// Every fragment added above must implement ObserverFacade, or this cast throws. The
			// bar observes each fragment's observable and each fragment's observer watches the
			// bar.
			ObserverFacade fg = (ObserverFacade) du;
			selectedUsersBar.addObserver(fg.getObserver());
			fg.getObservable().addObserver(selectedUsersBar);
		}

	}

	private void initTabs() {
		tabView = (SlidingTabView) findViewById(utils
				.getViewId(R.id.mAbSlidingTabView));
		// Keeps up to four pages on each side of the current one alive, so with five tabs or fewer
		// no fragment is torn down while swiping.
		tabView.getViewPager().setOffscreenPageLimit(4);
		// tab颜色
		tabView.setTabTextColor(getResources().getColor(
				utils.getColorId(R.color.tab_unselected)));
		tabView.setTabSelectColor(getResources().getColor(
				utils.getColorId(R.color.tab_selected)));
		// tab背景
		tabView.setTabBackgroundResource(utils
				.getDrawableId(R.drawable.tab_bg));
		// 左右移动图片
		tabView.setTabLayoutBackgroundResource(utils
				.getDrawableId(R.drawable.slide_top));

		// 加载tab
		tabView.addItemViews(tabTitles, fragments);

	}

	private void initListener() {
		tabView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				
				// When the newly shown tab has not finished loading, the same sendInThread(1) that
				// onCreate makes is issued again.
				if(!dataIsSuccess()){
					sendInThread(1);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}


	/**
	 * True unless the current tab is a ContactsBaseFragment whose isSuccess is false, so a missing
	 * page or any other fragment type counts as loaded.
	 */
	private boolean dataIsSuccess(){
		boolean result = true;
		Fragment currentFragment = getCurrentFragment();
		if(currentFragment != null && currentFragment instanceof ContactsBaseFragment){
			ContactsBaseFragment base = (ContactsBaseFragment)currentFragment;
			result = base.isSuccess;
		}
		return result;
	}
	
	private Fragment getCurrentFragment(){
		Fragment currentFrag = null;
		ViewPager mPager = tabView.getViewPager();
		// Null until the pager has child views, which covers the time before tabs are laid out.
		if(mPager != null && mPager.getChildCount() > 0){
			int currentIndex = mPager.getCurrentItem();
			FragmentPagerAdapter adpapter =  (FragmentPagerAdapter)mPager.getAdapter();
			// The fragment returned is whatever the pager adapter's getItem yields for the current
			// index.
			currentFrag = adpapter.getItem(currentIndex);
		}
		return currentFrag;
	}
}
