/*
 * Lets the user pick service areas from a two-level list of address items and keeps the picks in
 * the static ServiceEditActivity.serviceAreas list. onCreate first runs initData, which works out
 * the starting parent id and fills the child list. It then runs initAllViews, which binds the
 * adapters and the chosen-area panel, then clickShengItem and listScrollToSelectSheng; initData
 * has to come first because the views and adapters read its fields. Tapping the left list changes
 * selectShengId and refills both lists, while adding through the child adapter or tapping a chip's
 * delete icon rebuilds the chosen-area panel from serviceAreas.
 */
package com.obdario.server;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdario.BaseActivity;
import com.obdario.AppConstants;
import com.obdario.db.table.AddressTable;
import com.obdario.db.table.UserTable;
import com.obdario.login.bean.AddressItem;
import com.obdario.login.model.UserInfo;
import com.obdario.server.adapter.AddressAdapter_Sheng;
import com.obdario.server.adapter.AddressAdapter_Shi;
import com.obdario.server.javabean.ServiceArea;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

public class GetAddrActivity extends BaseActivity implements OnItemClickListener {

	ImageView imageView_back;
	ListView listView_shi;
	ListView listView_sheng;
	ArrayList<AddressItem> mDatas_Shi = new ArrayList<AddressItem>();
	ArrayList<AddressItem> mDatas_Sheng = new ArrayList<AddressItem>();
	AddressTable mTable;
	AddressAdapter_Shi mAddressAdapter_Shi;
	AddressAdapter_Sheng mAddressAdapter_Sheng;
	LinearLayout layout_choosed;
	/**
	 * Zero means no parent has been chosen yet; initData then derives one from the stored user's
	 * city.
	 */
	int selectShengId = 0;
	ScrollView scrollView1;
	LayoutInflater inflater;
	/**
	 * Margin in pixels around each chosen-area chip, scaled from a 720-pixel-wide layout: on a
	 * 1080-pixel-wide screen it is 1080*10/720 = 15.
	 */
	int marginItem = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_getaddr);
		initData();
		initAllViews();
		clickShengItem();
		listScrollToSelectSheng();
	}

	private void initData() {
		Display display = getWindowManager().getDefaultDisplay();
		if (marginItem == 0) {
			// Multiplying before dividing keeps the integer result from rounding to zero on narrow
			// screens.
			marginItem = display.getWidth() * 10 / 720;
		}
		// The scroll cap and the top offset use the same 720-wide scaling; at 1080 pixels
		// maxHeight is 570 and top is 150.
		maxHeight = display.getWidth() * 380 / 720;
		top = display.getWidth() * 100 / 720;
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (mTable == null) {
			mTable = new AddressTable(this);
		}
		if (selectShengId == 0) {
			UserTable userTable = new UserTable(this);
			UserInfo userInfo = userTable
					.getUser(AppConstants.uid);
			// Fallback city id, used when no user row is found for AppConstants.uid.
			int selectShiId = 7;
			if (userInfo != null) {
				selectShiId = userInfo.getCity();
			}
			// Walks two levels up from the city, first to the city's parent and then to that
			// item's parent, and keeps the result as selectShengId.
			selectShengId = mTable.getItem(mTable.getItem(selectShiId)
					.getParentId()).getParentId();
		}
		if (mDatas_Sheng == null) {
			mDatas_Sheng.addAll(mTable.getChildren(0));
		}
		// For this one id the children come from a different parent id, with item 2257 itself
		// still placed at the head of the list.
		if (selectShengId == 2257) {
			mDatas_Shi.addAll(mTable.getChildren(2258));
			mDatas_Shi.add(0, mTable.getItem(2257));
		} else {
			mDatas_Shi.addAll(mTable.getChildren(selectShengId));
			// The parent item is inserted at index 0, so the right-hand list shows the parent
			// first and then its children.
			mDatas_Shi.add(0, mTable.getItem(selectShengId));
		}
	}

	private void initAllViews() {
		mAddressAdapter_Sheng = new AddressAdapter_Sheng(this, mDatas_Sheng,
				selectShengId);
		mAddressAdapter_Shi = new AddressAdapter_Shi(this, mDatas_Shi);
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout_choosed = (LinearLayout) findViewById(R.id.layout_choosed);
		listView_sheng = (ListView) findViewById(R.id.listView_sheng);
		listView_shi = (ListView) findViewById(R.id.listView_shi);
		listView_sheng.setAdapter(mAddressAdapter_Sheng);
		listView_shi.setAdapter(mAddressAdapter_Shi);
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		// Draws the current picks once, without scrolling to the bottom.
		initChoosedItem(false);
		listView_sheng.setOnItemClickListener(this);
		mAddressAdapter_Shi
				.setmOnAddClickListener(new AddressAdapter_Shi.OnAddClickListener() {
					@Override
					public boolean onAdd(AddressItem item) {
						initChoosedItem(true);
						return true;
					}
				});
	}
	
	/**
	 * 定位到listview getaddr 当前省id的位置
	 */
	private void listScrollToSelectSheng()
	{
		// If no id matches, the loop ends with selectIndex equal to mDatas_Sheng.size().
		int selectIndex;
		for(selectIndex = 0;selectIndex < mDatas_Sheng.size();selectIndex++)
		{
			if(selectShengId == mDatas_Sheng.get(selectIndex).getId())
			{
				break;
			}
		}
		listView_sheng.setSelection(selectIndex);
	}

	/**
	 * Rebuilds layout_choosed from scratch, packing areas into rows by a 25-character budget in
	 * which each item costs its title length plus 3. Example: three titles of length 8 add up to
	 * 11, 22 and 33; the third goes over 25, so the first row holds two chips and the third chip
	 * starts the next row.
	 */
	private void initChoosedItem(boolean isBottom) {
		layout_choosed.removeAllViews();
		ArrayList<ServiceArea> list = new ArrayList<ServiceArea>();
		LinearLayout layout = null;

		int i = 0;
		int countCharLength = 0;
		int maxLayout = 0;
		// each line holds areas up to 25 characters (3 extra per item)
		while (i < ServiceEditActivity.serviceAreas.size()) {
			layout = (LinearLayout) inflater.inflate(
					R.layout.service_getaddr_choose_line, null);
			list.clear();
			for (; i < ServiceEditActivity.serviceAreas.size(); i++) {
				ServiceArea addr = ServiceEditActivity.serviceAreas.get(i);
				// A title of 23 or more characters would overflow even an empty row, so it is cut
				// to 21 characters, which costs 24. The cut is made on the shared ServiceArea
				// object itself.
				if (addr.title.length() + 3 > 25) {
					addr.title = addr.title.substring(0, 21);
				}
				countCharLength += addr.title.length() + 3;
				// On overflow the counter resets and i is not advanced, so the item that did not
				// fit opens the next row.
				if (countCharLength > 25) {
					countCharLength = 0;
					break;
				}
				list.add(addr);
			}
			addOneLineViews(layout, list);
			layout_choosed.addView(layout);
			maxLayout++;
		}
		// With up to four rows the scroll view wraps its content; from five rows on it is capped
		// at maxHeight and scrolls.
		if(maxLayout < 5){
			LayoutParams params  = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);		
			params.setMargins(0, top, 0, 0);
			scrollView1.setLayoutParams(params);
		}else{
			LayoutParams params  = new LayoutParams(LayoutParams.FILL_PARENT, maxHeight);
			params.setMargins(0, top, 0, 0);
			scrollView1.setLayoutParams(params);
		}
		if (isBottom) {
			scrollView1.fullScroll(ScrollView.FOCUS_DOWN);
		}
	}
	/**
	 * initData sets maxHeight and top before initChoosedItem first reads them.
	 */
	int maxHeight = 0;
	int top = 0;
	private void addOneLineViews(LinearLayout layout, ArrayList<ServiceArea> list) {
		for (ServiceArea area : list) {
			View view = inflater.inflate(
					R.layout.service_getaddr_choose_item, null);
			TextView textView = (TextView) view
					.findViewById(R.id.textView_title_addr);
			textView.setText(area.title);
			ImageView imageView_delete = (ImageView) view
					.findViewById(R.id.imageView_delete);
			// The area rides on the tag so the click listener knows which chip was tapped.
			imageView_delete.setTag(area);
			imageView_delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The area is already in serviceAreas, so this call removes it and redraws the
					// panel; the child adapter is then refreshed so its rows match.
					actionForAddAndDelete((ServiceArea) v.getTag());
					mAddressAdapter_Shi.notifyDataSetChanged();
				}
			});
			layout.addView(view);

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view
					.getLayoutParams();
			lp.setMargins(marginItem, marginItem, marginItem, marginItem);
		}
	}

	/**
	 * Toggles an area in serviceAreas by id. If an entry has the same id, it is removed, the panel
	 * is redrawn without scrolling, and false is returned. Otherwise the area is appended, the
	 * panel is redrawn scrolled to the bottom, and true is returned. Removal returns at once, so
	 * the loop never goes on over the changed list.
	 */
	protected boolean actionForAddAndDelete(ServiceArea area) {
		boolean isAdd = true;
		String areaId = area.id;
		for (ServiceArea temp : ServiceEditActivity.serviceAreas) {
			if (areaId.equals(temp.id)) {
				isAdd = false;
				ServiceEditActivity.serviceAreas.remove(temp);
				initChoosedItem(false);
				return isAdd;
			}
		}
		ServiceEditActivity.serviceAreas.add(area);
		initChoosedItem(true);
		return isAdd;
	}

	/**
	 * Refills both lists for the current selectShengId, tells the parent adapter which id to
	 * highlight, and scrolls the child list back to its first row.
	 */
	private void clickShengItem() {
		
		mDatas_Shi.clear();
		if (selectShengId == 2257) {
			mDatas_Shi.addAll(mTable.getChildren(2258));
			mDatas_Shi.add(0,mTable.getItem(2257));
		} else {
			mDatas_Shi.addAll(mTable.getChildren(selectShengId));
			mDatas_Shi.add(0,mTable.getItem(selectShengId));
		}
		// The parent list is filled here, from the children of id 0, each time a parent is chosen.
		mDatas_Sheng.clear();
		mDatas_Sheng.addAll(mTable.getChildren(0));
		mAddressAdapter_Sheng.setSelectShengId(selectShengId);
		mAddressAdapter_Shi.notifyDataSetChanged();
		mAddressAdapter_Sheng.notifyDataSetChanged();
		listView_shi.setSelection(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		// pos indexes mDatas_Sheng, the list the parent ListView's adapter was built on.
		selectShengId = mDatas_Sheng.get(pos).getId();
		clickShengItem();
	}

}
