/*
 * Builds a grid of shortcut cells, one for each feature flag that is on, three to a row. initData
 * collects the enabled items in a fixed order and pads the list with blank items to whole rows.
 * initItemView then inflates one cell per item into horizontal row layouts added to this view.
 * Blank cells stay invisible but keep their space, so every row has the same column widths.
 */
package com.ue.oa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ue.jsyc.R;
import com.ue.oa.config.Feature;
import com.ue.oa.entity.ViewItem;
import com.ue.oa.util.Key;
import com.ue.oa.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class UserInfoRighView extends LinearLayout {

	private Context context;

	private LinearLayout allView;
	
	/**
	 * Cells per row. Both the padding in initData and the row breaks in initItemView use it, so
	 * the two always agree on where a row ends.
	 */
	int COUNT = 3;
	
	private static ResourceUtils utils = ResourceUtils.getInstance();

	public UserInfoRighView(Context context) {
		super(context);
	}

	/**
	 * Used for XML inflation. It builds the whole grid at once and saves the context first,
	 * because initItemView needs it for the inflater and the row layouts.
	 */
	public UserInfoRighView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		initData();

	}

	/**
	 * Each enabled flag appends one item, and the order of these blocks is the display order: left
	 * to right, then top to bottom.
	 */
	private void initData() {
		List<ViewItem> list = new ArrayList<ViewItem>();
		ViewItem item = null;
		if (Feature.FEATURE_MY_FOCUS) {
			item = new ViewItem(utils.getDrawableId(R.drawable.user_file_focus), Key.MY_FOCUS,"我的关注");
			list.add(item);
		}

		if (Feature.FEATURE_HISTORY) {
			item = new ViewItem(utils.getDrawableId(R.drawable.user_file_history), Key.HISTORY,"历史记录");
			list.add(item);
		}
		if (Feature.FEATURE_DELEGATION) {
			item = new ViewItem(utils.getDrawableId(R.drawable.user_file_delegate), Key.DELEGATION,"委托代办");
			list.add(item);
			
		}
		if (Feature.FEATURE_TRACK) {
			item = new ViewItem(utils.getDrawableId(R.drawable.user_file_trace), Key.TRACK,"代办跟踪");
			list.add(item);
			
		}

		if (Feature.FEATURE_FILE_RECOVERY) {
			item = new ViewItem(utils.getDrawableId(R.drawable.user_file_recycle), Key.FILE_RECOVERY,"文件回收");
			list.add(item);
			
		}
		

		if (Feature.FEATURE_SLOW_WORK) {
			item = new ViewItem(utils.getDrawableId(R.drawable.user_file_delay), Key.SLOW_WORK,"缓办事项");
			list.add(item);
			
		}
	
        if (Feature.FEATURE_FLOW_MONITOR) {
			item = new ViewItem(utils.getDrawableId(R.drawable.user_file_created), Key.FLOW_MONITOR,"流程监控");
			list.add(item);
			
		}
        
        if (Feature.FEATURE_INTEGRATED_QUERY) {
			item = new ViewItem(utils.getDrawableId(R.drawable.user_file_history), Key.INTEGRATED_QUERY,"文件检索");
			list.add(item);
			
		}

		// 不足一行的用空白项补齐
		if (list.size() == 1) {
			// With exactly one real item, a blank goes before it and one after it, so the item
			// sits in the middle cell rather than at the left.
			list.add(0, new ViewItem(utils.getDrawableId(R.drawable.user_file_created), Key.BLANK,""));
			list.add(new ViewItem(utils.getDrawableId(R.drawable.user_file_created), Key.BLANK,""));
		} else {
			// surplus is how many cells the last row lacks. With 4 items, 4 % 3 = 1 and surplus =
			// 2, so two blanks make 6. With 3 or 0 items, surplus is 3 and nothing is added, so an
			// empty list builds no rows.
			int surplus = COUNT - (list.size()%COUNT);
			if (surplus == 1) {
				list.add(new ViewItem(utils.getDrawableId(R.drawable.user_file_created), Key.BLANK,""));
			} else if (surplus == 2) {
				list.add(new ViewItem(utils.getDrawableId(R.drawable.user_file_created), Key.BLANK,""));
				list.add(new ViewItem(utils.getDrawableId(R.drawable.user_file_created), Key.BLANK,""));
			}
		}
		initItemView(list);
	}

	/**
	 * Starts a new row at every COUNT-th item. Padding makes the list length a multiple of COUNT,
	 * so each row is full.
	 */
	private void initItemView(List<ViewItem> list) {
	
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// One weight-1 params object is shared by rows and cells. Three FILL_PARENT cells of equal
		// weight in one row each end up with a third of the width.
		android.widget.LinearLayout.LayoutParams cellLp = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		LinearLayout layout = null;
		for (int i = 0; i < list.size(); i++) {
			if (i % COUNT == 0) {
				layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setLayoutParams(cellLp);
				addView(layout);
			}
			ViewItem viewItem = list.get(i);
			View inflate = mInflater.inflate(utils.getLayoutId(R.layout.user_info_view_item), null);
			inflate.setLayoutParams(cellLp);
			ImageButton imageButton = (ImageButton) inflate.findViewById(R.id.icon);
			TextView text = (TextView) inflate.findViewById(R.id.icon_name);
			text.setText(viewItem.getIconName());
			imageButton.setImageResource(viewItem.getIcon());
			// The ViewItem is stored as the cell's tag, so code holding the cell can read its type
			// back.
			inflate.setTag(viewItem);
			// INVISIBLE rather than GONE keeps the blank's share of the row, so real cells do not
			// widen.
			if(Key.BLANK.equals(viewItem.getType())){
				inflate.setVisibility(View.INVISIBLE);
			}
			if (layout != null) {
				layout.addView(inflate);
			}
		}
	}
}
