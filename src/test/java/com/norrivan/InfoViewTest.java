/*
 * Drives InfoView inside a freshly launched Main for each test. The tests tap list rows or private
 * buttons, then check the displayed child, the URLs given to the web view, the busy dialog, the
 * speech engine and the search bar. Rows are 0 for the cover, 1 to 3 for chapters and 4 for about.
 */
package com.norrivan;

import static com.norrivan.App.click;
import static com.norrivan.App.field;
import static com.norrivan.App.lastUrl;
import static com.norrivan.App.tap;
import static com.norrivan.App.urls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWebView;

import zzz.zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz.R;

@RunWith(RobolectricTestRunner.class)
public class InfoViewTest {
	private static final String PAGES = "file:///android_asset/html_data/";
	private ActivityController<Main> main;
	private InfoView v;

	@Before
	public void start() throws Exception {
		main = App.launch();
		v = App.infoView(main.get());
	}

	@Test
	public void coverShowsItsStyleAndATapOpensTheList() throws Exception {
		CoverView c = field(v, "coverView");
		// Image, scale type and background come from the cover section; a tap on the cover
		// switches to the list.
		assertEquals(320, ((BitmapDrawable) c.getDrawable()).getBitmap().getWidth());
		assertEquals(ImageView.ScaleType.CENTER_INSIDE, c.getScaleType());
		assertEquals(0xff783232, ((ColorDrawable) c.getBackground()).getColor());
		c.performClick();
		assertEquals(InfoView.LIST_VIEW, v.getDisplayedChild());
	}

	@Test
	public void chaptersLoadTheirPagesWithScriptAndStyle() throws Exception {
		XList list = field(v, "xlist");
		// The row layout is child 0 of the list, so this is the second row; its size and colour
		// show that the contents style reached it.
		TextView row = (TextView) ((android.view.ViewGroup) list.getChildAt(0)).getChildAt(1);
		assertEquals(22f, row.getTextSize(), 0.01);
		assertEquals(0xff202020, row.getCurrentTextColor());
		assertEquals(0xfff6f6f6, ((ColorDrawable) list.getBackground()).getColor());

		tap(v, 1);
		assertEquals(InfoView.CONTENT_VIEW, v.getDisplayedChild());
		assertEquals(PAGES + "harbour.html", lastUrl(v));
		tap(v, 2); // no file attribute: its name gives the page
		assertEquals(PAGES + "Upstream.html", lastUrl(v));
		// Clearing the record first leaves only what the page-finished handling loads: the master
		// script, then the style script, in that order.
		urls(v).clear();
		App.pageLoaded(v);
		assertEquals(Arrays.asList(field(v, "MASTER_SCRIPT"), field(v, "STYLE_SCRIPT")), urls(v));
		tap(v, 0);
		assertEquals(InfoView.COVER_VIEW, v.getDisplayedChild());
	}

	@Test
	public void prevAndNextMoveOneEntryAndEndTheBusyDialog() throws Exception {
		Dialog busy = field(v, "busyDialog");
		tap(v, 1);
		click(v, "nextButton");
		// Moving between chapters shows the busy dialog until the page reports it has finished.
		assertTrue(busy.isShowing());
		assertEquals(PAGES + "Upstream.html", lastUrl(v));
		App.pageLoaded(v);
		assertFalse(busy.isShowing());
		// Two steps back go from Upstream to The Harbour to the cover, which needs no page, so the
		// dialog stays hidden.
		click(v, "prevButton");
		click(v, "prevButton");
		assertEquals(InfoView.COVER_VIEW, v.getDisplayedChild());
		click(v, "prevButton"); // at the first entry already
		assertEquals(0, v.getChapter());
		assertFalse(busy.isShowing());

		tap(v, 3);
		// From The Mill, next reaches the about entry, which also shows without a page load.
		click(v, "nextButton");
		assertEquals(InfoView.ABOUT_VIEW, v.getDisplayedChild());
		click(v, "nextButton"); // at the last entry already
		assertEquals(4, v.getChapter());
		assertFalse(busy.isShowing());
	}

	@Test
	public void contentsButtonShowsTheListAndBlanksThePage() throws Exception {
		tap(v, 1);
		// Leaving a chapter for the list also blanks the web view through loadData.
		click(v, "backButton");
		assertEquals(InfoView.LIST_VIEW, v.getDisplayedChild());
		ShadowWebView.LoadData blank = shadowOf(App.web(v)).getLastLoadData();
		assertEquals("", blank.data);
	}

	@Test
	public void aboutShowsLabelVersionAndCopyleft() throws Exception {
		tap(v, 4);
		assertEquals(InfoView.ABOUT_VIEW, v.getDisplayedChild());
		AboutView about = field(v, "aboutView");
		assertEquals("NorriVan\nVersion 1.0", ((TextView) about.getChildAt(0)).getText().toString());
		ImageView logo = (ImageView) about.getChildAt(1);
		assertEquals(R.drawable.copyleft, shadowOf(logo.getDrawable()).getCreatedFromResId());
		about.performClick();
		assertEquals(InfoView.LIST_VIEW, v.getDisplayedChild());
	}

	@Test
	public void webLinksOpenOutsideAndFileLinksStay() throws Exception {
		Main main = (Main) v.getContext();
		android.webkit.WebViewClient client = shadowOf(App.web(v)).getWebViewClient();
		// http and https links return true and are handed to an ACTION_VIEW intent; asset file
		// URLs return false, so the web view loads them itself. getNextStartedActivity removes
		// what it returns, so the null check shows no intent was sent for the file link.
		assertTrue(client.shouldOverrideUrlLoading(App.web(v), "https://example.org/boats"));
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("https://example.org/boats", i.getDataString());
		assertFalse(client.shouldOverrideUrlLoading(App.web(v), PAGES + "Upstream.html"));
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(client.shouldOverrideUrlLoading(App.web(v), "http://example.org/"));
		assertEquals("http://example.org/", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void readAloudHandsEachPieceToTheEngineUntilStopped() throws Exception {
		tap(v, 1);
		TextToSpeech tts = field(field(v, "synth"), "tts");
		ShadowTextToSpeech engine = shadowOf(tts);
		// The engine is used only after its init listener reports SUCCESS, which the test calls by
		// hand.
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		ImageButton button = field(v, "speechButton");
		// Starting speech swaps in the mute icon and asks the page for the first piece through
		// syn().
		button.performClick();
		assertEquals(R.drawable.mute_speech, shadowOf(button.getDrawable()).getCreatedFromResId());
		assertEquals("javascript:syn()", lastUrl(v));
		// The page hands each piece back through Ext's setutt, which speaks it; the engine's done
		// report then asks for the next piece with nextutt().
		ext("setutt", "The boat came in at dawn.");
		assertEquals("The boat came in at dawn.", engine.getLastSpokenText());
		engine.getUtteranceProgressListener().onDone("The boat came in at dawn.");
		assertEquals("javascript:nextutt()", lastUrl(v));
		button.performClick();
		assertTrue(engine.isStopped());
		assertEquals(R.drawable.speech, shadowOf(button.getDrawable()).getCreatedFromResId());

		button.performClick();
		// After the page reports the end with endsyn, a late done report loads nothing.
		ext("endsyn");
		shadowOf(Looper.getMainLooper()).idle(); // the page thread hands endsyn on to the UI thread
		urls(v).clear();
		engine.getUtteranceProgressListener().onDone("The boat came in at dawn.");
		assertTrue(urls(v).isEmpty());
		main.pause().stop().destroy();
		assertTrue(engine.isShutdown());
	}

	/**
	 * Looks up a public Ext method that takes no argument or one String, and passes the array as
	 * its argument list.
	 */
	private void ext(String method, String... args) throws Exception {
		Object ext = shadowOf(App.web(v)).getJavascriptInterface("Ext");
		Method m = ext.getClass().getMethod(method, args.length == 0 ? new Class<?>[0] : new Class<?>[] { String.class });
		m.setAccessible(true);
		m.invoke(ext, (Object[]) args);
	}

	@Test
	public void findInPageSearchesWithTheFieldsTextKeptInItsString() throws Exception {
		tap(v, 1);
		LinearLayout bar = field(v, "searchBar");
		click(v, "searchButton");
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("javascript:resetSearch()", lastUrl(v));
		EditText field = field(v, "searchField");
		// The field holds it's a\b: one quote and one backslash.
		field.setText("it's a\\b");
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// The quote is escaped and the backslash doubled, so the text reaches searchNext as one
		// intact JavaScript string.
		assertEquals("javascript:searchNext('it\\'s a\\\\b')", lastUrl(v));
		bar.getChildAt(1).performClick();
		assertEquals("javascript:searchPrev('it\\'s a\\\\b')", lastUrl(v));
		bar.getChildAt(2).performClick();
		assertEquals("javascript:searchNext('it\\'s a\\\\b')", lastUrl(v));
		// The search button toggles: a second press hides the bar and resets the search.
		click(v, "searchButton");
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals("javascript:resetSearch()", lastUrl(v));
	}
}
