/*
 * A mutable bean of five fields, four ints and a name, each with a plain getter and setter. The
 * ints default to 0 and the name to null, and no value is range-checked.
 */
package com.tech.struct;

public class StructArea {
	private int areaNo;
	private int type;
	private String name;
	private int videoCh;
	private int status;

	public int getAreaNo() {
		return areaNo;
	}

	public void setAreaNo(int areaNo) {
		this.areaNo = areaNo;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getVideoCh() {
		return videoCh;
	}

	public void setVideoCh(int videoCh) {
		this.videoCh = videoCh;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
