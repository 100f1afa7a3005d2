/*
 * Shows live video for an alarm: one RealView per channel of the device named by the intent (or
 * the logged-in device) is hosted in a multi-channel or a single-channel fragment, while an alarm
 * sound plays and the screen is held bright. onCreate reads the channel count and device type.
 * onResume builds the views, matches the layout to the orientation and starts channel 0 a second
 * later. onStop stops playback, frees the views on a timer thread and releases the wake lock.
 * Button, tab, seek bar and sensor callbacks forward to whichever fragment m_bIsMultiMode marks as
 * current, so that flag must match the fragment placed in R.id.layout_video.
 */
package com.miviza;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.adapter.AdapterMenuText;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseFragmentActivity;
import com.ixlalia.R;
import com.tech.custom.CallBackResultListener;
import com.tech.custom.SlidingTabView;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.LogUtil;
import com.tech.util.SystemResourceUtil;
import com.tech.util.ViewUtil;
import com.view.RealView;
import com.view.RealView.ICallBack;
import com.view.TalkBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MaAlarmVideoManageMultiDevActivity extends MaBaseFragmentActivity implements SensorEventListener
{
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

	/**
	 * One view per channel, indexed by channel number; removeVideoView sets this to null before
	 * the views are destroyed.
	 */
	private RealView[] m_realView = null;
	private TalkBack m_talkBack = null;
	private int m_s32Chs = 0;
	/**
	 * Volume setting carried from one fragment to the other when the view switches; it starts at
	 * -1.
	 */
	private int m_s32VolumeNum = -1;
	/**
	 * True while the multi-channel fragment is shown; every forwarding callback branches on it.
	 */
	private boolean m_bIsMultiMode = true;
	private LinearLayout m_layoutVideoBlock;
	private LinearLayout m_layoutCtrlBlock;
	private boolean m_bIsVideoViewCreated = false;
	private SlidingTabView m_slidingTabView;
	private RelativeLayout m_layoutMode = null;
	private View m_layoutHead;
	private LinearLayout m_layoutPtzTime;
	/**
	 * Tracks landscape orientation, not a separate state: changeOrientation and
	 * onConfigurationChanged set it from the configuration.
	 */
	private boolean m_bIsFullScreen = false;
	private Button m_btnModeShotScreen;
	private Button m_btnEdit;
	private Button m_btnModeRecord;
	private Button m_btnModePtz;
	private Button m_btnModeFullScreen;
	private Button m_btnAudio;
	private boolean m_bIsPtzCtrl = false;
	private int m_s32PtzSpeedPercent;
	private SeekBar m_sbPtzPercent;
	private TextView m_tvPtzPercent;
	private PopupWindow m_popupEdit;
	private Context m_context;
	private ListView m_lvMenu;
	/**
	 * Set for devices of type 3; a single-view layout for such a device gets an initial
	 * onClickView(0, 0, 0) in createVideoView.
	 */
	private boolean m_bIsDoorBell = false;

	private String[] m_arrayDataMenu;
	private AdapterMenuText m_adapterMenu;
	private FragmentMore m_fragmentMore;
	private FragmentTalk m_fragmentTalk;

	/**
	 * The pending hide of the mode bar and its timer; setHiddenTime replaces them together under
	 * the activity lock.
	 */
	private HiddenTask m_task;
	private Timer m_timer;
	/**
	 * Channel and time of the last tap, used by onOnePressed to detect a second tap.
	 */
	private int m_s32TapCh;
	private long m_s64TapPressedTime = 0;
	/**
	 * Read from IT_DESTROY, and true when the extra is absent; when set, leaving the screen opens
	 * MaMainTabActivity before finishing.
	 */
	private boolean m_bIsDestroy;
	private PowerManager.WakeLock m_wakeLock;
	private String m_strDid;
	private SensorManager m_sensorManager;
	private Sensor m_sensor;
	private float m_fX;
	private float m_fY;
	private MaDevSingleRealFragMent m_realIndexSingleFragment;
	private MaDevMultiRealFragMent m_realIndexMutilFragment;

	/**
	 * Daemon timer that destroys the released RealViews shortly after onStop.
	 */
	private Timer m_timerDelayStop;

	private List<Drawable> m_listDrawables = null;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LogUtil.d("onCreate()");
		m_context = this;

		setContentView(R.layout.activity_ma_video_manage_multi_dev);
		m_layoutHead = super.findViewById(R.id.title_layout);
		m_layoutVideoBlock = (LinearLayout) super.findViewById(R.id.layout_video_block);
		m_layoutCtrlBlock = (LinearLayout) super.findViewById(R.id.layout_ctrl_block);
		m_layoutMode = (RelativeLayout) super.findViewById(R.id.layout_mode);
		m_layoutPtzTime = (LinearLayout) super.findViewById(R.id.layout_ptz_time);
		m_slidingTabView = (SlidingTabView) super.findViewById(R.id.tab_ctrl);
		// A limit of 5 is above the two pages, so both tab fragments stay alive and the result
		// callback can update m_fragmentTalk icons at any time.
		m_slidingTabView.getViewPager().setOffscreenPageLimit(5);

		m_sbPtzPercent = (SeekBar) super.findViewById(R.id.sb_percent);
		m_tvPtzPercent = (TextView) super.findViewById(R.id.tv_percent);
		// Initial PTZ speed; the label reads "20%" and the seek bar starts at 20.
		m_s32PtzSpeedPercent = 20;
		m_tvPtzPercent.setText(String.format("%d%%", m_s32PtzSpeedPercent));
		m_sbPtzPercent.setProgress(m_s32PtzSpeedPercent);
		m_sbPtzPercent.setOnSeekBarChangeListener(m_seekBarChangeListener);

		m_fragmentTalk = new FragmentTalk();
		m_fragmentTalk.setOnClickListener(m_callbackTalkFragment);

		m_fragmentMore = new FragmentMore();
		m_fragmentMore.setOnClickListener(m_callbackMoreFragment);

		List<Fragment> listFragments = new ArrayList<Fragment>();
		listFragments.add(m_fragmentTalk);
		listFragments.add(m_fragmentMore);

		List<String> listTitles = new ArrayList<String>();
		listTitles.add(super.getString(R.string.video_talkback));
		listTitles.add(super.getString(R.string.video_more));

		m_slidingTabView.setTabTextColor(Color.parseColor("#585858"));
		m_slidingTabView.setTabSelectColor(Color.parseColor("#16a8ff"));
		m_slidingTabView.setBackgroundColor(super.getResources().getColor(R.color.bottom_bg));
		// Two drawables per tab, in the same order as the titles and fragments.
		m_listDrawables = new ArrayList<Drawable>();
		m_listDrawables.add(super.getResources().getDrawable(R.drawable.video_talkback));
		m_listDrawables.add(super.getResources().getDrawable(R.drawable.video_talkback_sel));
		m_listDrawables.add(super.getResources().getDrawable(R.drawable.video_more));
		m_listDrawables.add(super.getResources().getDrawable(R.drawable.video_more_sel));
		m_slidingTabView.addItemViews(listTitles, listFragments, m_listDrawables);
		m_slidingTabView.setTabPadding(2, 2, 2, 2);

		ViewUtil.setViewListener(this, R.id.btn_audio, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.btn_stopVideo, m_onClickListener);
		m_btnModeShotScreen = (Button) ViewUtil.setViewListener(this, R.id.btn_mode_shotscreen, m_onClickListener);
		m_btnModeRecord = (Button) ViewUtil.setViewListener(this, R.id.btn_mode_record, m_onClickListener);
		m_btnModePtz = (Button) ViewUtil.setViewListener(this, R.id.btn_mode_ptz, m_onClickListener);
		m_btnModeFullScreen = (Button) ViewUtil.setViewListener(this, R.id.btn_fullscreen, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.btn_back, m_onClickListener);
		m_btnEdit = (Button) ViewUtil.setViewListener(this, R.id.btn_menu, m_onClickListener);
		m_btnEdit.setText(super.getString(R.string.all_silence));
		Intent intent = getIntent();
		m_bIsDestroy = intent.getBooleanExtra("IT_DESTROY", true);
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV)
		{
			m_strDid = intent.getStringExtra("IT_DID");
			LogUtil.d("onCreate(): " + m_strDid);
			StructP2pDevInfo stDev = NetManageAll.getSingleton().getP2pDevInfo(m_strDid);
			if (stDev != null)
			{
				LogUtil.i("stDev:" + stDev);
				m_s32Chs = stDev.getVideoCh();

				// Device type 3 is marked as a doorbell; other types leave the flag false.
				if(stDev.getDevType() == 3)
				{
					m_bIsDoorBell = true;
				}
			}
		} else
		{
			m_s32Chs = NetManageAll.getSingleton().getCh();
			m_strDid = MaApplication.getLoginDid();
		}
		// A device that reports no channels is treated as having one, so createVideoView always
		// builds at least one view.
		if (m_s32Chs == 0)
		{
			LogUtil.e("m_s32Chs == 0, m_strDid:" + m_strDid);
			m_s32Chs = 1;
		}

		// The listener is registered in onResume and removed in onStop.
		m_sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		m_sensor = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// The sound starts only here, while onPause stops it, so returning to this screen does not
		// replay it.
		playAlarmAudio();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		LogUtil.d("onResume()");
		// Raised while the screen is in front and cleared in onPause.
		MaApplication.setIsAlarming(true);
		createVideoView();
		// onConfigurationChanged only fires for changes the activity handles itself, so the layout
		// is matched to the current orientation on every resume.
		changeOrientation();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Keeps the screen bright while the alarm video is shown. The lock is created once,
		// acquired on resume and released in onStop.
		if (m_wakeLock == null)
		{
			m_wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
		}
		if (m_wakeLock != null)
		{
			if (!m_wakeLock.isHeld())
			{
				m_wakeLock.acquire();
			}
		}
		m_sensorManager.registerListener(this, m_sensor, SensorManager.SENSOR_DELAY_NORMAL);
		// Only channel 0 is started, one second after the views are built.
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				// The views may already have been released if the activity was stopped in the meantime
				if (m_realView != null && m_realView[0] != null)
				{
					m_realView[0].startRealPlay();
				}
			}
		}, 1000);
	}

	@Override
	protected void onPause()
	{
		// Cleared before super.onPause so the alarm flag and sound end as soon as the screen
		// leaves the front.
		MaApplication.setIsAlarming(false);
		stopAlarmAudio();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		LogUtil.d("onStop()");
		// Must run before the wake lock is released so playback stops while the screen is still
		// held.
		removeVideoView();
		m_sensorManager.unregisterListener(this);
		if (m_wakeLock != null)
		{
			if (m_wakeLock.isHeld())
			{
				m_wakeLock.release();
			}
		}
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		LogUtil.d("onDestory()");
		m_sensorManager.unregisterListener(this);
		super.onDestroy();
	}

	private void createVideoView()
	{
		// Remembers the mode in effect before a rebuild; a rebuild that lands in another mode is
		// switched back through changeFragment.
		boolean bWasMultiMode = m_bIsMultiMode;
		if (!m_bIsVideoViewCreated)
		{
			LogUtil.e("m_s32Chs:" + m_s32Chs);
			if (m_s32Chs > 0)
			{
				m_realView = new RealView[m_s32Chs];
				int i;
				// Each view gets the same device id and its own channel index, 0 to m_s32Chs - 1.
				for (i = 0; i < m_s32Chs; i++)
				{
					m_realView[i] = new RealView(this);
					StructNetInfo stNetInfo = new StructNetInfo();
					stNetInfo.setDid(m_strDid);
					stNetInfo.setCh(i);
					m_realView[i].setNetInfo(stNetInfo);
				}
				for (i = 0; i < m_s32Chs; i++)
				{
					// A tap that onOnePressed counts as a second tap switches the layout and is
					// not forwarded; any other tap shows the mode bar and goes to the current
					// fragment.
					m_realView[i].setOnClick(new ICallBack()
					{
						@Override
						public void onClickView(int s32What, int s32Num)
						{
							if (!onOnePressed(s32Num))
							{
								showModeBar();
								if (m_bIsMultiMode)
								{
									m_realIndexMutilFragment.onClickView(s32What, s32Num, 0);
								} else
								{
									m_realIndexSingleFragment.onClickView(s32What, s32Num, 0);
								}
							}
						}
					}, i);
				}
				m_talkBack = new TalkBack(this);

				m_realIndexMutilFragment = new MaDevMultiRealFragMent();
				m_realIndexMutilFragment.setDeviceId(m_strDid);
				m_realIndexSingleFragment = new MaDevSingleRealFragMent();
				m_realIndexSingleFragment.setDeviceId(m_strDid);

				m_realIndexSingleFragment.setCallBackListener(m_callBackResultListener);
				m_realIndexMutilFragment.setCallBackListener(m_callBackResultListener);

				// More than one channel starts in the multi view; exactly one starts in the single
				// view and locks it there through m_bIsOnlyOneCh.
				if (m_s32Chs > 1)
				{
					m_realIndexMutilFragment.setReal(m_realView, 0);
					m_realIndexMutilFragment.setSelect(0);
					m_realIndexMutilFragment.setTalkBack(m_talkBack, m_s32VolumeNum);
					getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, m_realIndexMutilFragment).commit();
					m_bIsMultiMode = true;
				} else if (m_s32Chs == 1)
				{
					m_realIndexSingleFragment.setReal(m_realView, 0);
					m_realIndexSingleFragment.setSelect(0);
					m_realIndexSingleFragment.setTalkBack(m_talkBack, m_s32VolumeNum);
					m_realIndexSingleFragment.setTalkBackNetInfo();
					getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, m_realIndexSingleFragment).commit();
					m_bIsMultiMode = false;
					m_bIsOnlyOneCh = true;
				}

				m_layoutMode.setVisibility(View.VISIBLE);
				// The mode bar hides itself 5000 ms after the views are built.
				setHiddenTime(5000);
				m_bIsVideoViewCreated = true;
			}
		} else
		{
			LogUtil.e("createVideoView() m_bIsVideoViewCreated");
		}
		// Views rebuilt after a stop go back to the mode shown before it, carrying over the
		// selection that setStop() returns; the first open keeps the view just built. A resume
		// that built nothing keeps the view it has.
		m_bIsPtzCtrl = false;
		m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
		m_layoutPtzTime.setVisibility(View.GONE);
		m_slidingTabView.setVisibility(View.VISIBLE);

		if(m_bIsDoorBell && !m_bIsMultiMode)
		{
			m_realIndexSingleFragment.onClickView(0, 0, 0);
		}
		if (m_bIsMultiMode != bWasMultiMode)
		{
			changeFragment();
		}
	}

	private void removeVideoView()
	{
		if (m_s32Chs > 0)
		{

			if (m_realView != null)
			{
				for (int i = 0; i < m_s32Chs; i++)
				{

					if (m_realView[i] != null)
					{
						// Playback is stopped at once on the main thread; only the destroy calls
						// are deferred.
						if (m_realView[i].isPlay())
						{
							m_realView[i].stopPlayReal();
						}
					}
				}
				if (m_timerDelayStop != null)
				{
					m_timerDelayStop.cancel();
				}
				// The array is detached so later callers see null while the timer still holds the
				// views to destroy.
				final RealView[] realViews = m_realView;
				m_realView = null;
				m_timerDelayStop = new Timer(true);
				m_timerDelayStop.schedule(new TimerTask()
				{
					@Override
					public void run()
					{

						if (realViews != null)
						{
							// m_s32Chs is fixed in onCreate, so it matches the length of the array
							// built in createVideoView.
							for (int i = 0; i < m_s32Chs; i++)
							{
								if (realViews[i] != null)
								{
									realViews[i].destroy();
								}
								// The field was already cleared on the main thread, so the
								// delayed start in onResume sees null.
								realViews[i] = null;

							}
						}

					}
				}, 10);
			}
		}
		if (m_talkBack != null)
		{
			if (m_talkBack.isPlay())
			{
				m_talkBack.stop();
			}
		}
		// Cleared so the next onResume builds a fresh set of views.
		m_bIsVideoViewCreated = false;
	}

	private void changeOrientation()
	{
		// Landscape hides the title and control blocks and shows the shot and record buttons;
		// portrait does the reverse.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			LogUtil.d("onConfigurationChanged() orientation_landscape");
			m_layoutHead.setVisibility(View.GONE);
			m_layoutCtrlBlock.setVisibility(View.GONE);
			m_btnModeShotScreen.setVisibility(View.VISIBLE);
			m_btnModeRecord.setVisibility(View.VISIBLE);
			m_btnModeFullScreen.setBackgroundResource(R.drawable.video_mode_default_srceen);
			m_bIsFullScreen = true;
		} else
		{
			LogUtil.d("onConfigurationChanged() orientation_portrait");
			m_layoutHead.setVisibility(View.VISIBLE);
			m_layoutCtrlBlock.setVisibility(View.VISIBLE);
			m_btnModeShotScreen.setVisibility(View.GONE);
			m_btnModeRecord.setVisibility(View.GONE);
			m_btnModeFullScreen.setBackgroundResource(R.drawable.video_mode_fullscreen);
			m_bIsFullScreen = false;
		}
	}


	/**
	 * Once set for a one-channel device, changeFragment returns at once and the single view stays.
	 */
	private boolean m_bIsOnlyOneCh = false;

	/**
	 * Swaps the shown fragment and flips m_bIsMultiMode. The outgoing fragment's volume and the
	 * selection returned by its setStop are handed to the incoming fragment along with the same
	 * views and talkback.
	 */
	void changeFragment()
	{
		if (!m_bIsMultiMode)
		{
			if (m_bIsOnlyOneCh)
				return;
			m_s32VolumeNum = m_realIndexSingleFragment.getVolumeNum();
			int s32Select = m_realIndexSingleFragment.setStop();
			m_realIndexMutilFragment.setReal(m_realView, 0);
			m_realIndexMutilFragment.setSelect(s32Select);
			m_realIndexMutilFragment.setTalkBack(m_talkBack, m_s32VolumeNum);
			// commitAllowingStateLoss does not throw if the activity state has already been saved,
			// as it can be during a resume.
			getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, m_realIndexMutilFragment).commitAllowingStateLoss();

			// PTZ works only in the single view, so leaving it turns the panel off and restores
			// the tabs.
			if (m_bIsPtzCtrl)
			{
				m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
				m_layoutPtzTime.setVisibility(View.GONE);
				m_slidingTabView.setVisibility(View.VISIBLE);
				m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
				m_bIsPtzCtrl = false;
			}
		} else
		{
			m_s32VolumeNum = m_realIndexMutilFragment.getVolumeNum();
			int s32Select = m_realIndexMutilFragment.setStop();
			m_realIndexSingleFragment.setReal(m_realView, 0);
			m_realIndexSingleFragment.setSelect(s32Select);
			m_realIndexSingleFragment.setTalkBack(m_talkBack, m_s32VolumeNum);
			getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, m_realIndexSingleFragment).commitAllowingStateLoss();
		}
		m_bIsMultiMode = !m_bIsMultiMode;
	}

	/**
	 * Toggles the PTZ panel; the portrait and landscape branches run the same steps. Turning it on
	 * is refused in the multi view, so m_bIsPtzCtrl stays false there; turning it off tells the
	 * single fragment only when that fragment is shown.
	 */
	private void displayPtzView()
	{
		if (!m_bIsFullScreen)
		{
			if (m_bIsPtzCtrl)
			{
				m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
				if (!m_bIsMultiMode)
				{
					m_realIndexSingleFragment.setPtzCtrl(false, m_s32PtzSpeedPercent);
				}
				m_layoutPtzTime.setVisibility(View.GONE);
				m_slidingTabView.setVisibility(View.VISIBLE);
				m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
			} else
			{
				if (m_bIsMultiMode)
				{
					return;
				}
				m_realIndexSingleFragment.setPtzCtrl(true, m_s32PtzSpeedPercent);
				m_slidingTabView.setVisibility(View.GONE);
				setAnimation(m_layoutPtzTime, R.anim.fade_into);
				m_layoutPtzTime.setVisibility(View.VISIBLE);
				m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz_desel);

			}
			m_bIsPtzCtrl = !m_bIsPtzCtrl;
		} else
		{
			if (m_bIsPtzCtrl)
			{
				m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
				if (!m_bIsMultiMode)
				{
					m_realIndexSingleFragment.setPtzCtrl(false, m_s32PtzSpeedPercent);
				}
				m_layoutPtzTime.setVisibility(View.GONE);
				m_slidingTabView.setVisibility(View.VISIBLE);
				m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
			} else
			{
				if (m_bIsMultiMode)
				{
					return;
				}
				m_realIndexSingleFragment.setPtzCtrl(true, m_s32PtzSpeedPercent);
				m_slidingTabView.setVisibility(View.GONE);
				setAnimation(m_layoutPtzTime, R.anim.fade_into);
				m_layoutPtzTime.setVisibility(View.VISIBLE);
				m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz_desel);
			}
			m_bIsPtzCtrl = !m_bIsPtzCtrl;
		}
	}

	/**
	 * Sends a PTZ command to whichever fragment is current.
	 */
	public void setPtzCtrl(int ptzCmd)
	{

		if (!m_bIsMultiMode)
		{
			m_realIndexSingleFragment.setPtzCtrl(ptzCmd);
		} else
		{
			m_realIndexMutilFragment.setPtzCtrl(ptzCmd);
		}
	}

	/**
	 * Builds the popup list, where position 0 opens replay and position 1 opens video download,
	 * each for m_strDid.
	 */
	private void initPopupMenuWindow()
	{
		View localView;
		localView = getLayoutInflater().inflate(R.layout.popup_edit_menu, null);
		m_lvMenu = (ListView) localView.findViewById(R.id.popup_edit_area_listview);
		SimpleAdapter adapter = new SimpleAdapter(m_context, getPopupWindowData(), R.layout.item_right_top_menu, new String[] { "text" },
				new int[] { R.id.tv_name });
		m_lvMenu.setAdapter(adapter);
		m_lvMenu.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id)
			{
				if (m_popupEdit != null)
				{
					m_popupEdit.dismiss();
				}
				Intent intent = new Intent();
				switch (s32Position)
				{
				case 0:
					intent.setClass(m_context, MaReplayTimeSeekActivity.class);
					intent.putExtra("IT_DID", m_strDid);
					startActivity(intent);
					break;
				case 1:
					intent.setClass(m_context, SingleVideoDownloadActivity.class);
					intent.putExtra("IT_DID", m_strDid);
					startActivity(intent);
					break;
				}
			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The popup is a third of the screen width; a 1080-pixel-wide display gives 360.
		int width = dm.widthPixels / 3;
		m_popupEdit = new PopupWindow(localView, width, LayoutParams.WRAP_CONTENT);
		m_popupEdit.setFocusable(true);
		// A measure spec of 0 is UNSPECIFIED, letting the content take its natural size.
		m_popupEdit.getContentView().measure(0, 0);
		LinearLayout layout = (LinearLayout) localView.findViewById(R.id.layout_menu);
		m_popupEdit.update();
		m_popupEdit.setOutsideTouchable(true);
		m_popupEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_blockbg_normal_selectlist));
	}

	/**
	 * One map per label under the key "text", which the adapter binds to R.id.tv_name.
	 */
	private List<Map<String, String>> getPopupWindowData()
	{
		String str[] = { getString(R.string.title_replay), getString(R.string.title_download_video) };
		List<Map<String, String>> localArrayList = new ArrayList<Map<String, String>>();
		Map<String, String> localHashMap = new HashMap<String, String>();
		for (int i = 0; i < str.length; i++)
		{
			localHashMap = new HashMap<String, String>();
			localHashMap.put("text", str[i]);
			localArrayList.add(localHashMap);
		}
		return localArrayList;
	}

	/**
	 * Routes the screen's buttons: media actions go to the current fragment, and the menu button,
	 * labelled as silence, only stops the alarm sound.
	 */
	OnClickListener m_onClickListener = new OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			int s32Id = view.getId();
			Intent intent = new Intent();
			switch (s32Id)
			{
			case R.id.btn_back:
				if (m_bIsDestroy)
				{
					intent.setClass(m_context, MaMainTabActivity.class);
					startActivity(intent);
					finish();
				} else
				{
					// This path clears the network handler and marks the activity finished instead
					// of opening the main tab screen.
					NetManageAll.getSingleton().registerHandler(null);
					m_bIsActivityFinished = true;
					finish();
				}
				MaAlarmVideoManageMultiDevActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.btn_menu:
				stopAlarmAudio();
				break;
			case R.id.btn_talk:
				if (m_bIsMultiMode)
				{
					m_realIndexMutilFragment.clickTalkBack();
				} else
				{
					m_realIndexSingleFragment.clickTalkBack();
				}
				break;
			case R.id.btn_audio:
				if (m_bIsMultiMode)
				{
					m_realIndexMutilFragment.clickAudio();
				} else
				{
					m_realIndexSingleFragment.clickAudio();
				}
				break;
			case R.id.btn_stopVideo:
				if (m_bIsMultiMode)
				{
					m_realIndexMutilFragment.stopVideo();
				} else
				{
					m_realIndexSingleFragment.stopVideo();
				}
				break;
			case R.id.btn_mode_ptz:
				displayPtzView();
				break;
			case R.id.btn_pic_screen:
			case R.id.btn_mode_shotscreen:
				if (m_bIsMultiMode)
				{
					m_realIndexMutilFragment.shotSreen();
				} else
				{
					m_realIndexSingleFragment.shotSreen();
				}
				break;
			case R.id.btn_playback:
			case R.id.btn_mode_record:
				if (m_bIsMultiMode)
				{
					m_realIndexMutilFragment.recordVideo();
				} else
				{
					m_realIndexSingleFragment.recordVideo();
				}
				break;
			// Requests the opposite sensor orientation; the resulting configuration change updates
			// m_bIsFullScreen.
			case R.id.btn_fullscreen:
				if (m_bIsFullScreen)
				{
					MaAlarmVideoManageMultiDevActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				} else
				{
					MaAlarmVideoManageMultiDevActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}
				break;
			}
		}
	};

	/**
	 * Built on the main thread with the activity, so HiddenTask, which runs on a Timer thread,
	 * hides the mode bar through it.
	 */
	Handler m_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			m_layoutMode.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	};

	/**
	 * Hides the mode bar once its delay ends, then clears itself and its timer.
	 */
	private class HiddenTask extends TimerTask
	{

		@Override
		public void run()
		{
			synchronized (MaAlarmVideoManageMultiDevActivity.this)
			{
				// A task that setHiddenTime has already replaced does nothing, so only the latest
				// delay hides the bar.
				if (m_task != this)
				{
					return;
				}
				m_handler.sendMessage(new Message());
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
	}

	/**
	 * Restarts the hide countdown: the old task and timer are cancelled and a new daemon timer
	 * runs a fresh task after s32Time ms.
	 */
	private synchronized void setHiddenTime(int s32Time)
	{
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
		m_timer = new Timer(true);
		m_timer.schedule(m_task, s32Time);
	}

	/**
	 * Shows the mode bar and hides it again 5000 ms after this call.
	 */
	void showModeBar()
	{

		m_layoutMode.setVisibility(View.VISIBLE);
		setHiddenTime(5000);
	}

	// A second tap on the same channel within 800 ms switches between single and multi view
	public boolean onOnePressed(int s32Num)
	{
		boolean bIsDoubleClick = false;
		// With a last tap at t = 1000 on channel 2, a tap on channel 2 at t = 1500 is within 1800
		// and switches the view, while a tap at t = 2000 only records a new start time.
		if (System.currentTimeMillis() > m_s64TapPressedTime + 800)
		{
			m_s64TapPressedTime = System.currentTimeMillis();
			m_s32TapCh = s32Num;
		} else if (System.currentTimeMillis() <= m_s64TapPressedTime + 800)
		{
			if (m_s32TapCh == s32Num)
			{
				changeFragment();
				bIsDoubleClick = true;
			}
		}
		return bIsDoubleClick;
	}

	/**
	 * Loads the animation resource and starts it on the given view.
	 */
	private void setAnimation(View v, int s32AnimationId)
	{
		Animation anim = AnimationUtils.loadAnimation(this, s32AnimationId);
		v.startAnimation(anim);
	}

	public void stopAlarmAudio()
	{
		 SystemResourceUtil.stopPlaySound();
	}

	/**
	 * Starts the alarm sound and asks for the screen to be unlocked.
	 */
	public void playAlarmAudio()
	{
		SystemResourceUtil.startPlayAlarmSound();
		SystemResourceUtil.reqScreenUnlock();
	}


	private SeekBar.OnSeekBarChangeListener m_seekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
	{

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int s32Progress, boolean fromUser)
		{
			// The new speed is kept for the next time PTZ is enabled and shown as a percentage; in
			// the single view it is also sent at once.
			m_s32PtzSpeedPercent = s32Progress;
			m_tvPtzPercent.setText(String.format("%d%%", m_s32PtzSpeedPercent));

			if (!m_bIsMultiMode)
			{
				m_realIndexSingleFragment.setPtzCtrl(true, m_s32PtzSpeedPercent);
			}
		}
	};



	/**
	 * Command 1 toggles talkback and command 0 toggles audio on the current fragment; the
	 * fragment's result is returned to the tab.
	 */
	FragmentTalk.OnClickListener m_callbackTalkFragment = new FragmentTalk.OnClickListener()
	{

		@Override
		public boolean onClickCmd(int s32Cmd)
		{
			boolean bIsClick = false;
			if (s32Cmd == 1)
			{
				if (m_bIsMultiMode)
				{
					bIsClick = m_realIndexMutilFragment.clickTalkBack();
				} else
				{
					bIsClick = m_realIndexSingleFragment.clickTalkBack();
				}
			} else if (s32Cmd == 0)
			{
				if (m_bIsMultiMode)
				{
					bIsClick = m_realIndexMutilFragment.clickAudio();
				} else
				{
					bIsClick = m_realIndexSingleFragment.clickAudio();
				}
			}
			return bIsClick;
		}
	};

	/**
	 * Command 0 records and command 1 takes a screenshot on the current fragment; it always
	 * returns false.
	 */
	FragmentMore.OnClickListener m_callbackMoreFragment = new FragmentMore.OnClickListener()
	{

		@Override
		public boolean onClickCmd(int s32Cmd)
		{
			if (s32Cmd == 0)
			{
				if (m_bIsMultiMode)
				{
					m_realIndexMutilFragment.recordVideo();
				} else
				{
					m_realIndexSingleFragment.recordVideo();
				}
			} else if (s32Cmd == 1)
			{
				if (m_bIsMultiMode)
				{
					m_realIndexMutilFragment.shotSreen();
				} else
				{
					m_realIndexSingleFragment.shotSreen();
				}
			}
			return false;
		}
	};

	/**
	 * The video fragments report by string; the two known strings turn off the matching icon on
	 * the talk tab, and the result is always 0.
	 */
	CallBackResultListener m_callBackResultListener = new CallBackResultListener()
	{

		@Override
		public int onResultCallBack(int s32What, int s32Num, String str)
		{
			if(str.equals("CloseAudioIcon"))
			{
				m_fragmentTalk.setAudioOn(false);
			}
			if(str.equals("CloseTalkbackIcon"))
			{
				m_fragmentTalk.setTalkBackOn(false);
			}
			return 0;
		}
	};


	/**
	 * Gravity along x reaching 7 means the phone is held sideways, and y reaching 8 means upright;
	 * for example x = -8.5 gives 8.5, which requests status 1.
	 */
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		m_fX = event.values[0];
		m_fY = event.values[1];
		if (Math.abs(m_fX) >= 7)
		{
			setSensorOrientation(1);

		} else if (m_fY >= 8)
		{
			setSensorOrientation(0);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	/**
	 * Status 1 in portrait, or status 0 in landscape, hands orientation back to the sensor so the
	 * screen can rotate; other combinations change nothing.
	 */
	public void setSensorOrientation(int s32Status)
	{
		if (s32Status == 1)
		{
			if (!m_bIsFullScreen)
			{
				MaAlarmVideoManageMultiDevActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		} else if (s32Status == 0)
		{
			if (m_bIsFullScreen)
			{
				MaAlarmVideoManageMultiDevActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}
	}

	/**
	 * Same layout switch as changeOrientation, driven by the new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			m_layoutHead.setVisibility(View.GONE);
			m_layoutCtrlBlock.setVisibility(View.GONE);
			m_btnModeShotScreen.setVisibility(View.VISIBLE);
			m_btnModeRecord.setVisibility(View.VISIBLE);
			m_btnModeFullScreen.setBackgroundResource(R.drawable.video_mode_default_srceen);
			m_bIsFullScreen = true;
		} else
		{
			m_layoutHead.setVisibility(View.VISIBLE);
			m_layoutCtrlBlock.setVisibility(View.VISIBLE);
			m_btnModeShotScreen.setVisibility(View.GONE);
			m_btnModeRecord.setVisibility(View.GONE);
			m_btnModeFullScreen.setBackgroundResource(R.drawable.video_mode_fullscreen);
			m_bIsFullScreen = false;
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Acts only on the first back press, with a repeat count of 0, so holding the key does not
	 * finish the screen again; it stops the sound and finishes, opening the main tab screen first
	 * when m_bIsDestroy is set.
	 */
	@Override
	public boolean onKeyDown(int s32KeyCode, KeyEvent event)
	{
		if (s32KeyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			if (m_bIsDestroy)
			{
				Intent intent = new Intent(this, MaMainTabActivity.class);
				startActivity(intent);
				stopAlarmAudio();
				finish();
			} else
			{
				stopAlarmAudio();
				finish();
			}
			MaAlarmVideoManageMultiDevActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}
		return false;
	}
}
