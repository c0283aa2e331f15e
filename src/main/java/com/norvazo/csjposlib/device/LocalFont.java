package com.norvazo.csjposlib.device;

import android.graphics.Bitmap;
import android.graphics.Typeface;

/**
 * The settings PrinterLib.printTextLocalFont draws its text with, and the bitmap it draws into.
 * dpi is the printer's resolution that font sizes in points are scaled by.
 */
public final class LocalFont {
	public int alignment = 0;
	/**
	 * In points: at dpi 203, 12 points is about 34 dots (12 × 203 / 72).
	 */
	public int fontSize = 0;
	public Typeface typeface = null;
	public int style = 0;
	public int widthScale = 0;
	public int heightScale = 0;
	public int lineSpacing = 0;
	public float dpi = 203; // the printers' resolution, as PrintContext.resetDefaults
	public Bitmap bitmap = null;
}
