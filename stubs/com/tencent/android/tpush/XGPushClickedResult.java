/*
 * Stand-in for com.tencent.android.tpush.XGPushClickedResult (XinGe push SDK, served by no
 * registry): a notification clicked or cleared. Only what the app calls, and a constructor for
 * the host; the action-type values are this stand-in's own.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
	public static final int NOTIFACTION_CLICKED_TYPE = 0;
	public static final int NOTIFACTION_DELETED_TYPE = 2;

	private final int m_s32ActionType;
	private final String m_strContent;

	public XGPushClickedResult(int actionType, String content) {
		m_s32ActionType = actionType;
		m_strContent = content;
	}

	public int getActionType() {
		return m_s32ActionType;
	}

	public String getContent() {
		return m_strContent;
	}

	@Override
	public String toString() {
		return "XGPushClickedResult{actionType=" + m_s32ActionType + ", content=" + m_strContent + "}";
	}
}
