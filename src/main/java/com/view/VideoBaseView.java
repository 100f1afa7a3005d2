/*
 * Abstract FrameLayout base for video panes. It defines an app-scoped broadcast action, command
 * codes for click callbacks, the playback controls subclasses must implement, and optional hooks
 * whose defaults do nothing.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ixlalia.MaApplication;

public abstract class VideoBaseView extends FrameLayout
{

    /**
     * Prefixed with the application's package name so the action string is specific to this app.
     */
    public static final String BROADCAST_FLAG = MaApplication.getAppPackageName() + ".VideoBaseView";

    public static final String DATA_VIDEO_PLAY = "DATA_VIDEO_PLAY";

    /**
     * Codes passed as cmd to OnVideoClickListener.setOnClick.
     */
    public static final int CMD_PLAY_CLICK = 1;
    public static final int CMD_LONG_CLICK = 2;
    public static final int CMD_REMOTELY_CLICK = 3;
    public static final int CMD_LOCAL_CLICK = 4;

    public VideoBaseView(Context context)
    {
        super(context);
    }

    public VideoBaseView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public VideoBaseView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Takes the replay date as year, month and day, plus a second count within that day.
     */
    public abstract void setWaitReplayTime(String strIp, int s32Port, int s32Ch, short s16Year, byte s8Mon, byte s8Day, int s32SecOfDay);

    public abstract void stopReplay();

    public abstract void startRealPlay();

    public abstract void startRealPlayMain();

    public abstract void pausePlayback();

    public abstract void stopPlayReal();

    public abstract void setPtzCtrl(boolean isPtz);

    public abstract boolean isPlay();

    public abstract void setShowBorder(boolean isBorder);

    /**
     * Empty defaults here and below let subclasses without these features skip overriding them.
     */
    public void changeMode(int position)
    {
    }

    public void setOnVideoClickListener(OnVideoClickListener onVideoClickListener, int index)
    {
    }

    public void setICallBack(ICallBack iCallBack)
    {
    }

    public interface OnVideoClickListener
    {
        /**
         * 视频操作回调
         * 
         * @param index 第几个视频
         * @param cmd 回调参数
         * @see #CMD_PLAY_CLICK 点击播放
         * @see #CMD_LONG_CLICK 长按事件
         */
        void setOnClick(int index, int cmd);
    }

    public interface ICallBack
    {
        /**
         * 具体时间
         * 
         * @param msgType 消息类型
         * @param arg 参数
         */
        void onVideoCallBack(int msgType, int arg);
    }
}
