/*
 * Holds one smart device's details: a default name, a number, a type as an int and also as a
 * string, an IP address, a MAC address and an added flag. No field is checked or kept in step with
 * another, so devType and devTypeXmlVal can disagree unless callers set both.
 */
package com.tech.struct;

public class StructSmartDevice {
	private String defName;
	private int devNum;
	private int devType;
	private String devTypeXmlVal;
	private String ip;
	private String macAddr;
	/**
	 * This is false until setAdded(true) is called; nothing in this class changes it otherwise.
	 */
	private boolean added;

	public String getDefName() {
		return defName;
	}

	public void setDefName(String defName) {
		this.defName = defName;
	}

	public int getDevNum() {
		return devNum;
	}

	public void setDevNum(int devNum) {
		this.devNum = devNum;
	}

	public int getDevType() {
		return devType;
	}

	public void setDevType(int devType) {
		this.devType = devType;
	}

	public String getDevTypeXmlVal() {
		return devTypeXmlVal;
	}

	public void setDevTypeXmlVal(String devTypeXmlVal) {
		this.devTypeXmlVal = devTypeXmlVal;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getMacAddr() {
		return macAddr;
	}

	public void setMacAddr(String macAddr) {
		this.macAddr = macAddr;
	}

	public boolean isAdded() {
		return added;
	}

	public void setAdded(boolean added) {
		this.added = added;
	}

}
