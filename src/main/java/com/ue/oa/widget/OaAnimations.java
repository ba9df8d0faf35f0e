/*
 * Returns an Animation chosen by id from eight named constants, held in a shared static field.
 */
package com.ue.oa.widget;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class OaAnimations {

	static Animation animation;
	
	public static final int leftRotateRight = 0;
	public static final int rightRotateLeft = 1;
	public static final int topRotateBottom = 2;
	public static final int bottomRotateTop = 3;
	
	public static final int leftTransitionRight = 4;
	public static final int rightTransitionLeft = 5;
	public static final int topTransitionBottom = 6;
	public static final int bottomTransitionTop = 7;
	
	public static Animation getRandomAnimation(int animationId){
		// Only leftRotateRight builds anything: a 0 to 90 degree turn about the centre, over 1000
		// ms, held at the end. Any other id returns the last animation built, or null if none has
		// been built yet.
		switch (animationId) {
		case leftRotateRight:
			animation = new RotateAnimation(0, 90, Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
			animation.setDuration(1000);
			animation.setFillAfter(true);
			break;

		default:
			break;
		}
		return animation;
		
	}
}
