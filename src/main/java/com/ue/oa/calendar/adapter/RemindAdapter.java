package com.ue.oa.calendar.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ue.jsyc.R;
import com.ue.oa.calendar.entity.Remind;
import com.ue.oa.calendar.util.DateUtil;
import com.ue.oa.util.ResourceUtils;

import java.util.List;

import xsf.util.DateHelper;

/**
 * The entries of the chosen day under the month grid: time span, content and repeat type.
 */
public class RemindAdapter extends BaseAdapter {

	private static ResourceUtils utils = ResourceUtils.getInstance();
	private Activity activity;
	private List<Remind> list;

	public RemindAdapter(Activity activity, List<Remind> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(utils.getLayoutId(R.layout.calendar_remind_item), parent, false);
		}
		Remind remind = list.get(position);
		((TextView) convertView.findViewById(utils.getViewId(R.id.remind_time))).setText(
				DateHelper.format(remind.getBeginTime(), DateUtil.DatePattern0) + "-" + DateHelper.format(remind.getEndTime(), DateUtil.DatePattern0));
		((TextView) convertView.findViewById(utils.getViewId(R.id.remind_content))).setText(remind.getContent());
		((TextView) convertView.findViewById(utils.getViewId(R.id.remind_repeat))).setText(DateUtil.setRepeat(remind.getRepeatType()));
		return convertView;
	}
}
