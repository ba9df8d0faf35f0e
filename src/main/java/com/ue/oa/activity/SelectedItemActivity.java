/*
 * Hosts one fragment, chosen from the launch intent's extras, under a title bar. A clazz extra
 * accepted by Utils.isUri is shown in a WebFragment. Otherwise, a tempModuleid of "0" shows the
 * url extra in a WebFragment. Otherwise, clazz is created by reflection and defaults to
 * CreatedFileTestFragment when empty. Any exception is only logged, which leaves the screen
 * without content.
 */
package com.ue.oa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.fragment.WebFragment;
import com.ue.oa.setting.fragment.CreatedFileTestFragment;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import xsf.util.StringHelper;

public class SelectedItemActivity extends BaseActivity {
	private static ResourceUtils utils = ResourceUtils.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		showItemFragment();
	}  
	
	/***
	 * 显示页面内容
	 */
	private void showItemFragment() {
		try {
			Intent intent = getIntent();
			String clazz = intent.getStringExtra("clazz");
			if(StringHelper.isNullOrEmpty(clazz)) {
				// Without a clazz extra, the screen falls back to CreatedFileTestFragment.
				clazz = CreatedFileTestFragment.class.getName();
			}
			String title = intent.getStringExtra("title");
			String tempModuleid = intent.getStringExtra("tempModuleid"); 
			String url = intent.getStringExtra("url");
			Fragment fragment = null;
			// This branch wins even when tempModuleid is "0", and the clazz value itself becomes
			// the page address.
			if(Utils.isUri(clazz)) {
				fragment = new WebFragment();
				Bundle args = new Bundle();
				args.putString("URL", clazz);  
				fragment.setArguments(args);
			} else if(StringHelper.isNotNullAndEmpty(tempModuleid)&&tempModuleid.equals("0")) {
				fragment = new WebFragment();
				Bundle args = new Bundle();
				if(!Utils.isQualifiedUrl(url)) {
					url = "http://" + url;
				}
				args.putString("URL", url);
				fragment.setArguments(args); 
			} else {
				// The named class must be a Fragment with a public no-argument constructor;
				// otherwise the exception is caught and no content is set.
				Class<?> clasz = Class.forName(clazz);
				fragment = (Fragment) clasz.newInstance(); 
			}
			// Passes the titled layout, the id of its content container and the chosen fragment to
			// BaseActivity's setContentView.
			super.setContentView(utils.getLayoutId(R.layout.common_activity_content_withtitle), utils.getViewId(R.id.content), fragment); 
			TextView textView = (TextView) this.findViewById(utils.getViewId(R.id.titlebar_title));
			// A missing title extra leaves the title bar empty.
			textView.setText(title);  
			this.findViewById(utils.getViewId(R.id.titlebar_back)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SelectedItemActivity.this.finish();
				}
			});
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
