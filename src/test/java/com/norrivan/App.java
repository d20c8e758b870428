/*
 * Launches Main through Robolectric, waits out its startup thread and reaches InfoView's private
 * views, list rows and recorded URLs by field name.
 */
package com.norrivan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

/** Starts Main as Android does and reaches the views it builds. */
final class App {
	static ActivityController<Main> launch() throws Exception {
		// setup runs the activity through create, start and resume. The join waits for the thread
		// Main starts, and idling the main looper then runs what that thread posted, so the views
		// are ready on return.
		ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup();
		((Thread) field(c.get(), "thread")).join();
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	static InfoView infoView(Main m) throws Exception {
		return (InfoView) field(m, "infoView");
	}

	/** Taps row i of the contents list. */
	static void tap(InfoView v, int i) throws Exception {
		// Child 0 of the list is its row layout, so row i is the i-th entry added, and
		// performClick goes through its tap listener.
		ViewGroup rows = (ViewGroup) ((ViewGroup) field(v, "xlist")).getChildAt(0);
		rows.getChildAt(i).performClick();
	}

	static WebView web(InfoView v) throws Exception {
		return field(v, "webView");
	}

	static List<String> urls(InfoView v) throws Exception {
		// Works only while RecordingWebView is the shadow in use for WebView; otherwise the cast
		// fails.
		return ((RecordingWebView) Shadow.extract(web(v))).urls;
	}

	static String lastUrl(InfoView v) throws Exception {
		List<String> u = urls(v);
		// Throws if no URL has been loaded since the list was last cleared.
		return u.get(u.size() - 1);
	}

	/** The page reports that it has started and finished loading. */
	static void pageLoaded(InfoView v) throws Exception {
		WebView w = web(v);
		shadowOf(w).getWebViewClient().onPageStarted(w, w.getUrl(), null);
		shadowOf(w).getWebViewClient().onPageFinished(w, w.getUrl());
	}

	static void click(InfoView v, String name) throws Exception {
		((View) field(v, name)).performClick();
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses. A wrong
		// target type surfaces as a ClassCastException where the result is assigned.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}
}
