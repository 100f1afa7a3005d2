/*
 * Streams microphone audio into a native talk session. The constructor opens a NetCore handle,
 * registers this object for SKCallBack, attaches the shared net manager and builds an 8 kHz mono
 * 16-bit AudioRecord. play starts native playback and recording, then launches AudioThread, which
 * reads chunks and queues them through SKSendDataToQueue while m_bIsRecording is true. stop and
 * destroy clear that flag to end the thread; destroy also releases the recorder and closes the
 * handle.
 */
package com.view;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.seldeto.api.NetCore;
import com.seldeto.manage.NetManageAll;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 对讲
 *
 */
public class Speaker {

	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	private long m_s64Handle;
	private Context m_context;
	private SpeakerListener m_speakerListener;
	private AudioRecord m_audioRecord;
	private int m_s32RecordBufferSize = 0;
	/**
	 * Volatile because it is written on the caller's thread and polled by AudioThread.
	 */
	private volatile boolean m_bIsRecording = false;
	
	/**
	 * 构造方法
	 * @param context    Context
	 */
	public Speaker(Context context) {
		m_context = context;
		m_s64Handle = NetCore.SKOpenHandle(4);
		NetCore.SKSetCallBack(m_s64Handle, this);
		NetCore.SKSetNetManageAll(m_s64Handle, NetManageAll.getSingleton().getManageAll());
		creatAudioRecord();
	}

	/**
	 * Handler
	 */
	private Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
		}
	};
	
	/**
	 * setSpeakerListener
	 * @param speakerListener SpeakerListener对象
	 */
	public void setSpeakerListener(SpeakerListener speakerListener) {
		this.m_speakerListener = speakerListener;
	}
	
	/**
	 * 设置连接信息
	 * @param stNetInfo StructNetInfo对象
	 */
	public void setNetInfo(StructNetInfo stNetInfo) {
		try {
            ByteArrayOutputStream baos = stNetInfo.getByteArrayOutputStream();
			NetCore.SKSetNetInfo(m_s64Handle, baos.toByteArray(), baos.size());
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * SKCallBack
	 * @param s32Cmd   Operate code
	 * @param s32Arg   Parameter
	 */
	public void SKCallBack(int s32Cmd, int s32Arg) {
		
	}
	
	/**
	 * 播放音频
	 * @return 始终返回false
	 */
	public boolean play() {
		LogUtil.d("play()");
		NetCore.SKStartPlay(m_s64Handle);
		m_audioRecord.startRecording();
		m_bIsRecording = true;
		
		new Thread(new AudioThread()).start();
		
		return false;
	}
	
	/**
	 * 停止播放
	 * @return 始终返回false
	 */
	public boolean stop() {
		LogUtil.d("stop()");
		NetCore.SKStopPlay(m_s64Handle);
		// Cleared before the recorder stops, so the reading loop exits at its next check.
		m_bIsRecording = false;
		m_audioRecord.stop();
		return false;
	}

	/**
	 * 设置静音
	 * @param bIsSilent true为设置静音，false为解除静音
	 */
	public void setSilent(boolean bIsSilent) {
		if(m_s64Handle != 0) {
			NetCore.SKSetSilent(m_s64Handle, bIsSilent);
		}
	}
	
	/**
	 * 初始化音频录制
	 */
	public void creatAudioRecord() {
		// The buffer is the platform minimum for this format. The recorder is built once and
		// reused by every play.
		m_s32RecordBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		m_audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, m_s32RecordBufferSize);
	}
	
	public void destroy() {
		m_bIsRecording = false;
		m_audioRecord.release();
		NetCore.SKCloseHandle(m_s64Handle);
	}
	
	/**
	 * 音频线程，循环读取音频数据
	 *
	 */
	class AudioThread implements Runnable {
	
		public void run() {
			try {
				// 320 bytes of 16-bit mono at 8000 Hz is 160 samples, or 20 ms of audio.
				byte[] arrayAudiodata = new byte[320];
				int s32ReadSize = 0;
				while(m_bIsRecording) {
					s32ReadSize = m_audioRecord.read(arrayAudiodata, 0, 320);
					// An invalid-operation result waits 5 ms instead of spinning; other negative
					// codes are skipped.
					if(AudioRecord.ERROR_INVALID_OPERATION != s32ReadSize) {
						if(s32ReadSize > 0) {
							// Only the bytes actually read are queued.
							NetCore.SKSendDataToQueue(m_s64Handle, arrayAudiodata, s32ReadSize);
						}
					}
					else {
						Thread.sleep(5);
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			LogUtil.d("AudioThread run() finish");
		}
	
	}
	
	/**
	 * 对讲视频监听
	 *
	 */
	public interface SpeakerListener {
		public void onSpeakerCallBack(int s32Cmd, int s32Arg);
	}
}
