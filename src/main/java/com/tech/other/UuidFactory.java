/*
 * Produces an identifier string for the device and keeps it in SharedPreferences, so any later
 * construction reuses the stored value. When nothing is stored, it builds a name-based UUID from
 * ANDROID_ID. If ANDROID_ID equals one fixed value, it uses the telephony device ID instead, or a
 * random UUID when that ID is null. It then appends three letters built from the current date and
 * the hex form of System.nanoTime. getDeviceUuid returns that string, capped at 72 characters.
 */
package com.tech.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.UUID;

public class UuidFactory {

    private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

    protected static final String PREFS_FILE = "com.teach.dubhe";
    protected static final String PREFS_DEVICE_ID = "P2P_UUID";
    protected UUID uuid;
    protected String m_strUuid;

    public UuidFactory(Context context) {
        // uuid is a per-instance field, so it is null at this point in a new object. The
        // class-level lock makes the read-or-create of the stored value run one instance at a
        // time.
        if (uuid == null) {
            synchronized (UuidFactory.class) {
                if (uuid == null) {
                    final SharedPreferences prefs = context
                            .getSharedPreferences(PREFS_FILE, 0);
                    final String id = prefs.getString(PREFS_DEVICE_ID, null);

                    if (id != null) {
                        // When a stored value is reused, only m_strUuid is set and uuid stays
                        // null.
                        m_strUuid = id;
                    } else {

                        final String androidId = Settings.Secure.getString(
                                context.getContentResolver(),
                                Settings.Secure.ANDROID_ID);

                        try {
                            if (!"9774d56d682e549c".equals(androidId)) {
                                uuid = UUID.nameUUIDFromBytes(androidId
                                        .getBytes("utf8"));
                            } else {
                                Log.d(TAG, "Device ID = " + androidId);
                                final String deviceId = ((TelephonyManager) context
                                        .getSystemService(Context.TELEPHONY_SERVICE))
                                        .getDeviceId();
                                uuid = deviceId != null ? UUID
                                        .nameUUIDFromBytes(deviceId
                                                .getBytes("utf8")) : UUID
                                        .randomUUID();
                            }
                        } catch (UnsupportedEncodingException e) {
                            // UnsupportedEncodingException is checked, so it is rethrown unchecked
                            // to keep the constructor signature free of it.
                            throw new RuntimeException(e);
                        }
                        Date now = new Date();
                        Log.d(TAG, now.getYear() + " " + now.getMonth() + " " + now.getDate());
                        // Encode year (since 2014), month and day as letters
                        String strDate = String.valueOf((char)(now.getYear() - 114 + (int)'a'));
                        strDate += (char)(now.getMonth() + 'a');
                        if(now.getDate() > 26)
                        	strDate += (char)(now.getDate() - 25 + (int)'A');
                        else
                        	strDate += (char)(now.getDate() - 1 + (int)'a');

                        // The 36-character UUID text, 3 date letters and 1 to 8 hex digits give 40
                        // to 47 characters. The cast keeps only the low 32 bits of nanoTime, and a
                        // negative int prints as 8 unsigned hex digits.
                        m_strUuid = uuid.toString() + strDate + Integer.toHexString((int)System.nanoTime());
                        // commit writes synchronously, so the value is on disk before the
                        // constructor returns.
                        prefs.edit().putString(PREFS_DEVICE_ID, m_strUuid)
                                .commit();
                    }
                }
            }
        }
    }

    /**
     * Throws NullPointerException if m_strUuid was never set. Otherwise it returns at most the
     * first 72 (12*6) characters.
     */
    public String getDeviceUuid() {
        Log.d(TAG, "PhoneUUid size = " + m_strUuid.length());
        if (m_strUuid.length() > 12 * 6)
            return m_strUuid.substring(0, 12 * 6);
        return m_strUuid;
    }
}
