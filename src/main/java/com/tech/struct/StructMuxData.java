/*
 * Holds one result as three independent fields: a string-to-string label map, a StructMuxList and
 * an int errNo that starts at 0. The setters store the references they get without copying them.
 */
package com.tech.struct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StructMuxData {
	/**
	 * This is null until setMapLabel is called. getMapLabel returns this same map, so changes a
	 * caller makes to it show up here.
	 */
	private HashMap<String, String> mapLabel;
	private StructMuxList muxList;
	private int errNo;

	public HashMap<String, String> getMapLabel() {
		return mapLabel;
	}

	public void setMapLabel(HashMap<String, String> mapLabel) {
		this.mapLabel = mapLabel;
	}

	public StructMuxList getMuxList() {
		return muxList;
	}

	public void setMuxList(StructMuxList muxList) {
		this.muxList = muxList;
	}

	public int getErrNo() {
		return errNo;
	}

	public void setErrNo(int errNo) {
		this.errNo = errNo;
	}

}
