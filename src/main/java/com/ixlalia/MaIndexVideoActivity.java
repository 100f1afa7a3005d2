/*
 * Hosts the home video screen, swapping one container between an index fragment and a real-video
 * management fragment that share one array of per-channel RealView objects and one TalkBack.
 * onResume builds those objects through createVideoView and holds a screen-bright wake lock.
 * onStop releases the lock and tears the objects down through removeVideoView. changeFragment
 * moves the selected channel and volume from the fragment being left to the other one and flips
 * m_bIsVideoMangeFragment, which every later call reads to pick the active fragment. A screen-off
 * broadcast, registered in onCreate and unregistered in onDestroy, stops playback through
 * onStopBackGroundRun.
 */
package com.ixlalia;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.seldeto.manage.NetManageAll;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.util.UiUtil;
import com.view.RealView;
import com.view.TalkBack;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
* @brief 此类定义了主页
*/
public class MaIndexVideoActivity extends MaBaseFragmentActivity
{
	private final String TAG =
			"SmartMonitor_" + this.getClass().getSimpleName();
	private MaIndexFragment m_indexVideoFragment;
	private MaRealVideoManageFragment m_realVideoManageFragement;
	private RealView[] m_realView = null; // 无设备，显示无图像控件
	private TalkBack m_talkBack;
	/**
	 * Channel count from NetManageAll; when it is zero or less, createVideoView builds no views
	 * and returns at once.
	 */
	private int m_s32Chs;// 为多通道设备预留接口
	/**
	 * Bit mask where bit i tells whether channel i has video; bit 0 is channel 0.
	 */
	private int m_s32VideoStatus;
	/**
	 * Stays -1 until read from a fragment, then is carried to whichever fragment is shown next.
	 */
	private int m_s32VolumeNum = -1;
	private String m_strDid;
	private Timer m_timerDelayStop; // 异步停止视频定时器
	private PowerManager.WakeLock m_wakeLock;// 延迟关屏锁
	/**
	 * Taken from the PUSH_LOGIN_TYPE extra; the value 2 opens the management fragment on the first
	 * build only, because createVideoView then resets it to -1.
	 */
	private int m_s32LoginType = -1;

	/**
	 * Stops repeated onResume calls from rebuilding the views; removeVideoView clears it so the
	 * next resume rebuilds them.
	 */
	private boolean m_bIsVideoViewCreated = false;// 视频控件是否创建
    private boolean m_bIsVideoMangeFragment = false;// 即时影像管理器

	private long m_s32BackKeyPressedTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("onCreate()");
		// The device id is taken from device entry 0 and handed to the index fragment.
		m_strDid = NetManageAll.getSingleton().getP2pDevInfo(0).getDid();
		setContentView(R.layout.activity_ma_index_video_main);

		m_s32LoginType = getIntent().getIntExtra("PUSH_LOGIN_TYPE", -1);

		m_realVideoManageFragement = new MaRealVideoManageFragment();
		// Both fragment callbacks ignore their arguments and only toggle which fragment is shown.
		m_realVideoManageFragement
				.setCallBackListener(new MaRealVideoManageFragment.RealVideoCallBack() {
					@Override
					public void onCallBack(int s32What, String strInfo) {
						changeFragment();
					}
				});
		m_indexVideoFragment = new MaIndexFragment();
		m_indexVideoFragment.setDid(m_strDid);
		m_indexVideoFragment.setCallBackListener(new MaIndexFragment.IndexVideoCallBack(){
			@Override
			public void onCallBack(int s32What, String strInfo) {
				changeFragment();
			}
		});
		
		m_s32Chs = NetManageAll.getSingleton().getCh();
		m_s32VideoStatus = NetManageAll.getSingleton().getVideoStatus();

		MaApplication.setIndexActivityContext(MaIndexVideoActivity.this);

		registerBoradcastReceiver();

		HashMap<String, String> map = new HashMap<String, String>();
		// A null handler and an empty parameter map are passed, so no reply to this request is
		// handled in this class.
		NetManageAll.getSingleton().ReqSimpleSet(null, m_strDid, "Client",
				"GetDoorBell", map, R.array.GetDoorBell);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d("onResume()");

		// 添加锁屏唤醒功能
		if (MaApplication.getIsAlarming()) { // 如果是从报警跳转来则进行一次强制唤醒以强制解锁
			// These flags let the window show over the keyguard and dismiss it; onStop clears the
			// first two again.
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			winParams.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
			winParams.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
			winParams.flags |= WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;
			win.setAttributes(winParams);
		}

		createVideoView();

		// 防止视频未停止时，同时创建视频界面
		if (MaApplication.getIsAlarming() && !m_bIsVideoMangeFragment) {
			changeFragment();
		}

		// 创建延时锁屏对象
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The old lock is released before the field is replaced, so a held lock is not left
		// without a reference.
		if (m_wakeLock != null && m_wakeLock.isHeld()) {
			m_wakeLock.release();
		}
		// SCREEN_BRIGHT keeps the screen on while held; ON_AFTER_RELEASE restarts the
		// user-activity timer on release, so the screen stays on a little longer.
		m_wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, TAG);

		// 添加延迟锁屏处理
		if (m_wakeLock != null) {
			if (!m_wakeLock.isHeld()) {
				m_wakeLock.acquire();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		LogUtil.d("onDestory()");

		try {
			// unregisterReceiver throws if the receiver is not registered; the empty catch absorbs
			// that.
			if (m_broadcastReceiver != null) {
				unregisterReceiver(m_broadcastReceiver); // 注销广播
			}
		} catch (Exception e) { }
	}

	@Override
	protected void onStop() {

		Window win = getWindow();
		win.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		win.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		// 释放延时锁屏控制权
		if (m_wakeLock != null) {
			if (m_wakeLock.isHeld()) {
				m_wakeLock.release();
			}
		}

		removeVideoView();// 移除视频控件

		super.onStop();
	}

	/**
	 * Unlike removeVideoView, this stops and destroys every view at once instead of on a timer,
	 * then lets the fragment currently shown stop its own work.
	 */
	private void onStopBackGroundRun() {
		// 视频暂停播放，剔除视频播放界面控件

		if (null != m_realView) {
			
			// The array was built with m_s32Chs entries, so each index here is in range.
			for (int i = 0; i < m_s32Chs; i++) {
				if (m_realView[i].isPlay()) {
					m_realView[i].stopPlayReal();
				}

				m_realView[i].destroy();
				m_realView[i] = null;
			}
			m_realView = null;
		}

		if (m_talkBack != null) {
			m_talkBack.stop(); 
			m_talkBack.destroy();
			m_talkBack = null;
		}

		if (m_bIsVideoMangeFragment) {
			m_realVideoManageFragement.onStopBackGroundRun();
		} else {
			m_indexVideoFragment.onStopBackGroundRun();
		}
	}

	private void createVideoView() { // 创建视频控件
		LogUtil.d("createVideoView() m_s32Chs = " + m_s32Chs);	
		if (m_bIsVideoViewCreated || m_s32Chs <= 0) {
			return;
		}
		if (m_s32Chs > 0) {
			// 设备视频控件，在此创建
			m_realView = new RealView[m_s32Chs];

			// Example with three channels and status 5 (binary 101): channel 0 has video, channel
			// 1 does not, channel 2 does.
			int s32Tmp = m_s32VideoStatus;
			for (int i = 0; i < m_s32Chs; i++) {
				m_realView[i] = new RealView(this);
				/** 设置点击监听 */
				m_realView[i].setOnClick(null, i);
				StructNetInfo stNetInfo = new StructNetInfo();
				// Each view gets the login device id plus its own channel index.
				stNetInfo.setDid(MaApplication.getLoginDid());
				stNetInfo.setCh(i);
				m_realView[i].setNetInfo(stNetInfo);
				m_realView[i].setIsHaveVideo((s32Tmp & 1) == 1);
				s32Tmp = s32Tmp >> 1;
			}
		} else {
			m_realView = null;
		}
		
		m_talkBack = new TalkBack(this);
		
		LogUtil.d("createVideoView() m_s32LoginType = " + m_s32LoginType);
		if (m_s32LoginType == 2) {
			m_s32LoginType = -1;
			m_s32VolumeNum = m_indexVideoFragment.getVolumeNum();	
			m_realVideoManageFragement.setSelect(0);
			m_realVideoManageFragement.setReal(m_realView);					
			m_realVideoManageFragement.setTalkBack(m_talkBack, m_s32VolumeNum);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.layout_index_video_main_fragment, m_realVideoManageFragement).commit();;
			m_bIsVideoMangeFragment = true;		
		} else {
			m_indexVideoFragment.setSelect(0);
			m_indexVideoFragment.setReal(m_realView);			
			m_indexVideoFragment.setTalkBack(m_talkBack, m_s32VolumeNum);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.layout_index_video_main_fragment, m_indexVideoFragment).commit();;
			m_bIsVideoMangeFragment = false;	
		}		

		// An alarm arriving while the index fragment is shown switches to the management view;
		// otherwise the shown fragment gets the new views again and resumes.
		if (MaApplication.getIsAlarming() && !m_bIsVideoMangeFragment) {
			changeFragment();
		} else if (m_bIsVideoMangeFragment) {
			m_realVideoManageFragement.setReal(m_realView);
			m_realVideoManageFragement.setTalkBack(m_talkBack, m_s32VolumeNum);
			m_realVideoManageFragement.onResumeForegroundRun();
		} else {
			m_indexVideoFragment.setReal(m_realView);
			m_indexVideoFragment.setTalkBack(m_talkBack, m_s32VolumeNum);
			m_indexVideoFragment.onResumeForegroundRun();
		}

		// 继续播放
		if (m_realView != null) {
			// The status is read again because it may have changed since onCreate, and any paused
			// view resumes its stream.
			m_s32VideoStatus = NetManageAll.getSingleton().getVideoStatus();
			int s32Tmp = m_s32VideoStatus;
			for (int i = 0; i < m_s32Chs; i++) {
				if (m_realView[i] != null) {
					m_realView[i].setIsHaveVideo((s32Tmp & 1) == 1);
				}
				s32Tmp = s32Tmp >> 1;

				if ((m_realView[i] != null) && m_realView[i].isPause()) {
					m_realView[i].continueSubVideo();
				}
			}
		}

		m_bIsVideoViewCreated = true;
	}

	/**
	 * Playing views are stopped at once, but their destroy runs on a timer 10 ms later; a pending
	 * earlier timer is cancelled first.
	 */
	private void removeVideoView() { // 移除视频控件
		if (0 < m_s32Chs && m_realView != null) {
			for (int i = 0; i < m_s32Chs; i++) {
				if (m_realView[i] != null) {
					if (m_realView[i].isPlay()) {
						m_realView[i].stopPlayReal();
					}
				}
			}

			if (m_timerDelayStop != null) {
				m_timerDelayStop.cancel();
			}

			// 创建Sub停止Timer
			final RealView[] realViews = m_realView;
			// The field is cleared before scheduling, so a later createVideoView builds a fresh
			// array while the timer works only on the old one.
			m_realView = null;
			// true makes the timer thread a daemon, so it does not keep the process alive.
			m_timerDelayStop = new Timer(true);
			m_timerDelayStop.schedule(new TimerTask() {
				public void run() {
					for (int i = 0; i < realViews.length; i++) {
						if (realViews[i] != null) {
							realViews[i].destroy();
						}
						
						realViews[i] = null;
					}
				}
			}, 10);
		}

		// The talkback is only stopped while it is playing; it is always destroyed and the
		// reference cleared.
		if (m_talkBack != null) {
			if (m_talkBack.isPlay()) {
				LogUtil.d("m_talkBack.stop()");
				m_talkBack.stop(); 
			}
			m_talkBack.destroy(); 
			m_talkBack = null;
		}

		m_bIsVideoViewCreated = false;
	}

	/**
	 * A first back press returns from the management fragment to the index fragment, or else goes
	 * through the double-press exit; held-key repeats go to the superclass.
	 */
	public boolean onKeyDown(int s32KeyCode, KeyEvent k) {
		if (s32KeyCode == KeyEvent.KEYCODE_BACK) {
			if (k.getRepeatCount() == 0) {
				if (m_bIsVideoMangeFragment) {
					changeFragment();
				} else {
					onBackPressed();
				}
				return false;
			}
		}
		return super.onKeyDown(s32KeyCode, k);
	}

	@Override
	public void onBackPressed() {
		// Example: a press at 10000 ms stores the time and shows the toast; a press at 11500 ms is
		// within 12000, so playing views are paused and the activity finishes; a press at 12500 ms
		// would start over.
		if (System.currentTimeMillis() > m_s32BackKeyPressedTime + 2000L) {
			m_s32BackKeyPressedTime = System.currentTimeMillis();
			UiUtil.showToastTips(R.string.exit_oneclick_more);
		} else if (System.currentTimeMillis() <= m_s32BackKeyPressedTime + 2000L){
			for (int i = 0; i < m_s32Chs; i++) {
				if (m_realView != null && m_realView[i] != null && m_realView[i].isPlay()) {
					m_realView[i].pauseSubVideo();
				}
			}
			finish();
		}
	}

    /**
     * setStop on the fragment being left returns the selected channel, which the other fragment
     * receives along with the shared views, talkback and volume before the container is replaced.
     */
    private void changeFragment() { 
		if (!m_bIsVideoMangeFragment) {
			LogUtil.d("changeFragment() m_bIsVideoMangeFragment true");
			m_s32VolumeNum = m_indexVideoFragment.getVolumeNum();
			int s32Select = m_indexVideoFragment.setStop();
			m_realVideoManageFragement.setSelect(s32Select);	
			m_realVideoManageFragement.setReal(m_realView);					
			m_realVideoManageFragement.setTalkBack(m_talkBack, m_s32VolumeNum);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.layout_index_video_main_fragment, m_realVideoManageFragement).commit();
		} else {
			LogUtil.d("changeFragment() m_bIsVideoMangeFragment false");
			m_s32VolumeNum = m_realVideoManageFragement.getVolumeNum();
			int s32Select = m_realVideoManageFragement.setStop();
			m_indexVideoFragment.setReal(m_realView);
			m_indexVideoFragment.setSelect(s32Select);
			m_indexVideoFragment.setTalkBack(m_talkBack, m_s32VolumeNum);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.layout_index_video_main_fragment, m_indexVideoFragment).commit();
		}
		m_bIsVideoMangeFragment = !m_bIsVideoMangeFragment;
	}

    /**
     * Returns true only when a running process with this package name is at foreground importance;
     * a null process list gives false.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public boolean isScreenLocked() {
		KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }

	@Override 
	public void onConfigurationChanged(Configuration newConfig) {		
		// The orientation change is forwarded to the fragment currently shown before the
		// superclass handles it.
		if (m_bIsVideoMangeFragment) {
			m_realVideoManageFragement.changeOrientation(newConfig);
		} else {
			m_indexVideoFragment.changeOrientation(newConfig);
		}	
		super.onConfigurationChanged(newConfig); 
	}

	public void registerBoradcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Only screen-off is registered, so onReceive sees no other action.
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(m_broadcastReceiver, intentFilter);
    }

    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                LogUtil.d("screen off...");
				onStopBackGroundRun();
            } 
        }
    };
} /* end MaIndexVideoActivity */
