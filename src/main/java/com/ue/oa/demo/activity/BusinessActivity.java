/*
 * Hosts a BusinessFragment as this screen's only content. After the base setup, onCreate inflates
 * the common content layout and commits a transaction that swaps a newly built fragment into the
 * content container, with both ids resolved through ResourceUtils.
 */
package com.ue.oa.demo.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.demo.fragment.BusinessFragment;
import com.ue.oa.util.ResourceUtils;

public class BusinessActivity extends BaseActivity{

    private static ResourceUtils utils = ResourceUtils.getInstance();

    private BusinessFragment fragment;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(utils.getLayoutId(R.layout.common_activity_content));
        fragment = new BusinessFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(utils.getViewId(R.id.content), fragment);
        fragmentTransaction.commit();
    }
}
