/*
 * Opens a user's profile screen when a contact avatar is clicked, and fetches a user's name and
 * avatar from the server over HTTP POST into a contact object. Both fetch methods build the same
 * form: the id, platform, app version code, stored usercode, a random 10-character string sent as
 * "hash" and its digest with a fixed suffix sent as "appcode". A successful reply (JSON "status"
 * of 1) is turned into a UserInfo and stored in a static map keyed by the requested id. getHeadUrl
 * returns that contact or null, while getHeadUrl1 only fills the map. Each call runs its request
 * on the calling thread with its own client, which is shut down afterwards.
 */
package com.taobao.openimui.sample;

import android.content.Intent;
import android.util.Log;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactHeadClickCallback;
import com.obdario.PMApplication;
import com.obdario.AppConstants;
import com.obdario.main.MainActivity;
import com.obdario.mine.NewUserMessageActivity;
import com.obdario.utils.HashUtils;
import com.obdario.utils.RandomUtils;
import com.obdario.utils.PreferenceUtils;
import com.obdario.utils.AppInfoUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UserProfileSampleHelper {
	/**
	 * Cache shared by both fetch methods, keyed by the id passed in; a later successful fetch for
	 * the same id replaces the entry.
	 */
	private static Map<String, UserInfo> mUserInfo = new HashMap<String, UserInfo>();
	/**
	 * 初始化点击头像回调
	 */
	public static void initProfileCallback() {
		// The callback does not start an activity itself; it only returns an Intent for the IM kit
		// to use when a contact head is clicked.
		LoginSampleHelper.getInstance().getIMKit().getIMCore().getContactManager().setContactHeadClickCallback(new IYWContactHeadClickCallback() {
			@Override
			public Intent onShowProfileActivity(String userId, String appkey) {
				// Built on MainActivity's context, so that context must be available when a head
				// is clicked; appkey is ignored and the extras carry only the clicked id and the
				// fixed type "chat".
				Intent intent = new Intent(MainActivity.getMainContext(),NewUserMessageActivity.class);
				intent.putExtra("userId", userId);
				intent.putExtra("type", "chat");
				return intent;
			}
		} );
	}


	
	/**
	 * Unlike getHeadUrl, this variant does not check the HTTP status code, encodes the form
	 * explicitly as UTF-8, returns nothing and also catches ClassCastException.
	 */
	protected static void getHeadUrl1(final String z_id) {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			// 第一步：创建HTTPost对象
			HttpPost httpPost = new HttpPost(AppConstants.BASE_URL+"user/detail");
			ArrayList<NameValuePair> lstNameValuePairs = new ArrayList<NameValuePair>();
			lstNameValuePairs.add(new BasicNameValuePair("id", z_id));
			String version = AppInfoUtils.getVersionCode(PMApplication.getAppContext()) + "";
			String tmpString = RandomUtils.generateRandomString(10);
			// The raw random string goes in the "hash" field and this digest goes in "appcode", so
			// a new pair is produced on every call.
			String tmpHash = HashUtils.hash(tmpString + "YOUR_APP_SECRET");
			String usercode = PreferenceUtils.getString(PMApplication.getAppContext(), "usercode");
			lstNameValuePairs.add(new BasicNameValuePair("platform", "android"));
			lstNameValuePairs.add(new BasicNameValuePair("version", version));
			lstNameValuePairs.add(new BasicNameValuePair("hash", tmpString));
			lstNameValuePairs.add(new BasicNameValuePair("appcode", tmpHash));
			lstNameValuePairs.add(new BasicNameValuePair("usercode", usercode));
			httpPost.setEntity(new UrlEncodedFormEntity(lstNameValuePairs, "UTF-8"));

			// 使用execute方法发送HTTP POST请求，并返回HttpResponse对象
			HttpResponse httpResponse = client.execute(httpPost);

			HttpEntity entity = httpResponse.getEntity();
			String json = EntityUtils.toString(entity, "UTF-8");
			JSONTokener tokener = new JSONTokener(json);

			// The body must be a JSON object; a non-object body makes this cast throw
			// ClassCastException, which is caught and printed below.
			JSONObject obj = (JSONObject) tokener.nextValue();
			// Any status other than 1 leaves the cache untouched and logs nothing.
			if (obj.getInt("status") == 1) {

				JSONObject z_val = obj.getJSONObject("msg").getJSONObject("info");
				String head_img = z_val.getString("avatar");
				// For example, an avatar field of "a.jpg" yields avatarUrlPrefix + "a.jpg" +
				// avatarUrlSuffix.
				String headUrl = AppConstants.avatarUrlPrefix +head_img + AppConstants.avatarUrlSuffix;
				String userName = z_val.getString("username");
				UserInfo info = new UserInfo(userName, headUrl);
				Log.e("ContactHeadLoadHelper", "onFetchContactInfo.headUrl=" + info.getAvatarPath());
				mUserInfo.put(z_id, info);
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including after any caught exception, because each call creates
			// its own client.
			client.getConnectionManager().shutdown();
		}

	}
	
	/**
	 * Returns the fetched contact, or null on any failure; it also caches the contact under z_id
	 * exactly as getHeadUrl1 does.
	 */
	protected static IYWContact getHeadUrl(final String z_id) {
		// 第一步：创建HTTPost对象
		HttpResponse httpResponse = null;
		JSONObject obj;
		UserInfo info = null;
		String url = AppConstants.BASE_URL+"user/detail";
		HttpPost httpPost = new HttpPost(url);
		// The form is built before the try block, so an exception from these helpers reaches the
		// caller instead of producing null.
		ArrayList<NameValuePair> lstNameValuePairs = new ArrayList<NameValuePair>();
		lstNameValuePairs.add(new BasicNameValuePair("id", z_id));
		String version = AppInfoUtils.getVersionCode(PMApplication.getAppContext()) + "";
		String tmpString = RandomUtils.generateRandomString(10);
		String tmpHash = HashUtils.hash(tmpString + "YOUR_APP_SECRET");
		String usercode = PreferenceUtils.getString(PMApplication.getAppContext(), "usercode");
		lstNameValuePairs.add(new BasicNameValuePair("platform", "android"));
		lstNameValuePairs.add(new BasicNameValuePair("version", version));
		lstNameValuePairs.add(new BasicNameValuePair("hash", tmpString));
		lstNameValuePairs.add(new BasicNameValuePair("appcode", tmpHash));
		lstNameValuePairs.add(new BasicNameValuePair("usercode", usercode));
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			// No charset is given, so the form is encoded with the library's default charset
			// rather than UTF-8.
			httpPost.setEntity(new UrlEncodedFormEntity(lstNameValuePairs));
			// 第二步：使用execute方法发送HTTP POST请求，并返回HttpResponse对象
			httpResponse = client.execute(httpPost);
			// 第三步：使用getEntity方法获得返回结果
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// Only a 200 response is parsed; a body that is not a JSON object throws
				// ClassCastException, which falls into the silent Throwable catch.
				obj = (JSONObject) new JSONTokener(EntityUtils.toString(httpResponse.getEntity(), "UTF-8")).nextValue();
				if (obj.getInt("status") == 1) {

					JSONObject z_val = obj.getJSONObject("msg").getJSONObject("info");
					String head_img = z_val.getString("avatar");
					String headUrl = AppConstants.avatarUrlPrefix +head_img + AppConstants.avatarUrlSuffix;
					String userName = z_val.getString("username");
					info = new UserInfo(userName, headUrl);
					Log.e("ContactHeadLoadHelper", "onFetchContactInfo.headUrl=" + info.getAvatarPath());
					mUserInfo.put(z_id, info);
					// Returning from inside try still runs the finally block, so the connection
					// manager is shut down before the caller receives the contact.
					return info;
				}
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Throwable e) {

		} finally {
			client.getConnectionManager().shutdown();
		}

		// Still null here when the status code is not 200, the JSON status is not 1, or any
		// exception was caught.
		return info;

	}

	/**
	 * Minimal contact that carries only a display name and an avatar URL; app key and user id are
	 * null, so the user is identified only by the cache key.
	 */
	private static class UserInfo implements IYWContact{

		private String mUserNick;
		private String mAvatarPath;
		public UserInfo(String userNick,String avatarPath) {
			mUserNick = userNick;
			mAvatarPath = avatarPath;
		}

		@Override
		public String getAppKey() {
			return null;
		}

		@Override
		public String getUserId() {
			return null;
		}

		@Override
		public String getShowName() {
			return mUserNick;
		}

		@Override
		public String getAvatarPath() {
			return mAvatarPath;
		}
	
	}
}
