/*
 * Plain holder for one scene's number, type, name and mode, each with an unchecked getter and
 * setter, so the name stays null until set.
 */
package com.tech.struct;

public class StructScene {
	private int scenceNo;	/*场景号*/
	private int scenceType; /*场景类型*/
	private String scenceName; /*场景名称*/
	private int scenceMode;  /*场景模式*/

	public int getScenceNo() {
		return scenceNo;
	}

	public void setScenceNo(int scenceNo) {
		this.scenceNo = scenceNo;
	}

	public int getScenceType() {
		return scenceType;
	}

	public void setScenceType(int scenceType) {
		this.scenceType = scenceType;
	}

	public String getScenceName() {
		return scenceName;
	}

	public void setScenceName(String scenceName) {
		this.scenceName = scenceName;
	}

	public int getScenceMode() {
		return scenceMode;
	}

	public void setScenceMode(int scenceMode) {
		this.scenceMode = scenceMode;
	}
}
