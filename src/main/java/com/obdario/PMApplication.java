/*
 * Runs at process start. It keeps the application context in a static field for getAppContext,
 * writes the server and avatar base URLs into AppConfig, configures the shared ImageLoader and
 * hands itself to SysUtil. getAppContext returns null until onCreate has run, so getI18N must not
 * be called before then.
 */
package com.obdario;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.wxlib.util.SysUtil;
import com.obdario.data.AppConfig;
import com.obdario.utils.ToastUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class PMApplication extends Application   {
	public static boolean DEBUG = false;
	public static boolean DEBUG_LOCAL = true;
	private static final String TAG = "PMApplication.Init.AliPush";
	
	public static boolean IsOpenPush = true; // 是否开启阿里百川推送
	
	public static boolean isBindAccount= false;
	private static Context context;


    public static Context getAppContext() {
        return context;
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The application context lives as long as the process, so holding it statically does not
		// keep any activity alive.
		context = getApplicationContext();
		AppConfig.setBaseUrl(context, AppConstants.BASE_URL);
		AppConfig.setImageUrl(context, AppConstants.avatarUrlPrefix);
		initImageLoader(context);
		SysUtil.setApplication(this);
		final boolean isMainProcess = SysUtil.isTCMSServiceProcess(this);
		if (!isMainProcess) {
			return;
		}
	}
	
	/**
	 * The argument is a string resource id such as an R.string value, not text. The lookup goes
	 * through the static context.
	 */
	public static String getI18N(int i18n) {
		return getAppContext().getResources().getString(i18n);
	}
	
	/**
	 * Sets up the shared ImageLoader singleton once. Loading threads run two steps below normal
	 * priority, and only one size of each image stays in memory. Disk files are named by MD5 hash
	 * inside a 52,428,800-byte (50 × 1024 × 1024) cache, and the most recently queued load runs
	 * first.
	 */
	public static void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you may tune some of them,
		// or you can create default configuration by
		//  ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs() // Remove for release app
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that initializes this class. Every
	 * message sent to it shows the same network-failure toast, whatever the message holds.
	 */
	public static final Handler requestToastFailedHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ToastUtils.showToast(PMApplication.getAppContext(), "网络不给力");
			}
	};
}
