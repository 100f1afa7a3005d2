/*
 * Builds a playback request from a priority, a date and time, and a length, writing them through
 * ReverseDataOutput in field order and logging the result. The record is 4+2+1+1+2+1+1+4 = 16
 * bytes. Any field never set goes out as zero.
 */
package com.tech.struct;

import com.tech.io.ReverseDataOutput;
import com.tech.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public class StructReplayReq {
    private final String TAG = "SmartMonitor"+getClass().getSimpleName();

    int priority;
    short year;
    byte mon;
    byte day;
    /**
     * Unlike min and sec, hour is a short and takes two bytes in the record, so the receiver's
     * layout must match.
     */
    short hour;
    byte min;
    byte sec;
    int len;

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setYear(short year) {
        this.year = year;
    }

    public void setMon(byte mon) {
        this.mon = mon;
    }

    public void setDay(byte day) {
        this.day = day;
    }

    public void setHour(short hour) {
        this.hour = hour;
    }

    public void setMin(byte min) {
        this.min = min;
    }

    public void setSec(byte sec) {
        this.sec = sec;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutput out = new ReverseDataOutput(new DataOutputStream(baos));
        out.writeInt(priority);
        out.writeShort(year);
        out.write(mon);
        out.write(day);
        out.writeShort(hour);
        out.write(min);
        out.write(sec);
        out.writeInt(len);


        LogUtil.d("Set : " + toString());
        return baos;
    }

    /**
     * Parts print without zero padding, so a minute of 7 shows as 7 rather than 07.
     */
    public String toString() {
        return "{" +
                "priority  = " + priority +
                ", time:" + year+"-"+mon+"-"+day+" "+hour+":"+min+":"+sec+
                ", len = " + len +
                '}';
    }

}
