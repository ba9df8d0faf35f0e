/*
 * Supplies the cells of a month calendar grid. Each DateItem in the list becomes one cell showing
 * the day number and, beneath it, a lunar day label, which a solar term, lunar festival or
 * Gregorian holiday may replace. Cells are inflated once and then reused through a ViewHolder
 * stored as the view tag. One ChineseCalendar is shared by all cells and re-seeded with each
 * cell's date before it is queried. A cell's grid position, compared with where month mMonth
 * starts, decides whether it is greyed as an adjacent-month day, and the item's type toggles its
 * green and red markers.
 */
package com.ue.oa.calendar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ue.jsyc.R;
import com.ue.oa.calendar.entity.DateItem;
import com.ue.oa.calendar.util.ChineseCalendar;
import com.ue.oa.calendar.util.DateUtil;
import com.ue.oa.util.ResourceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日历控件中日历gridview中的每一个item创建的adapter
 */
public class DataGridAdapter extends BaseAdapter {

	/**
	 * Every layout, view, colour and drawable id below is passed through utils before use.
	 */
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private Context mContext;
	
	/**
	 * One item per grid cell in display order, so a cell's position indexes this list directly.
	 */
	private List<DateItem> dataList = new ArrayList<DateItem>();
	private ChineseCalendar chineseCalendar = new ChineseCalendar();
	/**
	 * Static, so the month passed to the most recently built adapter applies to every instance. It
	 * is 0-based like Calendar.MONTH, which is why it is compared with the values 0 and 11.
	 */
	public static int mMonth;// current month

	public int POSITION;

	/**
	 * Each newly inflated cell is appended once. Recycled views are not added again, so this holds
	 * one entry per view ever created.
	 */
	public List<View> listView;

	public DataGridAdapter(Context con, List<DateItem> allDate, int month) {
		this.mContext = con;
		dataList = allDate;
		mMonth = month;
		 listView = new ArrayList<View>();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int location) {
		return dataList.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflate and look up the TextViews only for a new view; a recycled view gets its cached
		// holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(utils.getLayoutId(R.layout.calendar_grid_item), null);
			holder.textDay = (TextView) convertView.findViewById(utils.getViewId(R.id.grid_item_tv));
			holder.chineseDay = (TextView) convertView.findViewById(utils.getViewId(R.id.grid_item_ch_tv));
			holder.green = (TextView) convertView.findViewById(utils.getViewId(R.id.definition_green));
			holder.red = (TextView) convertView.findViewById(utils.getViewId(R.id.definition_red));

			convertView.setTag(holder);
			listView.add(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final DateItem item = dataList.get(position);
		int type = item.getType();
		Date myDate = item.getDate();
		boolean isSelect = item.isSelect();

		if (myDate != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(myDate);
			int year = cal.get(Calendar.YEAR);
			// Re-seeded on every cell because one grid can span two years, for example late
			// December cells in a January grid.
			chineseCalendar.setYear(year);
			chineseCalendar.initHoliday();
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DATE);

			// 设置日期--------------------------
			Calendar curCal = Calendar.getInstance();
			// Today's cell gets the highlight background and white text. Every other cell has its
			// colours reset, so a recycled view drops the previous cell's highlight.
			boolean isCurrent = DateUtil.equalsDate(myDate, curCal.getTime());
			if (isCurrent) {
				convertView.setBackgroundResource(utils.getColorId(R.color.calendar_text));
				holder.textDay.setTextColor(mContext.getResources().getColor(utils.getColorId(R.color.oa_white)));
				holder.chineseDay.setTextColor(mContext.getResources().getColor(utils.getColorId(R.color.oa_white)));
			} else {
				convertView.setBackgroundResource(utils.getColorId(R.color.oa_white));
				holder.textDay.setTextColor(mContext.getResources().getColor(utils.getColorId(R.color.major_text)));
				holder.chineseDay.setTextColor(mContext.getResources().getColor(utils.getColorId(R.color.gray_min_s)));
				convertView.setBackgroundResource(utils.getDrawableId(R.drawable.calendar_item));
			}

			// The sub-label is written in steps: lunar day, then solar term, then lunar festival,
			// then Gregorian holiday. Each later match overwrites the earlier text, so a Gregorian
			// holiday wins over all the others.
			holder.textDay.setText(String.valueOf(day));
			// 农历日期---------------------------
			holder.chineseDay.setText(chineseCalendar.getChineseDay(year, month + 1, day));
			// 阴历---------------------------------
			this.chineseCalendar.setGregorian(year, month + 1, day);
			this.chineseCalendar.computeChineseFields();
			// 阳历节气-----------------------------
			this.chineseCalendar.computeSolarTerms();
			// Read only after setGregorian, computeChineseFields and computeSolarTerms have run
			// for this cell. A non-empty result replaces the lunar label and turns only that label
			// green.
			String jieqi = this.chineseCalendar.getDateString();
			if (jieqi != null && !jieqi.isEmpty()) {
				holder.chineseDay.setText(jieqi);
				holder.chineseDay.setTextColor(mContext.getResources().getColor(utils.getColorId(R.color.oa_green)));
			}
			// 农历节日-----------------------------
			String strNongHoliday = this.chineseCalendar.getNongHoliday(year, month + 1, day);
			if (strNongHoliday != null && !strNongHoliday.isEmpty()) {
				holder.chineseDay.setText(strNongHoliday);
				holder.textDay.setTextColor(mContext.getResources().getColor(utils.getColorId(R.color.oa_red)));
				holder.chineseDay.setTextColor(mContext.getResources().getColor(utils.getColorId(R.color.oa_red)));
			}
			// 阳历假日-----------------------------
			String strHoliday = this.chineseCalendar.getHoliday(month + 1, day).trim();
			if (strHoliday != null && !strHoliday.isEmpty()) {
				holder.chineseDay.setText(strHoliday);
				holder.textDay.setTextColor(mContext.getResources().getColor(utils.getColorId(R.color.oa_red)));
				holder.chineseDay.setTextColor(mContext.getResources().getColor(utils.getColorId(R.color.oa_red)));
			}

			// Works out the year of the grid's own month, since the cell's year can belong to an
			// adjacent month. Example: a January 2025 grid showing 29 December 2024 has month 11
			// and mMonth 0, so gridYear becomes 2025.
			Calendar calendar = Calendar.getInstance();
			int gridYear = year;
			if (month == 11 && mMonth == 0) {
				gridYear = year + 1;
			} else if (month == 0 && mMonth == 11) {
				gridYear = year - 1;
			}
			calendar.set(gridYear, mMonth, 1);
			int days = DateUtil.getMonthDays(gridYear, mMonth);
			// With DAY_OF_WEEK running from 1 (Sunday) to 7, this gives the count of leading cells
			// before day 1. The grid is therefore taken to start on a Sunday at position 0.
			int firstDayWeek = (calendar.get(Calendar.DAY_OF_WEEK)) - 1;//此处表示这月一号是星期几
			// Example: a 31-day month whose first day is a Wednesday gives firstDayWeek 3, so
			// positions 3 to 33 are in the month. All other positions are greyed, which overrides
			// any today or holiday colour set above.
			if (position >= firstDayWeek && (position <= firstDayWeek - 1 + days)) {

			} else {
				holder.textDay.setTextColor(mContext.getResources().getColor(utils.getColorId(R.color.gray_min)));
				holder.chineseDay.setTextColor(mContext.getResources().getColor(utils.getColorId(R.color.gray_min_s)));
			}

		}
		// Type 1 shows only the green marker, 2 only the red one, 3 both, and any other value
		// neither. Every branch sets both markers, so a recycled view never keeps stale markers.
		if (type == 1) {
			holder.green.setVisibility(View.VISIBLE);
			holder.red.setVisibility(View.GONE);
		} else if (type == 2) {
			holder.red.setVisibility(View.VISIBLE);
			holder.green.setVisibility(View.GONE);
		} else if (type == 3) {
			holder.green.setVisibility(View.VISIBLE);
			holder.red.setVisibility(View.VISIBLE);
		} else {
			holder.green.setVisibility(View.GONE);
			holder.red.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds the four TextViews looked up once for each inflated cell.
	 */
	class ViewHolder {
		TextView textDay;
		TextView chineseDay;
		TextView red;
		TextView green;
	}

	/**
	 * BaseAdapter does not redraw by itself, so the grid shows the new list only after
	 * notifyDataSetChanged is called.
	 */
	public void setDataList(List<DateItem> list) {
		this.dataList = list;
	}
}
