package com.permissions.state.management;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Checks whether the microphone can really be recorded from. Some systems grant the permission
 * but hand back a recorder that never starts or reads nothing, so this opens the microphone, reads
 * one buffer and closes it again.
 */
public class CheckAudioPermission {
	private static final int STATE_SUCCESS = 1;          // 可以录音
	private static final int STATE_NO_PERMISSION = -1;   // 录音器无法启动
	private static final int STATE_RECORD_FAIL = -2;     // 启动了但读不到数据

	private static final int SAMPLE_RATE = 8000;

	/**
	 * @return 1 when a buffer was read from the microphone, a negative value otherwise
	 */
	public static int getRecordState() {
		int s32BufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord audioRecord;
		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, s32BufferSize);
		} catch (IllegalArgumentException e) {
			// getMinBufferSize gives a negative size when the format cannot be recorded
			return STATE_NO_PERMISSION;
		}
		short[] buffer = new short[s32BufferSize];
		try {
			audioRecord.startRecording();
		} catch (IllegalStateException e) {
			audioRecord.release();
			return STATE_NO_PERMISSION;
		}
		if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			audioRecord.stop();
			audioRecord.release();
			return STATE_NO_PERMISSION;
		}
		int s32ReadSize = audioRecord.read(buffer, 0, buffer.length);
		audioRecord.stop();
		audioRecord.release();
		if (s32ReadSize <= 0) {
			return STATE_RECORD_FAIL;
		}
		return STATE_SUCCESS;
	}
}
