/*
 * Posts the id that setPostId puts under postId to HOST's /post/delete path.
 */
package com.obdario.product.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Deletes one of my products. */
public class ProductDeleteRequest extends BaseRequest {
	public ProductDeleteRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/post/delete";
	}

	public void setPostId(String postId) {
		put("postId", postId);
	}
}
