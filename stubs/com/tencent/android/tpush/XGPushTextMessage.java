/*
 * Stand-in for com.tencent.android.tpush.XGPushTextMessage (XinGe push SDK, served by no
 * registry): a pass-through message. Only what the app calls, and a constructor for the host.
 */
package com.tencent.android.tpush;

public class XGPushTextMessage {
	private final String m_strContent;

	public XGPushTextMessage(String content) {
		m_strContent = content;
	}

	public String getContent() {
		return m_strContent;
	}

	@Override
	public String toString() {
		return "XGPushTextMessage{content=" + m_strContent + "}";
	}
}
