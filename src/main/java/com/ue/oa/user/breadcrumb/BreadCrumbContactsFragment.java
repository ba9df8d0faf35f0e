/*
 * Runs the base organisation browser in contacts mode over the full user and department lists, so
 * tapping a user opens details instead of selecting.
 */
package com.ue.oa.user.breadcrumb;

import android.content.Intent;

public class BreadCrumbContactsFragment extends BreadCrumbBaseFragment{

	@Override
	protected void initParameters() {
		Intent intent = getActivity().getIntent();
		intent.putExtra("IS_CONTACTS_SELECT", true);
		intent.putExtra("IS_CONTACTS_SELECT_FG", false);
		super.initParameters();
	}

	@Override
	protected void initData() {
		super.initData();
		
	}
	
}
