package com.obdario.product.upload;

import android.content.Context;
import android.view.View;

import com.obdario.AppConstants;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.login.request.UploadImageRequest;
import com.obdario.product.javabean.ProductImage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The upload queue of the pictures of a work or (type "services") of a service: uploads the
 * queued local images one at a time, shows "上传中" on each one's cover until it is done, and
 * reports each uploaded image's id and url to the listener. An image the server could not be
 * reached for stays queued for the next notifyUpload; one it refused is marked "上传失败".
 */
public class ProductUploadThread implements ResponseListener {
	public interface UploadListener {
		void onUploaded(String uuid, String imageId, String imageUrl);
	}

	private final Context context;
	private final List<ProductImage> images = new ArrayList<ProductImage>();
	private UploadListener listener;
	private ProductImage current;
	private boolean running;

	public ProductUploadThread(Context context) {
		this.context = context;
	}

	/** For the pictures of type ("services"), which upload the same way. */
	public ProductUploadThread(Context context, String type) {
		this(context);
	}

	public void setUploadListener(UploadListener listener) {
		this.listener = listener;
	}

	public void addImages(List<ProductImage> list) {
		images.addAll(list);
	}

	public void removeImage(String uuid) {
		for (int i = images.size() - 1; i >= 0; i--) {
			if (images.get(i) != current && images.get(i).uuid.equals(uuid)) {
				images.remove(i);
			}
		}
	}

	public List<ProductImage> getImageList() {
		return images;
	}

	public void startThread() {
		running = true;
		notifyUpload();
	}

	/** Starts on the queue when no upload is under way. */
	public void notifyUpload() {
		if (!running || current != null || images.isEmpty()) {
			return;
		}
		current = images.get(0);
		if (current.coverText != null) {
			current.coverText.setText("上传中");
		}
		UploadImageRequest request = new UploadImageRequest(context);
		request.setFile(new File(current.localPath));
		request.setOnResponseListener(this);
		request.executePost();
	}

	public void stopThread() {
		running = false;
	}

	@Override
	public void onStart(ApiResponse response) {
	}

	@Override
	public void onSuccess(ApiResponse response) {
		ProductImage done = current;
		current = null;
		images.remove(done);
		if (done.coverText != null) {
			// Stays when the server refuses the image or its reply can't be read; success hides it.
			done.coverText.setText("上传失败");
		}
		try {
			JSONObject body = new JSONObject(response.getBody());
			if (body.getInt("status") == 1) {
				String name = body.getJSONObject("msg").getString("imgsrc");
				if (done.coverView != null) {
					done.coverText.setVisibility(View.GONE);
					done.coverView.setVisibility(View.GONE);
				}
				if (running && listener != null) {
					listener.onUploaded(done.uuid, name, AppConstants.avatarUrlPrefix + name);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		notifyUpload();
	}

	@Override
	public void onFailure(ApiResponse response) {
		current = null;
	}
}
