/*
 * Screen that hosts one KnowledgeSearchFragment, created in onCreate and handed to the base
 * activity with the shared content layout and container id resolved through ResourceUtils.
 */
package com.ue.oa.module.knowledge.activity;

import android.os.Bundle;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.module.knowledge.fragment.KnowledgeSearchFragment;
import com.ue.oa.util.ResourceUtils;

public class KnowledgeSearchActivity extends BaseActivity {
    private static ResourceUtils utils = ResourceUtils.getInstance();
    private KnowledgeSearchFragment fileFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new search fragment is created on every onCreate, so no fragment survives recreation
        // through this field.
        fileFragment = new KnowledgeSearchFragment();
        super.setContentView(utils.getLayoutId(R.layout.common_activity_content),utils.getViewId(R.id.content), fileFragment);
    }
}
