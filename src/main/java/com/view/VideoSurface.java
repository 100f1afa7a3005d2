/*
 * Wraps one NetCore video player handle and renders its frames on an OpenGL ES 2 surface, exposing
 * live view, local file playback, server playback, downloads, recording, snapshots, audio and PTZ
 * control as thin calls on that handle. Methods check for a nonzero handle first, so once
 * finalClose succeeds they do nothing or return false. NetCore reports player events through
 * VPCallBack, which maps them to numeric VideoListener codes and requests a redraw for each new
 * image. The GL thread then draws the frame through onDrawFrame.
 */
package com.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.seldeto.api.NetCore;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoSurface extends GLSurfaceView implements GLSurfaceView.Renderer
{
    private final String              TAG                 = "SmartMonitor_" + getClass().getSimpleName();

    /* 视频句柄 */
    private long                      m_s64VideoPlayer;

    private boolean                   m_bIsPrePlayed      = false; // 是否是起始视频显示,先设置一个默认为false，当显示了则为true

    private VideoListener             m_videoListener     = null;

    private Context                   m_context;

    private Toast                     m_toast;
    
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view; arg1 of
     * 1 selects the connect-failure text and any other value, including the default 0, selects the
     * download-failure text.
     */
    private Handler m_handler = new Handler() {  
        @Override
        public void handleMessage(Message msg) {   
            if (msg.arg1 == 1)
            {
                UiUtil.showToastTips(R.string.real_connect_fail);
            }
            else
            {
                UiUtil.showToastTips(R.string.real_download_fail);
            }
        }   
   };   

    public VideoSurface(Context context)
    {
        super(context);
        m_context = context;
        // Opens the player handle with argument 4, then attaches the shared NetManageAll instance
        // and this view as callback target; a zero handle is treated as no player everywhere else.
        m_s64VideoPlayer = NetCore.VPOpenHandle(4);
        NetCore.VPSetNetManageAll(m_s64VideoPlayer, NetManageAll.getSingleton().getManageAll());
        NetCore.VPSetCallBack(m_s64VideoPlayer, this);
        // The GL version and config chooser must be set before setRenderer, and setRenderMode
        // after it; RGBA 8888 with a 16-bit depth buffer and no stencil is requested.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        setRenderer(this);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
        // In when-dirty mode a frame is drawn only after requestRender, which VPCallBack issues on
        // each new image and refresh issues on demand.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }
    
    public void setVideoListener(VideoListener listener)
    {
        m_videoListener = listener;
    }

    /**
     * Serializes the connection details and hands the bytes with their length to the player; if
     * serialization throws, the error is printed and nothing is sent.
     */
    public void setNetInfo(StructNetInfo stNetInfo)
    {
        try
        {
            ByteArrayOutputStream baos = stNetInfo.getByteArrayOutputStream();
            if(m_s64VideoPlayer != 0)
                NetCore.VPSetNetInfo(m_s64VideoPlayer, baos.toByteArray(), baos.size());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public boolean isPlay()
    {
        if (m_s64VideoPlayer == 0)
            return false;

        return NetCore.VPIsPlay(m_s64VideoPlayer);
    }

    public boolean isAudio()
    {
        if (m_s64VideoPlayer == 0)
            return false;

        return NetCore.VPIsAudio(m_s64VideoPlayer);
    }

    public void continueSubVideo(int s32Ch)
    {
        // Runs only when nothing plays: continuePlay comes before startPlayReal reopens the live
        // stream.
        if (isPlay() == false)
        {
            continuePlay();
            startPlayReal(s32Ch);
        }
    }
    
    public void pauseSubVideo(int s32Ch)
    {
        // Pauses before asking stopPlayReal to end the stream; stopPlayReal checks isPlay again,
        // so it stops only if the player still reports playing after the pause.
        if (isPlay())
        {
            pausePlay();
            stopPlayReal(s32Ch);
        }
    }
    
    public void startPlayLocalFile(String strFile)
    {
        // Earlier local playback is stopped even when the new file is missing; a nonzero result
        // posts arg1 = 1, showing the connect-failure toast.
        stopPlayLocalFile();
        File fileFull = new File(strFile);
        if (m_s64VideoPlayer != 0 && fileFull.exists())
        {
            int s32Ret = NetCore.VPStartPlayLocalFile(m_s64VideoPlayer, strFile);
            if (s32Ret != 0)  // 播放失败
            {
                Message msg = new Message();
                msg.arg1 = 1;
                m_handler.sendMessage(msg);
            }
        }        
    }
    
    public void stopPlayLocalFile()
    {
        if (m_s64VideoPlayer != 0)
        {            
            NetCore.VPStopPlayLocalFile(m_s64VideoPlayer);
        }
    }
    
    public void pausePlay()
    {
        if (m_s64VideoPlayer != 0)
            NetCore.VPPausePlay(m_s64VideoPlayer);
    }
    
    public void pausePlayback()
    {
        if (m_s64VideoPlayer != 0)
            NetCore.VPReqXmlPausePlayback(m_s64VideoPlayer);
    }
    
    public void continuePlay()
    {
        if (m_s64VideoPlayer != 0)
            NetCore.VPContinuePlay(m_s64VideoPlayer);
    }
    
    public boolean isPause()
    {
        if (m_s64VideoPlayer == 0)
            return false;

        return NetCore.VPIsPause(m_s64VideoPlayer);
    }
    
    /** 判断是否在录像 */
    public boolean isRecord()
    {
        if (m_s64VideoPlayer == 0)
            return false;
        
        return NetCore.VPIsRecord(m_s64VideoPlayer);
    }
    
    /**
     * 开始下载视频，手机本地录像
     */
    public void startDownLoadVideoFile(int num)
    {
        if (m_s64VideoPlayer != 0)
        {          
            // The number is prefixed to the file name, e.g. num 3 gives "<local video
            // path>3Replay.h264"; on a nonzero result arg1 stays 0, so the download-failure toast
            // appears.
            int s32Ret = NetCore.VPStartDownLoadVideoFile(m_s64VideoPlayer, num, MaApplication.getLocalVideoPath() + num + "Replay.h264");
            if (s32Ret != 0)  // 下载失败
            {
                Message msg = new Message();
                m_handler.sendMessage(msg);
            }           
            
        }
    }
    
    /** 开始下载端录像 */
    public void startDownLoadCloudVideoFile(int num)
    {
        if (m_s64VideoPlayer != 0)
        {            
            // This name carries no number, so every cloud download targets the same "Replay.h264"
            // path; the result is not checked.
            NetCore.VPStartDownLoadCloudVideoFile(m_s64VideoPlayer, num, MaApplication.getLocalVideoPath() + "Replay.h264");
        }
    }

    /**
     * 停止下载视频
     */
    public void stopDownLoadVideoFile()
    {
        if (m_s64VideoPlayer != 0)
        {
            NetCore.VPStopDownLoadVideoFile(m_s64VideoPlayer);
        }
    }

    /**
     * 打开播放录像
     * @return 录像结果码
     */
    public int startRecordVideo()
    {
        // Returns the player's result code while playing; when nothing plays it shows a prompt and
        // returns 0, the same value a successful start returns.
        if (isPlay())
        {
            int nRet = NetCore.VPStartRecordVideo(m_s64VideoPlayer, MaApplication.getLocalVideoPath());
            if (nRet == 0)
            {
                UiUtil.showToastTips(R.string.video_take_video_success);
            }
            return nRet;
        }
        else
        {
            UiUtil.showToastTips(R.string.video_open_please);
            return 0;
        }
    }

    public void stopRecordVideo()
    {
        if (m_s64VideoPlayer != 0)
        {            
            NetCore.VPStopRecordVideo(m_s64VideoPlayer);
        }
        
        // The finish toast appears even when there is no handle to stop.
        UiUtil.showToastTips(R.string.video_take_video_finish);
    }

    public void shotScreen()
    {
        if (isPlay() == false)
        {
            UiUtil.showToastTips(R.string.video_open_please);
            return;
        }
        if (m_s64VideoPlayer != 0)
        {
            // Result 0 shows the success toast, any other value the failure toast.
            int nRet = NetCore.VPShotScreen(m_s64VideoPlayer, MaApplication.getPicPath());
            if (nRet == 0)
            {
                UiUtil.showToastTips(R.string.video_shot_screen_success);
            }
            else
            {
                UiUtil.showToastTips(R.string.video_shot_screen_fail);
            }
        }
        else
        {
            UiUtil.showToastTips(R.string.video_shot_screen_fail);
        }
    }

    public void refresh()
    {
        requestRender();
    }

    /**
     * s32Type maps to listener codes: 0 gives 2 only while playing, 1 gives 1 then 27 with the
     * argument, 3 gives 15, 4 gives 16, 6 gives 17, 7 gives 18 with the argument dropped; 2 and
     * other types are ignored.
     */
    public void VPCallBack(int s32Type, final int s32Arg)
    {
        if (s32Type == 0) /** 状态 */
        {
            if (isPlay())
            {
                m_videoListener.onVideoCallBack(2, 0);
            }
        }
        else if (s32Type == 1) /** 新图像 */
        {
            m_videoListener.onVideoCallBack(1, 0);
            m_videoListener.onVideoCallBack(27, s32Arg);
            requestRender();
            // m_bIsPrePlayed is never reset in this class, so code 25 is sent only for the first
            // image this view receives.
            if (m_bIsPrePlayed == false)
            {
                m_videoListener.onVideoCallBack(25, 0);
                m_bIsPrePlayed = true;
            }
        }
        else if (s32Type == 2) /**新连接 */
        {
        }
        else if (s32Type == 3) /**新画图 */
        {
            m_videoListener.onVideoCallBack(15, s32Arg);
        }
        else if (s32Type == 4) /**播放播放完毕 */
        {
            m_videoListener.onVideoCallBack(16, s32Arg);
        }
        else if (s32Type == 6) /**播放开始 */
        {
            m_videoListener.onVideoCallBack(17, s32Arg);
        }
        else if (s32Type == 7) /**播放时间经过 */
        {
            m_videoListener.onVideoCallBack(18, 0);
        }
    }

    /**
     * 开始打开实时视频
     * @param s32Ch 第几个视频通道
     */
    public void startPlayReal(int s32Ch)
    {
        LogUtil.d("startPlayReal()");
        // Needs both a player handle and a nonzero global manage handle; otherwise nothing happens
        // and no failure is reported.
        if (m_s64VideoPlayer != 0 && NetManageAll.getSingleton().getManageAll() != 0)
        {
            int s32Ret = NetCore.VPStartPlayReal(m_s64VideoPlayer);
            if (s32Ret != 0)  // 播放失败
            {
                Message msg = new Message();
                msg.arg1 = 1;
                m_handler.sendMessage(msg);
                if (m_videoListener != null)
                {
                    m_videoListener.onVideoCallBack(1, 0);
                    m_videoListener.onVideoCallBack(4, 0);
                }
            }
        }
    }

    /**
     * 关闭当前子窗口
     * @param s32Ch 第几个视频通道
     */
    public void stopPlayReal(int s32Ch)
    {
        LogUtil.d("stopSubVideo()");
        if (isPlay() && NetManageAll.getSingleton().getManageAll() != 0)
        {
            NetCore.VPStopPlayReal(m_s64VideoPlayer);
        }
    }
    
    /**
     * Shares this view's monitor with onDrawFrame, so the handle cannot close mid-frame; it is
     * cleared only when closing returns 0, leaving a failed close open to a later retry.
     */
    public synchronized void finalClose()
    {
        if (m_s64VideoPlayer != 0)
        {
            int nRet = NetCore.VPCloseHandle(m_s64VideoPlayer);
            if (nRet == 0)
            {
                m_s64VideoPlayer = 0;
            }
        }        
    }

    /**
     * 打开视频音频
     * @return 是否打开成功
     */
    public boolean openAudio(int pos)
    {
        Log.d(TAG, "openAudio()");
        // Returns true only when audio was actually turned on; playing with audio already on
        // returns false without a toast.
        if (isPlay())
        {
            if (isAudio() == false)
            {
                NetCore.VPStartAudio(m_s64VideoPlayer);
                UiUtil.showToastTips(R.string.video_open_audio_success);
                return true;
            }
        }
        else
        {
            UiUtil.showToastTips(R.string.video_open_please);
        }
        return false;
    }

    public boolean openAudioEx(int pos, int value)
    {
        Log.d(TAG, "openAudio()");
        if (isPlay())
        {
            if (isAudio() == false)
            {
                // Same flow as openAudio, with the extra value forwarded in the start request.
                NetCore.VPStartAudioEx(m_s64VideoPlayer, value);
                UiUtil.showToastTips(R.string.video_open_audio_success);
                return true;
            }
        }
        else
        {
            UiUtil.showToastTips(R.string.video_open_please);
        }
        return false;
    }
    
    /**
     * 关闭视频音频
     * @return 是否关闭成功
     */
    public boolean closeAudio(int pos)
    {
        Log.d(TAG, "closeAudio()");
        if (isPlay())
        {
            // Mirror of openAudio: true only when audio was on and has been stopped.
            if (isAudio())
            {
                NetCore.VPStopAudio(m_s64VideoPlayer);
                UiUtil.showToastTips(R.string.video_close_audio_success);
                return true;
            }
        }
        else
        {
            UiUtil.showToastTips(R.string.video_open_please);
        }
        return false;
    }
    
    public void setPtz(int s32Action)
    {
        if (m_s64VideoPlayer != 0)
            NetCore.VPSetPtz(m_s64VideoPlayer, s32Action);
    }
    
    public void setPtzEx(int action, int arg)
    {
        if (m_s64VideoPlayer != 0)
            NetCore.VPSetPtzEx(m_s64VideoPlayer, action, arg);
    }
    
    public boolean isFast()
    {
        if (m_s64VideoPlayer == 0)
            return false;
        
        return NetCore.VPIsFastMode(m_s64VideoPlayer);
    }
    
    public void setFast()
    {
        if (m_s64VideoPlayer != 0)
            NetCore.VPSetFastMode(m_s64VideoPlayer);
    }
    
    public void setNormal()
    {
        if (m_s64VideoPlayer != 0)
            NetCore.VPSetNormalMode(m_s64VideoPlayer);
    }
    
    /** 向服务器请求播放 */
    public void startPlayback(String strFileName, int s32Offset) 
    {
        // The payload is built from the file name and offset even without a handle; the whole
        // array length is sent.
        byte[] utf8 = XmlDevice.playbackOpen(strFileName, s32Offset);
        if(m_s64VideoPlayer != 0)
            NetCore.VPReqXmlStartPlayback(m_s64VideoPlayer, utf8, utf8.length);
    }
    
    /** 向服务器请求停止播放 */
    public void stopPlayback()
    {
        byte[] utf8 = XmlDevice.playbackClose();
        if(m_s64VideoPlayer != 0)
            NetCore.VPReqXmlStopPlayback(m_s64VideoPlayer, utf8, utf8.length);
    }
    
    /** 服务器回放时间条等待 */
    public void setWaitReplayTime(HashMap<String, String> hmData) 
    {   
        // Builds a Client/PlaybackTime payload from the map using the R.array.PlaybackTimeLabel
        // labels and sends it as a start-playback request; exceptions are printed and swallowed.
        byte[] utf8 = XmlDevice.setSimplePara("Client", "PlaybackTime", hmData, R.array.PlaybackTimeLabel);
        try
        {
            if(m_s64VideoPlayer != 0)
                NetCore.VPReqXmlStartPlayback(m_s64VideoPlayer, utf8, utf8.length);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /** 停止时间条回放 */
    public void stopTimeBarReplay(HashMap<String, String> hmData)
    {
        // Same payload as setWaitReplayTime, sent as a stop-playback request.
        byte[] utf8 = XmlDevice.setSimplePara("Client", "PlaybackTime", hmData, R.array.PlaybackTimeLabel);
        try
        {
            if(m_s64VideoPlayer != 0)
                NetCore.VPReqXmlStopPlayback(m_s64VideoPlayer, utf8, utf8.length);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public void setSilent(boolean bIsSilent)
    {
        if(m_s64VideoPlayer != 0)
        {
            NetCore.VPSetSilent(m_s64VideoPlayer, bIsSilent);
        }
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl)
    {
        // Runs on the GL thread and has the player draw its current frame into the bound context.
        if (m_s64VideoPlayer != 0)
            NetCore.VPOnNdkDrawFrame(m_s64VideoPlayer);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        if (m_s64VideoPlayer != 0)
            NetCore.VPOnNdkSurfaceChanged(m_s64VideoPlayer, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        if (m_s64VideoPlayer != 0)
            NetCore.VPOnNdkSurfaceCreated(m_s64VideoPlayer);
    }
}
