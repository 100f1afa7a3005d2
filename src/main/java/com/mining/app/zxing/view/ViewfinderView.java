/*
 * Every draw asks CameraManager for the scan frame again, so the overlay follows the scan layout
 * or the default centred square. It paints four shade bands, eight corner bars and the moving
 * line. It then asks for a redraw of only the frame area 30 ms later, which keeps the line moving
 * for as long as a frame exists.
 */
package com.mining.app.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.mining.app.zxing.camera.CameraManager;

/**
 * 扫描框: lies over the camera preview, darkens everything outside CameraManager's scan frame,
 * marks the frame's corners and runs a line down it while scanning.
 */
public final class ViewfinderView extends View {
	private static final long ANIMATION_DELAY = 30L;   // 刷新间隔(毫秒)
	/**
	 * Black with alpha 0x80, so the preview stays visible, about half darkened.
	 */
	private static final int MASK_COLOR = 0x80000000;
	private static final int FRAME_COLOR = 0xFF43A047;
	private static final int CORNER_LENGTH = 40;
	private static final int CORNER_WIDTH = 8;
	private static final int LINE_HEIGHT = 4;
	private static final int LINE_SPEED = 6;           // 扫描线每帧移动的像素
	private static final int LINE_MARGIN = 8;

	private final Paint m_paint = new Paint();
	/**
	 * Each draw adds LINE_SPEED, and the wrap check in onDraw puts the line back on frame.top
	 * whenever it leaves the frame. That includes the first draw whenever the frame top is more
	 * than 5 pixels down.
	 */
	private int m_s32LineTop = -1;                     // 扫描线位置

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		CameraManager manager = CameraManager.get();
		// No manager (before init) or no frame (camera closed, surface without size) returns
		// before postInvalidateDelayed, so the animation loop stops until something invalidates
		// the view again.
		Rect frame = manager == null ? null : manager.getFramingRect();
		if (frame == null) {
			return;
		}
		int s32Width = getWidth();
		int s32Height = getHeight();

		// 框外阴影
		m_paint.setColor(MASK_COLOR);
		// The top and bottom bands span the full width, and the side bands only span frame.top to
		// frame.bottom, so no area is shaded twice and the frame itself stays clear.
		canvas.drawRect(0, 0, s32Width, frame.top, m_paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, m_paint);
		canvas.drawRect(frame.right, frame.top, s32Width, frame.bottom, m_paint);
		canvas.drawRect(0, frame.bottom, s32Width, s32Height, m_paint);

		// 四个角
		m_paint.setColor(FRAME_COLOR);
		// Each corner is two bars, one horizontal and one vertical, CORNER_LENGTH long and
		// CORNER_WIDTH thick, lying inside the frame edge.
		canvas.drawRect(frame.left, frame.top, frame.left + CORNER_LENGTH, frame.top + CORNER_WIDTH, m_paint);
		canvas.drawRect(frame.left, frame.top, frame.left + CORNER_WIDTH, frame.top + CORNER_LENGTH, m_paint);
		canvas.drawRect(frame.right - CORNER_LENGTH, frame.top, frame.right, frame.top + CORNER_WIDTH, m_paint);
		canvas.drawRect(frame.right - CORNER_WIDTH, frame.top, frame.right, frame.top + CORNER_LENGTH, m_paint);
		canvas.drawRect(frame.left, frame.bottom - CORNER_WIDTH, frame.left + CORNER_LENGTH, frame.bottom, m_paint);
		canvas.drawRect(frame.left, frame.bottom - CORNER_LENGTH, frame.left + CORNER_WIDTH, frame.bottom, m_paint);
		canvas.drawRect(frame.right - CORNER_LENGTH, frame.bottom - CORNER_WIDTH, frame.right, frame.bottom, m_paint);
		canvas.drawRect(frame.right - CORNER_WIDTH, frame.bottom - CORNER_LENGTH, frame.right, frame.bottom, m_paint);

		// 扫描线, starting again at the top when it reaches the bottom
		m_s32LineTop += LINE_SPEED;
		// With a frame from 100 to 400 the line is drawn at 100, 106, … 394; the next step gives
		// 400 > 396, so it goes back to 100.
		if (m_s32LineTop < frame.top || m_s32LineTop > frame.bottom - LINE_HEIGHT) {
			m_s32LineTop = frame.top;
		}
		canvas.drawRect(frame.left + LINE_MARGIN, m_s32LineTop, frame.right - LINE_MARGIN,
				m_s32LineTop + LINE_HEIGHT, m_paint);

		// Only the frame area is invalidated, because the shade and corners outside it do not
		// change between steps.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}

	/**
	 * 重绘扫描框, as scanning starts again
	 */
	public void drawViewfinder() {
		// Also starts the animation loop again after onDraw stopped posting redraws for lack of a
		// frame.
		invalidate();
	}
}
