/*
 * Decodes one fixed-layout alarm record from a DataInput. It reads GBK string fields of fixed
 * width through StreamUtil, plus ints and floats, in one set order, then logs the result. getSize
 * gives the total byte length of that layout, so callers can size or step over records.
 */
package com.tech.struct;

import android.util.Log;

import com.tech.util.StreamUtil;

import java.io.DataInput;
import java.io.IOException;

public class StructEavsAlarmInfo {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	String alarmID;
	String userID;
	String userName;
	String alarmCode;
	String alarmText;
	String alarmPicture;
	String alarmRecord;
	String alarmDateTime;
	String dealWithingTime;
	String dealWithTime;
	int channel;
	int defenceArea;
	int isDealWith;
	String delWithRemark;
	String dealWithingID;
	String dealWithID;
	float longitude;
	float latitude;
	float height;
	int streamingType;
	
	/**
	 * Sums the same widths that readObject uses: 128+64+32+128+256+96+12+256+12+4 = 988 bytes.
	 * This holds when each readStringGbk call consumes the width it is given.
	 */
	public static int getSize(){
		int nSize = 0;
		int STR_SIZE_NAME = 64;
		int STR_SIZE_ID = 32;
		int STR_SIZE_TIME = 32;
		int STR_SIZE_REMARK = 256;
		int STR_SIZE_OTHER = 32;
		int STR_SIZE_URL = 128; //URL地址最大长度
		int STR_SIZE_TEXT = 128; //报警描述最大长度
		
		nSize += STR_SIZE_ID * 4;
		nSize += STR_SIZE_NAME;
		nSize += STR_SIZE_OTHER;
		nSize += STR_SIZE_TEXT;
		nSize += STR_SIZE_URL * 2;
		nSize += STR_SIZE_TIME * 3;
		nSize += 4 * 3;
		nSize += STR_SIZE_REMARK;
		nSize += 4 * 3;
		nSize += 4;
		
		return nSize;
	}
	
	/**
	 * These are the field widths that readObject passes to StreamUtil. The ones it uses must stay
	 * equal to the locals in getSize, or the computed size and the bytes actually read will
	 * differ.
	 */
	private int STR_SIZE_NAME = 64;
	private int STR_SIZE_ID = 32;
	private int STR_SIZE_PSW = 32;
	private int STR_SIZE_PHONE = 64;
	private int STR_SIZE_TIME = 32;
	private int STR_SIZE_MOBILE = 64;
	private int STR_SIZE_ADDR = 256;
	private int STR_SIZE_EMAIL = 64;
	private int STR_SIZE_REMARK = 256;
	private int STR_SIZE_OTHER = 32;
	private int STR_SIZE_URL = 128; //URL地址最大长度
	private int STR_SIZE_TEXT = 128; //报警描述最大长度
	
	public String getAlarmID() {
		return alarmID;
	}
	public String getUserID() {
		return userID;
	}
	public String getUserName() {
		return userName;
	}
	public String getAlarmCode() {
		return alarmCode;
	}
	public String getAlarmText() {
		return alarmText;
	}
	public String getAlarmPicture() {
		return alarmPicture;
	}
	public String getAlarmRecord() {
		return alarmRecord;
	}
	public String getAlarmDateTime() {
		return alarmDateTime;
	}
	public String getDealWithingTime() {
		return dealWithingTime;
	}
	public String getDealWithTime() {
		return dealWithTime;
	}
	public int getChannel() {
		return channel;
	}
	public int getDefenceArea() {
		return defenceArea;
	}
	public int getIsDealWith() {
		return isDealWith;
	}
	public String getDelWithRemark() {
		return delWithRemark;
	}
	public String getDealWithingID() {
		return dealWithingID;
	}
	public String getDealWithID() {
		return dealWithID;
	}
	public float getLongitude() {
		return longitude;
	}
	public float getLatitude() {
		return latitude;
	}
	public float getHeight() {
		return height;
	}
	public int getStreamingType() {
		return streamingType;
	}
	
	/**
	 * The order of the reads is the wire order, so reordering any line shifts every later field.
	 * Ints and floats are decoded with the byte order of the DataInput that is passed in. If the
	 * input ends early, an IOException is raised, and fields read before that keep their new
	 * values.
	 */
	public void readObject(DataInput in) throws IOException{
		alarmID = StreamUtil.readStringGbk(in, STR_SIZE_ID);
		userID = StreamUtil.readStringGbk(in, STR_SIZE_ID);
		userName = StreamUtil.readStringGbk(in, STR_SIZE_NAME);
		alarmCode = StreamUtil.readStringGbk(in, STR_SIZE_OTHER);
		alarmText = StreamUtil.readStringGbk(in, STR_SIZE_TEXT);
		alarmPicture = StreamUtil.readStringGbk(in, STR_SIZE_URL);
		alarmRecord = StreamUtil.readStringGbk(in, STR_SIZE_URL);
		alarmDateTime = StreamUtil.readStringGbk(in, STR_SIZE_TIME);
		dealWithingTime = StreamUtil.readStringGbk(in, STR_SIZE_TIME);
		dealWithTime = StreamUtil.readStringGbk(in, STR_SIZE_TIME);
		// Each of these three ints takes 4 bytes, which the 4 * 3 term in getSize counts.
		channel = in.readInt();
		defenceArea = in.readInt();
		isDealWith = in.readInt();;
		delWithRemark = StreamUtil.readStringGbk(in, STR_SIZE_REMARK);
		dealWithingID = StreamUtil.readStringGbk(in, STR_SIZE_ID);
		dealWithID = StreamUtil.readStringGbk(in, STR_SIZE_ID);
		// Each of these three floats takes 4 bytes, which the second 4 * 3 term in getSize counts.
		// The final int adds the last 4 bytes.
		longitude = in.readFloat();
		latitude = in.readFloat();
		height = in.readFloat();
		streamingType = in.readInt();
		
		Log.d(TAG, "Recv : " + toString());
	}
	
	/**
	 * String fields are quoted and numeric ones are not. readObject uses this for its log line.
	 */
	@Override
	public String toString() {
		return "{" + 
				"alarmID  = '" + alarmID + "', " + 
				"userID  = '" + userID + "', " + 
				"userName  = '" + userName + "', " + 
				"alarmCode  = '" + alarmCode + "', " + 
				"alarmText  = '" + alarmText + "', " + 
				"alarmPicture  = '" + alarmPicture + "', " + 
				"alarmRecord  = '" + alarmRecord + "', " + 
				"alarmDateTime  = '" + alarmDateTime + "', " + 
				"dealWithingTime = '" + dealWithingTime + "', " + 
				"dealWithTime = '" + dealWithTime + "', " + 
				"channel = " + channel + ", " + 
				"defenceArea = " + defenceArea + ", " + 
				"isDealWith = " + isDealWith + ", " + 
				"delWithRemark = '" + delWithRemark + "', " + 
				"dealWithingID = '" + dealWithingID + "', " + 
				"dealWithID = '" + dealWithID + "', " + 
				"longitude = " + longitude + ", " + 
				"latitude = " + latitude + ", " + 
				"height = " + height + ", " + 
				"streamingType = " + streamingType+ 
				"}";
	}
}
