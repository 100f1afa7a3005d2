/*
 * Carries a list of Objects plus total and offset ints. listData starts as an empty ArrayList, and
 * the setter replaces the reference rather than copying it, so callers share the list.
 */
package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

public class StructListData {
	private List<Object> listData = new ArrayList<Object>();
	private int total;
	private int offset;

	public List<Object> getListData() {
		return listData;
	}

	public void setListData(List<Object> listData) {
		this.listData = listData;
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

}
