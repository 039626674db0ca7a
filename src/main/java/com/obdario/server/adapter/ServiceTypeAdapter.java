/*
 * Lists ServiceArea titles in addresslist_item rows, inflating a row only when no recycled view is
 * passed in.
 */
package com.obdario.server.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdario.MyBaseAdapter;
import com.obdario.server.javabean.ServiceArea;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

/**
 * Service types, one title per row.
 */
public class ServiceTypeAdapter extends MyBaseAdapter {

	public ServiceTypeAdapter(Context context, ArrayList<ServiceArea> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its inflated layout and only gets its text replaced, so every row
		// of this adapter must use the same layout.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.addresslist_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.textView_name)).setText(((ServiceArea) getItem(position)).title);
		return convertView;
	}
}
