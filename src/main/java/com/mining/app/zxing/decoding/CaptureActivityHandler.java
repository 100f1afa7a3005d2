package com.mining.app.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ixlalia.MaMipcaCaptureActivity;
import com.mining.app.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * 扫描流程: starts the camera preview and decodes preview frames one at a time on its own decode
 * thread until one holds a code, then hands the Result and a greyscale picture of the scan frame
 * to MaMipcaCaptureActivity.handleDecode on the main thread and waits. restartPreviewAndDecode()
 * scans again; quitSynchronously() stops the preview and the decode thread.
 */
public final class CaptureActivityHandler extends Handler {
	private static final int MSG_DECODE = 1;            // 解码一帧 (decode thread)
	private static final int MSG_DECODE_SUCCEEDED = 2;  // 解码成功
	private static final int MSG_DECODE_FAILED = 3;     // 这一帧没有条码
	private static final String KEY_BARCODE_BITMAP = "barcode_bitmap";

	private enum State {
		PREVIEW,   // 正在解码
		SUCCESS,   // 已得到结果, waiting for restartPreviewAndDecode
		DONE       // 已停止
	}

	private final MaMipcaCaptureActivity m_activity;
	private final MultiFormatReader m_reader = new MultiFormatReader();
	private final HandlerThread m_decodeThread;
	private final Handler m_decodeHandler;
	private State m_state;

	/**
	 * @param decodeFormats formats to look for; null means QR codes
	 * @param characterSet  character set of the code's text; null lets zxing guess
	 */
	public CaptureActivityHandler(MaMipcaCaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		m_activity = activity;

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.add(BarcodeFormat.QR_CODE);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		m_reader.setHints(hints);

		m_decodeThread = new HandlerThread("decode");
		m_decodeThread.start();
		m_decodeHandler = new Handler(m_decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_DECODE) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};

		m_state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message msg) {
		if (m_state == State.DONE) {
			return;
		}
		switch (msg.what) {
		case MSG_DECODE_SUCCEEDED:
			m_state = State.SUCCESS;
			Bitmap barcode = msg.getData().getParcelable(KEY_BARCODE_BITMAP);
			m_activity.handleDecode((Result) msg.obj, barcode);
			break;
		case MSG_DECODE_FAILED:
			// 继续解码下一帧
			m_state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(m_decodeHandler, MSG_DECODE);
			break;
		default:
			break;
		}
	}

	/**
	 * 重新扫描, after a result was handed over
	 */
	public void restartPreviewAndDecode() {
		if (m_state == State.SUCCESS) {
			m_state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(m_decodeHandler, MSG_DECODE);
			m_activity.drawViewfinder();
		}
	}

	/**
	 * 停止扫描: stops the preview and waits (at most half a second) for the decode thread to end.
	 */
	public void quitSynchronously() {
		m_state = State.DONE;
		CameraManager.get().stopPreview();
		m_decodeThread.quit();
		try {
			m_decodeThread.join(500L);
		} catch (InterruptedException e) {
			// 继续退出
		}
		removeMessages(MSG_DECODE_SUCCEEDED);
		removeMessages(MSG_DECODE_FAILED);
	}

	// On the decode thread: looks for a code in the scan frame of one preview frame.
	private void decode(byte[] data, int s32Width, int s32Height) {
		Result result = null;
		PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, s32Width, s32Height);
		if (source != null) {
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			try {
				result = m_reader.decodeWithState(bitmap);
			} catch (ReaderException re) {
				// 这一帧没有条码
			} finally {
				m_reader.reset();
			}
		}

		if (result != null) {
			Message message = obtainMessage(MSG_DECODE_SUCCEEDED, result);
			Bundle bundle = new Bundle();
			bundle.putParcelable(KEY_BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(), 0,
					source.getThumbnailWidth(), source.getThumbnailWidth(), source.getThumbnailHeight(),
					Bitmap.Config.ARGB_8888));
			message.setData(bundle);
			message.sendToTarget();
		} else {
			obtainMessage(MSG_DECODE_FAILED).sendToTarget();
		}
	}
}
