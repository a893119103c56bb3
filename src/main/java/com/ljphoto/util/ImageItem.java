package com.ljphoto.util;

/**
 * One picture of a record: its local file, its URL once uploaded (null before), and the picture
 * type chosen for it (title shown, titleIndex sent as "imgtype").
 */
public class ImageItem {
	private String imagePath;
	private String imageUrl;
	private String title;
	private int titleIndex;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTitleIndex() {
		return titleIndex;
	}

	public void setTitleIndex(int titleIndex) {
		this.titleIndex = titleIndex;
	}
}
