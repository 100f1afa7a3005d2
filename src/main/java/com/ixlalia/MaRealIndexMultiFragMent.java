/*
 * Shows an array of RealView channel views in a swipeable pager, four per page, and sends play,
 * stop, selection, snapshot, recording, audio and talk-back actions to the selected channel.
 * setReal must run before onActivityCreated, which builds the four-slot pages from that array. A
 * background thread then queues the pages, and the handler gives them to the adapter. The selected
 * index, the channel with audio and the per-slot open flags are shared by the click, page-change
 * and timer paths. With more than two pages, the adapter reports an endless count and maps
 * positions back by modulo.
 */
package com.ixlalia;

import android.annotation.SuppressLint;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.FixedSpeedScroller;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructSingleDev;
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

public class MaRealIndexMultiFragMent extends Fragment {
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	private RealView[] m_realView = null;
	private View[] m_viewReal = null;
	private LinearLayout[] m_layoutReal = null;
	private LinearLayout m_layoutVideo = null;
	private List<View> m_listViews = null;
	private int m_s32Chs = 0;
	/**
	 * Number of completely filled four-slot pages, set in setReal as channel count divided by
	 * four.
	 */
	private int m_s32PageFold = 0;
	/**
	 * Channels on the trailing partial page, 0 to 3; zero means there is no extra page.
	 */
	private int m_s32PageNums = 0;
	/**
	 * Page currently shown, always reduced modulo the page count, so it indexes m_viewReal rather
	 * than the pager's endless position.
	 */
	private int m_s32Page = 0;
	private int m_s32Select = 0;
	/**
	 * Channel the pager should open on when the adapter is attached; -1 means none is pending, and
	 * onPageSelected uses it to skip stopping videos on that first programmatic page change.
	 */
	private int m_s32FirstSelect = -1;
	private ViewPager m_viewPager = null;
	/**
	 * Channel whose audio is open, or -1 when none is; audio and talk-back are kept mutually
	 * exclusive through this value.
	 */
	private int m_s32VolumeNum = -1;
	private TalkBack m_talkBack = null;
	private VideoCallBackIndexFragmentListener m_callBackListener = null;
	private Toast m_toast = null;
	private static final int WHAT_STOP_RECORD = 0;
	private AdapterViewPager m_adapterViewPager = null;
	private boolean m_bIsCanTalkBack = true;
	private FixedSpeedScroller m_fixedSpeedScroller = null;
	private List<StructSingleDev> m_listStructSingleDev = null;
	/**
	 * One flag per slot position (channel % 4), cleared when a play starts and set again on page
	 * change or 500 ms after a stop, so rapid taps cannot start the same slot twice.
	 */
	private boolean[] m_bIsCanOpenVideo = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "onAttach");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fregment_ma_real_video,
				container, false);
		m_layoutVideo = (LinearLayout) view.findViewById(R.id.layout_video);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");
		// All four slots start out allowed to open video.
		m_bIsCanOpenVideo = new boolean[4];
		m_bIsCanOpenVideo[0] = true;
		m_bIsCanOpenVideo[1] = true;
		m_bIsCanOpenVideo[2] = true;
		m_bIsCanOpenVideo[3] = true;

		m_listViews = new ArrayList<View>();
		m_viewPager = new ViewPager(getActivity());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		m_viewPager.setLayoutParams(layoutParams);
		m_adapterViewPager = new AdapterViewPager();
		m_layoutVideo.addView(m_viewPager);

		// Swaps ViewPager's private scroller for FixedSpeedScroller through reflection, so page
		// changes use its accelerating scroll; if the field lookup fails, the trace is printed and
		// the default scroller stays.
		try {
			// 修改ViewPager的滑动速度
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			m_fixedSpeedScroller = new FixedSpeedScroller(m_viewPager
					.getContext(), new AccelerateInterpolator());
			mScroller.set(m_viewPager, m_fixedSpeedScroller);// 修改原有的Field
		} catch (Exception e) {
			e.printStackTrace();
		}

		m_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int s32Page) {
				// For a user swipe, m_s32Page still holds the page being left, so its playing
				// channels are stopped and every slot may open again; a partial last page only
				// checks its m_s32PageNums channels.
				if (m_s32FirstSelect == -1) {
					int s32Count = 4;
					if (m_s32Page == m_s32PageFold) {
						s32Count = m_s32PageNums;
					}
					for (int i = 0; i < s32Count; i++) {
						if (m_realView[m_s32Page * 4 + i].isPlay()) {
							m_realView[m_s32Page * 4 + i].stopPlayReal();
						}
					}

					m_bIsCanOpenVideo[0] = true;
					m_bIsCanOpenVideo[1] = true;
					m_bIsCanOpenVideo[2] = true;
					m_bIsCanOpenVideo[3] = true;

				} else {
					// A pending first selection means this change came from the handler's
					// setCurrentItem, so nothing is stopped and the marker is consumed.
					m_s32FirstSelect = -1;
				}
				m_s32Page = s32Page % m_listViews.size();
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});

		Map<Integer, Integer> layoutId = new HashMap<Integer, Integer>();
		layoutId.put(0, R.id.layout_video1);
		layoutId.put(1, R.id.layout_video2);
		layoutId.put(2, R.id.layout_video3);
		layoutId.put(3, R.id.layout_video4);

		// One page per full group of four, plus one for any remainder; e.g. 6 channels give
		// pageFold 1, pageNums 2, so two pages.
		if (m_s32PageNums == 0) {
			m_viewReal = new View[m_s32PageFold];
		} else {
			m_viewReal = new View[m_s32PageFold + 1];
		}

		// Slot containers are indexed by channel, so channel n sits in m_layoutReal[n] on page n /
		// 4.
		m_layoutReal = new LinearLayout[m_s32Chs];

		for (int i = 0, j = 0; i < m_s32PageFold; i++) {
			m_viewReal[i] = LayoutInflater.from(getActivity()).inflate(
					R.layout.view_video_four, null);

			m_layoutReal[i * 4 + 0] = (LinearLayout) m_viewReal[i]
					.findViewById(layoutId.get(0));
			m_layoutReal[i * 4 + 1] = (LinearLayout) m_viewReal[i]
					.findViewById(layoutId.get(1));
			m_layoutReal[i * 4 + 2] = (LinearLayout) m_viewReal[i]
					.findViewById(layoutId.get(2));
			m_layoutReal[i * 4 + 3] = (LinearLayout) m_viewReal[i]
					.findViewById(layoutId.get(3));

			m_layoutReal[i * 4 + 0].addView(m_realView[j++], layoutParams);
			m_layoutReal[i * 4 + 1].addView(m_realView[j++], layoutParams);
			m_layoutReal[i * 4 + 2].addView(m_realView[j++], layoutParams);
			m_layoutReal[i * 4 + 3].addView(m_realView[j++], layoutParams);
		}

		// The partial page fills only the first pageNums slots, choosing each slot id by i % 4;
		// with 6 channels, channels 4 and 5 go to slots 1 and 2 of page 1.
		if (m_s32PageNums != 0) {
			m_viewReal[m_s32PageFold] = LayoutInflater.from(getActivity())
					.inflate(R.layout.view_video_four, null);

			for (int i = m_s32PageFold * 4; i < m_realView.length; i++) {
				m_layoutReal[i] = (LinearLayout) m_viewReal[m_s32PageFold]
						.findViewById(layoutId.get(i % 4));
				m_layoutReal[i].addView(m_realView[i], layoutParams);
			}
		}
		// Page views are queued on a separate thread, and the adapter is attached later through
		// the handler message.
		ThreadAdd threadAdd = new ThreadAdd();
		threadAdd.start();
	}

	/**
	 * Stores the channel views and derives the page counts used by every other method; the first
	 * channel gets the border, and so it matches m_s32Select's initial 0.
	 */
	public void setReal(RealView[] realView) {
		LogUtil.d("setReal()");

		m_realView = realView;
		m_s32Chs = m_realView.length;
		m_s32PageFold = m_s32Chs / 4;
		m_s32PageNums = m_s32Chs % 4;

		if (m_s32Chs > 0) {
			for (int i = 0; i < m_s32Chs; i++) {
				if (i == 0) {
					m_realView[i].setShowBorder(true);
				} else {
					m_realView[i].setShowBorder(false);
				}
				// 关闭云台控制
				m_realView[i].setPtzCtrl(false);

				if (!m_realView[i].IsPreViewFinished()) {
					m_realView[i].startPreRealPlay();
				}
				
				// Each view is detached from any earlier parent so onActivityCreated can add it to
				// a fresh slot layout.
				if (m_realView[i].getParent() != null) {
					((ViewGroup) m_realView[i].getParent()).removeView(m_realView[i]);
				}
				
			}
		}
	}

	/**
	 * Records the channel for the handler to page to and moves the selection border to it; with no
	 * channels only the pending value is kept.
	 */
	public void setSelect(final int s32Num) {
		m_s32FirstSelect = s32Num;
		if (m_s32Chs > 0) {

			m_realView[m_s32Select].setShowBorder(false);
			m_s32Select = m_s32FirstSelect;
			m_realView[m_s32Select].setShowBorder(true);
		}
	}

	/**
	 * Stops every playing channel on the current page except the selected one and returns the
	 * selected index; e.g. page 1 with selection 5 checks 4, 6 and 7.
	 */
	public int setStop() {
		if (m_realView == null || m_realView.length == 0) {
			return m_s32Select;
		}

		Log.d(TAG, "m_s32Page = " + m_s32Page);
		int s32Count = 4;
		if (m_s32Page == m_s32PageFold) {
			s32Count = m_s32PageNums;
		}
		for (int i = 0; i < s32Count; i++) {
			if (m_s32Page * 4 + i != m_s32Select
					&& m_realView[m_s32Page * 4 + i] != null
					&& m_realView[m_s32Page * 4 + i].isPlay()) {
				m_realView[m_s32Page * 4 + i].stopPlayReal();
			}
		}

		return m_s32Select;
	}

	public void shotScreen() {
		m_realView[m_s32Select].shotScreen();
	}

	public void recordVideo() {
		if (!m_realView[m_s32Select].isRecord()) {
			m_realView[m_s32Select].startRecordVideo();
		} else {
			m_realView[m_s32Select].stopRecordVideo();
		}
	}

	public void talkBack() {
		// Talk-back is only toggled when no channel audio is open; otherwise a tip asks the user
		// to close the channel audio first.
		if (m_s32VolumeNum == -1) {
			if (!m_talkBack.isPlay()) {

				StructNetInfo stNetInfo = new StructNetInfo();
				stNetInfo.setDid(MaApplication.getLoginDid());
				m_talkBack.setNetInfo(stNetInfo);

				m_talkBack.play();
			} else {
				m_talkBack.stop();
			}
		} else {
			showToastTips(R.string.real_close_ch);
		}
	}

	public void muteVoice() {

		// Only one channel plays audio at a time: a different channel's audio is closed before the
		// selected one is toggled, and m_s32VolumeNum only changes when the open or close call
		// reports success.
		if (!m_talkBack.isPlay()) {

			if (m_s32VolumeNum != -1 && m_s32Select != m_s32VolumeNum) {
				m_realView[m_s32VolumeNum].closeAudio();
			}
			if (!m_realView[m_s32Select].isAudio()) {
				if (m_realView[m_s32Select].openAudio()) {
					m_s32VolumeNum = m_s32Select;
				}
			} else {
				if (m_realView[m_s32Select].closeAudio()) {
					m_s32VolumeNum = -1;
				}
			}
		} else {
			Toast.makeText(getActivity(),
					getString(R.string.real_close_talkback), Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * A tap on the selected, playing channel stops it; a tap on another playing channel only moves
	 * the border; a tap on a stopped channel selects it and starts it if its slot is allowed.
	 */
	void onClickView(int s32What, int s32Num) {

		if (m_realView != null) {
			if (m_realView[s32Num].isPlay()) {

				if (m_realView[s32Num].isShowBorder()) {
					// 关闭已选中的通道
					m_realView[s32Num].stopPlayReal();
					// The slot stays blocked for 500 ms after stopping, then TimeTast re-enables
					// it and the timer cancels itself.
					final Timer timer = new Timer();
					timer.schedule(new TimeTast(s32Num) {
						public void run() {
							super.run();
							timer.cancel();
						}
					}, 500);

				} else {
					// 选择通道
					m_realView[m_s32Select].setShowBorder(false);
					m_s32Select = s32Num;

					m_realView[m_s32Select].setShowBorder(true);
				}

			} else {
				// 开启通道
				m_realView[m_s32Select].setShowBorder(false);
				m_s32Select = s32Num;

				m_realView[m_s32Select].setShowBorder(true);

				if (m_bIsCanOpenVideo[s32Num % 4]) {
					playThread(s32Num);
					m_bIsCanOpenVideo[s32Num % 4] = false;
				}
			}
		}
	}

	// 动画
	private void setAnimation(View view, int s32What) {
		Animation into = AnimationUtils.loadAnimation(getActivity(), s32What);
		view.startAnimation(into);
	}


	// 播放
	@SuppressLint("NewApi")

	public void playThread(final int num) {
		// startRealPlay runs off the UI thread; THREAD_POOL_EXECUTOR lets several channels start
		// concurrently instead of waiting on the serial default executor.
		AsyncTask<Object, Object, Object> asyncTask = new AsyncTask<Object, Object, Object>() {
			protected void onPreExecute() {
				super.onPreExecute();
			}

			protected Object doInBackground(Object... params) {
				m_realView[num].startRealPlay();
				return null;
			}

			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
			}
		};

		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onDestroyView() {

		LogUtil.d("onDestroyView()");
		// Removing the real views from their slot layouts lets setReal and onActivityCreated put
		// them into new containers when the view is rebuilt.
		if (m_realView != null) {
			for (int i = 0; i < m_realView.length; i++) {
				m_layoutReal[i].removeAllViews();
			}
		}
		m_s32Select = 0;
		super.onDestroyView();
	}

	public void setLandScape(boolean isLandScape) {
	}

	/**
	 * 停止视频播放
	 */
	public void stopVideo() {
		// Only acts when the selected channel is playing; the recording check runs after a
		// possible stop, and a stopped recording is reported to the listener with code 0.
		if (m_realView[m_s32Select].isPlay()) {
			if (m_realView[m_s32Select].isShowBorder()) {

				m_realView[m_s32Select].stopPlayReal();

				final Timer timer = new Timer();
				timer.schedule(new TimeTast(m_s32Select) {
					public void run() {
						super.run();
						timer.cancel();
					}
				}, 500);
			}

			if (m_realView[m_s32Select].isRecord()) {
				// 如果正在录像，先停止录像
				m_realView[m_s32Select].stopRecordVideo();
				if (m_callBackListener != null) {
					m_callBackListener.onCallBack(0, null);
				}
			}
		}
	}

	/**
	 * Sets the talk-back object and the channel that already has audio (-1 for none), which
	 * talkBack, muteVoice and setAudio depend on.
	 */
	public void setTalkBack(TalkBack talkBack, int s32AudioChoice) {
		m_talkBack = talkBack;
		m_s32VolumeNum = s32AudioChoice;
		m_talkBack
				.setTalkBackListener(new TalkBack.TalkBackListener() {

					@Override
					public void onTalkBackCallBack(int nWhat, int s32Status) {
					}
				});

	}

	public int getVolumeNum() {
		return m_s32VolumeNum;
	}

	/**
	 * Runs on the Timer thread and re-allows opening video in the slot of the stored channel.
	 */
	public class TimeTast extends TimerTask {
		int m_s32Num = 0;

		public TimeTast(int s32Num) {
			m_s32Num = s32Num;
		}

		@Override
		public void run() {
			m_bIsCanOpenVideo[m_s32Num % 4] = true;
		}

	}

	public void setStuctSingleDevList(List<StructSingleDev> listStructSingleDev) {
		this.m_listStructSingleDev = listStructSingleDev;
	}

	public void setLandScapeNow(boolean isLandScape) {
	}

	/**
	 * Builds the talk-back target from the device list entry at the selected index, so the list
	 * must line up with the channel array; the offline tip is shown both for an offline device and
	 * during the 500 ms cool-down after a stop.
	 */
	public void clickTalkBack() {

		if (m_s32VolumeNum == -1) {
			if (!m_talkBack.isPlay()) {

				StructNetInfo stNetInfo = new StructNetInfo();

				stNetInfo.setId(m_listStructSingleDev.get(m_s32Select).getUserId());
				stNetInfo.setDid(m_listStructSingleDev.get(m_s32Select).getUserId());
				stNetInfo.setCh(m_listStructSingleDev.get(m_s32Select).getCh());
				m_talkBack.setNetInfo(stNetInfo);

				if (m_listStructSingleDev.get(m_s32Select).isOnline()
						&& m_bIsCanTalkBack) {
					m_bIsCanTalkBack = false;
					m_talkBack.play();
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.all_offline), Toast.LENGTH_SHORT)
							.show();
				}

			} else {
				m_talkBack.stop();

				// After stopping, talk-back can only be restarted once this 500 ms timer sets
				// m_bIsCanTalkBack again.
				Timer timer = new Timer();

				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						m_bIsCanTalkBack = true;
					}
				}, 500);
			}
		} else {
			Toast.makeText(getActivity(), getString(R.string.real_close_ch),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void shotSreen() {
		m_realView[m_s32Select].shotScreen();
	}

	/**
	 * Returns true only when a recording was started with result 0; stopping a recording returns
	 * false.
	 */
	public boolean recordVideo(View view) {
		boolean bIsSuc = false;
		if (!m_realView[m_s32Select].isRecord()) {
			if (m_realView[m_s32Select].startRecordVideo() == 0) {
				bIsSuc = true;
			}
		} else {
			m_realView[m_s32Select].stopRecordVideo();
		}
		return bIsSuc;
	}

	/**
	 * Same audio toggle as muteVoice, called with a view argument that is not used.
	 */
	public void setAudio(View view) {

		if (!m_talkBack.isPlay()) {

			if (m_s32VolumeNum != -1 && m_s32Select != m_s32VolumeNum) {
				m_realView[m_s32VolumeNum].closeAudio();
			}
			if (!m_realView[m_s32Select].isAudio()) {
				if (m_realView[m_s32Select].openAudio()) {
					m_s32VolumeNum = m_s32Select;
				}
			} else {
				if (m_realView[m_s32Select].closeAudio()) {
					m_s32VolumeNum = -1;
				}
			}
		} else {
			Toast.makeText(getActivity(),
					getString(R.string.real_close_talkback), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Bound to the looper of the thread that created the fragment; it receives ThreadAdd's message
	 * and attaches the adapter once the page list is filled.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d(TAG, "Message()");
			m_viewPager.setAdapter(m_adapterViewPager);
			// With one page, or two pages and a target on page 0, no page change fires, so the
			// pending selection is cleared here.
			if (m_listViews.size() == 1) {
				m_s32FirstSelect = -1;
			} else if (m_listViews.size() == 2) {
				if (m_s32FirstSelect / 4 == 0) {
					m_s32FirstSelect = -1;
				} else {
					m_viewPager.setCurrentItem(m_s32FirstSelect / 4);
				}
			} else {
				// Starts the endless pager in the middle so the user can swipe both ways; e.g. 3
				// pages and channel 9 give 150 + 2 = 152, and 152 % 3 is page 2.
				m_viewPager.setCurrentItem(m_listViews.size() * 50
						+ m_s32FirstSelect / 4);
			}
		}
	};

	class ThreadAdd extends Thread {
		@Override
		public void run() {

			// Page count rounds up: 6 channels give 1 full page plus a remainder, so 2 pages.
			int resule = m_realView.length % 4;
			int s32Page = m_realView.length / 4;

			if (resule != 0) {
				s32Page++;
			}

			for (int i = 0; i < s32Page; i++) {
				m_listViews.add(m_viewReal[i]);
			}

			handler.sendMessage(new Message());
		}

	}

	@Override
	public void onStop() {
		LogUtil.d("onStop()");

		super.onStop();

	}

	/**
	 * Tears down the pager content and drops the adapter, leaving the fragment with no pages until
	 * its view is built again.
	 */
	public void onStopBackGroundRun() {
		LogUtil.d("onStopBackGroundRun()");
		m_viewPager.removeAllViewsInLayout();
		m_layoutVideo.removeAllViewsInLayout();
		m_listViews.clear();
		m_adapterViewPager = null;
	}

	public void setCallBackListener(
			VideoCallBackIndexFragmentListener callBackListener) {
		m_callBackListener = callBackListener;
	}

	/**
	 * Cancels the previous tip before showing a new one, so repeated taps do not queue toasts.
	 */
	private void showToastTips(int s32StringId) {
		if (m_toast != null) {
			m_toast.cancel();
		}
		m_toast = Toast.makeText(getActivity(), getString(s32StringId),
				Toast.LENGTH_SHORT);
		m_toast.show();
	}

	public interface VideoCallBackIndexFragmentListener {
		void onCallBack(int s32What, String data);
	}

	private class AdapterViewPager extends PagerAdapter {
		@Override
		public int getCount() {
			// One or two pages are shown as they are; otherwise the count is Integer.MAX_VALUE and
			// positions are folded back by modulo.
			return (m_listViews.size() == 1 || m_listViews.size() == 2) ? m_listViews
					.size()
					: Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int s32Position) {
			// With looping, the same page view serves many positions and destroyItem removes
			// nothing, so the view is detached from its current parent before it is added again.
			if (m_listViews.get(s32Position % m_listViews.size()).getParent() != null) {

				((ViewGroup) m_listViews.get(s32Position % m_listViews.size())
						.getParent()).removeView(m_listViews
						.get(s32Position % m_listViews.size()));
			}
			((ViewPager) container).addView(
					m_listViews.get(s32Position % m_listViews.size()), 0);

			return m_listViews.get(s32Position % m_listViews.size());
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores whatever it is given.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {

		}

		@Override
		public void finishUpdate(View arg0) {

		}

	}
}
