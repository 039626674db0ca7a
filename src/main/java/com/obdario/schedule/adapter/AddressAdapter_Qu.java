/*
 * Supplies rows for a list of AddressItem entries, showing only each item's name in an
 * addresslist_item2 row. The constructor keeps the caller's list reference, so changes made to
 * that list appear after notifyDataSetChanged.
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

public class AddressAdapter_Qu extends BaseAdapter {
	LayoutInflater inflater;
	ArrayList<AddressItem> mAdapterDatas;
	Context mContext;
	
	public AddressAdapter_Qu(Context context,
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

	/**
	 * When a recycled row is passed in, the ViewHolder stored as its tag saves the findViewById
	 * lookup, and only the name text is rewritten for the new position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder mholder;
		if(convertView==null){
			mholder=new ViewHolder();
			convertView=inflater.inflate(R.layout.addresslist_item2, null);
			mholder.nameView=(TextView) convertView.findViewById(R.id.textView_name);
			convertView.setTag(mholder);
		}else{
			mholder=(ViewHolder) convertView.getTag();
		}
		mholder.nameView.setText(mAdapterDatas.get(position).getName());
		return convertView;
	}

	
	class ViewHolder {
		public TextView nameView;
	}
}
