package com.obdario.product.javabean;

/**
 * A video that can be attached to a work.
 */
public class VideoItem {
	public boolean isSelected;
	public String pageUrl;
	public String thumbnailUrl;
	public String title;
	public String uploader;
}
