package com.obdario.login.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

import java.io.File;

/** Uploads one image; msg is {imgsrc}, the name it is served under. */
public class UploadImageRequest extends BaseRequest {
	public UploadImageRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/upload/image";
	}

	public void setFile(File file) {
		put("file", file);
	}
}
