/*
 * Starts Main and checks the contents it builds, the effect of the disable-tts flag, the options
 * menu items, and how the reading place is saved and restored across activity starts.
 */
package com.norrivan;

import static com.norrivan.App.field;
import static com.norrivan.App.lastUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void startFillsTheListAndShowsTheCover() throws Exception {
		InfoView v = App.infoView(App.launch().get());
		ViewGroup rows = (ViewGroup) ((ViewGroup) field(v, "xlist")).getChildAt(0);
		// The cover, three chapters and the about entry; the println calls only write to the test
		// output.
		String[] names = { "Cover", "The Harbour", "Upstream", "The Mill", "About NorriVan" };
		assertEquals(names.length, rows.getChildCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) rows.getChildAt(i)).getText().toString());
			System.out.println("Contents " + i + ": " + names[i]);
		}
		System.out.println("Showing: " + v.getCurrentView().getClass().getSimpleName());
		assertEquals(InfoView.COVER_VIEW, v.getDisplayedChild());
		assertTrue(v.getCurrentView() instanceof CoverView);
		assertTrue(((View) field(v, "speechButton")).getParent() != null);
	}

	@Test
	public void disableTtsRemovesTheSpeechButton() throws Exception {
		// Built by hand instead of with App.launch, so the flag can be set after the startup
		// thread ends but before the looper runs the UI work it posted.
		ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup();
		((Thread) field(c.get(), "thread")).join();
		Main.DISABLE_TTS = true; // as style.xml's disable-tts="true" leaves it
		shadowOf(Looper.getMainLooper()).idle();
		// Reset at once, so the static flag does not reach later tests.
		Main.DISABLE_TTS = false;
		assertNull(((View) field(App.infoView(c.get()), "speechButton")).getParent());
	}

	@Test
	public void optionsMenuSetsBrightnessTogglesTheHeaderAndMoves() throws Exception {
		Main main = App.launch().get();
		InfoView v = App.infoView(main);
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);

		main.onOptionsItemSelected(menu.findMenuItem("Brightness"));
		// The dialog's content is the seek bar alone; progress 45 plus the 5 percent floor gives
		// 0.5.
		ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		((SeekBar) content.getChildAt(0)).setProgress(45);
		assertEquals(0.5f, main.getWindow().getAttributes().screenBrightness, 0.001);

		View header = field(v, "header");
		main.onOptionsItemSelected(menu.findMenuItem("Toggle Menubar"));
		assertEquals(View.GONE, header.getVisibility());
		main.onOptionsItemSelected(menu.findMenuItem("Toggle Menubar"));
		assertEquals(View.VISIBLE, header.getVisibility());

		// From the cover, Next loads the first chapter, and Previous then returns to the cover.
		main.onOptionsItemSelected(menu.findMenuItem("Next"));
		assertEquals("file:///android_asset/html_data/harbour.html", lastUrl(v));
		main.onOptionsItemSelected(menu.findMenuItem("Previous"));
		assertEquals(InfoView.COVER_VIEW, v.getDisplayedChild());
		main.onOptionsItemSelected(menu.findMenuItem("Contents"));
		assertEquals(InfoView.LIST_VIEW, v.getDisplayedChild());
	}

	@Test
	public void readingPlaceIsKeptAcrossStarts() throws Exception {
		ActivityController<Main> first = App.launch();
		InfoView v = App.infoView(first.get());
		App.tap(v, 2);
		App.web(v).scrollTo(0, 120);
		// Pausing stores the chapter and scroll offset that the next launch restores; the offset
		// is applied only after the restored page finishes loading.
		first.pause();

		v = App.infoView(App.launch().get());
		assertEquals(InfoView.CONTENT_VIEW, v.getDisplayedChild());
		assertEquals("file:///android_asset/html_data/Upstream.html", lastUrl(v));
		App.pageLoaded(v);
		assertEquals("javascript:window.scrollTo(0,120);", lastUrl(v));
		// next moves on from the restored chapter, so the selection was restored as well as the
		// page.
		v.next();
		assertEquals("file:///android_asset/html_data/mill.html", lastUrl(v));

		ActivityController<Main> early = Robolectric.buildActivity(Main.class).setup();
		early.pause(); // left while the splash is still up
		((Thread) field(early.get(), "thread")).join();
		v = App.infoView(App.launch().get());
		assertEquals("file:///android_asset/html_data/Upstream.html", lastUrl(v));
	}
}
