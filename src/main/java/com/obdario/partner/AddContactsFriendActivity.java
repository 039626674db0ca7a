/*
 * Lists the phone's contacts, matched against the server, as people to add as friends, with a
 * search filter and an alphabet jump bar. onCreate shows a progress dialog. A worker thread then
 * copies ContactsData.contactList into FriendTable under a batch key and reads back the stored
 * phone numbers. mHandler on the main thread takes over: message 1 posts those numbers with
 * ContactsRequest and saves the reply into FriendTable, while message 0 and every reply path call
 * loadDatas, which reloads the list for that batch and sends message 2 one second later to close
 * the dialog. Each row's add button either opens an SMS invite or sends an AddFriendRequest.
 */
package com.obdario.partner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.PMApplication;
import com.obdario.database.table.FriendTable;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.partner.adapter.ContactsAddAdapter;
import com.obdario.partner.request.AddFriendRequest;
import com.obdario.partner.request.ContactsRequest;
import com.obdario.partner.model.PartnerInfo;
import com.obdario.utils.ReceiverUtils;
import com.obdario.utils.NetworkUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.contacts.AlphabetScrollBar;
import com.obdario.utils.contacts.ContactsData;
import com.obdario.utils.contacts.ContactsLoaderListener;
import com.obdario.utils.contacts.ContactsObserver;
import com.obdario.utils.widget.CircleImageView;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AddContactsFriendActivity extends BaseActivity {

	private View ContactsView;
	private ListView m_contactslist;
	private TextView m_letterNotice;
	private AlphabetScrollBar m_asb;
	private TextView tv_notice;
	/**
	 * Adapter for the full, unfiltered list. It is built over the same contactsData instance, so
	 * loadDatas changes that list in place and notifies this adapter.
	 */
	ContactsAddAdapter m_contactsAdapter;
	private FilterContactsAdapter m_FAdapter;
	private EditText m_FilterEditText;
	private TextView m_listEmptyText;
	private ContactsObserver ContactsCO;
	/**
	 * Filled only by loadDatas. It must not be reassigned, because both m_contactsAdapter and
	 * FilterSearch read this exact object.
	 */
	ArrayList<PartnerInfo> contactsData = new ArrayList<PartnerInfo>();
	AddFriendRequest addRequest;
	ContactsRequest mRequest;
	PMProgressDialog dialog;
	FriendTable mTable;
	Handler mHandler;
	/**
	 * Set by ReadContactsFromLocal on the worker thread and read by loadDatas, so only rows saved
	 * in the latest run are shown. It stays empty until the worker has run once.
	 */
	String contactsBatch = "";

	/**
	 * Created only when no contacts are cached at startup, and stays null otherwise, which is why
	 * onDestroy checks it before unregistering.
	 */
	BroadcastReceiver contactReceiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (contactReceiver != null) {
			unregisterReceiver(contactReceiver);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends page tracking under the same page name that onResume starts, so each visible period
		// is paired.
		com.umeng.analytics.MobclickAgent.onPageEnd("AddContactsFriendActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onPageStart("AddContactsFriendActivity");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTable = new FriendTable(this);
		initViews();
		initRequest();
		// Created after initViews and initRequest because its cases use dialog and mRequest. It is
		// built on the main thread with no Looper argument, so messages from worker threads run
		// their UI work here. Codes: 0 means no stored numbers, so local rows load; 1 carries the
		// numbers string in msg.obj; 2 closes the dialog.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					loadDatas();
					break;
				case 1:
					Log.e("时间", "3-3");
					mRequest.setPhoneNumbers(msg.obj.toString());
					mRequest.executePost();
					break;
				case 2:
					dialog.dismiss();
					break;
				default:
					break;
				}
			}

		};
		// With no contacts cached yet, loading is asynchronous: the receiver starts the worker
		// only once the "com.obdario.contact" broadcast arrives. With contacts already cached,
		// the worker starts at once.
		if (ContactsData.contactList.size() == 0) {
			try {
				contactReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						if (intent.getAction().equals("com.obdario.contact")) {
							Log.e("时间", "1");
							startThread();
						}
					}
				};
				// Registration comes before ContactsData.load and initLoader, so the finishing
				// broadcast finds the receiver already in place. If registration throws, the error
				// is only printed and the load still goes ahead.
				ReceiverUtils.register(this, contactReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.e("时间", "0");
			ContactsData.load(this);
			ContactsLoaderListener m_CLL = new ContactsLoaderListener(this);
			// Loader id 0 runs with ContactsLoaderListener as its callbacks, bound to this
			// activity.
			getLoaderManager().initLoader(0, null, m_CLL);
		} else {
			startThread();
		}
	}

	/**
	 * Saving contacts and reading numbers touch the database, so they run off the main thread and
	 * hand their result to mHandler. Each call starts a new thread and creates a new batch key.
	 */
	protected void startThread() {
		new Thread() {
			@Override
			public void run() {
				ReadContactsFromLocal();
				Log.e("时间", "2");
				String phone = mTable.getPhoneNumbers();
				Log.e("时间phone", phone);
				Log.e("时间", "3");
				// An empty string means there are no numbers to check. The server is skipped and
				// local rows load through message 0.
				if (!"".equals(phone)) {
					Log.e("时间", "3-1");
					Message msg = new Message();
					msg.what = 1;
					msg.obj = phone;
					mHandler.sendMessage(msg);
				} else {
					Log.e("时间", "3-0");
					Message msg = new Message();
					msg.what = 0;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * The dialog is shown before the layout is set and stays up until message 2 arrives, one
	 * second after the first loadDatas.
	 */
	private void initViews() {
		dialog = new PMProgressDialog(this);
		dialog.setMsgText("对比成员...");
		dialog.show();
		ContactsView = this.getLayoutInflater().inflate(
				R.layout.addcontactsfriend, null);
		this.setContentView(ContactsView);
		// The observer watches phone-number rows only, with descendant notifications off. Its
		// Handler is created here on the main thread, so callbacks arrive there.
		ContactsCO = new ContactsObserver(new Handler());
		AddContactsFriendActivity.this.getContentResolver()
				.registerContentObserver(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						false, ContactsCO);
		m_asb = (AlphabetScrollBar) ContactsView
				.findViewById(R.id.alphabetscrollbar);
		m_asb.setOnLetterChangedListener(new LetterSelectListener());
		m_letterNotice = (TextView) ContactsView
				.findViewById(R.id.pb_letter_notice);
		// The overlay TextView shows the letter currently under the finger on the bar.
		m_asb.setOverlayView(m_letterNotice);

		ImageView imageview_back = (ImageView) ContactsView
				.findViewById(R.id.imageView_back);
		imageview_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_notice = (TextView) ContactsView.findViewById(R.id.tv_notice);
		m_contactslist = (ListView) ContactsView.findViewById(R.id.pb_listvew);
		m_contactsAdapter = new ContactsAddAdapter(this, contactsData);
		m_contactslist.setAdapter(m_contactsAdapter);

		m_listEmptyText = (TextView) ContactsView
				.findViewById(R.id.nocontacts_notice);

		m_FilterEditText = (EditText) ContactsView
				.findViewById(R.id.pb_search_edit);
		m_FilterEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A non-blank query, for example "  138 " trimmed to "138", rebuilds mFilterList
				// and swaps in a new filter adapter. The alphabet bar is hidden because its
				// positions refer to the full list. A blank query restores the full adapter and
				// the bar.
				if (!"".equals(s.toString().trim())) {
					FilterSearch(s.toString().trim());
					m_FAdapter = new FilterContactsAdapter(
							AddContactsFriendActivity.this, mFilterList);
					m_contactslist.setAdapter(m_FAdapter);
					m_asb.setVisibility(View.GONE);
				} else {
					m_contactslist.setAdapter(m_contactsAdapter);
					m_asb.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

	}

	private ArrayList<PartnerInfo> mFilterList = new ArrayList<PartnerInfo>();

	/**
	 * Matches, in order, a phone substring (case-sensitive), then a case-insensitive sort key,
	 * then a username substring. The else-if chain adds each contact at most once. For example,
	 * "zh" matches a sort key "ZHANG SAN" even when the phone and username miss.
	 */
	public void FilterSearch(String textStr) {
		mFilterList.clear();
		for (int i = 0; i < contactsData.size(); i++) {
			if (contactsData.get(i).getPhone().indexOf(textStr) >= 0) {
				mFilterList.add(contactsData.get(i));
			} else if (isStrInString(contactsData.get(i).getSortKey(), textStr)) {
				mFilterList.add(contactsData.get(i));
			} else if (contactsData.get(i).getUsername().contains(textStr)) {
				mFilterList.add(contactsData.get(i));
			}
		}
	}

	/**
	 * Checks containment without regard to case by upper-casing both strings. An empty s2 always
	 * gives true, because indexOf("") returns 0.
	 */
	public boolean isStrInString(String s1, String s2) {
		if (s1.toUpperCase().indexOf(s2.toUpperCase()) > -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * addRequest shows the dialog in onStart and closes it on success or failure. mRequest has no
	 * onStart work because the initial dialog is already showing.
	 */
	private void initRequest() {
		addRequest = new AddFriendRequest(this);
		addRequest.setOnResponseListener(new ResponseListener() {

			@Override
			public void onSuccess(ApiResponse response) {
				dialog.dismiss();
				try {
					JSONObject json = (JSONObject) new JSONTokener(
							response.getBody()).nextValue();
					// Only status 1 is treated as accepted. Code 2 means a request was sent and
					// code 3 means the friend was added at once; any other code shows nothing. A
					// missing key throws, and the body is logged.
					if (json.getInt("status") == 1) {
						if (json.getInt("code") == 2) {
							ToastUtils.showToast(AddContactsFriendActivity.this,
									"请求已发送");
						} else if (json.getInt("code") == 3) {
							ToastUtils.showToast(AddContactsFriendActivity.this,
									"已成功添加为好友");
						}
					} else {
						ToastUtils.showToast(AddContactsFriendActivity.this,
								json.getString("msg"));
					}
				} catch (Exception e) {
					Log.v("解析json错误", response.getBody());
					e.printStackTrace();
				}

			}

			@Override
			public void onStart(ApiResponse response) {
				dialog.setMsgText(getString(R.string.handle));
				dialog.show();
			}

			@Override
			public void onFailure(ApiResponse response) {
				dialog.dismiss();
			}
		});
		mRequest = new ContactsRequest(this);
		mRequest.setOnResponseListener(new ResponseListener() {

			@Override
			public void onSuccess(ApiResponse response) {
				try {
					Log.e("时间", "4");
					JSONObject json = (JSONObject) new JSONTokener(
							response.getBody()).nextValue();
					// Expected shape: msg is an object holding a registered array of user objects
					// and an unregistered string.
					if (json.getInt("status") == 1) {
						JSONObject jsonObj = json.getJSONObject("msg");
						JSONArray registered = jsonObj
								.getJSONArray("registered");
						String unregistered = jsonObj.getString("unregistered");
						ArrayList<PartnerInfo> addFriendInfos = new ArrayList<PartnerInfo>();
						// Any missing or mistyped field throws into the catch below. None of the
						// entries are then saved, and the catch loads the local rows instead.
						for (int i = 0; i < registered.length(); i++) {
							JSONObject cmmObjs = (JSONObject) registered.get(i);
							PartnerInfo friendInfo = new PartnerInfo();
							friendInfo.setId(cmmObjs.getString("id"));
							friendInfo.setPhone(cmmObjs.getString("phone"));
							friendInfo.setUsername(cmmObjs.getString(
									"username").replaceAll("\'", "＇"));
							friendInfo.setJobId(cmmObjs.getInt("jobid"));
							friendInfo.setGroupId(cmmObjs.getInt("groupid"));
							friendInfo.setGroupName(cmmObjs.getString(
									"groupName").replaceAll("\'", "＇"));
							friendInfo.setAvatar(cmmObjs.getString("avatar"));
							friendInfo.setSex(cmmObjs.getInt("sex"));
							friendInfo.setIsOneGroup(cmmObjs.getInt("isOneGroup"));
							friendInfo.setLocation(cmmObjs.getString("location").replaceAll(
									"\'", "＇"));
							friendInfo.setToken(cmmObjs.getString("token"));
							friendInfo.setStatus(cmmObjs.getString("status"));
							addFriendInfos.add(friendInfo);
						}
						Log.e("时间", "5");
						mTable.saveFriends(addFriendInfos);
						Log.e("时间", "5-1");
						// The unregistered string is stored only when it is not empty.
						if (!"".equals(unregistered)) {
							mTable.saveUnregistered(unregistered);
						}
						Log.e("时间", "6");
						loadDatas();
						Log.e("时间", "7");
					} else {
						ToastUtils.showToast(AddContactsFriendActivity.this,
								json.getString("msg"));
						loadDatas();
					}
				} catch (Exception e) {
					Log.v("解析json错误", response.getBody());
					e.printStackTrace();
					loadDatas();
				}

			}

			@Override
			public void onStart(ApiResponse response) {
			}

			@Override
			public void onFailure(ApiResponse response) {
				loadDatas();
			}
		});
	}

	/**
	 * Updates a view and the adapter, so it must run on the main thread, as handler case 0 does.
	 * The empty notice is only ever shown here, never hidden. Closing the dialog is delayed 1000
	 * ms by a helper thread posting message 2.
	 */
	protected void loadDatas() {
		contactsData.clear();
		contactsData.addAll(mTable.loadContacts(contactsBatch));
		if (contactsData.size() == 0) {
			tv_notice.setVisibility(View.VISIBLE);
		}
		m_contactsAdapter.notifyDataSetChanged();
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Jumps the list to the first row for the tapped letter, as given by ContactsData. A result of
	 * -1 means no row, and the list stays where it is.
	 */
	private class LetterSelectListener implements AlphabetScrollBar.OnLetterChangedListener {

		@Override
		public void onLetterChanged(String letter) {
			int position = ContactsData.getPositionForLetter(letter);
			if (position != -1)
				m_contactslist.setSelection(position);
		}

	}

	/**
	 * The batch key is the current epoch time in milliseconds, as a decimal string. It tags this
	 * save so loadDatas reads back only these rows.
	 */
	private void ReadContactsFromLocal() {
		contactsBatch = System.currentTimeMillis() + "";
		mTable.saveContacts(
				com.obdario.utils.contacts.ContactsData.contactList, contactsBatch);
	}

	/**
	 * Adapter over mFilterList. getView inflates a new row on every call without reusing
	 * convertView, and getItemId always returns 0.
	 */
	class FilterContactsAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<PartnerInfo> contacts;
		private Context context;

		public FilterContactsAdapter(Context context,
				ArrayList<PartnerInfo> contacts) {
			inflater = LayoutInflater.from(context);
			this.contacts = contacts;
			this.context = context;
		}

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = inflater.inflate(R.layout.contacts_list_item2, null);
			TextView contacts_name = (TextView) v
					.findViewById(R.id.contacts_name);
			TextView contacts_name2 = (TextView) v
					.findViewById(R.id.contacts_name2);
			contacts_name.setText(contacts.get(position).getUsername());
			// The state defaults to 3 when the status is empty. For example, status "" gives 3,
			// which shows the state-3 icon with the button disabled. Status 0 puts the name in the
			// second text view and skips the nickname line, the avatar and the tag.
			int intState = 3;
			String friendState = contacts.get(position).getStatus();
			if (!"".equals(friendState)) {
				intState = Integer.valueOf(friendState);
			}
			if (intState == 0) {
				contacts_name.setText("");
				contacts_name2.setText(contacts.get(position).getUsername());
			} else {
				contacts_name2.setText("");
				contacts_name.setText(contacts.get(position).getUsername());
			}
			TextView contacts_address = (TextView) v
					.findViewById(R.id.contacts_number);
			contacts_address.setText("");
			CircleImageView imageView_head = (CircleImageView) v
					.findViewById(R.id.imageView_head);
			imageView_head.setImageResource(R.drawable.icon_head_s);
			if (intState != 0) {
				String cityString = contacts.get(position).getLocation();
				String otheCon = "昵称:  "
						+ contacts.get(position).getUsername();
				if (!"".equals(cityString)) {
					otheCon += "   (" + cityString + ")";
				}
				contacts_address.setText(otheCon);
				String imgPath = contacts.get(position).getAvatar();
				// With no avatar path, the default head icon set above stays. Otherwise the URL is
				// avatarUrlPrefix + path + avatarUrlSuffix.
				if (!"".equals(imgPath)) {
					DisplayImageOptions options;
					ImageLoader imageLoader = ImageLoader.getInstance();
					options = new DisplayImageOptions.Builder()
							.showImageForEmptyUri(R.drawable.icon_head_s)
							.showImageOnFail(R.drawable.icon_head_s)
							.showImageOnLoading(R.drawable.icon_head_s)
							.resetViewBeforeLoading(true)
							.cacheOnDisk(true)
							.imageScaleType(ImageScaleType.EXACTLY)
							.bitmapConfig(Bitmap.Config.RGB_565)
							.considerExifParams(true)
							.build();
					imageLoader.displayImage(
							AppConstants.avatarUrlPrefix + imgPath
									+ AppConstants.avatarUrlSuffix, imageView_head,
							options, null);
				}
			}
			ImageView imageView_add = (ImageView) v
					.findViewById(R.id.imageView_add);
			// States 0, 1 and 4 leave the button clickable; 2 and 3 disable it. Any other value
			// keeps the layout's own background.
			switch (intState) {
			case 0:
				imageView_add
						.setBackgroundResource(R.drawable.icon_friend_state0);
				imageView_add.setEnabled(true);
				break;
			case 1:
				imageView_add
						.setBackgroundResource(R.drawable.icon_friend_state1);
				imageView_add.setEnabled(true);
				break;
			case 2:
				imageView_add
						.setBackgroundResource(R.drawable.icon_friend_state2);
				imageView_add.setEnabled(false);
				break;
			case 3:
				imageView_add
						.setBackgroundResource(R.drawable.icon_friend_state3);
				imageView_add.setEnabled(false);
				break;
			case 4:
				imageView_add
						.setBackgroundResource(R.drawable.icon_friend_state4);
				imageView_add.setEnabled(true);
				break;
			default:
				break;
			}
			// The friend id tag is what the click handler later sends. Leaving it unset for state
			// 0 makes a click take the SMS branch.
			if (intState != 0) {
				imageView_add.setTag(contacts.get(position).getId());
			}
			imageView_add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// untagged entries are unregistered contacts: invite them by SMS
					if (v.getTag() == null) {
						Uri uri = Uri.parse("smsto:"
								+ contacts.get(position).getPhone());
						Intent it = new Intent(Intent.ACTION_SENDTO, uri);
						it.putExtra("sms_body",
								"我正在使用婚礼总动员这款婚礼人档期管理神器，推荐你也使用，快装上加我为好友吧！下载链接：http://download.example");
						context.startActivity(it);
					} else {
						// With no network a toast is shown and nothing changes. Otherwise the
						// button switches to the disabled state-2 look before the post, so it
						// cannot be tapped twice, and the friend id is read from the tag set in
						// getView.
						if (!NetworkUtils.isNetworkAvailable(PMApplication
								.getAppContext())) {
							ToastUtils.showToast(context, "本地网络连接失败。");
							return;
						}
						v.setBackgroundResource(R.drawable.icon_friend_state2);
						v.setEnabled(false);
						addRequest.setRemark("");
						addRequest.setFriendId(v.getTag() + "");
						addRequest.setSource("");
						addRequest.executePost();
					}
				}
			});
			return v;
		}
	}
}
