package com.obdario.order;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.obdario.BaseActivity;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.order.request.OrderListRequest;
import com.obdario.schedule.adapter.MineAndReceiverdOrderAdapter;
import com.obdario.schedule.bean.OrderItem;
import com.obdario.schedule.request.ScheduleActionRequest;
import com.obdario.utils.ToastUtils;
import com.viewgroup.zongdongyuan.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;

/**
 * My orders: the bookings I received, which I accept or refuse, and the ones I sent, which I
 * withdraw. A row's orderId is the booking's own id.
 */
public class MainOrderListActivity extends BaseActivity implements OnClickListener {
	ListView listView_orders;
	ArrayList<OrderItem> listDatas = new ArrayList<OrderItem>();
	boolean received = true;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String action = msg.what == 1230 ? "receive" : msg.what == 1231 ? "refuse" : "cancel";
			ScheduleActionRequest request = new ScheduleActionRequest(MainOrderListActivity.this);
			request.setOrderId((String) msg.obj);
			request.setAction(action);
			request.setNote("");
			request.setOnResponseListener(new ResponseListener() {
				@Override
				public void onStart(ApiResponse r) {}

				@Override
				public void onSuccess(ApiResponse r) {
					try {
						JSONObject data = (JSONObject) new JSONTokener(r.getBody()).nextValue();
						ToastUtils.showToast(MainOrderListActivity.this, data.getString("msg"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					loadOrders();
				}

				@Override
				public void onFailure(ApiResponse r) {}
			});
			request.executePost();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainorderlist);
		listView_orders = (ListView) findViewById(R.id.listView_orders);
		findViewById(R.id.imageView_back).setOnClickListener(this);
		findViewById(R.id.textView_received).setOnClickListener(this);
		findViewById(R.id.textView_mine).setOnClickListener(this);
		loadOrders();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		case R.id.textView_received:
		case R.id.textView_mine:
			received = v.getId() == R.id.textView_received;
			loadOrders();
			break;
		}
	}

	private void loadOrders() {
		OrderListRequest request = new OrderListRequest(this);
		request.setType(received ? "received" : "mine");
		request.setOnResponseListener(new ResponseListener() {
			@Override
			public void onStart(ApiResponse r) {}

			@Override
			public void onSuccess(ApiResponse r) {
				try {
					JSONObject data = (JSONObject) new JSONTokener(r.getBody()).nextValue();
					if (data.getInt("status") == 1) {
						JSONArray posts = data.getJSONObject("msg").getJSONArray("posts");
						listDatas = new ArrayList<OrderItem>();
						for (int i = 0; i < posts.length(); i++) {
							listDatas.add(new OrderItem(posts.getJSONObject(i)));
						}
						listView_orders.setAdapter(new MineAndReceiverdOrderAdapter(MainOrderListActivity.this, listDatas,
								received, handler));
					} else {
						ToastUtils.showToast(MainOrderListActivity.this, data.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(ApiResponse r) {}
		});
		request.executePost();
	}
}
