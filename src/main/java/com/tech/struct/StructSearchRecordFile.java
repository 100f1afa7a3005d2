/*
 * Builds a record-file search request: a command, a SysTime, a device type, channel, record type
 * and search type, then a driver name and vehicle number. getByteArrayOutputStream writes them in
 * that order through ReverseDataOutput and logs the result, with SysTime contributing its own
 * eleven ints. The constructor sets both strings to empty and creates a SysTime, so a fresh
 * request can be serialized before any setter is called.
 */
package com.tech.struct;

import com.tech.io.ReverseDataOutput;
import com.tech.util.LogUtil;
import com.tech.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public class StructSearchRecordFile {
	private final String TAG = "Struct_"+getClass().getSimpleName();
	/* 基本数据 */
	int cmd;	
	SysTime sysTime;
	int devType;	/* 设备类型 */
	int channel;		/* 需要查找的录制通道 */
	int recordType;	/* 录制类型 */
	int searchType;	/* 查找文件类型 */
	
	/**
	 * Slot width for both string fields, passed to StreamUtil.writeStringGbk.
	 */
	private int STR_SIZE_OTHER		  = 17;	
	
	
	/* 车载设备专有数据 */
	String driverName;	/* 司机名字 */
	String vehicleNum;	/* 车牌号 */
	
	public StructSearchRecordFile() {
		driverName = "";
		vehicleNum = "";
		sysTime = new SysTime();
	}
	
	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public SysTime getSysTime() {
		return sysTime;
	}

	/**
	 * If null is passed here, the next getByteArrayOutputStream call throws NullPointerException
	 * at sysTime.writeObject.
	 */
	public void setSysTime(SysTime sysTime) {
		this.sysTime = sysTime;
	}

	public int getDevType() {
		return devType;
	}

	public void setDevType(int devType) {
		this.devType = devType;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	public int getSearchType() {
		return searchType;
	}

	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getVehicleNum() {
		return vehicleNum;
	}

	public void setVehicleNum(String vehicleNum) {
		this.vehicleNum = vehicleNum;
	}

	public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutput out = new ReverseDataOutput(new DataOutputStream(baos));
		// Ahead of the two strings come 4 + 44 + 4*4 = 64 bytes of ints: cmd, the eleven SysTime
		// ints and the four search fields.
		out.writeInt(cmd);
		sysTime.writeObject(out);
		out.writeInt(devType);
		out.writeInt(channel);
		out.writeInt(recordType);
		out.writeInt(searchType);
		StreamUtil.writeStringGbk(out, driverName, STR_SIZE_OTHER);
		StreamUtil.writeStringGbk(out, vehicleNum, STR_SIZE_OTHER);
		
	
		LogUtil.d("Set : " + toString());
		return baos;
	}
	
	/**
	 * Non-static inner class, so creating one needs an enclosing instance, as in outer.new
	 * SysTime(); the outer constructor makes one for its own request.
	 */
	public class SysTime{
		int sec;
		int min;
		int hour;
		int mday;
		int mon;
		int year;
		int wday;
		int yday;
		int isdst;
		int itmp1;
		int itmp2;
		
		public int getSec() {
			return sec;
		}
		public void setSec(int sec) {
			this.sec = sec;
		}
		public int getMin() {
			return min;
		}
		public void setMin(int min) {
			this.min = min;
		}
		public int getHour() {
			return hour;
		}
		public void setHour(int hour) {
			this.hour = hour;
		}
		public int getMday() {
			return mday;
		}
		public void setMday(int mday) {
			this.mday = mday;
		}
		public int getMon() {
			return mon;
		}
		public void setMon(int mon) {
			this.mon = mon;
		}
		public int getYear() {
			return year;
		}
		public void setYear(int year) {
			this.year = year;
		}
		public int getWday() {
			return wday;
		}
		public void setWday(int wday) {
			this.wday = wday;
		}
		public int getYday() {
			return yday;
		}
		public void setYday(int yday) {
			this.yday = yday;
		}
		public int getIsdst() {
			return isdst;
		}
		public void setIsdst(int isdst) {
			this.isdst = isdst;
		}
		public int getItmp1() {
			return itmp1;
		}
		public void setItmp1(int itmp1) {
			this.itmp1 = itmp1;
		}
		public int getItmp2() {
			return itmp2;
		}
		public void setItmp2(int itmp2) {
			this.itmp2 = itmp2;
		}

		/**
		 * Writes all eleven fields as 4-byte ints in declaration order, sec first and itmp2 last,
		 * for 44 bytes. The receiver depends on this order, so keep it.
		 */
		public void writeObject(DataOutput out) throws IOException {
			out.writeInt(sec);
			out.writeInt(min);
			out.writeInt(hour);
			out.writeInt(mday);
			out.writeInt(mon);
			out.writeInt(year);
			out.writeInt(wday);
			out.writeInt(yday);
			out.writeInt(isdst);
			out.writeInt(itmp1);
			out.writeInt(itmp2);
		}
		
		public String toString() {
			return "{" +
					"sec = " + sec +
					", min = " + min +
					", hour = " + hour +
					", mday = " + mday +
					", mon = " + mon +
					", year = " + year +
					", wday = " + wday +
					", yday = " + yday +
					", isdst = " + isdst +
					", itmp1 = " + itmp1 +
					", itmp2 = " + itmp2 +
					'}';
		}

	}
	
	public String toString() {
		// No separator comes between cmd and the time, so cmd 5 prints as "cmd = 5{sec = ...".
		return "{" +
				"cmd = " + cmd +
				sysTime +
				", devType = " + devType +
				", channel = " + channel +
				", recordType = " + recordType +
				", searchType = " + searchType +
				", driverName = '" + driverName + '\'' +
				", vehicleNum = '" + vehicleNum + '\'' +
				'}';
	}
}
