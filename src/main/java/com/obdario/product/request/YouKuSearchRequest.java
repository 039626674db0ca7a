package com.obdario.product.request;

import android.content.Context;

import com.obdario.AppConstants;
import com.obdario.api.BaseRequest;

/** YouKu's video search: the videos whose title or uploader holds the keyword. */
public class YouKuSearchRequest extends BaseRequest {
	public YouKuSearchRequest(Context context) {
		super(context);
	}

	public void setKeyword(String keyword) {
		put("keyword", keyword);
	}

	@Override
	public String getRequestURL() {
		return AppConstants.YOUKU_SEARCH_URL;
	}
}
