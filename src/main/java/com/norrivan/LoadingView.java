/*
 * Splash screen that InfoView shows as its first child: a full-size layout with a solid background
 * color and the logo centered.
 */
package com.norrivan;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import zzz.zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz.R;

public class LoadingView extends RelativeLayout {

	public LoadingView(Context context) {
		super(context);
		setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.FILL_PARENT));
		setBackgroundDrawable(new ColorDrawable(0xffF6F6F6));
		ImageView iv = new ImageView(context);
		// The logo is set as the background, so with wrap_content the image view takes the
		// drawable's own size.
		iv.setBackgroundResource(R.drawable.logo);
		LayoutParams lp = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		addView(iv, lp);
	}
	
}
