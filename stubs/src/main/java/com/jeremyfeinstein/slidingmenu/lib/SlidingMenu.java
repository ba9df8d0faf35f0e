// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu, not served by any
// registry): a frame holding the content pane above a left menu and a right (secondary) menu.
// Showing a menu slides the content aside and makes that menu visible; no drag gestures.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private static final int SHOWING_CONTENT = 0;
	private static final int SHOWING_MENU = 1;
	private static final int SHOWING_SECONDARY = 2;

	private FrameLayout menuFrame;
	private FrameLayout secondaryFrame;
	private FrameLayout contentFrame;
	private int mode = LEFT;
	private int showing = SHOWING_CONTENT;
	private int behindOffset;
	private int shadowWidth;
	private int shadowDrawable;
	private int secondaryShadowDrawable;
	private float fadeDegree;
	private int touchModeAbove = TOUCHMODE_MARGIN;

	public SlidingMenu(Context context) {
		super(context);
		menuFrame = new FrameLayout(context);
		secondaryFrame = new FrameLayout(context);
		contentFrame = new FrameLayout(context);
		addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		addView(secondaryFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		update();
	}

	public void setContent(View view) {
		contentFrame.removeAllViews();
		contentFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		menuFrame.removeAllViews();
		menuFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int res) {
		setMenu(LayoutInflater.from(getContext()).inflate(res, null));
	}

	public void setSecondaryMenu(View view) {
		secondaryFrame.removeAllViews();
		secondaryFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setSecondaryMenu(int res) {
		setSecondaryMenu(LayoutInflater.from(getContext()).inflate(res, null));
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setShadowDrawable(int resId) {
		this.shadowDrawable = resId;
	}

	public void setSecondaryShadowDrawable(int resId) {
		this.secondaryShadowDrawable = resId;
	}

	public void setShadowWidthRes(int resId) {
		this.shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	/**
	 * The width of content that stays in view while a menu is open.
	 */
	public void setBehindOffsetRes(int resId) {
		this.behindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) menuFrame.getLayoutParams()).rightMargin = behindOffset;
		((LayoutParams) secondaryFrame.getLayoutParams()).leftMargin = behindOffset;
		requestLayout();
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	/**
	 * True while either menu is open.
	 */
	public boolean isMenuShowing() {
		return showing != SHOWING_CONTENT;
	}

	public boolean isSecondaryMenuShowing() {
		return showing == SHOWING_SECONDARY;
	}

	public void showContent() {
		showing = SHOWING_CONTENT;
		update();
	}

	public void showMenu() {
		if (mode != RIGHT) {
			showing = SHOWING_MENU;
			update();
		}
	}

	public void showSecondaryMenu() {
		if (mode == LEFT_RIGHT || mode == RIGHT) {
			showing = mode == RIGHT ? SHOWING_MENU : SHOWING_SECONDARY;
			update();
		}
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void update() {
		boolean right = showing == SHOWING_SECONDARY || (showing == SHOWING_MENU && mode == RIGHT);
		menuFrame.setVisibility(showing == SHOWING_MENU && !right ? VISIBLE : GONE);
		secondaryFrame.setVisibility(right ? VISIBLE : GONE);
		post(new Runnable() {
			@Override
			public void run() {
				int shift = Math.max(getWidth() - behindOffset, 0);
				contentFrame.setTranslationX(showing == SHOWING_CONTENT ? 0 : (secondaryFrame.getVisibility() == VISIBLE ? -shift : shift));
			}
		});
	}
}
