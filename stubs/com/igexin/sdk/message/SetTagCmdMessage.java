/*
 * Stand-in for com.igexin.sdk.message.SetTagCmdMessage (GeTui push SDK, served by no registry):
 * the result of setting tags (action 10009, as the app reads it). Only the getters the app calls,
 * and a constructor for the host that delivers it.
 */
package com.igexin.sdk.message;

public class SetTagCmdMessage extends GTCmdMessage {
	public static final int ACTION = 10009;

	private final String m_strSn;
	private final String m_strCode;

	public SetTagCmdMessage(String sn, String code) {
		super(ACTION);
		m_strSn = sn;
		m_strCode = code;
	}

	public String getSn() {
		return m_strSn;
	}

	public String getCode() {
		return m_strCode;
	}
}
