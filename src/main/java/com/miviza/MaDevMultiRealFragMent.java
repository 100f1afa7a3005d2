/*
 * Shows an array of RealView video views, four per page, inside a ViewPager and sends play, stop,
 * selection, recording, screenshot, PTZ, audio and talkback actions to the selected channel.
 * setReal, and optionally setSelect, must come before onActivityCreated, which returns early when
 * no views are set and otherwise builds one four-cell page per group of four channels. A
 * background ThreadAdd fills the page list and posts "Add" to m_handler, which attaches the
 * adapter on the main thread and jumps to the page of the first selection. A four-slot gate array,
 * indexed by channel modulo four, controls when a cell may start a new stream; page changes, and a
 * 500 ms timer after stopVideo, reopen it.
 */
package com.miviza;

import android.app.Activity;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import com.adapter.AdapterVideo;
import com.android.FixedSpeedScroller;
import com.ixlalia.R;
import com.tech.custom.CallBackResultListener;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.view.RealView;
import com.view.TalkBack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 多设备实时预览界面
 */
public class MaDevMultiRealFragMent extends Fragment { 
	
	
	/*================================================================================================================
	 * CLASS - LOCAL
	 *================================================================================================================*/	
	private class AdapterViewPager extends PagerAdapter {
		/**
		 * Removes the page view that instantiateItem added; pages stay in m_listViews, so they are
		 * re-added rather than rebuilt.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(m_listViews.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return m_listViews.size();
		}

		/**
		 * Adds the prebuilt page for this position and returns that same view as the key, which
		 * isViewFromObject compares by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(m_listViews.get(position), 0);
			return m_listViews.get(position);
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
		public void startUpdate(View arg0) {
		}
	}
	/**
	 * Counts pages as the channel count divided by four, rounded up (10 channels give 2 full pages
	 * plus 1 partial, so 3), adds that many prebuilt pages, then signals m_handler so the adapter
	 * is set on the main thread. It relies on m_viewReal already having that length from
	 * onActivityCreated.
	 */
	class ThreadAdd extends Thread {
		public void run() {
			int nTemp = m_arrayRealView.length % 4;
			int s32Page = m_arrayRealView.length /4;
			if(nTemp != 0){
				s32Page += 1;
			}
			for (int i = 0; i < s32Page; i++){
				m_listViews.add(m_viewReal[i]);
			}
			Message message = new Message();
			message.obj="Add";
			m_handler.sendMessage(message);
		}
	};
	/**
	 * When the timer fires, reopens the open-video gate for the cell slot of channel m_s32Num,
	 * which is the channel number modulo four.
	 */
	public class TimeTast extends TimerTask {
		
		int m_s32Num = 0;

		public TimeTast(int s32Num){
			m_s32Num = s32Num;
		}
		
		@Override
		public void run() {	
			// Reads the array once into a local, so a null set by onDestroyView between the check
			// and the write does not reach the store.
			boolean[] arrayIsCanOpenVideo = m_arrayIsCanOpenVideo;
			if (null != arrayIsCanOpenVideo) {
				arrayIsCanOpenVideo[m_s32Num % 4] = true;
			}
		}
	}
	
	/*================================================================================================================
	 * VARIABLE - INSTANCE
	 *================================================================================================================*/		
	private final String       TAG          = "SmartMonitor_" + this.getClass().getSimpleName(); 
	private LinearLayout       m_layoutCtrl;
	private LinearLayout       m_layoutVideo;
	/**
	 * One cell layout per channel; the index matches the channel index in m_arrayRealView.
	 */
	private LinearLayout[]     m_layoutReal     = null;
	/**
	 * One inflated four-cell page per ViewPager position.
	 */
	private View[]             m_viewReal       = null;
	private ViewPager          m_viewPager      = null;
	private RealView[]         m_arrayRealView  = null;
	private String             m_strDid         = null;
	private AdapterVideo       m_adapterVideo;
	private AdapterViewPager   m_adapterViewPager;
	private FixedSpeedScroller m_fixedSpeedScroller;
	private TalkBack           m_talkBack;
	private CallBackResultListener               m_callBackResultListener;
	private List<View>         m_listViews      = null;
	/**
	 * Per-slot flag, where slot means channel modulo four. True lets onClickView start a stream in
	 * that cell; it is cleared once a stream is started.
	 */
	private boolean[]          m_arrayIsCanOpenVideo;
	private int                m_s32Chs         = 0;
	/**
	 * Number of full four-channel pages.
	 */
	private int                m_s32PageFold    = 0;
	/**
	 * Channels on the last partial page, or 0 when the count is a multiple of four.
	 */
	private int                m_s32PageNums    = 0;
	/**
	 * Page currently shown; onPageSelected reads it as the page being left before it updates it.
	 */
	private int                m_s32Page        = 0;
	private int                m_s32Select      = 0;
	/**
	 * Channel passed to setSelect, or -1 when none. A value of 4 or more makes the handler jump to
	 * its page and makes the next onPageSelected skip stopping streams.
	 */
	private int                m_s32FirstSelect = -1;
	/**
	 * Channel whose audio is open, or -1 when none.
	 */
	private int                m_s32VolumeNum   = -1;	
	private boolean            m_bIsLandScape   = false;
	private boolean            m_bIsCanTalkBack = true;
	/**
	 * Set once pages are built and cleared in onDestroyView, so a late "Add" message does not
	 * touch a destroyed view.
	 */
	private boolean            m_bIsViewCreated = false;
	
	/*================================================================================================================
	 * METHODS
	 *================================================================================================================*/	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "onAttach");
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View v = inflater.inflate(R.layout.fregment_ma_real, container, false);
		m_layoutVideo = (LinearLayout) v.findViewById(R.id.layout_video);
		m_layoutCtrl = (LinearLayout) v.findViewById(R.id.layout_ctrl);
		m_layoutCtrl.setVisibility(View.GONE);
		return v;
	}


	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");
		if(null == m_arrayRealView){
			return;
		}			

		m_layoutCtrl.setVisibility(View.GONE);
		// All four slots start open, so any cell may start a stream on the first tap.
		m_arrayIsCanOpenVideo = new boolean[4];

		m_arrayIsCanOpenVideo[0] = true;
		m_arrayIsCanOpenVideo[1] = true;
		m_arrayIsCanOpenVideo[2] = true;
		m_arrayIsCanOpenVideo[3] = true;

		m_listViews = new ArrayList<View>();
		m_viewPager = new ViewPager(getActivity());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		m_viewPager.setLayoutParams(layoutParams);
		m_adapterViewPager = new AdapterViewPager();
		m_layoutVideo.addView(m_viewPager);		
		/*用反射的方式将ViewPager的私有变量mScroller设置为自定义的Scroller*/
		try {
			// Replaces the ViewPager's private scroller with FixedSpeedScroller to control the
			// page animation. If the field lookup or set fails, the stack trace is printed and the
			// default scroller stays.
			Field mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			m_fixedSpeedScroller = new FixedSpeedScroller(m_viewPager.getContext(), new AccelerateInterpolator());
			mField.set(m_viewPager, m_fixedSpeedScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}

		m_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(final int nPage) {

				m_adapterVideo = new AdapterVideo(getActivity(), nPage);
				m_adapterVideo.setSelect(nPage);
				m_adapterVideo.notifyDataSetChanged();

				// A page change caused by the handler's jump to the first selection only clears
				// the marker. Any other change stops every playing stream on the page being left
				// and reopens all slots. With 10 channels, leaving page 2 stops only channels 8
				// and 9, since that page holds m_s32PageNums = 2.
				if (-1 != m_s32FirstSelect) {
					m_s32FirstSelect = -1;
				} else {
					int s32Count = 4;
					if (m_s32Page == m_s32PageFold) {
						s32Count = m_s32PageNums;
					}
					for (int i = 0; i < s32Count; i++) {
						if (m_arrayRealView[m_s32Page * 4 + i].isPlay()) {
							m_arrayRealView[m_s32Page * 4 + i].stopPlayReal();
						}
					}					
					m_arrayIsCanOpenVideo[0] = true;
					m_arrayIsCanOpenVideo[1] = true;
					m_arrayIsCanOpenVideo[2] = true;
					m_arrayIsCanOpenVideo[3] = true;
				}
				m_s32Page = nPage;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		Map<Integer, Integer> layoutId = new HashMap<Integer, Integer>();
		layoutId.put(0, R.id.layout_video1);
		layoutId.put(1, R.id.layout_video2);
		layoutId.put(2, R.id.layout_video3);
		layoutId.put(3, R.id.layout_video4);

		// One extra page is needed when the channels do not fill the last page exactly.
		if (0 == m_s32PageNums) {
			m_viewReal = new View[m_s32PageFold];
		} else {
			m_viewReal = new View[m_s32PageFold + 1];
		}

		m_layoutReal = new LinearLayout[m_s32Chs];

		int i = 0;
		int j = 0;
		// Full page i puts channel i*4+k into cell k; with 10 channels, pages 0 and 1 hold
		// channels 0 to 7.
		for (; i < m_s32PageFold; i++) {
			m_viewReal[i] = LayoutInflater.from(getActivity()).inflate(R.layout.view_video_four, null);
			m_layoutReal[i * 4 + 0] = (LinearLayout) m_viewReal[i].findViewById(layoutId.get(0).intValue());
			m_layoutReal[i * 4 + 1] = (LinearLayout) m_viewReal[i].findViewById(layoutId.get(1).intValue());
			m_layoutReal[i * 4 + 2] = (LinearLayout) m_viewReal[i].findViewById(layoutId.get(2).intValue());
			m_layoutReal[i * 4 + 3] = (LinearLayout) m_viewReal[i].findViewById(layoutId.get(3).intValue());
			m_layoutReal[i * 4 + 0].addView(m_arrayRealView[j++], layoutParams);
			m_layoutReal[i * 4 + 1].addView(m_arrayRealView[j++], layoutParams);
			m_layoutReal[i * 4 + 2].addView(m_arrayRealView[j++], layoutParams);
			m_layoutReal[i * 4 + 3].addView(m_arrayRealView[j++], layoutParams);
		}		

		if (0 != m_s32PageNums) { 
			m_viewReal[m_s32PageFold] = LayoutInflater.from(getActivity()).inflate(R.layout.view_video_four, null);
			// The partial page fills cells from slot 0. With 10 channels, channels 8 and 9 go into
			// cells 0 and 1, and cells 2 and 3 stay empty.
			for (i = m_s32PageFold * 4; i < m_arrayRealView.length; i++) {
				m_layoutReal[i] = (LinearLayout) m_viewReal[m_s32PageFold].findViewById(layoutId.get(i % 4).intValue());
				m_layoutReal[i].addView(m_arrayRealView[i], layoutParams);
			}
		}		
		m_bIsViewCreated = true;
		ThreadAdd threadAdd = new ThreadAdd();
		threadAdd.start();
	}

		
	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);			
			if(false == m_bIsViewCreated){
				return;
			}
			if (((String) msg.obj).equals("Add")) {

				m_viewPager.setAdapter(m_adapterViewPager);
				// A selection on page 0 needs no jump, so the marker is cleared here and
				// onPageSelected will not mistake a later swipe for the initial jump. Otherwise,
				// channel 9 jumps to page 9/4 = 2.
				if(m_s32FirstSelect < 4){
					m_s32FirstSelect = -1;
				}else{
					m_viewPager.setCurrentItem(m_s32FirstSelect / 4);
				}

			}
		}
	};

	
	public void setReal(RealView[] arrayRealView, int s32Type) {
		m_arrayRealView = arrayRealView;
		// Page counts are derived here; 10 channels give m_s32PageFold = 2 and m_s32PageNums = 2.
		m_s32Chs = m_arrayRealView.length;
		m_s32PageFold = m_s32Chs / 4;
		m_s32PageNums = m_s32Chs % 4;

		if (m_s32Chs > 0) {
			for (int i = 0; i < m_s32Chs; i++) {
				// Only channel 0 starts with a border, matching the default m_s32Select of 0.
				if (0 == i) {
					m_arrayRealView[i].setShowBorder(true);
				} else {
					m_arrayRealView[i].setShowBorder(false);
				}
				m_arrayRealView[i].setPtzCtrl(false);
				// An Android view can have only one parent, so each RealView is detached from any
				// earlier layout before onActivityCreated adds it to a cell.
				if(null != m_arrayRealView[i].getParent()){
					((ViewGroup)m_arrayRealView[i].getParent()).removeView(m_arrayRealView[i]);
				}
			}
		}
	}
	
	
	
	/**
	 * Must follow setReal. Moves the border from the previous selection to s32Ch and records s32Ch
	 * for the initial page jump; s32Ch is not range-checked.
	 */
	public void setSelect(int s32Ch) {
		m_s32FirstSelect = s32Ch;
		if (m_s32Chs > 0) {
			m_arrayRealView[m_s32Select].setShowBorder(false);
			m_s32Select = m_s32FirstSelect;
			m_arrayRealView[m_s32Select].setShowBorder(true);
		}
	}
	
	
	
	/**
	 * Stops every playing stream on the shown page except the selected channel, and returns that
	 * channel's index.
	 */
	public int setStop(){
		
		if (0 != m_arrayRealView.length) {
			Log.d(TAG, "m_s32Page = " + m_s32Page);
			int count = 4;
			if (m_s32Page == m_s32PageFold){
				count = m_s32PageNums;
			}
												
			for(int i = 0; i < count; i++){
				if (m_s32Page * 4 + i != m_s32Select){
					if (m_arrayRealView[m_s32Page * 4 + i].isPlay()){
						m_arrayRealView[m_s32Page * 4 + i].stopPlayReal();	
					}
				}
			}
		}	
		
		return m_s32Select;
	}
	
	/**
	 * Tapping a playing channel only moves the border to it. Tapping an idle one moves the border
	 * and, if its slot gate is open, starts its stream in the background and closes the gate so
	 * repeated taps do not start it again.
	 */
	void onClickView(int s32What, int s32Num, int s32Type) {
		if (m_arrayRealView[s32Num].isPlay()) {
			if (!m_arrayRealView[s32Num].isShowBorder()) {
				m_arrayRealView[m_s32Select].setShowBorder(false);
				m_s32Select = s32Num;
				m_arrayRealView[m_s32Select].setShowBorder(true);
			}
		} else {
			m_arrayRealView[m_s32Select].setShowBorder(false);
			m_s32Select = s32Num;
			m_arrayRealView[m_s32Select].setShowBorder(true);

			if (m_arrayIsCanOpenVideo[s32Num % 4]) {
				playThread(s32Num);
				m_arrayIsCanOpenVideo[s32Num % 4] = false;
			}
		}
	}
	
	
	
	public void playThread(final int s32Num) {

		// startRealPlay runs on an AsyncTask worker thread, off the UI thread.
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Object... params) {
				m_arrayRealView[s32Num].startRealPlay();
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
			}

		}.execute();

	}
	
	
		
	@Override
	public void onDestroyView() {
		
		LogUtil.d("onDestroyView()");
		// Cleared first so the handler ignores a pending "Add" message.
		m_bIsViewCreated = false;
		
		if(null != m_arrayRealView){
			// Emptying each cell detaches the RealViews, so a later setReal and view rebuild can
			// add them again.
			for(int i = 0; i < m_arrayRealView.length; i++){
				m_layoutReal[i].removeAllViews();
			}			
		}		
		
		if(null != m_arrayIsCanOpenVideo){
			// Nulling the gates makes any pending TimeTast skip its write.
			m_arrayIsCanOpenVideo = null;
		}		
		
		m_s32Select = 0;
		super.onDestroyView();
	}
	
	
	
	public void setCallBackListener(CallBackResultListener callBackListener){
		m_callBackResultListener = callBackListener;
	}
	
	
	
	public void setLandScape(boolean bIsLandScape){
		m_bIsLandScape = bIsLandScape;
	}
	
	
	
	public void stopVideo() {
		
		// Acts only when the selected channel is playing. If it has the border, it is stopped, and
		// a one-shot Timer reopens its slot gate 500 ms later; the task cancels the timer in
		// finally so the timer thread ends. Recording is stopped in both cases.
		if (m_arrayRealView[m_s32Select].isPlay()) {
			if (m_arrayRealView[m_s32Select].isShowBorder()) {
				
				m_arrayRealView[m_s32Select].stopPlayReal();
				
				final Timer timer = new Timer();
				timer.schedule(new TimeTast(m_s32Select) {
					@Override
					public void run() {
						try {
							super.run();
						} finally {
							timer.cancel();
						}
					}
				}, 500);

			}
			
			if (m_arrayRealView[m_s32Select].isRecord()) {
				m_arrayRealView[m_s32Select].stopRecordVideo();
			}
		}
	}
	
	
	
	public int getVolumeNum(){
		return m_s32VolumeNum;
	}
	
	
	
	public void setTalkBack(TalkBack talkBack, int nVolumeNum){
		m_talkBack =talkBack;
		m_s32VolumeNum = nVolumeNum;	
		
		// Talkback events are received but ignored.
		m_talkBack.setTalkBackListener(new TalkBack.TalkBackListener() {
			
			@Override
			public void onTalkBackCallBack(int s32What, int s32Num) {
			}
		});
	}
	
	
	
	public void setDeviceId(String strDid){
		m_strDid = strDid;
	}
	
	
	/**
	 * Requires setTalkBack first. With no channel audio open, it toggles talkback: starting it for
	 * the device id from setDeviceId returns true, and stopping it returns false. With a channel's
	 * audio open, that audio must close before talkback starts. If it cannot close, or talkback is
	 * already on, the result is false.
	 */
	public boolean clickTalkBack(){		

		boolean bIsCanTalkBack = true;		

		if (-1 == m_s32VolumeNum) {

			if (!m_talkBack.isPlay()) {
				StructNetInfo stNetInfo = new StructNetInfo();
				stNetInfo.setDid(m_strDid);
				m_talkBack.setNetInfo(stNetInfo);			
				m_talkBack.play();
			} else {
				m_talkBack.stop();		
				bIsCanTalkBack = false;
			}						

		} else {
			// check volume status
			if (m_arrayRealView[m_s32VolumeNum].closeAudio()) {
				// reset volume status
				m_s32VolumeNum = -1;

				if (!m_talkBack.isPlay()) {
					StructNetInfo stNetInfo = new StructNetInfo();
					stNetInfo.setDid(m_strDid);
					m_talkBack.setNetInfo(stNetInfo);	
					m_talkBack.play();
				} else {
					bIsCanTalkBack = false;
				}

			} else {
				bIsCanTalkBack = false;
			}
		}

		return bIsCanTalkBack;
	}
	
	
	
	
	public void shotSreen(){		
		m_arrayRealView[m_s32Select].shotScreen();
	}
	
	
	
	/**
	 * Toggles recording on the selected channel. Returns true only when startRecordVideo returns
	 * 0, and false after stopping.
	 */
	public boolean recordVideo(){
				
		boolean bIsRecord = false;
		
		if (!m_arrayRealView[m_s32Select].isRecord()) {
			int s32Result = m_arrayRealView[m_s32Select].startRecordVideo();
			if(0 == s32Result){
				bIsRecord = true;
			}
		} else {
			bIsRecord = false;
			m_arrayRealView[m_s32Select].stopRecordVideo();
		}
		return bIsRecord;
	}
	
	
	
	/**
	 * Keeps at most one channel's audio tracked in m_s32VolumeNum and closes another channel's
	 * audio before switching. While talkback is idle, it toggles the selected channel's audio,
	 * returning true when opened and false after a successful close. While talkback plays, it
	 * stops talkback and moves audio only if a different channel had it open; otherwise the result
	 * is false.
	 */
	public boolean clickAudio(){
		
		boolean bIsClickAudioSucceed = true;
		
		if (!m_talkBack.isPlay()) {
			// check volume
			if (-1 != m_s32VolumeNum) {
				if (m_s32Select != m_s32VolumeNum) {		
					m_arrayRealView[m_s32VolumeNum].closeAudio();			
				}
			}
			
			//打开点击播放视频的声音			
			if(!m_arrayRealView[m_s32Select].isAudio()){
				bIsClickAudioSucceed = m_arrayRealView[m_s32Select].openAudio();
				if(bIsClickAudioSucceed){
					m_s32VolumeNum = m_s32Select;
				}else{
					bIsClickAudioSucceed = false;
				}
			}else{
				if(m_arrayRealView[m_s32Select].closeAudio()){
					m_s32VolumeNum = -1;
					bIsClickAudioSucceed = false;
				}
			}
		} else {
			if (null != m_talkBack) {
				m_talkBack.stop();
			}
			
			// check volume
			if (-1 != m_s32VolumeNum) {
				if (m_s32Select != m_s32VolumeNum) {		
					m_arrayRealView[m_s32VolumeNum].closeAudio();
					if(!m_arrayRealView[m_s32Select].isAudio()){
						bIsClickAudioSucceed = m_arrayRealView[m_s32Select].openAudio();
						if(bIsClickAudioSucceed){
							m_s32VolumeNum = m_s32Select;
						}else{
							bIsClickAudioSucceed = false;
						}
					}else{
						bIsClickAudioSucceed = false;
					}
					
				} else {
					bIsClickAudioSucceed = false;
				}
			} else {
				bIsClickAudioSucceed = false;
			}
		}
		
		return bIsClickAudioSucceed;
	}
	
	
	
	
	/**
	 * The PTZ command goes only to the selected channel.
	 */
	public void setPtzCtrl(int ptzCmd){
		m_arrayRealView[m_s32Select].setPtz(ptzCmd);
	}
	
}
