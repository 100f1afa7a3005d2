/*
 * Shows an array of RealView video views as pages of an endlessly cycling ViewPager, with one
 * selected view playing at a time. Callers first call setSelect and then setReal to supply the
 * views; setReal starts the chosen view and previews the others. onActivityCreated builds the
 * pager and swaps in a FixedSpeedScroller through reflection. A background thread then fills the
 * page list and posts to the handler, which installs the adapter and jumps to a middle position.
 * Page changes stop the old view, refresh the new one and swap borders after 500 ms. The shared
 * state is m_s32Select, m_s32FirstSelect, the m_bIsCanOpenVideo gate and m_s32VolumeNum, which
 * marks the view whose audio is open.
 */
package com.ixlalia;

import android.app.Activity;
import android.content.Context;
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
import android.widget.Toast;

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

/**
 * 类描述: 远程视频播放界面<br>
 * 
 */
public class MaRealIndexSingleFragMent extends Fragment {
	/*--------------------------------变量定义----------------------------------*/
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	/**
	 * Pages the adapter cycles over, copied from m_realView by ThreadAdd.
	 */
	private List<View> m_listViews;// 建立集合
	private ScrollViewPager m_viewPager;// viewpager
	private AdapterViewPager m_adapterViewPager;// 适配器
	private FixedSpeedScroller m_fixedSpeedScroller;
	/**
	 * Index from setSelect, kept until the first onPageSelected; -1 means that initial selection
	 * has been used up, so later selections stop the previous view.
	 */
	private int m_s32FirstSelect = -1;
	private int m_s32Select = 0;// 当前选择的分屏
	/**
	 * Index of the view with open audio, or -1; any other value makes talkBack refuse to start.
	 */
	private int m_s32VolumeNum = -1;
	private boolean m_bIsLandScape = false;
	private boolean m_bIsCtrlLayoutShow = true;
	/**
	 * Gate in onClickView that lets only one PlayThread start until a stop, a page change or
	 * stopVideo sets it back to true.
	 */
	private boolean m_bIsCanOpenVideo = true;
	private boolean m_bIsPtzCtrl = false;// 是否处于云台控制状态
	private VideoCallBackIndexSingleListener m_callBackListener;
	private LinearLayout m_layoutVideo;
	private RealView[] m_realView = null;
	private TalkBack m_talkBack;
	private Toast m_toast;
	/*--------------------------------内部类------------------------------------*/

	// 视频回调事件处理
	public interface VideoCallBackIndexSingleListener {
		void onCallBack(int s32What, String strData);
	}

	/**
	 * Reads m_realView, so setReal must have supplied a non-null array before onActivityCreated;
	 * with an empty array nothing is posted and the adapter is never set.
	 */
	class ThreadAdd extends Thread {
		@Override
		public void run() {
			if (m_realView.length > 0) {
				for (int i = 0; i < m_realView.length; i++) {
					m_listViews.add(m_realView[i]);
				}

				Message message = new Message();
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * Returning false from both touch methods while isCanScroll is false makes swipes do nothing,
	 * but setCurrentItem still moves pages; setPtzCtrl turns swiping off while PTZ control is on.
	 */
	public class ScrollViewPager extends ViewPager {
		private boolean isCanScroll = true;

		public ScrollViewPager(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public ScrollViewPager(Context context) {
			super(context);
		}

		public void setIsCanScroll(boolean isCanScroll) {
			this.isCanScroll = isCanScroll;
		}

		@Override
		public void scrollTo(int x, int y) {
			super.scrollTo(x, y);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if(isCanScroll)
				return super.onTouchEvent(event);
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
		public boolean onInterceptTouchEvent(MotionEvent event) {
			if (isCanScroll)
				return super.onInterceptTouchEvent(event);
			return false;
		}
	}

	// 适配器
	private class AdapterViewPager extends PagerAdapter {

		@Override
		public void finishUpdate(View arg0) {
		}

		// 总数
		@Override
		public int getCount() {
			// An effectively unlimited count makes paging endless; each position maps to a view by
			// position % size, e.g. 4 views at position 203 give view 3.
			return Integer.MAX_VALUE;
		}

		// 销毁
		@Override
		public void destroyItem(ViewGroup view, int position, Object obj) {
		}

		// 初始化
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same view serves many positions and destroyItem does nothing, so it may still
			// sit in the pager and must be detached before it is added again.
			if (m_listViews.get(position % m_listViews.size()).getParent() != null) {
				((ViewGroup) (m_listViews.get(position % m_listViews.size())
						.getParent())).removeView(m_listViews.get(position
						% m_listViews.size()));
			}
			((ViewPager) container).addView(
					m_listViews.get(position % m_listViews.size()), 0);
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
		public void startUpdate(View arg0) {
		}

	}

	/*--------------------------------消息处理---------------------------------*/
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 1 comes from DisappearThread: arg1, the previous index, gets its border back
			// and arg2, the new index, loses it; any other message comes from ThreadAdd.
			if (msg.what == 1) {
				m_realView[msg.arg1].setShowBorder(true);
				m_realView[msg.arg2].setShowBorder(false);
			} else {
				m_viewPager.setAdapter(m_adapterViewPager);
				// Starting far from zero lets the user swipe both ways; with 4 views and a first
				// select of 2 this gives 202, and 202 % 4 = 2.
				m_viewPager.setCurrentItem(m_listViews.size() * 50
						+ m_s32FirstSelect);
			}
		}
	};

	/*--------------------------------覆写方法----------------------------------*/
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
		m_listViews = new ArrayList<View>();

		m_viewPager = new ScrollViewPager(getActivity());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		m_viewPager.setLayoutParams(layoutParams);
		m_adapterViewPager = new AdapterViewPager();// 适配器对象
		m_layoutVideo.addView(m_viewPager);

		// 滑动速度设置
		try {
			// If the reflective swap fails, the stack trace is printed and the pager keeps its
			// default scroller.
			Field field = ViewPager.class.getDeclaredField("mScroller"); // 通过Filed，把ViewPager对象中的变量mScroller取出
			field.setAccessible(true);
			m_fixedSpeedScroller = new FixedSpeedScroller(
					m_viewPager.getContext(), new AccelerateInterpolator());
			field.set(m_viewPager, m_fixedSpeedScroller); // 将自定义的FixedSpeedScroller对象赋值给ViewPager对象中的变量mScroller
		} catch (Exception e) {
			e.printStackTrace();
		}

		m_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Captured before m_s32Select is overwritten so the border swap knows the old
				// index.
				int pre = m_s32Select;
				// The first selection, caused by the handler's setCurrentItem, only clears the
				// flag and leaves the view started by setReal playing; later selections stop the
				// old view and its recording.
				if (m_s32FirstSelect == -1) {
					if (m_realView[m_s32Select].isPlay()) {
						m_realView[m_s32Select].stopPlayReal();
						if (m_realView[m_s32Select].isRecord()) {
							m_realView[m_s32Select].stopRecordVideo();
						}
					}
					m_bIsCanOpenVideo = true;
				} else {
					m_s32FirstSelect = -1;
				}
				m_s32Select = position % m_realView.length;
				final int nPre = pre;
				final int nNext = m_s32Select;
				m_realView[m_s32Select].refresh();
				// The border change is delayed 500 ms and applied on the handler's thread.
				new Thread(new DisappearThread(nPre, nNext)).start();// 开启线程延时切换边框显示
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// The list is filled off this thread; the adapter is set only when ThreadAdd's message
		// reaches the handler.
		ThreadAdd threadAdd = new ThreadAdd();
		threadAdd.start();
		m_bIsCanOpenVideo = true;
	}

	// 设置视图控件的显示
	public void setCtrlLayoutView(boolean bIsCtrlLayoutShow) {
		m_bIsCtrlLayoutShow = bIsCtrlLayoutShow;
	}

	// 设置默认选择项
	public void setSelect(int position) {
		m_s32FirstSelect = position;
		m_s32Select = position;
	}

	// 设置PTZ转动
	public boolean setPtzCtrl() {
		// Toggles the mode, applies it to every view and returns the new state.
		m_bIsPtzCtrl = !m_bIsPtzCtrl;
		for (int i = 0; i < m_realView.length; i++) {
			m_realView[i].setPtzCtrl(m_bIsPtzCtrl);
		}
		if (m_viewPager != null)
			m_viewPager.setIsCanScroll(!m_bIsPtzCtrl);
		return m_bIsPtzCtrl;
	}

	// 视频初始化加载，加载视图
	public void setReal(RealView[] realView) {
		LogUtil.d("setReal()");
		m_realView = realView;
		if (m_realView == null || m_realView.length == 0)
			return;
		// 播放点击的分屏
		for (int i = 0; i < m_realView.length; i++) {
			// The first-selected view loses its border and plays on a worker thread; the others
			// keep a border and start preview if it has not finished; each view is detached from
			// any old parent so the pager can add it.
			if (i == m_s32FirstSelect) {
				m_realView[i].setShowBorder(false);
				new PlayThread(m_s32FirstSelect).start();
			} else {
				m_realView[i].setShowBorder(true);
				// 播放取消默认画面
				if (!m_realView[i].IsPreViewFinished()) {
					m_realView[i].startPreRealPlay();
				}
			}
			if (m_realView[i].getParent() != null) {
				((ViewGroup) m_realView[i].getParent()).removeView(m_realView[i]);
			}
		}
	}

	// 返回当前选择的分屏
	public int setStop() {
		// Only reports the current index; nothing is stopped.
		return m_s32Select;
	}

	// 屏幕截图
	public void shotScreen() {
		m_realView[m_s32Select].shotScreen();
	}

	// 视频录像
	public void recordVideo() {
		if (!m_realView[m_s32Select].isRecord()) {
			m_realView[m_s32Select].startRecordVideo();
		} else {
			m_realView[m_s32Select].stopRecordVideo();
		}
	}

	// 对讲
	public void talkBack() {
		// Talkback is refused while a view has open audio; otherwise each call toggles it, and
		// starting builds net info from the login did.
		if (m_s32VolumeNum != -1) {
			showToastTips(R.string.all_no_permiss);
			return;
		}
		if (!m_talkBack.isPlay()) {
			StructNetInfo stNetInfo = new StructNetInfo();
			stNetInfo.setDid(MaApplication.getLoginDid());
			m_talkBack.setNetInfo(stNetInfo);
			m_talkBack.play();
		} else {
			m_talkBack.stop();
		}
	}

	// 切换声音开关
	public void muteVoice() {
		// Audio is toggled only while talkback is idle, and m_s32VolumeNum changes only if
		// openAudio or closeAudio reports success.
		if (!m_talkBack.isPlay()) {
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
			showToastTips(R.string.real_close_talkback);
		}
	}

	// 播放视频
	void onClickView(int what, int num) {
		// With a listener registered, stopping a playing view and clicking a view without video
		// are both reported as what 0 and not handled here; otherwise a stop re-opens the gate
		// after 500 ms.
		if (m_realView != null) {
			// 停止播放
			if (m_realView[num].isPlay()) {
				if (m_callBackListener != null)
					m_callBackListener.onCallBack(0, null);
				else {
					m_realView[num].stopPlayReal();
					if (m_realView[num].isRecord()) {
						m_realView[num].stopRecordVideo();
					}
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						public void run() {
							m_bIsCanOpenVideo = true;
							timer.cancel();
						}
					}, 500);
				}
			} else {
				if (!m_realView[num].getIsHaveVideo()) {
					if (m_callBackListener != null)
						m_callBackListener.onCallBack(0, null);
					return;
				}
				// Blocks repeat clicks from starting a second PlayThread before the gate is reset.
				if (m_bIsCanOpenVideo) {
					new PlayThread(num).start();
					m_bIsCanOpenVideo = false;
				}
			}
		}
	}

	/** 销毁Frgament */
	@Override
	public void onDestroyView() {
		LogUtil.d("onDestroyView()");
		// Removes the pager's children without requesting a new layout.
		m_viewPager.removeAllViewsInLayout();
		super.onDestroyView();
	}

	/** 停止后台运行 */
	public void onStopBackGroundRun() {
		LogUtil.d("onStopBackGroundRun()");
		// Detaches the pager and all pages and drops the adapter, so the views can be attached
		// elsewhere.
		m_viewPager.removeAllViewsInLayout();
		m_layoutVideo.removeAllViewsInLayout();
		m_listViews.clear();
		m_adapterViewPager = null;
	}

	// 设置横竖屏状态
	public void setLandScape(boolean bIsLandScape) {
		m_bIsLandScape = bIsLandScape;
	}

	// 停止视频
	public void stopVideo() {
		// Stops the current view and any recording, then re-opens the gate for onClickView.
		m_realView[m_s32Select].stopPlayReal();
		if (m_realView[m_s32Select].isRecord()) {
			m_realView[m_s32Select].stopRecordVideo();
		}
		m_bIsCanOpenVideo = true;
	}

	public void setTalkBack(TalkBack talkBack, int s32Select) {
		m_talkBack = talkBack;
		// Seeds the audio index, so a value other than -1 blocks talkBack until muteVoice closes
		// that audio; the listener set here ignores its callbacks.
		m_s32VolumeNum = s32Select;
		m_talkBack.setTalkBackListener(new TalkBack.TalkBackListener() {
			@Override
			public void onTalkBackCallBack(int what, int num) {
			}
		});
	}

	public int getVolumeNum() {
		return m_s32VolumeNum;
	}

	public void setStuctSingleDevList(List<StructSingleDev> stuctSingleDevList) {
	}

	/***
	 * Description: 选择对讲提示 <br>
	 */
	private void showToastTips(int nStringId) {
		// Cancels the previous toast so repeated taps replace the tip instead of queueing.
		if (m_toast != null) {
			m_toast.cancel();
		}
		m_toast = Toast.makeText(getActivity(), getString(nStringId),
				Toast.LENGTH_SHORT);
		m_toast.show();
	}

	public void setCallBackListener(
			VideoCallBackIndexSingleListener callBackListener) {
		m_callBackListener = callBackListener;
	}

	/*------------------------------内部类方法----------------------------------*/

	// 延迟线程
	public class DisappearThread implements Runnable {
		int m_s32Previous;
		int m_s32Next;

		// 延时切换前后分屏边框的线程
		public DisappearThread(int nPrevious, int nNext) {
			this.m_s32Previous = nPrevious;
			this.m_s32Next = nNext;
		}

		@Override
		public void run() {
			try {
				// Sleeps 500 ms, then posts what 1 with the previous and next indexes for the
				// handler's border swap.
				Thread.sleep(500);// 暂停500毫秒
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = m_s32Previous;
				msg.arg2 = m_s32Next;
				handler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	// 播放线程
	public class PlayThread extends Thread {
		int m_s32Num;

		public PlayThread(int num) {
			LogUtil.d("PlayThread()");
			m_s32Num = num;
		}

		@Override
		public void run() {
			// startRealPlay runs on this worker thread, not the UI thread.
			m_realView[m_s32Num].startRealPlay();
		}
	}
}
