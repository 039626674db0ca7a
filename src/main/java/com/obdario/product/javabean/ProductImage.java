package com.obdario.product.javabean;

import android.view.View;
import android.widget.TextView;

/**
 * A picture of a work or service being edited: the local file, and the views that show its upload.
 */
public class ProductImage {
	public String uuid;
	public String localPath;
	public int size;
	public TextView coverText;
	public View coverView;
}
