/*
 * Supplies a list of AddressItem names in which one row can be marked as selected. setView stores
 * the chosen position and asks the list to redraw, and getView shows the marker only on that row.
 */
package com.obdario.schedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdario.login.bean.AddressItem;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

public class AddressAdapter_shi extends BaseAdapter {
	LayoutInflater inflater;
	ArrayList<AddressItem> mAdapterDatas;
	/**
	 * Static, so every instance of this adapter shares one selection; -1 matches no position, so
	 * nothing is marked until setView runs.
	 */
	static int lastSelect = -1;
	Context mContext;
	public AddressAdapter_shi(Context context,
			ArrayList<AddressItem> listing) {
		this.mAdapterDatas = listing;
		this.mContext = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mAdapterDatas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	public void setView(int positon){
		lastSelect = positon;
		AddressAdapter_shi.this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		// A fresh row is inflated on each call and convertView is ignored, so the marker starts
		// from the layout's own visibility every time and no earlier row's marker carries over.
		convertView=inflater.inflate(R.layout.addresslist_item1, null);
		TextView nameView=(TextView) convertView.findViewById(R.id.textView_name);
		if(position == lastSelect){
			TextView selectView=(TextView) convertView.findViewById(R.id.view_selected);
	     	selectView.setVisibility(View.VISIBLE);
		}
		nameView.setText(mAdapterDatas.get(position).getName());
		return convertView;
	}

}
