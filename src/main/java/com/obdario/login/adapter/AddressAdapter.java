/*
 * Shows the name of each AddressItem in a list row and recycles rows through a ViewHolder kept in
 * the view tag. getItem and getItemId give no per-row data, so callers read entries from the
 * backing list by position.
 */
package com.obdario.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdario.login.bean.AddressItem;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

public class AddressAdapter extends BaseAdapter {

	ArrayList<AddressItem> mAdapterDatas;

	Context mContext;

	LayoutInflater inflater;

	public AddressAdapter(Context context, ArrayList<AddressItem> mDatas) {
		// Stores the caller's list reference, so changes the caller makes appear after
		// notifyDataSetChanged.
		this.mAdapterDatas = mDatas;
		this.mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mAdapterDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is no recycled view. Otherwise the holder saved in
		// the tag is reused to skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.addresslist_item, null);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.textView_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameView.setText(mAdapterDatas.get(position).getName());
		return convertView;
	}

	class ViewHolder {
		public TextView nameView;

	}

}
