/*
 * Runs the private style parser on a small document and checks that each attribute's value is
 * typed by its name. It also checks that the contents section sets Main's static flags.
 */
package com.norrivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnUtilTest {

	@Test
	@SuppressWarnings("unchecked")
	public void styleAttributesAreTypedByName() throws Exception {
		String xml = "<style><cover text-size=\"14\" bad-size=\"big\" text-color=\"ff336699\" bad-color=\"#fff\""
				+ " cover-image=\"\" scale-type=\"fit\" font=\"\" /><contents show-about=\"FALSE\" disable-tts=\"true\" /></style>";
		// The parser is private and static, so it is looked up by its parameter types, made
		// accessible and invoked with a null target.
		Method parse = AnUtil.class.getDeclaredMethod("parseStyleXML", java.io.InputStream.class, android.content.Context.class);
		parse.setAccessible(true);
		Map<String, Map<String, Object>> style = (Map<String, Map<String, Object>>) parse.invoke(null,
				new ByteArrayInputStream(xml.getBytes("UTF-8")), RuntimeEnvironment.getApplication());
		Map<String, Object> cover = style.get("cover");
		// A size that does not parse becomes 0. A colour such as ff336699 gets the parsed number,
		// and one that does not parse gets 0xffff0000.
		assertEquals(14, cover.get("text-size"));
		assertEquals(0, cover.get("bad-size"));
		assertEquals(0xff336699, cover.get("text-color"));
		assertEquals(0xffff0000, cover.get("bad-color"));
		assertTrue(cover.containsKey("cover-image"));
		// A blank image attribute is kept as a key with a null value, and a blank font gives
		// Typeface.SANS_SERIF.
		assertNull(cover.get("cover-image"));
		assertEquals("fit", cover.get("scale-type"));
		assertSame(Typeface.SANS_SERIF, cover.get("font"));
		// The header section exists even though the document has none.
		assertTrue(style.get("header").isEmpty());
		// "FALSE" is read as false whatever its case.
		assertFalse(Main.SHOW_ABOUT);
		assertTrue(Main.DISABLE_TTS);
		// Reset because later tests in the same process see the same static fields.
		Main.SHOW_ABOUT = true;
		Main.DISABLE_TTS = false;
	}
}
