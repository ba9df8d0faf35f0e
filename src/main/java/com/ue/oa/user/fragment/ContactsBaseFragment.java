/*
 * Shows a searchable, pinyin-sorted flat contact list with an A–Z side index. onCreateView wires
 * the views, reads the optional email-only flag from the activity intent, and starts a worker
 * thread that runs initData. initData builds and sorts UserSortModel entries and passes them to
 * the handler, which copies them into sourceDataList on the UI thread. Every change in the search
 * box then filters sourceDataList into a new list for the adapter. The adapter field is never
 * assigned in this class, so the loaded data reaches the screen only if it is set before loading
 * finishes.
 */
package com.ue.oa.user.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ue.asf.fragment.BaseFragment;
import com.ue.jsyc.R;
import com.ue.oa.app.OAApplication;
import com.ue.oa.config.Feature;
import com.ue.oa.user.adapter.UserContactsSortAdapter;
import com.ue.oa.user.component.UserPinyinComparator;
import com.ue.oa.user.dao.UserDAO;
import com.ue.oa.user.entity.User;
import com.ue.oa.user.entity.UserSortModel;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.view.SideBar;
import com.ue.oa.widget.ClearEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import xsf.util.StringHelper;

/**
 *
 * 实用通信录Fragment的基类
 */
public class ContactsBaseFragment extends BaseFragment {

	// 缓存系统资源
	private static ResourceUtils utils = ResourceUtils.getInstance();

	/**
	 * Not created in this class; while this is null the load handler ignores the loaded list.
	 */
	protected UserContactsSortAdapter adapter;// 通信录列表的数据适配器
	private ClearEditText mClearEditText;// 搜索框
	/**
	 * 通信录列表控件
	 */
	protected ListView sortListView;

	private SideBar sideBar;// 列表右侧拼音索引栏
	private TextView dialog;// 点击索引栏是界面中央显示的Toast

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	protected UserPinyinComparator pinyinComparator;

	/**
	 * 数据是否加载成功的判断
	 */
	public boolean isSuccess = false;

	/**
	 * Hook run on the UI thread after sourceDataList is refilled and before the blank-page check
	 * and adapter refresh; it is empty here so subclasses can react to a finished load.
	 */
	public void onDataLoaded(){
		
	}

	private Bundle bundle;// 界面传入的额外参数
	
	private boolean isEmail;// 判断通信录是否传递进来需要筛选有邮箱的用户

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(utils.getLayoutId(R.layout.user_list_contacts), container, false);


		pinyinComparator = new UserPinyinComparator();

		sideBar = (SideBar) view.findViewById(utils.getViewId(R.id.sidebar));
		dialog = (TextView) view.findViewById(utils.getViewId(R.id.dialog));
		sideBar.setTextView(dialog);
		// Only an EMAIL_KEY of true in the USER_EXTRA_PARAMS bundle turns on email filtering; a
		// missing bundle or key leaves isEmail false, so every user is listed.
		if (getActivity() != null) {
			bundle = getActivity().getIntent().getBundleExtra(
					"USER_EXTRA_PARAMS");
			if (bundle != null) {
				if (bundle.getBoolean("EMAIL_KEY")) {
					isEmail = true;
				}
			}
		}
		// 设置右侧[A-Z]快速导航栏触摸监听 
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// A result of -1 is taken as no entry for the touched letter, and the list stays
				// where it is.
				if(position != -1){
					sortListView.setSelection(position);
				}
			}
		});

		sortListView = (ListView) view.findViewById(utils.getViewId(R.id.country_lvcountry));
		mClearEditText = (ClearEditText) view.findViewById(utils.getViewId(R.id.filter_edit));
		blankPage = view.findViewById(utils.getViewId(R.id.blank_page));

		// 根据输入框输入值的改变来过滤搜索 
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Filtering runs on every change, including clearing the box, which brings back
				// the full list.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// The view is returned before loading ends; sendInThread(1) marks the start, and the
		// handler later marks 2 on success.
		new Thread(new Runnable() {// 子线程中加载数据 
			@Override
			public void run() {
				//设置加载前状态为1
				sendInThread(1);
				initData(getActivity());
			}
		}).start();
		
		return view;
	}

	//监听ADAPTER是否改变
	private final int ADAPTER_CHANGED= 1;
	@SuppressLint("HandlerLeak")
	public Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// initData matches this check by setting what to the literal 1, the same value as
			// ADAPTER_CHANGED.
			if (msg.what == ADAPTER_CHANGED) {
				if (adapter != null) {
					isSuccess = true;
					final List<UserSortModel> loadedList = (List<UserSortModel>) msg.obj;
					
					//设置数据加载后状态为2（加载成功）
					sendInThread(2);
					
					if(getActivity() != null){
						
						// Views and sourceDataList must be changed on the UI thread, and this
						// handler is reached from the loading thread.
						getActivity().runOnUiThread(new Runnable() {// UI线程中修改界面  
							@Override
							public void run() {
								// The list object is kept and only cleared and refilled, so the
								// filter and anything else holding it see the new data.
								if (sourceDataList != null) {
									sourceDataList.clear();
									sourceDataList.addAll(loadedList);
								}
								onDataLoaded();
								// An empty result, for example no user with an email in email
								// mode, shows the blank page.
								if(sourceDataList.size() <= 0){
									blankPage.setVisibility(View.VISIBLE);
								}
								adapter.notifyDataSetChanged();
							}
						});
					}
				}
			}
		}
	};

	/**
	 * 初始化数据  
	 */
	public void initData(Context context) {
		// a and b bracket the load so that the elapsed milliseconds are printed at the end.
		long a = System.currentTimeMillis();
		List<UserSortModel> tempSourceDataList = new ArrayList<UserSortModel>();
		
		UserDAO userDao = new UserDAO(context);
		userDao.getAllUser();
		List<User> users;
		// With FEATURE_MAINUNIT_CONTACTS only the users returned for the root department id are
		// listed; otherwise all users are.
		if (Feature.FEATURE_MAINUNIT_CONTACTS) {
			users = userDao.getAllUserByMainunit(OAApplication.ROOT_DEPT_ID);
		} else {
			users = userDao.getAllUser();
		}
		for (User user : users) {
			UserSortModel u = new UserSortModel();
			u.setChecked(user.isChecked());
			u.setId(user.getId());
      		u.setIsOnline(user.getIsOnline());
      		u.setMobile(user.getMobile());
      		u.setName(user.getName());
      		u.setPid(user.getPid());
      		u.setNameFirstSpellings(user.getNameFirstSpellings());
      		u.setNameSpellIndex(user.getNameSpellIndex());
      		u.setOrganizeName(user.getOrganizeName());
      		u.setShortNumber(user.getShortNumber());
      		u.setPhoto(user.getPhoto());
      		u.setOrganizeId(user.getOrganizeId());
      		u.setFixedPhone(user.getFixedPhone());
      		u.setEmail(user.getEmail());
			// The sort key is the first character of the first-letter spelling, or # when that
			// spelling is empty.
			u.setSortLetters(getFirstPinyinLetter(user.getNameFirstSpellings()));
			// In email mode, users without an email are built but then dropped.
			if (isEmail) {
				if (StringHelper.isNotNullAndEmpty(user.getEmail())) {
					tempSourceDataList.add(u);
				}
			} else {
				tempSourceDataList.add(u);
			}
		}
		
		//按照字母A-Z排序
		Collections.sort(tempSourceDataList, pinyinComparator);
		Message message = new Message();
		message.obj = tempSourceDataList;
		message.what = 1;
		// handleMessage is called directly rather than sent, so the handler runs here on the
		// loading thread; sorting was already done above, which leaves the UI thread only the
		// copy.
		handle.handleMessage(message);
		long b = System.currentTimeMillis();
		System.out.println("####ContactsBaseFragment initData"+(b-a)+"ms");
	}
	
	protected List<UserSortModel> sourceDataList = new ArrayList<UserSortModel>();
	protected View blankPage;
	
	/**
	 * 取拼音首字母，为空时返回#
	 * @param firstPinyinLetters
	 * @return
	 */
	protected String getFirstPinyinLetter(String firstPinyinLetters) {
		// For example, "ABC" yields "A", while null or "" yields "#".
		String name = "#";
		if (!TextUtils.isEmpty(firstPinyinLetters)) {
			name = firstPinyinLetters.substring(0, 1);
		} 
		return name;
	}
	
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	protected void filterData(String filterStr) {
		List<UserSortModel> filterDateList = new ArrayList<UserSortModel>();
		
		// An empty filter reuses sourceDataList itself, not a copy, so the sort below reorders the
		// source list in place.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = sourceDataList;
		} else {
			filterDateList.clear();
			// Matching is a case-insensitive substring test: the query and each field are
			// upper-cased with the English locale, so "ab" matches any name or spelling that
			// contains "AB".
			String s = filterStr.toString().toUpperCase(Locale.ENGLISH);
			for (UserSortModel sortModel : sourceDataList) {
				String name = sortModel.getName();
				String firstSpellings = sortModel.getNameFirstSpellings();
				String allNameSpelling = sortModel.getNameSpellIndex();
				// Fields are tried as name, then full spelling, then first letters; the else-if
				// chain adds each model at most once, even when several fields match.
				if (!TextUtils.isEmpty(name) && name.toUpperCase(Locale.ENGLISH).indexOf(s) != -1) {
					filterDateList.add(sortModel);
				} else if (!TextUtils.isEmpty(allNameSpelling) && allNameSpelling.toUpperCase(Locale.ENGLISH).indexOf(s) != -1) {
					filterDateList.add(sortModel);
				} else if (!TextUtils.isEmpty(firstSpellings) && firstSpellings.toUpperCase(Locale.ENGLISH).indexOf(s) != -1) {
					filterDateList.add(sortModel);
				}
			}
		}
		
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// The adapter gets the filtered list, while sourceDataList keeps the full load for the
		// next query.
		adapter.updateListView(filterDateList);
	}
}
