/*
 * Shows the cover on a white background until loadXML applies the cover section's image, scale
 * type and background colour.
 */
package com.norrivan;

import android.content.Context;
import android.widget.ImageView;

import java.util.Map;

/**
 * The book's cover: the image and background colour of style.xml's cover section.
 */
public class CoverView extends ImageView {

	public CoverView(Context context) {
		super(context);
		setBackgroundColor(0xffffffff);
	}

	/**
	 * Each key is applied on its own, so a missing key or section keeps the current setting.
	 * background-color must already be an Integer in the map, or the cast throws.
	 */
	public void loadXML(Map<String,Map<String,Object>> xml) {
		final Map<String,Object> m = xml.get("cover");
		if(m == null) return;
		if(m.get("cover-image") != null) setImageDrawable(AnUtil.getDrawable(m.get("cover-image").toString(), getContext()));
		if(m.get("scale-type") != null) setScaleType(AnUtil.getScaleTypeFromString(m.get("scale-type").toString()));
		if(m.get("background-color") != null) setBackgroundColor((Integer) m.get("background-color"));
	}
}
