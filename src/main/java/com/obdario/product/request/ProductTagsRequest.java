/*
 * Asks HOST's /post/tags path for the tag groups and puts no parameters of its own.
 */
package com.obdario.product.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** All product tags, grouped by type. */
public class ProductTagsRequest extends BaseRequest {
	public ProductTagsRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/post/tags";
	}
}
