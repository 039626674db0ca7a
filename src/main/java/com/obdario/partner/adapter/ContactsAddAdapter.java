/*
 * Binds contact rows for a friend-adding list, where each PartnerInfo's status string picks the
 * row's layout and its action button. Status 0 rows get no tag on the button, so a tap opens an
 * SMS invitation. Other rows carry the item id as a tag, so a tap posts an add-friend request. One
 * AddFriendRequest and one progress dialog, built in the constructor, serve every row: each tap
 * reconfigures the shared request, and its listener shows the dialog on start and turns the reply
 * into a toast. A letter header appears whenever a row's sort letter differs from the previous
 * row's, so data must be ordered by sort key.
 */
package com.obdario.partner.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.PMApplication;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.partner.request.AddFriendRequest;
import com.obdario.partner.model.PartnerInfo;
import com.obdario.utils.NetworkUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.contacts.PinyinUtils;
import com.obdario.utils.widget.CircleImageView;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ContactsAddAdapter extends BaseAdapter {

	private Context context;
	ArrayList<PartnerInfo> data;
	/**
	 * Shared by every row's button; each tap overwrites its message, friend id and remark before
	 * posting.
	 */
	AddFriendRequest addRequest;
	PMProgressDialog dialog;

	public ContactsAddAdapter(Context context, ArrayList<PartnerInfo> data) {
		super();
		this.context = context;
		this.data = data;
		// Must run before any row can be tapped, since the click handlers use addRequest and its
		// listener uses dialog.
		initRequest();
	}

	private void initRequest() {

		dialog = new PMProgressDialog(context);
		addRequest = new AddFriendRequest(context);
		addRequest.setOnResponseListener(new ResponseListener() {

			@Override
			public void onSuccess(ApiResponse apiResponse) {

				dialog.dismiss();
				try {
					JSONObject response = (JSONObject) new JSONTokener(
							apiResponse.getBody()).nextValue();
					// Only status 1 counts as success: code 2 means the request is pending, code 3
					// means the friendship now exists, and any other code shows nothing. Any other
					// status shows the server's msg text.
					if (response.getInt("status") == 1) {
						if (response.getInt("code") == 2) {
							ToastUtils.showToast(context, "请求已发送");
						} else if (response.getInt("code") == 3) {
							ToastUtils.showToast(context, "已成功添加为好友");
						}
					} else {
						ToastUtils
								.showToast(context, response.getString("msg"));
					}
				} catch (Exception e) {
					// Any parse or field error, such as a missing code or msg, is only logged
					// together with the raw body.
					Log.v("解析json错误", apiResponse.getBody());
					e.printStackTrace();
				}
			}

			@Override
			public void onStart(ApiResponse apiResponse) {

				dialog.setMsgText(context.getString(R.string.handle));
				dialog.show();
			}

			@Override
			public void onFailure(ApiResponse apiResponse) {

				dialog.dismiss();
			}
		});

	}

	@Override
	public int getCount() {

		return data.size();
	}

	@Override
	public Object getItem(int position) {

		return data.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh view is inflated on every call and convertView is not reused, so no tag or
		// listener from an earlier row survives; this is what lets a null tag mark an invite row
		// in onClick.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.contacts_list_item2, parent, false);
		TextView nameView = (TextView) convertView
				.findViewById(R.id.contacts_name);
		nameView.setText(data.get(position).getContactName());
		TextView nameView2 = (TextView) convertView
				.findViewById(R.id.contacts_name2);
		// An empty status falls back to 3, the already-a-friend state; a non-numeric status makes
		// Integer.valueOf throw NumberFormatException.
		int state = 3;
		String stateStr = data.get(position).getStatus();
		if (!"".equals(stateStr)) {
			state = Integer.valueOf(stateStr);
		}
		TextView numberView = (TextView) convertView
				.findViewById(R.id.contacts_number);
		numberView.setText("");
		// Status 0 rows show the name in the second name view and leave the nickname line empty.
		if (state == 0) {
			nameView.setText("");
			nameView2.setText(data.get(position).getContactName());
		} else {
			nameView2.setText("");
			nameView.setText(data.get(position).getContactName());
		}

		CircleImageView headView = (CircleImageView) convertView
				.findViewById(R.id.imageView_head);
		headView.setImageResource(R.drawable.icon_head_s);
		if (state != 0) {
			String team = data.get(position).getGroupName();
			// Example: username amy in team A gives the nickname label, then amy, then "   (A)";
			// with an empty team the bracketed part is dropped.
			String name = "昵称:  " + data.get(position).getUsername();
			if (!"".equals(team)) {
				name += "   (" + team + ")";
			}
			numberView.setText(name);
			// 显示头像
			String url = data.get(position).getAvatar();
			if (!"".equals(url)) {
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(R.drawable.icon_head_s)
						.showImageOnFail(R.drawable.icon_head_s)
						.showImageOnLoading(R.drawable.icon_head_s)
						.resetViewBeforeLoading(true).cacheOnDisk(true)
						.imageScaleType(ImageScaleType.EXACTLY)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.considerExifParams(true).build();
				// Row avatars use avatarUrlSuffix, as the other adapters do.
				ImageLoader.getInstance().displayImage(
						AppConstants.avatarUrlPrefix + url
								+ AppConstants.avatarUrlSuffix, headView,
						options, null);
			}
		}

		ImageView addView = (ImageView) convertView
				.findViewById(R.id.imageView_add);
		// States 2 and 3 disable the button, while 0, 1 and 4 leave it tappable; any other value
		// keeps the freshly inflated button as it is.
		switch (state) {
		case 0:// 邀加好友
			addView.setBackgroundResource(R.drawable.icon_friend_state0);
			addView.setEnabled(true);
			break;
		case 1:// 加好友
			addView.setBackgroundResource(R.drawable.icon_friend_state1);
			addView.setEnabled(true);
			break;
		case 2:// 加好友已请求
			addView.setBackgroundResource(R.drawable.icon_friend_state2);
			addView.setEnabled(false);
			break;
		case 3:// 已是好友
			addView.setBackgroundResource(R.drawable.icon_friend_state3);
			addView.setEnabled(false);
			break;
		case 4:
			addView.setBackgroundResource(R.drawable.icon_friend_state4);
			addView.setEnabled(true);
			break;
		}
		// Only non-invite rows get the id tag; onClick tells the two actions apart by whether the
		// tag is null.
		if (state != 0) {
			addView.setTag(data.get(position).getId());
		}
		addView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (view.getTag() == null) {
					// 邀请好友
					Uri smsToUri = Uri.parse("smsto:"
							+ data.get(position).getPhone());
					// ACTION_SENDTO with an smsto URI opens a messaging app addressed to the
					// contact's phone, with the invitation prefilled through the sms_body extra.
					Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
					intent.putExtra("sms_body",
							"我正在使用婚礼总动员这款婚礼人档期管理神器，"
									+ "推荐你也使用，快装上加我为好友吧！下载链接：http://app-download.example");
					context.startActivity(intent);
				} else {// 添加好友
					// Without a network only a toast is shown, and the button keeps its current
					// look and stays enabled.
					boolean hasNetwork = NetworkUtils
							.isNetworkAvailable(PMApplication.getAppContext());
					if (!hasNetwork) {
						ToastUtils.showToast(context, "本地网络连接失败。");
						return;
					}
					// The button takes the requested look and is disabled before any reply
					// arrives. The change lives only on this view and the item's status in data is
					// not updated, so a rebuilt row shows the status from data again.
					view.setBackgroundResource(R.drawable.icon_friend_state2);
					view.setEnabled(false);
					addRequest.setMessage("");
					addRequest.setFriendId(view.getTag() + "");
					addRequest.setRemark("");
					addRequest.executePost();
				}
			}
		});
		TextView catalog = (TextView) convertView
				.findViewById(R.id.pb_item_LetterTag);
		String letter;
		// A sort key of "#" is kept as is; any other key yields the uppercased first letter of its
		// pinyin, so getPinyin must return a non-empty string.
		if ("#".equals(data.get(position).getSortKey())) {
			letter = "#";
		} else {
			letter = PinyinUtils.getPinyin(data.get(position).getSortKey())
					.substring(0, 1).toUpperCase();
		}

		// The first row always shows its header; later rows show it only when their letter differs
		// from the previous row's, e.g. two consecutive rows that both give Z hide the second
		// header.
		if (position == 0) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(letter);
		} else {
			String previousLetter;
			if ("#".equals(data.get(position - 1).getSortKey())) {
				previousLetter = "#";
			} else {
				previousLetter = PinyinUtils.getPinyin(
						data.get(position - 1).getSortKey()).substring(0, 1)
						.toUpperCase();
			}
			if (letter.equals(previousLetter)) {
				catalog.setVisibility(View.GONE);
			} else {
				catalog.setVisibility(View.VISIBLE);
				catalog.setText(letter);
			}
		}
		return convertView;
	}
}
