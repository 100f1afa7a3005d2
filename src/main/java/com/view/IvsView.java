/*
 * Shows one video channel inside an inflated layout and controls it: a VideoSurface, created on
 * first use, does the playing, and this view passes it the live, local-file, remote-playback,
 * audio, record and download commands. Gestures become camera commands: a fling sends a pan
 * command and shows a direction arrow that a timer later hides, and a two-finger pinch sends a
 * zoom request through NetManageAll. UI changes are queued as integer codes through setView and
 * setLabel to mHandler, and the surface reports progress back through its listener with the same
 * codes. setNetInfo should be called before playing, audio or zoom, because those read the channel
 * or device id from it.
 */
package com.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class IvsView extends FrameLayout implements GestureDetector.OnGestureListener {
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	/**
	 * Full scale for setPtzCtrl(flag, step), which maps a percentage from 1 to 100 onto it; for
	 * example, 40 gives 40 * 5000 / 100 = 2000.
	 */
	public static final int MAX_PTZ_STEP = 5000;
	/**
	 * Message codes handled by mHandler; initSurface's listener forwards the surface's own
	 * callback codes straight into setView and setLabel, so renumbering any of these changes what
	 * those callbacks trigger.
	 */
	public static final int BUTTON_PLAY_GONE = 3;
	public static final int BUTTON_PLAY_VISIBLE = 4;
	public static final int INIT_SURFACE = 7;
	public static final int DOWNLOAD_MODE = 8;
	public static final int PLAYFILE_MODE = 9;
	public static final int TEXT_SHOW_SPEED = 10;
	public static final int TEXT_SHOW_CH = 11;
	public static final int TEXT_SHOW_FINISH = 12;
	public static final int TEXT_SHOW_CLEAR = 13;
	public static final int TEXT_SHOW_DOWNLOAD = 14;
	public static final int TEXT_SHOW_TIME_START = 15;
	public static final int TEXT_SHOW_TIME_END = 16;
	public static final int SEEKBAR_SHOW_TIME_NOW = 17;
	public static final int REMOTE_VIDEO_FINISH = 18;
	public static final int IMAGE_GONE = 19;
	public static final int IMAGE_ALL_GONE = 20;
	public static final int IMAGE_LEFT_SHOW = 21;
	public static final int IMAGE_RIGHT_SHOW = 22;
	public static final int IMAGE_TOP_SHOW = 23;
	public static final int IMAGE_BOTTOM_SHOW = 24;
	public static final int VIDEO_PLAYED = 25;
	public static final int VIDEO_NO_SOURCE = 26;
	public static final int PROGRESS_BAR_GONE = 1;
	public static final int PROGRESS_BAR_VISIBLE = 2;
	public static final int IMAGE_BOX_GONE = 5;
	public static final int IMAGE_BOX_VISIBLE = 6;

	// 手势识别
	private static final int MODE_NULL = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;
	private static final int MODE_UNUSE = 3;
	/**
	 * MODE_DRAG is set on the first finger down, MODE_ZOOM when a second finger lands more than 10
	 * px away, and MODE_UNUSE after one of two fingers lifts; ACTION_UP resets it to MODE_NULL.
	 */
	private int m_s32Mode;
	public static final int TIME_SEC_NOW = 27;

	private ProgressBar m_progressBar; // 缓冲显示 waitView
	private LinearLayout m_layoutReal; // 视频显示
	private LinearLayout m_layoutTime; // 时间控制
	private Button m_btnPlay; // 进行播放Btn
	private ImageView m_ivBox; // 框选View

	private PlaySeekBar m_seekBar; // 播放控制
	private TextView m_textView; // 显示信息
	private TextView m_tvTimeStart; // 开始时间
	private TextView m_tvTimeEnd; // 结束时间
	
	private ImageView m_ivLeft, m_ivRight, m_ivTop, m_ivBottom;
	private boolean m_bIsCms;

	private VideoSurface m_videoSurface;
	private VideoListener m_videoListener = null;
	private Context m_context;
	private GestureDetector m_detector;
	private ICallBack m_icallBack; // 单击事件回调接口
	private ICallBack m_doubleClickCallBack; // 长按回调
	private int m_s32SingleIndex; // 单击回调索引
	private int m_s32DoubleIndex; // 长按回调索引

	private StructNetInfo m_stNetInfo;
	/**
	 * When non-null, a tap on the play button plays or resumes this local file instead of calling
	 * the click callback.
	 */
	private String m_strPlaybackPath = null;
	private boolean m_bIsShowBorder;

	private Timer m_timer; // 定时隐藏方向箭头
	private HiddenTask m_task; // 隐藏方向箭头的定时任务

	/**
	 * Holds the pan step; setPtzCtrl(flag, step) and setPtzStep overwrite it and getPtzStep reads
	 * it.
	 */
	private int m_s32PtzStep = 1 * 1000;
	private boolean m_bIsCanPtz = false;
	/**
	 * Set by startPreRealPlay; the VIDEO_PLAYED handler stops the live stream and clears this
	 * flag, so a preview runs until the surface first reports VIDEO_PLAYED.
	 */
	private boolean m_bIsPreViewStart = false;
	/**
	 * False on each startPreRealPlay and true once VIDEO_PLAYED arrives; IsPreViewFinished returns
	 * it.
	 */
	private boolean m_bIsPreViewFinished = false;
	/**
	 * When false, the start methods queue VIDEO_NO_SOURCE instead of starting the surface.
	 */
	private boolean m_bIsHaveVideo = true;
	/**
	 * Makes the play button report type 1 to the click callback instead of starting local or live
	 * play.
	 */
	private boolean m_bIsReplay = false;

	/**
	 * Inflates view_real without a parent, caches its child views and adds it to fill this frame;
	 * the VideoSurface is not made here but lazily by initSurface on the first start.
	 */
	public IvsView(Context context) {
		super(context);
		m_context = context;
		m_detector = new GestureDetector(getContext(), this);

		@SuppressLint("InflateParams")
		View view = LayoutInflater.from(m_context).inflate(R.layout.view_real, null);
		m_progressBar = (ProgressBar) view.findViewById(R.id.pb_wait);
		m_layoutReal = (LinearLayout) view.findViewById(R.id.layout_real);
		m_layoutTime = (LinearLayout) view.findViewById(R.id.layout_time);
		m_btnPlay = (Button) view.findViewById(R.id.btn_play);
		m_ivBox = (ImageView) view.findViewById(R.id.iv_box);
		m_seekBar = (PlaySeekBar) view.findViewById(R.id.sb_time);
		m_textView = (TextView) view.findViewById(R.id.tv_show);
		m_tvTimeStart = (TextView) view.findViewById(R.id.tv_timeStart);
		m_tvTimeEnd = (TextView) view.findViewById(R.id.tv_timeEnd);

		m_progressBar.setVisibility(View.GONE);
		m_ivLeft = (ImageView) view.findViewById(R.id.iv_left);
		m_ivRight = (ImageView) view.findViewById(R.id.iv_right);
		m_ivTop = (ImageView) view.findViewById(R.id.iv_top);
		m_ivBottom = (ImageView) view.findViewById(R.id.iv_bottom);

		// Three outcomes: in replay mode the callback gets type 1; with a local path the file
		// resumes if the surface is playing, or else starts from the path; otherwise the callback
		// gets type 0 with this view's index.
		m_btnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!m_bIsReplay) {
					if (m_strPlaybackPath != null) {
						if (m_videoSurface.isPlay()) {
							m_videoSurface.continuePlay();
						} else {
							m_videoSurface.startPlayLocalFile(m_strPlaybackPath);
						}
					} else {
						if (m_icallBack != null) {
							m_icallBack.onClickView(0, m_s32SingleIndex);
						}
					}
				} else {
					if (m_icallBack != null) {
						m_icallBack.onClickView(1, m_s32SingleIndex);
					}
				}

			}
		});

		// Returning true consumes the long click, so the ordinary click listener does not also
		// fire.
		m_btnPlay.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (m_doubleClickCallBack != null) {
					m_doubleClickCallBack.onClickView(0, m_s32DoubleIndex);
				}
				return true;
			}
		});

		this.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

	}

	public void setOnClick(ICallBack iCallBack, int s32Index) {
		this.m_icallBack = iCallBack;
		this.m_s32SingleIndex = s32Index;
	}

	public interface ICallBack {
		public void onClickView(int nType, int s32Index);
	}

	public void setOnDoubleClick(ICallBack iCallBack, int s32Index) {
		this.m_doubleClickCallBack = iCallBack;
		this.m_s32DoubleIndex = s32Index;
	}

	public void setVideoListener(VideoListener listener) {
		m_videoListener = listener;
	}

	public void refresh() {
		if (m_videoSurface != null) {
			m_videoSurface.refresh();
		}
	}

	public void setNetInfo(StructNetInfo stNetInfo) {
		this.m_stNetInfo = stNetInfo;
		if (m_videoSurface != null) {
			m_videoSurface.setNetInfo(m_stNetInfo);
		}
	}

	/**
	 * Reads from m_stNetInfo, so setNetInfo must have run first; the audio and live-play methods
	 * below have the same need.
	 */
	public int getCh() {
		return this.m_stNetInfo.getCh();
	}

	/**
	 * 开始现场预览
	 */
	public void startRealPlay() {
		// With no surface yet, the start is deferred to the INIT_SURFACE message, which creates
		// the surface, starts the channel and sets the overlay on the handler's thread; otherwise
		// the overlay changes are queued and the stream starts at once.
		LogUtil.d("startRealPlay()");
		if (m_bIsHaveVideo) {
			if (m_videoSurface == null) {
				Log.d(TAG, "m_videoSurface == null");
				setView(INIT_SURFACE);
			} else {
				setView(PROGRESS_BAR_VISIBLE);
				setView(BUTTON_PLAY_GONE);
				m_videoSurface.startPlayReal(m_stNetInfo.getCh());
			}

		} else {
			setView(VIDEO_NO_SOURCE);
		}

	}

	/**
	 * 开始现场预览
	 */
	public void startPreRealPlay() {
		LogUtil.d("startPreRealPlay()");
		if (m_bIsHaveVideo) {
			// Marks this start as a preview so that the next VIDEO_PLAYED stops it again.
			m_bIsPreViewStart = true;
			m_bIsPreViewFinished = false;
			if (m_videoSurface == null) {
				Log.d(TAG, "m_videoSurface == null");
				setView(INIT_SURFACE);
			} else {
				m_videoSurface.startPlayReal(m_stNetInfo.getCh());
				setView(BUTTON_PLAY_GONE);
				setView(PROGRESS_BAR_VISIBLE);
			}
		} else {
			setView(VIDEO_NO_SOURCE);

		}
	}

	/**
	 * 开始播放本地录像
	 * 
	 * @param strFile
	 */
	public void startPlayLocalFile(String strFile) {
		// initSurface does nothing once a surface exists, so repeated calls reuse the same one.
		initSurface();
		setView(TEXT_SHOW_CLEAR);
		setView(BUTTON_PLAY_GONE);
		m_videoSurface.startPlayLocalFile(strFile);
	}

	public void stopPlayLocalFile() {
		if (m_videoSurface != null) {
			m_videoSurface.stopPlayLocalFile();
		}
	}

	/**
	 * 本地播放 暂停
	 */
	public void pausePlay() {
		// Local pause shows the play button again and hides the buffering spinner.
		if (m_videoSurface != null) {
			m_videoSurface.pausePlay();
		}
		setView(PROGRESS_BAR_GONE);
		setView(BUTTON_PLAY_VISIBLE);
	}

	/**
	 * 远程回放时暂停
	 */
	public void pausePlayback() {
		// Unlike pausePlaybackLocal, this leaves the overlay unchanged.
		if (m_videoSurface != null) {
			m_videoSurface.pausePlayback();
		}
	}

	/**
	 * 本地播放时暂停
	 */
	public void pausePlaybackLocal() {
		if (m_videoSurface != null) {
			m_videoSurface.pausePlayback();
		}
		setView(PROGRESS_BAR_GONE);
		setView(BUTTON_PLAY_VISIBLE);
	}

	public void continuePlay() {
		// Calls the surface without a null check, so a surface must already exist.
		m_videoSurface.continuePlay();
		setView(BUTTON_PLAY_GONE);
	}

	public boolean isPlay() {
		if (m_videoSurface == null) {
			return false;
		}
		return m_videoSurface.isPlay();
	}
	
	public boolean isAudio() {
		if (m_videoSurface == null) {
			return false;
		}
		return m_videoSurface.isAudio();
	}

	public boolean openAudio() {
		if (m_videoSurface == null) {
			return false;
		}
		return m_videoSurface.openAudio(m_stNetInfo.getCh());
	}
	
	public boolean openAudioEx(int s32AudioChs) {
		if (m_videoSurface == null) {
			return false;
		}
		return m_videoSurface.openAudioEx(m_stNetInfo.getCh(), s32AudioChs);
	}

	public boolean closeAudio() {
		if (m_videoSurface == null) {
			return false;
		}
		return m_videoSurface.closeAudio(m_stNetInfo.getCh());
	}

	public boolean isPause() {
		if (m_videoSurface == null) {
			return false;
		}
		return m_videoSurface.isPause();
	}


	public void continueSubVideo() {
		// Same overlay steps as a live start, but it resumes the channel on the existing surface
		// rather than creating one.
		if (m_bIsHaveVideo) {
			setView(PROGRESS_BAR_VISIBLE);
			setView(BUTTON_PLAY_GONE);
			m_videoSurface.continueSubVideo(m_stNetInfo.getCh());
		} else {
			setView(VIDEO_NO_SOURCE);
		}
	}

	public void pauseSubVideo() {
		if (m_videoSurface != null) {
			m_videoSurface.pauseSubVideo(m_stNetInfo.getCh());
		}
	}
	
	public void stopPlayReal() {

		// Acts only while the surface reports playing; it then shows the play button and the
		// channel label queued as TEXT_SHOW_CH.
		if (m_videoSurface != null && m_videoSurface.isPlay()) {
			m_videoSurface.stopPlayReal(m_stNetInfo.getCh());
			setView(PROGRESS_BAR_GONE);
			setView(BUTTON_PLAY_VISIBLE);
			setView(TEXT_SHOW_CH);
		}
	}
	
	/**
	 * 设置是否显示边框
	 * 
	 * @param flag
	 */
	public void setShowBorder(boolean flag) {
		// The flag is stored for isShowBorder, and the box image's visibility is changed through
		// the handler.
		this.m_bIsShowBorder = flag;
		if (flag) {
			setView(IMAGE_BOX_VISIBLE);
		} else {
			setView(IMAGE_BOX_GONE);
		}
	}

	public void setIsHaveVideo(boolean flag) {
		this.m_bIsHaveVideo = flag;
	}

	public boolean getIsHaveVideo() {
		return this.m_bIsHaveVideo;
	}

	/**
	 * 清空显示文字
	 */
	public void setHidText() {
		setView(TEXT_SHOW_CLEAR);
	}

	public void setShowPlayButton(boolean flag) {
		if (flag) {
			setView(BUTTON_PLAY_VISIBLE);
		} else {
			setView(BUTTON_PLAY_GONE);
		}
	}

	public boolean isShowBorder() {
		return m_bIsShowBorder;
	}

	public int startRecordVideo() {
		if (m_videoSurface != null) {
			return m_videoSurface.startRecordVideo();
		}
		// Returns -1 when no surface exists; otherwise it returns the surface's own result.
		return -1;
	}

	public void stopRecordVideo() {
		if (m_videoSurface != null) {
			m_videoSurface.stopRecordVideo();
		}
	}

	public boolean isRecord() {
		if (m_videoSurface != null) {
			return m_videoSurface.isRecord();
		}
		return false;
	}

	public void shotScreen() {
		if (m_videoSurface != null) {
			m_videoSurface.shotScreen();
		}
	}

	public void startDownLoadVideoFile(int s32Num) {
		setView(TEXT_SHOW_CLEAR);
		setView(BUTTON_PLAY_GONE);

		// Unlike the cloud variant below, this calls the surface without checking that it exists.
		m_videoSurface.startDownLoadVideoFile(s32Num);
	}

	public void startDownLoadCloudVideoFile(int s32Num) {
		setView(TEXT_SHOW_CLEAR);
		setView(BUTTON_PLAY_GONE);
		if (m_videoSurface != null) {
			m_videoSurface.startDownLoadCloudVideoFile(s32Num);
		}
	}

	public void stopDownLoadVideoFile() {
		if (m_videoSurface != null) {
			m_videoSurface.stopDownLoadVideoFile();
		}
	}

	private float m_fDistance, m_fPreDistance;

	private float getDistance(MotionEvent motionEvent) {
		// Straight-line gap between pointers 0 and 1; for example, offsets of 120 and 160 px give
		// sqrt(14400 + 25600) = 200.
		float fX = motionEvent.getX(1) - motionEvent.getX(0);
		float fY = motionEvent.getY(1) - motionEvent.getY(0);
		float ff = (float) Math.sqrt(fX * fX + fY * fY);
		return ff;
	}

	private PointF m_pointMid = new PointF();

	public static PointF getMid(MotionEvent motionEvent) {
		// Midpoint of the first two pointers, returned as a new PointF each time.
		float fX = (motionEvent.getX(1) + motionEvent.getX(0)) / 2;
		float fY = (motionEvent.getY(1) + motionEvent.getY(0)) / 2;
		return new PointF(fX, fY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// Pinch zoom is judged once, when the second finger lifts: the distance at
		// ACTION_POINTER_DOWN is compared with the last distance seen during ACTION_MOVE. For
		// example, 200 px growing to 320 px sends zoom in, and a shrinking distance sends zoom out.
		switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			m_s32Mode = MODE_DRAG;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (m_s32Mode == MODE_ZOOM && m_fDistance != m_fPreDistance) {
				if (m_fPreDistance < m_fDistance) {
					setZoomIn();
				} else {
					setZoomOut();
				}
			}
			// MODE_UNUSE keeps the remaining finger's moves away from the gesture detector until
			// the next ACTION_UP or ACTION_DOWN resets the mode.
			m_s32Mode = MODE_UNUSE;
			return true;
		case MotionEvent.ACTION_POINTER_DOWN:
			m_fPreDistance = getDistance(motionEvent);
			m_fDistance = m_fPreDistance;
			// Fingers closer than 10 px do not enter zoom, so the mode stays DRAG and the moves
			// still reach the detector.
			if (m_fPreDistance > 10f) {
				m_s32Mode = MODE_ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
			m_s32Mode = MODE_NULL;
			break;
		case MotionEvent.ACTION_MOVE:
			if (m_s32Mode == MODE_ZOOM) {
				m_fDistance = getDistance(motionEvent);
				if (m_fDistance > 10f) {
					m_pointMid = getMid(motionEvent);
				}
				return true;
			} else if (m_s32Mode == MODE_UNUSE) {
				Log.i(TAG, "ACTION_MOVE MODE_UNUSE");
				return true;
			}

			break;
		}
		// Single-finger events, and multi-finger ones that fall through, go to the detector, which
		// calls back onDown, onFling, onLongPress and onSingleTapUp below.
		return m_detector.onTouchEvent(motionEvent);
	}

	@Override
	public boolean onDown(MotionEvent e) {

		// Returning true makes the detector report the down as handled, so this view keeps
		// receiving the rest of the gesture.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		// Flings are ignored until setPtzCtrl enables pan control and a surface exists.
		if (m_videoSurface == null || !m_bIsCanPtz) {
			return true;
		}
		// Distances moved in each axis, made non-negative; they become the step sent with the pan
		// command.
		int s32AbsY = (int) (e1.getY() - e2.getY());
		if (s32AbsY < 0) {
			s32AbsY = -s32AbsY;
		}

		int s32AbsX = (int) (e1.getX() - e2.getX());
		if (s32AbsX < 0) {
			s32AbsX = -s32AbsX;
		}

		// Both version branches run the same checks: horizontal first, then vertical, each needing
		// more than 120 px, so a diagonal swipe with enough horizontal travel counts as
		// horizontal; for example, x going from 400 to 200 gives 200 > 120, which sends command 0
		// with step 200 and shows the left arrow.
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			if (e1.getX() - e2.getX() > 120) {
				// The mirror setting swaps the command sent, while the arrow shown stays the same.
				if (MaApplication.isPtzMirror()) {
					setPtzEx(1, s32AbsX);
				} else {
					setPtzEx(0, s32AbsX);
				}
				setView(IMAGE_LEFT_SHOW);
				// Each fling restarts the one-second timer, so only the latest arrow's hide fires.
				setHiddenTime(1000);
			} else if (e1.getX() - e2.getX() < -120) {
				if (MaApplication.isPtzMirror()) {
					setPtzEx(0, s32AbsX);
				} else {
					setPtzEx(1, s32AbsX);
				}
				setView(IMAGE_RIGHT_SHOW);
				setHiddenTime(1000);
			} else if (e1.getY() - e2.getY() > 120) {
				if (MaApplication.isPtzMirror()) {
					setPtzEx(3, s32AbsY);
				} else {
					setPtzEx(2, s32AbsY);
				}
				setView(IMAGE_TOP_SHOW);
				setHiddenTime(1000);
			} else if (e1.getY() - e2.getY() < -120) {
				if (MaApplication.isPtzMirror()) {
					setPtzEx(2, s32AbsY);
				} else {
					setPtzEx(3, s32AbsY);
				}
				setView(IMAGE_BOTTOM_SHOW);
				setHiddenTime(1000);
			}
		} else {
			if (e1.getX() - e2.getX() > 120) {
				if (MaApplication.isPtzMirror()) {
					setPtzEx(1, s32AbsX);
				} else {
					setPtzEx(0, s32AbsX);
				}
				setView(IMAGE_LEFT_SHOW);
				setHiddenTime(1000);
			} else if (e1.getX() - e2.getX() < -120) {
				if (MaApplication.isPtzMirror()) {
					setPtzEx(0, s32AbsX);
				} else {
					setPtzEx(1, s32AbsX);
				}
				setView(IMAGE_RIGHT_SHOW);
				setHiddenTime(1000);
			} else if (e1.getY() - e2.getY() > 120) {
				if (MaApplication.isPtzMirror()) {
					setPtzEx(3, s32AbsY);
				} else {
					setPtzEx(2, s32AbsY);
				}
				setView(IMAGE_TOP_SHOW);
				setHiddenTime(1000);
			} else if (e1.getY() - e2.getY() < -120) {
				if (MaApplication.isPtzMirror()) {
					setPtzEx(2, s32AbsY);
				} else {
					setPtzEx(3, s32AbsY);
				}
				setView(IMAGE_BOTTOM_SHOW);
				setHiddenTime(1000);
			}
		}
		return true;
	}

	public void setPtzCtrl(boolean flag) {
		this.m_bIsCanPtz = flag;
	}
	public void setPtzCtrl(boolean flag,int ctrlStep) {
		this.m_bIsCanPtz = flag;
		// Out-of-range steps keep the current value; for example, 25 becomes 25 * 5000 / 100 =
		// 1250, while 0 or 150 changes nothing.
		if (ctrlStep > 0 && ctrlStep <= 100) {
			m_s32PtzStep = ctrlStep * MAX_PTZ_STEP / 100;
		}
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// Same callback and type as a long click on the play button.
		if (m_doubleClickCallBack != null) {
			m_doubleClickCallBack.onClickView(0, m_s32DoubleIndex);
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Reports type 0 with the single-click index, like a play-button tap in live mode with no
		// local path.
		if (m_icallBack != null) {
			m_icallBack.onClickView(0, m_s32SingleIndex);
		}
		return false;
	}

	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	public void setView(int what) {
		// Posting through the handler lets any thread, including the timer and surface callbacks,
		// request a UI change; the change runs later, in queue order, on the handler's thread.
		Message message = mHandler.obtainMessage();
		message.what = what;
		message.sendToTarget();
	}

	public void setLabel(int what, int num) {
		Message message = mHandler.obtainMessage();
		message.what = what;
		// arg1 carries the number that the speed, download, time and seek cases display.
		message.arg1 = num;
		message.sendToTarget();
	}

	/**
	 * Built with the no-argument Handler constructor, so it uses the looper of the thread that
	 * creates this view.
	 */
	Handler mHandler = new Handler() {

		@SuppressLint("DefaultLocale")
		@Override
		public void handleMessage(Message msg) {

			int s32Hour, s32Min, s32Sec;
			switch (msg.what) {
			case PROGRESS_BAR_GONE:
				m_progressBar.setVisibility(View.GONE);
				break;
			case PROGRESS_BAR_VISIBLE:
				m_progressBar.setVisibility(View.VISIBLE);
				break;
			case BUTTON_PLAY_GONE:
				m_btnPlay.setVisibility(View.GONE);
				break;
			case BUTTON_PLAY_VISIBLE:
				m_btnPlay.setVisibility(View.VISIBLE);
				break;
			case IMAGE_BOX_GONE:
				m_ivBox.setVisibility(View.GONE);
				break;
			case IMAGE_BOX_VISIBLE:
				m_ivBox.setVisibility(View.VISIBLE);
				break;
			case INIT_SURFACE:
				// Creates the surface if needed, then starts the channel from m_stNetInfo and sets
				// the overlay directly, since this already runs on the handler's thread.
				initSurface();
				m_videoSurface.startPlayReal(m_stNetInfo.getCh());
				m_btnPlay.setVisibility(View.GONE);
				m_progressBar.setVisibility(View.VISIBLE);
				break;
			case DOWNLOAD_MODE:
				// Download mode hides the time row but keeps its space, and shows the progress
				// percentage from arg1 in the end-time label.
				m_layoutTime.setVisibility(View.INVISIBLE);
				m_tvTimeStart.setVisibility(View.GONE);
				m_tvTimeEnd.setText("  " + msg.arg1 + " %");
				m_seekBar.setProgress(0);
				m_textView.setText("");
				break;
			case PLAYFILE_MODE:
				m_layoutTime.setVisibility(View.VISIBLE);
				m_tvTimeStart.setVisibility(View.VISIBLE);
				m_tvTimeEnd.setText("00:00:00");
				m_seekBar.setProgress(0);
				m_textView.setText("");
				break;
			case TEXT_SHOW_SPEED:
				// A rate of 0 is shown as "<1 KB/s" rather than as zero.
				if (msg.arg1 == 0) {
					m_textView.setText("  <1 KB/s");
				} else {
					m_textView.setText("  " + msg.arg1 + " KB/s");
				}
				break;
			case TEXT_SHOW_CH:
				// Shows the index plus one, so index 0 is labelled 1.
				m_textView.setText("  " + m_context.getString(R.string.select_ch) + (m_s32SingleIndex + 1));
				break;
			case TEXT_SHOW_FINISH:
				m_textView.setText("Play Finish");
				break;
			case REMOTE_VIDEO_FINISH:
				m_textView.setText(m_context.getString(R.string.real_finish));
				break;
			case TEXT_SHOW_CLEAR:
				m_textView.setText("");
				break;
			case TEXT_SHOW_DOWNLOAD:
				m_layoutTime.setVisibility(View.VISIBLE);
				m_seekBar.setProgress(msg.arg1);
				m_textView.setText("");
				m_tvTimeEnd.setText("  " + msg.arg1 + " %");
				break;
			case TEXT_SHOW_TIME_START:
				// Splits seconds into clock fields; for example, 3725 gives 1 hour, (3725 - 3600)
				// / 60 = 2 minutes and 3725 % 60 = 5 seconds, shown as 01:02:05.
				s32Hour = msg.arg1 / 3600;
				s32Min = (msg.arg1 - s32Hour * 3600) / 60;
				s32Sec = msg.arg1 % 60;
				m_tvTimeStart.setText(String.format("%02d:%02d:%02d", s32Hour, s32Min, s32Sec));
				break;
			case TEXT_SHOW_TIME_END:
				s32Hour = msg.arg1 / 3600;
				s32Min = (msg.arg1 - s32Hour * 3600) / 60;
				s32Sec = msg.arg1 % 60;
				m_tvTimeEnd.setText(String.format("%02d:%02d:%02d", s32Hour, s32Min, s32Sec));
				break;
			case SEEKBAR_SHOW_TIME_NOW:
				m_textView.setText("");
				m_seekBar.setProgress(msg.arg1);
				break;
			case IMAGE_ALL_GONE:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
				break;
			case IMAGE_LEFT_SHOW:
				m_ivLeft.setVisibility(View.VISIBLE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
				break;
			case IMAGE_RIGHT_SHOW:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.VISIBLE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
				break;
			case IMAGE_TOP_SHOW:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.VISIBLE);
				m_ivBottom.setVisibility(View.GONE);
				break;
			case IMAGE_BOTTOM_SHOW:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.VISIBLE);
				break;
			case VIDEO_PLAYED:
				// Marks the preview finished in every case, but stops the stream only when
				// startPreRealPlay armed it.
				m_bIsPreViewFinished = true;
				if (m_bIsPreViewStart) {
					Log.i(TAG, "VIDEO_PLAYED");
					stopPlayReal();
					m_bIsPreViewStart = false;
				}
				break;
			case VIDEO_NO_SOURCE:
				// Removes the video views from the real-play layout and shows the background
				// drawable, then hides both the play button and the spinner.
				if (m_layoutReal != null) {
					m_layoutReal.removeAllViewsInLayout();
					m_layoutReal.setBackgroundResource(R.drawable.all_video_bg);
				}
				m_btnPlay.setVisibility(View.GONE);
				m_progressBar.setVisibility(View.GONE);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/*
	 * 定时隐藏方向箭头任务
	 */
	private class HiddenTask extends TimerTask {

		public HiddenTask() {
		}

		@Override
		public void run() {
			// Locks the same monitor as setHiddenTime, so scheduling and firing cannot interleave.
			synchronized (IvsView.this) {
				// A task that has been replaced by a newer fling returns without hiding, so an
				// older timer cannot clear a fresher arrow.
				if (m_task != this) {
					return;
				}
				setView(IMAGE_ALL_GONE);
				// After queuing the hide, it clears both fields, leaving no timer alive between
				// flings.
				if (m_task != null) {
					m_task.cancel();
					m_task = null;
				}
				if (m_timer != null) {
					m_timer.cancel();
					m_timer = null;
				}
			}
		}
	}

	/**
	 * Cancels any pending task and its timer, then schedules a fresh task after nTime
	 * milliseconds.
	 */
	private synchronized void setHiddenTime(int nTime) {
		if (m_task != null) {
			m_task.cancel();
			m_task = null;
		}
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
		m_task = new HiddenTask();
		// A daemon timer thread, so a pending hide does not keep the process alive.
		m_timer = new Timer(true);
		m_timer.schedule(m_task, nTime);
	}

	public void destroy() {
		if (m_videoSurface != null) {

			// Releases the surface through finalClose; the surface reference is kept.
			m_videoSurface.finalClose();
		}
	}

	public void setDownLoadMode() {
		// Changes the views directly instead of posting, so this must be called on the UI thread.
		m_layoutTime.setVisibility(View.INVISIBLE);
		m_tvTimeStart.setVisibility(View.GONE);
		m_tvTimeEnd.setText("  0 %");
		m_seekBar.setProgress(0);
		m_textView.setText("");
	}

	public void setPlayFileMode() {
		setView(PLAYFILE_MODE);
	}

	public void setPtz(int s32Command) {
		if (m_videoSurface != null) {
			m_videoSurface.setPtz(s32Command);
		}
	}

	public void setPtzEx(int s32Command, int ptzStep) {
		if (m_videoSurface != null) {
			m_videoSurface.setPtzEx(s32Command, ptzStep);
		}
	}


	public void setPtzStep(int step) {
		this.m_s32PtzStep = step;
	}

	public int getPtzStep() {
		return this.m_s32PtzStep;
	}

	public boolean isFast() {
		// Calls the surface without a null check, so a surface must already exist.
		return m_videoSurface.isFast();
	}

	public void setFast() {
		if (m_videoSurface != null) {
			m_videoSurface.setFast();
		}
	}

	public void setNormal() {
		if (m_videoSurface != null) {
			m_videoSurface.setNormal();
		}
	}

	public void startPlayback(String strFileName, int s32Offset) {
		// The overlay changes are queued even when no surface exists to start playback.
		setView(PROGRESS_BAR_VISIBLE);
		setView(BUTTON_PLAY_GONE);
		if (m_videoSurface != null) {
			m_videoSurface.startPlayback(strFileName, s32Offset);
		}

	}

	public void stopPlayback() {
		if (m_videoSurface != null) {
			m_videoSurface.stopPlayback();
		}
		// The play button and spinner are reset whether or not a surface existed.
		setView(BUTTON_PLAY_VISIBLE);
		setView(PROGRESS_BAR_GONE);
	}

	public void setSilent(boolean bIsSilent) {
		if (m_videoSurface != null) {
			m_videoSurface.setSilent(bIsSilent);
		}
	}

	public boolean IsPreViewFinished() {
		return this.m_bIsPreViewFinished;
	}

	public void initSurface() {
		// Creates the surface once, passes on any network info already set, and fills the
		// real-play layout with it; later calls keep the same instance.
		if (m_videoSurface == null) {
			m_videoSurface = new VideoSurface(m_context);
			if (m_stNetInfo != null) {
				m_videoSurface.setNetInfo(m_stNetInfo);
			}
			m_layoutReal.addView(m_videoSurface, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			m_videoSurface.setVideoListener(new VideoListener() {

				@Override
				public void onVideoCallBack(int s32What, int s32Num) {
					// A finish also queues the play button and hides the spinner; since it is not
					// in the numeric list below, setView then queues the finish code a second
					// time.
					if (s32What == TEXT_SHOW_FINISH) {
						setView(s32What);
						setView(BUTTON_PLAY_VISIBLE);
						setView(PROGRESS_BAR_GONE);

					}
					// These codes carry a number in s32Num, so setLabel puts it in arg1; every
					// other code is queued without a value.
					if (s32What == TEXT_SHOW_SPEED || s32What == TEXT_SHOW_DOWNLOAD || s32What == TEXT_SHOW_TIME_START || s32What == TEXT_SHOW_TIME_END
							|| s32What == SEEKBAR_SHOW_TIME_NOW) {
						setLabel(s32What, s32Num);
					} else {
						setView(s32What);
					}
				}
			});

		}
	}

	public void setWaitReplayTime(short s16Year, byte s8Mon, byte s8Day, int s32TimeSec) {
		initSurface();
		if (m_videoSurface != null) {
			// Splits the seconds of the day into hour, minute and second; for example, 45296 gives
			// 12, (45296 - 43200) / 60 = 34 and 45296 - 43200 - 2040 = 56.
			int s32Hour = s32TimeSec / 3600;
			int s32Min = (s32TimeSec - s32Hour * 3600) / 60;
			int s32Sec = s32TimeSec - s32Hour * 3600 - s32Min * 60;

			HashMap<String, String> editMapLabel = new HashMap<String, String>();
			editMapLabel.put("Ctrl", "TYP,Open|0");
			editMapLabel.put("RecordType", "TYP,ALL|0");
			editMapLabel.put("DateTime", "DTA,19|" + String.format("%04d.%02d.%02d.%02d.%02d.%02d", s16Year, s8Mon, s8Day, s32Hour, s32Min, s32Sec));
			// The channel sent is the click index m_s32SingleIndex, not the channel in
			// m_stNetInfo.
			editMapLabel.put("Ch", "S32,0,65535|" + m_s32SingleIndex);
			m_videoSurface.setWaitReplayTime(editMapLabel);
			m_btnPlay.setVisibility(View.GONE);
		}
	}

	public void stopReplay() {
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		// Sends the close control for the same click index that setWaitReplayTime used, then shows
		// the play button.
		editMapLabel.put("Ctrl", "TYP,Close|1");
		editMapLabel.put("Ch", "S32,0,65535|" + m_s32SingleIndex);
		if (m_videoSurface != null) {
			m_videoSurface.stopTimeBarReplay(editMapLabel);
		}
		setView(BUTTON_PLAY_VISIBLE);
	}
	
	public void setReplay(boolean bIsFlag) {
		m_bIsReplay = bIsFlag;
	}
	
	public void setShowProgressBar(boolean bIsFlag) {
		if (bIsFlag) {
			setView(PROGRESS_BAR_VISIBLE);
		} else {
			setView(PROGRESS_BAR_GONE);
		}
	}
	
	public void setZoomOut() {
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		// Sends a zoom-out request for channel 0 with step 1000 to the device id in m_stNetInfo,
		// so setNetInfo must have run first; onTouchEvent calls this when a pinch closes.
		editMapLabel.put("Ch", XmlDevice.setS32XmlValue(0));
		editMapLabel.put("Action", "TYP,ZOOMOUT|9");
		editMapLabel.put("Step", XmlDevice.setS32XmlValue(1000));
		NetManageAll.getSingleton().ReqSimpleSet(null, m_stNetInfo.getDid(), "Client", "Ptz", editMapLabel, null);
	}
	
	public void setZoomIn() {
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		// Same request as setZoomOut but with the zoom-in action; onTouchEvent calls this when a
		// pinch widens.
		editMapLabel.put("Ch", XmlDevice.setS32XmlValue(0));
		editMapLabel.put("Action", "TYP,ZOOMIN|8");
		editMapLabel.put("Step", XmlDevice.setS32XmlValue(1000));
		NetManageAll.getSingleton().ReqSimpleSet(null, m_stNetInfo.getDid(), "Client", "Ptz", editMapLabel, null);
	}
	
	public void setIvsMode() {
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		// Sends a SetIvsMode request with mode 0 to the device in m_stNetInfo, which must be set
		// first.
		editMapLabel.put("Mode", XmlDevice.setS32XmlValue(0));
		NetManageAll.getSingleton().ReqSimpleSet(null, m_stNetInfo.getDid(), "Client", "SetIvsMode", editMapLabel, null);
	}

}
