/*
 * Four shared slide animations for switching views, each moving a view across one full parent
 * width.
 */
package com.norrivan.ui;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides for switching views: next comes in from the right and leaves to the left, prev the
 * other way.
 */
public final class Animations {
	private static final int DURATION = 300; // milliseconds

	public static final Animation nextInAnimation = slide(1f, 0f);
	public static final Animation nextOutAnimation = slide(0f, -1f);
	public static final Animation prevInAnimation = slide(-1f, 0f);
	public static final Animation prevOutAnimation = slide(0f, 1f);

	/**
	 * Offsets are fractions of the parent's width, so 1f starts a view one parent width to the
	 * right and -1f ends it one width to the left; there is no vertical movement.
	 */
	private static Animation slide(float fromX, float toX) {
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
		a.setDuration(DURATION);
		return a;
	}
}
