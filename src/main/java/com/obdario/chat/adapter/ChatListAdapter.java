package com.obdario.chat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.obdario.PMApplication;
import com.obdario.AppConstants;
import com.obdario.database.table.FriendTable;
import com.obdario.db.table.UserTable;
import com.obdario.login.model.UserInfo;
import com.obdario.partner.model.PartnerInfo;
import com.obdario.utils.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.taobao.openimui.conversation.sample.ConversationSampleHelper;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Adapter for the conversation list. A non-empty peer user id marks a one-to-one chat, whose name
 * and avatar come from the local friend and user tables. Any other conversation takes the group
 * branch.
 */
public class ChatListAdapter extends BaseAdapter {
	ArrayList<YWConversation> mAdapterDatas;
	Context mContext;
	LayoutInflater inflater;
	ConversationSampleHelper mChatHelper;
	FriendTable mFriendTable;
	UserTable mUserTable;
	DisplayImageOptions options;
	IYWConversationService conversationService;
	/**
	 * Unread badge layouts, stored in the order getView built them. An index matches a list
	 * position only when rows were built in order starting from position 0.
	 */
	ArrayList<RelativeLayout> allShowNumViews;
	
	public ChatListAdapter(Context context, ConversationSampleHelper chatHelper,ArrayList<YWConversation> AdapterDatas) {
		mAdapterDatas = AdapterDatas;
		mContext = context;
		mChatHelper = chatHelper;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFriendTable = new FriendTable(PMApplication.getAppContext());
		mUserTable = new UserTable(PMApplication.getAppContext());
		options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.icon_head_s)
        .showImageOnFail(R.drawable.icon_head_s)
        .resetViewBeforeLoading(true)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .considerExifParams(true)
                .build(); 
		conversationService = LoginSampleHelper.getInstance().getIMKit().getConversationService();
		allShowNumViews = new ArrayList<RelativeLayout>();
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
	 * The position indexes allShowNumViews, not the data list. It throws IndexOutOfBoundsException
	 * if that row has not been built since the last clear.
	 */
	public void setShowViewInvisible(int position){
		allShowNumViews.get(position).setVisibility(View.INVISIBLE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Building position 0 starts a new pass, so badges from earlier passes are dropped.
		if(position == 0){
			allShowNumViews.clear();
		}
		// convertView is never reused, so each call makes a new row with its own badge view.
		View v = inflater.inflate(R.layout.chatlistadapter_item, null);
		CircleImageView imageView_head = (CircleImageView) v.findViewById(R.id.imageView_head);
		RelativeLayout layout_newMsgNum = (RelativeLayout) v.findViewById(R.id.layout_newMsgNum);
		allShowNumViews.add(layout_newMsgNum);
		TextView tv_newMsgNum = (TextView) v.findViewById(R.id.tv_newMsgNum);
		TextView textView_name = (TextView) v.findViewById(R.id.textView_name);
		TextView textView_msg = (TextView) v.findViewById(R.id.textView_msg);
		TextView textView_time = (TextView) v.findViewById(R.id.textView_time);

		final YWConversation conversation = mAdapterDatas.get(position);
		final String otherUserId = mChatHelper.getUserIdFromConversation(conversation);
		// An empty id means the conversation has no single peer, so the else branch treats it as a
		// group chat.
		if (!"".equals(otherUserId)) {
			
			int unReadCount = mChatHelper.getUnreadCount(otherUserId);
			if (unReadCount > 0) {// 未读消息
				layout_newMsgNum.setVisibility(View.VISIBLE);
				tv_newMsgNum.setText(unReadCount+"");
				// A tap marks the conversation read and hides only this badge. The count text is
				// refreshed on the next getView.
				layout_newMsgNum.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						conversationService.markReaded(conversation);
						v.setVisibility(View.INVISIBLE);
					}
				});
			} else {
				layout_newMsgNum.setVisibility(View.INVISIBLE);
			}
			
			YWMessage msg = mChatHelper.getLatestMessage(otherUserId);
			if (msg == null) {
				textView_msg.setText("");
			} 
			else if(msg.getSubType() == 0){//文本消息
				textView_msg.setText(msg.getMessageBody().getContent());
			}
			else if(msg.getSubType() == 1){//图片消息
				textView_msg.setText("[图片]");
			}
			else if(msg.getSubType() == 2){//语音消息
				textView_msg.setText("[语音]");
			}
			else if(msg.getMessageBody().getContent() == null){
				textView_msg.setText("[消息不能展示，请升级最新版本]");
			}
			else{
				textView_msg.setText(msg.getMessageBody().getContent());
			}
			
			// Day comparison uses the device's default time zone. A message from today shows as
			// HOUR_OF_DAY:MINUTE; an older one shows month and day, e.g. 3月7日.
			long time = mChatHelper.getLatestMessageTime(otherUserId);
			Calendar nowC = Calendar.getInstance();
			int nowY = nowC.get(Calendar.YEAR);
			int nowM = nowC.get(Calendar.MONTH) + 1;
			int nowD = nowC.get(Calendar.DAY_OF_MONTH);
			
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(time);
			int y = c.get(Calendar.YEAR);
			int m = c.get(Calendar.MONTH) + 1;
			int d = c.get(Calendar.DAY_OF_MONTH);
			//时间显示的是当天的消息，就只显示时间点 x:x  	否则显示  x月x日
			if(nowY == y && nowM == m && nowD == d){
				textView_time.setText(c.get(Calendar.HOUR_OF_DAY)+":"+c.get(Calendar.MINUTE));
			}
			else{
				textView_time.setText(m+"月"+d+"日");
			}
	
			String headImageUrl = "";
			String name = "";
			// 在好友表中查询 有就展示
			PartnerInfo partnerInfo = mFriendTable.getFriend(otherUserId);
			if (partnerInfo == null) {
				// 在用户信息表中查询
				UserInfo user = mUserTable.getUser(otherUserId);
				if (user != null) {// 用户信息表中也没查到
									// 就什么都不进行了
					headImageUrl = AppConstants.avatarUrlPrefix
							+ user.getAvatar() + AppConstants.avatarUrlSuffix;
					name = user.getUsername();
				}
			} else {
				headImageUrl = AppConstants.avatarUrlPrefix
						+ partnerInfo.getAvatar() + AppConstants.avatarUrlSuffix;
				name = partnerInfo.getUsername();
			}					
			textView_name.setText(name);
			if(!"".equals(headImageUrl)){
				ImageLoader.getInstance().displayImage(headImageUrl,imageView_head,options,null);
			}
			else{
				imageView_head.setImageResource(R.drawable.icon_head_l);
			}
		}
		else{//是群聊
			long groupId = mChatHelper.getTribeIdFromConversation(conversation);
			
			// The group title comes from the current user's own record. It is shown only when that
			// record's tribe id equals this conversation's group id as a string. Otherwise the
			// name view keeps whatever the layout gives it.
			UserInfo tribe = mUserTable.getUser(AppConstants.uid);
							
			int unReadCount = conversation.getUnreadCount();
			if (unReadCount > 0) {// 未读消息
				layout_newMsgNum.setVisibility(View.VISIBLE);
				tv_newMsgNum.setText(unReadCount+"");
			} else {
				layout_newMsgNum.setVisibility(View.INVISIBLE);
			}
			
			YWMessage msg =  conversation.getLastestMessage();
			if (msg == null) {
				textView_msg.setText("");
			} 
			else if(msg.getSubType() == 0){//文本消息
				textView_msg.setText(msg.getMessageBody().getContent());
			}
			else if(msg.getSubType() == 1){//图片消息
				textView_msg.setText("[图片]");
			}
			else if(msg.getSubType() == 2){//语音消息
				textView_msg.setText("[语音]");
			}
			else if(msg.getMessageBody().getContent() == null){
				textView_msg.setText("[消息不能展示，请升级最新版本]");
			}
			else{
				textView_msg.setText(msg.getMessageBody().getContent());
			}
			
			long time = msg.getTimeInMillisecond();
			Calendar nowC = Calendar.getInstance();
			int nowY = nowC.get(Calendar.YEAR);
			int nowM = nowC.get(Calendar.MONTH) + 1;
			int nowD = nowC.get(Calendar.DAY_OF_MONTH);
			
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(time);
			int y = c.get(Calendar.YEAR);
			int m = c.get(Calendar.MONTH) + 1;
			int d = c.get(Calendar.DAY_OF_MONTH);
			//时间显示的是当天的消息，就只显示时间点 x:x  	否则显示  x月x日
			if(nowY == y && nowM == m && nowD == d){
				textView_time.setText(c.get(Calendar.HOUR_OF_DAY)+":"+c.get(Calendar.MINUTE));
			}
			else{
				textView_time.setText(m+"月"+d+"日");
			}
	
			//设置头像
			imageView_head.setImageResource(R.drawable.aliwx_tribe_head_default);
			//设置标题
			if(tribe != null && tribe.getChatId().equals(groupId+"")){
				String name = "";
				if(tribe != null){
					name = tribe.getGroupName();
					if(name == null) name = "";
				}
				textView_name.setText(name);
			}
		}
		return v;
	}
	

}
