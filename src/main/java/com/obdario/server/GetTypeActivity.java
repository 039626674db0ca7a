/*
 * Loads a list of service types from the server and returns the tapped one to the caller. onCreate
 * builds the request and its listener, then the views and adapter, and only then posts the
 * request. The success callback parses the body into ServiceArea items in areas, which backs the
 * adapter. Tapping a row puts that item's id and title in the result intent with RESULT_OK and
 * finishes.
 */
package com.obdario.server;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.obdario.BaseActivity;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.server.request.ServiceTypeRequest;
import com.obdario.server.adapter.ServiceTypeAdapter;
import com.obdario.server.javabean.ServiceArea;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 我的服务类型选择
 * 
 */
public class GetTypeActivity extends BaseActivity implements
		OnItemClickListener {
	ListView listView_Type;
	PMProgressDialog dialog;
	ServiceTypeAdapter adapter;
	ServiceTypeRequest requestType;
	/**
	 * Handed to the adapter in initAllViews; parsed items are appended here and the adapter is
	 * then notified.
	 */
	ArrayList<ServiceArea> areas = new ArrayList<ServiceArea>();
	ImageView imageView_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_typelist);
		initRequest();
		initAllViews();
		// Posted after initAllViews so the adapter exists by the time a response arrives.
		requestType.executePost();
	}

	private void initAllViews() {
		listView_Type = (ListView) findViewById(R.id.listView_Type);
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new ServiceTypeAdapter(this, areas);
		listView_Type.setAdapter(adapter);
		listView_Type.setOnItemClickListener(this);
	}

	private void initRequest() {
		dialog = new PMProgressDialog(this);
		requestType = new ServiceTypeRequest(this);
		requestType.setOnResponseListener(new ResponseListener() {

			@Override
			public void onSuccess(ApiResponse response) {
				dialog.dismiss();
				try {
					// The body must be a JSON object. A status of 1 means msg.posts is an array of
					// objects with string id and title fields; any other status shows the msg
					// field as a toast.
					JSONObject json = (JSONObject) new JSONTokener(
							response.getBody()).nextValue();
					if (json.getInt("status") == 1) {
						JSONArray array = json.getJSONObject("msg")
								.getJSONArray("posts");
						final int count = array.length();
						for (int i = 0; i < count; i++) {
							ServiceArea area = new ServiceArea();
							JSONObject obj = (JSONObject) array.get(i);
							area.id = obj.getString("id");
							area.title = obj.getString("title");
							areas.add(area);
						}
						adapter.notifyDataSetChanged();
					} else {
						ToastUtils.showToast(GetTypeActivity.this,
								json.getString("msg"));
					}
				} catch (Exception e) {
					Log.v("解析json错误", response.getBody());
					e.printStackTrace();
					adapter.notifyDataSetChanged();
					ToastUtils.showToast(GetTypeActivity.this, "数据解析错误");
				}

			}

			@Override
			public void onStart(ApiResponse response) {
				dialog.setMsgText("正在加载...");
				dialog.show();
			}

			@Override
			public void onFailure(ApiResponse response) {
				// On failure the dialog is closed and no message is shown.
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// position indexes areas, the same list the adapter displays.
		intent.putExtra("id", areas.get(position).id);
		intent.putExtra("title", areas.get(position).title);
		setResult(RESULT_OK, intent);
		finish();
	}
}
