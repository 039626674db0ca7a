/*
 * On each broadcast, reads the state of the mobile and wifi connections and tells the
 * NetStateListener whether either is connected. setListener must be called before any broadcast
 * arrives, because onReceive calls the listener without a null check.
 */
package com.obdario;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 类似网络变化的广播接收者
 */
public class NetListenerReceiver extends BroadcastReceiver {  
 
    NetStateListener listener;
    
    @Override
    public void onReceive(Context context, Intent intent) { 
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // a device without a mobile or wifi radio has no info for that type
        if ((gprs == null || !gprs.isConnected()) && (wifi == null || !wifi.isConnected())) {
          // Reports false only when neither type is connected. One connected type, mobile or wifi,
          // is enough for true.
          listener.onNetStateChanged(false);
        } else {
          listener.onNetStateChanged(true); 
        }
    }
 
    public void setListener(NetStateListener listener){
    	this.listener = listener;
    }


}
