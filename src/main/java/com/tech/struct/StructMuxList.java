/*
 * Holds a page of list data: maps of labels, plain strings, an int total and offset, and a String
 * errNum. Both lists start out empty rather than null, but the setters can replace them with any
 * list, including null.
 */
package com.tech.struct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StructMuxList {
	/**
	 * getLabelData returns this live list, so adding to the returned list changes this object.
	 */
	private List<HashMap<String, String>> labelData = new ArrayList<HashMap<String, String>>();
	private List<String> stringData = new ArrayList<String>();
	private int total;
	private int offset;
	private String errNum;

	public List<HashMap<String, String>> getLabelData() {
		return labelData;
	}

	public void setLabelData(List<HashMap<String, String>> labelData) {
		this.labelData = labelData;
	}

	public List<String> getStringData() {
		return stringData;
	}

	public void setStringData(List<String> stringData) {
		this.stringData = stringData;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public String getErrNum() {
		return errNum;
	}

	public void setErrNum(String errNum) {
		this.errNum = errNum;
	}

}
