/*
 * Browses the organisation tree for selection and, after loading, sends an empty message to a
 * hosting UserSelectActivity.
 */
package com.ue.oa.user.breadcrumb;

import android.content.Intent;
import android.os.Message;

import com.ue.oa.config.Project;
import com.ue.oa.user.activity.UserSelectActivity;

/**
 * 分公司组织机构
 *
 */
public class BreadCrumbFGOrganizationFragment extends BreadCrumbBaseFragment{

	@Override
	protected void initParameters() {
		// The intent flags are read only under PROJECT_NMG_BGT_ZWJST, with QX lists forced;
		// otherwise every base flag keeps its default.
		if(Project.PROJECT_NMG_BGT_ZWJST){
			Intent intent = getActivity().getIntent();
			intent.putExtra("IS_CONTACTS_SELECT_FG", true);
			super.initParameters();
		}
	}

	@Override
	protected void initData() {
		super.initData();
		if(getActivity() instanceof UserSelectActivity){
			((UserSelectActivity)getActivity()).handler.sendMessage(new Message());
		}
	}
	
}
