/*
 * Shows the calendar screen: inflates a common content layout, sets its title, makes the title bar
 * back area close the activity, and places a new CalendarFragment into the content container.
 */
package com.ue.oa.oa.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.calendar.fragment.CalendarFragment;
import com.ue.oa.util.ResourceUtils;

public class CalendarActivity extends BaseActivity {
	/**
	 * Shared static ResourceUtils instance; every layout and view id goes through getLayoutId or
	 * getViewId before use.
	 */
	private static ResourceUtils utils = ResourceUtils.getInstance();
	
	private CalendarFragment calendarFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(utils.getLayoutId(R.layout.temp_common_activity_content));
		
		((TextView) findViewById(utils.getViewId(R.id.titlebar_title)))
				.setText("日程");
		
		calendarFragment = new CalendarFragment();
		LinearLayout linearLayout=(LinearLayout)findViewById(utils.getViewId(R.id.titlebar_back));
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CalendarActivity.this.finish();
			}
		});

		FragmentManager fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// replace swaps out any fragment already in the content container, and the transaction is
		// committed inside onCreate.
		fragmentTransaction.replace(utils.getViewId(R.id.content), calendarFragment);		
		fragmentTransaction.commit();
	}
}
