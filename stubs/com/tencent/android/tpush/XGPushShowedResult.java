/*
 * Stand-in for com.tencent.android.tpush.XGPushShowedResult (XinGe push SDK, served by no
 * registry): a notification shown. The app reads nothing from it; the content is kept for the
 * host that delivers one.
 */
package com.tencent.android.tpush;

public class XGPushShowedResult {
	private final String m_strContent;

	public XGPushShowedResult(String content) {
		m_strContent = content;
	}

	@Override
	public String toString() {
		return "XGPushShowedResult{content=" + m_strContent + "}";
	}
}
