/*
 * Hosts EmailFragment in the shared content container layout.
 */
package com.ue.oa.email.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.email.fragment.EmailFragment;
import com.ue.oa.util.ResourceUtils;

public class EmailActivity extends BaseActivity{

    private static ResourceUtils utils = ResourceUtils.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(utils.getLayoutId(R.layout.common_activity_content));
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(utils.getViewId(R.id.content), new EmailFragment());
        fragmentTransaction.commit();
    }
}
