/*
 * A chapter reader built as a ViewAnimator with five children (loading screen, cover, chapter
 * list, page view, about screen) switched by index, so the addView order in the constructor must
 * match the *_VIEW constants. The items list runs parallel to the rows of xlist. populate, addItem
 * and clearItems change both together, and the index xlist reports to itemSelected picks the Item
 * whose URL decides which child is shown or which page the WebView loads. Page scripts call back
 * through the Ext bridge, which drives text-to-speech one utterance at a time. The WebView client
 * injects the shared script and stylesheet after each load and applies a pending scroll position.
 */
package com.norrivan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.norrivan.ui.Animations;
import com.norrivan.ui.BusyDialog;
import com.norrivan.ui.Buttons;
import com.norrivan.ui.Gradients;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zzz.zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz.R;

public class InfoView extends ViewAnimator implements XList.ListSelectionListener {
    private SpeechSynth synth;
    
    /**
     * SEARCH_NEXT and SEARCH_PREV choose the direction in localSearch. They overlap numerically
     * with the child indices, which are a separate set of values.
     */
    public final static int SEARCH_NEXT = 1, SEARCH_PREV = 2, LOADING_VIEW = 0,COVER_VIEW = 1,LIST_VIEW = 2,CONTENT_VIEW = 3,ABOUT_VIEW = 4;
    private XList xlist;
    private WebView webView;
    private EditText searchField;
    private LinearLayout header, pageView, searchBar;
    private CoverView coverView;
    private AboutView aboutView;
    
    private ImageButton backButton, prevButton, nextButton, speechButton, searchButton;
    
    private BusyDialog busyDialog;
    private Drawable headerDrawable;
    private int titleSize = 18, titleColor = 0xffffffff, searchBarColor = 0xff707070;
    /**
     * Both paths resolve against the loaded page's URL, so for pages under html_data they point at
     * sibling js and css folders.
     */
    private static final String JS_URL = "../js/main.js",CSS_URL = "../css/master.css";
    /**
     * This and STYLE_SCRIPT run after each page load; each appends a script or stylesheet element
     * to the page head.
     */
    private static final String  MASTER_SCRIPT = "javascript:(function() { var script=document.createElement('script');script.type='text/javascript';script.src='"+JS_URL+"';document.getElementsByTagName('head').item(0).appendChild(script);})()";
    private static final String  STYLE_SCRIPT = "javascript:(function() { var fileref=document.createElement('link');fileref.rel='stylesheet';fileref.type='text/css';fileref.href='"+CSS_URL+"';document.getElementsByTagName('head')[0].appendChild(fileref);})()";
    private static final String  COPY_SCRIPT = "javascript:(function() { var p=document.getElementById('copyleft_notice');if(!p){p = document.createElement('p');p.id = 'copyleft_notice';p.innerHTML = \"<center><a rel='license' href='http://creativecommons.org/licenses/by-nc-nd/3.0/'><img alt='Creative Commons License' style='border-width:0' src='file:///android_asset/img/cc' /></a><br /><span style='font-size:12px;font-weight:bold;'>This content is <a rel='license' href='http://creativecommons.org/licenses/by-nc-nd/3.0/'>Creative Commons</a> licensed</span></center>\";}else{p.parentNode.removeChild(p);}document.getElementsByTagName('body')[0].appendChild(p);})()";
    
	/**
	 * Entry i matches row i of xlist. Entry 0 is the cover item added by the constructor.
	 */
	private List<Item> items;
	/**
	 * True while reading aloud. Each finished utterance asks the page for the next one only while
	 * this holds.
	 */
	private boolean isSpeaking;
	/**
	 * Pending scroll offset. onPageFinished applies it once and resets it to 0; 0 means nothing is
	 * pending.
	 */
	private int pageScrollY = 0;
	public interface Item {
		String getName();
		String getTitle();
		String getURL();
		void setName(String name);
		void setURL(String url);
		void setTitle(String title);
	}
	public static class DefaultItem implements Item {
		private String name, title, url;
		/**
		 * All fields start as empty strings, so loaders can test getURL().equals("") without a
		 * null check.
		 */
		public DefaultItem() { this.name=this.url=this.title=""; }
		@Override  public String getName() { return name; }
		@Override  public String getTitle() { return title; }
		@Override  public String getURL() { return url; }
		@Override	public void setURL(String url) { this.url = url; }
		@Override   public void setName(String name) { this.name = name; }
		@Override   public void setTitle(String title) { this.title = title; }
	}
	public InfoView(Context context) {
		super(context);
		isSpeaking = false;
		items = new ArrayList<Item>();
		headerDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, Gradients.GRAY);

		SpeechSynth.SpeechListener speechListener = new SpeechSynth.SpeechListener() {
			@Override
			public void onSpeechComplete(String utterance) {
				// The page supplies text through Ext.setutt; each completed utterance requests the
				// next through nextutt until speech is toggled off or the page calls endsyn.
				if(isSpeaking) {
					webView.loadUrl("javascript:nextutt()");
				}
			}
		};
		synth = new SpeechSynth(context, speechListener);
		xlist = new XList(context);
		webView = new WebView(context);
		header = new LinearLayout(context);
		pageView = new LinearLayout(context);
		searchBar = new LinearLayout(context);
		busyDialog = new BusyDialog(context);
		
		header.setOrientation(LinearLayout.HORIZONTAL);
		searchBar.setOrientation(LinearLayout.HORIZONTAL);
		
		pageView.setOrientation(LinearLayout.VERTICAL);
		header.setPadding(0, 0, 0, 0);
		backButton = Buttons.createImageButton(context, R.drawable.book_contents);
		backButton.setOnClickListener(backButtonListener);
		header.addView(backButton);
		
		prevButton = Buttons.createImageButton(context, R.drawable.arrow_left);
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prev();
			}
		});
	
		nextButton = Buttons.createImageButton(context, R.drawable.arrow_right);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next();
			}
		});
		
		header.addView(prevButton);
		header.addView(nextButton);
		
		speechButton = Buttons.createImageButton(context, R.drawable.speech);
		speechButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning speech on swaps the icon and starts the page script syn(). Turning it
				// off restores the icon and stops the synth.
				isSpeaking = !isSpeaking;
				if(isSpeaking) {
					speechButton.setImageResource(R.drawable.mute_speech);
					webView.loadUrl("javascript:syn()");
				}else {
					stopSpeaking();
				}
			}
		});
		
		searchButton = Buttons.createImageButton(context, R.drawable.search);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// resetSearch runs both when the bar is shown and when it is hidden.
				searchBar.setVisibility(searchBar.isShown()?View.GONE:View.VISIBLE);
				webView.loadUrl("javascript:resetSearch()");
			}
		});
		
		LinearLayout.LayoutParams spp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		spp.height = 0;
		final View sp = new View(context);
		sp.setVisibility(View.INVISIBLE);
		header.addView(sp, spp);
		header.addView(speechButton);
		header.addView(searchButton);
		header.setBackgroundDrawable(headerDrawable);
		searchBar.setVisibility(View.GONE);
		searchBar.setBackgroundColor(searchBarColor);
		
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 3);
		// The search field is the bar's only weighted child, so it fills whatever width the two
		// arrow buttons leave.
		llp.weight = 0.5f;
		searchField = new EditText(context);
		searchField.setSingleLine(true);
		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent e) {
				// Fires only on a real Enter key event; editor actions that arrive with a null
				// event do nothing. Returning false lets default handling continue.
				if(e!=null && e.getKeyCode()==KeyEvent.KEYCODE_ENTER) localSearch(SEARCH_NEXT);
				return false;
			}
		});
		
		searchBar.addView(searchField,llp);
		
		ImageButton lbtn = Buttons.createImageButton(context,R.drawable.find_prev,Buttons.createButtonDrawable());
		lbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				localSearch(SEARCH_PREV);
			}
		});
		lbtn.setMinimumWidth(40);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT);
		searchBar.addView(lbtn,lp);
		
		ImageButton rbtn = Buttons.createImageButton(context,R.drawable.find_next,Buttons.createButtonDrawable());
		rbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				localSearch(SEARCH_NEXT);
			}
		});
		rbtn.setMinimumWidth(40);
		searchBar.addView(rbtn,lp);
		
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT, 
				Gravity.CENTER);
		
		pageView.addView(header);
		pageView.addView(searchBar);
		pageView.addView(webView, lp2);
		coverView = new CoverView(context);
		coverView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the cover moves forward to the list with the next-direction slide;
				// clicking the about view returns with the previous-direction slide.
				rAnim(InfoView.this);
				setDisplayedChild(LIST_VIEW);
			}
		});
		aboutView = new AboutView(context);
		aboutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lAnim(InfoView.this);
				setDisplayedChild(LIST_VIEW);
			}
		});
		
		// This order fixes the child indices that LOADING_VIEW through ABOUT_VIEW refer to.
		addView(new LoadingView(context));
		addView(coverView);
		addView(xlist);
		addView(pageView);
		addView(aboutView);
		setDisplayedChild(LOADING_VIEW);
		DefaultItem coverItem = new DefaultItem();
		coverItem.setName(getResources().getString(R.string.cover));
		// The ":cover" marker sends a selection of index 0 to the cover view instead of the
		// WebView.
		coverItem.setURL(":cover");
		addItem(coverItem);
		xlist.setListSelectionListener(this);
		
		webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginsEnabled(true);
        
        webView.setWebViewClient(new WebViewClient() {
        	@Override
        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		// Dismisses the busy dialog that prev and next show, as soon as the new page
        		// begins loading.
        		busyDialog.dismiss();
        	}
        	@Override
        	public void onPageFinished(WebView view,String url) {
        		// Re-injected on every finish because each load replaces the document. The pending
        		// scroll applies only to the page that finishes next.
        		webView.loadUrl(MASTER_SCRIPT);
        		webView.loadUrl(STYLE_SCRIPT);
        		if(pageScrollY!=0) webView.loadUrl("javascript:window.scrollTo(0,"+pageScrollY+");");
        		pageScrollY = 0;
        	}
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView v, String u) {
        	    // http and https links open in an external activity, and returning true keeps them
        	    // out of this WebView. All other URLs, including asset pages, load here.
        	    if (u != null && (u.startsWith("http:") || u.startsWith("https:"))) {
        	        v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(u)));
        	        return true;
        	    }
        	    return false;
        	}
        });
        
        // Page scripts reach WebScript through the global name Ext.
        webView.addJavascriptInterface(new WebScript(), "Ext");
	}

	public final void stopSpeaking() {
		speechButton.setImageResource(R.drawable.speech);
		synth.stop();
	}
	public void shutdown() {
		synth.shutdown();
	}
	

	private void localSearch(int action) {
		// Hides the keyboard before searching; an action other than the two SEARCH_ values sends
		// nothing.
		AnUtil.hideKeyboard(searchField);
		// escaped so the text stays inside the single-quoted JS string literal
		final String text = searchField.getText().toString().replace("\\", "\\\\").replace("'", "\\'");
		
		switch(action) {
		case SEARCH_NEXT:
			webView.loadUrl("javascript:searchNext('"+text+"')");
			break;
		case SEARCH_PREV:
			webView.loadUrl("javascript:searchPrev('"+text+"')");
			break;
		}
	}
	/**
	 * Bridge methods run on a WebView thread, not the UI thread, so endsyn posts its view changes
	 * to the UI thread.
	 */
	private final class WebScript {
		@JavascriptInterface public void setutt(String txt) {
			synth.speak(txt);
		}
		@JavascriptInterface public void endsyn() {
			System.out.println("endSpeech");
			post(new Runnable() {
				@Override
				public void run() {
					isSpeaking = false;
					stopSpeaking();
				}
			});
		}
		@JavascriptInterface public void print(String txt) {
			System.out.println(txt);
		}
	}
	
	public void populate(List<Item> data) {
		// Rows are appended in the same order as items, keeping the indexes of the two lists
		// aligned.
		items.addAll(data);
		for (Item d: data) xlist.add(d.getName());
	}
	public void addItem(Item it) {
		items.add(it);
		xlist.add(it.getName());
	}
	public void clearItems() {
		// This also removes the cover item the constructor added.
		items.clear();
		xlist.clear();
	}
	
	public int getPageScrollY() {
		// Returns the live offset of the current page; pass it to setPageScrollY before a reload
		// to restore the position.
		return webView.getScrollY();
	}
	/**
	 * Scrolls via script once the next page has finished loading, as it only takes effect on a
	 * loaded page.
	 */
	public void setPageScrollY(int y) {
		pageScrollY = y;
	}
	
	public void prev() {
		// The dialog is dismissed later by onPageStarted, the back button, or itemSelected for the
		// cover and about items.
		busyDialog.show();
		xlist.prev();
	}
	public void next() {
		busyDialog.show();
		xlist.next();
	}
	public void toggleMenubar() {
		header.setVisibility(AnUtil.isVisible(header)?View.GONE:View.VISIBLE);
	}
	
	public int getChapter() {
		return xlist.getSelectedIndex();
	}
	/**
	 * Selects the row and loads it as a click without animation, so a web item switches straight
	 * to the page view.
	 */
	public void setChapter(int i) {
		xlist.setSelectedIndex(i);
		itemSelected(i, true,false);
	}
	
	@Override
	public void itemSelected(int index,boolean isClick) {
		itemSelected(index, isClick, true);
	}
	/**
	 * Stops speech first. isClick decides whether a web item also switches to the page view; when
	 * it is false, the page loads behind whichever child is showing. anim picks the slides:
	 * backward for the cover, forward for everything else.
	 */
	public void itemSelected(int index,boolean isClick,boolean anim) {
		synth.stop();
		final Item item = items.get(index);
		if( item.getURL().equals(":cover") ) {
			if(anim) lAnim(InfoView.this);
			busyDialog.dismiss();
			setDisplayedChild(COVER_VIEW);
		} else	{
			if(anim) rAnim(InfoView.this);
			if(item.getURL().equals(":about")) {
				busyDialog.dismiss();
				setDisplayedChild(ABOUT_VIEW);
			} else {
				if(isClick) setDisplayedChild(CONTENT_VIEW);
				System.out.println("TIME          :: "+System.currentTimeMillis() );
				webView.loadUrl(item.getURL());
				System.out.println("FINISHED      :: "+System.currentTimeMillis() );
				System.out.println("ITEM INDEX    :: "+index );
			}
		}
	}
	
	public void loadXML(Map<String,Map<String,Object>> xml) {
		xlist.loadXML(xml);
		coverView.loadXML(xml);
	}
	
	private final View.OnClickListener backButtonListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			busyDialog.dismiss();
			lAnim(InfoView.this);
			setDisplayedChild(LIST_VIEW);
			// Loading empty data clears the page, so the previous chapter does not stay in the
			// WebView.
			webView.loadData("", "", "");
		}
	};
	/**
	 * This and rAnim must run before setDisplayedChild, because ViewAnimator uses the animations
	 * that are set at the moment of the switch.
	 */
	private static void lAnim(ViewAnimator v) {
		v.setInAnimation(Animations.prevInAnimation);
		v.setOutAnimation(Animations.prevOutAnimation);
	}
	private static void rAnim(ViewAnimator v) {
		v.setInAnimation(Animations.nextInAnimation);
		v.setOutAnimation(Animations.nextOutAnimation);
	}
	public void disableTTS() {
		// Removing the button means speech can no longer be started from the header; the synth
		// itself stays alive.
		header.removeView(speechButton);
		System.out.println("-->---> TTS DISABLED");
	}
}
