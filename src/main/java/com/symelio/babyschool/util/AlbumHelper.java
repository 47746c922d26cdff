/*
 * Reads all pictures with one media-store query ordered by date added, newest first, and files
 * each row both into a folder bucket keyed by bucket id and into one flat list; the two share the
 * same ImageItem objects. init must supply a ContentResolver before the first build. The build
 * runs on the first bucket request or whenever refresh is asked.
 */
package com.symelio.babyschool.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.symelio.babyschool.entity.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the device's pictures from the media store and groups them by folder (bucket), newest
 * first.
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private ContentResolver cr;
	/**
	 * Insertion order follows the first row of each folder, so the folder holding the newest
	 * picture comes first.
	 */
	private LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	private List<ImageItem> allList = new ArrayList<ImageItem>();
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		cr = context.getContentResolver();
	}

	private void buildImagesBucketList() {
		bucketList.clear();
		// A new list rather than clear(), so a list handed out earlier by getAllList keeps the
		// previous build.
		allList = new ArrayList<ImageItem>();
		String[] columns = new String[] { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// With a null cursor both collections stay empty, yet the build still counts as done.
		if (cur != null) {
			while (cur.moveToNext()) {
				String path = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));
				String bucketId = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
				String bucketName = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
				ImageBucket bucket = bucketList.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = bucketName;
					bucket.imageList = new ArrayList<ImageItem>();
					bucketList.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.imagePath = path;
				bucket.imageList.add(item);
				// Kept equal to imageList.size().
				bucket.count++;
				allList.add(item);
			}
			cur.close();
		}
		hasBuildImagesBucketList = true;
	}

	/**
	 * A new list on every call: the pickers insert their "全部图片" bucket at its head.
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		return new ArrayList<ImageBucket>(bucketList.values());
	}

	/**
	 * Every picture of the last build, newest first.
	 */
	public List<ImageItem> getAllList() {
		// Builds nothing itself: empty until getImagesBucketList has run.
		return allList;
	}
}
