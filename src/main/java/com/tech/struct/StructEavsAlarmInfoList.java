/*
 * Reads a status int and a count int, then reads that many alarm records one after another from
 * the same input and appends them to the list.
 */
package com.tech.struct;

import android.util.Log;

import java.io.DataInput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StructEavsAlarmInfoList {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	private List<StructEavsAlarmInfo> listEavsAlarmInfo = new ArrayList<StructEavsAlarmInfo>();
	int status;
	int count;
	
	public List<StructEavsAlarmInfo> getListEavsAlarmInfo() {
		return listEavsAlarmInfo;
	}
	
	public void readObject(DataInput in) throws IOException{
		status = in.readInt();
		count = in.readInt();
		
		Log.d(TAG, "Recv :" + toString());
		
		// A count of 0 or less reads no records. Records are appended to the existing list, so
		// calling readObject twice adds to the earlier results.
		for(int i = 0; i < count; i++){
			StructEavsAlarmInfo stEavsAlarmInfo = new StructEavsAlarmInfo();
			stEavsAlarmInfo.readObject(in);
			listEavsAlarmInfo.add(stEavsAlarmInfo);
		}
	}
	
	@Override
	public String toString() {
		// Shows only status and count, not the records.
		return "{" + 
				", status = " + status + ", " + "count =" + count + "}";
	}
}
