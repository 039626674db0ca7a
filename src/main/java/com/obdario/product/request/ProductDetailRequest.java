/*
 * Asks HOST's /post/detail path for the product whose id setPostId puts under the postId key.
 */
package com.obdario.product.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** One of my products, to edit it. */
public class ProductDetailRequest extends BaseRequest {
	public ProductDetailRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/post/detail";
	}

	public void setPostId(String postId) {
		put("postId", postId);
	}
}
