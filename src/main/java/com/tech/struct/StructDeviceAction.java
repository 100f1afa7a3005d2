/*
 * Groups the actions for one device number together with an error code. addDeviceAction builds
 * each DeviceAction and appends it to the list. Callers read the list back through getActionList.
 */
package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

public class StructDeviceAction {

	/**
	 * Starts empty and never null unless setActionList is given null. setActionList replaces it
	 * with the caller's list, and later additions go into that same list.
	 */
	private List<DeviceAction> listAction = new ArrayList<DeviceAction>();
	private String errNo;
	private int devNo;
	
	public String getErrNo() {
		return errNo;
	}
	public void setErrNo(String errNo) {
		this.errNo = errNo;
	}
	/**
	 * Returns the live list, so changes made by the caller show up in this object.
	 */
	public List<DeviceAction> getActionList() {
		return listAction;
	}
	public void setActionList(List<DeviceAction> listAction) {
		this.listAction = listAction;
	}
	public int getDevNo() {
		return devNo;
	}
	/**
	 * This is the only setter for devNo, which getDevNo reads.
	 */
	public void setmDevNo(int devNo) {
		this.devNo = devNo;
	}
	/**
	 * Arguments are passed to the DeviceAction constructor in the same order: int command, int
	 * status, status text, command text.
	 */
	public void addDeviceAction(int devNum, String name, int cmd, int status, String strStatus, String strCmd){
		DeviceAction stDev = new DeviceAction(devNum, name, cmd, status, strStatus, strCmd);
		listAction.add(stDev);
	}
	
	/**
	 * An inner (non-static) class, so each instance needs an enclosing StructDeviceAction.
	 * addDeviceAction provides that enclosing instance.
	 */
	public class DeviceAction{
		private int devNum;
		private String actionName;
		private int actionCmd;
		private int intStatus;
		private String status;
		private String cmd;
		/**
		 * The constructor does not set this; it stays 0 until setMultiPointSel is called.
		 */
		private int multiPointSel = 0;
		public DeviceAction(int devNum, String actionName, int actionCmd,
				int intStatus, String status, String cmd) {
			super();
			this.actionName = actionName;
			this.actionCmd = actionCmd;
			this.intStatus = intStatus;
			this.status = status;
			this.cmd = cmd;
			this.devNum = devNum;
		}
		public String getActionName() {
			return actionName;
		}
		public void setActionName(String actionName) {
			this.actionName = actionName;
		}
		public int getActionCmd() {
			return actionCmd;
		}
		public void setActionCmd(int actionCmd) {
			this.actionCmd = actionCmd;
		}
		public int getIntStatus() {
			return intStatus;
		}
		public void setIntStatus(int intStatus) {
			this.intStatus = intStatus;
		}
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public String getCmd() {
			return cmd;
		}
		public void setCmd(String cmd) {
			this.cmd = cmd;
		}
		public int getDevNum() {
			return devNum;
		}
		public void setDevNum(int devNum) {
			this.devNum = devNum;
		}
		public int getMultiPointSel() {
			return multiPointSel;
		}
		public void setMultiPointSel(int multiPointSel) {
			this.multiPointSel = multiPointSel;
		}
		
		
	}
	
}
