/*
 * Wraps a video surface in a frame that adds a play button, a progress spinner, a time seek bar,
 * text labels, a border and four edge arrows, and turns touch input into pans and zooms on that
 * surface. Public methods forward play, playback, download, record, audio and pan/tilt calls to a
 * FishSurface, which is created lazily into the inflated video area. Methods that change what is
 * shown post numeric codes through setView or setLabel, and mHandler applies them on its own
 * thread. The surface reports events through a listener that is turned into the same codes. Most
 * play and audio calls read the channel from the StructNetInfo, so setNetInfo must come first.
 */
package com.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlalia.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("unused")
public class FishView extends FrameLayout implements GestureDetector.OnGestureListener 
{
	/**
	 * Upper bound for the pan/tilt step: setPtzCtrl maps a 1 to 100 percentage onto 0 to this
	 * value.
	 */
	public final static int MAX_PTZ_STEP = 5000; 
	
	//标签
	private final String TAG = "SmartMonitor_"+getClass().getSimpleName();
	//视频回调
	private VideoListener m_videoListener = null;
	//时间按钮布局
	private LinearLayout m_layoutTime;
	private TextView m_tvTimeStart;
	private TextView m_tvTimeEnd;
	/**
	 * Display codes for mHandler. Codes from the surface listener are posted unchanged, so they
	 * share this numbering with the codes further down, and each value must stay distinct within
	 * the switch.
	 */
	public final static int IMAGE_GONE = 19;
	public final static int IMAGE_ALL_GONE = 20;
	public final static int IMAGE_LEFT_SHOW = 21;
	public final static int IMAGE_RIGHT_SHOW = 22;
	public final static int IMAGE_TOP_SHOW = 23;
	public final static int IMAGE_BOTTOM_SHOW = 24;
	private ImageView m_ivLeft;
	private ImageView m_ivRight;
	private ImageView m_ivTop;
	private ImageView m_ivBottom;
	//回放路径
	private  		String 		m_strPlaybackPath		= null;
	//控制云台
	private int   				m_s32PtzStep			= 0x3E8;
	private boolean				m_bIsCanPtz				= false;
	//预览被关闭
	private boolean 			m_bIsPreViewStart		= false;
	/**
	 * Reset to false when a preview starts and set to true on VIDEO_PLAYED, whether or not a
	 * preview was running.
	 */
	private boolean 			m_bIsPreViewFinished 	= false;
	//是否有视频源
	private boolean 			m_bIsHaveVideo 			= true;
	private boolean 			m_bIsCms;
	//填充网络信息结构体
	private StructNetInfo 		m_stNetInfo 			= null;
	//启动普通回放
	private boolean				m_bIsReplay				= false;
	//单击窗口回调
	private ICallBack 			m_icallBack 			= null;
	/**
	 * Passed to the single-click callback. It is also shown as a 1-based channel number, and it is
	 * the channel in the replay search maps.
	 */
	private int					m_s32SingleIndex 		= 0;
	//双击窗口回调
	private ICallBack 			m_doubleClickCallBack 	= null;
	private int                 m_s32DoubleIndex        = 0;
	
	// 窗口缩放参数
	private float 				m_fDistance;
	private float 				m_fPreDistance;
	private float 				m_fScale;
	private PointF 				m_pointMid;
	private ScaleGestureDetector m_scaleDetector;
	// 动作变量
	private static final int 	MODE_NULL 			= 0x00;
	private static final int 	MODE_DRAG 			= 0x01;
	private static final int 	MODE_ZOOM 			= 0x02;
	/**
	 * After the second finger lifts, the gesture stays in this mode until ACTION_UP, so the
	 * remaining finger's moves are consumed without panning.
	 */
	private static final int	MODE_UNUSE 			= 0x03;
	
	
	// 移动变量
	private boolean 			m_bIsMoving 		= false;
	//手势变量
	private int 				m_s32Mode 			= MODE_NULL;
	/**
	 * Horizontal direction of the last drag step, read by startAnim and TaskMove. Vertical steps
	 * and slow speeds reset it to MOVE_NULL.
	 */
	private int 				m_s32Move 			= MOVE_NULL;
	private static final int 	MOVE_NULL 			= 0x00;
	private static final int 	MOVE_LEFT 			= 0x01;
	private static final int                MOVE_RIGHT = 0x02;
	
	//动画对象
	private AnimatorSet 		m_animatorSet 		= new AnimatorSet();
	//手势对象
	private GestureDetector 	m_detector;
	//上下文对象
	private Context 			m_context;
	//输入设备对象
	private VelocityTracker 	m_velocityTracker;
	//SurfaceView
	private FishSurface 		m_fishSurface;
	//初始化函数组件
	private ProgressBar 		m_progressBar;
	private LinearLayout 		m_layoutReal;
	private Button 				m_btnPlay;
	private ImageView 			m_ivBox;
	private PlaySeekBar 		m_seekBar;
	private TextView 			m_textView;
	//滑动速度变量
	private float 				m_fSpeedX;
	//显示界面变量
	public final static int 	PROGRESS_BAR_GONE 	= 1;
	public final static int 	PROGRESS_BAR_VISIBLE= 2;
	public final static int 	BUTTON_PLAY_GONE 	= 3;
	public final static int 	BUTTON_PLAY_VISIBLE = 4;
	public final static int 	IMAGE_BOX_GONE 		= 5;
	public final static int 	IMAGE_BOX_VISIBLE 	= 6;
	public final static int 	INIT_SURFACE 		= 7;
	public final static int 	DOWNLOAD_MODE 		= 8;
	public final static int 	PLAYFILE_MODE 		= 9;
	public final static int 	TEXT_SHOW_SPEED 	= 10;
	public final static int 	TEXT_SHOW_CH 		= 11;
	public final static int 	TEXT_SHOW_FINISH 	= 12;
	public final static int 	TEXT_SHOW_CLEAR 	= 13;
	public final static int 	TEXT_SHOW_DOWNLOAD 	= 14;
	public final static int 	TEXT_SHOW_TIME_START= 15;
	public final static int 	TEXT_SHOW_TIME_END 	= 16;
	public final static int 	SEEKBAR_SHOW_TIME_NOW= 17;
	public final static int 	REMOTE_VIDEO_FINISH = 18;
	public final static int		VIDEO_PLAYED		= 25;
	public final static int		VIDEO_NO_SOURCE		= 26;
	public final static int 	TIME_SEC_NOW		= 27;
	//延时计时器
	private HiddenTask 			m_task;
	private Timer 				m_timer;
	private TaskMove			m_taskMove;
	private Timer 				m_timerMove;
	//是否显示边框
	private boolean 			m_bIsShowBorder;
	//更新UI队列
	Handler mHandler = new Handler()
	{
		// Runs on the looper of the thread that built the view, so every view change made here is
		// serialized there. The time cases split arg1 seconds into hours, minutes and seconds:
		// 3725 gives 3725/3600=1, (3725-3600)/60=2 and 3725%60=5, which is shown as "01:02:05".
		public void handleMessage(Message msg)
		{
			int nHour;
			int nMin;
			int nSec;
			
			switch(msg.what)
			{
			case TEXT_SHOW_CH:
				// The stored index is 0-based, so window 0 is labelled as 1.
				m_textView.setText("  "+m_context.getString(R.string.select_ch)+(m_s32SingleIndex+1));
				break;
			case TEXT_SHOW_DOWNLOAD:
				// arg1 is a percentage. It drives the seek bar and the end label together, so 42
				// shows "  42 %".
				m_layoutTime.setVisibility(View.VISIBLE);
				m_seekBar.setProgress(msg.arg1);
				m_textView.setText("");
				m_tvTimeEnd.setText("  "+msg.arg1+" %");
				break;
			case TEXT_SHOW_FINISH:
				m_textView.setText("Play Finish");
				break;
			case TEXT_SHOW_CLEAR:
				m_textView.setText("");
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
			case IMAGE_BOX_GONE:
				m_ivBox.setVisibility(View.GONE);
				break;
			case IMAGE_BOX_VISIBLE:
				m_ivBox.setVisibility(View.VISIBLE);
				break;
			case INIT_SURFACE:
				// The surface may not exist until now. It is created or re-added first, then
				// started, because startPlayReal needs an attached surface.
				initSurface();
				m_fishSurface.startPlayReal(m_stNetInfo.getCh());
				m_btnPlay.setVisibility(View.GONE);
				m_progressBar.setVisibility(View.VISIBLE);
				break;
			case TEXT_SHOW_SPEED:
				// Speeds below 1 KB/s arrive as 0 and are shown as "<1 KB/s" rather than "0 KB/s".
				if (msg.arg1 == 0)
				{
					m_textView.setText("  "+"<1 KB/s");
				}
				else
				{
					m_textView.setText("  "+msg.arg1+" KB/s");
				}
				break;
			case DOWNLOAD_MODE:
				m_layoutTime.setVisibility(View.INVISIBLE);
				m_tvTimeStart.setVisibility(View.GONE);
				m_tvTimeEnd.setText("  "+msg.arg1+" %");//progress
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
			case TEXT_SHOW_TIME_START:
				nHour = msg.arg1/3600;
				nMin = (msg.arg1-nHour*3600)/60;
				nSec = msg.arg1%60;
				m_tvTimeStart.setText(String.format("%02d:%02d:%02d", nHour,nMin,nSec));
				break;
			case TEXT_SHOW_TIME_END:
				nHour = msg.arg1/3600;
				nMin = (msg.arg1-nHour*3600)/60;
				nSec = msg.arg1%60;
				m_tvTimeEnd.setText(String.format("%02d:%02d:%02d", nHour,nMin,nSec));
				break;
			case TIME_SEC_NOW:
				nHour = msg.arg1/3600;
				nMin = (msg.arg1-nHour*3600)/60;
				nSec = msg.arg1%60;
				m_textView.setVisibility(View.VISIBLE);
				m_textView.setText(String.format("%02d:%02d:%02d", nHour,nMin,nSec));
				break;
			case SEEKBAR_SHOW_TIME_NOW:
				m_textView.setText("");
				m_seekBar.setProgress(msg.arg1);
				break;
			case REMOTE_VIDEO_FINISH:
				m_textView.setText(m_context.getString(R.string.real_finish));
				break;
			case IMAGE_GONE:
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
				// The finished flag is set on every VIDEO_PLAYED. Only a running preview is
				// stopped, so ordinary live play keeps going.
				m_bIsPreViewFinished = true;
				if (m_bIsPreViewStart)
				{
					Log.i(TAG, "VIDEO_PLAYED");
					stopPlayReal();
					m_bIsPreViewStart = false;
				}
				break;
			case VIDEO_NO_SOURCE:
				if (m_layoutReal != null)
				{
					// Removing the children detaches the surface, so its parent becomes null. The
					// next startRealPlay then re-adds it through INIT_SURFACE instead of playing
					// into a detached view.
					m_layoutReal.removeAllViewsInLayout();
					m_layoutReal.setBackgroundResource(R.drawable.all_video_bg);
				}
				m_btnPlay.setVisibility(View.GONE);
				m_progressBar.setVisibility(View.GONE);
				break;
			default:
				break;	
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Both detectors are built before any touch can arrive, because onTouchEvent feeds each event
	 * to them without checking for null.
	 */
	public FishView(Context ctx)
	{
		super(ctx);
        m_scaleDetector = new ScaleGestureDetector(ctx, new ScaleListener());//缩放手势监听
        m_pointMid = new PointF();
		m_context = ctx;
		m_detector = new GestureDetector(getContext(), this);//手势监听
		
		// Inflated without a parent, so the root's layout params from XML are ignored. The view is
		// added with MATCH_PARENT at the end of the constructor.
		View view = LayoutInflater.from(m_context).inflate(R.layout.view_real, null);
		m_progressBar = (ProgressBar)view.findViewById(R.id.pb_wait);
		m_layoutReal = (LinearLayout)view.findViewById(R.id.layout_real);
		m_layoutTime = (LinearLayout)view.findViewById(R.id.layout_time);
		m_btnPlay = (Button)view.findViewById(R.id.btn_play);
		m_ivBox = (ImageView)view.findViewById(R.id.iv_box);
		m_seekBar = (PlaySeekBar)view.findViewById(R.id.sb_time);
		m_textView = (TextView)view.findViewById(R.id.tv_show);
		m_tvTimeStart = (TextView)view.findViewById(R.id.tv_timeStart);
		m_tvTimeEnd = (TextView)view.findViewById(R.id.tv_timeEnd);
		m_progressBar.setVisibility(View.GONE);
		m_ivLeft = (ImageView)view.findViewById(R.id.iv_left);
		m_ivRight = (ImageView)view.findViewById(R.id.iv_right);
		m_ivTop = (ImageView)view.findViewById(R.id.iv_top);
		m_ivBottom = (ImageView)view.findViewById(R.id.iv_bottom);

		//开始播放	
		m_btnPlay.setOnClickListener(new OnClickListener() 
		{
			// There are three outcomes. Outside replay mode with a playback path set, a surface
			// that is playing is resumed and any other surface starts the local file; both need
			// the surface to exist. Outside replay mode without a path, the click callback gets
			// type 0. In replay mode it gets type 1.
			@Override
			public void onClick(View v) 
			{
				//the click event of sigle suface
				if (false == m_bIsReplay)
				{
					if (m_strPlaybackPath != null)
					{
						if (m_fishSurface.isPlay())
						{
							m_fishSurface.continuePlay();
						}
						else
						{
							m_fishSurface.startPlayLocalFile(m_strPlaybackPath);
						}
                    }
					else
					{
						if (m_icallBack != null)
						{
							m_icallBack.onClickView(0,m_s32SingleIndex);
						}
					}
				}
				else
				{
					if (m_icallBack != null) 
					{
						m_icallBack.onClickView(1,m_s32SingleIndex);
					}
				}
			}
		});
		//双击窗口回调
		m_btnPlay.setOnLongClickListener(new OnLongClickListener() 
		{	
			// Returning true consumes the long press, so the click listener does not also fire.
			@Override
			public boolean onLongClick(View v) 
			{
				//the click event of double surface
				if (m_doubleClickCallBack != null) 
				{
					m_doubleClickCallBack.onClickView(0,m_s32DoubleIndex);
				}
				return true;
			}
		});
		addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	//设置播放点击回调及窗口索引
	public void setOnClick(ICallBack callBack,int s32Index)
	{
		// The index is stored together with the callback and is passed back unchanged on every tap
		// or play-button click.
		m_icallBack = callBack;
		m_s32SingleIndex = s32Index;
	}
	//设置播放双击回调，获取双击唯一值
	public void setOnDoubleClick(ICallBack callBack,int s32DoubleIndex)
	{
		m_doubleClickCallBack = callBack;
		m_s32DoubleIndex = s32DoubleIndex;
	}
	//设置回显监听
	public void setVideoListener(VideoListener videoListener)
	{
		m_videoListener = videoListener;
	}
	// 刷新布局显示
	public void refresh()
	{
		if (m_fishSurface != null)
		{
			m_fishSurface.refresh();
		}
	}	
	//设置网络信息
	public void setNetInfo(StructNetInfo netInfo)
	{
		// Either order works: an existing surface gets the info now, and a surface created later
		// gets it in initSurface.
		m_stNetInfo = netInfo;
		if (m_fishSurface != null)
		{
			m_fishSurface.setNetInfo(m_stNetInfo);
		}
	}
	//获取通道值
	public int getCh()
	{
		// Throws if setNetInfo has not been called, since the channel lives only in that
		// structure.
		return m_stNetInfo.getCh();
	}
	//开始播放视频
	public void startRealPlay()
	{
		LogUtil.d("startRealPlay()");
		if (m_bIsHaveVideo)
		{
			// Without an attached surface, INIT_SURFACE creates or reattaches it and starts play on
			// the handler thread. Otherwise play starts at once.
			if ((m_fishSurface == null) || (m_fishSurface.getParent() == null))
			{
				Log.d(TAG,"m_fishSurface == null");
				setView(INIT_SURFACE);
			}
			else
			{
				setView(PROGRESS_BAR_VISIBLE);
				setView(BUTTON_PLAY_GONE);
				m_fishSurface.startPlayReal(m_stNetInfo.getCh());
			}
		}
		else
		{
			setView(VIDEO_NO_SOURCE);
		}
	}
	//开始预览
	public void startPreRealPlay()
	{
		LogUtil.d("startPreRealPlay()");
		if (m_bIsHaveVideo)
		{
			// The flags are set before play starts, so a VIDEO_PLAYED that arrives quickly still
			// finds a preview to stop.
			m_bIsPreViewStart = true;
			m_bIsPreViewFinished = false;
			if ((m_fishSurface == null) || (m_fishSurface.getParent() == null))
			{
				Log.d(TAG,"m_fishSurface == null");
				setView(INIT_SURFACE);
			}
			else
			{
				// Play starts before the button and spinner changes are posted. Those changes are
				// applied later on the handler thread either way.
				m_fishSurface.startPlayReal(m_stNetInfo.getCh());
				setView(BUTTON_PLAY_GONE);
				setView(PROGRESS_BAR_VISIBLE);
			}
		}
		else
		{
			setView(VIDEO_NO_SOURCE);
		}
	}
	//开始播放本地文件
	public void startPlayLocalFile(String strFile)
	{
		// initSurface adds a view directly, so this method must be called on the view's thread,
		// unlike the posted setView calls.
		initSurface();
		setView(TEXT_SHOW_CLEAR);
		setView(BUTTON_PLAY_GONE);
		m_fishSurface.startPlayLocalFile(strFile);
	}
	//结束播放本地文件
	public void stopPlayLocalFile()
	{
		if (m_fishSurface != null)
		{
			m_fishSurface.stopPlayLocalFile();
		}
	}
	//暂停视频
	public void pausePlay()
	{
		if (m_fishSurface != null)
		{
			m_fishSurface.pausePlay();
		}
		setView(PROGRESS_BAR_GONE);
		setView(BUTTON_PLAY_VISIBLE);
	}
	//暂停回放
	public void pausePlayback()
	{
		if (m_fishSurface != null)
		{
			m_fishSurface.pausePlayback();
		}
	}
	//暂停本地播放
	public void pausePlaybackLocal()
	{
		if (m_fishSurface != null)
		{
			m_fishSurface.pausePlayback();
		}
		setView(PROGRESS_BAR_GONE);
		setView(BUTTON_PLAY_VISIBLE);
	}	
	//继续播放
	public void continuePlay()
	{
		m_fishSurface.continuePlay();
		setView(BUTTON_PLAY_GONE);
	}
	//判断是否在播放
	public boolean isPlay()
	{
		return (m_fishSurface == null)?false:m_fishSurface.isPlay();
	}
	//判断是否打开音频
	public boolean isAudio()
	{
		return (m_fishSurface == null)?false:m_fishSurface.isAudio();
	}
	//打开音频
	public boolean openAudio()
	{
		return (m_fishSurface == null)?false:m_fishSurface.openAudio(m_stNetInfo.getCh());
	}
	//打开音频（指定音频通道数）
	public boolean openAudioEx(int s32AudioChs)
	{
		return (m_fishSurface == null)?false:m_fishSurface.openAudioEx(m_stNetInfo.getCh(),s32AudioChs);
	}
	//关闭音频
	public boolean closeAudio()
	{
		return (m_fishSurface == null)?false:m_fishSurface.closeAudio(m_stNetInfo.getCh());
	}
	//判断是否暂停播放
	public boolean isPause()
	{
		return (m_fishSurface == null)?false:m_fishSurface.isPause();
	}
	//继续子码流视频
	public void continueSubVideo()
	{
		if (m_bIsHaveVideo)
		{
			setView(PROGRESS_BAR_VISIBLE);
			setView(BUTTON_PLAY_GONE);
			m_fishSurface.continueSubVideo(m_stNetInfo.getCh());
		}
		else
		{
			setView(VIDEO_NO_SOURCE);
		}
	}
	//暂停子码流视频
	public void pauseSubVideo()
	{
		if (m_fishSurface != null)
		{
			m_fishSurface.pauseSubVideo(m_stNetInfo.getCh());
		}
	}
	//停止播放
	public void stopPlayReal()
	{
		// Only a surface that is playing is stopped. Otherwise the button, spinner and channel
		// label are left as they are.
		if ((m_fishSurface != null) && m_fishSurface.isPlay())
		{
			m_fishSurface.stopPlayReal(m_stNetInfo.getCh());
			setView(PROGRESS_BAR_GONE);
			setView(BUTTON_PLAY_VISIBLE);
			setView(TEXT_SHOW_CH);
		}
		
	}
	//设置矩形框
	public void setShowBorder(boolean bIsFlag)
	{
		// The flag is stored at once, so isShowBorder reflects it before the posted visibility
		// change is applied.
		m_bIsShowBorder = bIsFlag;
		if (bIsFlag)
		{
			setView(IMAGE_BOX_VISIBLE);
		}
		else
		{
			setView(IMAGE_BOX_GONE);
		}
	}
	public void setIsHaveVideo(boolean bIsFlag)
	{
		m_bIsHaveVideo = bIsFlag;
	}
	public boolean getIsHaveVideo()
	{
		return m_bIsHaveVideo;
	}
	//设置文本框内容
	public void setHidText()
	{
		setView(TEXT_SHOW_CLEAR);
	}
	//设置播放按钮显示
	public void setShowPlayButton(boolean bIsFlag)
	{
		if (bIsFlag)
		{
			setView(BUTTON_PLAY_VISIBLE);
		}
		else
		{
			setView(BUTTON_PLAY_GONE);
		}
	}
	//判断矩形框是否显示
	public boolean isShowBorder()
	{
		return m_bIsShowBorder;
	}
	//开始录像
	public int startRecordVideo()
	{
		// Returns -1 when no surface exists yet. Otherwise it returns the surface's own result.
		if (m_fishSurface != null)
		{
			return m_fishSurface.startRecordVideo();
		}
		else
		{	
			return -1;
		}
	}
	//停止录像
	public void stopRecordVideo()
	{
		if (m_fishSurface != null) 
		{
			m_fishSurface.stopRecordVideo();
		}
	}
	//判断是否在录像
	public boolean isRecord()
	{
		if (m_fishSurface != null)
		{
			return m_fishSurface.isRecord();
		}
		else
		{
			return false;
		}
	}
	//截图
	public void shotScreen()
	{
		if (m_fishSurface != null)
		{
			m_fishSurface.shotScreen();
		}
	}
	//下载远程录像
	public void startDownLoadVideoFile(int s32Num)
	{
		setView(TEXT_SHOW_CLEAR);
		setView(BUTTON_PLAY_GONE);
		m_fishSurface.startDownLoadVideoFile(s32Num);
	}
	//下载云录像
	public void startDownLoadCloudVideoFile(int s32Num)
	{
		setView(TEXT_SHOW_CLEAR);
		setView(BUTTON_PLAY_GONE);
		if (m_fishSurface != null)
		{
			m_fishSurface.startDownLoadCloudVideoFile(s32Num);
		}
	}
	//取消下载
	public void stopDownLoadVideoFile()
	{
		if (m_fishSurface != null)
		{
			m_fishSurface.stopDownLoadVideoFile();
		}
	}
	//缩放计算距离
	private float getDistance(MotionEvent ev)
	{
		// Needs at least two pointers. Fingers at (0,0) and (30,40) give sqrt(900+1600)=50.
		float x = ev.getX(1) - ev.getX(0);
		float y = ev.getY(1) - ev.getY(0);
		return (float) Math.sqrt(x*x+y*y);
	}
	//中点位置
	public static PointF getMid(MotionEvent ev)
	{
		// Fingers at (0,0) and (30,40) give a midpoint of (15,20).
		float x = (ev.getX(1)+ev.getX(0))/2;
		float y = (ev.getY(1)+ev.getY(0))/2;
		return new PointF(x, y);
	}
	private float m_fTouchDownX;
	private float m_fTouchDownY;
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{	//检测缩放的大小
		// The scale detector runs first, so m_fScale already holds the latest pinch factor when
		// the POINTER_UP case applies it.
		m_scaleDetector.onTouchEvent(ev);
		boolean bIsGesture = m_detector.onTouchEvent(ev);
		float mX = ev.getX(); 
		float mY = ev.getY(); 
		switch(ev.getAction() & MotionEvent.ACTION_MASK)
		{
		// The first finger starts a drag and sets the anchor that later moves are measured from.
		case MotionEvent.ACTION_DOWN:
			LogUtil.d("MotionEvent.ACTION_DOWN");
			m_s32Move = MOVE_NULL;
			m_s32Mode = MODE_DRAG;
			m_fTouchDownX = mX;
			m_fTouchDownY = mY;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			LogUtil.d("MotionEvent.ACTION_POINTER_DOWN");
			m_fPreDistance = getDistance(ev);
			// Fingers 10 px or closer are not treated as a pinch and stay in drag mode.
			if (m_fPreDistance > 10f) 
			{           
				m_s32Mode = MODE_ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:		
			if (m_s32Mode == MODE_ZOOM)
			{
				Log.i(TAG, "ACTION_MOVE MODE_ZOOM");
				m_fDistance = getDistance(ev);
				if (m_fDistance > 10f)// 手指之间的距离大于移动界限
				{
					m_pointMid = getMid(ev);
				}
				return true;
			}
			else if (m_s32Mode == MODE_DRAG)
			{
				Log.i(TAG, "ACTION_MOVE MODE_DRAG");
				/* 
				 * 1.获取位置
				 * 2.转换位置
				 * 3.设置位移
				 */
				int nDargY = (int)(m_fTouchDownY-mY);
				if (nDargY < 0)
				{
					nDargY = -nDargY;
				}
				int nDargX = (int)(m_fTouchDownX-mX);
				if (nDargX < 0)
				{
					nDargX = -nDargX;
				}
				if (m_fishSurface == null)
				{
					return true;
				}
				// The larger absolute offset picks the axis, and a tie goes to the vertical
				// branch. Each step moves the anchor to the current point, so the surface pans by
				// increments of a tenth of the finger travel. A zero offset on the chosen axis
				// pans nothing and keeps the anchor.
				if (nDargX > nDargY)
				{
					if ((m_fTouchDownX - mX) > 0)
					{
						// Moving from x=200 to x=170 with y changing by 5 is horizontal: fDx=-30
						// gives transByPoint(-3,0) and MOVE_LEFT.
						float fDx = mX - m_fTouchDownX;
						float fDy = mY - m_fTouchDownY;
						m_fTouchDownX = mX;
						m_fTouchDownY = mY;
						m_s32Move = MOVE_LEFT;
                        LogUtil.d("1"+"fDx = "+fDx);	
						m_fishSurface.transByPoint(fDx/10.0f,0);
					}
					else if ((m_fTouchDownX - mX) < 0)
					{
						float fDx = mX - m_fTouchDownX;
						float fDy = mY - m_fTouchDownY;
						m_fTouchDownX = mX;
						m_fTouchDownY = mY;
						m_s32Move = MOVE_RIGHT;
                        LogUtil.d("2"+"fDx = "+fDx);
						m_fishSurface.transByPoint(fDx/10.0f,0);
					}
				}
				else
				{
					// Moving from y=100 to y=140 gives transByPoint(0,4). Vertical steps never set
					// a direction.
					if ((m_fTouchDownY - mY) > 0)
					{
						float fDx = mX - m_fTouchDownX;
						float fDy = mY - m_fTouchDownY;
						m_fTouchDownX = mX;
						m_fTouchDownY = mY;
						m_s32Move = MOVE_NULL;
						m_fishSurface.transByPoint(0, fDy/(10*1.0f));
					}
					else if ((m_fTouchDownY - mY) < 0)
					{
						float fDx = mX - m_fTouchDownX;
						float fDy = mY - m_fTouchDownY;
						m_fTouchDownX = mX;
						m_fTouchDownY = mY;
						m_s32Move = MOVE_NULL;
						m_fishSurface.transByPoint(0, fDy/(10*1.0f));
					}
				}

				// A horizontal direction is kept only while the recorded speed is outside plus or
				// minus 3000.
				if ((m_fSpeedX< 3000) && (m_fSpeedX>-3000))
				{
					m_s32Move = MOVE_NULL;
				}
				return true;
			}
			else if (m_s32Mode == MODE_UNUSE)
			{
				Log.i(TAG, "ACTION_MOVE MODE_UNUSE");
				return true;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			LogUtil.d("MotionEvent.ACTION_POINTER_UP");
			// Zero means no pinch changed the factor, so the surface is scaled only when a real
			// factor was recorded. Resetting to 0 stops a later POINTER_UP from applying it again.
			if ((m_fishSurface != null) && (m_fScale != 0))
			{
				m_fishSurface.scaleByFloat(m_fScale);
			}
			m_fScale = 0;
			m_s32Mode = MODE_UNUSE;
			return true;
		case MotionEvent.ACTION_UP:
			LogUtil.d("MotionEvent.ACTION_UP");
			// Returning true ends the sequence, and the next ACTION_DOWN starts drag mode again.
			m_s32Mode = MODE_NULL;
			return true;
		default:
			break;
		}		
		// Every event reaches the gesture detector; its result is returned for DOWN, POINTER_DOWN
		// and moves outside the three modes.
		return bIsGesture;
	}
	@Override
	public boolean onDown(MotionEvent e) 
	{
		// Returning true lets the GestureDetector keep tracking the sequence, which it needs in
		// order to report taps and long presses.
		return true;
	}
	@Override
	public void onLongPress(MotionEvent e) 
	{
		// This gives the same callback and index as a long press on the play button.
		if (m_doubleClickCallBack != null) 
		{
			m_doubleClickCallBack.onClickView(0,m_s32DoubleIndex);
		}
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) 
	{
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) 
	{
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) 
	{
		//单击的 Down 事件或者 Up 事件
		if (m_icallBack != null)
		{
			// A tap on the video reports type 0, the same as the play button outside replay mode.
			m_icallBack.onClickView(0,m_s32SingleIndex);
		}
		return false;
	}
	public boolean onDoubleTapEvent(MotionEvent e)
	{
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{
		return true;
	}
	public void setPtzCtrl(boolean bIsFlag)
	{
		m_bIsCanPtz = bIsFlag;
	}
	public void setPtzCtrl(boolean bIsFlag, int ctrlStep)
	{
		m_bIsCanPtz = bIsFlag;
		if (ctrlStep>0 && ctrlStep<=100) 
		{
			// A percentage is scaled onto MAX_PTZ_STEP: 50 gives 50*5000/100=2500. Values outside
			// 1 to 100 keep the previous step.
			m_s32PtzStep = ctrlStep*MAX_PTZ_STEP/100;
		}
	}
	//UI队列中设置界面
	public void setView(int nShow)
	{
		// Messages come from the handler's pool, and sendToTarget queues them for mHandler. This
		// can be called from any thread, because only the handler thread applies the change.
		Message msg = mHandler.obtainMessage();
		msg.what = nShow;
		msg.sendToTarget();
	}
	//UI队列中设置文本和进度条
	public void setLabel(int nShow,int nNum)
	{
		Message msg = mHandler.obtainMessage();
		msg.what = nShow;
		// arg1 carries the number that the handler formats, such as seconds, a percentage or KB/s.
		msg.arg1 = nNum;
		msg.sendToTarget();
	}
	//计时器
	private void setHiddenTime(int nTime)
	{
		// Any pending task and its timer are cancelled first, so only the most recent delay takes
		// effect.
		if (m_task != null) 
		{
			m_task.cancel();
			m_task = null;
		}
		if (m_timer != null) 
		{
			m_timer.cancel();
			m_timer = null;
		}
		m_task = new HiddenTask();
		// Timer(true) is a daemon timer, so its thread does not keep the process alive.
		m_timer = new Timer(true);
		m_timer.schedule(m_task, nTime);
	}
	private class HiddenTask extends TimerTask
	{
		public HiddenTask()
		{
		}
		@Override
		public void run() 
		{
			// This runs on the timer thread, so the arrows are hidden by posting a code rather
			// than by touching views.
			setView(IMAGE_ALL_GONE);
			if (m_task != null) 
			{
				m_task.cancel();
				m_task = null;
			}
			if (m_timer != null) 
			{
				m_timer.cancel();
				m_timer = null;
			}
		}
	}
	public void destroy()
	{
		m_s32Move = MOVE_NULL;
		// The surface reference is kept after finalClose.
		if (m_fishSurface != null)
		{
			m_fishSurface.finalClose();
		}
	}
	//下载模式
	public void setDownLoadMode()
	{
		// Touches views directly, so it must run on the UI thread. It sets the same state as the
		// DOWNLOAD_MODE message.
		m_layoutTime.setVisibility(View.INVISIBLE);
		m_tvTimeStart.setVisibility(View.GONE);
		m_tvTimeEnd.setText("  0 %");
		m_seekBar.setProgress(0);
		m_textView.setText("");
	}
	//播放文件模式
	public void setPlayFileMode()
	{
		setView(PLAYFILE_MODE);
	}
	//设置ptz
	public void setPtz(int s32Command)
	{
		if (m_fishSurface != null)
		{
			m_fishSurface.setPtz(s32Command);
		}
	}
	//设置ptzEx
	public void setPtzEx(int s32Command,int nPtzStep)
	{
		if (m_fishSurface != null)
		{
			m_fishSurface.setPtzEx(s32Command,nPtzStep);
		}
	}
	//设置ptz步骤
	public void setPtzStep(int nStep)
	{
		m_s32PtzStep = nStep;
	}
	//获取ptz步骤
	public int getPtzStep() 
	{
		return m_s32PtzStep;
	}
	//IVS模式
	public void setIvsMode()
	{
	}
	//判断是否快进
	public boolean isFast()
	{
		return m_fishSurface.isFast();
	}
	//设置快进
	public void setFast()
	{
		if (m_fishSurface != null)
		{
			m_fishSurface.setFast();
		}
	}
	//设置正常播放
	public void setNormal()
	{
		if (m_fishSurface != null)
		{
			m_fishSurface.setNormal();
		}
	}
	//启动回放
	public void startPlayback(String strFileName,int s32Offset)
	{
		// The spinner and button change even when no surface exists.
		setView(PROGRESS_BAR_VISIBLE);
		setView(BUTTON_PLAY_GONE);
		if (m_fishSurface != null)
		{
			m_fishSurface.startPlayback(strFileName,s32Offset);
		}
	}
	//停止回放
	public void stopPlayback()
	{
		if (m_fishSurface != null)
		{
			m_fishSurface.stopPlayback();
		}
		setView(BUTTON_PLAY_VISIBLE);
		setView(PROGRESS_BAR_GONE);
	}
	//设置静音
	public void setSilent(boolean bIsSilent)
	{
		if (m_fishSurface != null)
		{
			m_fishSurface.setSilent(bIsSilent);
		}
	}
	//判断预览是否完成
	public boolean IsPreViewFinished()
	{
		// True once the surface has reported VIDEO_PLAYED since the last startPreRealPlay.
		return m_bIsPreViewFinished;
	}
	//初始化SurfaceView
	public void initSurface()
	{
		// There are three cases: with no surface, one is created, given the net info if set, added
		// and wired to a listener; a surface without a parent is only re-added; a surface that is
		// already attached is left alone.
		if (m_fishSurface == null) 
		{
			m_fishSurface = new FishSurface(m_context);
			if (null != m_stNetInfo)
			{
				m_fishSurface.setNetInfo(m_stNetInfo);
			}
			m_layoutReal.addView(m_fishSurface, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			//回显监听
			m_fishSurface.setVideoListener(new VideoListener() 
			{
			@Override
			public void onVideoCallBack(int s32What, int s32Num) 
			{
				// A finish code also brings back the play button and hides the spinner. It is then
				// posted again through the else branch below, because it is not one of the label
				// codes.
				if (s32What == TEXT_SHOW_FINISH)
				{
					setView(s32What);
					setView(BUTTON_PLAY_VISIBLE);
					setView(PROGRESS_BAR_GONE);
				}
				// These codes carry a number in s32Num and go through setLabel. Every other code
				// is posted without an argument.
				if ((s32What==TEXT_SHOW_SPEED)||(s32What==TEXT_SHOW_DOWNLOAD)||(s32What==TEXT_SHOW_TIME_START)||(s32What==TEXT_SHOW_TIME_END)||(s32What==TIME_SEC_NOW)||(s32What==SEEKBAR_SHOW_TIME_NOW))
				{
					setLabel(s32What, s32Num);
				}
				else
				{
					setView(s32What);
				}
			}
			});
		}
		else if (m_fishSurface.getParent() == null)
		{
			m_layoutReal.addView(m_fishSurface, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}
	//设置时间搜索
	public void setWaitReplayTime(short s16Year,byte s8Mon,byte s8Day,int s32TimeSec)
	{
		initSurface();
		if (m_fishSurface != null)
		{
			// Splits seconds of the day: 3725 gives 1 hour, 2 minutes and 5 seconds.
			int s32Hour = s32TimeSec/3600;//时
			int s32Min = (s32TimeSec-s32Hour*3600)/60;//分
			int s32Sec = s32TimeSec-(s32Hour*3600)-(s32Min*60);
			HashMap<String, String> editMapLabel = new HashMap<String, String>();
			// Each value is built as a type descriptor, then "|", then the value. The date is
			// formatted as a 4-digit year and five 2-digit fields separated by dots, and the
			// channel is the single-click index.
			editMapLabel.put("Ctrl", "TYP,Open|"+0);
			editMapLabel.put("RecordType", "TYP,ALL|"+0);
			editMapLabel.put("DateTime", "DTA,19|"+String.format("%04d.%02d.%02d.%02d.%02d.%02d",s16Year,s8Mon,s8Day,s32Hour,s32Min,s32Sec));
			editMapLabel.put("Ch", "S32,0,65535|"+m_s32SingleIndex);
			m_fishSurface.setWaitReplayTime(editMapLabel);
			m_btnPlay.setVisibility(View.GONE);	
		}
	}
	//停止搜索
	public void stopReplay()
	{
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		// The play button is shown again even when no surface exists.
		editMapLabel.put("Ctrl", "TYP,Close|"+1);
		editMapLabel.put("Ch", "S32,0,65535|"+m_s32SingleIndex);
		if (m_fishSurface != null)
		{
			m_fishSurface.stopTimeBarReplay(editMapLabel);
		}
		setView(BUTTON_PLAY_VISIBLE);
	}
	//设置普通回放
	public void setReplay(boolean bIsbIsFlag)
	{
		m_bIsReplay = bIsbIsFlag;
	}
	//设置进度条显示
	public void setShowProgressBar(boolean bIsbIsFlag)
	{
		if (bIsbIsFlag)
		{
			setView(PROGRESS_BAR_VISIBLE);
		}
		else 
		{
			setView(PROGRESS_BAR_GONE);
		}
	}
	//启动移动线程
	private class TaskMove extends TimerTask
	{
		@Override
		public void run() 
		{
			// Runs on a timer thread. Left moves by a fixed 0.1 each tick.
			if (m_s32Move == MOVE_LEFT)
			{
				m_fishSurface.transByPoint(-0.1f, 0);
			}
			else if (m_s32Move == MOVE_RIGHT)
			{
				// A speed above 1000 is reset to 0.9 and one below 0.11 is raised to 0.11, and
				// each tick then subtracts 0.01. So once the speed reaches the floor, every tick
				// pans by 0.10.
				if (m_fSpeedX > 1000)
				{
					m_fSpeedX = 900/1000f;
				}
				if (m_fSpeedX<110/1000f)
				{
					m_fSpeedX = 110/1000f;
				}
				m_fSpeedX -= 0.01;
                LogUtil.d("fSpeedX = "+m_fSpeedX);	
				m_fishSurface.transByPoint(m_fSpeedX, 0);
			}	
			else 
			{
				// With no direction, the task cancels itself and its timer and clears the moving
				// flag.
				if (m_taskMove != null) 
				{
					m_taskMove.cancel();
					m_taskMove = null;
				}
				if (m_timerMove != null) 
				{
					m_timerMove.cancel();
					m_timerMove = null;
				}
				m_bIsMoving = false;
			}
		}
	}
	//缩放手势监听	
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener 
	{
		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			// Only the latest factor is kept. It is widened away from 1, so 1.05 becomes 1.26 and
			// 0.95 becomes 0.76, while exactly 1 is left as it is.
			m_fScale = detector.getScaleFactor();
			if (m_fScale > 1.0f) 
			{
				m_fScale *= 1.2;
			}
			else if (m_fScale < 1.0f) 
			{
				m_fScale *= 0.8;
			}
			return true;
		}
	}
	//开始移动动画
	private void Move()
	{
		// An animation starts only when the last drag recorded a horizontal direction.
		if (m_s32Move != MOVE_NULL) 
		{
			startAnim();
		}	
	}
	protected void finalize() throws Throwable 
	{
		LogUtil.d("finalize()");
		super.finalize();
	};
	private void startAnim()
	{
		// The speed is made non-negative because the direction comes from m_s32Move, not from the
		// sign.
		if (m_fSpeedX < 0 )
		{
			m_fSpeedX = -m_fSpeedX;
		}
		// The step size falls from speed/5000 to 0. A speed of 2500 starts at 0.5 per update.
		ValueAnimator valAnim=ValueAnimator.ofFloat(m_fSpeedX/5000,0);//上传下传变速参数
		valAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() 
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				// Each update pans by the current value, negated for left, so the steps shrink as
				// the deceleration runs out.
				float val = (Float) animation.getAnimatedValue();
				if (m_s32Move == MOVE_LEFT)
				{
					m_fishSurface.transByPoint(-1*val, 0);
				}
				else if (m_s32Move == MOVE_RIGHT)
				{
					m_fishSurface.transByPoint(val, 0);
				}			
			}			
		});	
		valAnim.addListener(new Animator.AnimatorListener() 
		{
			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The moving flag is cleared only on end. The cancel callback leaves it as it is.
				m_bIsMoving = false;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationStart(Animator animation) {
			}
			
		});
		// A new set replaces the field on every call, and the previous set is not cancelled here.
		m_animatorSet = new AnimatorSet();
		// The cast applies to the speed before doubling: 2500.7 becomes 2500, which gives 5000 ms.
		m_animatorSet.setDuration((long) m_fSpeedX*2);//移动效果长短参数
		m_animatorSet.setInterpolator(new DecelerateInterpolator());
		m_animatorSet.play(valAnim);
		m_animatorSet.start();
	}
	public interface ICallBack
	{
		/**
		 * s32Type is 0 for taps, long presses and play-button clicks outside replay mode, and 1
		 * for play-button clicks in replay mode. s32Index is the value given to setOnClick or
		 * setOnDoubleClick.
		 */
		public void onClickView(int s32Type,int s32Index);
	}
}
