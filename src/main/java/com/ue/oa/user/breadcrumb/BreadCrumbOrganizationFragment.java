/*
 * Organization breadcrumb page that reads base parameters only when the project flag is set, and
 * then forces contacts selection off. After the base data load, it signals a UserSelectActivity
 * host with an empty message.
 */
package com.ue.oa.user.breadcrumb;

import android.os.Message;

import com.ue.oa.config.Project;
import com.ue.oa.user.activity.UserSelectActivity;

/**
 * 组织机构面包屑页面
 */
public class BreadCrumbOrganizationFragment extends BreadCrumbBaseFragment{

	@Override
	protected void initParameters() {
		// When the flag is off, super.initParameters() is skipped, so the base class reads no
		// parameters.
		if(Project.PROJECT_NMG_BGT_ZWJST){
			getActivity().getIntent().putExtra("IS_CONTACTS_SELECT_FG", false);
			super.initParameters();
		}
	}
	
	/**
     * 默认加载页面数据，设置面包屑根结点
     */
    protected void initData() {
    	super.initData();
    	// The host handler receives an empty Message once the data is ready.
    	if (getActivity() instanceof UserSelectActivity) {
			((UserSelectActivity) getActivity()).handler.sendMessage(new Message());
		}
    }
}
