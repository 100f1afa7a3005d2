/*
 * A mutable bean of eight fields, each with one plain getter and setter and no validation. The
 * strings start as null and port, type and remember start at 0 until set, so readers must allow
 * for unset values.
 */
package com.tech.struct;

public class StructAccountInfo {
	private String account;
	private String id;
	private String psw;
	private String ip;
	private String uid;
	/**
	 * Any int is accepted; nothing here checks its range.
	 */
	private int port;
	private int type;
	private int remember;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPsw() {
		return psw;
	}

	public void setPsw(String psw) {
		this.psw = psw;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getRemember() {
		return remember;
	}

	public void setRemember(int remember) {
		this.remember = remember;
	}

}
