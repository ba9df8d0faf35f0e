package com.ue.oa.setting.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ue.asf.activity.BaseActivity;
import com.ue.asf.app.ASFApplication;
import com.ue.jsyc.R;
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.util.ResourceUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private ResourceUtils utils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		utils = ResourceUtils.getInstance();
		// The alternate layout must still contain every view id looked up below, or the later
		// calls on those views would fail with a null reference.
		if (Project.PROJECT_NMG_BGT_ZWJST) {
			setContentView(utils.getLayoutId(R.layout.oa_about_nmg_bgt));
		} else {
			setContentView(utils.getLayoutId(R.layout.oa_about));
		}
		TextView tvTitle = (TextView) findViewById(utils.getViewId(R.id.titlebar_title));
		TextView tvCopyright = (TextView) findViewById(utils.getViewId(R.id.copyright));
		View vTitlebarBack = findViewById(utils.getViewId(R.id.titlebar_back));
		TextView tvAppName = (TextView) findViewById(utils.getViewId(R.id.app_name));
		ImageView loginIcon = (ImageView) findViewById(utils.getViewId(R.id.syc_logo));

		String versionPrefix = getResources().getString(utils.getStringId(R.string.version_prefix));
		String version = versionPrefix + ASFApplication.VERSION;

		vTitlebarBack.setOnClickListener(this);
		tvTitle.setText(utils.getStringId(R.string.title_about));
		// version
		tvAppName.setText(version);

		if (Project.DEMO_COPYRIGHT) {
			loginIcon.setVisibility(View.INVISIBLE);
		} else if (Project.PROJECT_GD_NBSGD) {
			Drawable nbsgdLogo = this.getResources().getDrawable(utils.getDrawableId(R.drawable.logo_nbsgd_transparent));
			loginIcon.setImageDrawable(nbsgdLogo);
			tvCopyright.setText(utils.getStringId(R.string.copyright_nbsgd));
		} else if (Project.PROJECT_GD_TONGJI || Project.PROJECT_GD_MM_TONGJI) {
			Drawable nbsgdLogo = this.getResources().getDrawable(utils.getDrawableId(R.drawable.logo_nbsgd_transparent));
			loginIcon.setImageDrawable(nbsgdLogo);
			tvCopyright.setText(utils.getStringId(R.string.copyright_gd_tongji));
		} else if (Project.PROJECT_SX_TONGJI) {
			Drawable nbsgdLogo = this.getResources().getDrawable(utils.getDrawableId(R.drawable.logo_nbsgd_transparent));
			loginIcon.setImageDrawable(nbsgdLogo);
			tvCopyright.setText(utils.getStringId(R.string.copyright_sx_tongji));
		} else if (Feature.FEATURE_LOGO_TONGJI) {
			Drawable nbsgdLogo = this.getResources().getDrawable(utils.getDrawableId(R.drawable.logo_nbsgd_transparent));
			loginIcon.setImageDrawable(nbsgdLogo);
		}

	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
