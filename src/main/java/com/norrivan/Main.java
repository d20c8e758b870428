/*
 * Runs a fullscreen reader activity that shows a loading child of InfoView while a background
 * thread loads the items and style through AnUtil. The thread waits until at least
 * SPLASH_SCREEN_DURATION has passed, then messages a Handler so onLoad fills the view on the
 * thread that built the activity. onLoad restores the saved chapter and scroll position and only
 * then sets loaded, so onPause saves position only after that restore. The options menu dispatches
 * on item titles.
 */
package com.norrivan;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

import com.norrivan.ui.BrightnessControl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zzz.zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz.R;

public class Main extends Activity implements Runnable{
	private static final int SPLASH_SCREEN_DURATION = 500; // milliseconds
	private static final int OPTION_BUTTON_COLOR = 0xff666666;
	private static final int FADE_DURATION = 1500; // milliseconds

	public static final boolean FREE = false;
	public static final String SAVED_STATE_PREFS = "persistent_state";
	
	public static boolean DISABLE_TTS = false;
	public static boolean SHOW_ABOUT = true;

	private InfoView infoView = null;
	private List<InfoView.Item> data = new ArrayList<InfoView.Item>();
	private Map<String, Map<String, Object>> style = null;
	private boolean loaded = false;
	/**
	 * Built with this activity as its Runnable, so starting it executes run(); it is started only
	 * in onCreate.
	 */
	private Thread thread = new Thread(this);

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Hide title and status bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		getWindow().setBackgroundDrawable(null);
		// Set global variables
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Hands the screen size in pixels to AnUtil before any view is created.
		AnUtil.setScale(dm.widthPixels, dm.heightPixels);

		// Create the content view for the single view mode
		infoView = new InfoView(this);
		// Create fade animations for switching views
		AlphaAnimation outa = new AlphaAnimation(1.0f, 0.0f);
		AlphaAnimation ina  = new AlphaAnimation(0.0f, 1.0f);
		ina.setDuration(FADE_DURATION);	
		outa.setDuration(FADE_DURATION);
		infoView.setInAnimation(ina);
		infoView.setOutAnimation(outa);
		// The loading child stays on screen until onLoad populates the view; the fade animations
		// set above apply when the displayed child changes.
		infoView.setDisplayedChild(InfoView.LOADING_VIEW);
		setContentView(infoView);
	  
		// Started after setContentView, so the loading view is already shown while loading runs
		// off the main thread.
		thread.start();
	}
  
	/**
	 * Invoked only through the handler message. The style is applied before the items are
	 * populated, and the About entry is added after them. loadState comes after all items are in
	 * place, and loaded is set last.
	 */
	public void onLoad() {
		infoView.loadXML(style);
		infoView.populate(data);
		if(SHOW_ABOUT) {
			InfoView.DefaultItem item = new InfoView.DefaultItem();
			item.setName("About NorriVan");
			item.setURL(":about");
			infoView.addItem(item);
		}
		if(DISABLE_TTS)
			infoView.disableTTS();
		loadState();
		loaded = true;
	}

	@Override
	public void run() {
		long now = System.currentTimeMillis();
		System.out.println("@@@@@@ test 1");
		// These fields are written here on the worker thread and read by onLoad after the handler
		// message arrives.
		data = AnUtil.loadItems(this);
		System.out.println("@@@@@@ test 2");
		style = AnUtil.loadStyle(this);
		System.out.println("@@@@@@ test 3");

		// Keep the splash screen up for at least SPLASH_SCREEN_DURATION
		while(System.currentTimeMillis() - now < SPLASH_SCREEN_DURATION)
			Thread.yield();
		// handleMessage ignores the what value; the message only moves the call to onLoad onto the
		// handler's thread.
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread constructing the activity,
	 * normally the main thread.
	 */
	private Handler handler = new Handler() {
	    @Override 
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        onLoad();
	    }
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Before onLoad has restored the stored place there is nothing of the reader's to save.
		if(loaded) saveState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Called unconditionally, including when onLoad never ran.
		infoView.shutdown();
	}

	private void saveState() {
		SharedPreferences state = getSharedPreferences(SAVED_STATE_PREFS, MODE_PRIVATE);
		SharedPreferences.Editor editor = state.edit();
		
		int yscroll = infoView.getPageScrollY();
		int chpt = infoView.getChapter();
		
		editor.putInt("yscroll", yscroll);
		editor.putInt("chpt", chpt);
		
		// commit writes synchronously, so the position is stored before onPause returns.
		editor.commit();
	}

	private void loadState() {
		SharedPreferences state = getSharedPreferences(SAVED_STATE_PREFS, MODE_PRIVATE);
		// Both default to 0, so a first launch opens chapter 0 at the top.
		int yscroll = state.getInt("yscroll", 0);
		int chpt = state.getInt("chpt", 0);
		infoView.setPageScrollY(yscroll);
		infoView.setChapter(chpt);
	}

	// ============================= Options Menu ================================= 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		menu.add("Brightness");
		menu.add("Toggle Menubar");
		menu.add("Contents").setIcon(AnUtil.combine(new ColorDrawable(OPTION_BUTTON_COLOR), getResources().getDrawable(R.drawable.book_contents)));
		menu.add("Previous").setIcon(AnUtil.combine(new ColorDrawable(OPTION_BUTTON_COLOR), getResources().getDrawable(R.drawable.arrow_left)));
		menu.add("Next").setIcon(AnUtil.combine(new ColorDrawable(OPTION_BUTTON_COLOR), getResources().getDrawable(R.drawable.arrow_right)));
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Items are matched by title, so these strings must equal those added in
		// onCreateOptionsMenu exactly.
		final String text = item.getTitle().toString();
		
		if(text.equals("Brightness")) {
			BrightnessControl.mkPopup(this).show();
		} else	if(text.equals("Toggle Menubar")) {
			infoView.toggleMenubar();
		} else if(text.equals("Contents")) {
			infoView.setDisplayedChild(InfoView.LIST_VIEW);
		} else if(text.equals("Previous")) {
			infoView.prev();
		} else if(text.equals("Next")) {
			infoView.next();
		} else {
			// Returning false for unrecognised items lets the platform handle them.
			result = false;
		}
		return result;
	}
}
