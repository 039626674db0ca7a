/*
 * A BaseAdapter that lists the names of AddressItem entries and highlights the one row whose id
 * equals selectShengId. The highlighted row gets selected text and background colours and hides
 * its left line, while every other row shows the line. The colours are looked up once in the
 * constructor. setSelectShengId only stores the new id, so the caller must refresh the list
 * afterwards for the change to show.
 */
package com.obdario.server.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdario.login.bean.AddressItem;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

public class AddressAdapter_Sheng extends BaseAdapter {
	Context			mContext;
	LayoutInflater	inflater;

	/**
	 * Compared with AddressItem.getId() for each row; an id that matches no item leaves every row
	 * unhighlighted.
	 */
	int				selectShengId;

	int				tvColorSelect;
	int				tvColorNoSelect;

	int				tvBColorSelect;
	int				tvBColorNoSelect;

	ArrayList<AddressItem> mAdapterDatas;

	public AddressAdapter_Sheng(Context context,
			ArrayList<AddressItem> datas, int defSId) {
		mAdapterDatas = datas;
		selectShengId = defSId;
		this.mContext = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		tvColorSelect = context.getResources().getColor(R.color.color_red_text2);
		tvColorNoSelect = context.getResources().getColor(R.color.color_black_33);

		tvBColorSelect = context.getResources().getColor(R.color.color_white);
		tvBColorNoSelect = context.getResources().getColor(R.color.color_black_e4);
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

	/**
	 * Reuses a recycled row through the holder stored in its tag and creates and tags a holder
	 * only when the row is new.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShengViewHolder holder;
		if (convertView == null) {
			holder = new ShengViewHolder();
			convertView = inflater.inflate(
					R.layout.service_getaddr_list_item_sheng, null);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.textView_name);
			holder.leftLine = convertView
					.findViewById(R.id.view_LeftLine);

			convertView.setTag(holder);
		} else {
			holder = (ShengViewHolder) convertView.getTag();
		}

		holder.nameView.setText(mAdapterDatas.get(position).getName());
		// Both branches set text colour, background and line visibility, so a recycled row never
		// keeps the previous row's highlight.
		if (selectShengId == mAdapterDatas.get(position).getId()) {
			holder.nameView.setTextColor(tvColorSelect);
			holder.nameView.setBackgroundColor(tvBColorSelect);
			holder.leftLine.setVisibility(View.GONE);
		} else {
			holder.nameView.setTextColor(tvColorNoSelect);
			holder.nameView.setBackgroundColor(tvBColorNoSelect);
			holder.leftLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Does not call notifyDataSetChanged itself.
	 */
	public void setSelectShengId(int selectShengId){
		this.selectShengId = selectShengId;
	}
	
	class ShengViewHolder {
		public TextView nameView;
		public View leftLine;
	}
}
