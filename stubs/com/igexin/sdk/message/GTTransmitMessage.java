/*
 * Stand-in for com.igexin.sdk.message.GTTransmitMessage (GeTui push SDK, served by no registry):
 * one pass-through message. Only the getters the app calls, and a constructor for the host that
 * delivers it.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {
	private final String m_strAppid;
	private final String m_strTaskId;
	private final String m_strMessageId;
	private final String m_strPkgName;
	private final String m_strClientId;
	private final byte[] m_payload;

	public GTTransmitMessage(String appid, String taskId, String messageId, String pkgName, String clientId,
			byte[] payload) {
		m_strAppid = appid;
		m_strTaskId = taskId;
		m_strMessageId = messageId;
		m_strPkgName = pkgName;
		m_strClientId = clientId;
		m_payload = payload;
	}

	public String getAppid() {
		return m_strAppid;
	}

	public String getTaskId() {
		return m_strTaskId;
	}

	public String getMessageId() {
		return m_strMessageId;
	}

	public String getPkgName() {
		return m_strPkgName;
	}

	public String getClientId() {
		return m_strClientId;
	}

	public byte[] getPayload() {
		return m_payload;
	}
}
