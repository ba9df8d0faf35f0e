/*
 * Shows the frequent-contacts list of a user picker and keeps each row's checked state in step
 * with selections broadcast as User objects. onCreateView reads the launching intent's extras,
 * starts a background thread running initData, and binds a FrequentContactsAdapter to the shared
 * data list. The loaded users are copied into data on the handler's thread, which then refreshes
 * the adapter and the blank page. Selection changes flow through ObserverImpl: change() notifies
 * its registered observers, and update() applies a received user to the rows via syncSelectUser.
 * initParameters has to run before initData, because initData reads bundle and selectUsers.
 */
package com.ue.oa.user.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ue.jsyc.R;
import com.ue.oa.user.activity.UserSelectActivity;
import com.ue.oa.user.adapter.FrequentContactsAdapter;
import com.ue.oa.user.component.ObserverFacade;
import com.ue.oa.user.dao.UserDAO;
import com.ue.oa.user.entity.User;
import com.ue.oa.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 选择常用联系人界面,实现ObserverFacade接口(为了提供Observer和observable)
 */
public class UserFrequentFragment extends Fragment implements ObserverFacade {

	/**
	 * Message codes for handler. CHANGE_USER carries a User in obj to broadcast, and
	 * NOTIFY_DATA_SET_CHANGED refreshes the list and the blank page.
	 */
	private static final int CHANGE_USER = 123;
	private static final int NOTIFY_DATA_SET_CHANGED = 456;
	private static ResourceUtils utils = ResourceUtils.getInstance();

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CHANGE_USER) {
				User user = (User) msg.obj;
				observer.change(user);
			} else if (msg.what == NOTIFY_DATA_SET_CHANGED) {
				frequentAdapter.notifyDataSetChanged();
				// The blank page is hidden only when at least one user was loaded.
				if (data.size() > 0) {
					blankPage.setVisibility(View.GONE);
				} else {
					blankPage.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(utils.getLayoutId(R.layout.user_list_frequent), null);
		ListView frequentContact = (ListView) view
				.findViewById(utils.getViewId(R.id.frequentContact));
		blankPage = view.findViewById(utils.getViewId(R.id.blank_page));
		// 读取传入的参数
		initParameters();
		// 加载常用联系人数据
		new Thread(new Runnable() {// 开线程
					public void run() {
						initData(getActivity());
					}
				}).start();
		// Loading runs on the thread just started, so data may still be empty here; the blank page
		// then stays visible until a NOTIFY_DATA_SET_CHANGED message updates it.
		if (data.size() <= 0) {
			blankPage.setVisibility(View.VISIBLE);
		}
		// The adapter holds this same data list instance, so the later clear and addAll on data
		// are what the list displays.
		frequentAdapter = new FrequentContactsAdapter(getActivity(), data,
				isSingleSelect, bundle);
		frequentContact.setAdapter(frequentAdapter);
		frequentContact
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						user = data.get(position);
						user.setChecked(!user.isChecked());
						// Copied into a final local for the inner runnable, because the user field
						// is overwritten by the next click.
						final User clickedUser = user;
						new Thread() {
							public void run() {
								// Posting from a new thread still runs the runnable on
								// frequentHandler's thread.
								frequentHandler.post(new Runnable() {
									public void run() {
										observer.change(clickedUser);
									}
								});
							}
						}.start();
					}

				});
		return view;
	}

	/**
	 * Needs an attached activity. selectUsers and bundle stay null when the intent lacks those
	 * extras.
	 */
	public void initParameters() {
		Activity activity = getActivity();
		Intent intent = activity.getIntent();
		isSingleSelect = intent.getBooleanExtra("USER_SINGLE_SELECT",
				false);
		selectUsers = intent.getParcelableArrayListExtra("SELECTED_USERS");
		bundle = intent.getBundleExtra("USER_EXTRA_PARAMS");
	}

	/**
	 * Runs on a background thread. A bundle with EMAIL_KEY true picks the email list, and every
	 * other case, including a null bundle, picks the plain frequent list. Each preselected id then
	 * checks the matching rows and sends one CHANGE_USER per match. For example, selected ids {5,
	 * 9} against loaded ids {3, 5} check and broadcast only user 5.
	 */
	public void initData(Context context) {
		UserDAO dao = new UserDAO(context);
		List<User> userData = null;
		if (bundle != null) {
			if (bundle.getBoolean("EMAIL_KEY")) {
				userData = dao.getFrequentEmailUser();
			} else {
				userData = dao.getFrequentUser();
			}
		} else {
			userData = dao.getFrequentUser();
		}
		if (selectUsers != null) {
			for (int i = 0; i < selectUsers.size(); i++) {
				long id = selectUsers.get(i).getId();
				for (int j = 0; j < userData.size(); j++) {
					User dbUser = userData.get(j);
					long dbuserId = dbUser.getId();
					if (id == dbuserId) {
						dbUser.changeChecked(true);
						Message msg = new Message();
						msg.what = CHANGE_USER;
						msg.obj = dbUser;
						handler.sendMessage(msg);
					}
				}
			}
		}
		// data is replaced inside a runnable posted to handler, so the adapter's list is only
		// changed on that thread. dispatchMessage handles the refresh synchronously, right after
		// addAll.
		final List<User> loaded = userData;
		handler.post(new Runnable() {
			public void run() {
				data.clear();
				data.addAll(loaded);
				handler.dispatchMessage(handler.obtainMessage(NOTIFY_DATA_SET_CHANGED));
			}
		});

		// The empty message to the host activity is sent from this thread, so it can arrive before
		// the posted runnable above has filled data.
		if (getActivity() instanceof UserSelectActivity) {
			((UserSelectActivity) getActivity()).handler
					.sendMessage(new Message());
		}
	}

	/**
	 * @param user
	 *            只是当前选择好或者取消的人
	 */
	private void syncSelectUser(User user) {
		// Rows are matched with equals. In single-select mode every other row is unchecked, even
		// when the received user was itself unchecked.
		for (User temp : data) {
			if (temp.equals(user)) {
				temp.setChecked(user.isChecked());
			} else {
				if (isSingleSelect)
					temp.setChecked(false);
			}
		}
		// May be called from any thread, so the refresh is pushed to the UI thread; it is skipped
		// when the fragment is detached.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (frequentAdapter != null)
						frequentAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	protected ArrayList<User> selectUsers;
	protected View blankPage;
	private FrequentContactsAdapter frequentAdapter;

	private User user;
	private boolean isSingleSelect;
	/**
	 * The same object is returned by both getObserver and getObservable.
	 */
	protected ObserverImpl observer = new ObserverImpl();
	protected List<User> data = new ArrayList<User>();
	private Bundle bundle;


	public Observer getObserver() {
		return this.observer;
	}

	public Observable getObservable() {
		return this.observer;
	}

	public class ObserverImpl extends Observable implements Observer {
		@SuppressWarnings("deprecation")
		public void change(User user) {
			// Without setChanged, notifyObservers would not notify anyone.
			this.setChanged();
			this.notifyObservers(user);
		}

		@Override
		public void update(Observable observable, Object data) {
			if (data instanceof User) {
				User user = (User) data;
				syncSelectUser(user);
			}
		}
	}


	/**
	 * The row-click threads post their broadcasts here, so observer.change runs on this handler's
	 * looper thread.
	 */
	private Handler frequentHandler = new Handler();
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
