/*
 * Parses a playback timeline reply: a count, a date, then that many start and end time ranges,
 * each also turned into a second count from 0:00:00. readObject reads the four leading fields and
 * then loops num times. On each pass a StructTime reads its own eight bytes and is appended to
 * listTime. addReplayTimeLine offers a second way to fill the list, with ready-made second counts.
 * toString prints the first num entries.
 */
package com.tech.struct;

import android.util.Log;

import java.io.DataInput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StructReplayTimeLine {
    private final String TAG = "SmartMonitor"+getClass().getSimpleName();


    int num;
    short year;
    byte mon;
    byte day;

    List<StructTime> listTime = new ArrayList<StructReplayTimeLine.StructTime>();

    public void addReplayTimeLine(int startTime,int endTime){
        StructTime stTime = new StructTime();
        stTime.setsTime(startTime);
        stTime.seteTime(endTime);

        listTime.add(stTime);
    }

    public List<StructTime> getListTime() {
        return listTime;
    }

    public void setListTime(List<StructTime> listTime) {
        this.listTime = listTime;
    }

    public short getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = (short) year;
    }

    public byte getMon() {
        return mon;
    }

    public void setMon(int mon) {
        this.mon = (byte) mon;
    }

    public byte getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = (byte)day;
    }

    public void readObject(DataInput in) throws IOException {
        // A zero or negative count skips the loop; a count larger than the data keeps reading
        // until DataInput throws EOFException.
        num = in.readInt();
        year = in.readShort();
        mon = in.readByte();
        day = in.readByte();

        StructTime stTime;
        // Entries are appended to whatever listTime already holds; the list is not cleared first.
        for(int i=0;i<num;i++){
            stTime = new StructTime();
            stTime.readObject(in);
            listTime.add(stTime);
        }

        Log.d(TAG, "Recv : " + toString());
    }

    public String toString() {
        String strTime = "";
        // The bound is num, not listTime.size(), so a timeline filled only through
        // addReplayTimeLine keeps num at 0 and prints no entries.
        for(int i=0;i<num;i++){
            strTime += listTime.get(i).toString();
        }

        return "{" +
                "num  = " + num +
                ", " + strTime +
                '}';
    }

    /**
     * Non-static inner class. addReplayTimeLine fills only sTime and eTime, leaving the hour,
     * minute and second fields at zero.
     */
    public class StructTime{
        short sHour;
        byte sMin;
        byte sSec;

        short eHour;
        byte eMin;
        byte eSec;

        int sTime;
        int eTime;

        public int getsTime() {
            return sTime;
        }

        public void setsTime(int sTime) {
            this.sTime = sTime;
        }

        public int geteTime() {
            return eTime;
        }

        public void seteTime(int eTime) {
            this.eTime = eTime;
        }

        public short getsHour() {
            return sHour;
        }

        public byte getsMin() {
            return sMin;
        }

        public byte getsSec() {
            return sSec;
        }

        public short geteHour() {
            return eHour;
        }

        public byte geteMin() {
            return eMin;
        }

        public byte geteSec() {
            return eSec;
        }

        public void readObject(DataInput in) throws IOException {
            sHour = in.readShort();
            sMin = in.readByte();
            sSec = in.readByte();

            eHour = in.readShort();
            eMin = in.readByte();
            eSec = in.readByte();

            // Seconds from 0:00:00: for example, 1:30:15 gives 3600 + 1800 + 15 = 5415. The end
            // time follows the same rule.
            sTime = sHour*60*60+sMin*60+sSec;
            eTime = eHour*60*60+eMin*60+eSec;
        }

        public String toString() {
            return "{" +
                    "sTime  = " + sHour+":"+sMin+":"+sSec + "-->"+sTime+
                    ", eTime  = " + eHour + ":" + eMin + ":" + eSec + "-->"+eTime+
                    '}';
        }

    }

}
