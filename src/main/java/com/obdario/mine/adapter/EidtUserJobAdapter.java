/*
 * Lists job type names as text rows and gives the row whose id equals the jobId passed at
 * construction the red text color, and every other row the dark text color. Both colors are
 * resolved once in the constructor. Each getView picks one by comparing ids, so a recycled row
 * always has its color reset. An id that matches no job leaves every row unhighlighted.
 */
package com.obdario.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdario.login.model.JobType;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

public class EidtUserJobAdapter extends BaseAdapter{
	Context mContext;
	ArrayList<JobType> mAdapterDatas;
	LayoutInflater inflater;
	int selectColor,noSelectColor;
	/**
	 * Id of the job to highlight; nothing in this class changes it after construction.
	 */
	int jobId;
	public EidtUserJobAdapter(Context context,ArrayList<JobType> tempList, int id) {
		this.mAdapterDatas = tempList;
		this.mContext = context;
		jobId = id;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectColor = mContext.getResources().getColor(R.color.color_red_text);
		noSelectColor = mContext.getResources().getColor(R.color.color_black_33);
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
		ViewHolder mViewHolder;
		if (convertView == null)
		{
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.edit_userjob_item,null);
			mViewHolder.textJob = (TextView) convertView.findViewById(R.id.textView_job);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		mViewHolder.textJob.setText(mAdapterDatas.get(position).getName());
		if(jobId == mAdapterDatas.get(position).getId()){
			mViewHolder.textJob.setTextColor(selectColor);		
		}else{
			mViewHolder.textJob.setTextColor(noSelectColor);					
		}
		return convertView;
	}
	class ViewHolder{
		public TextView textJob;
	}



}
