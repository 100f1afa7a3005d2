/*
 * A mutable bean of six fields, five ints and the actionFun string, each with a plain getter and
 * setter. The ints default to 0 and actionFun to null. No combination of values is checked, so
 * callers must keep them consistent.
 */
package com.tech.struct;

public class StructDevAction {
	private int devNo;
	private int devType;
	private int actCmd;
	private String actionFun;
	private int delayTime;
	private int multiPointSel;

	public int getDevNo() {
		return devNo;
	}

	public void setDevNo(int devNo) {
		this.devNo = devNo;
	}

	public int getDevType() {
		return devType;
	}

	public void setDevType(int devType) {
		this.devType = devType;
	}

	public int getActCmd() {
		return actCmd;
	}

	public void setActCmd(int actCmd) {
		this.actCmd = actCmd;
	}

	public String getActionFun() {
		return actionFun;
	}

	public void setActionFun(String actionFun) {
		this.actionFun = actionFun;
	}

	public int getDelayTime() {
		return delayTime;
	}

	public void setDelayTime(int delayTime) {
		this.delayTime = delayTime;
	}

	public int getMultiPointSel() {
		return multiPointSel;
	}

	public void setMultiPointSel(int multiPointSel) {
		this.multiPointSel = multiPointSel;
	}

}
