/*
 * Lists AddressItem entries, each with an open/closed icon, and keeps the static
 * ServiceEditActivity.serviceAreas list in step with taps on those icons. Entry 0 works as the
 * group entry: when its id is in serviceAreas, every row shows open. Otherwise a row is open only
 * if its own id is there. A tap edits serviceAreas, then calls the registered listener and
 * refreshes the whole list, so every row re-reads the shared list. Taps do nothing until
 * setmOnAddClickListener has been given a listener.
 */
package com.obdario.server.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.login.bean.AddressItem;
import com.obdario.server.ServiceEditActivity;
import com.obdario.server.javabean.ServiceArea;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

public class AddressAdapter_Shi extends BaseAdapter {
	/**
	 * Cached result of isProvinceChosen(), refreshed at each bind and each tap.
	 */
	boolean pAddr = false;

	Context mContext;
	LayoutInflater inflater;

	ArrayList<AddressItem> mAdapterDatas;

	OnAddClickListener mOnAddClickListener = null;

	public interface OnAddClickListener {
		public boolean onAdd(AddressItem addr);
	}

	public AddressAdapter_Shi(Context context, ArrayList<AddressItem> datas) {
		mAdapterDatas = datas;
		this.mContext = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// pAddr records whether the province at entry 0 is chosen. It is recomputed for every row
		// bound, so rows see the current value whether or not row 0 is on screen.
		pAddr = isProvinceChosen();

		ShiViewHolder holder;
		if (convertView == null) {
			holder = new ShiViewHolder();
			convertView = inflater.inflate(
					R.layout.service_getaddr_list_item_shi, null);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.textView_name);
			holder.addView = (ImageView) convertView
					.findViewById(R.id.imageView_add);

			convertView.setTag(holder);
		} else {
			holder = (ShiViewHolder) convertView.getTag();
		}

		holder.nameView.setText(mAdapterDatas.get(position).getName());
		// Reset before matching, because a recycled holder still carries the last row's state.
		holder.selected = false;
		holder.region = mAdapterDatas.get(position);
		holder.addView.setImageResource(R.drawable.icon_state_close);

		// When entry 0 is chosen, every row is shown open without searching serviceAreas.
		if (!pAddr) {
			for (ServiceArea s : ServiceEditActivity.serviceAreas) {
				if (s.id.equals("" + mAdapterDatas.get(position).getId())) {
					if (position == 0)
						pAddr = true;
					holder.addView.setImageResource(R.drawable.icon_state_open);
					holder.selected = true;
				}
			}
		} else {
			holder.addView.setImageResource(R.drawable.icon_state_open);
			holder.selected = true;
		}

		// The holder travels on the icon's tag, so the listener reads the holder the icon has now
		// rather than one captured at an earlier bind.
		holder.addView.setTag(holder);
		holder.addView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnAddClickListener == null)
					return;
				// Re-read at tap time, because taps on other rows may have changed serviceAreas
				// since this row was bound.
				pAddr = isProvinceChosen();

				ShiViewHolder holder = (ShiViewHolder) v.getTag();
				if (holder.region.getParentId() == 0) {// province entry
					// Either way, the ids of all entries are removed first. Choosing the entry
					// then adds only its own id, so it replaces any entries chosen one by one.
					if (holder.selected) {
						closeAllShi();
					} else {
						closeAllShi();
						ServiceArea s = new ServiceArea();
						s.id = "" + holder.region.getId();
						s.title = holder.region.getName();
						ServiceEditActivity.serviceAreas.add(s);
					}
				} else { // city entry
					if (holder.selected) {
						// Expands the group before removing one entry. With entries P, A, B and
						// serviceAreas [P], tapping A removes P, adds A and B, then removes A,
						// which leaves [B].
						if (pAddr) {
							removeOneAddr(mAdapterDatas.get(0).getId() + "");
							addAllShi();
						}
						removeOneAddr(holder.region.getId() + "");
					} else {
						if (!pAddr) {
							ServiceArea s = new ServiceArea();
							s.id = "" + holder.region.getId();
							s.title = holder.region.getName();
							ServiceEditActivity.serviceAreas.add(s);

							// Collapses into entry 0 once every entry is chosen. With entries P,
							// A, B and serviceAreas [A], tapping B adds B, finds both present,
							// removes all three ids and adds P, which leaves [P].
							if (isAllShiAdded()) {
								closeAllShi();

								ServiceArea p = new ServiceArea();
								p.id = "" + mAdapterDatas.get(0).getId();
								p.title = mAdapterDatas.get(0).getName();
								ServiceEditActivity.serviceAreas.add(p);
							}
						}
					}
				}
				mOnAddClickListener.onAdd(holder.region);
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	/**
	 * Checks entries from index 1 only. With a single entry, the loop never runs and the result is
	 * true.
	 */
	protected boolean isAllShiAdded() {
		boolean result = true;
		for (int i = 1; i < mAdapterDatas.size(); i++) {
			String pid = mAdapterDatas.get(i).getId() + "";
			boolean tshi = false;
			for (ServiceArea s : ServiceEditActivity.serviceAreas) {
				if (pid.equals(s.id)) {
					tshi = true;
					break;
				}
			}
			if (!tshi) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Appends a new ServiceArea for each entry from index 1 without checking for ids already
	 * present.
	 */
	protected void addAllShi() {
		for (int i = 1; i < mAdapterDatas.size(); i++) {
			AddressItem shi = mAdapterDatas.get(i);
			ServiceArea s = new ServiceArea();
			s.id = shi.getId() + "";
			s.title = shi.getName();
			ServiceEditActivity.serviceAreas.add(s);
		}
	}

	/**
	 * Removes at most one ServiceArea per entry id, including entry 0's.
	 */
	protected void closeAllShi() {
		for (AddressItem ad : mAdapterDatas) {
			String tid = ad.getId() + "";
			removeOneAddr(tid);
		}
	}

	/**
	 * Reads entry 0, so the list must be non-empty; getView only runs when getCount is above zero.
	 */
	private boolean isProvinceChosen() {
		String pid = mAdapterDatas.get(0).getId() + "";
		for (ServiceArea s : ServiceEditActivity.serviceAreas) {
			if (pid.equals(s.id))
				return true;
		}
		return false;
	}

	/**
	 * The break ends the loop straight after the removal, before the iterator steps over the
	 * changed list. Only the first match is removed.
	 */
	private void removeOneAddr(String id) {
		for (ServiceArea sa : ServiceEditActivity.serviceAreas) {
			if (id.equals(sa.id)) {
				ServiceEditActivity.serviceAreas.remove(sa);
				break;
			}
		}
	}

	public void setmOnAddClickListener(OnAddClickListener listener) {
		mOnAddClickListener = listener;
	}

	class ShiViewHolder {
		public TextView nameView;
		public ImageView addView;
		public boolean selected = false;
		public AddressItem region;
	}
}
