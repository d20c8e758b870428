/*
 * Makes image buttons with a clear background that lights while pressed, unless a background is
 * passed in.
 */
package com.norrivan.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageButton;

public final class Buttons {

	public static ImageButton createImageButton(Context c, int image) {
		// A new state list is made for each call, so no two buttons share one drawable's pressed
		// state.
		return createImageButton(c, image, createButtonDrawable());
	}

	public static ImageButton createImageButton(Context c, int image, Drawable background) {
		ImageButton b = new ImageButton(c);
		b.setImageResource(image);
		b.setBackgroundDrawable(background);
		return b;
	}

	/**
	 * Clear, but lit while pressed.
	 */
	public static Drawable createButtonDrawable() {
		StateListDrawable d = new StateListDrawable();
		// The pressed entry comes first because a state list uses the first entry that matches,
		// and the empty set matches every state.
		d.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0x80ffffff));
		d.addState(new int[0], new ColorDrawable(0x00000000));
		return d;
	}
}
