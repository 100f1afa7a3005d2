/*
 * Runs the app's alarm: it stores the chosen alarm sound path in shared preferences, sets up a
 * media player, the vibrator and the alarm event settings table, plays a looping sound with a
 * repeating vibration, and stops everything when a timer fires. All state is static and shared.
 * initAlarmSettings must run before playSoundLocal, because it creates the player and vibrator,
 * and initSystemScreenLockResources must run before reqScreenUnlock. startPlayAlarmSound works
 * only in the main process: it starts sound only when no alarm is running and always restarts the
 * stop timer, whose task calls stopPlaySound, which also puts the keyguard and wake lock back.
 */
package com.tech.util;

import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;

import com.database.MaDataBase;
import com.ixlalia.MaApplication;
import com.ixlalia.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SystemResourceUtil {

    private final static String TAG = "SmartMonitor_SystemResourceUtil";

    // play sound resources
    private static MediaPlayer m_mediaPlay;
    private static String m_strAlarmSoundSrc;
    private static MaDataBase m_dataBase;
    private static boolean m_bIsDisableLock;
    /**
     * Given in seconds; startAlarmTimer multiplies it by 1000, so the default stops the alarm
     * after 120000 ms.
     */
    private static int ALARM_TIME_SECOND = 120;
    private static TimerTask m_task;
    private static Timer m_timer;
    private static WakeLock m_wakelock;
    private static KeyguardLock m_keyguardLock;
    /**
     * True while no alarm is running; startAlarmTimer sets it false and stopPlaySound sets it
     * true, so a new alarm during a running one only extends the timer.
     */
    private static boolean m_bIsTaskFinished = true;
    // vibrator resources
    private static Vibrator m_vibrator;

    /**
     * commit writes synchronously, and the cached field is updated so the next playSoundLocal uses
     * the new path without reading preferences again.
     */
    public static void saveAlarmSoundPath(Context context, String strPath) {
        SharedPreferences info = context.getSharedPreferences(
                MaApplication.getPreferencesName(), 0);
        SharedPreferences.Editor editor = info.edit();
        editor.putString("MA_ALARM_SOUND", strPath);
        editor.commit();
        m_strAlarmSoundSrc = strPath;
    }

    public static String getAlarmSoundPath() {
        Context context = MaApplication.getContext();
        SharedPreferences sp = context.getSharedPreferences(
                MaApplication.getPreferencesName(), 0);
        // A missing key yields an empty string, which playSoundLocal treats as "use the bundled
        // beep".
        m_strAlarmSoundSrc = sp.getString("MA_ALARM_SOUND", "");
        return m_strAlarmSoundSrc;
    }

    public static synchronized void initAlarmSettings() {
        /* 初始化报警系统 */
        // init player information
        m_mediaPlay = new MediaPlayer();

        // init vibrator information
        m_vibrator = (Vibrator) MaApplication.getContext().getSystemService(
                Context.VIBRATOR_SERVICE);

        // Loads the stored path into m_strAlarmSoundSrc for playSoundLocal.
        getAlarmSoundPath();

        // init alarm settings Database
        m_dataBase = new MaDataBase(MaApplication.getContext());
        m_dataBase
                .selectAlarmEventSettingTable(MaDataBase.TABLE_ALARM_EVENT_SETTING);

        // version type 2: fill the alarm event settings table with defaults on first use
        if (MaApplication.getVersionType() == MaApplication.VERSION_KOREA
                && !m_dataBase.isTableExist(MaDataBase.TABLE_ALARM_EVENT_SETTING)) {
            m_dataBase.createTable();
            String[] strAlarmEvents = MaApplication.getContext().getResources()
                    .getStringArray(R.array.AlarmEventCidArray);
            // Null entries are skipped; every other CID gets the same fixed values and a whole-day
            // window from 00:00:00 to 23:59:59.
            for (int i = 0; i < strAlarmEvents.length; ++i) {
                String strCid = strAlarmEvents[i];
                if (strCid != null) {
                    m_dataBase.insertAlarmEventSettingData(strCid, 1,
                            Integer.MAX_VALUE, "00:00:00", "23:59:59");
                }
            }
        }
    }

    /**
     * Returns null if initAlarmSettings has not run yet; otherwise it selects the settings table
     * again before each lookup.
     */
    public static Cursor getAlarmLimit(String strCid) {
        Cursor cursor = null;
        if (m_dataBase != null) {
            m_dataBase
                    .selectAlarmEventSettingTable(MaDataBase.TABLE_ALARM_EVENT_SETTING);
            cursor = m_dataBase.fetchAlarmEventSettingByCid(strCid);
        }

        return cursor;
    }

    // SCREEN_DIM_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired
    public static void initSystemScreenLockResources() {
        m_wakelock = ((PowerManager) MaApplication.getContext()
                .getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
        m_keyguardLock = ((KeyguardManager) MaApplication.getContext()
                .getSystemService(Context.KEYGUARD_SERVICE))
                .newKeyguardLock("unLock");
    }

    public static void reqScreenUnlock() {
        // The flag keeps disableKeyguard from being called twice in a row; releaseScreenUnlock
        // clears it.
        if (!m_bIsDisableLock) {
            m_keyguardLock.disableKeyguard();
            m_bIsDisableLock = true;
        }
        // Wake locks are reference counted by default, so the isHeld check keeps repeated alarms
        // from stacking acquisitions that a single release would not undo.
        if (m_wakelock != null && !m_wakelock.isHeld()) {
            m_wakelock.acquire();
        }
    }

    public static void releaseScreenUnlock() {
        if (m_keyguardLock != null) {
            m_keyguardLock.reenableKeyguard();
        }
        if (m_wakelock != null && m_wakelock.isHeld()) {
            m_wakelock.release();
        }
        m_bIsDisableLock = false;
    }

    public static void stopPlaySoundLocal() {
        if (m_mediaPlay != null) {
            // Exceptions from isPlaying or stop are swallowed so that the vibrator below is still
            // cancelled.
            try {
                if (m_mediaPlay.isPlaying()) {
                    m_mediaPlay.stop();
                }
            } catch (Exception e) {
            }
        }
        if (m_vibrator != null) {
            m_vibrator.cancel();
        }
    }

    public static synchronized void stopPlaySound() {
        LogUtil.d("stopPlaySound()");
        if (MaApplication.isMainProcess()) {
            stopPlaySoundLocal();
            // Lets the next startPlayAlarmSound start the sound again.
            m_bIsTaskFinished = true;

            // close alarm lock when stopPlaySound
            releaseScreenUnlock();
        }
    }

    public static synchronized void playSoundLocal() {
        // repeating vibration pattern
        if (MaApplication.getVersionType() == MaApplication.VERSION_KOREA) {
            m_vibrator.vibrate(new long[] { 1000, 1000, 1000, 1000 }, 1);
        } else {
            // The pattern alternates off and on durations in ms, starting with off; repeat index 1
            // loops from the second element, e.g. wait 100, buzz 10, wait 100, buzz 1000, then
            // buzz 10 again.
            m_vibrator.vibrate(new long[] { 100, 10, 100, 1000 }, 1);
        }

        // A sound that fails to load is not started; vibration keeps going whatever the sound
        // source does.
        try {
            m_mediaPlay.reset();
            if (m_strAlarmSoundSrc != null && !m_strAlarmSoundSrc.equals("")) {
                m_mediaPlay.setDataSource(m_strAlarmSoundSrc);
            } else {
                // MediaPlayer.create returns an already prepared player, so an
                // IllegalStateException from the prepare below falls into the general catch and
                // playback still starts.
                m_mediaPlay.release();
                m_mediaPlay = MediaPlayer.create(MaApplication.getContext(),
                        R.raw.beep);
            }
            m_mediaPlay.prepare();
        } catch (IOException e1) {
            return;
        } catch (Exception e) {

        }
        m_mediaPlay.setLooping(true);
        m_mediaPlay.start();
    }

    public static synchronized void startPlayAlarmSound() {
        if (MaApplication.isMainProcess() == false) {
            // don't play alarm sound in other service process
            return;
        }

        // If an alarm is already running, its sound keeps playing and only the timer is restarted.
        if (m_bIsTaskFinished) {
            playSoundLocal();
        }

        // start timer
        startAlarmTimer();
    }

    private static synchronized void startAlarmTimer() {
        // Cancelling the old timer and task leaves only one pending stop.
        if (m_timer != null) {
            m_timer.cancel();
        }
        if (m_task != null) {
            m_task.cancel();
        }
        m_timer = new Timer();

        m_task = new TimerTask() {
            @Override
            public void run() {
                synchronized (SystemResourceUtil.class) {
                    // A replaced task whose run has already begun waits on the class lock; the
                    // identity check keeps it from stopping the newer alarm.
                    if (m_task == this) {
                        stopPlaySound();
                    }
                }
            }
        };

        m_timer.schedule(m_task, ALARM_TIME_SECOND * 1000);
        m_bIsTaskFinished = false;
    }

    /**
     * Plays on its own player and timer, separate from the main alarm; stops after 4000 ms.
     */
    public static synchronized void startPlayAlarmReminderSound() {
        // Each call gets its own player and timer, so overlapping reminders do not interfere; the
        // task stops and releases its player and cancels its own timer thread.
        final MediaPlayer reminderPlay = MediaPlayer.create(MaApplication.getContext(),
                R.raw.alarm);
        reminderPlay.start();

        // Timer 定时器 ,结束语音播放
        final Timer reminderTimer = new Timer();
        TimerTask reminderTask = new TimerTask() {
            @Override
            public void run() {
                reminderPlay.stop();
                reminderPlay.release();
                reminderTimer.cancel();
            }
        };
        reminderTimer.schedule(reminderTask, 4000);
    }
}
