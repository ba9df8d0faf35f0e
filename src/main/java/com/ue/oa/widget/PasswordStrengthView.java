/*
 * Shows a password strength meter made of five bars and a label, inflated from
 * setting_password_strength. strength(n) first greys all five bars. It then colours the first n
 * bars green and sets the matching label. SearchEditText calls it after each edit with the score
 * from CheckSecurity.
 */
package com.ue.oa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ue.jsyc.R;
import com.ue.oa.util.ResourceUtils;

public class PasswordStrengthView extends LinearLayout {

	private static ResourceUtils utils = ResourceUtils.getInstance();
	View myView;

	/**
	 * Only the XML constructor exists, so this view is meant to be declared in a layout.
	 */
	public PasswordStrengthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = LayoutInflater.from(context);
		// Inflating with a null parent means the layout_* attributes on the inflated root are not
		// applied.
		myView = mInflater.inflate(utils.getLayoutId(R.layout.setting_password_strength), null);
		addView(myView);
	}

	/**
	 * Each call repaints from scratch, so a lower score after a higher one leaves no stale green
	 * bars.
	 */
	public void strength(int strengthNumber) {
		
		TextView textView = (TextView)(myView.findViewById(utils.getViewId(R.id.textViewMark)));
		
		// All five bars go grey first. The cases below then only colour the bars that should be
		// green.
		myView.findViewById(utils.getViewId(R.id.view1)).setBackgroundColor(getResources().getColor(utils.getColorId(R.color.gray_min)));
		myView.findViewById(utils.getViewId(R.id.view2)).setBackgroundColor(getResources().getColor(utils.getColorId(R.color.gray_min)));
		myView.findViewById(utils.getViewId(R.id.view3)).setBackgroundColor(getResources().getColor(utils.getColorId(R.color.gray_min)));
		myView.findViewById(utils.getViewId(R.id.view4)).setBackgroundColor(getResources().getColor(utils.getColorId(R.color.gray_min)));
		myView.findViewById(utils.getViewId(R.id.view5)).setBackgroundColor(getResources().getColor(utils.getColorId(R.color.gray_min)));

		// n from 1 to 5 colours bars view1 through view n and picks one of five labels. Any other
		// value, such as 0 from CheckSecurity, leaves every bar grey and the label text unchanged.
		switch (strengthNumber) {
		case 1:
			myView.findViewById(utils.getViewId(R.id.view1)).setBackgroundColor(
					getResources().getColor(utils.getColorId(R.color.oa_green)));
			textView.setText(utils.getStringId(R.string.pwd_simple));
			break;
		case 2:
			myView.findViewById(utils.getViewId(R.id.view1)).setBackgroundColor(
					getResources().getColor(utils.getColorId(R.color.oa_green)));
			myView.findViewById(utils.getViewId(R.id.view2)).setBackgroundColor(
					getResources().getColor(utils.getColorId(R.color.oa_green)));
			textView.setText(utils.getStringId(R.string.pwd_general));
			break;
		case 3:
			myView.findViewById(utils.getViewId(R.id.view1)).setBackgroundColor(
					getResources().getColor(utils.getColorId(R.color.oa_green)));
			myView.findViewById(utils.getViewId(R.id.view2)).setBackgroundColor(
					getResources().getColor(utils.getColorId(R.color.oa_green)));
			myView.findViewById(utils.getViewId(R.id.view3)).setBackgroundColor(
					getResources().getColor(utils.getColorId(R.color.oa_green)));
			textView.setText(utils.getStringId(R.string.pwd_medium));
			break;
		case 4:
			myView.findViewById(utils.getViewId(R.id.view1)).setBackgroundColor(
					getResources().getColor(utils.getColorId(R.color.oa_green)));
			myView.findViewById(utils.getViewId(R.id.view2)).setBackgroundColor(
					getResources().getColor(utils.getColorId(R.color.oa_green)));
			myView.findViewById(utils.getViewId(R.id.view3)).setBackgroundColor(
					getResources().getColor(utils.getColorId(R.color.oa_green)));
			myView.findViewById(utils.getViewId(R.id.view4)).setBackgroundColor(
					getResources().getColor(utils.getColorId(R.color.oa_green)));
			textView.setText(utils.getStringId(R.string.pwd_complex));
			break;
		case 5:
			myView.findViewById(utils.getViewId(R.id.view1)).setBackgroundColor(
					getResources().getColor(utils.getColorId(R.color.oa_green)));
			myView.findViewById(utils.getViewId(R.id.view2)).setBackgroundColor(
					getResources().getColor(utils.getColorId(R.color.oa_green)));
			myView.findViewById(utils.getViewId(R.id.view3)).setBackgroundColor(
					getResources().getColor(utils.getColorId(R.color.oa_green)));
			myView.findViewById(utils.getViewId(R.id.view4)).setBackgroundColor(
					getResources().getColor(utils.getColorId(R.color.oa_green)));
			myView.findViewById(utils.getViewId(R.id.view5)).setBackgroundColor(
					getResources().getColor(utils.getColorId(R.color.oa_green)));
			textView.setText(utils.getStringId(R.string.pwd_difficult));
			break;
		default:
			break;
		}
	}
}
