/*
 * Carries a list of string-to-string maps with total and offset ints and an errNo string. The list
 * starts empty, not null, and getList returns the live list, so callers can append to it directly.
 * errNo stays null until set.
 */
package com.tech.struct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StructMutilList {
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private int total;
	private int offset;
	private String errNo;

	public List<HashMap<String, String>> getList() {
		return list;
	}

	public void setList(List<HashMap<String, String>> list) {
		this.list = list;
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

	public String getErrNo() {
		return errNo;
	}

	public void setErrNo(String errNo) {
		this.errNo = errNo;
	}

}
