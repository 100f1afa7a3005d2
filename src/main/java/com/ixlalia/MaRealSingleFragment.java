/*
 * Shows a set of RealView video windows, one per page of a ViewPager, with a channel grid, a
 * direction and zoom pad, a tools panel, and buttons for recording, snapshots, audio listening and
 * talkback. The host must call setReal before the view is created, and may call setSelect,
 * setLandScape and setTalkBack beforehand to seed state. onActivityCreated builds the pager;
 * ThreadAdd then fills the page list on a worker thread and posts to m_handler, which attaches the
 * adapter and jumps to the requested page. Each page change stops the previous window, and 500 ms
 * later DisappearThread asks m_handler to move the border. The listeners, timers and host share
 * m_s32Select, m_s32VolumeNum and m_bisCanOpenVideo.
 */
package com.ixlalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.AdapterVideo;
import com.android.ButtonUtil;
import com.android.FixedSpeedScroller;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructSingleDev;
import com.tech.util.LogUtil;
import com.view.RealView;
import com.view.TalkBack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MaRealSingleFragment extends Fragment {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	
	/**
	 * Pages for the pager, filled by ThreadAdd in the same order as m_realView, so a page index is
	 * also an index into m_realView.
	 */
	private List<View> m_listViews;
	private FixedSpeedScroller m_fixedSpeedScroller;
	
	private ViewPager m_viewPager;
	private RealView[] m_realView = null;
	/**
	 * Page requested by the host through setSelect; -1 means no pending request. While it holds
	 * any other value, onPageSelected does not stop the window being left.
	 */
	private int m_s32FirstSelect = -1;
	/**
	 * Index of the page currently shown; every button and the PTZ pad act on m_realView at this
	 * index.
	 */
	private int m_s32Select = 0;
	private boolean m_bIsLandScape = false;
	
	private LinearLayout m_layoutVideo;//视频播放区
	private LinearLayout m_layoutCtrl;//视频控制区
	private FrameLayout m_layoutArrow;//方向控制区
	private RelativeLayout m_layoutTools;//其它功能区
	private AdapterVideo m_adapterVideo;
	
	private Button m_btnArrow;//方向按钮
	private Button m_btnTools;//其它功能按钮
	private Button m_btnRecord;//视频抓拍按钮
	private TextView m_tvAbout;
	private Button m_btnSelect;
	private GridView m_gridView;
	private Button m_btnVolume;//语音按钮
	private Button m_btnTalkBack;//对讲按钮
	private AdapterViewPager m_adapterViewPager;
	
	/**
	 * Index of the window whose audio is open, or -1 when none is; talkback is refused while it is
	 * not -1.
	 */
	private int m_s32VolumeNum = -1;// 开启语音监听的视频区域
	/**
	 * Gate for starting playback: cleared when a start is launched, and set again by a stop, a
	 * page change or stopVideo.
	 */
	private boolean m_bisCanOpenVideo = true;
	private TalkBack m_talkBack;
	private Toast m_toast;
	private List<StructSingleDev> m_listStructSingleDev;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		Log.d(TAG, "onAttach");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		
		View view = inflater.inflate(R.layout.fregment_ma_real, container, false);
		
		m_layoutVideo = (LinearLayout) view.findViewById(R.id.layout_video);
		m_layoutCtrl = (LinearLayout) view.findViewById(R.id.layout_ctrl);
		m_layoutArrow = (FrameLayout) view.findViewById(R.id.layout_arrow);
		m_layoutTools = (RelativeLayout) view.findViewById(R.id.layout_tool);
		m_tvAbout = (TextView)view.findViewById(R.id.tv_about);
		
		m_gridView = (GridView)view.findViewById(R.id.gv_ch);
		m_gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));//将点击时的默认背景颜色去掉
		// The grid gets one cell per window, so setReal must already have run or m_realView is
		// still null here.
		m_adapterVideo = new AdapterVideo(getActivity(), m_realView.length);
		m_gridView.setAdapter(m_adapterVideo);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Log.d(TAG, "onActivityCreated");
		InitListener();
		
		m_listViews= new ArrayList<View>();
		// The pager is built in code and added to the video area, not taken from the layout.
		m_viewPager = new ViewPager(getActivity());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		m_viewPager.setLayoutParams(layoutParams);
		m_adapterViewPager = new AdapterViewPager();
		m_layoutVideo.addView(m_viewPager);
		
		// Puts a FixedSpeedScroller in the pager's private mScroller field through reflection, so
		// the page-change animation time can be set later. If the field lookup or the assignment
		// fails, the trace is printed and the default scroller stays.
		try
		{
			Field mScroller;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			m_fixedSpeedScroller = new FixedSpeedScroller(m_viewPager.getContext(), new AccelerateInterpolator());
			mScroller.set(m_viewPager, m_fixedSpeedScroller);
		}catch (Exception e){
			e.printStackTrace();
		}
		
		m_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int nPage) {
				// Keeps the grid's highlighted cell in step with swipes as well as with grid taps.
				m_adapterVideo.setSelect(nPage);
				m_adapterVideo.notifyDataSetChanged();
				
				int s32Previous = m_s32Select;
				// Normal swipe: stop playback and recording on the window being left, close any
				// open audio, and reopen the start gate. The first jump made by m_handler arrives
				// while m_s32FirstSelect is still set, so it skips this and only clears the
				// request.
				if (m_s32FirstSelect == -1) {
					if (m_realView[m_s32Select].isPlay()) {
						m_realView[m_s32Select].stopPlayReal();
						
						if (m_realView[m_s32Select].isRecord()) {
							m_realView[m_s32Select].stopRecordVideo();
							m_btnRecord.setBackgroundResource(R.drawable.video_replay_close);
						}
					}
					
					if (m_s32VolumeNum != -1) {
						m_realView[m_s32VolumeNum].closeAudio();
						m_s32VolumeNum = -1;
					}
					
					m_bisCanOpenVideo = true;
				} else {
					m_s32FirstSelect = -1;
				}
					
				m_s32Select = nPage;
				int s32Next = m_s32Select;
				// Sets the speaker button back to the "open" image, because any audio was closed
				// above.
				m_realView[m_s32Select].refresh();
				
				m_btnVolume.setBackgroundResource(R.drawable.video_volume_open);
				
				// The border swap waits 500 ms on another thread; for example, going from page 0
				// to page 2 later shows the border on window 0 and hides it on window 2.
				new Thread(new DisappearThread(s32Previous, s32Next)).start();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		setLandScapeNow(m_bIsLandScape);
		
		// Runs after the pager exists, because ThreadAdd's message leads to setAdapter on
		// m_viewPager.
		ThreadAdd threadAdd = new ThreadAdd();
		threadAdd.start();
	}

	/**
	 * Only stores the index; m_handler applies it once the adapter is attached.
	 */
	public void setSelect(int s32Select){
		m_s32FirstSelect = s32Select;
	}
	
	/**
	 * Window 0 starts without a border and all others with one, matching page 0 being shown first;
	 * DisappearThread keeps the selected page borderless after that.
	 */
	public void setReal(RealView[] real) {
		m_realView = real;

		if (m_realView.length != 0) {
			for (int i = 0; i < m_realView.length; i++) {
				if (i == 0) {
					m_realView[i].setShowBorder(false);//隐藏拉近单窗口播放边框
				} else {
					m_realView[i].setShowBorder(true);
				}
			}
		}
	}
	
	/**
	 * Returns the index of the page now shown; it stops nothing.
	 */
	public int setStop() {
		return m_s32Select;
	}
	
	
	/**
	 * Toggles one window. A stop keeps the gate closed for another 500 ms through a one-shot Timer
	 * that cancels itself after running. A start runs only if the gate is open, and then closes it
	 * so repeated taps cannot launch a second start.
	 */
	void onClickView(int what, int num) {
		if (m_realView[num].isPlay()) {
			m_realView[num].stopPlayReal();
			if (m_realView[num].isRecord()) {
				m_realView[num].stopRecordVideo();
				m_btnRecord.setBackgroundResource(R.drawable.video_replay_close);
			}

			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					m_bisCanOpenVideo = true;
					timer.cancel();
				}
			}, 500);
		}else {
			if (m_bisCanOpenVideo) {
				playThread(num);
				m_bisCanOpenVideo = false;
			}
		}
	}
	
	
	// 单点长按不松开时候的效果
	private void InitListener() {
		// Press-and-hold pad: ACTION_DOWN sends the command for the pressed button to the current
		// window and ACTION_UP sends 0. An unmatched id leaves the command at 0. Returning false
		// leaves the event unconsumed.
		View.OnTouchListener circleListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					LogUtil.d("MotionEvent.ACTION_DOWN");
					
					int command = 0;
					int id = v.getId();
					switch (id) {
						case R.id.btn_circleUp:
							command = 3;
							break;
							
						case R.id.btn_circleDown:
							command = 4;
							break;
							
						case R.id.btn_circleLeft:
							command = 1;
							break;
							
						case R.id.btn_circleRight:
							command = 2;
							break;
							
						case R.id.btn_circleCenter:
							command = 19;
							break;
							
						case R.id.btn_zoomSmall:
							command = 40;
							break;
							
						case R.id.btn_zoomBig:
							command = 39;
							break;
					}
					
					m_realView[m_s32Select].setPtz(command);
					m_realView[m_s32Select].setPtz(command);
					
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					LogUtil.d("MotionEvent.ACTION_UP");
					
					int command = 0;
					m_realView[m_s32Select].setPtz(command);
					m_realView[m_s32Select].setPtz(command);
				}
				return false;
			}
		};
		
		// The arrow pad, the tools panel and the channel grid share one area. Opening any one of
		// them closes the other two, and each button's selected state mirrors whether its panel is
		// visible.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
					case R.id.btn_arrow:// 方向按钮
						if (m_btnArrow.isSelected()) {
							m_layoutArrow.setVisibility(View.INVISIBLE);
							m_btnArrow.setSelected(false);
							m_btnArrow.setBackgroundResource(R.drawable.video_ctrl);
						} else {
							if (m_btnSelect.isSelected()) {
								m_gridView.setVisibility(View.INVISIBLE);
								m_btnSelect.setSelected(false);
								m_btnSelect.setBackgroundResource(R.drawable.video_select);
							}
							if (m_btnTools.isSelected()) {
								m_layoutTools.setVisibility(View.INVISIBLE);
								m_btnTools.setSelected(false);
								m_btnTools.setBackgroundResource(R.drawable.video_tools);
							}
							
							setAnimation(m_layoutArrow, R.anim.fade_into);
							m_layoutArrow.setVisibility(View.VISIBLE);
							m_btnArrow.setSelected(true);
							m_btnArrow.setBackgroundResource(R.drawable.video_ctrl_sel);
						}
						break;
					 
					 case R.id.btn_tools:// 菜单
						 if (m_btnTools.isSelected()) {
							 m_layoutTools.setVisibility(View.INVISIBLE);
							 m_btnTools.setSelected(false);
							 m_btnTools.setBackgroundResource(R.drawable.video_tools);
						} else {
							if (m_btnSelect.isSelected()) {
								m_gridView.setVisibility(View.INVISIBLE);
								m_btnSelect.setSelected(false);
								m_btnSelect.setBackgroundResource(R.drawable.video_select);
							}
							if (m_btnArrow.isSelected()) {
								m_layoutArrow.setVisibility(View.INVISIBLE);
								m_btnArrow.setSelected(false);
								m_btnArrow.setBackgroundResource(R.drawable.video_ctrl);
							}
							
							setAnimation(m_layoutTools, R.anim.fade_into);
							m_layoutTools.setVisibility(View.VISIBLE);
							m_btnTools.setSelected(true);
							m_btnTools.setBackgroundResource(R.drawable.video_tools_sel);
						}
						break;
						
					case R.id.btn_record:// 录像
						Log.d(TAG, "Taking Video");
						if (!m_realView[m_s32Select].isRecord()) {
							// The button shows "recording" only when startRecordVideo returns 0;
							// any other result leaves the image unchanged.
							if (m_realView[m_s32Select].startRecordVideo() ==0) {
								m_btnRecord.setBackgroundResource(R.drawable.video_replay_close_sel);
							}
						}else {
							m_realView[m_s32Select].stopRecordVideo();
							m_btnRecord.setBackgroundResource(R.drawable.video_replay_close);
						}
						break;
						
					case R.id.btn_select:// 通道选择
						if (m_btnSelect.isSelected()) {
							m_gridView.setVisibility(View.INVISIBLE);
							m_btnSelect.setSelected(false);
							// 300 ms for swipes while the grid is closed. Opening the grid sets
							// 800 ms below, so a grid tap slides the pager over 800 ms.
							m_fixedSpeedScroller.setmDuration(300);//结合下面的用法 当有打开菜单的操作时候 强制切换翻页效果不为默认值
							m_btnSelect.setBackgroundResource(R.drawable.video_select);
						} else {
							if (m_btnArrow.isSelected()) {
								m_layoutArrow.setVisibility(View.INVISIBLE);
								m_btnArrow.setSelected(false);
								m_btnArrow.setBackgroundResource(R.drawable.video_ctrl);
							}
							if (m_btnTools.isSelected()) {
								m_layoutTools.setVisibility(View.INVISIBLE);
								m_btnTools.setSelected(false);
								m_btnTools.setBackgroundResource(R.drawable.video_tools);
							}
							
							setAnimation(m_gridView, R.anim.fade_into);
							m_gridView.setVisibility(View.VISIBLE);
							m_btnSelect.setSelected(true);
							m_btnSelect.setBackgroundResource(R.drawable.video_select_sel);
							m_fixedSpeedScroller.setmDuration(800);
						}
						break;
						
					case R.id.btn_shotScreen:// 拍照
						m_realView[m_s32Select].shotScreen();
						break;
						
					case R.id.btn_volume:// 监听
						// Listening and talkback exclude each other: audio cannot be opened while
						// talkback plays, and talkback is refused while m_s32VolumeNum is set.
						if (m_talkBack.isPlay()) {
							showToastTips(R.string.real_close_talkback);
						} else {
							if (!m_realView[m_s32Select].isAudio()) {
								// m_s32VolumeNum changes only when openAudio or closeAudio reports
								// success, so it still names the window whose audio is really
								// open.
								if (m_realView[m_s32Select].openAudio()) {
									m_btnVolume.setBackgroundResource(R.xml.video_volume_close_selector);
									m_s32VolumeNum = m_s32Select;
								}
							} else {
								if (m_realView[m_s32Select].closeAudio()) {
									m_btnVolume.setBackgroundResource(R.xml.video_volume_open_selector);
									m_s32VolumeNum = -1;
								}
							}
						}
						break;
						
					case R.id.btn_talkBack:// 对讲
						Log.d(TAG, "TalkBack Click");
						if (m_s32VolumeNum == -1) {
							if (!m_talkBack.isPlay()) {
								// Each talkback start sends the logged-in device id from
								// MaApplication.
								StructNetInfo stNetInfo = new StructNetInfo();
								stNetInfo.setDid(MaApplication.getLoginDid());
								m_talkBack.setNetInfo(stNetInfo);
								if (m_talkBack.play()) {
									m_btnTalkBack.setBackgroundResource(R.drawable.video_talkback_open);
								}
							} else {
								if (m_talkBack.stop()) {
									m_btnTalkBack.setBackgroundResource(R.drawable.video_talkback_close);
								}
							}
						} else {
							showToastTips(R.string.all_no_permiss);
						}
						break;
				}
			}
		};
		ButtonUtil.setButtonListener(getActivity(), R.id.btn_circleUp, circleListener);
		ButtonUtil.setButtonListener(getActivity(), R.id.btn_circleDown, circleListener);
		ButtonUtil.setButtonListener(getActivity(), R.id.btn_circleLeft, circleListener);
		ButtonUtil.setButtonListener(getActivity(), R.id.btn_circleRight, circleListener);
		ButtonUtil.setButtonListener(getActivity(), R.id.btn_zoomBig, circleListener);
		ButtonUtil.setButtonListener(getActivity(), R.id.btn_zoomSmall, circleListener);
		
		m_btnArrow = ButtonUtil.setButtonListener(getActivity(), R.id.btn_arrow, onClickListener);
		m_btnTools = ButtonUtil.setButtonListener(getActivity(), R.id.btn_tools, onClickListener);
		m_btnRecord = ButtonUtil.setButtonListener(getActivity(), R.id.btn_record, onClickListener);
		m_btnSelect = ButtonUtil.setButtonListener(getActivity(), R.id.btn_select, onClickListener);
		ButtonUtil.setButtonListener(getActivity(), R.id.btn_shotScreen, onClickListener);
		m_btnVolume = ButtonUtil.setButtonListener(getActivity(), R.id.btn_volume, onClickListener);
		m_btnTalkBack = ButtonUtil.setButtonListener(getActivity(), R.id.btn_talkBack, onClickListener);
		
		// A grid tap moves the pager, which fires onPageSelected and so runs the same stop and
		// border logic as a swipe.
		m_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int s32Position, long id) {
				m_adapterVideo.setSelect(s32Position);
				m_adapterVideo.notifyDataSetChanged();
				m_viewPager.setCurrentItem(s32Position);
			}
		});
	}
	
	private void setAnimation(View view, int what) {// 打开菜单时候的动画
		Animation animation = AnimationUtils.loadAnimation(getActivity(), what);
		view.startAnimation(animation);
	}
	
	// 多线程播放视频
	@SuppressLint("NewApi")
	public void playThread(final int num) {
		LogUtil.d("playThread()");
		
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... arg0) {
				m_realView[num].startRealPlay();
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	public void onDestroyView() {
		LogUtil.d("onDestroyView()");
		
		// Detaches the pages from the pager; a view can have only one parent, so a page left
		// attached would throw if later added to another parent.
		m_viewPager.removeAllViewsInLayout();
		
		super.onDestroyView();
	}
	
	/**
	 * Only stores the flag for onActivityCreated; setLandScapeNow changes the layout at once.
	 */
	public void setLandScape(boolean bIsLandScape) {
		m_bIsLandScape = bIsLandScape;
	}
	
	/**
	 * Unlike onClickView, stops without checking isPlay and opens the gate at once instead of
	 * after 500 ms.
	 */
	public void stopVideo(){
		m_realView[m_s32Select].stopPlayReal();
		if (m_realView[m_s32Select].isRecord()) {
			m_realView[m_s32Select].stopRecordVideo();
			m_btnRecord.setBackgroundResource(R.drawable.video_replay_close);
		}

		m_bisCanOpenVideo = true;
	}
	
	public void setLandScapeNow(boolean bIsLandScape) {
		if (bIsLandScape) {
			m_layoutCtrl.setVisibility(View.GONE);
		}else {
			m_layoutCtrl.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The callback resets the talkback image on any event, whatever the values of what and err.
	 */
	public void setTalkBack(TalkBack talkBack, int s32VolumeNum){
		m_talkBack = talkBack;
		m_s32VolumeNum = s32VolumeNum;
		m_talkBack.setTalkBackListener(new TalkBack.TalkBackListener() {
			@Override
			public void onTalkBackCallBack(int what, int err) {
				// 对讲上传结束
				m_btnTalkBack.setBackgroundResource(R.drawable.video_talkback_close);
			}
		});
	}
	
	public int getVolumeNum(){
		return m_s32VolumeNum;
	}
	
	public void setStuctSingleDevList(List<StructSingleDev> listStructSingleDev){
		m_listStructSingleDev =listStructSingleDev;
	}
	
	/**
	 * Cancels the previous tip first, so quick repeated taps replace the toast instead of queueing
	 * several.
	 */
	private void showToastTips(int stringId) {
		if (m_toast != null) {
			m_toast.cancel();
			m_toast = null;
		}
		m_toast = Toast.makeText(getActivity(), getString(stringId), Toast.LENGTH_SHORT);
		m_toast.show();
	}
	
	/**
	 * Fills m_listViews off the UI thread, then sends a message with what left at 0, which
	 * m_handler takes as "attach the adapter".
	 */
	class ThreadAdd extends Thread {// 添加视频窗口后通知 handler 设置 Adapter
		public void run() {
			for (int i = 0; i < m_realView.length; i++) {
				m_listViews.add(m_realView[i]);
			}
			Message message = new Message();
			m_handler.sendMessage(message);
		}
	}
	
	/**
	 * Two message kinds: what 1 comes from DisappearThread, where arg1 gets the border back and
	 * arg2 loses it; any other what attaches the adapter, jumps to the page from setSelect and
	 * clears the request.
	 */
	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				m_realView[msg.arg1].setShowBorder(true);
				m_realView[msg.arg2].setShowBorder(false);
			}else {
				m_viewPager.setAdapter(m_adapterViewPager);
				m_viewPager.setCurrentItem(m_s32FirstSelect);
				m_s32FirstSelect = -1;
			}
		}
	};
	
	/**
	 * Pages are the RealView objects themselves, so isViewFromObject compares by identity and
	 * instantiateItem returns the view it adds.
	 */
	private class AdapterViewPager extends PagerAdapter {
		
		@Override
		public void startUpdate(View container) {
			
		}
		
		@Override
		public int getCount() {
			return m_listViews.size();
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(m_listViews.get(position));
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(m_listViews.get(position), 0);
			return m_listViews.get(position);
		}
		
		@Override
		public void finishUpdate(View container) {
		
		}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		
		}
		
		@Override
		public Parcelable saveState() {
			// Returning null keeps no pager state, so the current page is not restored from a
			// saved state.
			return null;
		}
	}

	/**
	 * Waits 500 ms, then hands the border swap to m_handler, because borders must change on the
	 * handler's thread and not on this worker.
	 */
	public class DisappearThread implements Runnable {
		int m_s32Previous, m_s32Next;
		
		public DisappearThread(int s32Previous, int s32Next) {
			this.m_s32Previous = s32Previous;
			this.m_s32Next = s32Next;
		}
		@Override
		public void run() {
			try {
				Thread.sleep(500);
				Message message = new Message();
				message.what = 1;
				message.arg1 = m_s32Previous;
				message.arg2 = m_s32Next;
				m_handler.sendMessage(message);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
