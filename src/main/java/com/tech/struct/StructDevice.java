/*
 * A mutable bean of thirteen fields with plain getters and setters and no validation. The ints
 * default to 0, and the strings, the array and the StructDeviceAction default to null until set.
 */
package com.tech.struct;

public class StructDevice {
	private int devNo;
	private String wlId;
	private int type;
	private int subType;
	private String name;
	private int areaNo;
	private int ctrlType;
	/**
	 * Kept as an int rather than a boolean, so any value may be stored.
	 */
	private int isOnline;
	/**
	 * Kept as a string; this class does not parse it.
	 */
	private String bitStatus;
	/**
	 * The setter stores the caller's array itself and the getter returns it, so changes to its
	 * elements are shared on both sides.
	 */
	private int[] endpointStatus;
	/**
	 * Holds a StructDeviceAction reference under the name devStatus, separate from the int status
	 * field.
	 */
	private StructDeviceAction devStatus;
	private String devMac;
	private int status;

	public int getDevNo() {
		return devNo;
	}

	public void setDevNo(int devNo) {
		this.devNo = devNo;
	}

	public String getWlId() {
		return wlId;
	}

	public void setWlId(String wlId) {
		this.wlId = wlId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSubType() {
		return subType;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAreaNo() {
		return areaNo;
	}

	public void setAreaNo(int areaNo) {
		this.areaNo = areaNo;
	}

	public int getCtrlType() {
		return ctrlType;
	}

	public void setCtrlType(int ctrlType) {
		this.ctrlType = ctrlType;
	}

	public int getIsOnline() {
		return isOnline;
	}

	public void setIsOnline(int isOnline) {
		this.isOnline = isOnline;
	}

	public String getBitStatus() {
		return bitStatus;
	}

	public void setBitStatus(String bitStatus) {
		this.bitStatus = bitStatus;
	}

	public int[] getEndpointStatus() {
		return endpointStatus;
	}

	public void setEndpointStatus(int[] endpointStatus) {
		this.endpointStatus = endpointStatus;
	}

	public StructDeviceAction getDevStatus() {
		return devStatus;
	}

	public void setDevStatus(StructDeviceAction devStatus) {
		this.devStatus = devStatus;
	}

	public String getDevMac() {
		return devMac;
	}

	public void setDevMac(String devMac) {
		this.devMac = devMac;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
