package com.miviza.broadcastreceiver;

import android.app.Activity;
import android.content.Intent;

/**
 * Tells FragmentSlide that the door-password box is closed, so it shows its slide-to-unlock bar
 * again. FragmentSlide listens for the action "anim_passwork_box_end" and checks the "data" extra,
 * so both carry the same string.
 */
public class SendSlidingLockBroadcast {
	private static final String ACTION_BOX_END = "anim_passwork_box_end";

	private Activity m_activity;

	public SendSlidingLockBroadcast(Activity activity) {
		m_activity = activity;
	}

	/**
	 * 显示滑动解锁条
	 */
	public void showSlipButton() {
		Intent intent = new Intent();
		intent.putExtra("data", ACTION_BOX_END);
		intent.setAction(ACTION_BOX_END);
		m_activity.sendBroadcast(intent);
	}
}
