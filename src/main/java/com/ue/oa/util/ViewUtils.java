/*
 * Sets visibility, backgrounds, icons and a size-dependent logo on views, translating every
 * drawable id through ResourceUtils first. The shared utils instance is read once when the class
 * initialises, so ResourceUtils.getInstance(Context) must have run before any method here is used.
 */
package com.ue.oa.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ue.asf.util.DensityUtils;
import com.ue.jsyc.R;

public class ViewUtils {
	private static ResourceUtils utils = ResourceUtils.getInstance();
	
	public static void hideView(View view, boolean hide) {
		if (view != null) {
			view.setVisibility(hide ? View.VISIBLE : View.GONE);
		}
	}
	
	public static void hideView(View view) {
		hideView(view, true);
	}
	
	public static void setBg(Context context,View view) {
		int drawableId = utils.getDrawableId(R.drawable.common_plugin_titlebar_btn_selector);
		Drawable d = context.getResources().getDrawable(drawableId);
		view.setBackgroundDrawable(d);
	}
	
	public static void setTextIcon(Context context,ImageButton view, int resId) {
		setTextIcon(context,view, resId, 7);
	}
	
	/**
	 * The padding is given in dp, converted to pixels and applied equally to all four sides.
	 * Nothing happens if context or view is null.
	 */
	public static void setTextIcon(Context context,ImageButton view, int resId,int padding) {
		if (context != null && view != null) {
			view.setImageResource(utils.getDrawableId(resId));
			int px = DensityUtils.dip2px(context, padding);
			view.setPadding(px, px, px, px);
		}
	}
	
	public static void setIcon(Context context,ImageButton view, int resId) {
		if (context != null && view != null) {
			view.setImageResource(utils.getDrawableId(resId));
		}
	}
	/**
	 * Picks a logo and returns a height from the screen height in pixels: above 1200 gives 300,
	 * above 900 gives 200, and anything else gives 100. For example, a 1080-pixel screen gets 200
	 * and logo_shj_03.
	 */
	public static int setHeight(Context context,ImageView loginIcon){
		float heightPixels = context.getResources().getDisplayMetrics().heightPixels;
		int height = 100;
		int resid=utils.getDrawableId(R.drawable.logo_shj_02);
		if (heightPixels>1200) {
			height = 300;
			resid=utils.getDrawableId(R.drawable.logo_shj_04);
		}else if(heightPixels>900){
			height = 200;
			resid=utils.getDrawableId(R.drawable.logo_shj_03);
		}
		loginIcon.setBackgroundResource(resid);
		return height;
	}
}
