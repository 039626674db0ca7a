/*
 * Shows a three-level address picker. It starts from the entries whose parent id is 0 and loads
 * each picked entry's children from AddressTable into one shared list. The third pick returns the
 * chosen ids and a location string to the caller. The level counter tag decides what a tap, the
 * back arrow or the back key does.
 */
package com.obdario.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.obdario.BaseActivity;
import com.obdario.db.table.AddressTable;
import com.obdario.login.adapter.AddressAdapter;
import com.obdario.login.bean.AddressItem;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

public class RegisterChooseCityActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	ImageView imageView_back;
	AddressAdapter mAddressAdapter;
	/**
	 * The adapter holds this same list, so each level change clears and refills it in place and
	 * then notifies the adapter.
	 */
	ArrayList<AddressItem> mDatas;
	ListView listView_msg;
	AddressTable mTable;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegisterChooseCityActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RegisterChooseCityActivity");

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registerchoosecity);
		mTable=new AddressTable(this);
		mDatas=mTable.getChildren(0);
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps up one level. At level 2 it reloads the province's children, at level 1 it
				// reloads the top-level list with parent id 0, and at level 0 it closes without a
				// result.
				if(tag==0)
				{finish();}else if(tag==1)
				{
					mDatas.clear();
					mDatas.addAll(mTable.getChildren(0));
					mAddressAdapter.notifyDataSetChanged();
					tag--;
				}else if(tag==2)
				{
					mDatas.clear();
					mDatas.addAll(mTable.getChildren(province));
					mAddressAdapter.notifyDataSetChanged();
					tag--;
				}

			}

		});
		mAddressAdapter=new AddressAdapter(this, mDatas);
		 listView_msg=(ListView) findViewById(R.id.listView_msg);
		listView_msg.setAdapter(mAddressAdapter);
		listView_msg.setOnItemClickListener(this);
	}

	/**
	 * These defaults are replaced before finishActivity runs, because it is only reached after a
	 * pick at each of the three levels.
	 */
	int province=2257;
	int area=2258;
	int city=2259;
	String provinceStr;
	String areaStr;
	String cityStr;
	// 当前层级：0 省，1 市，2 区
	int tag=0;
	/**
	 * The location string is the city name, a space, then the area name. Picks A, B and C give "B
	 * C".
	 */
	private void finishActivity() {
		Intent in=new Intent();
		in.putExtra("province", province);
		in.putExtra("area", area);
		in.putExtra("city", city);
		in.putExtra("location", cityStr+" "+areaStr);
		setResult(RESULT_OK, in);
		finish();
	}


	/**
	 * Each tap at level 0 or 1 stores the entry's id and name for that level, raises tag and loads
	 * the entry's children. A tap at level 2 stores the area and returns the result.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

		if(tag==0)
		{	province=mDatas.get(position).getId();
			provinceStr=mDatas.get(position).getName();
			tag++;
			mDatas.clear();
			mDatas.addAll(mTable.getChildren(province));
			mAddressAdapter.notifyDataSetChanged();

		}else if(tag==1)
		{
			city=mDatas.get(position).getId();
			cityStr=mDatas.get(position).getName();
			tag++;
			mDatas.clear();
			mDatas.addAll(mTable.getChildren(city));
			mAddressAdapter.notifyDataSetChanged();
		}
		else
		{
			area=mDatas.get(position).getId();
			areaStr=mDatas.get(position).getName();
			finishActivity();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the back key the same way as the back arrow. For this key super is not called
		// and false is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if(tag==0)
			{finish();}else if(tag==1)
			{
				mDatas.clear();
				mDatas.addAll(mTable.getChildren(0));
				mAddressAdapter.notifyDataSetChanged();
				tag--;
			}else if(tag==2)
			{
				mDatas.clear();
				mDatas.addAll(mTable.getChildren(province));
				mAddressAdapter.notifyDataSetChanged();
				tag--;
			}
		}
		else{
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
}
