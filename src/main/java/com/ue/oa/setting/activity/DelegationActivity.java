/*
 * Lets the user view and change a work delegation: whether it is on, the agent user and
 * department, a start and end date, and a reading flag. Loading goes through the DataActivity
 * refresh cycle: onRefresh fetches the delegate array, onRefreshed copies it into listDelegate,
 * and onRefreshUpdated fills the views from its first entry. The agent comes back from
 * UserSelectActivity under request code 100, and the dates come from a DatePickerDialog. The edit
 * button runs editFinishTask on taskQueue, which reads agentId, agentDeptmentId, status and
 * ischeckStatus, so onClick must set those fields before executing it.
 */
package com.ue.oa.setting.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ue.asf.activity.DataActivity;
import com.ue.asf.task.TaskItem;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.user.activity.UserSelectActivity;
import com.ue.oa.user.entity.User;
import com.ue.oa.user.util.UserUtils;
import com.ue.oa.util.ResourceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.Result;
import xsf.util.ArrayHelper;
import xsf.util.StringHelper;

public class DelegationActivity extends DataActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private static ResourceUtils utils = ResourceUtils.getInstance();
	/**
	 * Declared as CompoundButton so either a Switch or a ToggleButton can be held; init picks
	 * which one by SDK level.
	 */
	private CompoundButton readingSwitch, commissionSwitch;
	private TextView startTimeDataTextView, endTimeDataTextView, agentName,
			agentDepartment;
	private View detailDelegationView, editFinish;
	/**
	 * status and ischeckStatus hold "true" or "false" strings written in onClick just before the
	 * save task runs; the agent ids come either from the loaded delegation or from the user
	 * picker.
	 */
	private String agentId, agentDeptmentId, status, ischeckStatus;

	/**
	 * Mirrors the commission switch; onRefresh only fetches from the server while this is true.
	 */
	private boolean isSwitch = true;// 默认打开委托开关
	private JSONArray jsonArrayDelegate;

	/**
	 * doing sends the current field values and the displayed date texts to setDelegate; update
	 * closes the screen only on a non-null successful result, otherwise it shows the failure toast
	 * and stays open.
	 */
	private TaskItem editFinishTask = new TaskItem() {

		@Override
		public void doing() {
			Result result = EzwebClient.setDelegate(DelegationActivity.this,
					status, agentId, agentDeptmentId,
					startTimeDataTextView.getText().toString(),
					endTimeDataTextView.getText().toString(), ischeckStatus);
			setResult(result);
		}

		@Override
		public void update(Result result) {
			if (result != null && result.getResult()) {
				Toast.makeText(DelegationActivity.this, "代办信息修改成功", Toast.LENGTH_SHORT).show();
				DelegationActivity.this.finish();
			} else {
				Toast.makeText(DelegationActivity.this, "代办信息修改失败", Toast.LENGTH_SHORT).show();
			}
		}

	};

	public DelegationActivity() {
		super(utils.getLayoutId(R.layout.setting_delegate));
	}

	@Override
	protected void onRefresh() {
		// When delegation is off, nothing is fetched and jsonArrayDelegate keeps whatever it held
		// before.
		if (isSwitch) {
			jsonArrayDelegate = EzwebClient.getDelegate(this, null, 0, 0);
		}
	}

	@Override
	protected boolean onRefreshed() {
		// Reports true only when at least one entry came back; a null or empty array returns false
		// and leaves listDelegate as it was.
		if (jsonArrayDelegate != null && jsonArrayDelegate.length() > 0) {
			listDelegate.clear();
			ArrayHelper.add(listDelegate, jsonArrayDelegate);
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onRefreshUpdated() {
		delegateloadData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		View endTime = findViewById(utils.getViewId(R.id.endTime));
		View back = findViewById(utils.getViewId(R.id.back));
		View agentDlelgation = findViewById(utils.getViewId(R.id.agent));
		View startTime = findViewById(utils.getViewId(R.id.startTime));
		detailDelegationView = findViewById(utils
				.getViewId(R.id.detailDelegation));
		startTimeDataTextView = (TextView) findViewById(utils
				.getViewId(R.id.startTimeDataTextView));
		endTimeDataTextView = (TextView) findViewById(utils
				.getViewId(R.id.endTimeDataTextView));
		agentName = (TextView) findViewById(utils.getViewId(R.id.agentName));
		agentDepartment = (TextView) findViewById(utils
				.getViewId(R.id.agentDepartment));
		editFinish = findViewById(utils.getViewId(R.id.action_edit));

		// 对版本进行判断，如果版本在4.4之上就用ToggleButton替换掉Switch
		if (Build.VERSION.SDK_INT > 19) {
			// Above SDK 19 the ToggleButton ids are used, otherwise the Switch ids, so the layout
			// must contain the pair for the branch taken.
			readingSwitch = (ToggleButton) findViewById(utils
					.getViewId(R.id.readingSwitchToggle));
			commissionSwitch = (ToggleButton) findViewById(utils
					.getViewId(R.id.commissionSwitchToggle));
		} else {
			readingSwitch = (Switch) findViewById(utils
					.getViewId(R.id.readingSwitch));
			commissionSwitch = (Switch) findViewById(utils
					.getViewId(R.id.commissionSwitch));
		}
		// Both dates default to today in yyyy-MM-dd, the same pattern DateCompare parses; saving
		// without picking dates compares equal days and is rejected as an unreasonable end time.
		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date mdate = new Date(System.currentTimeMillis());
		startTimeDataTextView.setText(sdFormat.format(mdate));
		endTimeDataTextView.setText(sdFormat.format(mdate));
		back.setOnClickListener(this);
		agentDlelgation.setOnClickListener(this);
		endTime.setOnClickListener(this);
		startTime.setOnClickListener(this);
		editFinish.setOnClickListener(this);
		commissionSwitch.setVisibility(View.VISIBLE);
		readingSwitch.setVisibility(View.VISIBLE);
		// Only the commission switch gets a listener; the reading switch is read once, when
		// saving.
		commissionSwitch.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == utils.getViewId(R.id.back)) {
			DelegationActivity.this.finish();
		} else if (v.getId() == utils.getViewId(R.id.startTime)) {
			showDate(startTimeDataTextView);
		} else if (v.getId() == utils.getViewId(R.id.endTime)) {
			showDate(endTimeDataTextView);
		} else if (v.getId() == utils.getViewId(R.id.agent)) {
			Intent intent = new Intent(this, UserSelectActivity.class);
			intent.putIntegerArrayListExtra("USER_SELECT_TYPE",
					UserUtils.getTabOrder());
			intent.putExtra("USER_SINGLE_SELECT", true);
			intent.putExtra("USER_NOT_SELECT_SELF", true);
			// Request code 100 is matched in onActivityResult; the picker is single-select and
			// excludes the current user.
			startActivityForResult(intent, 100);
		} else if (v.getId() == utils.getViewId(R.id.action_edit)) {
			
			// With delegation on, the checks run in order (an agent or department id present,
			// start non-empty, end non-empty, start strictly before end), and the first one that
			// fails shows its toast without sending anything.
			if (commissionSwitch.isChecked()) {
				if (StringHelper.isNotNullAndEmpty(agentId)
						|| StringHelper.isNotNullAndEmpty(agentDeptmentId)) {

					if (StringHelper.isNotNullAndEmpty(startTimeDataTextView
							.getText().toString())) {

						if (StringHelper.isNotNullAndEmpty(endTimeDataTextView
								.getText().toString())) {

							if (DateCompare(startTimeDataTextView.getText()
									.toString(), endTimeDataTextView.getText()
									.toString())) {
								// The reading switch state becomes the string "true" or "false".
								ischeckStatus = readingSwitch.isChecked() + "";
								status = "true";
								taskQueue.execute(editFinishTask);
							} else {
								Toast.makeText(this, "结束时间不合理！", Toast.LENGTH_SHORT).show();
							}

						} else {
							Toast.makeText(this, "结束时间不能为空！", Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(this, "开始时间不能为空！", Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(this, "没有正确的代办人，请重试！", Toast.LENGTH_SHORT).show();
				}

			} else {
				// Turning delegation off skips every check and sends status "false" along with
				// whatever agent and date values remain.
				status = "false";
				taskQueue.execute(editFinishTask);
			}
		}
	}

	/**
	 * 比较两个时间的大小,如果date1<date2,则返回true
	 * 
	 * @Title: DateCompare
	 * @param date1
	 *            开始时间
	 * @param date2
	 *            结束时间
	 * @return boolean
	 */

	private static boolean DateCompare(String date1, String date2) {

		// Parsing is at day level, so a start and end on the same day return false while an end
		// one day later returns true.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		Date d1 = null, d2 = null;
		try {
			d1 = sdf.parse(date1);
			d2 = sdf.parse(date2);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return (d1.before(d2) && !d1.equals(d2));

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Only the commission switch drives isSwitch and the visibility of the detail block.
		if (buttonView == commissionSwitch) {
			if (isChecked) {
				isSwitch = true;
				detailDelegationView.setVisibility(View.VISIBLE);
			} else {
				isSwitch = false;
				detailDelegationView.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * onRefreshed clears and refills this list, while delegateloadData replaces it with a new one.
	 */
	private ArrayList<JSONObject> listDelegate = new ArrayList<JSONObject>();

	// 给页面数据赋初属性值
	public void delegateloadData() {
		// Only the first entry is used. Its status picks between filling the views and agent ids
		// or hiding the details; setChecked also fires onCheckedChanged when the state changes,
		// which keeps isSwitch in step.
		if (jsonArrayDelegate != null && jsonArrayDelegate.length() > 0) {
			listDelegate = new ArrayList<JSONObject>();
			ArrayHelper.add(listDelegate, jsonArrayDelegate);
			// status, muserName, muserId, mdept, mdeptId,start, end;
			JSONObject obj = listDelegate.get(0);
			// 判断是收开或是闭委托
			if (JSONHelper.getBoolean(obj, "status")) {
				commissionSwitch.setChecked(true);// 委托开关打开委托信息，可见
				detailDelegationView.setVisibility(View.VISIBLE);
				agentName.setText(JSONHelper.getString(obj, "muserName"));
				agentDepartment.setText(JSONHelper.getString(obj, "mdept"));
				startTimeDataTextView.setText(JSONHelper.getString(obj, "start"));
				endTimeDataTextView.setText(JSONHelper.getString(obj, "end"));
				readingSwitch
						.setChecked(JSONHelper.getBoolean(obj, "isreview"));
				
				agentId = JSONHelper.getString(obj, "muserId");// 保存委托人的id
				agentDeptmentId = JSONHelper.getString(obj, "mdeptId");// 保存委托人所属部门的id
			} else {
				commissionSwitch.setChecked(false);
				detailDelegationView.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The loop assigns each selected user in turn, so if more than one came back the last one
		// wins; with single-select there is one.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			ArrayList<User> users = intent
					.getParcelableArrayListExtra("SELECTED_USERS");
			// users为被选中的用户
			for (User user : users) {
				agentDeptmentId = user.getOrganizeId() + "";
				agentId = user.getId() + "";
				agentName.setText(user.getName());
				agentDepartment.setText(user.getOrganizeName());
			}
		}
	}

	/**
	 * The dialog always opens at today, not at the text's current date. The picked date is written
	 * back as yyyy-MM-dd, and monthOfYear is zero-based like Calendar.MONTH, so it is set
	 * directly.
	 */
	private void showDate(View view) {
		final TextView text = (TextView) view;
		// 首先获取到日期组件对象；
		Calendar cal = Calendar.getInstance();

		DatePickerDialog.OnDateSetListener datelListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// 在该实现方法中可以通过view.getYear()等方法获取到事件发生时日期组件的值；
				Calendar ca = Calendar.getInstance();
				ca.set(Calendar.YEAR, year);
				ca.set(Calendar.MONTH, monthOfYear);
				ca.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				Date mdate = ca.getTime();
				SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd");
				text.setText(sdFormat.format(mdate));
			}
		};
		new DatePickerDialog(DelegationActivity.this, datelListener,
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH)).show();
	}

}
