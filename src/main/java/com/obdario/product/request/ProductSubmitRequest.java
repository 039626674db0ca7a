package com.obdario.product.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Creates a product (postId "") or updates one; data is the product as JSON. */
public class ProductSubmitRequest extends BaseRequest {
	public ProductSubmitRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/post/save";
	}

	public void setPostId(String postId) {
		put("postId", postId);
	}

	public void setData(String data) {
		put("data", data);
	}
}
