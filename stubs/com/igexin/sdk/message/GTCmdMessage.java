/*
 * Stand-in for com.igexin.sdk.message.GTCmdMessage (GeTui push SDK, served by no registry): the
 * result of a command, told apart by its action code. Only what the app calls, and a constructor
 * for the host that delivers it.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
	private final int m_s32Action;

	public GTCmdMessage(int action) {
		m_s32Action = action;
	}

	public int getAction() {
		return m_s32Action;
	}
}
