/*
 * Packs a year, month and day into a four-byte payload (two bytes of year, then one each of month
 * and day), writes it through ReverseDataOutput and logs it. getDataInput does not use the fields
 * at all: it only wraps the given array in a ReverseDataInput for the caller to read from.
 */
package com.tech.struct;

import com.tech.io.ReverseDataInput;
import com.tech.io.ReverseDataOutput;
import com.tech.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StructReplayDate {
    private final String TAG = "SmartMonitor"+getClass().getSimpleName();

    short year;
    byte month;
    byte day;

    public void setYear(short year) {
        this.year = year;
    }

    public void setMonth(byte month) {
        this.month = month;
    }

    public void setDay(byte day) {
        this.day = day;
    }



    public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutput out = new ReverseDataOutput(new DataOutputStream(baos));
        out.writeShort(year);
        // write(int) keeps the low 8 bits, so a negative byte goes out as the same byte it held.
        out.write(month);
        out.write(day);

        LogUtil.d("Send : " + toString());
        return baos;
    }

    public String toString() {
        return "{" +
                "year  = " + year +
                ", month  = " + month +
                ", day = " + day +
                '}';
    }
    public DataInput getDataInput(byte[] data){
        InputStream inStream = new ByteArrayInputStream(data);
        DataInput in = new ReverseDataInput(new DataInputStream(inStream));
        return in;
    }

}
