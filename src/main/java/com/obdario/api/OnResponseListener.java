package com.obdario.api;

/**
 * The same listener under the name some screens use.
 */
public interface OnResponseListener extends ResponseListener {
}
