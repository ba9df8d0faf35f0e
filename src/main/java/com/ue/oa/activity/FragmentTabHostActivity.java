/*
 * Builds a tab screen on a support FragmentTabHost with three tabs, two backed by NewsFragment and
 * one by TestContentFragment. The host creates each fragment from its class when its tab is shown,
 * placing it in the realtabcontent container.
 */
package com.ue.oa.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ue.jsyc.R;
import com.ue.oa.fragment.TestContentFragment;
import com.ue.oa.news.fragment.NewsFragment;
import com.ue.oa.util.ResourceUtils;

import java.util.List;

public class FragmentTabHostActivity extends FragmentActivity {

	private static ResourceUtils utils=ResourceUtils.getInstance();
	
	private List<Fragment> list;
	private FragmentTabHost mTabHost = null;
	LayoutInflater layoutInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The inflater is kept in a field because getIndicatorView inflates from it later, after
		// onCreate has returned.
		layoutInflater = LayoutInflater.from(this);
		
		setContentView(utils.getLayoutId(R.layout.fragment_tabs));

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before any addTab call, since it binds the host to the fragment manager
		// and to the container id that tab fragments are placed into.
		mTabHost.setup(this, getSupportFragmentManager(),  utils.getViewId(R.id.realtabcontent));

		// Each tab spec needs a distinct tag, here news1 to news3. The first two tabs use the same
		// fragment class with null arguments, so nothing passed to them tells them apart.
		mTabHost.addTab(mTabHost.newTabSpec("news1").setIndicator("新闻1"),
				NewsFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("news2").setIndicator("新闻2"),
				NewsFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("news3").setIndicator("新闻3"),
				TestContentFragment.class, null);
	}
  
	private View getIndicatorView(String title, int itemLayoutId)  
    {  
        View view = layoutInflater.inflate(itemLayoutId, null);  
        ImageView imageView = (ImageView) view.findViewById(utils.getViewId(R.id.imageview));  
        TextView textView = (TextView) view.findViewById(utils.getViewId(R.id.textview));  
        textView.setText(title);  
        return view;  
    }  
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The reference is dropped only after super.onDestroy has run, so the host is no longer
		// used through this field afterwards.
		mTabHost = null;
	}

}
