/*
 * Lists the application's modules, plus an email entry when enabled, with a reminder switch for
 * each, and loads each module's reminder status from EzwebClient. onTouch gates every switch: it
 * blocks the change when global reminders are off, and otherwise sets isFrist so that only a
 * change the user started reaches onCheckedChanged's request. onCheckedChanged copies the row
 * position, new state and switch into fields that the setApplicationRemind task reads on its
 * background step and its update step. On failure the switch is flipped back without sending
 * another request, because isFrist is already reset.
 */
package com.ue.oa.setting.fragment;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ue.asf.Value;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.fragment.BaseFragment;
import com.ue.asf.task.TaskItem;
import com.ue.asf.task.executor.TaskQueueExecutor;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.app.OAApplication;
import com.ue.oa.email.dao.EmailPreferenceDAO;
import com.ue.oa.email.util.EmailTimerTaskHelp;
import com.ue.oa.email.util.EmailUtils;
import com.ue.oa.entity.Application;
import com.ue.oa.setting.adapter.ModuleAdapter;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.Result;
import xsf.util.ArrayHelper;

/**
 * 设置提醒
 */
public class ModuleSettingFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, View.OnTouchListener {

	private static ResourceUtils utils = ResourceUtils.getInstance();

	private final String TAG = ModuleSettingFragment.class.getSimpleName();

	private View view;

	/**
	 * The list returned by OAApplication.getApplications, used as the adapter's data.
	 */
	private List<Application> list;

	/**
	 * Row position taken from the toggled button's tag, used to index list.
	 */
	private int resultItem;

	private boolean checked;

	private CompoundButton itemSwitch;

	private ModuleAdapter moduleAdapter;

	private TaskQueueExecutor taskQueueExecutor = TaskQueueExecutor.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		sendInThread(1);
		view = inflater.inflate(utils.getLayoutId(R.layout.setting_module_list), null);

		OAApplication app = (OAApplication) getActivity().getApplication();
		
		list = app.getApplications();
		insertEmailApplication(list);
		ListView listView = (ListView) view.findViewById(utils.getViewId(R.id.moduleListView));
		moduleAdapter = new ModuleAdapter(this, list);
		listView.setAdapter(moduleAdapter);

		taskQueueExecutor.execute(getAppRemind);
		return view;
	}

	/**
	 * The email entry is appended only when no application already has EMAIL_ALARM_ID and
	 * OAApplication.IS_SHOW_EMAIL is set, so it is never added twice; its initial status comes
	 * from EmailPreferenceDAO.
	 */
	private void insertEmailApplication(List<Application> list) {
		boolean flag = true;
		
		for(Application application : list) {
			if(Value.getLong(application.getId()) == EmailUtils.EMAIL_ALARM_ID) {
				flag = false;
				break;
			}
		}
		
		if(flag && OAApplication.IS_SHOW_EMAIL) {			
			Application emailApplication = new Application(EmailUtils.EMAIL_ALARM_ID, "邮箱", "", EmailPreferenceDAO.getEmailServiceStatus(getActivity()));
			list.add(emailApplication);
		}
	}

	private TaskItem getAppRemind = new TaskItem() {

		private JSONArray jsonArray;

		@Override
		public void doing() {

			sendInThread(2);

			jsonArray = EzwebClient.getApplicationRemind(getActivity(), null, 0, 0);

		}

		@Override
		public void update(Result result) {
			if (jsonArray != null && jsonArray.length() > 0) {

				loadAppRemind(jsonArray);
			}
		}
	};

	/**
	 * Server rows are matched to applications by position, not by id: row i overwrites the id and
	 * status of list item i, rows beyond the list are ignored, and applications beyond the rows
	 * keep their values.
	 */
	private void loadAppRemind(JSONArray jsonArray) {
		ArrayList<JSONObject> appList = new ArrayList<JSONObject>();
		ArrayHelper.add(appList, jsonArray);

		if (list != null) {
			for (int i = 0; i < appList.size(); i++) {
				JSONObject obj = appList.get(i);
				if (i < list.size()) {
					Application applicatonItem = list.get(i);
					applicatonItem.setId(JSONHelper.getInt(obj, "appId"));

					// A status that is false or absent gives false.
					if (JSONHelper.getBoolean(obj, "status")) {
						applicatonItem.setStatus(JSONHelper.getBoolean(obj, "status"));
					} else {
						applicatonItem.setStatus(false);
					}
				}
			}
		}

		moduleAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// With global reminders off the touch is consumed, so the switch does not change.
		if (!ASFApplication.IS_REMIND) {
			Toast.makeText(getActivity(), "没有权限，请先开启全局提醒！", Toast.LENGTH_SHORT).show();
			return true;
		}
		// Marks the coming check change as user-initiated.
		isFrist = true;
		return false;
	}

	public boolean isFrist = false;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Changes made by code, such as the revert after a failure, arrive with isFrist false and
		// send nothing.
		if (isFrist) {
			resultItem = (Integer) buttonView.getTag();
			// Above KitKat the row's control is a ToggleButton, otherwise a Switch, looked up
			// inside the button view.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				itemSwitch = (ToggleButton) buttonView.findViewById(utils.getViewId(R.id.itemToggleButton));
			} else {
				itemSwitch = (Switch) buttonView.findViewById(utils.getViewId(R.id.itemSwitch));
			}

			checked = isChecked;
			taskQueueExecutor.execute(setApplicationRemind);
			isFrist = false;
		}

	}

	private TaskItem setApplicationRemind = new TaskItem() {

		@Override
		public void doing() {
			
			Result result;
			
			// list.get(resultItem) must still be the toggled row; loadAppRemind may have replaced
			// its id by position.
			int appId = (Integer) list.get(resultItem).getId();
			
			// The email switch is stored locally and starts or stops the email timer task, so its
			// result is always successful.
			if(appId == EmailUtils.EMAIL_ALARM_ID) {     // 邮件设置开关
				result = new Result(true);
				EmailPreferenceDAO.saveEmailServiceStatus(getActivity(), checked);
				
				if(checked) {
					SystemUtils.showToastOnUIThread(getActivity(), "正在收取邮件");
					EmailTimerTaskHelp.startEmailTask(getActivity());					
				} else {
					EmailTimerTaskHelp.closeEmailTask();
				}
				
			} else {
				result = EzwebClient.setApplicationRemind(getActivity(), appId, checked + "");				
			}			

			setResult(result);

		}

		@Override
		public void update(Result result) {
			if (getActivity() != null) {
				// On success the new state is saved to the model; on failure the switch is set
				// back to its previous state.
				if (result != null && result.getResult()) {
					Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_SHORT).show();
					list.get(resultItem).setStatus(checked);
				} else {
					Toast.makeText(getActivity(), "设置失败请重试！", Toast.LENGTH_SHORT).show();
					itemSwitch.setChecked(checked ? false : true);
				}
			} else {
				// No toast is shown and no state is changed once the fragment has left its
				// activity.
				Log.e(TAG, "Activity为空");
			}

		}
	};

}
