/*
 * Shows live video from one device channel in a pager, with a bottom tab bar holding three
 * fragments for control, talk-back and more. Each resume destroys the old FishView array and
 * speaker and builds new ones. A worker thread fills the page list, and m_handler then attaches
 * the adapter on the main thread; channel 0 starts playing 800 ms after resume. Page changes stop
 * the old view and refresh the new one, and 500 ms later borders are swapped through the same
 * handler. Accelerometer readings may unlock sensor-driven orientation. A broadcast opens a
 * password panel whose input is sent to the device as a SetSpecialIo request, with the reply shown
 * as a toast.
 */
package com.miviza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.FixedSpeedScroller;
import com.miviza.broadcastreceiver.SendSlidingLockBroadcast;
import com.seldeto.manage.NetManageAll;
import com.permissions.state.management.CheckAudioPermission;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseFragmentActivity;
import com.ixlalia.R;
import com.tech.custom.CustomDialog;
import com.tech.custom.SlidingTabView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.android.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.KeyboardUtil;
import com.util.UiUtil;
import com.view.FishView;
import com.view.PasswordInputView;
import com.view.Speaker;
import com.view.SquareLinearLayout;
import com.view.TalkBackDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity that also receives accelerometer events; m_listViews is written by ThreadAdd on a
 * worker thread and read by the adapter and m_handler on the main thread.
 */
public class MaIvsActivity extends MaBaseFragmentActivity implements SensorEventListener  {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	
	private RelativeLayout m_layoutHeader;
	private LinearLayout m_layoutCtrlBlock;
	private SlidingTabView m_slidingTabView; 			//bottom ctrl bar
	private ScrollViewPager m_viewPager; 				//video pager slip
	private AdapterViewPager m_adapterViewPager;		//attach listview to view
	private List<View> m_listViews;						//listview
	private FixedSpeedScroller m_fixedSpeedScroller;	//scroller speed
	private FishView[] m_ivsView = null;					//fish view
	private FragmentSlide m_fragmentSlide;			//fragment ptz
	private FragmentSpeak m_fragmentSpeak; 			//fragment speak
	private FragmentMore m_fragmentMore;				//fragment more
	private List<Drawable> m_listDrawables = null;
	private TalkBackDialog m_dialogWait;				//talk back wait dlg
	private LinearLayout m_linearLayout;          		//pwd dlg
	private PowerManager.WakeLock m_wakeLock;           //wake lock
	private SquareLinearLayout m_layoutVideo;			// video layout
	private SendSlidingLockBroadcast m_showSlipLock;	//send broadCast
	ReceiveBroadCast m_receiver;						//receive broadCast
	private SensorManager m_sensorManager;				//sensor manager
	private Sensor m_sensor;							// sensor
	/**
	 * Last accelerometer X and Y readings, overwritten on every sensor event.
	 */
	private float m_fX, m_fY;
	
	private Speaker m_speaker;
	private String m_strDid;
	
	/**
	 * Added to the starting page offset by m_handler; set to -1 after the first page selection, so
	 * every later selection stops the view being left.
	 */
	private int m_s32FirstSelect = 0;	//first select view index
	private int m_s32Select = 0;  		// current select view index
	private int m_s32Chs = 0;
	
	/**
	 * Time and channel of the tap that opened the current double-click window in checkDoubleClick.
	 */
	private long m_s64TapPressedTime = 0L;	// last click time
	private int m_s32TapChannel = 0;
	
	
	/**
	 * Read by setSensorOrientation to decide which accelerometer status may unlock orientation.
	 */
	private boolean m_bIsFullScreen = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		LogUtil.d("onCreate()");
		Intent intent = getIntent();
		// Multi-device builds take the device id from the "IT_DID" extra; single-device builds use
		// the logged-in id.
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV)
		{
			m_strDid = intent.getStringExtra("IT_DID");
		}
		else
		{
			m_strDid = MaApplication.getLoginDid();
		}
		
		setContentView(R.layout.activity_ma_ivs);

        m_layoutHeader = (RelativeLayout)findViewById(R.id.layout_header);
        m_layoutCtrlBlock = (LinearLayout)findViewById(R.id.layout_ctrlBlock);
        ViewUtil.setViewListener(this, R.id.btn_back, m_onClickListener);
        
        Button btnMenu = ButtonUtil.setButtonListener(this, R.id.btn_menu, m_onClickListener);
        btnMenu.setVisibility(View.VISIBLE);
        btnMenu.setText(getResources().getString(R.string.all_replay));				//play back
        
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        
        //video layout
        m_layoutVideo = (SquareLinearLayout)findViewById(R.id.layout_video);
        
        // Fragment order here must match the order of listText and of the drawable pairs below,
        // because addItemViews pairs them by position.
        m_fragmentSlide = new FragmentSlide();
        m_fragmentSlide.setDid(m_strDid);
        m_fragmentSpeak = new FragmentSpeak();
        m_fragmentSpeak.setOnClickListener(m_callbackSpeakFragment);
        m_fragmentMore = new FragmentMore();
        m_fragmentMore.setOnClickListener(m_callbackMoreFragment);
        
		fragmentList.add(m_fragmentSlide);
		fragmentList.add(m_fragmentSpeak);
		fragmentList.add(m_fragmentMore);
		
		List<String> listText = new ArrayList<String>();
		listText.add(getString(R.string.video_ctrl));
		listText.add(getString(R.string.video_talkback));
		listText.add(getString(R.string.video_more));
		
		m_slidingTabView = (SlidingTabView) findViewById(R.id.tab_ctrl);
		// A limit of 5 is above the three tabs, so no tab fragment is destroyed when another is
		// selected.
		m_slidingTabView.getViewPager().setOffscreenPageLimit(5);
		m_slidingTabView.setTabTextColor(Color.parseColor("#585858"));
		m_slidingTabView.setTabSelectColor(Color.parseColor("#16a8ff"));
		m_slidingTabView.setBackgroundColor(getResources().getColor(R.color.bottom_bg));
		m_slidingTabView.setIsCanScroll(false);
		
		// Two drawables per tab, normal then selected, in the same tab order as fragmentList.
		m_listDrawables = new ArrayList<Drawable>();
		m_listDrawables.add(getResources().getDrawable(R.drawable.video_slide));
		m_listDrawables.add(getResources().getDrawable(R.drawable.video_slide_sel));
		
		m_listDrawables.add(getResources().getDrawable(R.drawable.video_talkback));
		m_listDrawables.add(getResources().getDrawable(R.drawable.video_talkback_sel));
		
		m_listDrawables.add(getResources().getDrawable(R.drawable.video_more));
		m_listDrawables.add(getResources().getDrawable(R.drawable.video_more_sel));
		
		m_slidingTabView.addItemViews(listText, fragmentList, m_listDrawables);
		m_slidingTabView.setTabPadding(2, 2, 2, 2);
		
		// Created in code rather than inflated; touch paging is turned off, so pages change only
		// through setCurrentItem.
		m_viewPager = new ScrollViewPager(this);
		m_viewPager.setIsCanScroll(false);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		m_viewPager.setLayoutParams(params);
		// Not attached yet; m_handler attaches it once ThreadAdd has filled m_listViews.
		m_adapterViewPager = new AdapterViewPager();
		m_layoutVideo.addView(m_viewPager);
		
		//replace the video viewPager scroller with a fixed speed one
		try {
			// Reflection swaps ViewPager's private mScroller for a FixedSpeedScroller; if the
			// field lookup or set fails, the trace is printed and the default scroller stays.
			Field mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			
			m_fixedSpeedScroller = new FixedSpeedScroller(
					m_viewPager.getContext(), new AccelerateInterpolator());
			mField.set(m_viewPager, m_fixedSpeedScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		m_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int s32Position) {
				// The first selection, caused by m_handler's setCurrentItem, only clears
				// m_s32FirstSelect; later selections stop playback and any recording on the view
				// being left. Positions are mapped by modulo, so with one view page 50 gives index
				// 0.
				int s32Perious = m_s32Select;
				if (m_s32FirstSelect == -1) {
					if (m_ivsView[m_s32Select].isPlay()) {
						m_ivsView[m_s32Select].stopPlayReal();
						if (m_ivsView[m_s32Select].isRecord()) {
							m_ivsView[m_s32Select].stopRecordVideo();
						}
					}
				} else {
					m_s32FirstSelect = -1;
				}

				m_s32Select = s32Position % m_ivsView.length;
				int s32Next = m_s32Select;
				m_ivsView[m_s32Select].refresh();

				// Border changes are delayed 500 ms on a separate thread and applied by m_handler
				// on the main thread.
				new Thread(new DisappearThread(s32Perious, s32Next)).start();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		
		//show slip button
		m_showSlipLock = new SendSlidingLockBroadcast(this);
		//get sensor manger
		m_sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		//get sensor
		m_sensor = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		//talk back dialog
		m_dialogWait = new TalkBackDialog(this);
		m_dialogWait.setText(R.string.video_start_talkback);
		ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);
		Button btn = (Button)findViewById(R.id.btn_talk);
		// Press-to-talk: press mutes the video's audio if it is on and starts the speaker when
		// permission allows; release stops the speaker and unmutes.
		btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (m_ivsView[m_s32Select].isAudio())
						{
							m_ivsView[m_s32Select].setSilent(true);
						}
						StructNetInfo stNetUnit = new StructNetInfo();
						stNetUnit.setDid(m_strDid);
						m_speaker.setNetInfo(stNetUnit);
						
                        // Only a result of 1 starts the speaker; any other value shows the
                        // permission dialog instead.
                        int s32Result = CheckAudioPermission.getRecordState();
                        if(s32Result == 1)
                        {
                            m_speaker.setSilent(false);
                            m_speaker.play();
                        }
                        else
                        {
                            CustomDialog.Builder builder = new CustomDialog.Builder(MaIvsActivity.this);
                            builder.setTitle(R.string.recording_permissions_prompt);
                            builder.setMessage(R.string.all_permissions_prompt_content);
                            builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            builder.create().show();
                        }
						
						// The wait dialog is shown in both branches, including when permission was
						// refused.
						m_dialogWait.show();
						break;
					case MotionEvent.ACTION_UP:
						m_speaker.stop();
						m_dialogWait.dismiss();
						if (m_ivsView[m_s32Select].isAudio())
						{
							m_ivsView[m_s32Select].setSilent(false);
						}
						break;

					default:
						break;
				}
				// Returning false leaves the event unconsumed, so the button's normal touch
				// handling still runs.
				return false;
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d("onResume()");
		// A new receiver is registered on each resume and unregistered in onPause, so
		// registrations stay paired.
		m_receiver = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter("anim_passwork_box_start");
		registerReceiver(m_receiver, filter);
		
		// The old views and speaker are destroyed before new ones are built, so a resume never
		// leaves two sets running.
		removeVideoView();
		createVideoView();
		Handler handler = new Handler();
		// Starts channel 0 on a background task 800 ms after resume.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				playThread(0);
			}
		}, 800);
		
		// alarm lock,keep screen light
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The wake lock is created once and reused; it is acquired only when not held and released
		// in onStop.
		if (m_wakeLock == null) {
			m_wakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK,TAG);
		}

		if (m_wakeLock != null && !m_wakeLock.isHeld()) {
			m_wakeLock.acquire();
		}

        // Registered here and unregistered in onPause, so sensor events arrive only while the
        // activity is resumed.
        m_sensorManager.registerListener(this, m_sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(m_receiver);
		m_sensorManager.unregisterListener(this);
	}

	/**
	 * stop and release
	 */
	@Override
	protected void onStop() {
		LogUtil.d("onStop()");
		removeVideoView();
		if (m_wakeLock != null && m_wakeLock.isHeld()) {
			m_wakeLock.release();
		}
		LogUtil.d("onStop() finish()");
		super.onStop();
	}

	/**
	 * create and start video view
	 */
	private void createVideoView() {
		// The channel count is fixed at 1, so the array, the page list and the adapter all hold a
		// single view.
		m_s32Chs = 1;
		m_ivsView = new FishView[m_s32Chs];
		
		for (int i = 0; i < m_s32Chs; i++) {
			m_ivsView[i] = new FishView(this);
			StructNetInfo stNetInfo = new StructNetInfo();
			stNetInfo.setDid(m_strDid);
			stNetInfo.setCh(i);
			stNetInfo.setType(4);
			m_ivsView[i].setNetInfo(stNetInfo);
			m_ivsView[i].setShowBorder(false);
		}

		for (int i = 0; i < m_s32Chs; i++) {
			// Event 0 starts a stopped view; on a playing view, a second tap on the same channel
			// within 800 ms calls setIvsMode.
			m_ivsView[i].setOnClick(new FishView.ICallBack() {
				@Override
				public void onClickView(int s32EventID, int s32Position) {
					if (s32EventID == 0) {
						if (!m_ivsView[s32Position].isPlay()) {
							m_ivsView[s32Position].startRealPlay();
						} else if (checkDoubleClick(s32Position)){
							m_ivsView[s32Position].setIvsMode();
						}
					}
				}
			}, i);
		}

		m_speaker = new Speaker(this);
		StructNetInfo stNetUnit = new StructNetInfo();
		stNetUnit.setDid(m_strDid);
		m_speaker.setNetInfo(stNetUnit);
		m_fragmentSpeak.setSpeaker(m_speaker);
		
		// Detached before the list is replaced: with an empty list getCount returns
		// Integer.MAX_VALUE and instantiateItem would take a modulo by zero.
		m_viewPager.setAdapter(null);
		m_listViews = new ArrayList<View>();
		
		m_ivsView[0].setPtzCtrl(true);
		
		// Fills m_listViews off the main thread; its message then makes m_handler attach the
		// adapter.
		ThreadAdd threadAdd = new ThreadAdd();
		threadAdd.start();
	}
	
	/**
	 * stop and destroy video view
	 */
	private void removeVideoView() {
		// Guards against the first call, when no array exists; playing views are stopped before
		// destroy.
		if (m_s32Chs > 0 && null != m_ivsView) {
			for (int i = 0; i < m_s32Chs; i++) {
				if (null != m_ivsView[i]) {
					if (m_ivsView[i].isPlay()) {
						m_ivsView[i].stopPlayReal();
					}

					m_ivsView[i].destroy();
				}
			}
		}
		
		// Nulling the speaker lets a second call skip it.
		if (null != m_speaker) {
			m_speaker.destroy();
			m_speaker = null;
		}
	}
	
	/**
	 * check double click
	 * @param s32Channel
	 * @return true when the same channel was tapped twice within the delay
	 */
	public boolean checkDoubleClick(int s32Channel)
	{
		// Trace with the stored time 0: a tap at 1000 ms gives 1000 > 800, so it stores 1000 and
		// returns false. A tap on the same channel at 1500 ms gives 1500 <= 1800 and returns true.
		// A tap in the window on another channel returns false and changes nothing.
		boolean bIsDoubleClick = false;
		final long s64DelayTime = 800L;
		
		if (System.currentTimeMillis() > (s64DelayTime + m_s64TapPressedTime))
		{
			m_s64TapPressedTime = System.currentTimeMillis();
			m_s32TapChannel = s32Channel;
			
			bIsDoubleClick = false;
		}
		else if ((System.currentTimeMillis() <= (s64DelayTime + m_s64TapPressedTime))
				&& (m_s32TapChannel == s32Channel))
		{
			bIsDoubleClick = true;
		}
		
		return bIsDoubleClick;
	}

	@Override
	public void onSensorChanged(SensorEvent event) 
	{
		// Uses the X and Y gravity components: |X| >= 7 passes status 1; otherwise Y >= 8 passes
		// status 0; any other reading does nothing.
		m_fX = event.values[SensorManager.DATA_X];
        m_fY = event.values[SensorManager.DATA_Y];
        
        if (Math.abs(m_fX) >= 7)
        {
        	setSensorOrientation(1);
        }
        else
        {
        	if (m_fY >= 8)
        	{
        		setSensorOrientation(0);
        	}
        }
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int s32Accuracy) {
		
	}
	
	public void setSensorOrientation(int s32Status)
	{
		// Both branches unlock sensor orientation: status 1 only when not full screen, status 0
		// only when full screen. Other combinations leave the orientation as it is.
		if ((s32Status == 1) && !m_bIsFullScreen)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		else if ((s32Status == 0) && m_bIsFullScreen)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration config)
	{
		// Landscape hides the header and control block so the video fills the screen; any other
		// orientation shows them again.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{  
			m_layoutHeader.setVisibility(View.GONE);
			m_layoutCtrlBlock.setVisibility(View.GONE);
        }
        else
        {
        	m_layoutHeader.setVisibility(View.VISIBLE);
			m_layoutCtrlBlock.setVisibility(View.VISIBLE);
        }
		
		super.onConfigurationChanged(config);
	}
	
	/**
	 * start video play thread
	 * 
	 * @param s32Num
	 */
	public void playThread(final int s32Num) {
		// startRealPlay runs off the main thread; s32Num must be a valid index into m_ivsView.
		AsyncTask<Object, Object, Object> asyncTask = new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				m_ivsView[s32Num].startRealPlay();

				return null;
			}
		};

		asyncTask.execute();
	}

	@Override
	public void onDestroy() {
		LogUtil.d("onDestroy()");
		// Views are detached and the list cleared; the sensor is unregistered again in case
		// onPause did not run first.
		m_layoutVideo.removeAllViewsInLayout();
		m_listViews.clear();
		m_sensorManager.unregisterListener(this);
		super.onDestroy();
	}

	/**
	 * remove video views
	 */
	public void onStopBackGroundRun() {
		// Clears the pager, video layout and page list, and drops the adapter reference.
		LogUtil.d("onStopBackGroundRun()");
		m_viewPager.removeAllViewsInLayout();
		m_layoutVideo.removeAllViewsInLayout();
		m_listViews.clear();
		m_adapterViewPager = null;

	}

	/**
	 * video pager
	 */
	private class AdapterViewPager extends PagerAdapter {

		public AdapterViewPager() {
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {
			// One or two views give an exact count; any other size, including zero, reports
			// Integer.MAX_VALUE so paging wraps endlessly.
			return (m_listViews.size() == 1 || m_listViews.size() == 2) ? m_listViews
					.size() : Integer.MAX_VALUE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same view object serves many positions, so it is removed from any current parent
			// before being added again; with size 1, position 50 maps to index 0.
			if (m_listViews.get(position % m_listViews.size()).getParent() != null) {
				((ViewGroup) (m_listViews.get(position % m_listViews.size()))
						.getParent())
						.removeView(m_listViews.get(position
								% m_listViews.size()));
			}
			((ViewPager) container).addView(
					m_listViews.get(position % m_listViews.size()), 0);

			return m_listViews.get(position % m_listViews.size());
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are keyed by the view itself, as returned by instantiateItem.
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so nothing is restored across recreation.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}
	}

	/**
	 * add video views to the list in background
	 */
	class ThreadAdd extends Thread {
		@Override
		public void run() {

			// Runs on a worker thread; the empty message sent next has what 0 and falls into
			// m_handler's default branch.
			for (int i = 0; i < m_ivsView.length; i++) {
				m_listViews.add(m_ivsView[i]);
			}

			// 通知主线程创建还原ListAdapter
			m_handler.sendMessage(new Message());
		}
	}

	
	/**
	 * delay change position
	 */
	public class DisappearThread implements Runnable {
		/**
		 * Index of the view being left, which m_handler gives a border.
		 */
		int m_s32Perious;
		/**
		 * Index of the newly selected view, whose border is hidden.
		 */
		int m_s32Next;

		public DisappearThread(int s32Perious, int s32Next) {
			m_s32Perious = s32Perious;
			m_s32Next = s32Next;
		}

		@Override
		public void run() {
			try {
				// An interrupt skips the message, so the borders stay as they were.
				Thread.sleep(500);

				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = m_s32Perious;
				msg.arg2 = m_s32Next;
				m_handler.sendMessage(msg);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the main thread and serves both ThreadAdd and DisappearThread.
	 */
	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				// The view being left gets a border and the selected view loses it.
				m_ivsView[msg.arg1].setShowBorder(true);
				m_ivsView[msg.arg2].setShowBorder(false);
				break;
			default:
				// Starts deep in the page range so wrapping works both ways; one view gives
				// 1*50+0=50, and since getCount is then 1 the pager clamps it to page 0.
				m_viewPager.setAdapter(m_adapterViewPager);
				m_viewPager.setCurrentItem(m_listViews.size() * 50
						+ m_s32FirstSelect);
				break;
			}
		}
	};

	/**
	 * bottom speak ctrl back
	 */
	FragmentSpeak.OnClickListener m_callbackSpeakFragment = new FragmentSpeak.OnClickListener() {
		// Holds the audio state last reported to the fragment; rewritten on each speak command.
		private boolean bIsState = true;
		
		@Override
		public boolean onClickCmd(int s32CmdCode) {
			// Command 0 switches the selected view's audio and returns true when audio was opened.
			// Commands 1 and 2 do nothing and return true, and unknown codes return false.
			switch (s32CmdCode) {
			// speak
			case 0:
				if (!m_ivsView[m_s32Select].isAudio())
				{
					m_ivsView[m_s32Select].openAudio();
					bIsState = true;
				}
				else
				{
					m_ivsView[m_s32Select].closeAudio();
					bIsState = false;
				}
				
				return bIsState;

			// high distortion
			case 1:
				break;

			// noise reduction
			case 2:
				break;

			default:
				return false;
			}

			return true;
		}
	};
	
	/**
	 * bottom more ctrl back
	 */
	FragmentMore.OnClickListener m_callbackMoreFragment = new FragmentMore.OnClickListener() {

		@Override
		public boolean onClickCmd(int s32CmdCode) {
			// Command 0 returns recordVideo's result. The screenshot command and unknown codes
			// return false.
			switch (s32CmdCode) {
			case 0:				//record
				boolean bIsState = recordVideo();
				return bIsState;
				
			case 1:				//shot
				shotSreen();
				break;

			default:
				return false;
			}

			return false;
		}
	};
	
	private class ReceiveBroadCast extends BroadcastReceiver {
		private PasswordInputView m_passwordInputView;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only when the "data" extra repeats the action string, not on every broadcast
			// matching the filter.
			if ("anim_passwork_box_start".equals(intent.getStringExtra("data"))) {
				m_linearLayout = (LinearLayout) findViewById(R.id.ll_password_anim);
				m_passwordInputView = (PasswordInputView) m_linearLayout.findViewById(R.id.et_password);
				// TYPE_NULL keeps the system keyboard away; KeyboardUtil shows its own keyboard
				// over the panel instead.
				m_passwordInputView.setInputType(InputType.TYPE_NULL);
				m_linearLayout.setVisibility(View.VISIBLE);
				Editable editable = m_passwordInputView.getText();
				// Clears any earlier entry each time the panel opens.
				editable.clear();
				EditText editText = (EditText)m_linearLayout.findViewById(R.id.et_password);
				KeyboardUtil util = new KeyboardUtil(MaIvsActivity.this, MaIvsActivity.this, editText, m_linearLayout);
				util.showKeyboard();
				m_passwordInputView.setOnPasswordListener(new PasswordInputView.OnPasswordListener() {
					@Override
					public void inputFinish(String strPwd) {
						HashMap<String, String> mapText = new HashMap<String, String>();
						mapText.clear();
						// The password is formatted by XmlDevice, and the Ctrl value is passed to
						// the device unchanged; the reply arrives at m_handlerMsg.
						mapText.put("Pwd", XmlDevice.setPwdXmlValue(strPwd));
						mapText.put("Ctrl", "TYP,Open|0");
						NetManageAll.getSingleton().ReqSimpleSet(m_handlerMsg, m_strDid, "Client", "SetSpecialIo", mapText, null);
						m_linearLayout.setVisibility(View.GONE);
						m_showSlipLock.showSlipButton();
					}
				});
			}
		}
	}
	Handler m_handlerMsg = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Messages with what 4660 carry a StructDocument; a null label is ignored.
			case 4660: {
				StructDocument stDocument = (StructDocument) msg.obj;
				if (null == stDocument.getLabel()) {
					return;
				}


				if (stDocument.getLabel().equals("SetSpecialIo")) {
					HashMap<String, String> mapHabel = XmlDevice.parseThird(stDocument.getDocument());
					// Only an Err result of "00" counts as success; a missing or other result
					// shows the failure toast.
					if (XmlDevice.getLabelResult(mapHabel.get("Err")) != null
							&& XmlDevice.getLabelResult(mapHabel.get("Err")).equals("00")) {
						UiUtil.showToastTips(getString(R.string.all_ctrl_success));
					} else {
						UiUtil.showToastTips(getString(R.string.all_ctrl_fail));
					}
				}
				break;
			}

			default:
				break;
			}
		}
	};

	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int s32ViewID = v.getId();

			// Back clears the network handler, marks the activity finished, and closes with a
			// slide animation.
			if (s32ViewID == R.id.btn_back) {
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
				
			} else if (s32ViewID == R.id.btn_menu) {	//play back
				// Opens the replay screen for the same device, passing its id under the same
				// "IT_DID" key read in onCreate.
				Intent intent = new Intent();
				intent.setClass(m_context, MaReplayTimeSeekActivity.class);
				intent.putExtra("IT_DID", m_strDid);
				startActivity(intent);
			} else if (s32ViewID == R.id.iv_close) {	//close talk
				// Hides the talk-back panel and stops any audio being sent.
				LinearLayout ll_talkBack = (LinearLayout)findViewById(R.id.ll_talkback);
				ll_talkBack.setVisibility(View.GONE);
				m_speaker.stop();
			}

		}
	};
	/**
	 * stop video view
	 */
	public void stopVideo() {
		// Stops live play first, then any recording on the selected view.
		m_ivsView[m_s32Select].stopPlayReal();
		if (m_ivsView[m_s32Select].isRecord())
		{
			m_ivsView[m_s32Select].stopRecordVideo();
		}
	}
	
	/**
	 * shot screen
	 */
	public void shotSreen() {
		// Acts on the view currently selected in the pager.
		m_ivsView[m_s32Select].shotScreen();
	}
	
	/**
	 * start or stop record video
	 * @return true when recording started
	 */
	public boolean recordVideo() {
		boolean bIsRecord = false;
		// A return of 0 from startRecordVideo counts as started. Stopping always reports false, so
		// the result is true only while recording.
		if (!m_ivsView[m_s32Select].isRecord()) {
			if (m_ivsView[m_s32Select].startRecordVideo() == 0) {
				bIsRecord = true;
			}
		} else {
			m_ivsView[m_s32Select].stopRecordVideo();
			bIsRecord = false;
		}
		return bIsRecord;
	}
	
	@Override
	protected void onUserLeaveHint() {
		// Runs when the user leaves by Home or a similar action.
		m_showSlipLock.showSlipButton();
		super.onUserLeaveHint();
	}
	
	public class ScrollViewPager extends ViewPager {
		/**
		 * When false, touch and intercept both return false so swipes are ignored; setCurrentItem
		 * still changes pages.
		 */
		private boolean m_bIsCanScroll = true;

		public ScrollViewPager(Context context) {
			super(context);
		}

		public ScrollViewPager(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public void setIsCanScroll(boolean isCanScroll) {
			this.m_bIsCanScroll = isCanScroll;
		}

		@Override
		public void scrollTo(int x, int y) {
			super.scrollTo(x, y); 
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			if (m_bIsCanScroll) { 
				return super.onTouchEvent(ev);
			}
			return false;
		}

		@Override
		public void setCurrentItem(int item, boolean smoothScroll) {
			super.setCurrentItem(item, smoothScroll); 
		}

		@Override
		public void setCurrentItem(int item) {
			super.setCurrentItem(item);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent arg0) {
			if (m_bIsCanScroll) {
				return super.onInterceptTouchEvent(arg0); 
			}
			return false;
		}
	}
}
