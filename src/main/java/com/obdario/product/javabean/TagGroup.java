package com.obdario.product.javabean;

import java.util.ArrayList;

/**
 * A group of tags a work can carry.
 */
public class TagGroup {
	public String type;
	public String typeName;
	public ArrayList<TagItem> tags = new ArrayList<TagItem>();
}
