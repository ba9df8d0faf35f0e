/*
 * Shows a settings screen whose only real action is handing the user off to the APN selection flow
 * through APNHelper.openAPNSelect; the back control and the action_edit control both just close
 * the screen.
 */
package com.ue.oa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.module.apn.APNHelper;
import com.ue.oa.util.ResourceUtils;

public class APNSettingActivity extends BaseActivity implements View.OnClickListener {

	private static ResourceUtils utils = ResourceUtils.getInstance();
	
	private TextView titleText;

	private View actionComplete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every layout, view and string id goes through the shared ResourceUtils mapping rather
		// than being used raw, and the same holds in the lookups below.
		setContentView(utils.getLayoutId(R.layout.activity_apn_setting));

		init();
		initUI();
		initParameter();
	}

	private void init() {

	}

	private void initParameter() {

	}

	private void initUI() {
		titleText = (TextView) findViewById(utils.getViewId(R.id.txt_title));
		actionComplete = findViewById(utils.getViewId(R.id.action_edit));

		// The back and open_apn_setting views are not kept in fields; onClick tells them apart by
		// id alone.
		findViewById(utils.getViewId(R.id.back)).setOnClickListener(this);
		findViewById(utils.getViewId(R.id.open_apn_setting)).setOnClickListener(this);
		
		actionComplete.setOnClickListener(this);
		
		titleText.setText(utils.getStringId(R.string.title_setting));
	}

	@Override
	public void onClick(View v) {
		// Ids are mapped again on each click, so the checks match only if they use the same
		// ResourceUtils mapping as the registrations in initUI.
		if(v.getId()==utils.getViewId(R.id.back)){
			this.finish(); 
		}else if(v.getId()==utils.getViewId(R.id.action_edit)){
			this.finish(); 
		} else if(v.getId()==utils.getViewId(R.id.open_apn_setting)){
			APNHelper.openAPNSelect(this);
		}
	}
}
