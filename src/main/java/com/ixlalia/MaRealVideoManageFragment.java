/*
 * Hosts a live-video screen that swaps a single-view and a multi-view child fragment inside one
 * container, handing each the same RealView array, talkback object, device list and selected
 * channel. Control clicks go to whichever child m_bIsMultiMode marks as active, and a mode change
 * stops the current child to learn its channel before the other takes over. setReal must run
 * before onActivityCreated, since initViewData walks the views. Portrait shows a 16:9 strip with a
 * control bar; landscape shows full-size video with a timer-hidden mode bar. An emergency call
 * list keeps three contacts in shared preferences.
 */
package com.ixlalia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.AdapterContact;
import com.android.ButtonUtil;
import com.tech.struct.StructContact;
import com.tech.struct.StructSingleDev;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;
import com.view.RealView;
import com.view.TalkBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MaRealVideoManageFragment extends Fragment{

	/***********************************变量************************************/
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();//tag
	/**
	 * Set from the array length in setReal; the click-binding loops use it as their bound, so it
	 * is zero until setReal runs.
	 */
	private int m_s32Chs;//通道数
	private RelativeLayout m_layoutHeader;//头部布局
	private LinearLayout m_layoutMode;//切换模式布局
	private LinearLayout m_layoutCtrl;//控制布局
	private LinearLayout m_layoutVideo;//布局视频
	private Button m_btnMode;//模式按钮
	private Button m_btnChange;//切换按钮
	private Button m_btnCtrl;//控制按钮
	private TextView m_tvNetFlot;//网络流量
	/**
	 * Shared with both child fragments; each index is one channel view, and the view at
	 * m_s32Select is drawn without a border.
	 */
	private RealView []m_realView = null;//画面接口
	private ImageView m_ivPtz;//ptz图标
	private MaRealIndexMultiFragMent m_realsMultiFragment;//实时多画面界面
	private MaRealIndexSingleFragMent m_realSingleFragment;//实时单画面界面 
	private RealVideoCallBack m_callBackListener;
	private ListView m_callList;
	private Dialog m_winDialog;
	private List<StructSingleDev> m_listStructSingleDev;//单设备信息列表
	/**
	 * Chooses which child receives every delegated call; set in initViewData and flipped by
	 * changeFragment.
	 */
	private boolean m_bIsMultiMode = false;//是否多画面模式
	private boolean m_bIsLandScape = false;//是否横屏
	private boolean m_bIsSupportMulti = true;//是否支持多画面模式
	private boolean m_bIsPtzCtrl = false;//是否云台控制
	/**
	 * Set by onResumeForegroundRun and read by onResume, which then rebuilds the view state once
	 * and clears it.
	 */
	private boolean m_bIsForeground = false;
	/**
	 * Channel handed to a child on setup; refreshed from the child's setStop result when going to
	 * the background.
	 */
	private int m_s32Select = 0;//选择通道
	private TalkBack m_talkBack;//对讲对象
	/**
	 * Portrait video size; the height is derived from the screen width at 16:9.
	 */
	private int m_s32Width=0,m_s32Height=0;
	/**
	 * Talkback channel id; -1 until setTalkBack supplies one, then carried across mode switches
	 * through the children's getVolumeNum.
	 */
	private int m_s32VolumeNum = -1;//对讲ID
	private SharedPreferences m_spData;//保存数据
	/**
	 * Current hide task; a HiddenTask that no longer finds itself stored here does nothing, so
	 * only the latest schedule hides the bar.
	 */
	private HiddenTask m_task;
	/**
	 * Daemon timer for the mode-bar hide; replaced together with m_task under the fragment's lock.
	 */
	private Timer m_timer;//定时器
	
	/**************************************************************************/
	
	/*****************************************生命周期*********************************************/

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG,"onAttach");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG,"onCreateView");
		View view =  inflater.inflate(R.layout.activity_ma_real_video, container,false);
		m_layoutHeader = (RelativeLayout) view.findViewById(R.id.layout_header);
		m_layoutMode = (LinearLayout) view.findViewById(R.id.layout_mode);
		m_tvNetFlot = (TextView) view.findViewById(R.id.tv_flow);
		m_layoutCtrl = (LinearLayout) view.findViewById(R.id.layout_ctrl);
		m_layoutVideo = (LinearLayout) view.findViewById(R.id.layout_fragment);
		m_ivPtz = (ImageView) view.findViewById(R.id.iv_ptz);

		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG,"onActivityCreated");
		// initListener must run before initViewData, which sets backgrounds on m_btnMode and
		// m_btnChange that initListener assigns.
		initListener();
		initViewData();
		// Cleared after the build; onResumeForegroundRun sets it again to ask onResume for a
		// rebuild.
		m_bIsForeground = false;
		// The emergency contact dialogs read and write their three stored entries through these
		// preferences.
		m_spData = getActivity().getSharedPreferences(MaApplication.getPreferencesName(), 0);
	}

	/*******************************************初始化数据********************************************/
	
	/**
	 * 初始化界面数据
	 */
	private void initViewData(){
		// New child fragments are created on every call, so a rebuild after a foreground return
		// replaces the previous children instead of reusing them.
		m_realSingleFragment = new MaRealIndexSingleFragMent();
		m_realsMultiFragment = new MaRealIndexMultiFragMent();
		for (int i = 0; i < m_s32Chs;i++){
			// Each view's click goes to whichever child is active at click time, since
			// m_bIsMultiMode is read inside the callback rather than now.
			m_realView[i].setOnClick(new RealView.ICallBack() {
				
				@Override
				public void onClickView(final int s32What, final int s32Num) {
					if (m_bIsMultiMode){
						m_realsMultiFragment.onClickView( s32What, s32Num);
					}else{
						m_realSingleFragment.onClickView(s32What,s32Num);
					}
				}
				
			}, i);
		}

		// Multi view is chosen when an alarm is pending or when returning from the background
		// already in multi mode; the alarm flag is cleared once handled. Example: a first build
		// with no alarm gives single view because m_bIsForeground is false.
		if(MaApplication.getIsAlarming() || (m_bIsForeground && m_bIsMultiMode)){
			m_realsMultiFragment.setReal(m_realView);
			m_realsMultiFragment.setStuctSingleDevList(m_listStructSingleDev);
			m_realsMultiFragment.setSelect(m_s32Select);
			m_realsMultiFragment.setTalkBack(m_talkBack, m_s32VolumeNum);
			this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment, m_realsMultiFragment).commit();
			m_btnMode.setBackgroundResource(R.xml.video_single_selector);
			// Set here and again by the orientation check below with the freshly computed value.
			m_realsMultiFragment.setLandScape(m_bIsLandScape);
			m_btnChange.setBackgroundResource(R.drawable.video_mode_single);
			m_bIsMultiMode = true;
			MaApplication.setIsAlarming(false);
		}else{		
			m_realSingleFragment.setSelect(m_s32Select);
			m_realSingleFragment.setReal(m_realView);
			m_realSingleFragment.setTalkBack(m_talkBack,m_s32VolumeNum);	
			this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment, m_realSingleFragment).commit();
			m_bIsMultiMode = false;
		}
		
		//如果是竖屏模式，垂直方向显示，否则就是水平方向
		if (this.getResources().getConfiguration().orientation!= Configuration.ORIENTATION_LANDSCAPE){
			LogUtil.d("portrait");
			m_bIsLandScape = false;
			m_layoutHeader.setVisibility(View.VISIBLE);
			if (m_bIsMultiMode){
				m_realsMultiFragment.setLandScape(m_bIsLandScape);
			}else{
				m_realSingleFragment.setLandScape(m_bIsLandScape);
			}
			m_layoutMode.setVisibility(View.GONE);
			m_layoutCtrl.setVisibility(View.VISIBLE);
			DisplayMetrics dm = new DisplayMetrics();
			this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			m_s32Width=dm.widthPixels;
			// Integer math keeps a 16:9 box; for a 1080 pixel wide screen the height is 1080*9/16
			// = 607.
			m_s32Height=m_s32Width*9/16;
			m_layoutVideo.setLayoutParams(new LinearLayout.LayoutParams(m_s32Width, m_s32Height));
			
		}else{
			LogUtil.d("landscape");
			m_bIsLandScape = true;
			m_layoutHeader.setVisibility(View.GONE);
			if (m_bIsMultiMode){
				m_realsMultiFragment.setLandScape(m_bIsLandScape);
			}else{
				m_realSingleFragment.setLandScape(m_bIsLandScape);
			}
			m_layoutMode.setVisibility(View.VISIBLE);
			// In landscape the mode bar shows at once and hides itself after five seconds.
			setHiddenTime(5*1000);
			m_layoutCtrl.setVisibility(View.GONE);
			m_layoutVideo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		}

	}
	

	/*********************************************设置监听********************************************/
	/**
 	 * 初始化监听器事件
 	 */
	private void initListener(){
		ViewUtil.setViewListener(this.getActivity(), R.id.layout_siren, m_clickListener);
		ViewUtil.setViewListener(this.getActivity(), R.id.layout_call, m_clickListener);
		ViewUtil.setViewListener(this.getActivity(), R.id.layout_shot, m_clickListener);
		ViewUtil.setViewListener(this.getActivity(), R.id.layout_record, m_clickListener);
		ViewUtil.setViewListener(this.getActivity(), R.id.layout_talkback, m_clickListener);
		ViewUtil.setViewListener(this.getActivity(), R.id.layout_mute, m_clickListener);
		// The returned buttons are kept because initViewData and changeFragment change their
		// backgrounds.
		m_btnMode = ButtonUtil.setButtonListener(this.getActivity(), R.id.btn_mode, m_listener);
		ButtonUtil.setButtonListener(this.getActivity(), R.id.btn_back, m_listener);
		m_btnCtrl = ButtonUtil.setButtonListener(this.getActivity(), R.id.btn_ctrl, m_listener);
		m_btnChange = ButtonUtil.setButtonListener(this.getActivity(), R.id.btn_change, m_listener);
	}
	
	/**
	 * Only the single-view child is asked to toggle PTZ; in multi mode the stored flag stays as it
	 * was and the icon is just redrawn from it.
	 */
	public void setPtzCtrl(){
		if (!m_bIsMultiMode)
			m_bIsPtzCtrl = m_realSingleFragment.setPtzCtrl();
		
		if (m_bIsPtzCtrl){
			m_ivPtz.setImageResource(R.drawable.video_ptz_sel);
		}else{
			m_ivPtz.setImageResource(R.drawable.video_ptz);
		}
	}
	
	/**
	 * 紧急呼叫列表
	 */
	private void callListDialog(){
		// Builds and shows the emergency list, storing the dialog in m_winDialog so the close
		// button and the adapter callback can dismiss it.
		LayoutInflater inflater = (LayoutInflater)this.getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_emergency_call,null);
		Button btnClose = (Button) view.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_winDialog.dismiss();
			}
		});
		m_callList = (ListView) view.findViewById(R.id.lv_list);
		final List<StructContact> list = new ArrayList<StructContact>();
		// Positions 0 and 1 are fixed entries of type 1 with hard-coded numbers; positions 2 to 4
		// come from preferences as type 0, with empty strings when nothing is saved.
		StructContact stContact = new StructContact();
		stContact.setName(getActivity().getString(R.string.dialog_emergency_call));
		stContact.setTel("112");
		stContact.setType(1);
		list.add(stContact);
		StructContact stContact1 = new StructContact();
		stContact1.setName(getActivity().getString(R.string.dialog_emergency_rescue));
		stContact1.setTel("119");
		stContact1.setType(1);
		list.add(stContact1);
		StructContact stContact2 = new StructContact();
		stContact2.setName(m_spData.getString("EMERGENCY_CALL_NAME1", ""));
		stContact2.setTel(m_spData.getString("EMERGENCY_CALL_TEL1", ""));
		stContact2.setType(0);
		list.add(stContact2);
		StructContact stContact3 = new StructContact();
		stContact3.setName(m_spData.getString("EMERGENCY_CALL_NAME2", ""));
		stContact3.setTel(m_spData.getString("EMERGENCY_CALL_TEL2", ""));
		stContact3.setType(0);
		list.add(stContact3);
		StructContact stContact4 = new StructContact();
		stContact4.setName(m_spData.getString("EMERGENCY_CALL_NAME3", ""));
		stContact4.setTel(m_spData.getString("EMERGENCY_CALL_TEL3", ""));
		stContact4.setType(0);
		list.add(stContact4);
		
		AdapterContact adapter = new AdapterContact(this.getActivity(), list);
		adapter.setCallBackListener(new AdapterContact.ContactAdapterCallBack() {
			
			@Override
			public void onCallBack(int what, String message, int s32Position) {
				if (what == 0){
					m_winDialog.dismiss();
					if (list.get(s32Position).getTel() != null && !list.get(s32Position).getTel().equals("")){
						try {
							Intent intent = new Intent("android.intent.action.CALL");
							intent.setData(Uri.parse("tel:" + list.get(s32Position).getTel()));
							// If starting the call throws, for example without CALL_PHONE
							// permission, the dialer is opened with the number instead.
							startActivity(intent);
						} catch (Exception e) {
							Log.e(TAG, "call failed", e);
							try {
								startActivity(new Intent(Intent.ACTION_DIAL,
										Uri.parse("tel:" + list.get(s32Position).getTel())));
							} catch (Exception e1) {
								Log.e(TAG, "dial failed", e1);
							}
						}
					}else{
						editContactDialog(s32Position,list.get(s32Position).getName(),
								list.get(s32Position).getTel());
					}
				}else if (what == 1){
					m_winDialog.dismiss();
					editContactDialog(s32Position,list.get(s32Position).getName(),
							list.get(s32Position).getTel());
				}
			}
		});
		m_callList.setAdapter(adapter);
		// Reassigning m_winDialog lets the edit dialog reuse the same field; each close or save
		// dismisses whichever dialog it currently holds.
		m_winDialog = new Dialog(getActivity(), R.style.DialogBase);
		m_winDialog.setContentView(view);
		m_winDialog.show();
	}
	
	/**
	 * 编辑紧急联系人对话框
	 * @param s32Position
	 * @param name
	 * @param tel
	 */
	private void editContactDialog(final int s32Position,String name,String tel){
		// The edit dialog replaces the list dialog in m_winDialog; both close and save return to a
		// freshly built list, so edits show at once.
		LayoutInflater inflater = (LayoutInflater)this.getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_edit_emergency_call,null);
		Button btnClose = (Button) view.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_winDialog.dismiss();
				callListDialog();
			}
		});
		final EditText edt_name = (EditText) view.findViewById(R.id.edt_name);
		final EditText edt_tel = (EditText) view.findViewById(R.id.edt_tel);
		edt_name.setText(name);
		edt_tel.setText(tel);
		Button btn_save = (Button) view.findViewById(R.id.btn_save);
		btn_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_winDialog.dismiss();
				SharedPreferences.Editor editor = m_spData.edit();
				// Positions 2, 3 and 4 map to stored slots 1, 2 and 3; for any other position
				// nothing is put, yet commit still runs and the list reopens. Example: editing
				// position 3 writes EMERGENCY_CALL_NAME2 and EMERGENCY_CALL_TEL2.
				switch (s32Position) {
				case 2:
					// Values are trimmed, so a number of only spaces is saved empty and tapping
					// that entry later opens the editor instead of calling.
					editor.putString("EMERGENCY_CALL_NAME1", edt_name.getText().toString().trim());
					editor.putString("EMERGENCY_CALL_TEL1", edt_tel.getText().toString().trim());
					break;
				case 3:
					editor.putString("EMERGENCY_CALL_NAME2", edt_name.getText().toString().trim());
					editor.putString("EMERGENCY_CALL_TEL2", edt_tel.getText().toString().trim());
					break;
				case 4:
					editor.putString("EMERGENCY_CALL_NAME3", edt_name.getText().toString().trim());
					editor.putString("EMERGENCY_CALL_TEL3", edt_tel.getText().toString().trim());
					break;
				}
				// commit writes synchronously, so the list rebuilt next reads the new values.
				editor.commit();
				callListDialog();
			}
		});
		m_winDialog = new Dialog(getActivity(), R.style.myDialogTheme);
		m_winDialog.setContentView(view);
		m_winDialog.show();
	}
	
	/**
	 * 设置选择通道
	 * @param s32Select
	 */
	public void setSelect(int s32Select){
		// Read by setReal for the borders and when a child is set up, so it has effect only if
		// called before those.
		m_s32Select = s32Select;
	}
	
	/**
	 * 设置对讲
	 * @param talkBack
	 */
	public void setTalkBack(TalkBack talkBack,int s32VolumeNum){
		// Kept for the children; the listener installed below ignores every event. talkBack must
		// not be null, since its listener is set at once.
		this.m_talkBack = talkBack;
		this.m_s32VolumeNum = s32VolumeNum;
		this.m_talkBack.setTalkBackListener(new TalkBack.TalkBackListener() {
			
			@Override
			public void onTalkBackCallBack(int s32What, int s32Num) {
			}
		});
	}
	
	/**
	 * 获得对讲的通道号
	 * @return ID
	 */
	public int getVolumeNum(){
		// Asks the active child, since mode switches move the talkback id between children.
		if (m_bIsMultiMode)
			return m_realsMultiFragment.getVolumeNum();
		else
			return m_realSingleFragment.getVolumeNum();
	}
	
	/**
	 * 设置停止播放
	 * @return 选择通道
	 */
	public int setStop(){
		// Stopping returns the child's selected channel, which changeFragment and
		// onResumeForegroundRun pass on to the next build.
		if (m_bIsMultiMode)
			return m_realsMultiFragment.setStop();
		else
			return m_realSingleFragment.setStop();
	}
	
	/**
	 * Does nothing in portrait, where the mode bar stays hidden.
	 */
	void showModeBar(){
		if (m_bIsLandScape){
			m_layoutMode.setVisibility(View.VISIBLE);
			setHiddenTime(5*1000);
		}
	}

	/**
	 * 监听器
	 */
	View.OnClickListener m_clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each action goes to the active child, except the call view, which opens the local
			// dialog, and layout_siren, which toggles PTZ.
			int view_id = v.getId();
			switch (view_id) {
			case R.id.layout_siren:
				setPtzCtrl();
				break;
			case R.id.layout_call:
				callListDialog();
				break;
			case R.id.layout_shot:
				if (!m_bIsMultiMode)
					m_realSingleFragment.shotScreen(); 	
				else
					m_realsMultiFragment.shotScreen();
				break;
			case R.id.layout_record:
				if (!m_bIsMultiMode)
					m_realSingleFragment.recordVideo();	
				else
					m_realsMultiFragment.recordVideo();
				break;
			case R.id.layout_talkback:
				if (!m_bIsMultiMode)
					m_realSingleFragment.talkBack();
				else
					m_realsMultiFragment.talkBack();
				break;
			case R.id.layout_mute:
				if (!m_bIsMultiMode)
					m_realSingleFragment.muteVoice();
				else
					m_realsMultiFragment.muteVoice();
				break;
			default:
				break;
			}
		}
	};
	
	
	View.OnClickListener m_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int view_id = v.getId();
			switch (view_id) {
			case R.id.btn_mode:
				Log.d(TAG,"Mode");
				changeFragment();
				break;
			case R.id.btn_back:
				// Reports code 0 with no message; without a listener the button does nothing.
				if (m_callBackListener != null)
					m_callBackListener.onCallBack(0, null);
				break;
			case R.id.btn_ctrl:
				// Stops the active child's video and restarts the five-second hide.
				if (m_bIsMultiMode)
					m_realsMultiFragment.stopVideo();
				else
					m_realSingleFragment.stopVideo();
				setHiddenTime(5*1000);
				break;
			case R.id.btn_change:
				changeFragment();
				setHiddenTime(5*1000);
				break;
			}
		}
	};
	
	/**
	 * Built with the no-argument constructor, it runs on the looper of the thread that created the
	 * fragment, so the timer thread hides the mode bar through it instead of touching the view.
	 * Any message hides the bar.
	 */
	Handler m_handler = new Handler(){
		public void handleMessage(Message msg) {
			m_layoutMode.setVisibility(View.GONE);
			super.handleMessage(msg);
		};
	};
	
	void changeFragment(){
		// When multi view is not supported, only a toast is shown and the mode stays.
		if (m_bIsSupportMulti){
			if (!m_bIsMultiMode){
				// The outgoing child's talkback id and selected channel are captured first, then
				// handed to the incoming child with the shared views and device list.
				m_s32VolumeNum = m_realSingleFragment.getVolumeNum();
				int s32Select = m_realSingleFragment.setStop();
				m_realsMultiFragment.setReal(m_realView);
				m_realsMultiFragment.setStuctSingleDevList(m_listStructSingleDev);
				m_realsMultiFragment.setSelect(s32Select);
				m_realsMultiFragment.setTalkBack(m_talkBack, m_s32VolumeNum);
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment, m_realsMultiFragment).commit();
				m_btnMode.setBackgroundResource(R.xml.video_single_selector);
				m_realsMultiFragment.setLandScape(m_bIsLandScape);
				m_btnChange.setBackgroundResource(R.drawable.video_mode_single);
				// Leaving single view resets the PTZ icon, since PTZ is only toggled through the
				// single child.
				m_ivPtz.setImageResource(R.drawable.video_ptz);
			}else{
				m_s32VolumeNum = m_realsMultiFragment.getVolumeNum();
				int s32Select = m_realsMultiFragment.setStop();
				m_realSingleFragment.setReal(m_realView);
				m_realSingleFragment.setStuctSingleDevList(m_listStructSingleDev);
				m_realSingleFragment.setSelect(s32Select);
				m_realSingleFragment.setTalkBack(m_talkBack,m_s32VolumeNum);
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment, m_realSingleFragment).commit();
				m_btnMode.setBackgroundResource(R.xml.video_multi_selector);
				m_realSingleFragment.setLandScape(m_bIsLandScape);
				m_btnChange.setBackgroundResource(R.drawable.video_mode_multi);
			}
			// Flipped only after the setup and transaction, so the branches above still see the
			// old mode.
			m_bIsMultiMode = !m_bIsMultiMode ? true : false;
		}else{
			Toast.makeText(getActivity(), getString(R.string.real_ram_low), Toast.LENGTH_SHORT).show();
		}
	}
	
	public void changeOrientation(Configuration newConfig) {
		// Unlike initViewData, only the multi child is told of the new orientation, through
		// setLandScapeNow, and the mode bar hides after three seconds instead of five.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
			LogUtil.d("onConfigurationChanged() orientation_landscape");
			m_bIsLandScape = true;
			m_layoutHeader.setVisibility(View.GONE);
			if (m_bIsMultiMode){
				m_realsMultiFragment.setLandScapeNow(m_bIsLandScape);
			}

			m_layoutMode.setVisibility(View.VISIBLE);
			setHiddenTime(3*1000);

			/** 隐藏控制栏 */
			m_layoutCtrl.setVisibility(View.GONE);
			
			// 视频全屏显示
			m_layoutVideo.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		} else {// 竖屏
			LogUtil.d("onConfigurationChanged() orientation_portrait");
			m_bIsLandScape = false;
			
			m_layoutHeader.setVisibility(View.VISIBLE);
			if (m_bIsMultiMode){
				m_realsMultiFragment.setLandScapeNow(m_bIsLandScape);
			}

			m_layoutMode.setVisibility(View.GONE);
			/** 显示控制栏 */
			m_layoutCtrl.setVisibility(View.VISIBLE);
			
			DisplayMetrics dm = new DisplayMetrics();
			this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			m_s32Width=dm.widthPixels;
			m_s32Height=m_s32Width*9/16;
			m_layoutVideo.setLayoutParams(new LinearLayout.LayoutParams(m_s32Width, m_s32Height));
		}
		// Passes the configuration on after the layout changes above.
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.d("onResume()");
		// After onResumeForegroundRun the whole view state is rebuilt once with the saved channel
		// and mode.
		if(m_bIsForeground){
			initViewData();
			m_bIsForeground = false;
		}
		// A pending alarm forces multi view and the flag is cleared, so later resumes keep the
		// user's mode; if initViewData above already handled it, the flag is false by now.
		if (MaApplication.getIsAlarming()){
			if (!m_bIsMultiMode){
				changeFragment();
			}
			MaApplication.setIsAlarming(false);
		}
	}
	
	@Override
	public void onStop() {
		LogUtil.d("onStop()");
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		LogUtil.d("onDestory()");
		super.onDestroy();
	}
	
	/**
	 * One-shot task that hides the mode bar; it takes the fragment lock so it cannot interleave
	 * with setHiddenTime.
	 */
	private class HiddenTask extends TimerTask{
		public HiddenTask(){
			
		}
		@Override
		public void run() {
			synchronized (MaRealVideoManageFragment.this) {
				// A task cancelled and replaced while already running sees a different m_task and
				// leaves the bar and the new timer alone.
				if (m_task != this) {
					return;
				}
				// Hands off to m_handler so the view change is not made on the timer thread.
				m_handler.sendMessage(new Message());
				// Clearing both here means the next setHiddenTime starts from nothing.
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
	 * Restarts the hide countdown: pending task and timer are cancelled, then a new daemon timer
	 * runs one HiddenTask after s32Time milliseconds. Calling it again keeps the bar visible while
	 * the user is active.
	 */
	private void setHiddenTime(int s32Time){
		synchronized (this) {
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
			// The delay is in milliseconds, so 5*1000 hides the bar after five seconds.
			m_timer.schedule(m_task, s32Time); 
		}
	}
	
	/**
	 * back 键
	 */
	public interface RealVideoCallBack{
		/**
		 * what is 0 for the back button, with a null message.
		 */
		public void onCallBack(int what,String message);
	}
	
	/**
	 * Optional; without it the back button is ignored.
	 */
	public void setCallBackListener( RealVideoCallBack callBackListener){
		m_callBackListener = callBackListener;
	}
	
	public void onStopBackGroundRun(){
	    // Delegates only to the active child.
	    if (m_bIsMultiMode)
	    	m_realsMultiFragment.onStopBackGroundRun();
	    else
	    	m_realSingleFragment.onStopBackGroundRun();
	}
	
	public void onResumeForegroundRun(){
		// Rebinds click forwarding as initViewData does, then marks the fragment so the next
		// onResume rebuilds it and stops the active child, keeping its selected channel for that
		// rebuild.
		for (int i = 0; i < m_s32Chs;i++){
			m_realView[i].setOnClick(new RealView.ICallBack() {
				
				@Override
				public void onClickView(final int s32What, final int s32Num) {
					if (m_bIsMultiMode){
						m_realsMultiFragment.onClickView( s32What, s32Num);
					}else{
						m_realSingleFragment.onClickView(s32What,s32Num);
					}
				}
				
			}, i);
		}
		m_bIsForeground = true;
		if (m_bIsMultiMode)
			m_s32Select = m_realsMultiFragment.setStop();
		else
			m_s32Select = m_realSingleFragment.setStop();
	}
	
	/****************************************获取实时******************************************************/
	
	public void setReal(RealView[] real){
		// The array is held directly and m_s32Chs follows its length; real must not be null. Only
		// the view at m_s32Select is drawn without a border, so an out-of-range selection gives
		// every view one.
		m_realView = real;
		m_s32Chs = m_realView.length;
		if ( m_realView.length != 0){
			for (int i = 0; i < m_realView.length; i++) {
				if (i == m_s32Select){
					m_realView[i].setShowBorder(false);
				}else{
					m_realView[i].setShowBorder(true);
				}
			}
		}
	}
}
