/*
 * Shows live video from one device's channels with controls for talkback, audio, recording,
 * screenshots, PTZ and full screen. onCreate builds the layout and the two control tabs, and reads
 * the channel count and device id either from the intent's device info or from the logged-in
 * device. Each onResume builds one RealView per channel and places either the multi-channel or the
 * single-channel fragment in layout_video. onStop stops playback and destroys those views on a
 * timer thread, so the next resume builds them again. The m_bIsMultiMode flag decides which
 * fragment receives each command from the buttons, the tab fragments and the PTZ seek bar.
 * Accelerometer readings and configuration changes switch between the portrait layout and the
 * landscape full-screen layout.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.tech.util.ViewUtil;
import com.view.RealView;
import com.view.TalkBack;
import com.view.TalkBackDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements SensorEventListener so that accelerometer readings, which arrive between onResume and
 * onStop, can ask for a sensor-driven rotation.
 */
public class MaVideoManageMultiDevActivity extends MaBaseFragmentActivity implements SensorEventListener {
	/**
	 * Used here as the wake lock tag.
	 */
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	private boolean m_bIsDestroy;
	private Context m_context;
	private View m_layoutHead;
	private LinearLayout m_layoutVideoBlock;
	private LinearLayout m_layoutCtrlBlock;
	private FrameLayout m_flCtrl;
	private View m_view;
	private RelativeLayout m_layoutMode;
	private SlidingTabView m_slidingTabView;
	private FragmentTalk m_fragmentTalk;
	private FragmentMore m_fragmentMore;
	private Button m_btnAudio;
	private Button m_btnEdit;
	private Button m_btnModeShotScreen;
	private Button m_btnModeRecord;
	private Button m_btnModePtz;
	private Button m_btnModeFullScreen;
	/**
	 * One RealView per channel, indexed by channel number. It is null until the first
	 * createVideoView, and null again once removeVideoView hands the array to the delayed destroy
	 * task.
	 */
	private RealView[] m_realView = null;
	/**
	 * Zero means createVideoView builds no views, no talkback and no fragment.
	 */
	private int m_s32Chs = 0;
	private Timer m_timerDelayStop;
	private MaDevMultiRealFragMent m_realIndexMutilFragment;
	private MaDevSingleRealFragMent m_realIndexSingleFragment;
	/**
	 * Starts at -1. Each fragment switch reads it from the outgoing fragment and passes it to the
	 * incoming one through setTalkBack.
	 */
	private int m_s32VolumeNum = -1;
	private PopupWindow m_popupEdit;
	private ListView m_lvMenu;
	private String[] m_arrayDataMenu;
	private AdapterMenuText m_adapterMenu;
	/**
	 * Starts true. Only createVideoView and changeFragment change it.
	 */
	private boolean m_bIsMultiMode = true;
	private PowerManager.WakeLock m_wakeLock;
	private Timer m_timer;
	private HiddenTask m_task;
	/**
	 * Stops repeated resumes from rebuilding views until removeVideoView clears it in onStop.
	 */
	private boolean m_bIsVideoViewCreated = false;
	private String m_strDid;
	private SensorManager m_sensorManager;
	private float m_fX, m_fY;
	private Sensor m_sensor;
	private LinearLayout m_layoutPtzTime;
	private boolean m_bIsFullScreen = false;
	private boolean m_bIsPtzCtrl = false;
	private SeekBar m_sbPtzPercent;
	private TextView m_tvPtzPercent;
	private int m_s32PtzSpeedPercent;
	/**
	 * Set when the device has exactly one channel, so that changeFragment never leaves the single
	 * view.
	 */
	private boolean m_bIsOnlyOneCh = false;
	private boolean m_bIsDoorBell = false;
	/**
	 * Time and channel of the last first tap, read by onOnePressed to detect a double tap.
	 */
	private long m_s64TapPressedTime = 0;
	private int m_s32TapCh;
	public boolean m_bIsOpenAudio;
	private List<Drawable> m_listDrawables = null;

	/**
	 * Wires the views, tabs and listeners and reads the device. Video views and both video
	 * fragments are created later, in createVideoView during onResume.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Translucent status bar
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		LogUtil.d("onCreate()");
		m_context = this;
		setContentView(R.layout.activity_ma_video_manage_multi_dev);

		// The title is set only when the layout contains a title view.
		if (findViewById(R.id.tv_title_public) != null)
		{
			((TextView) findViewById(R.id.tv_title_public)).setText(R.string.title_video);
		}
		m_layoutHead = findViewById(R.id.title_layout);
		m_layoutVideoBlock = (LinearLayout) findViewById(R.id.layout_video_block);
		m_layoutCtrlBlock = (LinearLayout) findViewById(R.id.layout_ctrl_block);
		m_flCtrl = (FrameLayout) findViewById(R.id.fl_ctrl);
		m_view = findViewById(R.id.view_head);
		m_layoutMode = (RelativeLayout) findViewById(R.id.layout_mode);
		m_layoutPtzTime = (LinearLayout) findViewById(R.id.layout_ptz_time);

		m_slidingTabView = (SlidingTabView) findViewById(R.id.tab_ctrl);
		// Keeps both tab pages retained by the pager, so switching tabs does not recreate the talk
		// or more fragment.
		m_slidingTabView.getViewPager().setOffscreenPageLimit(5);
		m_sbPtzPercent = (SeekBar) findViewById(R.id.sb_percent);
		m_tvPtzPercent = (TextView) findViewById(R.id.tv_percent);
		m_s32PtzSpeedPercent = 20;
		m_tvPtzPercent.setText(String.format("%d%%", m_s32PtzSpeedPercent));
		// Progress is set before the listener is attached so onProgressChanged does not fire now,
		// while the single fragment it would call does not exist yet.
		m_sbPtzPercent.setProgress(m_s32PtzSpeedPercent);
		m_sbPtzPercent.setOnSeekBarChangeListener(m_seekBarChangeListener);
		m_fragmentTalk = new FragmentTalk();
		m_fragmentTalk.setOnClickListener(m_callbackTalkFragment);
		m_fragmentMore = new FragmentMore();
		m_fragmentMore.setOnClickListener(m_callbackMoreFragment);
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(m_fragmentTalk);
		fragments.add(m_fragmentMore);
		List<String> titles = new ArrayList<String>();
		titles.add(getString(R.string.video_talkback));
		titles.add(getString(R.string.video_more));
		m_slidingTabView.setTabTextColor(Color.parseColor("#585858"));
		m_slidingTabView.setTabSelectColor(Color.parseColor("#16a8ff"));
		m_slidingTabView.setBackgroundColor(getResources().getColor(R.color.bottom_bg));
		// Two drawables per tab, normal then selected, in the same order as the titles and
		// fragments.
		m_listDrawables = new ArrayList<Drawable>();

		m_listDrawables.add(getResources().getDrawable(R.drawable.video_talkback));
		m_listDrawables.add(getResources().getDrawable(R.drawable.video_talkback_sel));
		m_listDrawables.add(getResources().getDrawable(R.drawable.video_more));
		m_listDrawables.add(getResources().getDrawable(R.drawable.video_more_sel));
		m_slidingTabView.addItemViews(titles, fragments, m_listDrawables);
		m_slidingTabView.setTabPadding(2, 2, 2, 2);

		ViewUtil.setViewListener(this, R.id.btn_audio, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.btn_stopVideo, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);

		m_btnModeShotScreen = (Button) ViewUtil.setViewListener(this, R.id.btn_mode_shotscreen, m_onClickListener);
		m_btnModeRecord = (Button) ViewUtil.setViewListener(this, R.id.btn_mode_record, m_onClickListener);
		m_btnModePtz = (Button) ViewUtil.setViewListener(this, R.id.btn_mode_ptz, m_onClickListener);
		m_btnModeFullScreen = (Button) ViewUtil.setViewListener(this, R.id.btn_fullscreen, m_onClickListener);

		ViewUtil.setViewListener(this, R.id.btn_back, m_onClickListener);
		m_btnEdit = (Button) ViewUtil.setViewListener(this, R.id.btn_menu, m_onClickListener);
		// The menu button opens the popup with replay and download entries, not an edit menu.
		m_btnEdit.setText(R.string.all_replay);
		initPopupMenuWindow();

		Intent intent = getIntent();
		// For the multi-device version, the device id comes from the "IT_DID" extra and the
		// channel count from that device's info. If that info is null, the count stays 0 and no
		// video is built.
		if(MaApplication.getVersionType()==MaApplication.VERSION_MULTI_DEV){
			m_strDid = intent.getStringExtra("IT_DID");
			StructP2pDevInfo stDev = NetManageAll.getSingleton().getP2pDevInfo(m_strDid);
			if (stDev != null)
			{
				m_s32Chs = stDev.getVideoCh();
				// device type 3: doorbell
				if (stDev.getDevType() == 3)
				{
					m_bIsDoorBell = true;
				}
			}
		}else{
			// Otherwise the channel count comes from NetManageAll and the device is the logged-in
			// one.
			m_s32Chs = NetManageAll.getSingleton().getCh();
			m_strDid=MaApplication.getLoginDid();
		}


		// The listener is registered in onResume and unregistered in onStop.
		m_sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		m_sensor = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// Shown only while the talk button is held down.
		m_dialogWait = new TalkBackDialog(this);
		m_dialogWait.setText(R.string.video_start_talkback);

		Button btnTalkback = (Button) findViewById(R.id.btn_talk);
		// Press silences talkback and shows the dialog; release or cancel undoes both. Returning
		// false leaves the event to the button's normal handling.
		btnTalkback.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					m_talkBack.setSilent(true);
					m_dialogWait.show();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					m_talkBack.setSilent(false);
					m_dialogWait.dismiss();
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * changeOrientation runs after the views are built, so the layout matches the current
	 * orientation even when no configuration change arrives.
	 */
	protected void onResume() {
		super.onResume();
		LogUtil.d("onResume()");
		createVideoView();
		changeOrientation();
		// The wake lock is created once, acquired on resume and released in onStop, keeping the
		// screen bright while video is shown.
		if (null == m_wakeLock) {
			m_wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
		}
		if (null != m_wakeLock) {
			if (false == m_wakeLock.isHeld()) {
				m_wakeLock.acquire();
			}
		}
		// Registered on every resume and unregistered in onStop.
		m_sensorManager.registerListener(this, m_sensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * Playback is torn down before super.onStop, so the views are stopped while the activity is
	 * still valid.
	 */
	protected void onStop() {
		LogUtil.d("onStop()");
		removeVideoView();
		m_sensorManager.unregisterListener(this);
		if (null != m_wakeLock) {
			if (m_wakeLock.isHeld()) {
				m_wakeLock.release();
			}
		}
		super.onStop();
	}

	protected void onDestroy() {
		LogUtil.d("onDestory()");
		// onStop has already unregistered the listener; this covers a destroy reached without that
		// path.
		m_sensorManager.unregisterListener(this);
		super.onDestroy();
	}

	/**
	 * Builds the channel views, the talkback and both fragments once per resume cycle, then resets
	 * PTZ mode. For example, 4 channels give 4 RealViews with channels 0 to 3 and the multi
	 * fragment with channel 0 selected. 1 channel gives the single fragment and sets
	 * m_bIsOnlyOneCh.
	 */
	private void createVideoView() {
		// Mode before building, compared at the end to restore the view that was showing before a
		// stop.
		boolean bWasMultiMode = m_bIsMultiMode;
		if (!m_bIsVideoViewCreated && m_s32Chs > 0) {

			m_realView = new RealView[m_s32Chs];
			for (int i = 0; i < m_s32Chs; i++) {
				m_realView[i] = new RealView(this);
				StructNetInfo stNetInfo = new StructNetInfo();
				stNetInfo.setDid(m_strDid);
				stNetInfo.setCh(i);
				m_realView[i].setNetInfo(stNetInfo);
			}
			// A tap first goes to onOnePressed. If it was not the second tap of a double tap, the
			// mode bar is shown again and the tap is forwarded to the fragment on screen with its
			// channel number.
			for (int i = 0; i < m_s32Chs; i++) {
				m_realView[i].setOnClick(new RealView.ICallBack() {
					@Override
					public void onClickView(int s32What, int s32Num) {
						boolean bResult = onOnePressed(s32Num);
						if (!bResult) {

							showModeBar();
							if (m_bIsMultiMode) {
								m_realIndexMutilFragment.onClickView(s32What, s32Num, 0);
							} else {

								m_realIndexSingleFragment.onClickView(s32What, s32Num, 0);
							}
						}
					}
				}, i);
			}
			// One TalkBack per device; its net info carries the device id but no channel.
			m_talkBack = new TalkBack(this);
			StructNetInfo stNetInfo = new StructNetInfo();
			stNetInfo.setDid(m_strDid);

			m_talkBack.setNetInfo(stNetInfo);
			m_realIndexMutilFragment = new MaDevMultiRealFragMent();
			m_realIndexMutilFragment.setDeviceId(m_strDid);
			m_realIndexSingleFragment = new MaDevSingleRealFragMent();
			m_realIndexSingleFragment.setDeviceId(m_strDid);
			// Both fragments report icon-off events through the same listener, so the talk tab
			// icons stay in step whichever view is showing.
			m_realIndexSingleFragment.setCallBackListener(m_callBackResultListener);
			m_realIndexMutilFragment.setCallBackListener(m_callBackResultListener);
			m_fragmentTalk.setTalkBack(m_talkBack);
			if (m_s32Chs > 1) {
				m_realIndexMutilFragment.setReal(m_realView, 0);
				m_realIndexMutilFragment.setSelect(0);
				m_realIndexMutilFragment.setTalkBack(m_talkBack, m_s32VolumeNum);
				getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, m_realIndexMutilFragment).commit();
				m_bIsMultiMode = true;
			} else if (m_s32Chs == 1) {
				m_realIndexSingleFragment.setReal(m_realView, 0);
				m_realIndexSingleFragment.setSelect(0);
				m_realIndexSingleFragment.setTalkBack(m_talkBack, m_s32VolumeNum);
				m_realIndexSingleFragment.setTalkBackNetInfo();
				getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, m_realIndexSingleFragment).commit();
				m_bIsMultiMode = false;
				m_bIsOnlyOneCh = true;
			}
			m_layoutMode.setVisibility(View.VISIBLE);
			// The mode bar appears and hides itself after 5 seconds unless a tap restarts the
			// countdown.
			setHiddenTime(5000);
			m_bIsVideoViewCreated = true;
		}
		// Every resume starts with PTZ mode off, its speed bar hidden and the tabs visible,
		// whatever state existed before the stop.
		m_bIsPtzCtrl = false;
		m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
		m_layoutPtzTime.setVisibility(View.GONE);
		m_slidingTabView.setVisibility(View.VISIBLE);

		// A doorbell in single view gets a click on channel 0 at once, without waiting for a tap.
		if (m_bIsDoorBell && !m_bIsMultiMode) {
			m_realIndexSingleFragment.onClickView(0, 0, 0);
		}
		// Views rebuilt after a stop go back to the mode shown before it; the first open keeps the
		// view just built. A resume that built nothing keeps the view it has.
		if (m_bIsMultiMode != bWasMultiMode) {
			changeFragment();
		}
	}

	/**
	 * Stops each playing channel now, then destroys the views on a daemon timer thread 10 ms
	 * later. Talkback is stopped and the built flag cleared so the next resume builds a fresh set.
	 */
	private void removeVideoView() {
		if (m_s32Chs > 0 && m_realView != null) {
			for (int i = 0; i < m_s32Chs; i++) {
				if (m_realView[i] != null && m_realView[i].isPlay()) {
					m_realView[i].stopPlayReal();
				}
			}
			// A destroy timer still pending from an earlier stop is cancelled before a new one is
			// scheduled.
			if (m_timerDelayStop != null)
			{
				m_timerDelayStop.cancel();
			}
			// The task works on its own reference because the field is cleared at once for the
			// next createVideoView.
			final RealView[] realViews = m_realView;
			m_realView = null;
			m_timerDelayStop = new Timer(true);
			m_timerDelayStop.schedule(new TimerTask() {
				@Override
				public void run() {
					if (realViews != null) {
						// The loop bound is read from m_s32Chs when the task runs, not when it is
						// scheduled.
						for (int i = 0; i < m_s32Chs; i++) {
							if (realViews[i] != null)
							{
								realViews[i].destroy();
							}
							realViews[i] = null;
						}
					}
				}
			}, 10);
		}
		if (m_talkBack != null) {
			if (m_talkBack.isPlay()) {
				m_talkBack.stop();
			}
		}
		m_bIsVideoViewCreated = false;
	}

	/**
	 * Makes the same layout switch as onConfigurationChanged but leaves the window's full-screen
	 * flag alone. Landscape hides the header, control block, head view and control frame and shows
	 * the screenshot and record buttons; portrait reverses this.
	 */
	private void changeOrientation() {
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LogUtil.d("onConfigurationChanged() orientation_landscape");
			m_layoutHead.setVisibility(View.GONE);
			m_layoutCtrlBlock.setVisibility(View.GONE);
			m_view.setVisibility(View.GONE);
			m_flCtrl.setVisibility(View.GONE);
			m_btnModeShotScreen.setVisibility(View.VISIBLE);
			m_btnModeRecord.setVisibility(View.VISIBLE);
			m_btnModeFullScreen.setBackgroundResource(R.drawable.video_mode_default_srceen);
			m_bIsFullScreen = true;
		}
		else {
			LogUtil.d("onConfigurationChanged() orientation_portrait");
			m_layoutHead.setVisibility(View.VISIBLE);
			m_layoutCtrlBlock.setVisibility(View.VISIBLE);
			m_view.setVisibility(View.VISIBLE);
			m_flCtrl.setVisibility(View.VISIBLE);
			m_btnModeShotScreen.setVisibility(View.GONE);
			m_btnModeRecord.setVisibility(View.GONE);
			m_btnModeFullScreen.setBackgroundResource(R.drawable.video_mode_fullscreen);
			m_bIsFullScreen = false;
		}
	}

	/**
	 * Swaps between the single and multi fragments. The outgoing fragment's volume and the channel
	 * returned by its setStop are handed to the incoming one. commitAllowingStateLoss lets the
	 * swap go ahead even after the activity state has been saved.
	 */
	void changeFragment() {
		if (!m_bIsMultiMode) {
			// On a one-channel device it returns before the flag flips, so the mode stays single.
			if (m_bIsOnlyOneCh) {
				return;
			}

			m_s32VolumeNum = m_realIndexSingleFragment.getVolumeNum();
			int s32Select = m_realIndexSingleFragment.setStop();
			m_realIndexMutilFragment.setReal(m_realView, 0);
			m_realIndexMutilFragment.setSelect(s32Select);
			m_realIndexMutilFragment.setTalkBack(m_talkBack, m_s32VolumeNum);
			getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, m_realIndexMutilFragment)
					.commitAllowingStateLoss();
			// Leaving the single view also ends PTZ mode, since PTZ can only be entered in single
			// view.
			if (m_bIsPtzCtrl) {
				m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
				m_layoutPtzTime.setVisibility(View.GONE);
				m_slidingTabView.setVisibility(View.VISIBLE);
				m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
				m_bIsPtzCtrl = false;
			}

		} else {
			m_s32VolumeNum = m_realIndexMutilFragment.getVolumeNum();
			int s32Select = m_realIndexMutilFragment.setStop();
			m_realIndexSingleFragment.setReal(m_realView, 0);
			m_realIndexSingleFragment.setSelect(s32Select);
			m_realIndexSingleFragment.setTalkBack(m_talkBack, m_s32VolumeNum);
			getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, m_realIndexSingleFragment)
					.commitAllowingStateLoss();

		}
		m_bIsMultiMode = (m_bIsMultiMode) ? false : true;
	}

	/**
	 * Toggles PTZ mode. Entering is allowed only in single view: multi view returns without
	 * toggling. Entering enables PTZ on the single fragment at the current speed, hides the tabs
	 * and fades in the speed bar; leaving reverses this. The full-screen and portrait branches run
	 * the same steps.
	 */
	private void displayPtzView() {
		if (!m_bIsFullScreen) {
			if (m_bIsPtzCtrl) {
				m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
				if (!m_bIsMultiMode) {
					m_realIndexSingleFragment.setPtzCtrl(false, m_s32PtzSpeedPercent);
				}
				m_layoutPtzTime.setVisibility(View.GONE);
				m_slidingTabView.setVisibility(View.VISIBLE);
				m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
			} else {
				if (m_bIsMultiMode) {
					return;
				}
				m_realIndexSingleFragment.setPtzCtrl(true, m_s32PtzSpeedPercent);
				m_slidingTabView.setVisibility(View.GONE);
				setAnimation(m_layoutPtzTime, R.anim.fade_into);
				m_layoutPtzTime.setVisibility(View.VISIBLE);
				m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz_desel);
			}
			m_bIsPtzCtrl = m_bIsPtzCtrl ? false : true;
		} else {
			if (m_bIsPtzCtrl) {
				m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
				if (!m_bIsMultiMode) {
					m_realIndexSingleFragment.setPtzCtrl(false, m_s32PtzSpeedPercent);
				}
				m_layoutPtzTime.setVisibility(View.GONE);
				m_slidingTabView.setVisibility(View.VISIBLE);
				m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
			} else {
				if (m_bIsMultiMode) {
					return;
				}
				m_realIndexSingleFragment.setPtzCtrl(true, m_s32PtzSpeedPercent);
				m_slidingTabView.setVisibility(View.GONE);
				setAnimation(m_layoutPtzTime, R.anim.fade_into);
				m_layoutPtzTime.setVisibility(View.VISIBLE);
				m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz_desel);
			}
			m_bIsPtzCtrl = m_bIsPtzCtrl ? false : true;
		}
	}

	/**
	 * Sends a PTZ command to whichever fragment is on screen.
	 */
	public void setPtzCtrl(int ptzCmd) {
		if (!m_bIsMultiMode) {
			m_realIndexSingleFragment.setPtzCtrl(ptzCmd);
		} else {
			m_realIndexMutilFragment.setPtzCtrl(ptzCmd);
		}
	}

	/**
	 * Builds the popup menu once in onCreate. Position 0 opens time-based replay and position 1
	 * opens video download, both for m_strDid. The popup is a third of the screen width, for
	 * example 360 px on a 1080 px wide display.
	 */
	private void initPopupMenuWindow() {
		// 浮动菜单的布局
		View view = getLayoutInflater().inflate(R.layout.popup_edit_menu, null);
		m_lvMenu = (ListView) view.findViewById(R.id.popup_edit_area_listview);
		final SimpleAdapter adapter = new SimpleAdapter(m_context, getPopupWindowData(), R.layout.item_right_top_menu, new String[] { "text" },
				new int[] { R.id.tv_name });
		m_lvMenu.setAdapter(adapter);
		m_lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
				// The menu is closed before the new screen starts.
				if (m_popupEdit != null) {
					m_popupEdit.dismiss();
				}
				Intent intent = new Intent();
				switch (s32Position) {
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
				default:
					break;
				}
			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels / 3;
		m_popupEdit = new PopupWindow(view, width, LinearLayout.LayoutParams.WRAP_CONTENT);
		m_popupEdit.setFocusable(true);
		// measure(0, 0) passes UNSPECIFIED specs, so the content measures at its natural size.
		m_popupEdit.getContentView().measure(0, 0);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_menu);

		m_popupEdit.update();
		// With the background set below, a touch outside the popup closes it.
		m_popupEdit.setOutsideTouchable(true);

		m_popupEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_blockbg_normal_selectlist));

	}

	/**
	 * Makes one map per entry under the key "text", which matches the adapter's from-key. The list
	 * order fixes the positions handled in the item click switch.
	 */
	private List<Map<String, String>> getPopupWindowData() {
		String[] menuNameArray = { getString(R.string.title_replay), getString(R.string.title_download_video) };
		List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < menuNameArray.length; i++) {
			map = new HashMap<String, String>();
			map.put("text", menuNameArray[i]);
			listData.add(map);
		}
		return listData;
	}

	/**
	 * Cancels any pending hide and starts a new one-shot countdown, so each call restarts it. For
	 * example, calls at 0 s and 3 s with 5000 hide the bar at 8 s. It is synchronized because
	 * HiddenTask reads and clears the same fields on the timer thread.
	 */
	private synchronized void setHiddenTime(int s32Time) {
		if (m_task != null) {
			m_task.cancel();
			m_task = null;
		}
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
		m_task = new HiddenTask();
		m_timer = new Timer(true);
		m_timer.schedule(m_task, s32Time);
	}

	void showModeBar() {
		m_layoutMode.setVisibility(View.VISIBLE);
		setHiddenTime(5000);
	}

	/**
	 * Runs on the timer thread. A task replaced by a newer setHiddenTime sees m_task is not itself
	 * and returns without hiding. The current task posts to m_handler so the view change happens
	 * on the main thread, then clears the fields.
	 */
	private class HiddenTask extends TimerTask {
		@Override
		public void run() {
			synchronized (MaVideoManageMultiDevActivity.this) {
				if (m_task != this) {
					return;
				}
				m_handler.sendMessage(new Message());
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
	 * Returns true only for a second tap on the same channel within 800 ms, after switching the
	 * fragment. For example, a tap on channel 2 at t=1000 is stored; channel 2 again at t=1500
	 * switches views. Channel 3 at t=1500 matches neither branch, keeps the stored tap and returns
	 * false. A successful double tap does not reset the stored time, so a third tap within 800 ms
	 * of the first switches again.
	 */
	public boolean onOnePressed(int s32Num) {
		boolean bResult = false;
		if (System.currentTimeMillis() > m_s64TapPressedTime + 800) {
			m_s64TapPressedTime = System.currentTimeMillis();
			m_s32TapCh = s32Num;
		} else if (!(System.currentTimeMillis() > m_s64TapPressedTime + 800) && m_s32TapCh == s32Num) {
			// double tap on the same channel switches between single and multi view
			changeFragment();
			bResult = true;

		}
		return bResult;
	}

	private void setAnimation(View view, int s32What) {
		Animation anim = AnimationUtils.loadAnimation(this, s32What);
		view.startAnimation(anim);

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Values are accelerometer readings in m/s². |x| >= 7 means the device lies on its side
		// and asks for landscape; otherwise y >= 8 means upright and asks for portrait. For
		// example, x=8.5 asks for landscape, x=2 with y=9.3 asks for portrait, and x=5 with y=6
		// asks for nothing.
		m_fX = event.values[0];
		m_fY = event.values[1];
		if (Math.abs(m_fX) >= 7) {
			setSensorOrientation(1);
		} else if (m_fY >= 8) {
			setSensorOrientation(0);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}

	// s32Status: 1 landscape, 0 portrait
	public void setSensorOrientation(int s32Status) {
		// The request is made only when the posture disagrees with the current full-screen state.
		// Switching back to SENSOR releases a fixed orientation set by the full-screen button.
		if (s32Status == 1) {
			if (!m_bIsFullScreen) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		} else if (s32Status == 0) {
			if (m_bIsFullScreen) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}
	}

	/** 定时隐藏 */
	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			m_layoutMode.setVisibility(View.GONE);

			super.handleMessage(msg);
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			m_layoutHead.setVisibility(View.GONE);
			m_layoutCtrlBlock.setVisibility(View.GONE);
			m_view.setVisibility(View.GONE);
			m_flCtrl.setVisibility(View.GONE);
			m_btnModeShotScreen.setVisibility(View.VISIBLE);
			m_btnModeRecord.setVisibility(View.VISIBLE);
			m_btnModeFullScreen.setBackgroundResource(R.drawable.video_mode_default_srceen);
			m_bIsFullScreen = true;
			hideBar();

		}
		else {
			m_layoutHead.setVisibility(View.VISIBLE);
			m_layoutCtrlBlock.setVisibility(View.VISIBLE);
			m_view.setVisibility(View.VISIBLE);
			m_flCtrl.setVisibility(View.VISIBLE);
			m_btnModeShotScreen.setVisibility(View.GONE);
			m_btnModeRecord.setVisibility(View.GONE);
			m_btnModeFullScreen.setBackgroundResource(R.drawable.video_mode_fullscreen);
			m_bIsFullScreen = false;
			showBar();
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Clears only the FLAG_FULLSCREEN bit and leaves the other window flags as they are.
	 */
	private void showBar() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
	}

	private void hideBar() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Sets only the FLAG_FULLSCREEN bit.
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
	}

	// ------------------------------------------------ event ------------------------------------------------------------

	FragmentTalk.OnClickListener m_callbackTalkFragment = new FragmentTalk.OnClickListener() {

		@Override
		public boolean onClickCmd(int s32Cmd) {
			boolean bResult = false;
			if (s32Cmd == 1) {
				if (m_bIsMultiMode) {
					bResult = m_realIndexMutilFragment.clickTalkBack();
				} else {
					bResult = m_realIndexSingleFragment.clickTalkBack();
				}

			} else if (s32Cmd == 0) {
				if (m_bIsMultiMode) {
					bResult = m_realIndexMutilFragment.clickAudio();
				} else {

					bResult = m_realIndexSingleFragment.clickAudio();
				}
			}
			return bResult;
		}
	};

	FragmentMore.OnClickListener m_callbackMoreFragment = new FragmentMore.OnClickListener() {
		@Override
		public boolean onClickCmd(int s32Cmd) {
			boolean bResult = false;
			if (s32Cmd == 0) {
				if (m_bIsMultiMode) {
					bResult = m_realIndexMutilFragment.recordVideo();
				} else {
					bResult = m_realIndexSingleFragment.recordVideo();
				}
			} else if (s32Cmd == 1) {
				if (m_bIsMultiMode) {
					m_realIndexMutilFragment.shotSreen();
				} else {
					m_realIndexSingleFragment.shotSreen();
				}
			}
			return bResult;
		}
	};

	// ------------------------------------------------ listener ------------------------------------------------------------

	CallBackResultListener m_callBackResultListener = new CallBackResultListener() {
		@Override
		public int onResultCallBack(int s32What, int s32Num, String strArg) {
			if (strArg.equals("CloseAudioIcon")) // 关闭声音图标
			{
				m_fragmentTalk.setAudioOn(false);
			}
			if (strArg.equals("CloseTalkbackIcon")) // 关闭对讲图标
			{
				m_fragmentTalk.setTalkBackOn(false);
			}
			return 0;
		}
	};

	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			Intent intent = new Intent();
			switch (id) {
			case R.id.btn_back:
				// The handler registered with NetManageAll is cleared before the activity
				// finishes.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;

			case R.id.btn_menu:
				ViewUtil.showRightTopMenu(m_context, m_popupEdit, m_btnEdit);
				break;
			case R.id.btn_talk:
				if (m_bIsMultiMode) {
					m_realIndexMutilFragment.clickTalkBack();
				} else {
					m_realIndexSingleFragment.clickTalkBack();
				}
				break;
			case R.id.iv_close:
				((LinearLayout) findViewById(R.id.ll_talkback)).setVisibility(View.GONE);
				m_talkBack.stop();
				break;
			case R.id.btn_audio:
				if (m_bIsMultiMode) {
					m_realIndexMutilFragment.clickAudio();
				} else {
					m_realIndexSingleFragment.clickAudio();
				}
				break;
			case R.id.btn_stopVideo:
				if (m_bIsMultiMode) {
					m_realIndexMutilFragment.stopVideo();
				} else {
					m_realIndexSingleFragment.stopVideo();
				}
				break;
			case R.id.btn_mode_ptz:
				displayPtzView();
				break;
			case R.id.btn_mode_shotscreen:

			case R.id.btn_pic_screen:
				if (m_bIsMultiMode) {
					m_realIndexMutilFragment.shotSreen();
				} else {
					m_realIndexSingleFragment.shotSreen();
				}
				break;
			case R.id.btn_mode_record:
			case R.id.btn_playback:
				if (m_bIsMultiMode) {
					m_realIndexMutilFragment.recordVideo();
				} else {
					m_realIndexSingleFragment.recordVideo();
				}
				break;
			case R.id.btn_fullscreen:
				// Fixes the opposite sensor-based orientation. The layout then follows in
				// onConfigurationChanged or, on recreation, in changeOrientation.
				if (m_bIsFullScreen) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Created in createVideoView and shared by both video fragments and the talk tab.
	 */
	private TalkBack m_talkBack;
	private TalkBackDialog m_dialogWait;

	private SeekBar.OnSeekBarChangeListener m_seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar arg0) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar arg0) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int s32Progress, boolean arg2) {
			m_s32PtzSpeedPercent = s32Progress;
			m_tvPtzPercent.setText(String.format("%d%%", m_s32PtzSpeedPercent));
			if (!m_bIsMultiMode) {
				m_realIndexSingleFragment.setPtzCtrl(true, m_s32PtzSpeedPercent);
			}
		}
	};

}
