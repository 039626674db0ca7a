/*
 * Lists fixed text entries and colours the entry that matches a preselected 1-based id with one
 * colour and every other entry with a second colour. Both colours are read from resources once, in
 * the constructor, and reused for every row.
 */
package com.obdario.schedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.viewgroup.zongdongyuan.R;

public class ChooseMealTypeAdapter extends BaseAdapter {
	String[] mAdapterDatas;
	Context mContext;
	LayoutInflater inflater;
	int selectColor, noSelectColor,jobId;

	public ChooseMealTypeAdapter(Context context, String[] jobs, int jobId) {
		this.mAdapterDatas = jobs;
		this.mContext = context;
		this.jobId = jobId;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectColor = context.getResources().getColor(R.color.color_red_text);
		noSelectColor = context.getResources().getColor(R.color.color_black_33);
	}

	@Override
	public int getCount() {
		return mAdapterDatas.length;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mholder;
		if(convertView==null){
			mholder=new ViewHolder();
			convertView = inflater.inflate(R.layout.edit_userjob_item, null);
			mholder.jobView = (TextView) convertView
					.findViewById(R.id.textView_job);
			convertView.setTag(mholder);
		}else{
			mholder=(ViewHolder) convertView.getTag();
		}
		
		mholder.jobView.setText(mAdapterDatas[position]);
		
		// jobId counts from 1 while positions count from 0, so jobId 3 marks position 2 and jobId
		// 0 marks no row. Both branches set a colour because a recycled row may still carry the
		// previous row's colour.
		if(jobId-1==position){
			mholder.jobView.setTextColor(selectColor);
		}else{
			mholder.jobView.setTextColor(noSelectColor);
		}
		
		return convertView;
	}

	class ViewHolder {
		public TextView jobView;
	}
}
