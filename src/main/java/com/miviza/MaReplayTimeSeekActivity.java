/*
 * Plays back recorded video for one device. It asks the device for the recorded time segments of a
 * chosen day, channel and record type, draws them on a TimeBarScaleView, and plays them through a
 * RealView attached to that bar. Each query goes out through NetManageAll.ReqSimpleSet with
 * m_handler. The "GetPlaybackTime" reply goes to processGetTimePlay, which asks again with the
 * next offset until the reported total is reached. The handler is registered in onResume and
 * cleared on leaving. The video view is built in onResume or after the menu dialog is confirmed,
 * and torn down in onStop.
 */
package com.miviza;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.LoadingDialog;
import com.android.SlipButton;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.custom.CustomAlertDialog;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxData;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;
import com.tech.struct.StructReplayTimeLine;
import com.tech.time.ScreenInfo;
import com.android.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.WheelUtil;
import com.view.HorizontalNumPicker;
import com.view.RealView;
import com.view.TimeBarScaleView;

import java.util.Calendar;
import java.util.HashMap;

public class MaReplayTimeSeekActivity extends MaBaseActivity
{
	/**
	 * Besides identifying the class, this string is the tag given to the wake lock built in
	 * onCreate.
	 */
	private final String     						TAG                		= "SmartMonitor_" + getClass().getSimpleName();
	/**
	 * Sent as the command label of every query, and compared with the label of each reply so that
	 * only playback-time replies reach processGetTimePlay.
	 */
	private final static String   					m_strThirdLabelGet 		= "GetPlaybackTime";
	private Context									m_context;
	private WheelUtil 								m_wheelUtil;	
	private HorizontalNumPicker 					m_pickerCh;
	private HorizontalNumPicker 					m_pickerType;
	private SlipButton								m_sbCloud;
	/**
	 * Selected date. The month is kept 1-based (Calendar.MONTH plus one), and every query is
	 * formatted from these three fields.
	 */
	private int										m_s32Year;
	private int										m_s32Month;
	private int										m_s32Day;									
	private RealView		   						m_videoView;
	private LinearLayout 							m_layoutVideo;
	private LinearLayout 							m_layoutCtrl;
	private RelativeLayout 							m_layoutNav;
	private CustomAlertDialog						m_dialogTime;
	private Dialog 									m_winDialog;
	private Button 									m_btnScale;
	private Button 									m_btnCtrl;
	private Button 									m_btnAudio;
	/**
	 * Playback state flipped only by ctrlReplay and forced back to false when the video view is
	 * destroyed.
	 */
	private boolean 								m_bIsPlay;
	private TimeBarScaleView 	  					m_timeBarView;
	private LoadingDialog						    m_dialogWait;
	private PowerManager.WakeLock 					m_wakeLock;
	
	/**
	 * Collects the segment rows of every reply page; total and offset hold the values from the
	 * latest page.
	 */
	private StructMuxList 							m_stMuxList                = new StructMuxList();
	/**
	 * Parameter map reused by every query and cleared before each fill; each value is a type
	 * descriptor, then '|', then the value.
	 */
	private HashMap<String, String>                 m_editMapLabel             = new HashMap<String, String>();
	/**
	 * Timeline model shared with the time bar: the queried date plus the accumulated start and end
	 * pairs of each recorded segment.
	 */
	private StructReplayTimeLine                    m_stReplayTimeLine         = new StructReplayTimeLine();
	
	private String                                  m_strDid;
	private int                                     m_s32Ch                    = 0;
	private int                                     m_s32Type                  = 0;
	/**
	 * Stops createVideoView from adding a second RealView when both onResume and the dialog's OK
	 * call it; destroyVideoView clears it.
	 */
	private boolean									m_bIsVideoViewCreated      = false;

	/**
	 * Created without a Looper, so it runs replies on the thread that built the activity, where
	 * the views can be touched.
	 */
	Handler m_handler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			super.handleMessage(message);
			LogUtil.d("message.what = 0x" + Integer.toHexString(message.what));
			switch(message.what)
			{
				// Code 4660 carries a StructDocument reply; any reply with a label dismisses the
				// wait dialog, but only the playback-time label is parsed and others are dropped.
				case 4660:
				{
					StructDocument stDocument = (StructDocument) message.obj;
					if (stDocument.getLabel() != null)
					{
						if (m_dialogWait != null)
						{
							m_dialogWait.dismiss();
						}
						String labelName = stDocument.getLabel();
						if (labelName.equals(m_strThirdLabelGet))
						{
							processGetTimePlay(stDocument);
						}
					}
					break;
				}
				// Code 1043 carries a ready-made timeline, drawn directly for the current channel
				// without paging.
				case 1043:
				{
					m_dialogWait.dismiss();
					StructReplayTimeLine stReplayTimeLine = (StructReplayTimeLine) message.obj;
					m_timeBarView.setVideoTime(stReplayTimeLine, m_s32Ch);
					break;
				}
				default:
					// 未处理的命令
					break;
			}
		}
	};

	public final View.OnClickListener m_clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch(view.getId())
			{
				case R.id.btn_back:    //返回主菜单
				{
					// The handler is unregistered here and again in finishActivity;
					// m_bIsActivityFinished is a field of the base activity.
					NetManageAll.getSingleton().registerHandler(null);
					m_bIsActivityFinished = true;
					finishActivity();
					break;
				}
				case R.id.btn_menu:
				{
					showDialog();
					break;
				}
				case R.id.btn_ctrl:
				{
					ctrlReplay();
					break;
				}
				case R.id.btn_audio:
				{
					// The icon is changed only when closing or opening the audio reports success,
					// so it keeps showing the real audio state.
					if (m_videoView.isAudio())
					{
						if (m_videoView.closeAudio())
						{
							view.setBackgroundResource(R.drawable.video_volume_open_sel);
						}
					}
					else
					{
						if (m_videoView.openAudio())
						{
							view.setBackgroundResource(R.drawable.video_volume_open);
						}
					}
					break;
				}
				case R.id.btn_shot:
				{
					// In this screen the shot button changes the time bar's scale unit, and the
					// clicked view is passed along.
					if(m_timeBarView != null)
					{
						m_timeBarView.setScaleUnit(view);
					}
					break;
				}
				default:
				{
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		m_context = this;
		// Keeps the screen on while this window is shown; the wake lock acquired in onResume does
		// the same while the activity is resumed.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    setContentView(R.layout.activity_replay_timeseek);
		setBaseTitle(R.string.title_replay);
		changeBackgroundAndText(R.drawable.replay_search, 0);
		ViewUtil.setViewListenerEx(this, R.id.btn_back, m_clickListener);
		m_layoutVideo = (LinearLayout) findViewById(R.id.layout_video);
		m_layoutCtrl = (LinearLayout) findViewById(R.id.layout_ctrl);
		m_layoutNav = (RelativeLayout) findViewById(R.id.layout_title);
		Intent intent = getIntent();
		// Multi-device builds take the device id from the "IT_DID" intent extra; other builds use
		// the logged-in device.
		if(MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV)
		{
			m_strDid = intent.getStringExtra("IT_DID");
		}
		else
		{

			m_strDid = MaApplication.getLoginDid();
		}
		ViewUtil.setViewListenerEx(this, R.id.btn_back, m_clickListener);
		ViewUtil.setViewListenerEx(this, R.id.btn_menu, m_clickListener);
		m_btnScale = ButtonUtil.setButtonListenerEx(this, R.id.btn_shot, m_clickListener);
		m_btnCtrl = ButtonUtil.setButtonListenerEx(this, R.id.btn_ctrl, m_clickListener);
		m_btnAudio = ButtonUtil.setButtonListenerEx(this, R.id.btn_audio, m_clickListener);
		m_timeBarView = (TimeBarScaleView) findViewById(R.id.tbv_time);
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		LayoutInflater inflater = LayoutInflater.from(m_context);
		View timeLayout = inflater.inflate(R.layout.dialog_timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		Calendar calendar = Calendar.getInstance();
		m_s32Year = calendar.get(Calendar.YEAR);
		m_s32Month = calendar.get(Calendar.MONTH) + 1;
		m_s32Day = calendar.get(Calendar.DATE);
		// Starts the first query for today's recordings at offset 0. The timeline date is set and
		// the bar drawn at once, so the bar shows the right day before any segment arrives.
		if (m_editMapLabel != null)
		{
			m_editMapLabel.clear();
			m_editMapLabel.put("Date", "DAT,10|" + String.format("%04d.%02d.%02d", m_s32Year, m_s32Month, m_s32Day));
			m_editMapLabel.put("Ch", "S32,0,65535|" + m_s32Ch);
			m_editMapLabel.put("RecordType", "TYP,ALL|" + m_s32Type);
			m_editMapLabel.put("Offset", "S32,0,65535|" + 0);
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", m_strThirdLabelGet, m_editMapLabel, R.array.GetPlaybackTimeLabel);
			m_stReplayTimeLine.setYear(m_s32Year);
			m_stReplayTimeLine.setMon(m_s32Month);
			m_stReplayTimeLine.setDay(m_s32Day);
			m_timeBarView.setVideoTime(m_stReplayTimeLine, m_s32Ch);    
		}
		// Paired with acquire in onResume and release in onStop; both check isHeld so repeated
		// resume and stop calls stay balanced.
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		m_wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, TAG);
	}

	/**
	 * Playback is driven through the time bar, which holds the video view handed to it in
	 * createVideoView; the button icon then shows the next action.
	 */
	private void ctrlReplay()
	{
		if (m_bIsPlay)
		{
			m_timeBarView.stop();
			m_bIsPlay = false;
			m_btnCtrl.setBackgroundResource(R.drawable.replay_play);
		}
		else
		{
			m_timeBarView.play();
			m_bIsPlay = true;
			m_btnCtrl.setBackgroundResource(R.drawable.replay_stop);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))   //判断是否点击返回
		{
			// Only the first press of Back acts, so a held key does not run finishActivity again.
			finishActivity();
		}
		return false;
	}

	public void finishActivity()
	{
		// Replay is stopped before the handler is unregistered and the activity finishes; the
		// slide animation is applied after finish.
		if(m_videoView != null)	
		{
			m_videoView.stopReplay();
		}
		NetManageAll.getSingleton().registerHandler(null);
		finish();
		this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Registered again on every resume, because leaving the activity sets the shared handler
		// to null.
		NetManageAll.getSingleton().registerHandler(m_handler);
		createVideoView();
		if (m_wakeLock != null && !m_wakeLock.isHeld())
		{
			m_wakeLock.acquire();
		}
	}
	
	private void createVideoView()
	{
		// Builds a RealView in replay mode with no progress bar or border. Both click kinds from
		// its callback toggle playback, and its net info carries only the device id.
		if (!m_bIsVideoViewCreated)
		{
			m_videoView = new RealView(this);
			m_videoView.setShowProgressBar(false);
			m_videoView.setShowBorder(false);
			m_videoView.setReplay(true);
			m_videoView.setOnClick(new RealView.ICallBack()
			{
				@Override
				public void onClickView(int s32What, int s32Num)
				{
					switch(s32What)
					{
						case 0:
						{
							ctrlReplay();
							break;
						}
						case 1:
						{
							ctrlReplay();
							break;
						}
						default:
							break;
					}
				}
			}, m_s32Ch);
			StructNetInfo stNetInfo = new StructNetInfo();
			stNetInfo.setDid(m_strDid);
			m_videoView.setNetInfo(stNetInfo);
			// The time bar must get the view before the timeline, so that seeking on the bar can
			// drive playback of this view.
			m_timeBarView.setVideoView(m_videoView);
			m_timeBarView.setVideoTime(m_stReplayTimeLine, m_s32Ch);
			m_layoutVideo.addView(m_videoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));	
			m_bIsVideoViewCreated = true;
		}
	}
	
	private void destroyVideoView()
	{
		if(m_videoView != null)
		{
			// Replay is stopped before the view is removed and destroyed, then the button and bar
			// are reset, so the next createVideoView starts from a clean state.
			if (m_videoView.isPlay())
			{
				m_videoView.stopReplay();
			}	
		}
		if(m_layoutVideo.getChildCount() > 0)
		{
			m_layoutVideo.removeView(m_videoView);
		}
		if (m_videoView != null)
		{
			m_videoView.destroy();
			m_videoView = null;
			m_bIsPlay = false;
			m_btnCtrl.setBackgroundResource(R.drawable.replay_play);
		}
		m_timeBarView.reset();
		m_bIsVideoViewCreated = false;
	}
	
	@Override
	protected void onStop()
	{
		LogUtil.d("onStop()");
		// Tearing the view down on stop pairs with createVideoView in onResume, so each return to
		// the screen builds a new RealView.
		destroyVideoView();
		if (m_wakeLock != null && m_wakeLock.isHeld())
		{
			m_wakeLock.release();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		Log.d("TAG", "onDestory()");
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)//当屏幕旋转时此方法会被调用
	{
		// In landscape the control and title bars are hidden so the video can take the screen; any
		// other orientation shows them again.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			// 切换为横屏了。
			LogUtil.d("onConfigurationChanged() orientation_landscape");
			m_layoutCtrl.setVisibility(View.GONE);
			m_layoutNav.setVisibility(View.GONE);
		}
		else
		{
			LogUtil.d("onConfigurationChanged() orientation_portrait");
			m_layoutCtrl.setVisibility(View.VISIBLE);
			m_layoutNav.setVisibility(View.VISIBLE);
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Parses one reply page. Date sets the timeline date when it yields three numbers. Total,
	 * Offset and Ln default to 0 when absent. Each row with both Ts and Te adds one segment; rows
	 * missing either are skipped.
	 */
	private void processGetTimePlay(StructDocument stDocument)
	{
		StructMuxData stMuxData = XmlDevice.parseMuxDataFour(stDocument.getDocument(), "Client", m_strThirdLabelGet);
		if (stMuxData != null)
		{
			int s32Total = 0;
			int s32Offset = 0;
			int s32Ln = 0;
			if (stMuxData.getMapLabel() != null)
			{
				HashMap<String, String> hmData = stMuxData.getMapLabel();
				if (hmData.containsKey("Date") && hmData.get("Date") != null)
				{
					int[] dataArray = XmlDevice.getStrXmlDate(hmData.get("Date"));
					if (dataArray != null && dataArray.length == 3)
					{
						m_stReplayTimeLine.setYear(dataArray[0]);
						m_stReplayTimeLine.setMon(dataArray[1]);
						m_stReplayTimeLine.setDay(dataArray[2]);
					}
				}
				if (hmData.containsKey("Total") && hmData.get("Total") != null)
				{
					s32Total = XmlDevice.getS32Value(hmData.get("Total"));
				}
				if (hmData.containsKey("Offset") && hmData.get("Offset") != null)
				{
					s32Offset = XmlDevice.getS32Value(hmData.get("Offset"));
				}
				if (hmData.containsKey("Ln") && hmData.get("Ln") != null)
				{
					s32Ln = XmlDevice.getS32Value(hmData.get("Ln"));
				}
			}
			if (stMuxData.getMuxList() != null)
			{
				StructMuxList stTmpList = stMuxData.getMuxList();
				for (int i = 0; i < stTmpList.getLabelData().size(); i++)
				{
					HashMap<String, String> m_mapLabel = stTmpList.getLabelData().get(i);
					if (m_mapLabel != null)
					{
						if (m_mapLabel.containsKey("Ts") && m_mapLabel.containsKey("Te") && m_mapLabel.get("Ts") != null && m_mapLabel.get("Te") != null)
						{
							m_stReplayTimeLine.addReplayTimeLine(XmlDevice.getS32Value(m_mapLabel.get("Ts")), XmlDevice.getS32Value(m_mapLabel.get("Te")));
						}
					}
				}
			}
			if (stMuxData.getMuxList() != null)
			{
				m_stMuxList.getLabelData().addAll(stMuxData.getMuxList().getLabelData());
			}
			m_stMuxList.setTotal(s32Total);
			m_stMuxList.setOffset(s32Offset);
			// Paging example: with Total 45 and Ln 20, offsets 0, 20 and 40 are requested. After
			// the page at 40, 40 + 20 = 60 is not below 45, so the query ends.
			int s32NextOffset = s32Offset + s32Ln;
			if (s32NextOffset < s32Total)
			{
				// 发送新的命令请求，得到新的数据段
				if (m_editMapLabel != null)
				{
					// The follow-up request repeats the selected date, channel and type, changing
					// only Offset, so every page belongs to the same query.
					m_editMapLabel.clear();
					m_editMapLabel.put("Date", "DAT,10|" + String.format("%04d.%02d.%02d", m_s32Year, m_s32Month, m_s32Day));
					m_editMapLabel.put("Ch", "S32,0,65535|" + m_s32Ch);
					m_editMapLabel.put("RecordType", "TYP,ALL|" + m_s32Type);
					m_editMapLabel.put("Offset", "S32,0,65535|" + s32NextOffset);
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", m_strThirdLabelGet, m_editMapLabel, R.array.GetPlaybackTimeLabel);
				}
			}
			else
			{
				// Last page: the wait dialog closes, and the bar is drawn from the collected
				// segments, or reset when the day has none.
				m_dialogWait.dismiss();
				if(m_stReplayTimeLine.getListTime().size() > 0)
				{
					m_timeBarView.setVideoTime(m_stReplayTimeLine, m_s32Ch);	      //更新播放时间段
				}
				else
				{
					m_timeBarView.reset();
				}
			}
		}
	}

	/**
	 * Builds a fresh dialog on each call. The channel picker is sized from the device's video
	 * channel count, or 1 when the device is unknown, and the type picker is filled from the
	 * search-type array.
	 */
	void showDialog()
	{
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_replay, null);
		RelativeLayout layoutCloud = (RelativeLayout) dialogView.findViewById(R.id.layout_cloud);
		m_sbCloud = (SlipButton) dialogView.findViewById(R.id.sb_cloud);
		layoutCloud.setVisibility(View.GONE);
		m_pickerCh = (HorizontalNumPicker) dialogView.findViewById(R.id.hnp_channel);
		StructP2pDevInfo stDev = NetManageAll.getSingleton().getP2pDevInfo(m_strDid);
		if (stDev != null)
		{
			m_pickerCh.setChannel(stDev.getVideoCh());
		}
		else
		{
			m_pickerCh.setChannel(1);
		}
		m_pickerType = (HorizontalNumPicker) dialogView.findViewById(R.id.hnp_type);
		String[] arrayType = getResources().getStringArray(R.array.PlayBackSearchType);
		m_pickerType.setText(arrayType);
		m_wheelUtil = new WheelUtil(dialogView);
		// The picker is given the month minus one, while the value from getMonth is stored
		// unchanged as the 1-based month.
		m_wheelUtil.initDateTimePicker(m_s32Year, m_s32Month - 1, m_s32Day);//初始化控件
		Button btnOk = (Button) dialogView.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Old segments are cleared first, so the new day's results are not merged with
				// those of the previous query.
				m_stReplayTimeLine.getListTime().clear();

				m_s32Year =  m_wheelUtil.getYear();
				m_s32Month =  m_wheelUtil.getMonth();
				m_s32Day =  m_wheelUtil.getDay();
				m_s32Ch = m_pickerCh.getNum();
				m_s32Type = m_pickerType.getNum();
				m_winDialog.dismiss();
				if (m_editMapLabel != null)
				{
					m_editMapLabel.clear();
					m_editMapLabel.put("Date", "DAT,10|" + String.format("%04d.%02d.%02d", m_s32Year, m_s32Month, m_s32Day));
					m_editMapLabel.put("Ch", "S32,0,65535|" + m_s32Ch);
					m_editMapLabel.put("RecordType", "TYP,ALL|" + m_s32Type);
					m_editMapLabel.put("Offset", "S32,0,65535|" + 0);
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", m_strThirdLabelGet, m_editMapLabel, R.array.GetPlaybackTimeLabel);
					m_stReplayTimeLine.setYear(m_s32Year);
					m_stReplayTimeLine.setMon(m_s32Month);
					m_stReplayTimeLine.setDay(m_s32Day);
					m_timeBarView.setVideoTime(m_stReplayTimeLine, m_s32Ch);
				}
				// Builds the video view again only if onStop destroyed it; otherwise the created
				// flag makes this a no-op.
				createVideoView();
			}
		});
		Button btnNo = (Button) dialogView.findViewById(R.id.btn_no);
		btnNo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_winDialog.dismiss();
			}
		});
		// The dialog field is set before show, so the OK and Cancel listeners, which run only on a
		// click, always find it assigned.
		m_winDialog = new Dialog(m_context, R.style.myDialogTheme);
		m_winDialog.setContentView(dialogView);
		m_winDialog.show();
	}

}
