/*
 * Scales a bitmap to an exact width and height with filtering, ignoring the aspect ratio.
 */
package com.selnolin.utils;

import android.graphics.Bitmap;

public class BitmapUtil {

	/** The bitmap scaled to the given size. */
	public static Bitmap zoomImage(Bitmap src, int newWidth, int newHeight) {
		return Bitmap.createScaledBitmap(src, newWidth, newHeight, true);
	}
}
