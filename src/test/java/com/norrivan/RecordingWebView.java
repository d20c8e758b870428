/*
 * Records each URL given to loadUrl, then passes it to Robolectric's own handling, so the last
 * loaded URL is still tracked there.
 */
package com.norrivan;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Keeps every URL a WebView is given, where Robolectric keeps only the last. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
	/**
	 * Tests clear this list to see only the loads that follow.
	 */
	final List<String> urls = new ArrayList<String>();

	@Implementation
	protected void loadUrl(String url) {
		urls.add(url);
		super.loadUrl(url);
	}
}
