/*
 * Stand-in for com.tencent.android.tpush.XGPushRegisterResult (XinGe push SDK, served by no
 * registry). Only what the app calls, and a constructor for the host.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
	private final String m_strToken;

	public XGPushRegisterResult(String token) {
		m_strToken = token;
	}

	public String getToken() {
		return m_strToken;
	}

	@Override
	public String toString() {
		return "XGPushRegisterResult{token=" + m_strToken + "}";
	}
}
