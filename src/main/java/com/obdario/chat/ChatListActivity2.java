/*
 * Shows the user's chat conversations and keeps their contacts' identities current. refreshList
 * walks the chat service's conversations, keeps only the first group conversation, and sends a
 * server lookup for each conversation whose user id is not in the friend table; the list is filled
 * once no lookup is pending or when the last lookup answers. Each lookup result goes into the
 * friend table or the team member table. onResume triggers a refresh when unread messages exist
 * and registers the unread listener, which onPause removes, so initConversationServiceAndListener
 * must run in onCreate first. Taps open a one-to-one or group chat, and long presses delete a
 * conversation after confirmation.
 */
package com.obdario.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.PMApplication;
import com.obdario.database.table.FriendTable;
import com.obdario.db.table.UserTable;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.chat.adapter.ChatListAdapter;
import com.obdario.partner.request.PartnerRequest;
import com.obdario.partner.model.PartnerInfo;
import com.obdario.team.model.TeamMember2;
import com.obdario.utils.ConfirmDialog;
import com.obdario.utils.ConfirmDialog.ConfirmDialogListener;
import com.obdario.utils.NetworkUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.taobao.openimui.conversation.sample.ConversationSampleHelper;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.taobao.openimui.sample.OpenTribeChattingSampleHelper;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * @category dialog(联系人对话列表界面)
 *
 */
public class ChatListActivity2 extends BaseActivity implements OnItemClickListener,
		OnItemLongClickListener {

	private IYWConversationService conversationService;
	private IYWConversationUnreadChangeListener mConversationUnreadChangeListener;
	/**
	 * Bound to the main looper so unread callbacks run refreshList and adapter updates on the UI
	 * thread, whatever thread delivers them.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	ListView listView_Chat;
	ChatListAdapter mAdapter;
	ConversationSampleHelper mChatHelper;
	/**
	 * The adapter keeps this same list, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	ArrayList<YWConversation> mAdapterDatas;
	UserTable mUserTable;
	FriendTable mFriendTable;
	PMProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatlist);//聊天界面
		dialog = new PMProgressDialog(this);
		dialog.setMsgText(getString(R.string.handle));	
		// The progress dialog stays up until refreshList or the last identity lookup dismisses it.
		dialog.show();
		listView_Chat = (ListView) findViewById(R.id.listView_Chat);
		mChatHelper = new ConversationSampleHelper();
		mAdapterDatas = new ArrayList<YWConversation>();
		mAdapter = new ChatListAdapter(this, mChatHelper, mAdapterDatas);
		listView_Chat.setAdapter(mAdapter);
		/*
		 * 添加一系列的监听，这些对监听处理消息数量和聊天列表界面的刷新有关。 init接口初始化监听。
		 */
		initConversationServiceAndListener();
		listView_Chat.setOnItemClickListener(this);
		listView_Chat.setOnItemLongClickListener(this);
		mFriendTable = new FriendTable(PMApplication.getAppContext());
		mUserTable = new UserTable(PMApplication.getAppContext());
		ImageView title_button = (ImageView) findViewById(R.id.title_button);
	     title_button.setOnClickListener(new View.OnClickListener() {
	       @Override
	       public void onClick(View v) {
	         Intent intent = new Intent(ChatListActivity2.this,ChatSetActivity.class);
	         startActivity(intent);
	       }
	     });
	     refreshList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Calls the listener once by hand so unread messages that arrived while paused cause a
		// refresh before the listener is registered again.
		mConversationUnreadChangeListener.onUnreadChange();
		conversationService.addTotalUnreadChangeListener(mConversationUnreadChangeListener);
	}

	/**
	 * 更新消息列表
	 */
	private void refreshList() {
		// Without a network no lookups can run, so the list falls to the else branch and shows the
		// conversations unchecked.
		if(NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())){
			YWConversation conversation = null;
			// Works on a copy because group conversations are deleted from the service during the
			// loop.
			List<YWConversation> list = new ArrayList<YWConversation>();
			list.addAll(mChatHelper.getAllConversations());
			boolean deleteOne = false;
			for(int i =0;i<list.size();i++){
				YWConversation current = list.get(i);
				String usrID = mChatHelper.getUserIdFromConversation(current);
				// An empty user id marks a group conversation, which is handled in the else
				// branch.
				if(!"".equals(usrID)){
					// Only the most recent unknown contact is held back; each earlier one is
					// looked up with isRefresh false. For unknowns A then C, A is looked up when C
					// is found, and C is looked up after the loop with isRefresh true.
					if(mFriendTable.getFriend(usrID) == null){
						//上一个未知联系人先查询身份，不刷新列表
						if(conversation != null)
							SureAllFriends(mChatHelper.getUserIdFromConversation(conversation), conversation, false);
						conversation = current;
					}
				}else{
					//只保留第一个群会话
					if(deleteOne){
						// For groups T1 then T2, T1 sets deleteOne and T2 is deleted from the
						// service; showAllConversations then reloads without it.
						mChatHelper.deleteConversation(current);
						continue;
					}
					deleteOne = true;
				}
			}
			if(conversation == null){//没有找到符合条件的好友，直接刷到列表
				showAllConversations();
				dialog.dismiss();
			}else{//找到未知的联系人，查询后更新列表
				// Only this last lookup refills the list, after it succeeds or fails.
				SureAllFriends(mChatHelper.getUserIdFromConversation(conversation),conversation,true);
			}
		}else{
			dialog.dismiss();
			ToastUtils.showToast(this, "没有网络，消息列表刷新失败！");
			showAllConversations();
		}
	}

	/** Fills the list with every conversation the chat service holds. */
	private void showAllConversations() {
		mAdapterDatas.clear();
		// Reads from the service again, so conversations deleted earlier in refreshList are left
		// out.
		mAdapterDatas.addAll(mChatHelper.getAllConversations());
		mAdapter.notifyDataSetChanged();
	}
	/**确定好友身份
	 * @param usrID
	 * @param conversation
	 * @param isRefresh
	 */
	private void SureAllFriends(final String usrID, final YWConversation conversation,final boolean isRefresh){
		PartnerRequest partner = new PartnerRequest(this);
		partner.setUserId(usrID);
		partner.executePost();
		partner.setOnResponseListener(new ResponseListener() {
			
			@Override
			public void onSuccess(ApiResponse response) {
				try {
					// A top-level status of 1 means success; any other value shows the server's
					// msg text as a toast.
					JSONObject json = (JSONObject) new JSONTokener(response.getBody()).nextValue();
					int status = json.getInt("status");
					if(status == 1){
						json = json.getJSONObject("msg").getJSONObject("info");
						// Reads the nested info object's own status field. A value of 3 stores the
						// user as a friend with flag 1, and any other value stores the user as a
						// team member under the returned group id for the current uid.
						int groupid = json.getInt("status");//如果身份是朋友
						if(groupid == 3){
							PartnerInfo mPartnerInfo = new PartnerInfo();
							mPartnerInfo.setId(usrID);
							mPartnerInfo.setPhone(json.getString("phone"));
							mPartnerInfo.setUsername(json.getString("username"));
							mPartnerInfo.setJobId(json.getInt("jobid"));
							mPartnerInfo.setGroupId(json.getInt("groupid"));
							mPartnerInfo.setGroupName(json.getString("groupName"));
							mPartnerInfo.setAvatar(json.getString("avatar"));
							mPartnerInfo.setSex(json.getInt("sex"));
							mPartnerInfo.setIsOneGroup(json.getInt("isOneGroup"));
							mPartnerInfo.setLocation(json.getString("location"));
							mPartnerInfo.setToken(json.getString("token"));
							mFriendTable.saveFriend(mPartnerInfo, 1);
						}else{//否则是队员，刷团队表
							TeamMember2 member = new TeamMember2();
							member.setId(json.getString("id"));
							member.setUsername(json.getString("username"));
							member.setAvatar(json.getString("avatar"));
							mUserTable.saveMember(member, json.getString("groupid"), AppConstants.uid);
						}
						if(isRefresh)
							dialog.dismiss();
					}else{
						ToastUtils.showToast(ChatListActivity2.this, json.getString("msg"));
					}
				} catch (Exception e) {
					Log.v("解析json错误", response.getBody());
					e.printStackTrace();
				}
				if(isRefresh){
					showAllConversations();
				}
				dialog.dismiss();
			}
			
			@Override
			public void onStart(ApiResponse response) {
				// Every lookup shows and dismisses the same progress dialog, whatever its
				// isRefresh value.
				dialog.show();
			}
			
			@Override
			public void onFailure(ApiResponse response) {
				// A failed lookup still fills the list, so the screen is never left empty because
				// of the server.
				if(isRefresh){
					showAllConversations();
				}
				dialog.dismiss();
			}
		});
	}
	@Override
	protected void onPause() {
		super.onPause();
		conversationService.removeTotalUnreadChangeListener(mConversationUnreadChangeListener);
	}


	private void initConversationServiceAndListener() {
		conversationService = LoginSampleHelper.getInstance().getIMKit().getConversationService();
		mConversationUnreadChangeListener = new IYWConversationUnreadChangeListener() {
			@Override
			public void onUnreadChange() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Refreshes only when something is unread, so callbacks that report zero
						// leave the list alone.
						if (conversationService.getAllUnreadCount() > 0) {
							refreshList();
						}
					}
				});
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		if(!NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())){
			ToastUtils.showToast(this, "没有网络！");
			return;
		}
		String usrID = mChatHelper.getUserIdFromConversation(mAdapterDatas.get(position));
		// A group conversation opens only if its tribe id matches the current user's chatId;
		// otherwise the conversation is deleted and the list rebuilt.
		if("".equals(usrID)){
			long tribeID = mChatHelper.getTribeIdFromConversation(mAdapterDatas.get(position));
			if(!(mUserTable.getUser(AppConstants.uid).getChatId().equals(tribeID+""))){
				ToastUtils.showToast(this, "你已经不属于该团队！");
				mChatHelper.deleteConversation(mAdapterDatas.get(position));
				refreshList();
				return;
			}
			// Calls the adapter's setShowViewInvisible for the tapped row before the chat opens.
			mAdapter.setShowViewInvisible(position);
			startActivity(OpenTribeChattingSampleHelper.getOpenTribeChattingIntent_Sample(this, tribeID+""));
		}else{
			mAdapter.setShowViewInvisible(position);
			// A non-empty user id opens the chat SDK's one-to-one chat screen.
			Intent intent = LoginSampleHelper.getInstance().getIMKit()
					.getChattingActivityIntent(usrID);
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		// The position is read here, when the press happens, but the deletion itself waits for the
		// dialog.
		deleteConversation(this, mAdapterDatas.get(position),position);
		// Returning true consumes the long press.
		return true;
	}


	private void deleteConversation(Context context, final YWConversation conversation, final int position) {
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setListener(new ConfirmDialogListener() {
			
			@Override
			public void onCancel() {
				
			}
			
			@Override
			public void onConfirm() {
				//删除对话
				mChatHelper.deleteConversation(conversation);
				// The conversation itself is removed, so list changes before confirmation do not
				// matter.
				mAdapterDatas.remove(conversation);
				mAdapter.notifyDataSetChanged();
			}
		});		
		dialog.show("删除消息记录？");
	}
}
