/*
 * Constants only; nothing here builds the gradient drawable.
 */
package com.norrivan.ui;

public final class Gradients {
	/** Top to bottom colours of the page header. */
	public static final int[] GRAY = { 0xff8c8c8c, 0xff4c4c4c };
}
