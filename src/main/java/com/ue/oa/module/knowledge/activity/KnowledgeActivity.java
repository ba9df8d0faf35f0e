/*
 * Screen that hosts one KnowledgeFragment, created in onCreate and given to the base activity
 * together with the shared content layout and container id resolved through ResourceUtils.
 */
package com.ue.oa.module.knowledge.activity;

import android.os.Bundle;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.module.knowledge.fragment.KnowledgeFragment;
import com.ue.oa.util.ResourceUtils;

public class KnowledgeActivity extends BaseActivity {
    private static ResourceUtils utils = ResourceUtils.getInstance();
    private KnowledgeFragment fileFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new fragment is created on every onCreate, including recreation.
        fileFragment = new KnowledgeFragment();
        super.setContentView(utils.getLayoutId(R.layout.common_activity_content),utils.getViewId(R.id.content), fileFragment);
    }
}
