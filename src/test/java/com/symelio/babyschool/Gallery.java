package com.symelio.babyschool;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The device's picture gallery for tests. Robolectric reports the SD card removed and has no media
 * provider: mount() mounts the card and registers this provider for the "media" authority, which
 * lists the picture files on the card as the media store does (path, folder id and folder name),
 * newest first.
 */
public class Gallery extends ContentProvider {
	private static long time;

	/**
	 * Mounts the card, registers the provider and decodes one picture on the main thread (before
	 * the app decodes any in the background, which native graphics need). Returns the card's root.
	 */
	public static File mount() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildContentProvider(Gallery.class).create("media");
		File first = new File(picture(".probe", "first.png", 16));
		BitmapFactory.decodeFile(first.getPath());
		first.delete();
		first.getParentFile().delete();
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * A blue picture, width x 48 px, at <card>/<folder>/<name>, newer than those before (the width
	 * tells pictures apart); returns its path.
	 */
	public static String picture(String folder, String name, int width) throws Exception {
		BufferedImage img = new BufferedImage(width, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < 48; y++)
				img.setRGB(x, y, 0x3366cc);
		return write(folder, name, img);
	}

	/** A picture holding the QR code of text; returns its path. */
	public static String qr(String folder, String name, String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240, text.matches("\\p{ASCII}*")
				? null : Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++)
			for (int y = 0; y < m.getHeight(); y++)
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
		return write(folder, name, img);
	}

	private static String write(String folder, String name, BufferedImage img) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
		f.getParentFile().mkdirs();
		ImageIO.write(img, name.endsWith(".png") ? "png" : "jpg", f);
		time = Math.max(time + 1000, System.currentTimeMillis() / 1000 * 1000);
		f.setLastModified(time);
		return f.getPath();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<File> files = new ArrayList<File>();
		collect(Environment.getExternalStorageDirectory(), files);
		files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
		String[] cols = projection != null ? projection
				: new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED };
		MatrixCursor c = new MatrixCursor(cols);
		for (File f : files) {
			Object[] row = new Object[cols.length];
			for (int i = 0; i < cols.length; i++)
				row[i] = cols[i].equals(MediaStore.Images.Media.DATA) ? f.getPath()
						: cols[i].equals(MediaStore.Images.Media.BUCKET_ID) ? "" + f.getParent().hashCode()
						: cols[i].equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? f.getParentFile().getName()
						: cols[i].equals(MediaStore.Images.Media.DATE_ADDED) ? f.lastModified() / 1000 : null;
			c.addRow(row);
		}
		return c;
	}

	private static void collect(File dir, List<File> out) {
		File[] fs = dir.listFiles();
		for (int i = 0; fs != null && i < fs.length; i++)
			if (fs[i].isDirectory())
				collect(fs[i], out);
			else if (fs[i].getName().matches("(?i).*\\.(png|jpe?g)"))
				out.add(fs[i]);
	}

	/**
	 * MediaStore.scanFile, which a camera request's file: output is put through on the way
	 * (Intent.maybeConvertFileToContentUri): the file's content uri.
	 */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle b = new Bundle();
		b.putParcelable(Intent.EXTRA_STREAM, MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
				.appendPath("" + (arg.hashCode() & 0x7fffffff)).build());
		return b;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
