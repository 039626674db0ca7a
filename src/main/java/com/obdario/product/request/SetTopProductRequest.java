package com.obdario.product.request;

import android.content.Context;
import android.view.View;

import com.obdario.api.BaseRequest;

/** Pins one of my works first. */
public class SetTopProductRequest extends BaseRequest {
	/** The row the answer is for; not sent. */
	private View itemView;

	public SetTopProductRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/post/top";
	}

	public void setProductId(String productId) {
		put("productId", productId);
	}

	public View getItemView() {
		return itemView;
	}

	public void setItemView(View itemView) {
		this.itemView = itemView;
	}
}
