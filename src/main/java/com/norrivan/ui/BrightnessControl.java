/*
 * Builds a dialog holding only a seek bar, which starts at the window's current brightness and
 * writes each change straight back to the window's attributes.
 */
package com.norrivan.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.WindowManager;
import android.widget.SeekBar;

/**
 * A dialog whose bar sets the screen brightness of the activity's window.
 */
public final class BrightnessControl {
	private static final int MIN = 5, MAX = 100; // percent; kept above 0 so the screen stays lit

	public static Dialog mkPopup(final Activity a) {
		final Dialog d = new Dialog(a);
		d.setTitle("Brightness");
		final SeekBar bar = new SeekBar(a);
		bar.setMax(MAX - MIN);
		float now = a.getWindow().getAttributes().screenBrightness;
		// The bar runs from 0 to 95 for 5 to 100 percent. A negative brightness, meaning the
		// window follows the system setting, starts the bar at the top. A brightness of 0.5 starts
		// it at 50 - 5 = 45, and progress 45 writes back (45 + 5) / 100 = 0.5.
		bar.setProgress(now < 0 ? MAX - MIN : Math.round(now * 100) - MIN);
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
				WindowManager.LayoutParams lp = a.getWindow().getAttributes();
				lp.screenBrightness = (progress + MIN) / 100f;
				a.getWindow().setAttributes(lp);
			}
			@Override public void onStartTrackingTouch(SeekBar s) { }
			@Override public void onStopTrackingTouch(SeekBar s) { }
		});
		d.setContentView(bar);
		return d;
	}
}
