/*
 * Hosts EmailServerItemFragment in the shared content container. Callers start it with the new
 * account's values as loose extras, or with an existing account's values in a data bundle.
 */
package com.ue.oa.email.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.email.fragment.EmailServerItemFragment;
import com.ue.oa.util.ResourceUtils;

public class EmailServerActivity extends BaseActivity {

    private static ResourceUtils utils = ResourceUtils.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //使用容器视图加载具体的Fragment
        setContentView(utils.getLayoutId(R.layout.common_activity_content));
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(utils.getViewId(R.id.content), new EmailServerItemFragment());
        fragmentTransaction.commit();
    }

}
