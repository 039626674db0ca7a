package com.obdario.api;

/**
 * Receives a request's callbacks on the main thread: onStart before the request is sent, then
 * onSuccess with the server's body, or onFailure when the server could not be reached.
 */
public interface ResponseListener {
	void onStart(ApiResponse response);

	void onSuccess(ApiResponse response);

	void onFailure(ApiResponse response);
}
