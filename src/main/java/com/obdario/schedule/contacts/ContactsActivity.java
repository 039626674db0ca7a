/*
 * Shows the contacts held in ContactsData with an alphabet scroll bar and a search box, and
 * returns the tapped contact's name and number to the caller as the activity result. When the
 * static contact list is empty on create, a progress dialog is shown and loading starts through
 * ContactsData.load and a loader. In that case the views are built only when the
 * "com.obdario.contact" broadcast arrives; otherwise they are built at once. Typing swaps the list
 * between the shared full adapter and a filtered one. The list view's tag records which one is
 * showing, and onItemClick reads it to index the matching list.
 */
package com.obdario.schedule.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdario.BaseActivity;
import com.obdario.utils.ReceiverUtils;
import com.obdario.utils.contacts.AlphabetScrollBar;
import com.obdario.utils.contacts.ContactsCursor;
import com.obdario.utils.contacts.ContactsData;
import com.obdario.utils.contacts.ContactsLoaderListener;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

/*
 * 加载通讯录的页面
 * 已加载过则直接显示
 * 附带filter过滤功能
 */
public class ContactsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Shown while the first load runs and dismissed by the broadcast receiver once the views are
	 * built.
	 */
	PMProgressDialog dialog;

	/**
	 * Set only when this activity started the load, so onDestroy unregisters it only in that case.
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
		MobclickAgent.onPageEnd("ContactsActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ContactsActivity");
	}

	/**
	 * Root view inflated once in onCreate; initAllViews finds every child view through it rather
	 * than through the activity.
	 */
	private View ContactsView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ContactsView = this.getLayoutInflater().inflate(
				R.layout.contactsfragment, null);
		setContentView(ContactsView);
		dialog=new PMProgressDialog(this);
		/* 判断是否已加载过 */
		if (ContactsData.contactList.size() == 0) {

			// The receiver is registered before loading starts so the "com.obdario.contact"
			// broadcast cannot arrive unheard. If registration throws, the error is only printed
			// and the load still runs, but nothing here then builds the views or dismisses the
			// dialog.
			try {
				contactReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						if (intent.getAction()
								.equals("com.obdario.contact")) {
							initAllViews();
							dialog.dismiss();
						}
					}};
				ReceiverUtils.register(this, contactReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog.show();
			ContactsData.load(this);
			ContactsLoaderListener contactsloaderlistener = new ContactsLoaderListener(
					this);
			// Starts loader id 0 with a listener bound to this activity, after the receiver is
			// registered and the dialog is shown.
			getLoaderManager().initLoader(0, null, contactsloaderlistener);
		} else {
			// Contacts are still held statically from an earlier load, so the list is built
			// immediately and no dialog is shown.
			initAllViews();
		}
	}

	/* end onCreate */
	private AlphabetScrollBar m_asb;

	/**
	 * Runs either directly, when contacts are already loaded, or from the broadcast after a load.
	 * It binds the shared ContactsData adapter, so it runs only once the data exists.
	 */
	private void initAllViews() {
		m_asb = (AlphabetScrollBar) ContactsView
				.findViewById(R.id.alphabetscrollbar);
		m_asb.setOnLetterChangedListener(new LetterSelectHandler());

		m_letterNotice = (TextView) ContactsView
				.findViewById(R.id.pb_letter_notice);
		m_asb.setOverlayView(m_letterNotice);
		ImageView imageView_back = (ImageView) ContactsView
				.findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		m_contactslist = (ListView) ContactsView.findViewById(R.id.pb_listvew);
		m_contactslist.setAdapter(ContactsData.contactsAdapter);
		m_contactslist.setOnItemClickListener(this);
		// True marks the full list. onItemClick casts this tag to Boolean, so it has to be set
		// before any click can arrive.
		m_contactslist.setTag(true);

		m_listEmptyText = (TextView) ContactsView
				.findViewById(R.id.nocontacts_notice);

		m_FilterEditText = (EditText) ContactsView
				.findViewById(R.id.pb_search_edit);
		m_FilterEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

				// Text is trimmed, so a whitespace-only query counts as empty and restores the
				// full list.
				if (!"".equals(arg0.toString().trim())) {
					// 如果搜索框不为空，显示搜索结果
					FilterSearch(arg0.toString().trim());
					// A new adapter is created on each text change. It wraps mFilterList, which
					// FilterSearch has just refilled.
					m_FAdapter = new ContactsFilterAdapter(ContactsActivity.this,
							mFilterList);
					m_contactslist.setAdapter(m_FAdapter);
					m_contactslist.setTag(false);
					// The scroll bar is hidden while filtering because letter positions index the
					// full list, not the filtered one.
					m_asb.setVisibility(View.GONE);
				} else {
					// 如果搜索框为空，显示所有的联系人
					m_contactslist.setAdapter(ContactsData.contactsAdapter);
					m_contactslist.setTag(true);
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

	private ContactsFilterAdapter m_FAdapter;
	private TextView m_listEmptyText;
	private EditText m_FilterEditText;
	private TextView m_letterNotice;
	private ListView m_contactslist;
	/**
	 * Reused across searches. It is cleared at the start of each FilterSearch and read by
	 * onItemClick while the tag is false.
	 */
	private ArrayList<ContactsCursor.SortEntry> mFilterList = new ArrayList<ContactsCursor.SortEntry>();

	// 过滤后的联系人
	public void FilterSearch(String str) {
		mFilterList.clear();
		// Tests each contact in turn, and the first test that matches adds one copy, so a contact
		// appears at most once. The order is: number contains str, case-sensitive; pinyin contains
		// str, ignoring case; name contains str; first-spell contains str, ignoring case. For
		// example, "zh" matches a contact whose mPY is "ZHANGSAN" through the second test. mOrder
		// keeps the contact's index in the full list.
		for (int i = 0; i < ContactsData.contactList.size(); i++) {
			if (ContactsData.contactList.get(i).mNum.indexOf(str) > -1) {
				ContactsCursor.SortEntry sortEntry = new ContactsCursor.SortEntry();
				sortEntry.mName = ContactsData.contactList.get(i).mName;
				sortEntry.mID = ContactsData.contactList.get(i).mID;
				sortEntry.mOrder = i;
				sortEntry.mPY = ContactsData.contactList.get(i).mPY;
				sortEntry.mNum = ContactsData.contactList.get(i).mNum;
				mFilterList.add(sortEntry);
			} else if (isStrInString(
					ContactsData.contactList.get(i).mPY, str)) {
				ContactsCursor.SortEntry sortEntry = new ContactsCursor.SortEntry();
				sortEntry.mName = ContactsData.contactList.get(i).mName;
				sortEntry.mID = ContactsData.contactList.get(i).mID;
				sortEntry.mOrder = i;
				sortEntry.mPY = ContactsData.contactList.get(i).mPY;
				sortEntry.mNum = ContactsData.contactList.get(i).mNum;
				mFilterList.add(sortEntry);
			} else if (ContactsData.contactList.get(i).mName
					.contains(str)) {
				ContactsCursor.SortEntry sortEntry = new ContactsCursor.SortEntry();
				sortEntry.mName = ContactsData.contactList.get(i).mName;
				sortEntry.mID = ContactsData.contactList.get(i).mID;
				sortEntry.mOrder = i;
				sortEntry.mPY = ContactsData.contactList.get(i).mPY;
				sortEntry.mNum = ContactsData.contactList.get(i).mNum;
				mFilterList.add(sortEntry);
			} else if (isStrInString(
					ContactsData.contactList.get(i).mFisrtSpell, str)) {
				ContactsCursor.SortEntry sortEntry = new ContactsCursor.SortEntry();
				sortEntry.mName = ContactsData.contactList.get(i).mName;
				sortEntry.mID = ContactsData.contactList.get(i).mID;
				sortEntry.mOrder = i;
				sortEntry.mPY = ContactsData.contactList.get(i).mPY;
				sortEntry.mNum = ContactsData.contactList.get(i).mNum;
				mFilterList.add(sortEntry);
			}
		}
	}

	/* 该子串是否包含在此串中 */
	public boolean isStrInString(String main, String sub) {
		// Uppercases both strings so that "zs" matches "ZS"; a null main throws
		// NullPointerException.
		return main.toUpperCase().indexOf(sub.toUpperCase()) > -1;
	}

	/*
	 * 点击列表调用的方法
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String name = null;
		String num = null;
		// The tag decides which list the clicked position indexes: true means the full
		// ContactsData list, false means mFilterList.
		if ((Boolean) m_contactslist.getTag()) {
			// 正常模式（非过滤）
			name = ContactsData.contactList.get(position).mName;
			num = ContactsData.contactList.get(position).mNum;
		} else {
			// 过滤
			name = mFilterList.get(position).mName;
			num = mFilterList.get(position).mNum;
		}
		// The chosen contact's name goes back under "name" and its number under "value".
		Intent intentdata = new Intent();
		intentdata.putExtra("name", name);
		intentdata.putExtra("value", num);
		setResult(RESULT_OK, intentdata);
		finish();
	}

	/*
	 * 过滤联系人
	 */
	class ContactsFilterAdapter extends BaseAdapter {

		public ContactsFilterAdapter(Context context, ArrayList<ContactsCursor.SortEntry> list) {
			this.inflater = LayoutInflater.from(context);
			this.items = list;
			this.context=context;
		}
		private Context context;

		private LayoutInflater inflater;

		private ArrayList<ContactsCursor.SortEntry> items;

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so clicks are resolved by position only.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and ignores convertView.
			View v = inflater.inflate(R.layout.contacts_list_item, null);
			((TextView) v.findViewById(R.id.contacts_name))
					.setText(items.get(position).mName);
			((TextView) v.findViewById(R.id.contacts_number))
					.setText(items.get(position).mNum);

			return v;
		}

	}

	/*
	 * 移动右边的字母
	 */
	private class LetterSelectHandler implements
			AlphabetScrollBar.OnLetterChangedListener {
		@Override
		public void onLetterChanged(String letter) {
			// A position of -1 means no entry for that letter, so the list keeps its current
			// scroll position.
			int position = ContactsData.getPositionForLetter(letter);

			if (position != -1) {

				m_contactslist.setSelection(position);
			}
		}

	}

	// end class LetterSelectHandler

} // end class
