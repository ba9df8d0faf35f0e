/*
 * Shows a MIITWorkFragment in the shared content layout and forwards the launching intent's
 * "ARGUMENT" extra to it as the "TYPE" argument. init has to run before the transaction, because
 * it builds the fragment that replace attaches.
 */
package com.ue.oa.demo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.demo.fragment.MIITWorkFragment;
import com.ue.oa.util.ResourceUtils;

/**
 * 工信部待办和已办
 */
public class MIITWorkActivity extends BaseActivity{

    private static ResourceUtils utils = ResourceUtils.getInstance();

    private MIITWorkFragment fragment;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(utils.getLayoutId(R.layout.common_activity_content));
        init();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(utils.getViewId(R.id.content), fragment);
        fragmentTransaction.commit();
    }

    private void init() {
        String argument = "";
        Intent intent = getIntent();
        if (intent != null) {
            // When the intent lacks this extra, getStringExtra returns null, so TYPE is null
            // rather than the empty default.
            argument = intent.getStringExtra("ARGUMENT");
        }
        fragment = new MIITWorkFragment();
        Bundle args = new Bundle();
        args.putString("TYPE", argument);
        fragment.setArguments(args);
    }

}
