/*
 * Converts every pixel of the bitmap once, in the constructor, through ZXing's own
 * RGBLuminanceSource, and hands row and matrix reads to it.
 */
package com.symelio.babyschool.ZXing;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * Luminance of an Android Bitmap, for decoding a QR code found in a picture.
 */
public final class RGBLuminanceSource extends LuminanceSource {

	private final com.google.zxing.RGBLuminanceSource source;

	public RGBLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One int per pixel: a 1000×1000 bitmap needs a million ints, about 4 MB.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		source = new com.google.zxing.RGBLuminanceSource(width, height, pixels);
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		return source.getRow(y, row);
	}

	@Override
	public byte[] getMatrix() {
		return source.getMatrix();
	}
}
