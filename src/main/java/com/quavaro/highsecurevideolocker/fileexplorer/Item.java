package com.quavaro.highsecurevideolocker.fileexplorer;

import android.graphics.Bitmap;

/**
 * One row of a file list: the name, a detail line (size or item count), the date, the full path and
 * the name of its icon drawable. Rows sort by name, ignoring case.
 */
public class Item implements Comparable<Item> {
	private String name;
	private String data;
	private String date;
	private String path;
	/**
	 * The name of a drawable, such as crypt_icon.
	 */
	private String image;
	/**
	 * Null until setImageBitmap is called.
	 */
	private Bitmap videoBitmap;

	public Item(String name, String data, String date, String path, String image) {
		this.name = name;
		this.data = data;
		this.date = date;
		this.path = path;
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public String getData() {
		return data;
	}

	public String getDate() {
		return date;
	}

	public String getPath() {
		return path;
	}

	public String getImage() {
		return image;
	}

	/** The video thumbnail shown instead of the icon. */
	public void setImageBitmap(Bitmap videoBitmap) {
		this.videoBitmap = videoBitmap;
	}

	public Bitmap getVideoBitmap() {
		return videoBitmap;
	}

	@Override
	public int compareTo(Item another) {
		// Case is ignored, so B.txt sorts between a.txt and c.txt. A null name on either side
		// throws.
		return name.compareToIgnoreCase(another.getName());
	}
}
