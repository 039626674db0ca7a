package com.obdario.server.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdario.server.javabean.ServiceArea;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

/**
 * Service types, one title per row.
 */
public class ServiceTypeAdapter extends BaseAdapter {
	LayoutInflater inflater;
	ArrayList<ServiceArea> mAdapterDatas;

	public ServiceTypeAdapter(Context context, ArrayList<ServiceArea> datas) {
		mAdapterDatas = datas;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mAdapterDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mAdapterDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.addresslist_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.textView_name)).setText(mAdapterDatas.get(position).title);
		return convertView;
	}
}
