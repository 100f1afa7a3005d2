/*
 * Single-method callback carrying a command code, two integer arguments and a string to the
 * listener.
 */
package com.adapter;

public interface AdapterCallBackListener {
	void onListenerCallBack(int cmd, int arg1, int arg2, String str);
}
