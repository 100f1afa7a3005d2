/*
 * Shows one video channel as a touchable tile: the layout is inflated once, and a VideoSurface is
 * created on first use and placed inside the inner layout. Playback, audio, record, download and
 * camera-move commands go to that surface, mostly after a null check. Views are changed by posting
 * a message code to mHandler through setView or setLabel. The surface reports its events through
 * the listener set in initSurface, which turns them back into the same codes. Taps, long presses
 * and flings go through a GestureDetector and become click callbacks or camera-move commands with
 * arrow overlays that are hidden again by a timer.
 */
package com.view;

import android.annotation.SuppressLint;
import android.content.Context;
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

import com.ixlalia.MaApplication;
import com.ixlalia.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Because this class is its own OnGestureListener, the detector built in the constructor can send
 * taps, long presses and flings back to this view.
 */
public class RealView extends FrameLayout implements GestureDetector.OnGestureListener {
	
	private final String TAG = "SmartMonitor_"
			+ this.getClass().getSimpleName();
	
	private LinearLayout m_layoutReal;
	private LinearLayout m_layoutTime;
	private Button m_btnPlay;
	private ImageView m_ivBox;
	private PlaySeekBar m_seekBar;
	private TextView m_textView;
	private TextView m_tvTimeStart;
	private TextView m_tvTimeEnd;
	
	private ProgressBar m_progressBar;
	
	private ImageView m_ivLeft;
	private ImageView m_ivRight;
	private ImageView m_ivTop;
	private ImageView m_ivBottom;

	// 界面显示消息标记
	public static final int PROGRESS_BAR_GONE = 1; // 隐藏正在加载图标
	public static final int PROGRESS_BAR_VISIBLE = 2; // 显示正在加载图标
	public static final int BUTTON_PLAY_GONE = 3; // 隐藏播放图标
	public static final int BUTTON_PLAY_VISIBLE = 4; // 显示播放图标
	public static final int IMAGE_BOX_GONE = 5;
	public static final int IMAGE_BOX_VISIBLE = 6;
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

	/**
	 * Each *_SHOW code below makes exactly one of the four arrow overlays visible and hides the
	 * other three. IMAGE_ALL_GONE hides all four.
	 */
	public static final int IMAGE_ALL_GONE = 20;
	public static final int IMAGE_LEFT_SHOW = 21;
	public static final int IMAGE_RIGHT_SHOW = 22;
	public static final int IMAGE_TOP_SHOW = 23;
	public static final int IMAGE_BOTTOM_SHOW = 24;
	public static final int VIDEO_PLAYED = 25;
	public static final int VIDEO_NO_SOURCE = 26;
	/**
	 * This code never reaches mHandler: the surface listener in initSurface forwards it only to
	 * m_videoListener.
	 */
	public static final int TIME_SEC_NOW = 27;

	private Context m_context;
	private VideoSurface m_realSurface;// 预览控件

	private ICallBack m_icallBack;
	private boolean m_bIsShowBorder;
	private GestureDetector m_detector;
	private boolean m_bIsCanPtz = false;

	/**
	 * Passed to m_icallBack on a single tap or a play-button click. It is also the number shown,
	 * plus one, in the TEXT_SHOW_CH text and the channel value sent by stopReplay.
	 */
	private int m_s32SingleIndex;

	private int m_s32DoubleIndex;
	/**
	 * Set by startPreRealPlay. When the first VIDEO_PLAYED message arrives, the handler stops
	 * playback and clears this flag, so a preview ends once video has played.
	 */
	private boolean m_bIsPreViewStart = false;
	private boolean m_bIsPreViewFinished = false;
	
	private ICallBack m_doubleClickCallBack;
	public static final int MAX_PTZ_STEP = 5000;
	
	private boolean m_bIsCms; // 是否在CMS下
	private boolean m_bIsHaveVideo = true; // 是否有视频
	private boolean m_bIsReplay = false; // 是否在远程回放
	/**
	 * Sent with every setPtzEx call. It starts at 1000 and can be replaced by setPtzStep or by the
	 * scaled value from setPtzCtrl.
	 */
	private int m_s32PtzStep = 1000;
	
	private VideoListener m_videoListener = null;
	
	private String m_strPlaybackPath = null; // 录像文件路径
	
	/**
	 * The hide timer and its task are replaced under the lock on this view, the same lock
	 * HiddenTask.run takes.
	 */
	private HiddenTask m_task;
	private Timer m_timer;
	
	@SuppressLint({"DefaultLocale", "HandlerLeak"})
	@SuppressWarnings("deprecation")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// arg1 is the seek bar progress sent by setLabel. The status text is cleared so the
			// bar is not covered by an old message.
			case SEEKBAR_SHOW_TIME_NOW:
				m_textView.setText("");
				m_seekBar.setProgress(msg.arg1);
				break;
			case TEXT_SHOW_CH:
				m_textView.setText("  "
						+ m_context.getString(R.string.select_ch)
						+ (m_s32SingleIndex + 1));
				break;
			case TEXT_SHOW_FINISH:
				m_textView.setText("Play Finish");
				break;
			case TEXT_SHOW_CLEAR:
				m_textView.setText("");
				break;
			case TEXT_SHOW_SPEED:
				// A speed of 0 is shown as "<1 KB/s" instead of "0 KB/s".
				if (msg.arg1 == 0) {
					m_textView.setText("  <" + 1 + " KB/s");
				} else {
					m_textView.setText("  " + msg.arg1 + " KB/s");
				}
				break;
			case TEXT_SHOW_TIME_START:
				// arg1 is a count of seconds. For example, 3725 gives 3725/3600 = 1 hour,
				// (3725-3600)/60 = 2 minutes and 3725%60 = 5 seconds, shown as "01:02:05".
				int s32HourS = msg.arg1 / 3600;
				int s32MinS = (msg.arg1 - s32HourS * 3600) / 60;
				int s32SecS = msg.arg1 % 60;
				
				m_tvTimeStart.setText(String.format("%02d:%02d:%02d", s32HourS, s32MinS, s32SecS));
				break;
			case TEXT_SHOW_TIME_END: {
				// Same split as the start time. For example, 59 seconds gives 0, 0 and 59, shown
				// as "00:00:59".
				int s32HourE = msg.arg1 / 3600;
				int s32MinE = (msg.arg1 - s32HourE * 3600) / 60;
				int s32SecE = msg.arg1 % 60;
				
				m_tvTimeEnd.setText(String.format("%02d:%02d:%02d", s32HourE, s32MinE, s32SecE));
				break;
			}
			case TEXT_SHOW_DOWNLOAD:
				// arg1 is read as a percentage here: the same value moves the seek bar and is
				// printed next to it.
				m_layoutTime.setVisibility(View.VISIBLE);
				m_seekBar.setProgress(msg.arg1);
				m_textView.setText("");
				m_tvTimeEnd.setText("  " + msg.arg1 + " %");
				break;

			case REMOTE_VIDEO_FINISH:
				m_textView.setText(m_context.getString(R.string.real_finish));
				break;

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
			case IMAGE_ALL_GONE:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
				break;

			case IMAGE_BOX_GONE:
				m_ivBox.setVisibility(View.GONE);
				break;

			case IMAGE_BOX_VISIBLE:
				m_ivBox.setVisibility(View.VISIBLE);
				break;
			case INIT_SURFACE:
				// The surface is built and started inside the handler. m_stNetInfo must already be
				// set, or getCh will fail.
				initSurface(); // 初始化SURFACE
				m_realSurface.startPlayReal(m_stNetInfo.getCh());
				
				m_btnPlay.setVisibility(View.GONE);
				m_progressBar.setVisibility(View.VISIBLE);
				break;
			case DOWNLOAD_MODE:
				m_layoutTime.setVisibility(View.INVISIBLE); // 隐藏(空间还留着)
				m_tvTimeStart.setVisibility(View.GONE); // 消失（空间也无)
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
			case VIDEO_PLAYED:
				
				// Marked finished even when no preview was started, so IsPreViewFinished stays
				// true after any video has played.
				m_bIsPreViewFinished = true;
				
				// 只有后台视频预览才需要调用
				if (m_bIsPreViewStart) {
					Log.i(TAG, "VIDEO_PLAYED");
					stopPlayReal();
					
					m_bIsPreViewStart = false;
				}
				break;
			case VIDEO_NO_SOURCE: {
				
				if (null != m_layoutReal) {
					// The surface view is removed from the layout, but m_realSurface still holds
					// it. Only the background image remains.
					m_layoutReal.removeAllViewsInLayout();
					m_layoutReal.setBackgroundResource(R.drawable.all_video_bg);
				}
				m_btnPlay.setVisibility(View.GONE);
				m_progressBar.setVisibility(View.GONE);
				break;
			}
			default:
				break;
			}

			super.handleMessage(msg);
		};
	};

	public RealView(Context context) {
		super(context);
		
		m_context = context;

		m_detector = new GestureDetector(getContext(), this);

		LayoutInflater inflater = LayoutInflater.from(m_context);
		// Inflated with no parent, so this view's own layout params are applied in addView at the
		// end of the constructor.
		View v = inflater.inflate(R.layout.view_real, null);

		m_progressBar = (ProgressBar) v.findViewById(R.id.pb_wait);
		m_layoutReal = (LinearLayout) v.findViewById(R.id.layout_real);
		m_layoutTime = (LinearLayout) v.findViewById(R.id.layout_time);
		m_btnPlay = (Button) v.findViewById(R.id.btn_play);
		m_ivBox = (ImageView) v.findViewById(R.id.iv_box);
		m_seekBar = (PlaySeekBar) v.findViewById(R.id.sb_time);
		m_textView = (TextView) v.findViewById(R.id.tv_show);
		
		m_tvTimeStart = (TextView) v.findViewById(R.id.tv_timeStart);
		m_tvTimeEnd = (TextView) v.findViewById(R.id.tv_timeEnd);
		
		// The loading spinner starts hidden. The start* methods and the INIT_SURFACE message make
		// it visible again.
		m_progressBar.setVisibility(View.GONE);

		m_ivLeft = (ImageView) v.findViewById(R.id.iv_left);
		m_ivRight = (ImageView) v.findViewById(R.id.iv_right);
		m_ivTop = (ImageView) v.findViewById(R.id.iv_top);
		m_ivBottom = (ImageView) v.findViewById(R.id.iv_bottom);

		m_btnPlay.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Outside replay, the button resumes or starts the file in m_strPlaybackPath when
				// one is set, and otherwise reports click type 0. In replay it reports click type
				// 1. Both use the single-tap index.
				if (m_bIsReplay==false) {
					
					if (m_strPlaybackPath != null) {
						
						// 说明该需要播放的是录像文件，而不是视频
						// 首先判断是否已在播放
						if (m_realSurface.isPlay()) {
							m_realSurface.continuePlay();
						}else {
							m_realSurface.startPlayLocalFile(m_strPlaybackPath);
						}
						
					}else {
						if (m_icallBack != null) {
							m_icallBack.onClickView(0, m_s32SingleIndex);
						}
					}					
				}else {
					if (m_icallBack != null) {
						m_icallBack.onClickView(1, m_s32SingleIndex);
					}
				}
			}
		});

		// Returning true consumes the long press, so the click listener above does not also fire.
		m_btnPlay.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (m_doubleClickCallBack != null) {
					m_doubleClickCallBack.onClickView(0, m_s32DoubleIndex);
				}
				return true;
			}
		});

		// MATCH_PARENT on both axes makes the inflated layout fill this frame.
		this.addView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * The shown code uses click type 0 for a tap, a play click outside replay or a long press, and
	 * type 1 for a play click during replay.
	 */
	public interface ICallBack {
		public void onClickView(int s32ClickType, int s32Index);
	}

	public void setOnClick(ICallBack callBack, int s32Index) {

		m_icallBack = callBack;
		m_s32SingleIndex = s32Index;
	}

	public void setOnDoubleClick(ICallBack callBack, int s32Index) {

		m_doubleClickCallBack = callBack;
		m_s32DoubleIndex = s32Index;
	}
	
	public void setVideoListener(VideoListener videoListener) {
		m_videoListener = videoListener;
	}

	public void refresh() {
		if (m_realSurface != null) {
			m_realSurface.refresh();
		}
	}

	private StructNetInfo m_stNetInfo; // 制定的网络设备

	/**
	 * This can be called before or after the surface exists. If the surface does not exist yet,
	 * initSurface passes m_stNetInfo on when it creates it.
	 */
	public void setNetInfo(StructNetInfo netInfo) {
		m_stNetInfo = netInfo;
		if (m_realSurface != null) {
			m_realSurface.setNetInfo(m_stNetInfo);
		}
	}

	/**
	 * setNetInfo must have been called first. There is no null check here.
	 */
	public int getCh() {
		return m_stNetInfo.getCh();
	}
	
	public void startRealPlay() {
		
		LogUtil.d("startRealPlay()");
		
		// When no video source is flagged, the placeholder background is shown instead. A first
		// call creates the surface through INIT_SURFACE. Later calls restart the existing surface
		// at once.
		if (m_bIsHaveVideo) {
			
			if (m_realSurface == null) {
				Log.d(TAG, "m_realSurface == null");
				setView(INIT_SURFACE);
			} else {
				setView(PROGRESS_BAR_VISIBLE);
				setView(BUTTON_PLAY_GONE);
				m_realSurface.startPlayReal(m_stNetInfo.getCh());
			}
		}else {
			setView(VIDEO_NO_SOURCE);
		}
	}
	
	public void startPreRealPlay() {
		
		LogUtil.d("startPreRealPlay()");
		
		if (m_bIsHaveVideo) {
			
			// The flags are reset before starting, so a finish left over from an earlier preview
			// is not reported as the result of this one.
			m_bIsPreViewStart = true;
			m_bIsPreViewFinished = false;
			
			if (m_realSurface == null) {
				Log.d(TAG, "m_realSurface == null");
				setView(INIT_SURFACE);
			} else {
				m_realSurface.startPlayReal(m_stNetInfo.getCh());
				
				setView(BUTTON_PLAY_GONE);
				setView(PROGRESS_BAR_VISIBLE);
			}
		}else {
			setView(VIDEO_NO_SOURCE);
		}		
	}
	
	public void startPlayLocalFile(String strFile) {
		
		// initSurface runs synchronously here, so m_realSurface exists before the call below. This
		// makes the method a UI-thread call.
		initSurface();
		setView(TEXT_SHOW_CLEAR);
		setView(BUTTON_PLAY_GONE);		
		m_realSurface.startPlayLocalFile(strFile);
	}
	
	public void stopPlayLocalFile() {
		
		if (null != m_realSurface) {
			m_realSurface.stopPlayLocalFile();		
		}
	}

	public void pausePlay() {
		if (m_realSurface != null) {
			m_realSurface.pausePlay();
		}
		// Pausing shows the play button so the user can resume. pausePlayback below changes no
		// views.
		setView(PROGRESS_BAR_GONE);
		setView(BUTTON_PLAY_VISIBLE);
	}

	public void pausePlayback() {
		if (m_realSurface != null) {
			m_realSurface.pausePlayback();
		}
	}
	
	public void pausePlaybackLocal() {
		
		if (m_realSurface != null) {
			m_realSurface.pausePlayback();
		}
		setView(PROGRESS_BAR_GONE);
		setView(BUTTON_PLAY_VISIBLE);
	}

	/**
	 * Unlike most wrappers, this one needs a surface to exist already.
	 */
	public void continuePlay() {
		m_realSurface.continuePlay();
		setView(BUTTON_PLAY_GONE);
	}

	public boolean isPlay() {
		if (m_realSurface == null)
			return false;

		return m_realSurface.isPlay();
	}

	public boolean isAudio() {
		if (m_realSurface == null)
			return false;

		return m_realSurface.isAudio();
	}

	public boolean openAudio() {
		if (m_realSurface == null)
			return false;

		return m_realSurface.openAudio(m_stNetInfo.getCh());
	}

	public boolean openAudioEx(int s32AudioChs) {
		if (m_realSurface == null)
			return false;

		return m_realSurface.openAudioEx(m_stNetInfo.getCh(), s32AudioChs);
	}

	public boolean closeAudio() {
		if (m_realSurface == null)
			return false;

		return m_realSurface.closeAudio(m_stNetInfo.getCh());
	}

	public boolean isPause() {
		if (m_realSurface == null)
			return false;

		return m_realSurface.isPause();
	}
	
	/**
	 * Mirrors startRealPlay, but it only resumes an existing surface and never creates one.
	 */
	public void continueSubVideo() {		
		if (m_bIsHaveVideo) {

			setView(PROGRESS_BAR_VISIBLE);
			setView(BUTTON_PLAY_GONE);
			m_realSurface.continueSubVideo(m_stNetInfo.getCh());
		} else {
			setView(VIDEO_NO_SOURCE);
		}
	}

	public void pauseSubVideo() {
		if (null != m_realSurface)
			m_realSurface.pauseSubVideo(m_stNetInfo.getCh());
	}

	public void stopPlayReal() {
		
		if (m_realSurface != null) {
			// Only a surface that is playing is stopped. In that case the play button and the
			// channel label come back, and the spinner is hidden.
			if (m_realSurface.isPlay()) {
				
				m_realSurface.stopPlayReal(m_stNetInfo.getCh());
				setView(PROGRESS_BAR_GONE);
				setView(BUTTON_PLAY_VISIBLE);
				setView(TEXT_SHOW_CH);
			}
		}
	}

	public void setShowBorder(boolean isShowMove) {
		m_bIsShowBorder = isShowMove;

		// The stored flag is what isShowBorder returns. The box image is changed later on the
		// handler thread.
		if (m_bIsShowBorder) {
			setView(IMAGE_BOX_VISIBLE);
		} else {
			setView(IMAGE_BOX_GONE);
		}
	}

	public void setIsHaveVideo(boolean isHaveVideo) {
		m_bIsHaveVideo = isHaveVideo;
	}

	public boolean getIsHaveVideo() {
		return m_bIsHaveVideo;
	}


	public void setHidText() {
		setView(TEXT_SHOW_CLEAR);
	}

	public void setShowPlayButton(boolean isShow) {
		if (isShow) {
			setView(BUTTON_PLAY_VISIBLE);
		} else {
			setView(BUTTON_PLAY_GONE);
		}
	}

	/**
	 * 是否显示选择框
	 * 
	 * @return ture表示出现边框
	 */
	public boolean isShowBorder() {
		return m_bIsShowBorder;
	}

	/*** record **/
	public int startRecordVideo() {
		// -1 means no surface exists yet. Other values come from the surface.
		if (m_realSurface != null)
			return m_realSurface.startRecordVideo();
		else
			return -1;
	}

	public void stopRecordVideo() {
		if (m_realSurface != null)
			m_realSurface.stopRecordVideo();
	}

	public boolean isRecord() {
		if (m_realSurface != null)
			return m_realSurface.isRecord();
		else
			return false;
	}

	public void shotScreen() {
		if (m_realSurface != null) {
			m_realSurface.shotScreen();
		}
	}

	/**
	 * The surface must exist already. The cloud variant below checks for it.
	 */
	public void startDownLoadVideoFile(int s32Time) {

		setView(TEXT_SHOW_CLEAR);
		setView(BUTTON_PLAY_GONE);
		m_realSurface.startDownLoadVideoFile(s32Time);
	}

	public void startDownLoadCloudVideoFile(int s32Time) {

		setView(TEXT_SHOW_CLEAR);
		setView(BUTTON_PLAY_GONE);
		
		if (m_realSurface != null) {
			m_realSurface.startDownLoadCloudVideoFile(s32Time);
		}
	}

	public void stopDownLoadVideoFile() {
		if (m_realSurface != null)
			m_realSurface.stopDownLoadVideoFile();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch on the tile goes to the gesture detector, and its result decides whether the
		// touch is consumed.
		return m_detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true on the down event makes the detector consume it, so the rest of the
		// gesture arrives and taps and flings can be detected.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

		// A long press on the tile itself reports the same as a long press on the play button:
		// type 0 with the double-click index.
		if (m_doubleClickCallBack != null) {
			m_doubleClickCallBack.onClickView(0, m_s32DoubleIndex);
		}
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		// Returning false does not stop the callback. The detector has already consumed the
		// gesture through onDown.
		if (m_icallBack != null) {
			m_icallBack.onClickView(0, m_s32SingleIndex);
		}

		return false;
	}

	public boolean onDoubleTapEvent(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Camera moves happen only when a surface exists and setPtzCtrl has turned them on. The
		// start-to-end distance must exceed 120 pixels. Horizontal checks come first, so a
		// diagonal swipe of 150 pixels in both directions counts as left or right. Mirror mode
		// swaps 0 with 1 and 2 with 3.
		if (null != m_realSurface && m_bIsCanPtz) {

			if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {

				// A positive x difference means the finger moved left: command 0, or 1 when
				// mirrored. Then the left arrow shows for 1000 ms.
				if (e1.getX() - e2.getX() > 120) {
					if (MaApplication.isPtzMirror()) {
						setPtzEx(1);
					} else {
						setPtzEx(0);
					}

					setView(IMAGE_LEFT_SHOW);
					setHiddenTime(1000);
				} else if (e1.getX() - e2.getX() < -120) {
					if (MaApplication.isPtzMirror()) {
						setPtzEx(0);
					} else {
						setPtzEx(1);
					}

					setView(IMAGE_RIGHT_SHOW);
					setHiddenTime(1000);
				} else if (e1.getY() - e2.getY() > 120) {
					if (MaApplication.isPtzMirror()) {
						setPtzEx(3);
					} else {
						setPtzEx(2);
					}

					setView(IMAGE_TOP_SHOW);
					setHiddenTime(1000);
				} else if (e1.getY() - e2.getY() < -120) {
					if (MaApplication.isPtzMirror()) {
						setPtzEx(2);
					} else {
						setPtzEx(3);
					}

					setView(IMAGE_BOTTOM_SHOW);
					setHiddenTime(1000);
				}
			} else {
				if (e1.getX() - e2.getX() > 120) {
					if (MaApplication.isPtzMirror()) {
						setPtzEx(1);
					} else {
						setPtzEx(0);
					}

					setView(IMAGE_LEFT_SHOW);
					setHiddenTime(1000);
				} else if (e1.getX() - e2.getX() < -120) {
					if (MaApplication.isPtzMirror()) {
						setPtzEx(0);
					} else {
						setPtzEx(1);
					}

					setView(IMAGE_RIGHT_SHOW);
					setHiddenTime(1000);
				} else if (e1.getY() - e2.getY() > 120) {
					if (MaApplication.isPtzMirror()) {
						setPtzEx(3);
					} else {
						setPtzEx(2);
					}

					setView(IMAGE_TOP_SHOW);
					setHiddenTime(1000);
				} else if (e1.getY() - e2.getY() < -120) {
					if (MaApplication.isPtzMirror()) {
						setPtzEx(2);
					} else {
						setPtzEx(3);
					}

					setView(IMAGE_BOTTOM_SHOW);
					setHiddenTime(1000);
				}
			}

		}

		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float vx, float vy) {

		// Scrolls are not handled, so only a completed fling moves the camera.
		return false;
	}

	public void setPtzCtrl(boolean bIsFlag) {
		m_bIsCanPtz = bIsFlag;
	}

	public void setPtzCtrl(boolean bIsFlag, int s32CtrlStep) {
		m_bIsCanPtz = bIsFlag;
		// The value is scaled from a 1-100 level. (5000+1)/100 is 50 in integer math, so level 40
		// gives 2000 and level 100 gives 5000. Levels outside 1-100 leave the step unchanged.
		if (s32CtrlStep > 0 && s32CtrlStep <= 100) {
			m_s32PtzStep = (MAX_PTZ_STEP + 1) / 100 * s32CtrlStep;
		}
	}

	// 设置 What
	public void setView(int what) {
		// The message is queued, not run now, so the view changes after the caller returns. arg1
		// keeps its default of 0.
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.sendToTarget();
	}
	
	// 设置 What 和 进度条
	public void setLabel(int what, int progress) {
		// Used for codes whose handler reads arg1 (times, speed, progress).
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = progress;
		msg.sendToTarget();
	}

	/**
	 * Runs once on the timer thread to hide the arrows. It then releases its timer so no thread is
	 * left behind.
	 */
	private class HiddenTask extends TimerTask {
		public HiddenTask() {
		}

		public void run() {
			synchronized (RealView.this) {
				// Only the newest task may hide the arrows. A task that was replaced by a later
				// fling returns here without hiding them.
				if (m_task != this) {
					return;
				}
				setView(IMAGE_ALL_GONE);// 隐藏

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
	 * Each call cancels the pending hide and starts over, so arrows from repeated flings stay
	 * visible until nTime after the last fling.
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
		// A daemon timer, so a pending hide does not keep the process alive.
		m_timer = new Timer(true);
		m_timer.schedule(m_task, nTime);
	}

	public void destroy() {
		if (m_realSurface != null) {
			// m_realSurface is not cleared here. The methods that check it for null will still
			// call the closed surface.
			m_realSurface.finalClose();
		}
	}

	public void setDownLoadMode() {
		// Changes views directly instead of posting a message, so it must be called on the UI
		// thread. It sets the same state as DOWNLOAD_MODE.
		m_layoutTime.setVisibility(View.INVISIBLE);
		m_tvTimeStart.setVisibility(View.GONE);
		m_tvTimeEnd.setText("  " + 0 + " %");
		m_seekBar.setProgress(0);
		m_textView.setText("");
	}

	public void setPlayFileMode() {
		setView(PLAYFILE_MODE);
	}

	public void setPtz(int nCommand) {
		if (m_realSurface != null) {
			m_realSurface.setPtz(nCommand);
		}
	}

	public void setPtzEx(int nCommand) {
		if (m_realSurface != null) {
			// The direction command is sent with the current m_s32PtzStep.
			m_realSurface.setPtzEx(nCommand, m_s32PtzStep);
		}
	}

	public void setPtzStep(int step) {
		m_s32PtzStep = step;
	}

	public int getPtzStep() {
		return m_s32PtzStep;
	}

	public boolean isFast() {
		return m_realSurface.isFast();
	}

	public void setFast() {
		if (m_realSurface != null) {
			m_realSurface.setFast();
		}
	}

	public void setNormal() {
		if (m_realSurface != null) {
			m_realSurface.setNormal();
		}
	}

	public void startPlayback(String strFileName, int s32Offset) {
		// Like the local file and time bar playback, the surface is made here when none exists
		// yet, so this runs on the UI thread.
		initSurface();
		// Posting these right after initSurface means they are applied after any messages the
		// surface has already queued.
		setView(PROGRESS_BAR_VISIBLE);
		setView(BUTTON_PLAY_GONE);
		if (m_realSurface != null) {
			m_realSurface.startPlayback(strFileName, s32Offset);
		}
	}
	
	public void stopPlayback() {
		if (m_realSurface != null) {
			m_realSurface.stopPlayback();
		}
		
		// The play button returns even when no surface exists.
		setView(BUTTON_PLAY_VISIBLE);
		setView(PROGRESS_BAR_GONE);
	}

	public void setSilent(boolean isSilent) {
		if (null != m_realSurface)
			m_realSurface.setSilent(isSilent);
	}
	
	public boolean IsPreViewFinished() {
		return m_bIsPreViewFinished;
	}
	
	public void initSurface() {
		// Runs only once per view: later calls keep the first surface and its listener.
		if (m_realSurface == null) {
			m_realSurface = new VideoSurface(m_context);
			if (m_stNetInfo != null) {
				m_realSurface.setNetInfo(m_stNetInfo); // 设置网络信息
			}
			m_layoutReal.addView(m_realSurface, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			
			m_realSurface.setVideoListener(new VideoListener() {
				
				@Override
				public void onVideoCallBack(int s32What, int s32Num) {

					// TIME_SEC_NOW goes only to the outside listener. A finish also shows the play
					// button and hides the spinner. Codes that carry a number are posted with
					// setLabel so the handler can read arg1. Every other code is posted with
					// setView.
					if (s32What == TIME_SEC_NOW) {
						if (m_videoListener != null) {
							m_videoListener.onVideoCallBack(s32What, s32Num);
						}
					} else {
						// 需要对播放完成进行特殊处理
						if (s32What == TEXT_SHOW_FINISH) {
							setView(s32What);
							setView(BUTTON_PLAY_VISIBLE);
							setView(PROGRESS_BAR_GONE);
						}
						
						if (s32What == TEXT_SHOW_DOWNLOAD || 
							s32What == TEXT_SHOW_TIME_START ||
							s32What == TEXT_SHOW_TIME_END ||
							s32What == TEXT_SHOW_SPEED ||
							s32What == SEEKBAR_SHOW_TIME_NOW) {
							setLabel(s32What, s32Num);
						}else {
							setView(s32What);
						}						
					}
				}
			});		
		}
	}
	
	/**
	 * 该函数主要接的是按照一定的时间来进行定时回放
	 * */
	public void setWaitReplayTime(short year, byte mon, byte day, int s32TimeSec, int s32Ch) {
		
		// Creates the surface if needed, so this must run on the UI thread. The time of day is
		// split into hours, minutes and seconds for the DateTime field.
		initSurface();
		
		if (m_realSurface != null) {
		
			// 首先抽取出时分秒
			int s32Hour =s32TimeSec / 3600;
	        int s32Min = (s32TimeSec - s32Hour * 3600)/60;
	        int s32Sec = s32TimeSec - s32Hour * 3600 - s32Min * 60;
	        
	        HashMap<String, String> editMapLabel = new HashMap<String, String>();
	        editMapLabel.put("Ctrl", "TYP,Open|0");
	        editMapLabel.put("RecordType", "TYP,ALL|0");
	        editMapLabel.put("DateTime", "DTA,19|" + String.format("%04d.%02d.%02d.%02d.%02d.%02d", year, mon, day, s32Hour, s32Min, s32Sec));
	        editMapLabel.put("Ch", XmlDevice.setS32XmlValue(s32Ch));
	        
	        m_realSurface.setWaitReplayTime(editMapLabel);
	        
	        m_btnPlay.setVisibility(View.GONE);
		}
	}
	
	public void stopReplay() {
		
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("Ctrl", "TYP,Close|1");
		// The channel value here is the single-tap index, not a channel argument as in
		// setWaitReplayTime.
		editMapLabel.put("Ch", "S32,0,65535|" + m_s32SingleIndex);
        
        if (m_realSurface != null) {
			m_realSurface.stopTimeBarReplay(editMapLabel);
		}
        
        setView(BUTTON_PLAY_VISIBLE);
	}
	
	public void setReplay(boolean flag) {
		// Decides whether a play-button click reports type 1 (replay) or takes the live or file
		// path.
		m_bIsReplay = flag;
	}
	
	public void setShowProgressBar(boolean flag) {
		
		// Only posts a message, so it is safe to call from any thread.
		if (flag) {
			setView(PROGRESS_BAR_VISIBLE);
		}else {
			setView(PROGRESS_BAR_GONE);
		}		
	}
}
