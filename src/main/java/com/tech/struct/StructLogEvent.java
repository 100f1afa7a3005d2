/*
 * Collects one batch of log records along with the paging fields that came with it: a log type, a
 * total, an offset, a continue flag and an error number. addLog builds a StructSingleLog from its
 * nine arguments and appends it, so entries keep the order they were added in. getM_list hands
 * back that same list rather than a copy, so changes a caller makes to it show up here; setM_list
 * swaps the list out wholesale.
 */
package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

public class StructLogEvent {

	private int logType;
	private int total = 0;
	private int offset = 0;
	private boolean m_bReqContinue = false;
	private int errNum;
	private List<StructSingleLog> m_listStructXmlParam = new ArrayList<StructSingleLog>();

	/**
	 * Non-static inner class, so every entry keeps a reference to the StructLogEvent that created
	 * it, and code outside needs an outer instance to construct one.
	 */
	public class StructSingleLog {

		private String m_logTime;
		private String m_logCid;
		private int m_ZoneNum;
		private String m_zoneName;
		private int m_optCode;
		private int m_optType;
		private String m_operator;
		private int m_logEvent;

		private String mAreaName;

		private String mDevName;

		public StructSingleLog(String time, String cid, int num, int optCode, int optType, String operator,int logEvent, String areaName, String devName) {
			this.m_logTime = time;
			this.m_logCid = cid;
			this.m_ZoneNum = num;
			this.m_optCode = optCode;
			this.m_optType = optType;
			this.m_operator = operator;
			this.m_logEvent = logEvent;

			mAreaName = areaName;

			mDevName = devName;

		}

		public String getAreaName() {
			return mAreaName;
		}

		public String getDevName() {
			return mDevName;
		}

		public String getM_logTime() {
			return m_logTime;
		}

		public void setM_logTime(String m_logTime) {
			this.m_logTime = m_logTime;
		}

		public String getM_logCid() {
			return m_logCid;
		}

		public void setM_logCid(String m_logCid) {
			this.m_logCid = m_logCid;
		}

		/**
		 * Reads the m_ZoneNum field, which the constructor fills from its num argument.
		 */
		public int getM_logNum() {
			return m_ZoneNum;
		}

		public void setM_logNum(int m_ZoneNum) {
			this.m_ZoneNum = m_ZoneNum;
		}

		public int getM_optCode() {
			return m_optCode;
		}

		public void setM_optCode(int m_optCode) {
			this.m_optCode = m_optCode;
		}

		public int getM_optType() {
			return m_optType;
		}

		public void setM_optType(int m_optType) {
			this.m_optType = m_optType;
		}

		public String getM_operator() {
			return m_operator;
		}

		public void setM_operator(String m_operator) {
			this.m_operator = m_operator;
		}

		public int getM_logEvent() {
			return m_logEvent;
		}

		public void setM_logEvent(int m_logEvent) {
			this.m_logEvent = m_logEvent;
		}

	}

	/**
	 * Arguments pass straight to the StructSingleLog constructor in the same order, and num lands
	 * in the zone number. None are checked, so nulls and duplicate entries are stored as given.
	 */
	public void addLog(String time, String cid, int num, int optCode,
			int optType, String operator, int logEvent, String areaName,String devName) {


		StructSingleLog stLog = new StructSingleLog(time, cid, num, optCode,optType, operator, logEvent,areaName,devName);

		m_listStructXmlParam.add(stLog);

	}

	public int getLogType() {
		return logType;
	}

	public void setLogType(int logType) {
		this.logType = logType;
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

	public boolean isM_bReqContinue() {
		return m_bReqContinue;
	}

	public void setM_bReqContinue(boolean m_bReqContinue) {
		this.m_bReqContinue = m_bReqContinue;
	}

	public int getErrNum() {
		return errNum;
	}

	public void setErrNum(int errNum) {
		this.errNum = errNum;
	}

	public List<StructSingleLog> getM_list() {
		return m_listStructXmlParam;
	}

	/**
	 * Replaces the list that addLog appends to; if null is passed here, the next addLog call
	 * throws NullPointerException.
	 */
	public void setM_list(List<StructSingleLog> m_listStructXmlParam) {
		this.m_listStructXmlParam = m_listStructXmlParam;
	}

}
