/*
 * Runs the base browser in contacts mode over the QX user and department lists by setting both
 * flags on the activity's intent before the base reads them.
 */
package com.ue.oa.user.breadcrumb;

import android.content.Intent;

/**
 * 分公司联系人
 *
 */
public class BreadCrumbFGContactsFragment extends BreadCrumbBaseFragment{

	@Override
	protected void initParameters() {
		Intent intent = getActivity().getIntent();
		intent.putExtra("IS_CONTACTS_SELECT", true);
		intent.putExtra("IS_CONTACTS_SELECT_FG", true);
		super.initParameters();
	}

	@Override
	protected void initData() {
		super.initData();
	}
	
}
