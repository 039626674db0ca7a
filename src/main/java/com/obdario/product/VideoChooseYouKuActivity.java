/*
 * Runs one YouKu search per tap and replaces the listed videos with each reply. The finish button
 * turns every ticked video into a non-image item, appends it to the shared static
 * ProductionEditActivity.drr and returns RESULT_OK. The activity is both the click handler and the
 * response listener for its single reusable search request.
 */
package com.obdario.product;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obdario.BaseActivity;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.product.adapter.YouKuVideoAdapter;
import com.obdario.product.javabean.OneProductItem;
import com.obdario.product.javabean.VideoItem;
import com.obdario.product.request.YouKuSearchRequest;
import com.obdario.utils.ToastUtils;
import com.viewgroup.zongdongyuan.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * Searches YouKu for a keyword and adds the ticked videos to the work being edited: they join
 * ProductionEditActivity.drr, as on VideoParseByUrlActivity.
 */
public class VideoChooseYouKuActivity extends BaseActivity implements View.OnClickListener, ResponseListener {
	EditText editText_keyword;
	YouKuSearchRequest searchRequest;
	/**
	 * The adapter holds this same list, so results are cleared and refilled in place and the
	 * adapter only needs notifying.
	 */
	ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
	YouKuVideoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_choose_youku);
		editText_keyword = (EditText) findViewById(R.id.editText_keyword);
		adapter = new YouKuVideoAdapter(this, videos);
		((ListView) findViewById(R.id.listView_video)).setAdapter(adapter);
		findViewById(R.id.button_search).setOnClickListener(this);
		findViewById(R.id.button_finish).setOnClickListener(this);
		searchRequest = new YouKuSearchRequest(this);
		searchRequest.setOnResponseListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_search:
			String keyword = editText_keyword.getText().toString().trim();
			if ("".equals(keyword)) {
				ToastUtils.showToast(this, "请输入关键字");
			} else {
				searchRequest.setKeyword(keyword);
				searchRequest.executePost();
			}
			break;
		case R.id.button_finish:
			for (VideoItem video : adapter.getSelectedVideos()) {
				Matcher m = VideoParseByUrlActivity.YOUKU_ID.matcher(video.pageUrl);
				OneProductItem item = new OneProductItem();
				item.isImage = false;
				// The id is taken from the page link with the same pattern used for pasted
				// addresses. A link that does not match still adds the item, with an empty
				// videoId.
				item.videoId = m.find() ? m.group(1) : "";
				item.videoUrl = video.pageUrl;
				item.imgUrl = video.thumbnailUrl;
				ProductionEditActivity.drr.add(item);
			}
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	public void onStart(ApiResponse response) {
	}

	@Override
	public void onSuccess(ApiResponse response) {
		// The list is cleared before parsing. A reply that breaks partway keeps only the videos
		// read before the error, and if none were read the empty-result toast shows.
		videos.clear();
		try {
			JSONArray found = ((JSONObject) new JSONTokener(response.getBody()).nextValue()).getJSONArray("videos");
			for (int i = 0; i < found.length(); i++) {
				JSONObject one = found.getJSONObject(i);
				VideoItem video = new VideoItem();
				video.title = one.getString("title");
				video.uploader = one.getString("userName");
				video.thumbnailUrl = one.getString("thumbnail");
				video.pageUrl = one.getString("link");
				videos.add(video);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
		if (videos.size() == 0) {
			ToastUtils.showToast(this, "没有找到相关视频");
		}
	}

	@Override
	public void onFailure(ApiResponse response) {
		// A failed search leaves the previous results on screen, because the list is not cleared
		// here.
		ToastUtils.showToast(this, "搜索失败");
	}
}
