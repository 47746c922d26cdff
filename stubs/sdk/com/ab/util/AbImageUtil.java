/*
 * Stand-in for AndBase's com.ab.util.AbImageUtil (the AndBase library is not served by any registry):
 * bitmap rotation, as the image screens call it.
 */
package com.ab.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class AbImageUtil {

	/** Returns the bitmap turned clockwise by the given number of degrees (a new bitmap). */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
