/*
 * An indeterminate progress dialog with a fixed loading message; its owner shows and dismisses it.
 */
package com.norrivan.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A small progress dialog shown while a page is on its way.
 */
public class BusyDialog extends ProgressDialog {

	public BusyDialog(Context context) {
		super(context);
		setMessage("Loading...");
		setIndeterminate(true);
	}
}
