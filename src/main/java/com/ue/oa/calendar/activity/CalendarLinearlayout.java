/*
 * A calendar view that inflates its own layout and shows three things: a 42-cell month grid with
 * reminder days marked, the lunar date of the chosen day, and the reminders for that day. The
 * attribute constructor runs initData before initMonthView, because the view setup uses the
 * context and remindDao. Vertical flings over the grid, the year/month dialog and the today button
 * all lead to setCurMonthDate. That method refills the allDateItem list, which the grid adapter
 * shares. Grid taps set tempView, tempDate and dateString, which cleanBackground, refresh and the
 * add button read later.
 */
package com.ue.oa.calendar.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ue.asf.util.DensityUtils;
import com.ue.jsyc.R;
import com.ue.oa.calendar.adapter.DataGridAdapter;
import com.ue.oa.calendar.adapter.NumericWheelAdapter;
import com.ue.oa.calendar.adapter.RemindAdapter;
import com.ue.oa.calendar.dao.RemindDAO;
import com.ue.oa.calendar.entity.DateItem;
import com.ue.oa.calendar.entity.Remind;
import com.ue.oa.calendar.util.ChineseCalendar;
import com.ue.oa.calendar.util.DateUtil;
import com.ue.oa.calendar.view.WheelView;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import xsf.util.DateHelper;

public class CalendarLinearlayout extends LinearLayout implements View.OnClickListener,
		GestureDetector.OnGestureListener, AdapterView.OnItemClickListener {

	/**
	 * Static, so each new instance's initData overwrites it for every instance with 80 dip
	 * converted to pixels.
	 */
	private static int SWIPE_MIN_DISTANCE = 80;
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private Calendar nowCalendar = Calendar.getInstance();
	private Context context;
	private TextView monthView, dayView, dayInfo, yearView, timeOut;
	private GestureDetector mGestureDetector;
	private GridView gridView;
	private List<DateItem> allDateItem;
	private DataGridAdapter adapter;
	private ChineseCalendar chineseCalendar;
	private WheelView month_years, month_months;
	private ListView remindListView;
	private RemindDAO remindDao;
	private List<Remind> listData = new ArrayList<Remind>();
	private RemindAdapter remindAdapter;
	private Date tempDate;
	private String dateString;

	// 最近点击的日期格子
	private View tempView = null;
	// true：一周从周一开始
	private boolean calendarType = false;

	/**
	 * Only the attribute constructor sets up views, the DAO and the gesture detector; this one
	 * leaves them unset.
	 */
	public CalendarLinearlayout(Context context) {
		super(context);
	}

	public CalendarLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		long timeBegin = System.currentTimeMillis();
		initData(context);
		initMonthView();
		initChineseCalendar(nowCalendar);
		setCurMonthDate(null);
		setDayInfo(nowCalendar);
		long timeElapse = System.currentTimeMillis() - timeBegin;
		Log.e("Calendar", "connect time:" + timeElapse);
	}

	private void initData(Context context) {
		
		this.context = context;
		SWIPE_MIN_DISTANCE = DensityUtils.dip2px(context, 80); 
		// Default date passed to the add-reminder screen until a grid cell is tapped.
		dateString = DateUtil.getDate(DateUtil.getDate());
		remindDao = new RemindDAO(context);
		allDateItem = new ArrayList<DateItem>();
		
	}

	private void initMonthView() {
		View view = LayoutInflater.from(context).inflate(utils.getLayoutId(R.layout.calendar), this, true);
		yearView = (TextView) view.findViewById(utils.getViewId(R.id.cur_year));
		monthView = (TextView) view.findViewById(utils.getViewId(R.id.cur_month));
		dayView = (TextView) view.findViewById(utils.getViewId(R.id.cur_day));
		dayInfo = (TextView) view.findViewById(utils.getViewId(R.id.calendar_day_info));
		gridView = (GridView) view.findViewById(utils.getViewId(R.id.date_grid));
		
		timeOut = (TextView) view.findViewById(utils.getViewId(R.id.timeOut));
		// Shows the week header matching calendarType; it must agree with the leading-day offset
		// used in getDataList.
		view.findViewById(utils.getViewId(calendarType ? R.id.china_week : R.id.else_week)).setVisibility(VISIBLE);
		remindListView = (ListView) view.findViewById(utils.getViewId(R.id.definition_list));
		listData = remindDao.getDefinition(DateUtil.getDate());
		// The cast requires the hosting context to be an Activity.
		remindAdapter = new RemindAdapter((Activity) context, listData);
		remindListView.setAdapter(remindAdapter);
		remindListView.setOnItemClickListener(this);
		gridView.setOnItemClickListener(this);
		view.findViewById(utils.getViewId(R.id.add_definition)).setOnClickListener(this);
		view.findViewById(utils.getViewId(R.id.year_month)).setOnClickListener(this);
		view.findViewById(utils.getViewId(R.id.today)).setOnClickListener(this);
		// The same detector, with this view as its listener, is fed from dispatchTouchEvent,
		// onTouchEvent and the grid's touch listener.
		mGestureDetector = new GestureDetector(this);
		gridView.setOnTouchListener(gestureListener);
	}

	private void initChineseCalendar(Calendar c) {
		chineseCalendar = new ChineseCalendar();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int date = c.get(Calendar.DATE);
		// Calendar.MONTH is zero-based, so one is added before handing the date to
		// ChineseCalendar.
		chineseCalendar.setGregorian(year, month + 1, date);
		chineseCalendar.computeChineseFields();
		chineseCalendar.computeSolarTerms();
	}

	/**
	 * 设置显示当前页当前月的日期。
	 * 
	 * @param cal 要显示月份的Calendar，为null时显示当前月并刷新今天的提醒。
	 */
	private void setCurMonthDate(Calendar cal) {
		// Passing null means today; only in that case is the reminder list reloaded, and explicit
		// months leave it as it was.
		if (null == cal) {
			cal = Calendar.getInstance();
			refreshRemindList(cal.getTime());
		}
		int month = cal.get(Calendar.MONTH);
		DataGridAdapter.mMonth = month;
		// The header must be filled before getDataList, because getDataList moves cal to the first
		// grid cell and then 42 days onward.
		initTopView(cal);
		allDateItem.clear();
		allDateItem.addAll(getDataList(cal));
		// The adapter is built once over allDateItem; later calls refill that same list and only
		// notify.
		if (null == adapter) {
			adapter = new DataGridAdapter(context, allDateItem, month);
			gridView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	private void refreshRemindList(Date date) {
		listData.clear();
		listData.addAll(remindDao.getDefinition(date));
		if (listData.size() > 0) {
			// If the gap text is null, timeOut keeps whatever visibility it had before.
			String daytime = DateUtil.getTimeGap(nowCalendar.getTime(), date);
			if (null != daytime) {
				timeOut.setText(daytime);
				timeOut.setVisibility(VISIBLE);
			}
		} else {
			timeOut.setVisibility(INVISIBLE);
		}
		remindAdapter.notifyDataSetChanged();
	}
	/**
	 * 判断当前月的第一天是星期几，把上一个月和下一个月的日期一并添加到集合中，共42天
	 */
	private ArrayList<DateItem> getDataList(Calendar curCalendar) {
		int typeInt;
		// DAY_OF_WEEK is 1 for Sunday. If the first of the month is a Wednesday (4), a
		// Sunday-first grid gets 4-1=3 leading days from the previous month and a Monday-first
		// grid gets 4-2=2.
		if (calendarType) {
			typeInt = 2;
		} else {
			typeInt = 1;
		}
		// Mutates the caller's calendar rather than a copy.
		curCalendar.set(Calendar.DAY_OF_MONTH, 1);
		int firstDayWeek = curCalendar.get(Calendar.DAY_OF_WEEK) - typeInt;
		curCalendar.add(Calendar.DATE, -firstDayWeek);
		ArrayList<DateItem> alArrayList = new ArrayList<DateItem>();
		// Reminder dates are loaded once and matched as strings in DatePattern1 format; type 1
		// marks a cell that has a reminder.
		List<String> allRemind = remindDao.getAllRemindString();
		// 42 cells are six rows of seven. That covers a 31-day month with up to six leading days
		// (37 cells), with the rest taken from the next month.
		for (int i = 0; i < 42; i++) {
			int type = 0;
			Date date = curCalendar.getTime();
			
			String tempDate = DateHelper.format(date, DateUtil.DatePattern1);
			if (allRemind.contains(tempDate)) {
				type = 1;
			}
			DateItem item = new DateItem(date, false, type);
			alArrayList.add(item);
			curCalendar.add(Calendar.DATE, 1);
		}

		return alArrayList;
	}

	private void setDayInfo(Calendar c) {
		initChineseCalendar(c);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int date = c.get(Calendar.DATE);
		// Joins the lunar year fields, the lunar month and the lunar day, again converting the
		// zero-based month to one-based.
		String str = new StringBuilder(String.valueOf(chineseCalendar.getLaoYear())).append(" ").append(chineseCalendar.getNongYear()).append(chineseCalendar.getChineseMonth(year, month + 1, date))
				.append(chineseCalendar.getChineseDay(year, month + 1, date)).toString();
		dayInfo.setText(str);
	}

	private void showLastMonth() {
		cleanBackground();
		setTopDate(-1);
	}

	private void showNextMonth() {
		cleanBackground();
		setTopDate(1);

	}

	/**
	 * 显示当前月
	 */
	public void showCurMonth() {
		// Day info updates at once; the grid rebuild and today's reminder reload are posted to the
		// UI thread.
		cleanBackground();
		setDayInfo(Calendar.getInstance());
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				setCurMonthDate(null);

			}
		});
	}

	/**
	 * 清除点击格子的选中状态
	 */
	private void cleanBackground() {
		// Only the last tapped cell is tracked, so only it is re-enabled; a disabled cell is how
		// selection is shown.
		if (null != tempView) {
			tempView.setEnabled(true);
		}
	}

	private void setTopDate(int offset) {
		// The current month is read back from the header text. For example, "03" parses to 3,
		// becomes index 2, and offset 1 moves it to April.
		int year = Integer.valueOf(yearView.getText().toString());
		int month = Integer.valueOf(monthView.getText().toString()) - 1;
		Calendar cal = Calendar.getInstance();
		// 先定位到月初，避免日数溢出到下个月
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.add(Calendar.MONTH, offset);
		// Out-of-range results only show a toast and leave the grid unchanged; from January 1901,
		// offset -1 gives 1900 and is refused.
		if (cal.get(Calendar.YEAR) >= 1901 && cal.get(Calendar.YEAR) <= 2100) {
			setCurMonthDate(cal);
		} else {
			SystemUtils.showToast(context, "对不起，只能查询1901~2100年之间的日期！");
		}
	}

	/**
	 * 初始化顶层年月日显示
	 * 
	 * @param cal
	 */
	private void initTopView(Calendar cal) {
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		yearView.setText(String.valueOf(year));
		monthView.setText(DateUtil.addZero(month + 1));
		dayView.setText(DateUtil.addZero(day));
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    // The detector sees every event first; when it reports the event handled, child views such
	    // as the grid do not receive it.
	    return mGestureDetector.onTouchEvent(ev) ? true : super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	private OnTouchListener gestureListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return mGestureDetector.onTouchEvent(event);
		}
	};

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A finger moving up by more than the threshold shows the next month, and moving down
		// shows the previous one. Both the start and end points must lie above the grid's bottom
		// edge. Flings shorter than the threshold return false.
		if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE) {
			if (in(e2.getY())) {
			if (in(e1.getY())) {
				showNextMonth();
			}
			}
		} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE) {
			if (in(e2.getY())) {
			if (in(e1.getY())) {
				showLastMonth();
			}
			}
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns whether y is above the grid's bottom edge, taken as the grid's top position on
	 * screen plus its height.
	 */
	public boolean in(float y) {
		int[] location = {0,0};
		gridView.getLocationOnScreen(location);
		float newY = location[1] + gridView.getHeight();
		return y < newY;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == utils.getViewId(R.id.today)) {
			showCurMonth();
		} else if (v.getId() == utils.getViewId(R.id.add_definition)) {
			Intent intent = new Intent();
			intent.setClass(context, RemindActivity.class);
			Bundle bundle = new Bundle();
			// The selected date string is nested in a bundle under BUNDLE_STRING for
			// RemindActivity.
			bundle.putString("DATE_STRING", dateString);
			intent.putExtra("BUNDLE_STRING", bundle);
			context.startActivity(intent);
		} else if (v.getId() == utils.getViewId(R.id.year_month)) {
			showTimeSelect();
		}
	}
	
	/**
	 * 显示日期选择框
	 */
	private void showTimeSelect() {
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View layout = inflater.inflate(utils.getLayoutId(R.layout.date_select_dialog),
				(ViewGroup) findViewById(utils.getViewId(R.id.dialog)));
		new AlertDialog.Builder(context).setTitle("选择年月").setView(layout)
				.setPositiveButton("确定", listener).setNegativeButton("取消",
						null).show();

		month_years = (WheelView) layout.findViewById(utils.getViewId(R.id.years));
		// Wheel indexes start at 1900, so index equals year minus 1900; month index 0 is January,
		// matching Calendar.MONTH.
		month_years.setAdapter(new NumericWheelAdapter(1900, 2100));
		month_years.setLabel("年");
		month_months = (WheelView) layout.findViewById(utils.getViewId(R.id.months));
		month_months.setAdapter(new NumericWheelAdapter(1, 12));
		month_months.setLabel("月");
		int curYear = nowCalendar.get(Calendar.YEAR);
		int curMonth = nowCalendar.get(Calendar.MONTH);

		// The wheels start at today's year and month, not at the month currently shown.
		month_years.setCurrentItem(curYear - 1900);
		month_months.setCurrentItem(curMonth);
	}

	/**
	 * Reads the wheels that showTimeSelect assigns before the dialog can be confirmed; the day is
	 * set to 1 and no range check is applied.
	 */
	private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			int year = month_years.getCurrentItem() + 1900;
			int month = month_months.getCurrentItem();
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, month, 1);
			setCurMonthDate(calendar);
		}
	};
	
	/**
	 * Redraws the month of the last tapped date and reloads its reminders. If no date was tapped,
	 * it redraws the current month with today's reminders.
	 */
	public void refresh() {
		listData.clear();
		Calendar calendar = Calendar.getInstance();
		if (null != tempDate) {
			calendar.setTime(tempDate);
			refreshRemindList(tempDate);
		} else {
			listData.addAll(remindDao.getDefinition(DateUtil.getDate()));
		}
		setCurMonthDate(calendar);
		remindAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		if (parent.getId() == utils.getViewId(R.id.definition_list)) {
			Remind c = listData.get(position);
			Intent intent = new Intent();
			intent.setClass(context, RemindActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("DEFINITION", c);
			intent.putExtra("DEFINITION_BUNDLE", bundle);
			context.startActivity(intent);
		} else if (parent.getId() == utils.getViewId(R.id.date_grid)){
			// Disabling the tapped cell marks it as selected; the loop then re-enables every other
			// cell the adapter tracks.
			itemView.setEnabled(false);
			tempView = itemView;
			for (int i = 0; i < adapter.listView.size(); i++) {
				// 恢复其他格子的状态。
				View view = adapter.listView.get(i);
				if (position != i) {
					if (adapter.POSITION == i)
						view.setEnabled(true);
					else
						view.setEnabled(true);
				}
			}
			// The position indexes allDateItem directly because the grid adapter is built on that
			// list.
			Date date = allDateItem.get(position).getDate();
			if (date != null) {
				refreshRemindList(date);
				tempDate = date;
				
				dateString = DateUtil.getDate(date);
				Calendar c = Calendar.getInstance();
				c.setTime(date);
				// The header now shows the tapped date, so later swipes and setTopDate start from
				// that date's month, even for a cell from an adjacent month.
				initTopView(c);
				setDayInfo(c);
			}
			return;
		}
	}
	
}
