package com.symelio.babyschool.util;

import com.symelio.babyschool.entity.ImageItem;

import java.util.List;

/**
 * One folder of pictures: its name, how many it holds and the pictures themselves.
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
