package com.mining.app.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * 扫描用的摄像头: opens the device's camera onto the preview surface, hands single preview frames
 * to a decode handler and cuts the scan frame out of them for zxing. The scan frame is the area of
 * the given scan layout, which lies over the preview; when that layout has no size yet it is a
 * square in the middle of the preview, 5/8 of its shorter side. Frames come from the camera in
 * landscape, so on a portrait screen the preview is turned by 90 degrees and so is each frame
 * before decoding.
 */
public final class CameraManager {
	private static CameraManager s_cameraManager;

	private final Context m_context;
	private Camera m_camera;
	private SurfaceHolder m_holder;
	private RelativeLayout m_layoutScan;             // 扫描框
	private Point m_pointPreview;                    // 预览帧大小, as the camera gives it
	private boolean m_bIsPortrait;
	private boolean m_bIsPreviewing;

	/**
	 * 初始化, once for the application
	 */
	public static void init(Context context) {
		if (s_cameraManager == null) {
			s_cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return s_cameraManager;
	}

	private CameraManager(Context context) {
		m_context = context;
	}

	/**
	 * 打开摄像头 and shows its preview on the holder's surface. Nothing happens when it is open
	 * already.
	 *
	 * @throws IOException when there is no camera or the surface cannot take the preview; a
	 *         camera that cannot be opened (in use, or no permission) throws a RuntimeException
	 */
	public void openDriver(SurfaceHolder holder, RelativeLayout layoutScan) throws IOException {
		if (m_camera != null) {
			return;
		}
		m_camera = Camera.open();
		if (m_camera == null) {
			throw new IOException("no camera");
		}
		m_holder = holder;
		m_layoutScan = layoutScan;
		m_camera.setPreviewDisplay(holder);
		configure();
	}

	/**
	 * 关闭摄像头
	 */
	public void closeDriver() {
		if (m_camera != null) {
			m_camera.release();
			m_camera = null;
			m_bIsPreviewing = false;
		}
	}

	public void startPreview() {
		if (m_camera != null && !m_bIsPreviewing) {
			m_camera.startPreview();
			m_bIsPreviewing = true;
		}
	}

	public void stopPreview() {
		if (m_camera != null && m_bIsPreviewing) {
			m_camera.setOneShotPreviewCallback(null);
			m_camera.stopPreview();
			m_bIsPreviewing = false;
		}
	}

	/**
	 * Sends the next preview frame to the handler as message s32What, with the frame data in obj
	 * and its width and height in arg1 and arg2.
	 */
	public void requestPreviewFrame(final Handler handler, final int s32What) {
		if (m_camera != null && m_bIsPreviewing) {
			m_camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					handler.obtainMessage(s32What, m_pointPreview.x, m_pointPreview.y, data).sendToTarget();
				}
			});
		}
	}

	/**
	 * 扫描框 in the coordinates of the preview surface, or null while the camera is closed or the
	 * surface has no size.
	 */
	public Rect getFramingRect() {
		if (m_camera == null) {
			return null;
		}
		if (m_layoutScan != null && m_layoutScan.getWidth() > 0 && m_layoutScan.getHeight() > 0) {
			return new Rect(m_layoutScan.getLeft(), m_layoutScan.getTop(), m_layoutScan.getRight(),
					m_layoutScan.getBottom());
		}
		Rect rectSurface = m_holder.getSurfaceFrame();
		if (rectSurface.isEmpty()) {
			return null;
		}
		int s32Size = Math.min(rectSurface.width(), rectSurface.height()) * 5 / 8;
		int s32Left = (rectSurface.width() - s32Size) / 2;
		int s32Top = (rectSurface.height() - s32Size) / 2;
		return new Rect(s32Left, s32Top, s32Left + s32Size, s32Top + s32Size);
	}

	/**
	 * Builds the luminance source zxing decodes from a preview frame: the frame turned upright
	 * on a portrait screen, cut to the scan frame. Null when there is no scan frame.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int s32Width, int s32Height) {
		byte[] yuv = data;
		int s32FrameWidth = s32Width;
		int s32FrameHeight = s32Height;
		if (m_bIsPortrait) {
			// 旋转90度 (clockwise, as the preview): only the Y plane is kept, which is all zxing
			// reads.
			yuv = new byte[s32Width * s32Height];
			for (int y = 0; y < s32Height; y++) {
				for (int x = 0; x < s32Width; x++) {
					yuv[x * s32Height + s32Height - y - 1] = data[x + y * s32Width];
				}
			}
			s32FrameWidth = s32Height;
			s32FrameHeight = s32Width;
		}

		Rect rect = getFramingRect();
		Rect rectSurface = m_holder.getSurfaceFrame();
		if (rect == null || rectSurface.isEmpty()) {
			return null;
		}
		// From surface to frame coordinates
		rect = new Rect(rect.left * s32FrameWidth / rectSurface.width(),
				rect.top * s32FrameHeight / rectSurface.height(),
				rect.right * s32FrameWidth / rectSurface.width(),
				rect.bottom * s32FrameHeight / rectSurface.height());
		if (!rect.intersect(0, 0, s32FrameWidth, s32FrameHeight)) {
			return null;
		}
		return new PlanarYUVLuminanceSource(yuv, s32FrameWidth, s32FrameHeight, rect.left, rect.top,
				rect.width(), rect.height(), false);
	}

	// Preview size nearest the screen's, continuous focus where there is one, and the turn for a
	// portrait screen.
	private void configure() {
		Camera.Parameters params = m_camera.getParameters();
		DisplayMetrics metrics = m_context.getResources().getDisplayMetrics();
		m_bIsPortrait = metrics.heightPixels > metrics.widthPixels;
		int s32Long = Math.max(metrics.widthPixels, metrics.heightPixels);
		int s32Short = Math.min(metrics.widthPixels, metrics.heightPixels);

		Camera.Size sizeBest = null;
		int s32BestDiff = Integer.MAX_VALUE;
		List<Camera.Size> listSize = params.getSupportedPreviewSizes();
		if (listSize != null) {
			for (Camera.Size size : listSize) {
				int s32Diff = Math.abs(size.width - s32Long) + Math.abs(size.height - s32Short);
				if (s32Diff < s32BestDiff) {
					sizeBest = size;
					s32BestDiff = s32Diff;
				}
			}
		}
		if (sizeBest != null) {
			params.setPreviewSize(sizeBest.width, sizeBest.height);
		}
		List<String> listFocus = params.getSupportedFocusModes();
		if (listFocus != null && listFocus.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		m_camera.setParameters(params);

		Camera.Size size = m_camera.getParameters().getPreviewSize();
		m_pointPreview = new Point(size.width, size.height);
		if (m_bIsPortrait) {
			m_camera.setDisplayOrientation(90);
		}
	}
}
