/*
 * Lists the friends stored in the local friend table, narrows the list as the user types, and on a
 * tap sends the chosen friend to the chat screen as a contact card. The tapped row becomes a
 * ContactMsg holding group name, id, username, avatar and a job name looked up in the local job
 * table. That message is passed to the static listener on ChattingCustomAdviceSampleNew before the
 * activity closes. The list and the search both read the friend table on the main thread and
 * refill one shared list in place.
 */
package com.taobao.openimui.sample.help;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.obdario.BaseActivity;
import com.obdario.db.table.JobTable;
import com.obdario.database.table.FriendTable;
import com.obdario.partner.adapter.RelationShipAdapter;
import com.obdario.partner.model.PartnerInfo;
import com.obdario.utils.ToastUtils;
import com.taobao.openimui.sample.ChattingCustomAdviceSampleNew;
import com.taobao.openimui.sample.help.util.ContactMsg;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

public class SelectFriendToSendCardActivity extends BaseActivity implements OnClickListener{
	
	ImageView imageView_back;
	EditText editText_phone;
	ListView scrollView_friend;
	FriendTable mTable;
	/**
	 * Same list object the adapter holds, so it must be cleared and refilled in place and not
	 * reassigned, or the adapter stops seeing changes.
	 */
	ArrayList<PartnerInfo> listDatas;
	RelationShipAdapter mAdapter;
	
	JobTable mTableJob;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectfriendtosendcard);
		
		mTable=new FriendTable(this);
		mTableJob=new JobTable(this);
		ArrayList<PartnerInfo> list=mTable.getAllFriends();
		
		listDatas=new ArrayList<PartnerInfo>();
		mAdapter= new RelationShipAdapter(this, listDatas);
		
		scrollView_friend=(ListView)findViewById(R.id.scrollView_friend);
		scrollView_friend.setAdapter(mAdapter);
		// Rows are added after the adapter is attached, so notifyDataSetChanged is needed to show
		// them.
		listDatas.addAll(list);
		mAdapter.notifyDataSetChanged();
		
		
		imageView_back=(ImageView)findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(this);
		
		editText_phone=(EditText)findViewById(R.id.editText_phone);
		editText_phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Each keystroke rebuilds the list from a fresh table search on the trimmed text,
				// so the rows always match the current input.
				listDatas.clear();
				ArrayList<PartnerInfo> listTmp=mTable.search(s.toString().trim());
				listDatas.addAll(listTmp);
				mAdapter.notifyDataSetChanged();
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		ToastUtils.hideSoftInput(editText_phone);
		ToastUtils.hideSoftInput(scrollView_friend);
		
		scrollView_friend.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				ContactMsg msg=new ContactMsg();
				msg.teamName=listDatas.get(position).getGroupName();
				msg.id=listDatas.get(position).getId();
				msg.name=listDatas.get(position).getUsername();
				
				int position_job_temp=listDatas.get(position).getJobId();
				// The job name comes from the local job table via the partner's job id, not from
				// the friend row itself.
				msg.jobName=mTableJob.getJob(position_job_temp).getName();
				
				
				msg.img=listDatas.get(position).getAvatar();
				// The static listener must be set before this screen opens; it is called before
				// finish, so the card is delivered while this activity still exists.
				ChattingCustomAdviceSampleNew.selectContactListener.onSelectCompleted(msg);
				ToastUtils.hideSoftInput(editText_phone);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled here; row taps go through the list's item listener
		// instead.
		switch (v.getId()) {
		case R.id.imageView_back:
			
			ToastUtils.hideSoftInput(editText_phone);
			finish();
			break;
		default:
			break;
		}
		
	}
}
