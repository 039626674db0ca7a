/*
 * Builds the request for the user's own QR code, sent to the /user/qrcode path under HOST.
 */
package com.obdario.erweima.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** My QR code; msg is {qrcodeUrl}. */
public class MyQrCodeRequest extends BaseRequest {
	public MyQrCodeRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/user/qrcode";
	}
}
