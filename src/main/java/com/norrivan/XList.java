/*
 * Rows are text views in a vertical layout inside the scroll view. Every selection, whether by tap
 * or by prev and next, goes through select, which stores the index and tells the one listener. The
 * style is kept in fields, so rows added before or after loadXML look the same.
 */
package com.norrivan;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Map;

/**
 * The contents list: one row per entry, styled by style.xml's contents section. A tap on a row
 * selects it; prev() and next() select its neighbour, staying at either end.
 */
public class XList extends ScrollView {
	/**
	 * isClick is true for a tap on a row and false for prev and next.
	 */
	public interface ListSelectionListener {
		void itemSelected(int index, boolean isClick);
	}

	private final LinearLayout rows;
	private ListSelectionListener listener;
	private int selected = 0;
	private Typeface font = null;
	private int textSize = 20, textColor = 0xff000000;

	public XList(Context context) {
		super(context);
		rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(0xffffffff);
		addView(rows);
	}

	public void add(String name) {
		final TextView row = new TextView(getContext());
		// The index is fixed when the row is added, as the number of rows before it, so rows count
		// from 0 in the order they were added; clear starts the count again.
		final int index = rows.getChildCount();
		row.setText(name);
		row.setPadding(16, 12, 16, 12);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select(index, true);
			}
		});
		style(row);
		rows.addView(row);
	}

	public void clear() {
		rows.removeAllViews();
		selected = 0;
	}

	public void prev() {
		// At either end the same index is selected again, and the listener is still told: from 0,
		// prev selects 0 once more.
		select(Math.max(selected - 1, 0), false);
	}

	public void next() {
		select(Math.min(selected + 1, rows.getChildCount() - 1), false);
	}

	public int getSelectedIndex() {
		return selected;
	}

	/**
	 * Sets the index without telling the listener, unlike a tap or prev and next.
	 */
	public void setSelectedIndex(int index) {
		selected = index;
	}

	public void setListSelectionListener(ListSelectionListener l) {
		listener = l;
	}

	private void select(int index, boolean isClick) {
		selected = index;
		if(listener != null) listener.itemSelected(index, isClick);
	}

	public void loadXML(Map<String,Map<String,Object>> xml) {
		final Map<String,Object> m = xml.get("contents");
		if(m == null) return;
		if(m.get("font") instanceof Typeface) font = (Typeface) m.get("font");
		if(m.get("text-size") != null) textSize = (Integer) m.get("text-size");
		if(m.get("text-color") != null) textColor = (Integer) m.get("text-color");
		if(m.get("background-color") != null) setBackgroundColor((Integer) m.get("background-color"));
		// Rows already present are restyled here; a font value that is not a Typeface keeps the
		// previous font.
		for (int i = 0; i < rows.getChildCount(); i++) style((TextView) rows.getChildAt(i));
	}

	private void style(TextView row) {
		row.setTypeface(font);
		row.setTextSize(textSize);
		row.setTextColor(textColor);
	}
}
