/*
 * Stand-in for com.igexin.sdk.message.FeedbackCmdMessage (GeTui push SDK, served by no registry):
 * the result of a feedback report (action 10006, as the app reads it). Only the getters the app
 * calls, and a constructor for the host that delivers it.
 */
package com.igexin.sdk.message;

public class FeedbackCmdMessage extends GTCmdMessage {
	public static final int ACTION = 10006;

	private final String m_strAppid;
	private final String m_strTaskId;
	private final String m_strActionId;
	private final String m_strResult;
	private final long m_s64TimeStamp;
	private final String m_strClientId;

	public FeedbackCmdMessage(String appid, String taskId, String actionId, String result, long timeStamp,
			String clientId) {
		super(ACTION);
		m_strAppid = appid;
		m_strTaskId = taskId;
		m_strActionId = actionId;
		m_strResult = result;
		m_s64TimeStamp = timeStamp;
		m_strClientId = clientId;
	}

	public String getAppid() {
		return m_strAppid;
	}

	public String getTaskId() {
		return m_strTaskId;
	}

	public String getActionId() {
		return m_strActionId;
	}

	public String getResult() {
		return m_strResult;
	}

	public long getTimeStamp() {
		return m_s64TimeStamp;
	}

	public String getClientId() {
		return m_strClientId;
	}
}
