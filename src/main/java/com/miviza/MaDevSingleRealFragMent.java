/*
 * A fragment that shows one live video view at a time from the RealView array given to setReal,
 * inside a ViewPager that can wrap around. setReal, and optionally setSelect, must be called
 * before onActivityCreated, which builds the pager, swaps its scroller by reflection and starts
 * ThreadAdd to fill the view list; the handler then attaches the adapter and moves to the first
 * selection. Each page change stops the old view and, 500 ms later through DisappearThread, posts
 * a "Change" message that swaps borders and starts the new view in an AsyncTask. m_s32Select is
 * the shown index, m_bIsCanOpenVideo gates starting playback, and m_s32VolumeNum holds the index
 * with open audio or -1; clickAudio and clickTalkBack close one of audio or talkback before
 * opening the other.
 */
package com.miviza;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import com.android.FixedSpeedScroller;
import com.permissions.state.management.CheckAudioPermission;
import com.ixlalia.R;
import com.tech.custom.CallBackResultListener;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.view.RealView;
import com.view.TalkBack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MaDevSingleRealFragMent extends Fragment {
	private final String 			TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	private LinearLayout 			m_layoutVideo;
	private List<View> 				m_listViews;
	
	private ScrollViewPager 		m_viewPager;
	private AdapterViewPager 		m_adapterViewPager;
	private CallBackResultListener 	m_callBackResultListener;
	/**
	 * Set only by setReal and must be non-null before onActivityCreated, since ThreadAdd and the
	 * page listener index it without a check.
	 */
	private RealView[] 				m_realView = null;
	private int 					m_s32PlayType;
	/**
	 * Index of the RealView whose audio is open, or -1 when none; clickTalkBack branches on it.
	 */
	private int 					m_s32VolumeNum = -1;
	/**
	 * -1 means no pending first selection; setSelect stores one, and the first page event after
	 * that skips stopping a view and resets it to -1.
	 */
	private	int 					m_s32FirstSelect = -1;
	/**
	 * Index into m_realView of the shown view, never the raw pager position.
	 */
	private int 					m_s32Select = 0;
	/**
	 * Allows one playback start; cleared right after playThread and set back whenever the shown
	 * view is stopped.
	 */
	private boolean 				m_bIsCanOpenVideo = true;
	/**
	 * Flipped on every call of setPtzCtrl(boolean, int) and returned by both overloads.
	 */
	private boolean 				m_bIsPtzCtrl = false;
	/**
	 * The handler drops every message while this is false, so delayed Add or Change messages after
	 * onDestroyView do nothing.
	 */
	private boolean 				m_bIsViewCreated = false;
	private boolean 				m_bIsLandScape = false;
	private TalkBack 				m_talkBack;
	private String 					m_strDid;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		Log.d(TAG, "onAttach");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Log.d(TAG, "onCreateView");
		
		View view = inflater.inflate(R.layout.fregment_ma_single_video, container, false);
		m_layoutVideo = (LinearLayout) view.findViewById(R.id.layout_video);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Log.d(TAG, "onActivityCreated");
		
		// Filled by ThreadAdd off the UI thread; the adapter reads it only after the "Add" message
		// arrives.
		m_listViews = new ArrayList<View>();
		
		m_viewPager = new ScrollViewPager(getActivity());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		m_viewPager.setLayoutParams(layoutParams);
		
		m_adapterViewPager = new AdapterViewPager();
		
		m_layoutVideo.addView(m_viewPager);
		
		// Replace the ViewPager's internal scroller with a fixed-speed one via reflection.
		try{
			// mScroller is a private field of ViewPager; if it is not found the exception is
			// printed and the default scroller stays in place.
			Field mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			m_FixedSpeedScroller = new FixedSpeedScroller(m_viewPager.getContext(), new AccelerateInterpolator());
			mField.set(m_viewPager, m_FixedSpeedScroller);
		}catch (Exception e){
		   e.printStackTrace();
		}
		
		m_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				// Kept before m_s32Select is overwritten so DisappearThread knows which view to
				// give a border.
				final int s32Previous = m_s32Select;
				
				//快速滑动滑屏,预览不滑动时，首次选择有效.
				if (m_s32FirstSelect == -1) {
					//stop realview
					if( m_realView[m_s32Select].isPlay() ) {
						m_realView[m_s32Select].stopPlayReal();
						closeAudioIcon();
						// Stopping the view also clears the audio index, so clickTalkBack no
						// longer sees open audio.
						m_s32VolumeNum = -1;
					}
					// Re-arms playback so the delayed Change message starts the newly shown view.
					m_bIsCanOpenVideo = true;
				} else {
					// This event came from the first setCurrentItem in the Add handler, so nothing
					// is stopped and only the pending selection is cleared.
					m_s32FirstSelect = -1;
				}
				// In wrap mode the page can be far above the view count, e.g. page 203 with 4
				// views gives index 3.
				m_s32Select = page% m_realView.length;
				final int nNext = m_s32Select;
				m_realView[m_s32Select].refresh();
				
				// Fast swipes start several of these threads; each posts its own Change message,
				// handled in order of arrival.
				new Thread(new DisappearThread(s32Previous, nNext)).start();
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Set before ThreadAdd starts so the handler accepts its Add message.
		m_bIsViewCreated = true;
		ThreadAdd threadAdd = new ThreadAdd();
		threadAdd.start();
		m_bIsCanOpenVideo = true;
	}
	
	public void setCallBackListener(CallBackResultListener callBackResultListener) {
		m_callBackResultListener = callBackResultListener;
	}
	
	/**
	 * Takes effect only if called before the Add message is handled, since that is where
	 * m_s32FirstSelect is read.
	 */
	public void setSelect(int s32Select) {
		m_s32FirstSelect = s32Select;
		m_s32Select = m_s32FirstSelect;
	}
	
	class ThreadAdd extends Thread{

		@Override
		public void run() {
			for (int i = 0; i < m_realView.length; i++) {
				m_listViews.add(m_realView[i]);
			}
			// Hands control to m_handler, which attaches the adapter once the list holds every
			// view.
			Message msg = new Message();
			msg.obj = "Add";
			m_handler.sendMessage(msg);
		}
	}
	
	public void setReal(RealView[] real, int s32Type) {
		m_s32PlayType = s32Type;
		m_realView = real;
		// A view can have only one parent, so it is detached here and instantiateItem adds it back
		// to the pager.
		for (int i = 0; i < m_realView.length; i++) {
			m_realView[i].setShowBorder(false);
			if( m_realView[i].getParent() != null ) {//如果该VIEW已经依附着其他父视图时，则将此VIEW与其父视图分离(可能已经被VIEWPAGE ADD)，以便VIEWPAGE下一次再ADD
				((ViewGroup) m_realView[i].getParent()).removeView(m_realView[i]);
			}
		}
	}
	
	/**
	 * Runs on the UI thread the "Add" and "Change" messages sent by ThreadAdd and DisappearThread.
	 */
	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if( m_bIsViewCreated == false || msg.obj == null) {
				return;
			}
			String string = (String) msg.obj;
			if( string.equals("Add") ) {
				m_viewPager.setAdapter(m_adapterViewPager);
				// Start in the middle of a virtual page range so the user can swipe both ways. For
				// example, 4 views and a first selection of 2 give item 202, and 202 % 4 = 2.
				// With one or two views the real index is used.
				int s32Item = m_adapterViewPager.getCount() == m_listViews.size() ? m_s32FirstSelect : 50 * m_listViews.size() + m_s32FirstSelect;
				if( s32Item == m_viewPager.getCurrentItem() ) {
					// No page event fires for the current item, so select it here.
					m_s32FirstSelect = -1;
					m_s32Select = s32Item;
					m_realView[s32Item].refresh();
					new Thread(new DisappearThread(s32Item, s32Item)).start();
				} else {
					// Fires onPageSelected, which sees m_s32FirstSelect set and clears it instead
					// of stopping a view.
					m_viewPager.setCurrentItem(s32Item);
				}
			} else if( string.equals("Change") ){
				int s32Previous = msg.arg1;
				int s32Next = msg.arg2;
				// The view left behind gets a border and the shown view loses it.
				m_realView[s32Previous].setShowBorder(true);
				m_realView[s32Next].setShowBorder(false);
				
				// Only the first Change message after playback is re-armed starts a view; later
				// ones only swap borders.
				if( m_bIsCanOpenVideo ) {
					playThread(s32Next);
					m_bIsCanOpenVideo = false;
				}
			}
		}
	};
	
	/**
	 * Delays the Change message by 500 ms; msg.what also carries the previous index.
	 */
	public class DisappearThread implements Runnable{
		int m_s32Previous;
		int m_s32Next;
		
		public DisappearThread(int s32Previous, int s32Next) {
			
			m_s32Previous = s32Previous;
			m_s32Next = s32Next;
		}
		
		@Override
		public void run() {
			try {
				Thread.sleep(500);
				Message msg = new Message();
				msg.obj = "Change";
				msg.what = msg.arg1 =m_s32Previous;
				msg.arg2 = m_s32Next;
				m_handler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private FixedSpeedScroller m_FixedSpeedScroller;

	public class ScrollViewPager extends ViewPager {
		/**
		 * Set by setPtzCtrl; while false both touch handlers return false, so swipes do not change
		 * pages.
		 */
		private boolean m_bIsCanScroll = true;
		
		public ScrollViewPager(Context context) {
			super(context);
		}
		
		public ScrollViewPager(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		public void setIsCanScroll(boolean isCanScroll) {
			m_bIsCanScroll = isCanScroll;
		}

		@Override
		public void scrollTo(int x, int y) {
			super.scrollTo(x, y);
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent arg0) {
			if (m_bIsCanScroll) {
				return super.onTouchEvent(arg0);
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
	
	private class AdapterViewPager extends PagerAdapter{

		public AdapterViewPager() {
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// With 1 or 2 views the real count is used; with more, Integer.MAX_VALUE pages let
			// position modulo size map every page to a view.
			return m_listViews.size() == 1 || m_listViews.size() == 2 ? m_listViews.size() : Integer.MAX_VALUE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
				// The same view object serves many positions and destroyItem leaves it attached,
				// so it is taken from its current parent before being added at index 0.
				if (m_listViews.get(position % m_listViews.size()).getParent() != null) {
					((ViewGroup) m_listViews.get(position % m_listViews.size()).getParent()).removeView(m_listViews.get(position % m_listViews.size()));
				}
				((ViewPager) container).addView(m_listViews.get(position % m_listViews.size()), 0);	
			
			return m_listViews.get(position % m_listViews.size());
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
	
	/**
	 * Leaves the shown view running and stops each other view that is playing.
	 */
	public int setStop() {
		// 停止除当前选中通道外正在播放的通道, 返回选中的通道
		for (int i = 0; i < m_realView.length; i++) {
			if (i != m_s32Select && m_realView[i].isPlay()) {
				m_realView[i].stopPlayReal();
			}
		}
		return m_s32Select;
	}

	/**
	 * Starts playback only when the view is not playing and the gate is open, then closes the
	 * gate.
	 */
	void onClickView(int s32What, int s32Num, int s32Type) {
		// 单画面只显示选中的通道, 点击未播放的通道时开始播放
		if (!m_realView[s32Num].isPlay() && m_bIsCanOpenVideo) {
			playThread(s32Num);
			m_bIsCanOpenVideo = false;
		}
	}

	/**
	 * startRealPlay runs in doInBackground, off the UI thread; nothing is done with the result.
	 */
	public void playThread(final int s32Pos) {
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				m_realView[s32Pos].startRealPlay();
				return null;
			}}.execute();
	}
	
	@Override
	public void onDestroyView() {
		LogUtil.d("onDestroyView()");
		// Clearing the list and the flag makes pending handler messages return early.
		m_layoutVideo.removeAllViewsInLayout();
		m_listViews.clear();
		m_bIsViewCreated = false;
		super.onDestroyView();
	};
	
	public void onStopBackGroundRun() {
		LogUtil.d("onStopBackGroundRun()");
		// The adapter becomes null here and is built again only in onActivityCreated.
		m_viewPager.removeAllViewsInLayout();
		m_layoutVideo.removeAllViewsInLayout();
		m_listViews.clear();
		m_adapterViewPager = null;
	}
	public void setLandScape(boolean bIsLandScape) {
		m_bIsLandScape = bIsLandScape;
	}
	/**
	 * Stops the shown view and any recording on it, then re-arms playback for the next Change
	 * message.
	 */
	public void stopVideo() {
		m_realView[m_s32Select].stopPlayReal();
		if( m_realView[m_s32Select].isRecord()/*使用了录像按钮*/ ) {
			m_realView[m_s32Select].stopRecordVideo();
		}
		m_bIsCanOpenVideo = true;
	}
	
	/**
	 * The talkback listener set here has an empty body, so talkback events are ignored.
	 */
	public  void setTalkBack(TalkBack m_talkBack, int s32VolumeNum) {
		this.m_talkBack = m_talkBack;
		m_s32VolumeNum = s32VolumeNum;
		this.m_talkBack.setTalkBackListener(new TalkBack.TalkBackListener() {
			@Override
			public void onTalkBackCallBack(int what, int arg1) {
			}
		});
	}
	

	public int getVolumeNum() {
		return m_s32VolumeNum;
	}
	
	public void setTalkBackNetInfo() {

	}

	public void setDeviceId(String strDid) {
		this.m_strDid = strDid;
	}

	/**
	 * Returns whether talkback is on after the call; with no audio open it toggles talkback, and
	 * with audio open it closes that audio first and returns false if closing fails.
	 */
	public boolean clickTalkBack() {
		boolean bIsOnOff = true;
		if (m_s32VolumeNum == -1) {
			if( m_talkBack.isPlay() ) {
				m_talkBack.stop();
				bIsOnOff = false;
			} else {
				StructNetInfo stN = new StructNetInfo();
				stN.setDid(m_strDid);
				m_talkBack.setNetInfo(stN);
				// Only a state of 1 starts talkback; any other value shows a dialog and the method
				// still returns true.
				int s32ReberState = CheckAudioPermission.getRecordState();
				if( s32ReberState == 1 ) {
					m_talkBack.play();
				} else {
					CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
			        builder.setTitle(R.string.recording_permissions_prompt);
			        builder.setMessage(R.string.all_permissions_prompt_content);
			        builder.setPositiveButton(R.string.all_decided, new android.content.DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			                dialog.cancel();
			            }
			        });
			        builder.create().show();
				}
			}
		} else {//have open volume.
			// Talkback is played only after the view's audio closes, so both never run at once.
			if( m_realView[m_s32VolumeNum].closeAudio() ) {
				//close audio
				m_s32VolumeNum = -1;
				//open talk back
				StructNetInfo stN = new StructNetInfo();
				stN.setDid(m_strDid);
				m_talkBack.setNetInfo(stN);
				m_talkBack.play();
			} else {
				bIsOnOff = false;
			}
		}
		return bIsOnOff;
	}
	
	/**
	 * Returns whether the shown view's audio is on after the call; if talkback was playing it is
	 * stopped and audio is opened instead.
	 */
	public boolean clickAudio() {
		boolean bIsOnOff = true;
		//audio
		if( !m_talkBack.isPlay() ) { 		//not talkback
			if( !m_realView[m_s32Select].isAudio() ) {
				if( m_realView[m_s32Select].openAudio() ) {
					m_s32VolumeNum = m_s32Select;
				} else {
					bIsOnOff = false;
				}
			} else {
				if( m_realView[m_s32Select].closeAudio() ) {
					m_s32VolumeNum = -1;
					bIsOnOff = false;
				} else {
					bIsOnOff = false;
				}
			}
		} else {		//play talkback.
			if( m_talkBack != null ) {
				m_talkBack.stop();
			}
			if( !m_realView[m_s32Select].isAudio() ) { 
				if( m_realView[m_s32Select].openAudio() ) {
					m_s32VolumeNum = m_s32Select;
				} else {
					bIsOnOff = false;
				}
			} else {
				// Audio was already open, so talkback is stopped and false is returned.
				bIsOnOff = false;
			}
		}
		return bIsOnOff;
	}
	/**
	 * Tells the listener, if one is set, to reset the audio icon; nothing happens without a
	 * listener.
	 */
	public void closeAudioIcon() {
		if( m_callBackResultListener != null ) {
			m_callBackResultListener.onResultCallBack(0, 0, "CloseAudioIcon");
		}
	}
	public void closeTalkbackIcon() {
		if( m_callBackResultListener != null ) {
			m_callBackResultListener.onResultCallBack(0, 0, "CloseTalkbackIcon");
		}
	}
	public void shotSreen() {
		m_realView[m_s32Select].shotScreen();
	}
	
	/**
	 * 
	 * @return 如果是录像则返回start=true;
	 */
	public boolean recordVideo() {
		// Starting counts as success only when startRecordVideo returns 0; stopping always returns
		// false.
		boolean bStart = false;
		if( !m_realView[m_s32Select].isRecord() ) {
			bStart = m_realView[m_s32Select].startRecordVideo() == 0 ? true : false;
		} else {
			m_realView[m_s32Select].stopRecordVideo();
		}
		return bStart;
	}
	
	/**
	 * Flips m_bIsPtzCtrl whatever the arguments, sends the action to every view, and blocks
	 * swiping while bIsActionDown is true.
	 */
	public boolean setPtzCtrl(boolean bIsActionDown, int s32Type) {
		m_bIsPtzCtrl = !m_bIsPtzCtrl;
		for (int i = 0; i < m_realView.length; i++) {
			m_realView[i].setPtzCtrl(bIsActionDown, s32Type);
		}
		if( m_viewPager != null ) {
			m_viewPager.setIsCanScroll(!bIsActionDown ? true : false);
		}
		return m_bIsPtzCtrl;
	}
	
	/**
	 * Sends the key only to the shown view and returns the current toggle without changing it.
	 */
	public boolean setPtzCtrl(int keyCode) {
		m_realView[m_s32Select].setPtz(keyCode);
		
		return m_bIsPtzCtrl;
	}
}
