/*
 * Inflates the send-file layout through ResourceUtils and puts a new SendFileFragment into its
 * content container in onCreate, so the fragment does the screen's work.
 */
package com.ue.oa.flow.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.flow.fragment.SendFileFragment;
import com.ue.oa.util.ResourceUtils;

public class SendFileActivity extends BaseActivity {

	private static ResourceUtils utils = ResourceUtils.getInstance();

	private SendFileFragment sendFileFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(utils.getLayoutId(R.layout.send_file));
		sendFileFragment = new SendFileFragment();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		// Replace rather than add swaps out whatever already sits in the content container.
		fragmentTransaction.replace(utils.getViewId(R.id.content),
				sendFileFragment);
		fragmentTransaction.commit();
	}
}
