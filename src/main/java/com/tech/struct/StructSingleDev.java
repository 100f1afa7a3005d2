/*
 * Holds a user id, an int ch and an online flag; ch is 0 and the flag is false until they are set.
 */
package com.tech.struct;

public class StructSingleDev {
	private String userId;
	private int ch;
	private boolean online;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getCh() {
		return ch;
	}

	public void setCh(int ch) {
		this.ch = ch;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

}
