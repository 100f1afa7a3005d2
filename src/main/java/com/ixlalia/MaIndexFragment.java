/*
 * Drives the home screen of an alarm panel: it embeds a single-video fragment, shows the current
 * arm state, and sends arm, stay-arm, disarm or clear-alarm commands through the NetManageAll
 * singleton. A button click puts one DevStatus entry in a map and sends a SetAlarmStatus request.
 * Unless the click is clear-alarm, it also starts a ten-second Timer. The Timer's Task counts down
 * on its own thread and posts tick or finish messages to m_handler, which also receives network
 * replies. showStatus redraws the text and buttons from m_s32DevStatus. setReal must be called
 * before the lifecycle reaches onActivityCreated and onPause, which both use m_realView.
 */
package com.ixlalia;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miviza.MaReplayTimeSeekActivity;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaRealIndexSingleFragMent.VideoCallBackIndexSingleListener;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.util.SystemResourceUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.RealView;
import com.view.RealView.ICallBack;
import com.view.TalkBack;
import com.view.TalkBack.TalkBackListener;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MaIndexFragment extends Fragment  {
	private final String TAG = "SmartMonitor_"+this.getClass().getSimpleName();
	private LinearLayout m_layoutVideo ;
	private LinearLayout m_layoutModuleControl ;
	private RelativeLayout m_layoutHeader ;
	/**
	 * Views handed in by setReal and passed on to the embedded single fragment, which shares them.
	 */
	private RealView []m_realView = null ;
	
	private Button m_btnLeaveDefense ;
	private Button m_btnStayDefense ;
	private Button m_btnCancelDefense ;
	
	private MaRealIndexSingleFragMent m_realIndexSingleFragment ;
	private TalkBack m_talkBack ; // 对讲
	/**
	 * Stays -1 until setTalkBack supplies a value, and is forwarded to the single fragment in
	 * initViewData.
	 */
	private int m_s32VolumeNum = -1 ; // 监听
	/**
	 * Index of the selected view; setReal hides the border on this index only.
	 */
	private int m_s32Select = 0 ;
	private boolean m_bIsLandScape = false ; // true为横屏,false为竖屏
	private int m_s32Width ; // 屏幕宽度
	private int m_s32Height ;
	
	/**
	 * Refreshed from NetManageAll before each click, on resume, when the countdown ends, and from
	 * a successful SetAlarmStatus reply; showStatus draws whatever value it holds.
	 */
	private int m_s32DevStatus ;
	private int m_s32Chs ;
	private String m_strDid ;
	
	private IndexVideoCallBack m_callBackListener ;
	/**
	 * True from onCreateView until onDestroyView or onDestroy. Handler messages and timer ticks
	 * can arrive after the view is gone, so every update to the text or buttons checks this first.
	 */
	private boolean m_bIsCreatedView = false ;
	/**
	 * Set only by onResumeForegroundRun, so that the next onResume rebuilds the single fragment;
	 * cleared everywhere else.
	 */
	private boolean m_bIsForeground = false ;
	
	private TextView m_tvStatus;
	
	private Toast m_toast ;
	private Timer m_timer;
	private Task m_task;
	/**
	 * Seconds left in the countdown. The click sets it on the main thread, Task decrements it on
	 * the Timer thread, and the handler reads it.
	 */
	private int m_s32Timer;
	/**
	 * Reused for each request and cleared before the single DevStatus entry is added.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	
	/**
	 * These values match the codes sent in DevStatus and the codes drawn by showStatus.
	 */
	private static int STUTAS_ARM = 0 ;
	private static int STUTAS_DISARM = 1 ;
	private static int STUTAS_STAY_ARM = 2 ;
	private static int STUTAS_CLEAR_ALARM = 3;

	OnClickListener m_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Starts at 0, the arm code; every case below either overwrites it or returns before
			// the request.
			int s32Status = 0 ;
			// 0是布防,1代表撤防，2代表留守
			m_s32DevStatus = NetManageAll.getSingleton().getDevStatus() ;
			switch (v.getId()) {
			case R.id.btn_leaveDefense: // 离家布防
				// Arming is refused while already armed or stay-armed. The button is greyed, a
				// toast asks for a disarm first, and the return skips both the request and the
				// countdown.
				if (m_s32DevStatus != STUTAS_ARM && m_s32DevStatus != STUTAS_STAY_ARM) {
					s32Status = STUTAS_ARM ;
				} else if (m_s32DevStatus == STUTAS_ARM || m_s32DevStatus == STUTAS_STAY_ARM) {
					// Multiplying by grey darkens the drawable; setting the background again makes
					// the button redraw with the filter.
					m_btnLeaveDefense.getBackground().setColorFilter(Color.GRAY, Mode.MULTIPLY);
					m_btnLeaveDefense.setBackgroundDrawable(m_btnLeaveDefense.getBackground());
					showToastTips(R.string.index_status_disarm_first);
					return ;
				}
				break;

			case R.id.btn_stayDefense: // 留守
				if (m_s32DevStatus != STUTAS_ARM && m_s32DevStatus != STUTAS_STAY_ARM) {
					s32Status = STUTAS_STAY_ARM ;
				} else if (m_s32DevStatus == STUTAS_ARM || m_s32DevStatus == STUTAS_STAY_ARM) {
					m_btnStayDefense.getBackground().setColorFilter(Color.GRAY,Mode.MULTIPLY);
					m_btnStayDefense.setBackgroundDrawable(m_btnStayDefense.getBackground());
					showToastTips(R.string.index_status_disarm_first);
					return ;
				}
				break;

			case R.id.btn_cancelDefense: // 撤防
				// Disarm is sent from any other state. For example, status 2 (stay) sends code 1.
				if (m_s32DevStatus != STUTAS_DISARM) {
					s32Status = STUTAS_DISARM ;
				} else if (m_s32DevStatus == STUTAS_DISARM) {
					showToastTips(R.string.index_status_isnot_arm);
					return ;
				}
				break;
			case R.id.btn_clearAlarm: // 清除报警
				s32Status = STUTAS_CLEAR_ALARM ;
				// Clear-alarm is sent whatever the current state, and the local alarm sound is
				// stopped at once.
				SystemResourceUtil.stopPlaySound();//停止播放声音
				break;
			}
			
			m_editMapLabel.clear();
			// Turns the chosen code into its request value; for example, code 2 becomes the STAY
			// entry ending in 2.
			if (s32Status == 0) {
				m_editMapLabel.put("DevStatus", "TYP,ARM|0");
			} else if(s32Status == 1) {
				m_editMapLabel.put("DevStatus", "TYP,DISARM|1");
			} else if (s32Status == 2) {
				m_editMapLabel.put("DevStatus", "TYP,STAY|2");
			}else if (s32Status == 3) {
				m_editMapLabel.put("DevStatus", "TYP,CLEAR|3");
			}
			// The reply comes back to m_handler as a StructDocument labelled SetAlarmStatus.
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", 
					"SetAlarmStatus", m_editMapLabel, new String[]{"DevStatus"});
			
			if (s32Status != STUTAS_CLEAR_ALARM) { //清除不需要倒计时
				// Any running timer and task are cancelled first so repeated clicks never run two
				// countdowns. The first run comes after 1 s: runs 1–10 tick the value from 10 down
				// to 0, and run 11, at about 11 s, posts the finish message.
				m_s32Timer = 10 ;
				if (m_timer != null) {
					m_timer.cancel();
				}
				
				if (m_task != null) {
					m_task.cancel();
				}
				m_timer = new Timer();
				m_task = new Task();
				m_timer.schedule(m_task, 1000, 1000);
			}
			
		}
	};

	/**
	 * Built with the fragment, so its messages are handled on the main thread, including those
	 * posted from the Timer thread. It is registered with NetManageAll for replies and always
	 * returns false.
	 */
	private Handler m_handler = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message message) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(message.what));

			switch (message.what) {
			case 8738: // countdown tick
				if (m_bIsCreatedView) {
					// Shows the status label followed by the seconds left, such as 9 after the
					// first tick.
					m_tvStatus.setText(getString(R.string.index_status)+" " +
							m_s32Timer);
				}
				
				break;

			case 13107: // countdown finished
				// Stops the countdown, then redraws from the status that NetManageAll holds at
				// that moment; showStatus checks the view flag itself.
				m_timer.cancel();
				m_task.cancel();
				m_s32DevStatus = NetManageAll.getSingleton().getDevStatus();
				showStatus();
				break;

			case 4660: {
				// Message 4660 carries a StructDocument whose label tells which request or notice
				// it answers.
				StructDocument stDocument = (StructDocument)message.obj;
				if (stDocument.getLabel() != null) {
					if (stDocument.getLabel().equals("SetAlarmStatus")) {
						HashMap<String, String> mapParam = XmlDevice.parseThird(stDocument.getDocument());
						// Only an Err result of "00" counts as success; any other result shows the
						// failure toast and leaves the status unchanged.
						if (XmlDevice.getLabelResult(mapParam.get("Err")) != null
								&& XmlDevice.getLabelResult(mapParam.get("Err")).equals("00")) {
							if (mapParam.containsKey("DevStatus")) {
								String strArm = XmlDevice.getLabelResult(mapParam.get("DevStatus"));
								try {
									// If the value is not a number, the previous status is kept
									// and is still redrawn below.
									m_s32DevStatus = Integer.parseInt(strArm);
								} catch (Exception e) {
									
								}
								if (m_bIsCreatedView) {
									showStatus() ;
								}
							}
							
							showToastTips(R.string.all_ctrl_success);
						} else {
							showToastTips(R.string.all_ctrl_fail);
						}
					} else if (stDocument.getLabel().equals("CurrentStatus")) {
						if (m_timer != null) {
							m_timer.cancel();
						}
						if (m_task != null) {
							m_task.cancel();
						}
						m_s32DevStatus = NetManageAll.getSingleton().getDevStatus();
						if (m_bIsCreatedView) {
							showStatus() ;
						}
					}
				}
			}
			break;

			default:
				Log.e(TAG, "CMD = " + message.what);
				break;

			}
			return false;
		}
	});
	
	OnClickListener m_clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int s32Id = v.getId();
			switch (s32Id) {
			case R.id.btn_setting:
				gotoClass(MaSettingKeroaActivity.class);
				// Settings is the only target that also finishes the host activity.
				getActivity().finish();
				break;
			case R.id.btn_ctrl:
				gotoClass(MaDeviceConfigActivity.class);
				break;
			case R.id.layout_module_real:
				if (m_callBackListener != null) {
					m_callBackListener.onCallBack(0, "VIDEO");
				}
				break;
			case R.id.layout_module_playback:
				gotoClass(MaReplayTimeSeekActivity.class);
				break;
			case R.id.layout_module_doorbell:
				// A channel of -1 only shows a toast. Otherwise every playing view is stopped
				// before the door bell screen opens.
				if(MaApplication.getDoorBellCh() == -1){
					Toast.makeText(getActivity(), getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
				} else {
					for ( int i = 0 ; i < m_realView.length ; i++ ){
						if( m_realView[i].isPlay() ){
							m_realView[i].stopPlayReal();
						}
					}
					gotoClass(MaDoorBellActivity.class);
				}	
				break;
			}
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "onAttach");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 1 set content view
		Log.d(TAG, "onCreateView");
		View v = inflater.inflate(R.layout.activity_ma_index_video, container, false);	
		m_layoutHeader = (RelativeLayout)v.findViewById(R.id.layout_header) ;
		m_layoutVideo = (LinearLayout)v.findViewById(R.id.layout_index_video) ;
		m_layoutModuleControl = (LinearLayout)v.findViewById(R.id.layout_control) ;
		
		m_tvStatus = (TextView)v.findViewById(R.id.tv_status);
		m_btnLeaveDefense = (Button) ViewUtil.setViewListener(v, R.id.btn_leaveDefense, m_listener);
		m_btnStayDefense = (Button) ViewUtil.setViewListener(v, R.id.btn_stayDefense, m_listener);
		m_btnCancelDefense = (Button) ViewUtil.setViewListener(v, R.id.btn_cancelDefense, m_listener);
		
		// The view exists from here on; the status itself is drawn later, in onResume.
		m_bIsCreatedView = true;
		m_bIsForeground = false;
		
		ViewUtil.setViewListener(v, R.id.btn_clearAlarm, m_listener);
		ViewUtil.setViewListener(v, R.id.btn_ctrl, m_clickListener);
		ViewUtil.setViewListener(v, R.id.btn_setting, m_clickListener);
		
		ViewUtil.setViewListener(v, R.id.layout_module_playback, m_clickListener);
		ViewUtil.setViewListener(v, R.id.layout_module_real, m_clickListener);
		ViewUtil.setViewListener(v, R.id.layout_module_doorbell, m_clickListener);
		return v;
	}
	
	@Override
	public void onDestroyView() {
		LogUtil.d("onDestroyView") ;
		
		// Cleared before super so that late handler messages skip the views being torn down.
		m_bIsCreatedView = false;
		super.onDestroyView();
	}
	
	public void setDid(String strDid) {
		m_strDid = strDid ;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.d("onActivityCreated()");
		
		// Registered here and again on every onResume.
		NetManageAll.getSingleton().registerHandler(m_handler);
		// Each callback reads m_realIndexSingleFragment when the click happens, so it reaches
		// whichever fragment initViewData created last.
		if(m_s32Chs > 0){
			for ( int i = 0 ; i < m_s32Chs ; i++ ){
				m_realView[i].setOnClick(new ICallBack() {
					@Override
					public void onClickView(int s32What, int s32Num) {
						m_realIndexSingleFragment.onClickView(s32What, s32Num);
					}
				}, i);
			}
		}
		initViewData();
		m_bIsForeground = false;
		
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			LogUtil.d("Portrait");
			m_bIsLandScape = false ;

			m_layoutModuleControl.setVisibility(View.VISIBLE);
			m_layoutHeader.setVisibility(View.VISIBLE) ;

			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			m_s32Width = dm.widthPixels;
			// Keeps a 16:9 video area; for example, a width of 1080 gives 1080*9/16 = 607 after
			// integer division.
			m_s32Height = m_s32Width * 9 / 16;

			m_layoutVideo.setLayoutParams(new LinearLayout.LayoutParams(m_s32Width, m_s32Height));
		} else {
			LogUtil.d("Landscape");
			m_bIsLandScape = true ;

			m_layoutHeader.setVisibility(View.GONE) ;
			m_layoutModuleControl.setVisibility(View.GONE);
			m_layoutVideo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}
	/**
	 * Creates a new single fragment on each call and gives it the shared views, the selection and
	 * the talk-back settings. It forwards that fragment's callbacks to the host as (0, null), then
	 * replaces whatever occupies layout_index_video through the activity's fragment manager.
	 */
	private void initViewData(){
			m_realIndexSingleFragment = new MaRealIndexSingleFragMent();
			m_realIndexSingleFragment.setCtrlLayoutView(false);
			m_realIndexSingleFragment.setSelect(m_s32Select);
			m_realIndexSingleFragment.setReal(m_realView);
			m_realIndexSingleFragment.setTalkBack(m_talkBack,m_s32VolumeNum);
			
			// Listener
			m_realIndexSingleFragment.setCallBackListener(new VideoCallBackIndexSingleListener() {
				@Override
				public void onCallBack(int s32What, String strMsg) {
					if( m_callBackListener != null){
						m_callBackListener.onCallBack(0,null);
					}
				}
			});
			getActivity().getSupportFragmentManager().beginTransaction()
			.replace(R.id.layout_index_video, m_realIndexSingleFragment)
			.commit();
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
		
		// The fragment is rebuilt only after onResumeForegroundRun has marked a return from the
		// background.
		if(m_bIsForeground){
			initViewData();
			m_bIsForeground = false;
		}
		
		NetManageAll.getSingleton().registerHandler(m_handler);
		
		m_s32DevStatus = NetManageAll.getSingleton().getDevStatus() ;
		
		if (m_bIsCreatedView) {
			showStatus();
		}
		
		// The ongoing notification is posted on every resume under the same id, so it replaces
		// itself rather than stacking.
		MaApplication.exitActivityList() ;
		pushNotify();
	}
	
	@Override
	public void onPause() {
		LogUtil.d("onStop()");
		
		// Live playback stops whenever the fragment pauses; this loop needs the array from
		// setReal.
		for ( int i = 0 ; i < m_realView.length ; i++ ){
			if( m_realView[i].isPlay() ){
				m_realView[i].stopPlayReal();
			}
		}
		
		super.onPause();
	}
	
	@Override
	public void onStop() {
		LogUtil.d("onStop()");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		LogUtil.d("onDestory()");
		
		m_bIsCreatedView = false;
		super.onDestroy();
	}
	
	public void onStopBackGroundRun() {
		// Depends on initViewData having created the single fragment.
		m_realIndexSingleFragment.onStopBackGroundRun() ;
	}
	
	/**
	 * Reattaches the click callbacks and flags the next onResume to rebuild the single fragment.
	 */
	public void onResumeForegroundRun() {
		if(m_s32Chs > 0){
			for ( int i = 0 ; i < m_s32Chs ; i++ ){
				m_realView[i].setOnClick(new ICallBack() {
					@Override
					public void onClickView(int s32What, int s32Num) {
						m_realIndexSingleFragment.onClickView(s32What, s32Num);
					}
				}, i);
			}
		}
		m_bIsForeground = true ;
	}
	
	private void showStatus() {
		// The countdown is cancelled first so that a later tick cannot overwrite the status text
		// drawn here.
		if (m_timer != null) {
			m_timer.cancel();
		}
		if (m_task != null) {
			m_task.cancel();
		}
		if (m_bIsCreatedView) {
			// Each state enlarges its own button and greys the arm button that conflicts with it;
			// disarm clears both filters. A status outside 0–2 leaves the views as they are.
			if (m_s32DevStatus == STUTAS_ARM) { // 布防
				m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_arm));
				m_btnLeaveDefense.setBackgroundResource(R.drawable.index_safety_defense_big);
				m_btnStayDefense.setBackgroundResource(R.drawable.index_safety_stay);
				m_btnStayDefense.getBackground().setColorFilter(Color.GRAY, Mode.MULTIPLY);
				m_btnStayDefense.setBackgroundDrawable(m_btnStayDefense.getBackground());
				m_btnCancelDefense.setBackgroundResource(R.drawable.index_safety_cancel);
			} else if (m_s32DevStatus == STUTAS_DISARM) { // 撤防
				m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_disarm));
				m_btnLeaveDefense.setBackgroundResource(R.drawable.index_safety_defense);
				m_btnLeaveDefense.getBackground().clearColorFilter();
				m_btnStayDefense.setBackgroundResource(R.drawable.index_safety_stay);
				m_btnStayDefense.getBackground().clearColorFilter();
				m_btnCancelDefense.setBackgroundResource(R.drawable.index_safety_cancel_big);
			} else if (m_s32DevStatus == STUTAS_STAY_ARM) { // 留守
				m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_stay));
				m_btnLeaveDefense.setBackgroundResource(R.drawable.index_safety_defense);
				m_btnLeaveDefense.getBackground().setColorFilter(Color.GRAY, Mode.MULTIPLY);
				m_btnLeaveDefense.setBackgroundDrawable(m_btnLeaveDefense.getBackground());
				m_btnStayDefense.setBackgroundResource(R.drawable.index_safety_stay_big);
				m_btnCancelDefense.setBackgroundResource(R.drawable.index_safety_cancel);
			} 
		}
	}
	
	/**
	 * Opens the given activity with a slide-in transition, keeping this one on the stack.
	 */
	public void gotoClass(Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), cls);
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out) ;
	}
	
	private void pushNotify() {
		// Builds an ongoing, low-priority notification that is not auto-cancelled and stays in
		// place under a fixed id.
		NotificationManager notifyManager = 
            (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity());  
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setContentTitle(getString(R.string.all_running))  
                .setContentText(getString(R.string.all_enter))
                .setTicker("")
                .setOngoing(true)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_LOW)
                .setAutoCancel(false); 
        
        // Creates an implicit intent
        // Use a URI to designate the implicit intent target
        Uri uri = Uri.parse("smartmonitor://com.ixlalia.MaLoginActivity?action=auto");
        // Creates an Intent with an action and the data for the Intent
        Intent notIntent = new Intent("com.ixlalia.schemeurl.MaLoginActivity");
        notIntent.setData(uri);
        // With request code 0 and FLAG_UPDATE_CURRENT, each call updates the same pending intent
        // instead of creating another one.
        PendingIntent paddingIntent = PendingIntent.getActivity(getActivity(), 0, notIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(paddingIntent);
        
        Notification notification = builder.build();  
        notifyManager.notify(32768, notification);
	}
	
	/**
	 * Stores the count in m_s32Chs and borders every view except the selected one; for example,
	 * with selection 1 of 4, views 0, 2 and 3 get borders. Call setSelect first so the border
	 * matches the selection.
	 */
	public void setReal(RealView []realView){
		m_realView = realView ;
		m_s32Chs = m_realView.length;
		if(m_realView.length == 0){
			return ;
		}
		for ( int i = 0 ; i < m_realView.length ; i++){
			if( i == m_s32Select ) {
				m_realView[i].setShowBorder(false);
			}else {
				m_realView[i].setShowBorder(true);
			}
		}
	}
	
	public void setSelect(int s32Select){
		this.m_s32Select = s32Select;
	}
	
	public void setTalkBack(TalkBack talkBack, int s32VolumeNum) {
		m_talkBack = talkBack ;
		m_s32VolumeNum = s32VolumeNum;
		
		// Talk-back callbacks are accepted but ignored here.
		m_talkBack.setTalkBackListener(new TalkBackListener() {
			@Override
			public void onTalkBackCallBack(int s32What, int s32Num) {
			}
		});
	}
	
	public int getVolumeNum(){ 
		// Returns -1 until the single fragment exists.
		if(m_realIndexSingleFragment != null){
			return m_realIndexSingleFragment.getVolumeNum();
		}
		return -1;
	}
	public int setStop(){
		// Returns 0 until the single fragment exists.
		if(m_realIndexSingleFragment != null){
			return m_realIndexSingleFragment.setStop();
		}
		return 0;
	}
	public void setCallBackListener(IndexVideoCallBack callBackListener){
		m_callBackListener = callBackListener;
	}


	/**
	 * Lets the host react to video taps; this fragment always sends what 0 with either "VIDEO" or
	 * null.
	 */
	public interface IndexVideoCallBack {
		void onCallBack(int s32What, String strMsg);
	}
	
	/**
	 * The host forwards configuration changes here. The layout rules match onActivityCreated:
	 * landscape hides the header and controls and fills the screen with video, while portrait uses
	 * a 16:9 strip.
	 */
	public void changeOrientation(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LogUtil.d("onConfigurationChanged() orientation_landscape");
			m_bIsLandScape = true ;
			
			m_layoutHeader.setVisibility(View.GONE) ;
			m_layoutModuleControl.setVisibility(View.GONE);
			m_layoutVideo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		} else {
			LogUtil.d("onConfigurationChanged() orientation_portrait");
			m_bIsLandScape = false ;
			
			m_layoutHeader.setVisibility(View.VISIBLE) ;
			m_layoutModuleControl.setVisibility(View.VISIBLE);
			
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			m_s32Width = dm.widthPixels;
			m_s32Height = m_s32Width * 9 / 16;
			
			m_layoutVideo.setLayoutParams(new LinearLayout.LayoutParams(m_s32Width, m_s32Height));
		}
		
		super.onConfigurationChanged(newConfig);
	}

	// 不同Toast.LENGTH，Toast会短暂或长时间显示;类提供的几个常量参数只是用来设置播放时间的长短;文字显示的长短是由信息本身，而非时间控制的
	private void showToastTips(int s32ResId) {
		// The previous toast is cancelled so rapid clicks do not queue messages, and nothing is
		// shown while the fragment is detached.
		if (m_toast != null) {
			m_toast.cancel();
		} 
		if (getActivity() != null) {
			m_toast = Toast.makeText(getActivity(), getActivity().getString(s32ResId), Toast.LENGTH_SHORT);
			m_toast.show();
		}
	}
	
	/**
	 * Runs on the Timer thread and touches no views; it only changes the counter and posts
	 * messages to m_handler.
	 */
	class Task extends TimerTask {
		@Override
		public void run() {
			if (m_s32Timer > 0) {
				m_s32Timer -- ;
				Message message = new Message();
				message.what = 8738;
				m_handler.sendMessage(message);
			} else {
				Message message = new Message();
				message.what = 13107;
				m_handler.sendMessage(message);
			}
		}
	}
}
