/*
 * Hosts two tabs that both load MainActivity, switched by a radio group at the bottom, with an
 * ImageView added under the buttons as a sliding indicator. onCreate builds the tabs, wires the
 * radio listener and adds the indicator to the bottom layout. The listener then switches the tab
 * by tag and animates the indicator from its last x offset, which startLeft keeps between changes.
 */
package com.ue.oa.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.ue.jsyc.R;
import com.ue.oa.util.ResourceUtils;

public class TabMainActivity extends TabActivity {
	private static ResourceUtils utils = ResourceUtils.getInstance();
	TabHost tabHost;
	TabHost.TabSpec tabSpec;
	RadioGroup radioGroup;
	ImageView img;
	RelativeLayout bottom_layout;
	/**
	 * X offset where the indicator last stopped. It starts at 0, the first tab's position, and is
	 * the start point of the next slide.
	 */
	int startLeft;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(utils.getLayoutId(R.layout.activity_tab_main));
		bottom_layout = (RelativeLayout) findViewById(utils
				.getViewId(R.id.layout_bottom));

		tabHost = this.getTabHost();
		// 添加标签页
		tabHost.addTab(tabHost
				.newTabSpec("news")
				.setIndicator("News")
				.setContent(
						new Intent(TabMainActivity.this, MainActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("topic").setIndicator("Topic")
				.setContent(new Intent(this, MainActivity.class)));
		radioGroup = (RadioGroup) this.findViewById(utils
				.getViewId(R.id.radiogroup));
		radioGroup.setOnCheckedChangeListener(checkedChangeListener);

		// The indicator is created in code, not in the layout. Its own width later serves as the
		// second tab's offset, so the slide distance equals the image width.
		img = new ImageView(this);
		img.setImageResource(utils
				.getDrawableId(R.drawable.tab));
		bottom_layout.addView(img);

	}

	/**
	 * 单选按钮选择变化
	 */
	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			if (checkedId == utils
					.getViewId(R.id.radio_item1)) {
				tabHost.setCurrentTabByTag("news");
				moveFrontBackgrounp(img, startLeft, 0, 0, 0);
				startLeft = 0;
			} else if (checkedId == utils
					.getViewId(R.id.radio_item2)) {
				tabHost.setCurrentTabByTag("topic");
				// Example: with a 120 px wide image, choosing the second tab slides the indicator
				// from 0 to 120 and stores 120. Choosing the first tab again slides it from 120
				// back to 0.
				moveFrontBackgrounp(img, startLeft, img.getWidth(), 0, 0);
				startLeft = img.getWidth();
			}
		}

	};

	public static void moveFrontBackgrounp(View v, int startX, int toX,
			int startY, int toY) {
		TranslateAnimation anim = new TranslateAnimation(startX, toX, startY,
				toY);
		anim.setDuration(200L); // 动画持续时间
		// A TranslateAnimation only moves the drawing, not the view. fillAfter keeps the indicator
		// drawn at toX after the 200 ms run; without it the indicator would jump back to its
		// layout position.
		anim.setFillAfter(true);
		// 执行动画
		v.startAnimation(anim);
	}

}
