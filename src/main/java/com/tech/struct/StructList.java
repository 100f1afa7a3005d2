/*
 * Carries a list of Objects with total and offset ints. The list starts as an empty ArrayList, so
 * getList returns non-null until setList passes null.
 */
package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

public class StructList {
	private List<Object> list = new ArrayList<Object>();
	private int total;
	private int offset;

	public List<Object> getList() {
		return list;
	}

	public void setList(List<Object> list) {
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

}
