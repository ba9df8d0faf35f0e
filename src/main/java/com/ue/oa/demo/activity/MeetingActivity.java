/*
 * Runs one meeting screen in two modes chosen by the CANEDIT and ID intent extras. In edit mode,
 * date, time and place pickers fill the fields, a user picker returns attendees through
 * onActivityResult, and saveTask sends everything through EzwebClient.saveMeeting. In view mode
 * the fields are locked, meetingTask fetches the meeting by id and fills them, and the meeting
 * button opens a chat with the initiator it loaded. Both tasks run on the shared
 * TaskQueueExecutor: doing performs the request and update applies the outcome to the views. The
 * selection strings link the picker to saveTask, and userId and userName link meetingTask to the
 * chat button.
 */
package com.ue.oa.demo.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ue.asf.activity.BaseActivity;
import com.ue.asf.task.TaskItem;
import com.ue.asf.task.executor.TaskQueueExecutor;
import com.ue.asf.util.JSONHelper;
import com.ue.chat.activity.ChatActivity;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.calendar.util.DateUtil;
import com.ue.oa.user.activity.UserSelectActivity;
import com.ue.oa.user.entity.User;
import com.ue.oa.user.util.UserUtils;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.Result;
import xsf.util.DateHelper;
import xsf.util.StringHelper;

/**
 * 会议
 */
public class MeetingActivity extends BaseActivity implements View.OnClickListener {

    private static ResourceUtils utils = ResourceUtils.getInstance();

    private EditText meetingNameView;
    private EditText meetingContentView;
    private TextView endDate;
    private TextView endTime;
    private TextView beginDate;
    private TextView beginTime;
    private TextView meetingPlace;
    private TextView meetingPeople;

    /**
     * Last list returned by the user picker, null until the first result; it is sent back to the
     * picker as the preselection.
     */
    private ArrayList<User> selectUsers;

    /**
     * Highlighted entry in the place dialog; it persists between openings, and a tap updates it
     * even if the dialog is then cancelled.
     */
    private int index = 0;
    /**
     * Choices for the place dialog; the first is shown by default in initUI.
     */
    public static final String[] place = { "多功能厅", "二楼会议室", "大会议室", "小会议室" };

    private TaskQueueExecutor taskQueueExecutor = TaskQueueExecutor.getInstance();

    /**
     * Comma-joined ids from the last selection, read by saveTask; empty while nobody has been
     * chosen.
     */
    private String userIdsResult = "";
    private String nameResult = "";

    // 为true时新建会议，为false时只查看会议内容
    private boolean canEdit = true;
    // 保存时不要传id，查看内容时传id
    private String id = "";

    // 关联发起人
    private String userId = "";
    private String userName = "";

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(utils.getLayoutId(R.layout.meeting_activity));
        // initParameter must come before initUI, because initUI branches on canEdit.
        initParameter();
        initUI();
        if (!canEdit) {
            getData();
        }
    }

    private void getData() {
        // The 1 sent here is followed by a 2 from meetingTask.update only when the fetch returns
        // an array.
        sendInThread(1);
        taskQueueExecutor.execute(meetingTask);
    }

    private void initParameter() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra reads as false, so any intent without CANEDIT opens view mode;
            // canEdit stays true only when there is no intent. ID is null when absent.
            canEdit = intent.getBooleanExtra("CANEDIT", false);
            id = intent.getStringExtra("ID");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the request code used when UserSelectActivity is started.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 100:
                // A null list leaves the previous id and name strings untouched.
                selectUsers = data.getParcelableArrayListExtra("SELECTED_USERS");
                //获取返回的用户id和名字
                if (selectUsers != null) {
                    // The strings are rebuilt from the returned list, with each user's id and
                    // name joined comma-separated.
                    userIdsResult = "";
                    nameResult = "";
                    for (User user : selectUsers) {
                        userIdsResult = StringHelper.linkString(userIdsResult, ",", "" + user.getId());
                        nameResult = StringHelper.linkString(nameResult, ",", "" + user.getName());
                    }
                }
                //显示名字
                if (StringHelper.isNotNullAndEmpty(nameResult)) {
                    meetingPeople.setText(nameResult);
                }
                break;

            default:
                break;
            }
        }
    }

    private void initUI() {
        meetingNameView = (EditText) findViewById(utils.getViewId(R.id.meeting_name));
        meetingContentView = (EditText) findViewById(utils.getViewId(R.id.meeting_content));
        endDate = (TextView) findViewById(utils.getViewId(R.id.end_date));
        endTime = (TextView) findViewById(utils.getViewId(R.id.end_time));
        beginDate = (TextView) findViewById(utils.getViewId(R.id.begin_date));
        beginTime = (TextView) findViewById(utils.getViewId(R.id.begin_time));
        meetingPlace = (TextView) findViewById(utils.getViewId(R.id.meeting_place));
        meetingPeople = (TextView) findViewById(utils.getViewId(R.id.meeting_people));

        findViewById(utils.getViewId(R.id.titlebar_back)).setOnClickListener(this);
        // In edit mode the chat button is hidden and only the picker rows get listeners; in view
        // mode the rows have no listener, so their dialogs cannot open.
        if (canEdit) {
            findViewById(utils.getViewId(R.id.meeting)).setVisibility(View.GONE);
            findViewById(utils.getViewId(R.id.save)).setOnClickListener(this);
            findViewById(utils.getViewId(R.id.begin_date_view)).setOnClickListener(this);
            findViewById(utils.getViewId(R.id.begin_time_view)).setOnClickListener(this);
            findViewById(utils.getViewId(R.id.end_date_view)).setOnClickListener(this);
            findViewById(utils.getViewId(R.id.end_time_view)).setOnClickListener(this);
            findViewById(utils.getViewId(R.id.meeting_place_view)).setOnClickListener(this);
            findViewById(utils.getViewId(R.id.meeting_people_view)).setOnClickListener(this);
        } else {
            meetingNameView.setFocusable(false);
            meetingContentView.setFocusable(false);
            findViewById(utils.getViewId(R.id.save)).setVisibility(View.GONE);
            findViewById(utils.getViewId(R.id.meeting)).setOnClickListener(this);
            meetingNameView.setBackgroundResource(R.color.gray_white);
            meetingContentView.setBackgroundResource(R.color.gray_white);

        }
        // Both modes start at the current date and time in "yyyy-MM-dd" and "HH:mm"; in view mode
        // meetingTask later overwrites these, and the formats are what showDate and showTime parse
        // back.
        Date date = new Date();
        endDate.setText(DateHelper.format(date, "yyyy-MM-dd"));
        endTime.setText(DateHelper.format(date, "HH:mm"));
        beginDate.setText(DateHelper.format(date, "yyyy-MM-dd"));
        beginTime.setText(DateHelper.format(date, "HH:mm"));
        meetingPlace.setText(place[0]);
    }

    @Override
    public void onClick(View v) {
        // Resource ids obtained through a method call are not compile-time constants, so an
        // if-else chain is used where a switch cannot be.
        if (v.getId() == utils.getViewId(R.id.titlebar_back)) {
            finish();
        } else if (v.getId() == utils.getViewId(R.id.meeting)) {
            Intent chatIntent = new Intent(getApplicationContext(), ChatActivity.class);
            // userId and userName are filled by meetingTask, so a tap before the data arrives
            // passes empty strings.
            chatIntent.putExtra("USERS", userId);
            chatIntent.putExtra("CHAT_NAME", userName);
            startActivity(chatIntent);
        } else if (v.getId() == utils.getViewId(R.id.save)) {
            taskQueueExecutor.execute(saveTask);
        } else if (v.getId() == utils.getViewId(R.id.begin_date_view)) {
            showDate(beginDate);
        } else if (v.getId() == utils.getViewId(R.id.begin_time_view)) {
            showTime(beginTime);
        } else if (v.getId() == utils.getViewId(R.id.end_date_view)) {
            showDate(endDate);
        } else if (v.getId() == utils.getViewId(R.id.end_time_view)) {
            showTime(endTime);
        } else if (v.getId() == utils.getViewId(R.id.meeting_place_view)) {
            show();
        } else if (v.getId() == utils.getViewId(R.id.meeting_people_view)) {
            Intent intent = new Intent(MeetingActivity.this, UserSelectActivity.class);
            intent.putIntegerArrayListExtra("USER_SELECT_TYPE", UserUtils.getTabOrder(8));
            intent.putExtra("USER_NOT_SELECT_SELF", false);
            intent.putExtra("USER_SINGLE_SELECT", false);
            // The same key is read back in onActivityResult, so reopening the picker starts from
            // the previous picks.
            intent.putParcelableArrayListExtra("SELECTED_USERS", selectUsers);
            startActivityForResult(intent, 100);
        }
    }

    /**
     * The dialog opens on the date parsed from the field, falling back to today when parsing
     * returns null. The chosen year, month and day overwrite a current Calendar, and DatePicker
     * and Calendar both count months from zero, so the month passes straight through.
     */
    private void showDate(final View view) {
        final TextView text = (TextView) view;
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener datelListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                Date date = calendar.getTime();
                text.setText(DateUtil.getDate(date, DateUtil.DatePattern1));
            }
        };
        String currentDate = text.getText().toString();
        Date date = DateHelper.parseDate(currentDate);
        if (date != null) {
            calendar.setTime(date);
        }
        new DatePickerDialog(this, datelListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * The picker starts at the hour and minute read from the field text, in 24-hour mode, and the
     * choice is written back with DateUtil.DatePattern0.
     */
    private void showTime(final View view) {
        final TextView text = (TextView) view;
        String currentTime = text.getText().toString();
        Calendar calendar = Calendar.getInstance();
        int hours = DateUtil.setHours(currentTime);
        int minute = DateUtil.setMinute(currentTime);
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
        new TimePickerDialog(this, timeListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    private void show() {
        // OK writes the entry at index into the field; Cancel changes nothing on screen, though
        // index keeps the last tapped entry.
        AlertDialog mDialog = new AlertDialog.Builder(this).setTitle("地点").setIcon(android.R.drawable.ic_dialog_alert).setSingleChoiceItems(place, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                index = which;
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                meetingPlace.setText(place[index]);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create();
        mDialog.show();
    }

    /**
     * Fetches the meeting for id and fills the locked fields from only the first object of the
     * returned array; a null array shows a failure toast.
     */
    private TaskItem meetingTask = new TaskItem() {

        private JSONArray array;

        @Override
        public void doing() {
            array = EzwebClient.getMeeting(MeetingActivity.this, id);
        }

        @Override
        public void update(Result result) {
            if (array != null) {
                sendInThread(2);
                JSONObject jsonObject = JSONHelper.getJSONObject(array, 0);
                // A null first object leaves the fields with their current-time defaults.
                if (jsonObject != null) {
                    userId = JSONHelper.getString(jsonObject, "userId");
                    userName = JSONHelper.getString(jsonObject, "name");
                    String title = JSONHelper.getString(jsonObject, "meetingName");
                    String begin = JSONHelper.getString(jsonObject, "beginTime");
                    String end = JSONHelper.getString(jsonObject, "endTime");
                    String roomName = JSONHelper.getString(jsonObject, "roomName");
                    String attendeenames = JSONHelper.getString(jsonObject, "attendeenames");
                    String meetingtopics = JSONHelper.getString(jsonObject, "meetingtopics");
                    String beginD = "";
                    String beginT = "";
                    if (begin != null) {
                        // Begin and end split on the first space into date and time, so
                        // "yyyy-MM-dd HH:mm" fills both fields; a value without a space leaves
                        // both empty.
                        String[] bs = begin.split(" ");
                        if (bs != null && bs.length >= 2) {
                            beginD = bs[0];
                            beginT = bs[1];
                        }
                    }
                    String endD = "";
                    String endT = "";
                    if (end != null) {
                        String[] es = end.split(" ");
                        if (es != null && es.length >= 2) {
                            endD = es[0];
                            endT = es[1];
                        }
                    }
                    meetingContentView.setText(meetingtopics);
                    meetingNameView.setText(title);
                    meetingPlace.setText(roomName);
                    meetingPeople.setText(attendeenames);
                    beginDate.setText(beginD);
                    beginTime.setText(beginT);
                    endDate.setText(endD);
                    endTime.setText(endT);
                }
            } else {
                SystemUtils.showToast(MeetingActivity.this, "打开失败");
            }
        }

    };

    /**
     * Reads the current fields, joins each date and time with a space, for example "yyyy-MM-dd"
     * and "09:30" into "yyyy-MM-dd 09:30", and sends them with the selection strings.
     */
    private TaskItem saveTask = new TaskItem() {

        @Override
        public void doing() {
            String content = meetingContentView.getText().toString();
            String meetingName = meetingNameView.getText().toString();
            String beginT = beginDate.getText().toString() + " " + beginTime.getText().toString();
            String endT = endDate.getText().toString() + " " + endTime.getText().toString();
            String place = meetingPlace.getText().toString();
            Result result = EzwebClient.saveMeeting(MeetingActivity.this, meetingName, beginT, endT, userIdsResult, nameResult, place, content);
            // Inside the TaskItem this resolves to the task's setResult, not Activity.setResult,
            // which takes an int.
            setResult(result);
        }

        @Override
        public void update(Result result) {
            // A null result shows nothing; on success the screen finishes and the toast uses the
            // finishing activity as its context.
            if (result != null) {
                if (result.getResult()) {
                    finish();
                    SystemUtils.showToast(MeetingActivity.this, "保存成功");
                } else {
                    SystemUtils.showToast(MeetingActivity.this, "保存失败");
                }
            }
        }

    };

}
