/*
 * Callback taking a code, an int and a string, returning an int.
 */
package com.tech.custom;

public interface CallBackResultListener {
	int onResultCallBack(int what, int arg, String str);
}
