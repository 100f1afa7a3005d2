/*
 * One callback method that hands its implementer two int values.
 */
package com.view;

public interface VideoListener {
	void onVideoCallBack(int what, int arg);
}
