/*
 * Shows live fisheye video from a native decoder handle that is opened in the constructor and
 * closed by destroy(), laying out one, two or four ScreenShow panes in fixed containers. Each
 * changeModeN method tears down the current panes with clearSubView() and registers the new panes
 * with the handle through VDAddScreen. Playback, audio, recording and snapshot calls pass the
 * handle to NetCore and do nothing once the handle is zero. The native side reports progress
 * through VDCallBack, which posts a Message to m_handler so that the spinner and time label are
 * updated on the handler's looper thread.
 */
package com.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldeto.api.NetCore;
import com.ixlalia.MaApplication;
import com.ixlalia.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 鱼眼视频显示类
 */
public class FishViewEx extends VideoBaseView {
	/**
	 * Current layout mode, 0 to 4. It stays at its default of 0 until changeMode stores a new
	 * value.
	 */
	private int m_s32Mode;
	private Context m_context;
	private LinearLayout m_layoutOne;
	private LinearLayout m_layoutTwo;
	private LinearLayout m_layoutThree;
	private LinearLayout m_layoutFour;
	private LinearLayout m_layoutTop;
	private LinearLayout m_layoutBottom;
	private TextView m_tvTime;
	private ProgressBar m_progressBar;

	private ScreenShow m_screenShowOne;
	private ScreenShow m_screenShowTwo;
	private ScreenShow m_screenShowThree;
	private ScreenShow m_screenShowFour;
	/**
	 * Native decoder handle. Zero means none is open, and every guarded call then skips the native
	 * work.
	 */
	private long m_s64Handle;

	public FishViewEx(Context context) {
		super(context);
		m_context = context;
		// The inflated layout holds the six containers and the wait spinner looked up below.
		View view = LayoutInflater.from(m_context).inflate(R.layout.view_fish_eye, null);
		this.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		m_progressBar = (ProgressBar) view.findViewById(R.id.pb_wait);

		m_layoutOne = (LinearLayout) findViewById(R.id.layout_one);
		m_layoutTwo = (LinearLayout) findViewById(R.id.layout_two);
		m_layoutThree = (LinearLayout) findViewById(R.id.layout_three);
		m_layoutFour = (LinearLayout) findViewById(R.id.layout_four);
		m_layoutTop = (LinearLayout) findViewById(R.id.layout_top);
		m_layoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);

		// 时间标签,覆盖在画面上
		m_tvTime = new TextView(m_context);
		m_tvTime.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		m_tvTime.setLayoutParams(layoutParam);
		m_tvTime.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		m_tvTime.setPadding(ViewUtil.dp2px(3), 0, 0, 0);
		this.addView(m_tvTime);
		// The callback is registered right after the handle opens, so native events can arrive as
		// soon as panes exist.
		m_s64Handle = NetCore.VDOpenHandle();
		NetCore.VDSetCallBack(m_s64Handle, this);

		// m_s32Mode is still 0 here, so this always builds the single-pane layout.
		switch (m_s32Mode) {
		case 0:
			changeMode0();
			break;
		case 1:
			changeMode1();
			break;
		case 2:
			changeMode2();
			break;
		case 3:
			changeMode3();
			break;
		default:
			changeMode0();
			break;
		}
	}

	@Override
	public void setShowBorder(boolean bIsFlag) {
	}

	/**
	 * Serialises the connection info into bytes and passes the buffer and its length to the native
	 * handle. An IOException is printed and otherwise ignored.
	 */
	public void setNetInfo(StructNetInfo stNetInfo) {
		try {
			ByteArrayOutputStream baos = stNetInfo.getByteArrayOutputStream();
			if (m_s64Handle != 0) {
				NetCore.VDSetNetInfo(m_s64Handle, baos.toByteArray(), baos.size());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setNetManage(long s64Manage) {
		if (m_s64Handle != 0) {
			NetCore.VDSetNetManage(m_s64Handle, s64Manage);
		}
	}

	public void setNetManageAll(long s64ManageAll) {
		if (m_s64Handle != 0) {
			NetCore.VDSetNetManageAll(m_s64Handle, s64ManageAll);
		}
	}

	@Override
	public void changeMode(int s32Mode) {
		// Requesting the current mode again does nothing. A value outside 0 to 4 rebuilds nothing
		// but is still stored as the mode.
		if (m_s32Mode != s32Mode) {
			if (s32Mode == 0) {
				changeMode0();
			} else if (s32Mode == 1) {
				changeMode1();
			} else if (s32Mode == 2) {
				changeMode2();
			} else if (s32Mode == 3) {
				changeMode3();
			} else if (s32Mode == 4) {
				// Mode 4 keeps the existing first pane and only switches its render mode to 3. It
				// relies on a pane already existing from an earlier mode.
				changeMode4();
			}
			m_s32Mode = s32Mode;
			m_tvTime.bringToFront();
		}
	}

	/**
	 * Uses one full-size pane in container one with render mode 0 and hides the other containers
	 * and the bottom row.
	 */
	public void changeMode0() { // 单画面模式
		clearSubView();
		m_layoutOne.setVisibility(View.VISIBLE);
		m_layoutTwo.setVisibility(View.GONE);
		m_layoutThree.setVisibility(View.GONE);
		m_layoutFour.setVisibility(View.GONE);
		m_layoutBottom.setVisibility(View.GONE);

		m_screenShowOne = new ScreenShow(m_context);
		m_screenShowOne.initMode(0);
		m_layoutOne.addView(m_screenShowOne, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		NetCore.VDAddScreen(m_s64Handle, m_screenShowOne.getHandle());
	}

	/**
	 * Uses two panes with render mode 1, placed in containers one and three, with the bottom row
	 * shown so that container three is visible.
	 */
	public void changeMode1() { // 双画面模式
		clearSubView();
		m_layoutOne.setVisibility(View.VISIBLE);
		m_layoutTwo.setVisibility(View.GONE);
		m_layoutThree.setVisibility(View.VISIBLE);
		m_layoutFour.setVisibility(View.GONE);
		m_layoutBottom.setVisibility(View.VISIBLE);

		m_screenShowOne = new ScreenShow(m_context);
		m_screenShowOne.initMode(1);
		m_layoutOne.addView(m_screenShowOne, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		NetCore.VDAddScreen(m_s64Handle, m_screenShowOne.getHandle());

		m_screenShowThree = new ScreenShow(m_context);
		m_screenShowThree.initMode(1);
		m_layoutThree.addView(m_screenShowThree, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		NetCore.VDAddScreen(m_s64Handle, m_screenShowThree.getHandle());
	}

	public void changeMode2() { // 上下左右4个画面模式
		clearSubView();
		m_layoutOne.setVisibility(View.VISIBLE);
		m_layoutTwo.setVisibility(View.VISIBLE);
		m_layoutThree.setVisibility(View.VISIBLE);
		m_layoutFour.setVisibility(View.VISIBLE);
		m_layoutBottom.setVisibility(View.VISIBLE);

		m_screenShowOne = new ScreenShow(m_context);
		// The four panes share the same first two arguments and differ only in the last one (0,
		// 90, 180, 270), which gives each quadrant its own rotation.
		m_screenShowOne.initPositionAndRotate(0, 360, 0);
		m_screenShowOne.initMode(0);
		m_layoutOne.addView(m_screenShowOne, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		NetCore.VDAddScreen(m_s64Handle, m_screenShowOne.getHandle());

		m_screenShowTwo = new ScreenShow(m_context);
		m_screenShowTwo.initPositionAndRotate(0, 360, 90);
		m_screenShowTwo.initMode(0);
		m_layoutTwo.addView(m_screenShowTwo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		NetCore.VDAddScreen(m_s64Handle, m_screenShowTwo.getHandle());

		m_screenShowThree = new ScreenShow(m_context);
		m_screenShowThree.initPositionAndRotate(0, 360, 180);
		m_screenShowThree.initMode(0);
		m_layoutThree.addView(m_screenShowThree, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		NetCore.VDAddScreen(m_s64Handle, m_screenShowThree.getHandle());

		m_screenShowFour = new ScreenShow(m_context);
		m_screenShowFour.initPositionAndRotate(0, 360, 270);
		m_screenShowFour.initMode(0);
		m_layoutFour.addView(m_screenShowFour, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		NetCore.VDAddScreen(m_s64Handle, m_screenShowFour.getHandle());
	}

	/**
	 * Uses a single pane like mode 0, but with render mode 2.
	 */
	public void changeMode3() {
		clearSubView();
		m_layoutOne.setVisibility(View.VISIBLE);
		m_layoutTwo.setVisibility(View.GONE);
		m_layoutThree.setVisibility(View.GONE);
		m_layoutFour.setVisibility(View.GONE);
		m_layoutBottom.setVisibility(View.GONE);

		m_screenShowOne = new ScreenShow(m_context);
		m_screenShowOne.initMode(2);
		m_layoutOne.addView(m_screenShowOne, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		NetCore.VDAddScreen(m_s64Handle, m_screenShowOne.getHandle());
	}

	public void changeMode4() {
		m_screenShowOne.initMode(3);
	}

	public void openAudio() {
		if (m_s64Handle != 0) {
			NetCore.VDStartAudio(m_s64Handle);
		}
	}

	public void closeAudio() {
		if (m_s64Handle != 0) {
			NetCore.VDStopAudio(m_s64Handle);
		}
	}

	@Override
	public void stopPlayReal() {
		if (m_s64Handle != 0) {
			NetCore.VDStopPlayReal(m_s64Handle);
		}
	}

	@Override
	public boolean isPlay() {
		// Returns false without asking native code when no handle is open.
		return m_s64Handle != 0 ? NetCore.VDIsPlay(m_s64Handle) : false;
	}

	/**
	 * Each existing pane is first unregistered from the native handle and then closed, before its
	 * view is removed. Null slots are skipped, so calling this with no panes is harmless, and the
	 * slots are cleared afterwards so the next mode starts empty.
	 */
	public void clearSubView() {
		if (null != m_screenShowOne) {
			NetCore.VDDelScreen(m_s64Handle, m_screenShowOne.getHandle());
			m_screenShowOne.finalClose();
		}
		if (null != m_screenShowTwo) {
			NetCore.VDDelScreen(m_s64Handle, m_screenShowTwo.getHandle());
			m_screenShowTwo.finalClose();
		}
		if (null != m_screenShowThree) {
			NetCore.VDDelScreen(m_s64Handle, m_screenShowThree.getHandle());
			m_screenShowThree.finalClose();
		}
		if (null != m_screenShowFour) {
			NetCore.VDDelScreen(m_s64Handle, m_screenShowFour.getHandle());
			m_screenShowFour.finalClose();
		}
		m_layoutOne.removeAllViews();
		m_layoutTwo.removeAllViews();
		m_layoutThree.removeAllViews();
		m_layoutFour.removeAllViews();

		m_screenShowOne = null;
		m_screenShowTwo = null;
		m_screenShowThree = null;
		m_screenShowFour = null;
	}

	@Override
	public void startRealPlay() {
		if (m_s64Handle != 0) {
			NetCore.VDStartPlayReal(m_s64Handle);
		}
	}

	@Override
	public void startRealPlayMain() {
		if (m_s64Handle != 0) {
			NetCore.VDStartPlayRealMain(m_s64Handle);
		}
	}

	@Override
	public void setWaitReplayTime(String strDevId, int s32Ch, int s32RecordTime, short s16Year, byte s8Mon, byte s8Day,
			int s32TimeSec) {
	}

	@Override
	public void stopReplay() {
	}

	@Override
	public void pausePlayback() {
	}

	// 开始录制视频
	public int startRecordVideo() {
		// Returns -1 when no handle is open. Otherwise it returns the native result, where 0 means
		// recording started and triggers the success toast.
		int s32Err = -1;
		if (m_s64Handle != 0) {
			s32Err = NetCore.VDStartRecordVideo(m_s64Handle, MaApplication.getLocalVideoPath());
			if (s32Err == 0) {
				ToastUtil.showTips(R.string.video_take_video_success);
			}
		}
		return s32Err;
	}

	// 停止录制视频
	public void stopRecordVideo() {
		if (m_s64Handle != 0) {
			NetCore.VDStopRecordVideo(m_s64Handle);
			ToastUtil.showTips(R.string.video_take_video_finish);
		}
	}

	// 截屏
	public void shotScreen() {
		if (m_s64Handle != 0) {
			if (NetCore.VDShotScreenJpeg(m_s64Handle, MaApplication.getPicPath()) == 0) {
				ToastUtil.showTips(R.string.video_shot_screen_success);
			} else {
				ToastUtil.showTips(R.string.video_shot_screen_fail);
			}
		} else {
			ToastUtil.showTips(R.string.video_shot_screen_fail);
		}
	}

	public boolean isRecord() {
		return m_s64Handle == 0 ? false : NetCore.VDIsRecord(m_s64Handle);
	}

	/**
	 * Entry point for native events. It forwards the type and argument unchanged to setLabel.
	 */
	public void VDCallBack(int s32Type, int s32Arg) {
		setLabel(s32Type, s32Arg);
	}

	public void setLabel(int s32What, int s32Num) {
		// Sends the event to m_handler so the view changes run on the thread that owns the
		// handler, not on the calling thread.
		Message message = m_handler.obtainMessage();
		message.what = s32What;
		message.arg1 = s32Num;
		message.sendToTarget();
	}

	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Type 0 shows the wait spinner.
			case 0:
				m_progressBar.setVisibility(View.VISIBLE);
				break;
			// Type 1 hides the spinner and treats arg1 as seconds, formatted as HH:MM:SS. For
			// example, 3725 gives hours 1, minutes (3725-3600)/60 = 2 and seconds 3725%60 = 5, so
			// the label reads "01:02:05".
			case 1:
				m_progressBar.setVisibility(View.GONE);
				int s32Hour = msg.arg1 / 3600;
				int s32Min = (msg.arg1 - s32Hour * 3600) / 60;
				int s32Sec = msg.arg1 % 60;
				m_tvTime.setText(String.format("%02d:%02d:%02d", s32Hour, s32Min, s32Sec));
				break;
			default:
				break;
			}
		}

	};

	public void destroy() {
		// Panes are removed while the handle is still valid, because clearSubView calls
		// VDDelScreen with it.
		clearSubView();
		if (m_s64Handle != 0) {
			// The handle value is copied before the field is zeroed, so that the closing thread
			// keeps it while every later guarded call on this view sees 0.
			long s64Handle = m_s64Handle;
			new ThreadDestroy(s64Handle).start();
		}
		m_s64Handle = 0;
	}

	@Override
	public void setPtzCtrl(boolean bIsFlag) {
	}

	/**
	 * Closes a native handle on its own thread, so VDCloseHandle does not run on the thread that
	 * called destroy().
	 */
	class ThreadDestroy extends Thread {
		long s_s64Handle = 0;

		public ThreadDestroy(long s64Handle) {
			s_s64Handle = s64Handle;
		}

		@Override
		public void run() {
			if (s_s64Handle != 0) {
				NetCore.VDCloseHandle(s_s64Handle);
			}
		}

	}
}
