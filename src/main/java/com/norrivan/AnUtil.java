/*
 * Static helpers for an Android reader. They read the style.xml and contents.xml assets into a
 * style map and a chapter list, parse numbers and hex colors from attribute text, compute a screen
 * scale factor, and provide small view and drawable utilities. loadStyle passes its opened stream
 * to parseStyleXML, which fills one attribute map per section through loadAttr. loadItems passes
 * its stream to parseItemsXML and then fills in missing page URLs. Each loader catches its own
 * failures, prints them, and returns whatever it had built, so callers get an empty or partial
 * result instead of an exception.
 */
package com.norrivan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class AnUtil {
	/**
	 * Shared mutable factor read elsewhere; it stays 1 until setScale runs.
	 */
	public static float SCALE = 1f;
	
	public static void setScale(float deviceWidth, float deviceHeight) {
		System.out.println("deviceHeight:"+(int)deviceHeight+" deviceWidth:"+(int)deviceWidth );
		// Divides the 320x480 reference by the device size, keeps the smaller ratio and floors it
		// at 1, so the factor only grows on screens smaller than the reference. For 240x320,
		// 320/240 is about 1.33 and 480/320 is 1.5, giving 1.33. For 640x960 both ratios are 0.5
		// and the floor gives 1.
		SCALE = Math.max(Math.min(DEFAULT_WIDTH/deviceWidth, DEFAULT_HEIGHT/deviceHeight),1f);
	}
	
	/**
	 * FILE_PATH prefixes every chapter page URL; ITEM and the ITEM_ names are the element and
	 * attribute names parseItemsXML matches.
	 */
	private static final String FILE_PATH="file:///android_asset/html_data/",STYLES="styles",ITEM="chapter",ITEM_NAME="name",ITEM_TITLE="title",ITEM_FILE="file";
	private static final int DEFAULT_WIDTH=320,DEFAULT_HEIGHT=480;

	
	public static void hideKeyboard(View v) {
		// The window token comes from the given view, so any view attached to the window can be
		// passed.
		InputMethodManager in = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(v.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**
	 * Decodes an image by its path under the assets root. Any failure, including a missing file,
	 * is printed and returns null, so callers must check for null.
	 */
	public static BitmapDrawable getDrawable(String strName,Context c) {
		try (InputStream istr = c.getAssets().open(strName)) {
			Bitmap bitmap = BitmapFactory.decodeStream(istr);
			return new BitmapDrawable(bitmap);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * fill stretches, fit and pack both scale down to fit, and center or any unrecognised word
	 * leaves the image unscaled in the middle.
	 */
	public static final ImageView.ScaleType getScaleTypeFromString(String s) {
		if(s.equals("fill")) {
			return ImageView.ScaleType.FIT_XY;
		}
		if(s.equals("fit") || s.equals("pack")) {
			return ImageView.ScaleType.CENTER_INSIDE;
		}
		if(s.equals("center")) {
			return ImageView.ScaleType.CENTER;
		}
		return ImageView.ScaleType.CENTER;
	}
	/**
	 * Reads only the first element of each of the five tag names, wherever it sits below the root.
	 * A missing tag still gets an empty map, because put runs before loadAttr. The map keeps
	 * insertion order: header, footer, title, cover, contents. Any exception ends parsing but
	 * keeps the sections already stored.
	 */
	private static final Map<String,Map<String,Object>> parseStyleXML(InputStream is,Context c) {
		System.out.println("----parseStyleXML----");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Map<String,Map<String,Object>> mp = new LinkedHashMap<String, Map<String,Object>>();
		
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(is);
			Element root = dom.getDocumentElement();
			Node item = root.getElementsByTagName("header").item(0);
			Map<String,Object> m = new HashMap<String,Object>();
			mp.put("header",m);
			loadAttr(m,item,c);
			
			item = root.getElementsByTagName("footer").item(0);
			m = new HashMap<String,Object>();
			mp.put("footer",m);
			loadAttr(m,item,c);
			
			item = root.getElementsByTagName("title").item(0);
			m = new HashMap<String,Object>();
			mp.put("title",m);
			loadAttr(m,item,c);
			
			item = root.getElementsByTagName("cover").item(0);
			m = new HashMap<String,Object>();
			mp.put("cover",m);
			loadAttr(m,item,c);
			
			
			item = root.getElementsByTagName("contents").item(0);
			m = new HashMap<String,Object>();
			mp.put("contents",m);
			loadAttr(m,item,c);
			
			// This read has its own try, so a missing show-about leaves the flag unchanged and
			// disable-tts is still read. A missing disable-tts throws into the outer catch only
			// after every section is stored.
			try{ Main.SHOW_ABOUT = item.getAttributes().getNamedItem("show-about").getNodeValue().equalsIgnoreCase("true");
			}catch(Throwable t){t.printStackTrace();}
			// Matches only a lowercase "true" prefix, unlike the case-insensitive comparison used
			// for show-about.
			Main.DISABLE_TTS = item.getAttributes().getNamedItem("disable-tts").getNodeValue().startsWith("true");
				 
		} catch (Throwable t) { t.printStackTrace(); }
		return mp;
	}
	/**
	 * Converts each attribute by its name, so one section map can hold Integer, Typeface, String
	 * or null values, and readers must cast per key. Attributes that match no rule keep their raw
	 * string.
	 */
	private static final void loadAttr(Map<String,Object> m,Node item,Context c) {
		if(item==null) return;
		NamedNodeMap attr = item.getAttributes();
		if(attr==null) return;
		String k;
		Object v;
		for(int j=0;j<attr.getLength();j++) {
			Attr attribute = (Attr)attr.item(j);
			v = attribute.getValue();
			k = attribute.getName();
			System.out.println("k:"+k+" v:"+v);
			if(k.endsWith("-size")) {
				// Decimal text such as "14" becomes Integer 14. Unparseable text becomes 0.
				v = s2i(v.toString(), 0);
			} else if(k.endsWith("-color")) {
				// Colors are hex text parsed by xs2i, which falls back to 0xffff0000 when parsing
				// fails.
				v = xs2i(v.toString(),0xffff0000);
			} else if(k.endsWith("-icon") || k.endsWith("-image")) {
				if("".equals(v))  v=null;
			} else if(k.equals("font")){
				System.out.println("LOAD FONT: "+v);
				// An empty font name selects the default sans-serif face. Any other name loads
				// from the font/ asset folder, and a failed load throws out to parseStyleXML,
				// skipping the remaining sections.
				if(v.equals("")) v=Typeface.SANS_SERIF;
				else v=Typeface.createFromAsset(c.getAssets(), "font/"+v.toString());
			}
			m.put(k,v);
		}
	}
	
	/**
	 * If style.xml cannot be opened, this returns an empty map. Parse errors are handled inside
	 * parseStyleXML.
	 */
	public static final Map<String,Map<String,Object>> loadStyle(Context context) {
		Map<String,Map<String,Object>> mp = new LinkedHashMap<String, Map<String,Object>>();
		try (InputStream is = context.getAssets().open("style.xml")) {
			mp = parseStyleXML(is,context);
		} catch (Throwable e) { e.printStackTrace(); }
		return mp;
	}
	
	/**
	 * Builds one DefaultItem per chapter element, in document order. Attribute names are compared
	 * case-insensitively, unknown ones are ignored, and absent ones stay as empty strings. The
	 * file value gets the FILE_PATH prefix. An exception returns the items completed so far.
	 */
	public static List<InfoView.Item> parseItemsXML(InputStream is) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		List<InfoView.Item> itemList = new ArrayList<InfoView.Item>();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(is);
			Element root = dom.getDocumentElement();
			NodeList items = root.getElementsByTagName(ITEM);
			for(int i=0;i<items.getLength();i++) {
				final InfoView.DefaultItem ivItem = new InfoView.DefaultItem();
				Node item = items.item(i);
				NamedNodeMap attr = item.getAttributes();
				String v,n;
				for(int j=0;j<attr.getLength();j++) {
					Attr attribute = (Attr)attr.item(j);
					n = attribute.getName();
					v = attribute.getValue();
					if(n.equalsIgnoreCase(ITEM_NAME)) {
						ivItem.setName(v);
					} else if(n.equalsIgnoreCase(ITEM_TITLE)) {
						ivItem.setTitle(v);
					} else if(n.equalsIgnoreCase(ITEM_FILE)) {
						ivItem.setURL(FILE_PATH+v);
					}
				}
				itemList.add(ivItem);
			}
		} catch (Throwable t) { t.printStackTrace(); }
		return itemList;
	}
	public static List<InfoView.Item> loadItems(Context context) {
		List<InfoView.Item> iteml = new ArrayList<InfoView.Item>();
		try (InputStream is = context.getAssets().open("contents.xml")) {
			iteml = parseItemsXML(is);
		} catch (Throwable e) { e.printStackTrace(); }
		// Fallback for chapters without a file attribute: the name becomes the page, so name intro
		// maps to intro.html under FILE_PATH. This runs after the parse, so it also covers partial
		// lists.
		for (InfoView.Item itm: iteml) {
			if(itm.getURL().equals("")) {
				itm.setURL(AnUtil.FILE_PATH+itm.getName()+".html");
			}
		}
		return iteml;
	}
	public static final int xs2i(String s,final int alt) {
		int ret = alt;
		try {
			// Parses as a long and then keeps the low 32 bits, so 8-digit ARGB text above
			// Integer.MAX_VALUE still works. For example, "ffffffff" is 4294967295 as a long and
			// -1 as an int. Non-hex text, or text too long for a long, returns alt.
			ret = (int) Long.parseLong(s,16);
		} catch (Throwable t) { t.printStackTrace(); }
		return ret;
	}
	public static final int s2i(String s,final int alt) {
		int ret = alt;
		try {
			// Accepts plain decimal only, so "12px" or null returns alt.
			ret = Integer.parseInt(s);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return ret;
	}
	/**
	 * Gunzips a raw resource and decodes it as UTF-8, reading 65536 chars at a time. Any failure
	 * returns an empty string, never partial text.
	 */
	public static final String gzResourceToString(Context c,int r) {
		try (InputStream raw = c.getResources().openRawResource(r);
				Reader in = new InputStreamReader(new GZIPInputStream(raw),"UTF-8")) {
			char[] b = new char[0x10000];
			StringBuilder s = new StringBuilder();
			int i=-1;
			
			while((i=in.read(b))!=-1) s.append(b, 0, i);

			return s.toString();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return "";
	}
	
	public static final Drawable combine(Drawable...d) {
		// The first argument is drawn at the bottom and later ones are layered on top.
		return new LayerDrawable(d);
	}
	public static final boolean isVisible(View v) {
		// True only for VISIBLE. Unlike View.isShown, this does not check whether parent views are
		// visible.
		return v.getVisibility()!=View.INVISIBLE && v.getVisibility()!=View.GONE;
	}
	
}
