package com.symelio.babyschool.entity;

/**
 * One picture on the device, as listed by AlbumHelper. The pickers put these instances in
 * Bimp.tempSelectBitmap and find them again with contains/remove, so plain identity equality is
 * what they rely on.
 */
public class ImageItem {
	public String imagePath;// 图片路径

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
