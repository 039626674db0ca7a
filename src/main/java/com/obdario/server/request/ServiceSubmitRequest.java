/*
 * Gathers a service's fields for /service/save, one put per setter under a key of the same name.
 * The caller joins the area ids and the picture ids into single strings before passing them, and
 * the price goes as a string.
 */
package com.obdario.server.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Creates a service (serviceId "") or updates one of mine; areaIds and pictureIds are comma-separated. */
public class ServiceSubmitRequest extends BaseRequest {
	public ServiceSubmitRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/service/save";
	}

	public void setServiceId(String serviceId) {
		put("serviceId", serviceId);
	}

	/**
	 * Sent under its own key, "faceId", apart from the pictureIds list.
	 */
	public void setFaceId(String faceId) {
		put("faceId", faceId);
	}

	public void setTitle(String title) {
		put("title", title);
	}

	public void setTypeId(String typeId) {
		put("typeId", typeId);
	}

	public void setAreaIds(String areaIds) {
		put("areaIds", areaIds);
	}

	public void setPrice(String price) {
		put("price", price);
	}

	public void setContent(String content) {
		put("content", content);
	}

	public void setPictureIds(String pictureIds) {
		put("pictureIds", pictureIds);
	}
}
