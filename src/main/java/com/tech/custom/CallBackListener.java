/*
 * Callback taking a message code, an int argument and a string.
 */
package com.tech.custom;

public interface CallBackListener {
	void onVideoCallBack(int what, int arg, String str);
}
