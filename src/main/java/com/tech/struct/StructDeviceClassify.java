/*
 * Holds one device entry for display: a key-value map, a header flag, a show-control flag, a
 * StructDevice, an area index, and a bitmask of selected points. The bitmask is changed only bit
 * by bit, through the set, clear and test methods.
 */
package com.tech.struct;

import java.util.HashMap;

public class StructDeviceClassify {

	private HashMap<String, Object> devMap;
	private boolean isHeadName;
	private boolean isShowCtrl;
	private StructDevice deviceInfo;
	private int multiPointSel = 0;
	private int areaIndexNum;
	public int getMultiPointSel() {
		return multiPointSel;
	}
	/**
	 * Sets one bit. For example, bit 2 ORs in 0x4. Java uses only the low 5 bits of an int shift
	 * count, so bit 33 acts as bit 1.
	 */
	public void setMultiPointBit(int bit) {
		multiPointSel |= (0x0001 << bit);
	}
	public void clearMultiPointBit(int bit) {
		multiPointSel &= ~(0x0001 << bit);
	}
	/**
	 * True only when that single bit is set. For example, a mask of 0x5 gives true for bits 0 and
	 * 2.
	 */
	public boolean isMultiPointIsBitSet(int bit) {
		return ((multiPointSel & (0x0001 << bit)) == (0x0001 << bit));
	}
	public boolean isShowCtrl() {
		return isShowCtrl;
	}
	public void setIsShowCtrl(boolean isHeadName) {
		this.isShowCtrl = isHeadName;
	}
	public boolean isHeadName() {
		return isHeadName;
	}
	public void setIsHeadName(boolean isHeadName) {
		this.isHeadName = isHeadName;
	}
	public StructDevice getDeviceInfo() {
		return deviceInfo;
	}
	public void setDeviceInfo(StructDevice deviceInfo) {
		this.deviceInfo = deviceInfo;
	}
	public int getAreaIndexNum() {
		return areaIndexNum;
	}
	/**
	 * This int overload stores the area index that getAreaIndexNum returns, and it leaves
	 * deviceInfo as it was.
	 */
	public void setDeviceInfo(int index) {
		areaIndexNum = index;
	}
	public void setDevMap(HashMap<String, Object> devMap) {
		this.devMap = devMap;
	}
	public HashMap<String, Object> getDevMap() {
		return devMap;
	}
	 
	
	
	
}
