/*
 * A GLSurfaceView that is also its own renderer, wrapping one native NetCore player handle for
 * live video, local file playback, device playback, recording, downloads and fisheye drawing. The
 * constructor opens the handle and registers this object for native callbacks. Nearly every method
 * forwards to NetCore only while the handle is nonzero, so after finalClose they do nothing or
 * return false. Native events enter through VPCallBack, which maps them to listener codes and
 * requests redraws. Because the render mode is when-dirty, frames are drawn only after such
 * requests, and the native side does the GL work in the renderer callbacks.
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

/**
 * 鱼眼surface
 *
 */
public class FishSurface extends GLSurfaceView implements GLSurfaceView.Renderer {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	/**
	 * Native player handle, where 0 means no player; every native call below is guarded by a check
	 * against 0.
	 */
	private long m_s64VideoPlayer;
	/**
	 * Set by the first play-info callback so that listener code 25 fires once per view; it is
	 * never reset, even when a new stream starts.
	 */
	private boolean m_bIsPrePlayed = false;
	/**
	 * Must be set before native events arrive, because VPCallBack calls it without a null check;
	 * only startPlayReal checks it for null.
	 */
	private VideoListener m_videoListener = null;
	private Toast m_toast;
	private Context m_context;

	public FishSurface(Context context) {
		super(context);
		m_context = context;
		// The handle is opened before setRenderer, so the GL thread's callbacks can already reach
		// the player.
		m_s64VideoPlayer = NetCore.VSOpenHandle();
		// After this call the native side reports events by calling VPCallBack on this object.
		NetCore.VSSetCallBack(m_s64VideoPlayer, this);
		// GLSurfaceView requires the client version and config chooser to be set before
		// setRenderer, which starts the GL thread.
		setEGLContextClientVersion(2);
		// RGBA8888 config with a translucent surface format makes the GLSurfaceView transparent
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		this.setRenderer(this);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);

		getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
		// by default our mode is demand based
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	public void setVideoListener(VideoListener videoListener) {
		m_videoListener = videoListener;
	}

	/**
	 * Serializes the struct and passes its bytes with their length, then passes the shared
	 * manage-all object. An IOException during serialization skips both native calls.
	 */
	public void setNetInfo(StructNetInfo stNetInfo) {
		try {
			// 设置Net信息
			ByteArrayOutputStream baos = stNetInfo.getByteArrayOutputStream();
			if (m_s64VideoPlayer != 0) {
				NetCore.VSSetNetInfo(m_s64VideoPlayer, baos.toByteArray(), baos.size());
				// 设置NetManageAll
				NetCore.VSSetNetManageAll(m_s64VideoPlayer, NetManageAll.getSingleton().getManageAll());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isPlay() {
		return m_s64VideoPlayer == 0 ? false : NetCore.VSIsPlay(m_s64VideoPlayer);
	}

	public boolean isAudio() {
		return m_s64VideoPlayer == 0 ? false : NetCore.VSIsAudio(m_s64VideoPlayer);
	}

	/**
	 * Only acts when nothing is playing: it resumes the player and then restarts the main stream.
	 * The channel argument is not used by startPlayReal.
	 */
	public void continueSubVideo(int s32Ch) {
		if (!isPlay()) {
			continuePlay();
			startPlayReal(s32Ch);
		}
	}

	public void pauseSubVideo(int s32Ch) {
		if (isPlay()) {
			pausePlay();
			stopPlayReal(s32Ch);
		}
	}

	/**
	 * 开始本地文件回放
	 *
	 * @param strLocalFile 本地文件
	 */
	public void startPlayLocalFile(String strLocalFile) {
		// Any earlier local playback is stopped first, so the handle plays only one file at a
		// time. A missing file is skipped silently.
		stopPlayLocalFile();
		File filePath = new File(strLocalFile);
		if ((m_s64VideoPlayer != 0) && filePath.exists()) {
			int s32Ret = NetCore.VSStartPlayLocalFile(m_s64VideoPlayer, strLocalFile);
			if (s32Ret != 0) {
				Message message = new Message();
				// arg1 = 1 selects the connect-fail tip in m_handler; any other value shows the
				// download-fail tip.
				message.arg1 = 1;
				m_handler.sendMessage(message);
			}
		}
	}

	public void stopPlayLocalFile() {
		if (m_s64VideoPlayer != 0) {
			NetCore.VSStopPlayLocalFile(m_s64VideoPlayer);
		}
	}

	/**
	 * 暂停播放
	 */
	public void pausePlay() {
		if (m_s64VideoPlayer != 0) {
			NetCore.VSPausePlay(m_s64VideoPlayer);
		}
	}

	public void pausePlayback() {
		if (m_s64VideoPlayer != 0) {
			NetCore.VSReqXmlPausePlayback(m_s64VideoPlayer);
		}
	}

	/**
	 * 继续播放
	 */
	public void continuePlay() {
		if (m_s64VideoPlayer != 0) {
			NetCore.VSContinuePlay(m_s64VideoPlayer);
		}
	}

	/**
	 * 是否暂停
	 *
	 * @return 是否暂停
	 */
	public boolean isPause() {
		return m_s64VideoPlayer == 0 ? false : NetCore.VSIsPause(m_s64VideoPlayer);
	}

	/**
	 * 是否录像
	 *
	 * @return 是否录像
	 */
	public boolean isRecord() {
		return m_s64VideoPlayer == 0 ? false : NetCore.VSIsRecord(m_s64VideoPlayer);
	}

	public void startDownLoadVideoFile(int s32Num) {
		if (m_s64VideoPlayer != 0) {
			// The target name combines the record number and a fixed suffix, so number 3 gives
			// "<video path>3Replay.h264". On failure, arg1 stays 0 and the download-fail tip
			// appears.
			int s32Ret = NetCore.VSStartDownLoadVideoFile(m_s64VideoPlayer, s32Num, MaApplication.getLocalVideoPath() + s32Num + "Replay.h264");
			if (s32Ret != 0) {
				Message message = new Message();
				m_handler.sendMessage(message);
			}
		}
	}

	public void startDownLoadCloudVideoFile(int s32Num) {
		if (m_s64VideoPlayer != 0) {
			// Every cloud download uses the same file name, "Replay.h264", under the video path.
			NetCore.VSStartDownLoadCloudVideoFile(m_s64VideoPlayer, s32Num, MaApplication.getLocalVideoPath() + "Replay.h264");
		}
	}

	public void stopDownLoadVideoFile() {
		if (m_s64VideoPlayer != 0) {
			NetCore.VSStopDownLoadVideoFile(m_s64VideoPlayer);
		}
	}

	/**
	 * Returns the native result. When nothing is playing, it returns 0 without recording and shows
	 * the open-video tip instead.
	 */
	public int startRecordVideo() {
		int s32Ret = 0;
		if (isPlay()) {
			s32Ret = NetCore.VSStartRecordVideo(m_s64VideoPlayer, MaApplication.getLocalVideoPath());
			if (s32Ret == 0) {
				UiUtil.showToastTips(R.string.video_take_video_success);
			}
		} else {
			UiUtil.showToastTips(R.string.video_open_please);
		}
		return s32Ret;
	}

	public void stopRecordVideo() {
		if (m_s64VideoPlayer != 0) {
			NetCore.VSStopRecordVideo(m_s64VideoPlayer);
		}
		// The finish tip is shown even when there is no handle.
		UiUtil.showToastTips(R.string.video_take_video_finish);
	}

	/**
	 * The Handler binds to the looper of the thread that constructs this view, so tips posted from
	 * native or worker threads are shown on that thread.
	 */
	private Handler m_handler = new Handler() {
		// 处理接收到的消息
		@Override
		public void handleMessage(Message msg) {
			if(msg.arg1 == 1) {
				UiUtil.showToastTips(R.string.real_connect_fail);
			}
			else{
				UiUtil.showToastTips(R.string.real_download_fail);
			}
		}
	};

	public void shotScreen() {
		if (!isPlay()) {
			UiUtil.showToastTips(R.string.video_open_please);
			return;
		}
		// The screenshot is written under the picture path; any nonzero native result shows the
		// failure tip.
		if (m_s64VideoPlayer != 0 && NetCore.VSShotScreen(m_s64VideoPlayer, MaApplication.getPicPath()) == 0) {
			UiUtil.showToastTips(R.string.video_shot_screen_success);
		} else {
			UiUtil.showToastTips(R.string.video_shot_screen_fail);
		}
	}

	public void refresh() {
		requestRender();
	}

	/**
	 * Maps native event types to listener codes: 0 becomes 2 (only while playing); 1 becomes 1,
	 * then 27 with the argument and 25 the first time, and triggers a redraw; 3, 4, 6 and 7 become
	 * 15, 16, 17 and 18; 14 only redraws. Type 2 and any other type are ignored.
	 */
	public void VPCallBack(int s32Type, int s32Arg) {
		if (s32Type == 0) {// 获取播放窗口
			if (isPlay()) {
				m_videoListener.onVideoCallBack(2, 0);
			}
		} else if (s32Type == 1) {// 播放信息回调
			m_videoListener.onVideoCallBack(1, 0);
			m_videoListener.onVideoCallBack(27, s32Arg);
			requestRender();
			if (!m_bIsPrePlayed) {
				m_videoListener.onVideoCallBack(25, 0);
				m_bIsPrePlayed = true;
			}
		} else if (s32Type == 2) {// 异常回调

		} else if (s32Type == 3) {// 录像回调
			m_videoListener.onVideoCallBack(15, s32Arg);
		} else if (s32Type == 4) {// 快放回调
			m_videoListener.onVideoCallBack(16, s32Arg);
		} else if (s32Type == 6) {// 定位回调
			m_videoListener.onVideoCallBack(17, s32Arg);
		} else if (s32Type == 7) {// 停止播放回调
			m_videoListener.onVideoCallBack(18, 0);
		} else if (s32Type == 14) {// 请求刷新帧
			requestRender();// 执行绘制帧函数
		}
	}

	/**
	 * Always starts the main stream, whatever the channel. On failure it shows the download-fail
	 * tip (arg1 0) and sends listener codes 1 and 4.
	 */
	public void startPlayReal(int s32Ch) {
		LogUtil.d("startPlayReal()");

		if (m_s64VideoPlayer != 0) {
			int s32Ret = NetCore.VSStartPlayRealMain(m_s64VideoPlayer);// 开始主码流
			if (s32Ret != 0) {
				Message message = new Message();
				m_handler.sendMessage(message);
				if (m_videoListener != null) {
					m_videoListener.onVideoCallBack(1, 0);
					m_videoListener.onVideoCallBack(4, 0);
				}
			}
		}
	}

	public void stopPlayReal(int s32Ch) {
		LogUtil.d("stopSubVideo()");

		if (this.isPlay()) {
			NetCore.VSStopPlayReal(m_s64VideoPlayer);
		}
	}

	/**
	 * Synchronized on this view, like onDrawFrame, so the handle cannot be closed while the GL
	 * thread is drawing a frame with it.
	 */
	public synchronized void finalClose() {
		Log.d(TAG, "finalClose()");
		if (this.isPlay()) {
			if (m_s64VideoPlayer != 0) {
				NetCore.VSStopPlayReal(m_s64VideoPlayer);
			}
		}
		if (m_s64VideoPlayer != 0) {
			if (NetCore.VSCloseHandle(m_s64VideoPlayer) == 0) {
				m_s64VideoPlayer = 0;
			}
		}
		// The handle is cleared even when VSCloseHandle returns nonzero, so all later calls become
		// no-ops.
		m_s64VideoPlayer = 0;
	}

	/**
	 * Returns true only when audio was off and a start was requested; the native start result is
	 * not checked.
	 */
	public boolean openAudio(int s32Ch) {
		Log.d(TAG, "openAudio()");
		if (this.isPlay()) {
			if (!this.isAudio()) {
				NetCore.VSStartAudio(m_s64VideoPlayer);
				UiUtil.showToastTips(R.string.video_open_audio_success);
				return true;
			}
		} else {
			UiUtil.showToastTips(R.string.video_open_please);
		}
		return false;
	}

	/**
	 * 打开音频
	 *
	 * @param s32Ch       通道号
	 * @param s32AudioChs 音频通道
	 * @return 是否成功
	 */
	public boolean openAudioEx(int s32Ch, int s32AudioChs) {
		Log.d(TAG, "openAudio()");
		if (this.isPlay()) {
			if (!this.isAudio()) {
				NetCore.VSStartAudioEx(m_s64VideoPlayer, s32AudioChs);
				UiUtil.showToastTips(R.string.video_open_audio_success);
				return true;
			}
		} else {
			UiUtil.showToastTips(R.string.video_open_please);
		}
		return false;
	}

	/**
	 * Returns true only when audio was on while playing and a stop was requested.
	 */
	public boolean closeAudio(int s32Ch) {
		Log.d(TAG, "closeAudio()");
		if (this.isPlay()) {
			if (this.isAudio()) {
				NetCore.VSStopAudio(m_s64VideoPlayer);
				UiUtil.showToastTips(R.string.video_close_audio_success);
				return true;
			}
		} else {
			UiUtil.showToastTips(R.string.video_open_please);
		}
		return false;
	}

	public void setPtz(int s32Command) {
		if (m_s64VideoPlayer != 0) {
			NetCore.VSSetPtz(m_s64VideoPlayer, s32Command);
		}
	}

	public void setPtzEx(int s32Command, int s32Step) {
		if (m_s64VideoPlayer != 0) {
			NetCore.VSSetPtzEx(m_s64VideoPlayer, s32Command, s32Step);
		}
	}

	/**
	 * 是否为快放模式
	 *
	 * @return 是否为快放模式
	 */
	public boolean isFast() {
		return m_s64VideoPlayer == 0 ? false : NetCore.VSIsFastMode(m_s64VideoPlayer);
	}

	/**
	 * 快放
	 */
	public void setFast() {
		if (m_s64VideoPlayer != 0) {
			NetCore.VSSetFastMode(m_s64VideoPlayer);
		}
	}

	public void setNormal() {
		if (m_s64VideoPlayer != 0) {
			NetCore.VSSetNormalMode(m_s64VideoPlayer);
		}
	}

	public void startPlayback(String strChsNodes, int s32Offset) {
		// The request XML is built from the channel nodes and the time offset, even when there is
		// no handle.
		byte[] bytesXml = XmlDevice.playbackOpen(strChsNodes, s32Offset);
		if (m_s64VideoPlayer != 0) {
			NetCore.VSReqXmlStartPlayback(m_s64VideoPlayer, bytesXml, bytesXml.length);
		}
	}

	public void stopPlayback() {
		byte[] bytesXml = XmlDevice.playbackClose();
		if (m_s64VideoPlayer != 0) {
			NetCore.VSReqXmlStopPlayback(m_s64VideoPlayer, bytesXml, bytesXml.length);
		}
	}

	public void setWaitReplayTime(HashMap<String, String> para) {
		// Sends a Client/PlaybackTime parameter block through the start-playback request, using
		// labels from the PlaybackTimeLabel array resource.
		byte[] bytesXml = XmlDevice.setSimplePara("Client", "PlaybackTime", para, R.array.PlaybackTimeLabel);
		try {
			if (m_s64VideoPlayer != 0) {
				NetCore.VSReqXmlStartPlayback(m_s64VideoPlayer, bytesXml, bytesXml.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopTimeBarReplay(HashMap<String, String> para) {
		// Sends the same PlaybackTime block as setWaitReplayTime, but through the stop-playback
		// request.
		byte[] bytesXml = XmlDevice.setSimplePara("Client", "PlaybackTime", para, R.array.PlaybackTimeLabel);
		try {
			if (m_s64VideoPlayer != 0) {
				NetCore.VSReqXmlStopPlayback(m_s64VideoPlayer, bytesXml, bytesXml.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置静音
	 *
	 * @param bIsSilent 是否静音
	 */
	public void setSilent(boolean bIsSilent) {
		if (m_s64VideoPlayer != 0) {
			NetCore.VSSetSilent(m_s64VideoPlayer, bIsSilent);
		}
	}

	// 实现GLSurfaceView.Renderer类的onDrawFrame、onSurfaceChanged、onSurfaceCreated函数
	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		// Runs on the GL thread only after requestRender, because the render mode is when-dirty.
		if (m_s64VideoPlayer != 0) {
			NetCore.VSOnNdkDrawFrame(m_s64VideoPlayer);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (m_s64VideoPlayer != 0) {
			// Passes the new surface size in pixels to the native renderer.
			NetCore.VSOnNdkSurfaceChanged(m_s64VideoPlayer, width, height);
		}
	}

	/**
	 * 打开鱼眼
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (m_s64VideoPlayer != 0) {
			// Runs when the EGL surface is created, including again after the GL context is
			// recreated, so native GL state is rebuilt in those cases.
			NetCore.VSOnNdkSurfaceCreatedFishEye(m_s64VideoPlayer);
		}
	}

	/**
	 * Transform calls like this one do not request a render, so the change shows only after
	 * refresh() or a native redraw event.
	 */
	public void transByPoint(float pOx, float pOy) {
		if (m_s64VideoPlayer != 0) {
			NetCore.VSTransByPoint(m_s64VideoPlayer, pOx, pOy);
		}
	}

	public void rotateByPoint(int ObjType, float degree) {
		if (m_s64VideoPlayer != 0) {
			NetCore.VSRotateByPoint(m_s64VideoPlayer, ObjType, degree);
		}
	}

	public void scaleByFloat(float sx) {
		if (m_s64VideoPlayer != 0) {
			NetCore.VSScaleByFloat(m_s64VideoPlayer, sx);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Only logs; the native handle is released solely by finalClose.
		Log.i(TAG, "finalize()");
		super.finalize();
	}
}
