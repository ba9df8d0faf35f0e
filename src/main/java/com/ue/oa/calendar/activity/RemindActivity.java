/*
 * Screen for creating, editing or deleting one calendar reminder (Remind). An intent extra
 * "DEFINITION_BUNDLE" holding an existing Remind opens it for editing, while "BUNDLE_STRING" with
 * a date string opens a new entry. Taps go through onClick to picker dialogs, which write
 * formatted text back into the TextViews, and save() rebuilds timestamps from that text. Add,
 * update and delete all end in setDate, which queues a CalendarTaskItem carrying the DAO and
 * AlarmHelper on the shared task pool. The fields index and mSelectedItem keep the chosen repeat
 * and type positions between the dialogs and save.
 */
package com.ue.oa.calendar.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.ue.asf.ID;
import com.ue.asf.activity.BaseActivity;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.task.executor.TaskPoolExecutor;
import com.ue.jsyc.R;
import com.ue.oa.calendar.dao.RemindDAO;
import com.ue.oa.calendar.entity.Remind;
import com.ue.oa.calendar.task.CalendarTaskItem;
import com.ue.oa.calendar.util.AlarmHelper;
import com.ue.oa.calendar.util.DateUtil;
import com.ue.oa.config.Project;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;

import java.util.Calendar;
import java.util.Date;

import xsf.util.DateHelper;
import xsf.util.StringHelper;

public class RemindActivity extends BaseActivity implements View.OnClickListener {
	// 日程类型
	public static final String[] sch_type = new String[]{"会议", "约会", "电话", "纪念日", "生日", "课程", "其他"};
	/**
	 * Repeat labels, where a label's position is the repeat type stored in Remind; repeat[index]
	 * in initView needs a loaded repeat type of 0 or 1.
	 */
	public static final String[] repeat = new String[]{"单次", "每天"};
	/**
	 * Position in repeat, loaded from an existing remind, changed only by the OK button in show(),
	 * and passed to the Remind built in save().
	 */
	private int index = 0;
	/**
	 * Position in sch_type preselected by showType; it changes on every tap, so a choice that was
	 * cancelled is still preselected the next time.
	 */
	private int mSelectedItem = 0;
	private TextView beginDate;
	private TextView beginTime;
	private TextView endDate;
	private TextView endTime;
	private TextView scheduleType;
	private EditText scheduleText;
	private TextView repeatType;
	private TaskPoolExecutor taskQueueExecutor;
	private RemindDAO dao;
	private AlarmHelper alarmHelper;
	private Bundle bundleContent;
	private Remind remind;
	private Bundle remindBundle;
	/**
	 * Stays true unless a user id is set and differs from the loaded remind's creator; a null
	 * USER_ID leaves editing allowed.
	 */
	private boolean canEdit = true;
	private Switch commissionSwitch;
	private ToggleButton commissionSwitchToggle;

	/**
	 * Every layout, view and color id goes through utils before use, and onClick compares against
	 * the same mapped ids.
	 */
	private static ResourceUtils utils = ResourceUtils.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(utils.getLayoutId(R.layout.schedule));
		// Executor, DAO and alarm helper are created before the views because setDate hands all
		// three to each task.
		taskQueueExecutor = TaskPoolExecutor.getInstance();
		dao = new RemindDAO(RemindActivity.this);
		alarmHelper = AlarmHelper.getInstance(this);
		// Must run before initView, which reads remindBundle, bundleContent and canEdit.
		initParameters();
		initView();
	}

	private void initParameters() {
		Intent intent = getIntent();
		remindBundle = intent.getBundleExtra("DEFINITION_BUNDLE");
		bundleContent = intent.getBundleExtra("BUNDLE_STRING");
		if (remindBundle != null) {
			remind = (Remind) remindBundle.get("DEFINITION");
            if(ASFApplication.USER_ID != null) {
                if(ASFApplication.USER_ID.equals(remind.getCreateUser())) {
                    canEdit = true;
                } else {
                    canEdit = false;
                }
            }
		}
	}

	@SuppressLint("InlinedApi")
	private void initView() {
		scheduleType = (TextView) findViewById(utils.getViewId(R.id.scheduleType));
		endDate = (TextView) findViewById(utils.getViewId(R.id.end_date));
		endTime = (TextView) findViewById(utils.getViewId(R.id.end_time));
		beginDate = (TextView) findViewById(utils.getViewId(R.id.begin_date));
		beginTime = (TextView) findViewById(utils.getViewId(R.id.begin_time));
		scheduleText = (EditText) findViewById(utils.getViewId(R.id.scheduleText));
		scheduleText = (EditText) findViewById(utils.getViewId(R.id.scheduleText));
		repeatType = (TextView) findViewById(utils.getViewId(R.id.repeat_type));
		commissionSwitch = (Switch) findViewById(utils.getViewId(R.id.commissionSwitch));
		commissionSwitchToggle = (ToggleButton) findViewById(utils.getViewId(R.id.commissionSwitchToggle));
		ImageButton delete = (ImageButton) findViewById(utils.getViewId(R.id.action_delete));
		TextView titlebar = (TextView) findViewById(utils.getViewId(R.id.titlebar_title));
		findViewById(utils.getViewId(R.id.save)).setOnClickListener(this);
		findViewById(utils.getViewId(R.id.schedule_type_view)).setOnClickListener(this);
		findViewById(utils.getViewId(R.id.begin_date_view)).setOnClickListener(this);
		findViewById(utils.getViewId(R.id.begin_time_view)).setOnClickListener(this);
		findViewById(utils.getViewId(R.id.end_date_view)).setOnClickListener(this);
		findViewById(utils.getViewId(R.id.end_time_view)).setOnClickListener(this);
		findViewById(utils.getViewId(R.id.repeat_type_view)).setOnClickListener(this);
		delete.setOnClickListener(this);
		commissionSwitch.setChecked(true);
		commissionSwitchToggle.setChecked(true);
		titlebar.setText("日程");
		findViewById(utils.getViewId(R.id.titlebar_back)).setOnClickListener(this);
		// API 19以上使用ToggleButton，否则使用Switch
		if(Build.VERSION.SDK_INT > 19) {
			commissionSwitchToggle.setVisibility(View.VISIBLE);
			commissionSwitchToggle.setBackgroundColor(getResources().getColor(utils.getColorId(R.color.gray_white)));
			commissionSwitch.setVisibility(View.GONE);
		} else {
			commissionSwitchToggle.setVisibility(View.GONE);
			commissionSwitch.setVisibility(View.VISIBLE);
		}
		// Edit mode splits each stored time into "yyyy-MM-dd" and "HH:mm" text, the same parts
		// save() joins back together.
		if (remindBundle != null) {
			remind = (Remind) remindBundle.get("DEFINITION");
			if (remind != null) {
				endDate.setText(DateHelper.format(remind.getEndTime(), "yyyy-MM-dd"));
				endTime.setText(DateHelper.format(remind.getEndTime(), "HH:mm"));
				beginDate.setText(DateHelper.format(remind.getBeginTime(), "yyyy-MM-dd"));
				beginTime.setText(DateHelper.format(remind.getBeginTime(), "HH:mm"));
				scheduleText.setText(remind.getContent());
				Editable ed = scheduleText.getText();
				// Places the cursor after the loaded content.
				scheduleText.setSelection(ed.length());
				repeatType.setText(DateUtil.setRepeat(remind.getRepeatType()));
				// The remind flag is stored as an int, where 1 means on.
				boolean isRemind = remind.getIsRemind() == 1;
				index = remind.getRepeatType();
				repeatType.setText(repeat[index]);
				commissionSwitch.setChecked(isRemind);
				commissionSwitchToggle.setChecked(isRemind);
			}
			// The delete button shows only in edit mode and is hidden again below when the user
			// may not edit.
			delete.setVisibility(View.VISIBLE);
		} else if (bundleContent != null) {
			// New entry: the begin date comes from the passed string and the end date from
			// DateUtil.addDay on it, while both times come from DateUtil.addHour on the current
			// moment, formatted with DatePattern0.
			String dateString = bundleContent.getString("DATE_STRING");
			Date date = new Date(System.currentTimeMillis());
			beginDate.setText(dateString);
			beginTime.setText(DateUtil.getDate(DateUtil.addHour(date), DateUtil.DatePattern0));
			endDate.setText(
                    DateUtil.addDay(DateHelper.parse(dateString))
            );
            endTime.setText(DateUtil.getDate(DateUtil.addHour(date), DateUtil.DatePattern0));
			// A new entry defaults to the first type label and repeat position 0.
			scheduleType.setText(sch_type[0]);
			repeatType.setText(repeat[index]);
		}
		// Read-only mode: the pickers stop responding to taps, the text field and switches are
		// disabled, and save and delete are hidden.
		if(!canEdit) {
			findViewById(utils.getViewId(R.id.save)).setClickable(false);
			findViewById(utils.getViewId(R.id.schedule_type_view)).setClickable(false);
			findViewById(utils.getViewId(R.id.begin_date_view)).setClickable(false);
			findViewById(utils.getViewId(R.id.begin_time_view)).setClickable(false);
			findViewById(utils.getViewId(R.id.end_date_view)).setClickable(false);
			findViewById(utils.getViewId(R.id.end_time_view)).setClickable(false);
			findViewById(utils.getViewId(R.id.repeat_type_view)).setClickable(false);
			delete.setOnClickListener(this);
            scheduleText.setEnabled(false);
            commissionSwitch.setClickable(false);
            commissionSwitchToggle.setClickable(false);
			findViewById(utils.getViewId(R.id.save)).setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// An if-else chain is needed because the mapped ids are runtime values and cannot be
		// switch case labels.
		if (v.getId() == utils.getViewId(R.id.save)) {
			save();
		} else if (v.getId() == utils.getViewId(R.id.schedule_type_view)) {
			showType();
		} else if (v.getId() == utils.getViewId(R.id.end_date_view)) {
			showDate(endDate);
		} else if (v.getId() == utils.getViewId(R.id.titlebar_back)) {
			finish();
		} else if (v.getId() == utils.getViewId(R.id.end_time_view)) {
			showTime(endTime);
		} else if (v.getId() == utils.getViewId(R.id.action_delete)) {
			showDelete();
		} else if (v.getId() == utils.getViewId(R.id.begin_date_view)) {
			showDate(beginDate);
		} else if (v.getId() == utils.getViewId(R.id.begin_time_view)) {
			showTime(beginTime);
		} else if (v.getId() == utils.getViewId(R.id.repeat_type_view)) {
			show();
		}

	}

	/**
	 * Validates the form and either saves a new Remind at once or asks before updating the loaded
	 * one.
	 */
	private void save() {
		String content = scheduleText.getText().toString();
		String title = scheduleType.getText().toString();
		// Text such as "yyyy-MM-dd" plus "HH:mm" becomes "yyyy-MM-dd HH:mm:00", so the stored
		// value has a seconds field.
		String begin_Time =
				beginDate.getText().toString() + " " + beginTime.getText().toString() + ":00";
		String end_Time = endDate.getText().toString() + " " + endTime.getText().toString() + ":00";
		int isRemind = 1;
		// Reads whichever of the two switches initView left visible for this API level.
		if(commissionSwitch.getVisibility() != View.GONE) {
			isRemind = commissionSwitch.isChecked() ? 1 : 0;
		} else {
			isRemind = commissionSwitchToggle.isChecked() ? 1 : 0;
		}
		String now = DateHelper.format(DateUtil.getDate(), "yyyy-MM-dd HH:mm:ss");
		// 开始时间须早于结束时间，部分项目不做此校验
		if (StringHelper.isNotNullAndEmpty(content)) {
			if (DateUtil.DateCompare(begin_Time, end_Time)
					|| Project.PROJECT_GD_NBSGD || Project.PROJECT_GD_TONGJI || Project.PROJECT_GD_MM_TONGJI) {
				// Each save draws a fresh id from ID.get6bID, but for an edit it is replaced by
				// the loaded remind's id, so the update targets the same record.
				Remind r =
						new Remind(ID.get6bID().longValue(), title, content, begin_Time, end_Time, index, isRemind);
				if (remindBundle != null) {
					r.setId(remind.getId());
					// Edits need confirmation in a dialog, while new entries go straight to the
					// task queue as "add".
					showPrompt(r);
				} else {
					setDate(r, "add");
				}
			} else {
				// Nothing is saved when the time check fails and no project flag skips it.
				SystemUtils.showToastOnUIThread(this, "时间不合理！");
			}
		} else {
			SystemUtils.showToastOnUIThread(this, "内容不能为空");
		}
	}

	/**
	 * Confirmation deletes the remind loaded from the intent, not the values currently on screen.
	 */
	private void showDelete() {
		AlertDialog.Builder alert = new AlertDialog.Builder(RemindActivity.this);
		alert.setTitle("提示");
		alert.setMessage("是否删除?");
		alert.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				setDate(remind, "delete");
			}
		});
		alert.setNegativeButton("否", null);
		alert.show();
	}

	/**
	 * The parameter is final so the anonymous listener can pass it to setDate as an "update".
	 */
	private void showPrompt(final Remind reminder) {
		AlertDialog.Builder alert = new AlertDialog.Builder(RemindActivity.this);
		alert.setTitle("提示");
		alert.setMessage("是否保存修改?");
		alert.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				setDate(reminder, "update");
			}
		});
		alert.setNegativeButton("否", null);
		alert.show();
	}

	/**
	 * Repeat type dialog. index and the label both change only on 确定, so 取消 keeps the
	 * previous choice.
	 */
	private void show() {
		// A one-element array holds the pending choice, because the anonymous listeners can only
		// capture effectively final locals.
		final int[] chosen = {index};
		AlertDialog mDialog = new AlertDialog.Builder(RemindActivity.this)
				.setTitle("提醒类型")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setSingleChoiceItems(repeat, index, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						chosen[0] = which;
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						index = chosen[0];
						repeatType.setText(repeat[index]);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		mDialog.show();
	}

	// 日程类型选择
	private void showType() {
		AlertDialog mDialog = new AlertDialog.Builder(this)
				.setTitle("日程类型")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setSingleChoiceItems(sch_type, mSelectedItem, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mSelectedItem = which;
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Applies the last tapped position only when OK is pressed.
						scheduleType.setText(sch_type[mSelectedItem]);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		mDialog.show();
	}

	/**
	 * Seeds a date picker from the field's current text and writes the picked date back to that
	 * same field.
	 */
	private void showDate(View view) {
		final TextView text = (TextView) view;
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog.OnDateSetListener datelListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Starts from the current moment and replaces year, month and day; the picker's
				// zero-based month matches Calendar.MONTH, so no shift is needed.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				Date date = calendar.getTime();
				// Written with DatePattern1, which must stay parseable by DateHelper.parseDate for
				// the next time the picker opens.
				text.setText(DateUtil.getDate(date, DateUtil.DatePattern1));
			}
		};
		// The field's text must be parseable here, or the calendar cannot be seeded.
		Date date = DateHelper.parseDate(text.getText().toString());
		calendar.setTime(date);
		new DatePickerDialog(this, datelListener, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	};

	/**
	 * Seeds a 24-hour time picker from the field's "HH:mm" text and writes the picked time back
	 * with DatePattern0.
	 */
	private void showTime(View view) {
		final TextView text = (TextView) view;
		String time = text.getText().toString();
		Calendar calendar = Calendar.getInstance();
		// Hours and minutes are pulled from the text by DateUtil, so the field must keep the
		// format DatePattern0 produces.
		int hours = DateUtil.setHours(time);
		int minute = DateUtil.setMinute(time);
		calendar.set(Calendar.HOUR_OF_DAY, hours);
		calendar.set(Calendar.MINUTE, minute);
		TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
				Date time = calendar.getTime();
				text.setText(DateUtil.getDate(time, DateUtil.DatePattern0));
			}
		};
		// The final true selects 24-hour mode, which matches the "HH:mm" text.
		new TimePickerDialog(this, timeListener, calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), true).show();
	}

	/**
	 * The type string is one of "add", "update" or "delete", as passed by save, showPrompt and
	 * showDelete; the work runs on the shared task pool.
	 */
	public void setDate(Remind reminder, String type) {
		CalendarTaskItem task = new CalendarTaskItem(this, reminder, type, dao, alarmHelper, true);
		taskQueueExecutor.execute(task);
	}
}
