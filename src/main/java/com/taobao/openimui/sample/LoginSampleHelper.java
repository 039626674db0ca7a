package com.taobao.openimui.sample;

import android.app.Application;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;

/**
 * Starts the IM SDK and logs the current user into it. The kit exists as soon as initSDK_Sample
 * has run, before the login completes.
 */
public class LoginSampleHelper {

	private static LoginSampleHelper sInstance = new LoginSampleHelper();

	private YWIMKit mIMKit;

	public static LoginSampleHelper getInstance() {
		return sInstance;
	}

	public void initSDK_Sample(Application application) {
		YWAPI.init(application);
		mIMKit = YWAPI.getIMKitInstance();
	}

	public void login_Sample(String userId, String password, IWxCallback callback) {
		mIMKit.getIMCore().login(userId, password, callback);
	}

	/**
	 * Safe to call when the SDK was never started or nobody is logged in.
	 */
	public void loginOut_Sample() {
		if (mIMKit != null) {
			mIMKit.getIMCore().logout(null);
		}
	}

	public YWIMKit getIMKit() {
		return mIMKit;
	}
}
