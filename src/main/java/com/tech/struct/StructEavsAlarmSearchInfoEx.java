/*
 * Holds alarm search criteria and encodes them into a byte buffer in one fixed layout. The layout
 * is five 32-byte GBK fields (camera id, user name, alarm code, start time, end time), then the
 * defense-area int, then a 28-byte type field. When each string occupies its full width, that is
 * 5*32+4+28 = 192 bytes. Setters fill the fields, and getByteArrayOutputStream produces the
 * encoding.
 */
package com.tech.struct;

import com.tech.io.ReverseDataOutput;
import com.tech.util.LogUtil;
import com.tech.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public class StructEavsAlarmSearchInfoEx {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	/**
	 * Every string field defaults to an empty string, so encoding works without any setter being
	 * called.
	 */
	String camId = "";
	String userName = "";
    String alarmCode = "";
    String alarmDateTimeS = "";
    String alarmDateTimeE = "";
    /**
     * These widths decide where each field sits in the buffer, so the server side must use the
     * same sizes.
     */
    private static int STR_SIZE = 32;
    private static int STR_SIZE_TYPE = 28;
    int defenseArea;
    String alarmType = "";
    
	public String getCamId() {
		return camId;
	}
	public void setCamId(String camId) {
		this.camId = camId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getAlarmCode() {
		return alarmCode;
	}
	public void setAlarmCode(String alarmCode) {
		this.alarmCode = alarmCode;
	}
	public String getAlarmDateTimeS() {
		return alarmDateTimeS;
	}
	public void setAlarmDateTimeS(String alarmDateTimeS) {
		this.alarmDateTimeS = alarmDateTimeS;
	}
	public String getAlarmDateTimeE() {
		return alarmDateTimeE;
	}
	public void setAlarmDateTimeE(String alarmDateTimeE) {
		this.alarmDateTimeE = alarmDateTimeE;
	}
	public String getAlarmType() {
		return alarmType;
	}
	public void setAlarmType(String alarmType) {
		this.alarmType = alarmType;
	}
	public int getDefenseArea() {
		return defenseArea;
	}
	public void setDefenseArea(int defenseArea) {
		this.defenseArea = defenseArea;
	}
	
	public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// ReverseDataOutput sets the byte order of the defenseArea int.
		DataOutput out = new ReverseDataOutput(new DataOutputStream(baos));
		
		StreamUtil.writeStringGbk(out, camId, STR_SIZE);
		StreamUtil.writeStringGbk(out, userName, STR_SIZE);
		StreamUtil.writeStringGbk(out, alarmCode, STR_SIZE);
		StreamUtil.writeStringGbk(out, alarmDateTimeS, STR_SIZE);
		StreamUtil.writeStringGbk(out, alarmDateTimeE, STR_SIZE);
		// The int sits between the end-time field and the type field, so moving this line changes
		// the layout.
		out.writeInt(defenseArea);
		StreamUtil.writeStringGbk(out, alarmType, STR_SIZE_TYPE);
		
		LogUtil.d("Set : " + toString());
		// Returns the stream itself. toByteArray or writeTo yields the encoded bytes.
		return baos;
	}
	
	@Override
	public String toString() {
		return "{" + 
				"camId  = '" + camId + "', " + 
				"userName  = '" + userName + "', " + 
				"alarmCode  = '" + alarmCode + "', " + 
				"alarmDateTimeS  = '" + alarmDateTimeS + "', " + 
				"alarmDateTimeE  = '" + alarmDateTimeE + "', " + 
				"defenseArea = " + defenseArea + ", " + 
				"alarmType  = '" + alarmType + "'" + 
				"}";
	}
}
