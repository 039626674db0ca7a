package com.obdario;

/**
 * Told by NetListenerReceiver whenever connectivity changes.
 */
public interface NetStateListener {
	void onNetStateChanged(boolean connected);
}
