package com.obdario.product.javabean;

/**
 * A tag of a TagGroup.
 */
public class TagItem {
	public String id;
	public String title;
	public boolean selected;
}
