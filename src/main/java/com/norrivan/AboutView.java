/*
 * Builds the about screen as a centred column: one text line made from the package manager's label
 * and version name, with the copyleft image below it.
 */
package com.norrivan;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zzz.zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz.R;

/**
 * The app's label and version as the manifest gives them, over the copyleft image.
 */
public class AboutView extends LinearLayout {

	public AboutView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(0xffF6F6F6);
		TextView text = new TextView(context);
		text.setTextColor(0xff202020);
		text.setTextSize(20);
		text.setGravity(Gravity.CENTER);
		// Any failure in the package lookup is only logged, so the view is still built, with an
		// empty text line above the image. On success a label NorriVan and version 1.0 read
		// "NorriVan\nVersion 1.0".
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			text.setText(info.applicationInfo.loadLabel(context.getPackageManager())+"\nVersion "+info.versionName);
		} catch (Throwable t) { t.printStackTrace(); }
		addView(text);
		ImageView iv = new ImageView(context);
		iv.setImageResource(R.drawable.copyleft);
		addView(iv);
	}
}
