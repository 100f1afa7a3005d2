/*
 * Shows an alarm screen for one device. On creation it plays an alarm sound, hosts a live video
 * view inside a custom pager, and offers three tabs: control, talkback and more. The talkback and
 * more fragments call back into the activity to toggle audio, talkback, recording or a screen
 * capture. Each resume rebuilds the video view: createVideoView fills the view array, a worker
 * thread copies the views into the page list and posts an empty message, the main-thread handler
 * attaches the adapter, and a delayed runnable starts playback on channel 0. A broadcast received
 * while resumed opens a password keypad, and the entered password is sent as a SetSpecialIo
 * request whose reply is shown as a toast. Pausing stops the sound, and onStop tears down the
 * views and finishes.
 */
package com.miviza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.FixedSpeedScroller;
import com.miviza.broadcastreceiver.SendSlidingLockBroadcast;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseFragmentActivity;
import com.ixlalia.R;
import com.tech.custom.SlidingTabView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.tech.util.SystemResourceUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.KeyboardUtil;
import com.util.UiUtil;
import com.view.FishView;
import com.view.PasswordInputView;
import com.view.Speaker;
import com.view.SquareLinearLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaAlarmIvsActivity extends MaBaseFragmentActivity
{
    /**
     * Read from the IT_DESTROY extra, which defaults to true. When true, leaving by the back
     * button or back key opens MaMainTabActivity before finishing.
     */
    private boolean m_bIsDestroy = false;

    /**
     * One view per channel, rebuilt on every resume. m_s32Select, touch callbacks and handler
     * messages all index into it.
     */
    private FishView[] m_ivsView = null;

    private List<View> m_listViews = null;

    private AdapterViewPager m_adapterViewPager = null;

    private FixedSpeedScroller m_fixedSpeedScroller = null;

    private FragmentMore m_fragmentMore;

    private FragmentSlide m_fragmentSlide;

    private FragmentSpeak m_fragmentSpeak;

    private SlidingTabView m_slidingTabView;

    private ScrollViewPager m_viewPager;

    private List<Drawable> m_listDrawables = null;

    /**
     * Starts at 0 and becomes -1 at the first page selection. Only later selections stop playback
     * on the page being left. The handler also adds this value to the starting pager position.
     */
    private int m_s32FirstSelect = 0;

    /**
     * Index of the shown view: the pager position modulo the number of views.
     */
    private int m_s32Select = 0;

    private SquareLinearLayout m_layoutVideo = null;

    private LinearLayout m_linearLayout = null;

    private Speaker m_speaker = null;

    private String m_strDid;

    ReceiveBroadCast m_receiver;

    private Vibrator m_vibrator;

    private MediaPlayer m_mediaPlayer = null;
    /**
     * Stays 0 until createVideoView sets it. While it is 0, removeVideoView skips the view loop on
     * the first resume.
     */
    private int m_s32Chs = 0;

    private SendSlidingLockBroadcast m_showSlipLock = null;

    @Override
    protected void onCreate(Bundle pSavedInstanceState)
    {
        super.onCreate(pSavedInstanceState);

        // Lets the layout draw under a translucent status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        LogUtil.d("onCreate()");

        Intent intent = getIntent();

        m_bIsDestroy = intent.getBooleanExtra("IT_DESTROY", true);
        // In the multi-device version the device id comes from the IT_DID extra; otherwise the
        // logged-in device is used.
        if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
            m_strDid = intent.getStringExtra("IT_DID");
        } else {
            m_strDid = MaApplication.getLoginDid();
        }

        setContentView(R.layout.activity_ma_ivs);

        ViewUtil.setViewListener(this, R.id.btn_back, m_onClickListener);
        Button btnMenu = (Button) ViewUtil.setViewListener(this, R.id.btn_menu, m_onClickListener);
        btnMenu.setText(getString(R.string.all_silence));

        // Fragment order must match the tab titles and the six drawables below, which come two per
        // tab in the same order.
        List<Fragment> fragments = new ArrayList<Fragment>();

        m_layoutVideo = (SquareLinearLayout)findViewById(R.id.layout_video);

        m_fragmentSlide = new FragmentSlide();
        m_fragmentSlide.setDid(m_strDid);
        m_fragmentSpeak = new FragmentSpeak();
        m_fragmentSpeak.setOnClickListener(m_callbackSpeakFragment);
        m_fragmentMore = new FragmentMore();
        m_fragmentMore.setOnClickListener(m_callbackMoreFragment);

        fragments.add(m_fragmentSlide);
        fragments.add(m_fragmentSpeak);
        fragments.add(m_fragmentMore);

        List<String> tabTexts = new ArrayList<String>();
        tabTexts.add(getString(R.string.video_ctrl));
        tabTexts.add(getString(R.string.video_talkback));
        tabTexts.add(getString(R.string.video_more));

        m_slidingTabView = (SlidingTabView)findViewById(R.id.tab_ctrl);

        // A limit of 5 is more than the two neighbours any page can have, so all three tab
        // fragments stay alive while the user switches tabs.
        m_slidingTabView.getViewPager().setOffscreenPageLimit(5);
        m_slidingTabView.setTabTextColor(Color.parseColor("#585858"));
        m_slidingTabView.setTabSelectColor(Color.parseColor("#16a8ff"));
        m_slidingTabView.setBackgroundColor(getResources().getColor(R.color.bottom_bg));
        m_slidingTabView.setIsCanScroll(false);

        m_listDrawables = new ArrayList<Drawable>();
        m_listDrawables.add(getResources().getDrawable(R.drawable.video_slide));
        m_listDrawables.add(getResources().getDrawable(R.drawable.video_slide_sel));
        m_listDrawables.add(getResources().getDrawable(R.drawable.video_talkback));
        m_listDrawables.add(getResources().getDrawable(R.drawable.video_talkback_sel));
        m_listDrawables.add(getResources().getDrawable(R.drawable.video_more));
        m_listDrawables.add(getResources().getDrawable(R.drawable.video_more_sel));
        m_slidingTabView.addItemViews(tabTexts, fragments, m_listDrawables);
        m_slidingTabView.setTabPadding(2, 2, 2, 2);

        // The video pager is built in code with swiping turned off, so its page changes only
        // through setCurrentItem calls.
        m_viewPager = new ScrollViewPager(this);

        m_viewPager.setIsCanScroll(false);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        m_viewPager.setLayoutParams(layoutParams);
        m_adapterViewPager = new AdapterViewPager();
        m_layoutVideo.addView(m_viewPager);

        // Swaps ViewPager's private mScroller field for a FixedSpeedScroller through reflection.
        // If the field lookup or the assignment throws, the trace is printed and the default
        // scroller stays in place.
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);

            m_fixedSpeedScroller = new FixedSpeedScroller(m_viewPager.getContext(), new AccelerateInterpolator());
            field.set(m_viewPager, m_fixedSpeedScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }

        m_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int nPage)
            {
                int s32Previous = 0;
                int nNext = 0;

                s32Previous = m_s32Select;
                // The first selection comes from the handler's initial setCurrentItem. It only
                // clears the flag, because no earlier page is playing yet.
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

                // Maps the pager position back to a view, e.g. with one view, position 50 gives
                // index 0.
                m_s32Select = nPage % m_ivsView.length;
                nNext = m_s32Select;

                m_ivsView[m_s32Select].refresh();

                // After 500 ms this posts a what=1 message that updates the borders of the
                // previous and next views.
                new Thread(new DisappearThread(s32Previous, nNext)).start();
            }

            @Override
            public void onPageScrollStateChanged(int pState)
            {

            }

            @Override
            public void onPageScrolled(int nPosition, float fOffset, int nOffsetPixels)
            {

            }
        });

        // The sound starts once per creation; onPause stops it.
        playAlarmAudio();

        m_showSlipLock = new SendSlidingLockBroadcast(MaAlarmIvsActivity.this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        MaApplication.setIsAlarming(true);
        LogUtil.d("onResume()");

        // Registered here and unregistered in onPause, so the password broadcast is only handled
        // while the screen is resumed.
        m_receiver = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter("anim_passwork_box_start");
        registerReceiver(m_receiver, filter);

        // Old views are stopped and destroyed before new ones are built, so no earlier stream
        // keeps playing.
        removeVideoView();
        createVideoView();

        // Starts channel 0 one second later on the main thread, giving ThreadAdd and the handler
        // time to attach the pager adapter.
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                m_ivsView[0].startRealPlay();
            }
        }, 1 * 1000);
    }

    @Override
    protected void onStop()
    {
        LogUtil.d("onStop()");

        // The screen does not survive being hidden: its views are released and the activity
        // finishes.
        removeVideoView();
        finish();
        super.onStop();
    }

    @Override
    protected void onPause()
    {
        unregisterReceiver(m_receiver);

        stopAlarmAudio();
        MaApplication.setIsAlarming(false);
        super.onPause();
    }

    private void createVideoView()
    {
        // Always one channel. The loops below use this count, and removeVideoView later uses it to
        // find the views to destroy.
        m_s32Chs = 1;
        m_ivsView = new FishView[m_s32Chs];

        for (int i = 0; i < m_s32Chs; i++) {
            m_ivsView[i] = new FishView(this);
            StructNetInfo stNetInfo = new StructNetInfo();
            stNetInfo.setDid(m_strDid);
            stNetInfo.setCh(i);
            stNetInfo.setType(0x04);
            // Each view is bound to the device id, its own channel index and type 0x04, and is
            // drawn without a border.
            m_ivsView[i].setNetInfo(stNetInfo);
            m_ivsView[i].setShowBorder(false);
        }

        for (int i = 0; i < m_s32Chs; i++) {
            // s32Num is the index passed as the second argument, so each callback refers to its
            // own view. A tap (what 0) starts playback if the view is not playing. A second quick
            // tap on a playing view calls setIvsMode.
            m_ivsView[i].setOnClick(new FishView.ICallBack()
            {
                @Override
                public void onClickView(int s32What, int s32Num)
                {
                    if (s32What == 0) {
                        if (!m_ivsView[s32Num].isPlay()) {
                            m_ivsView[s32Num].startRealPlay();
                        } else {
                            if (checkDoubleClick(s32Num) == true) {
                                m_ivsView[s32Num].setIvsMode();
                            }
                        }
                    }
                }
            }, i);
        }

        m_speaker = new Speaker(this);

        // Detaches the adapter until ThreadAdd has filled the new page list and the handler
        // reattaches it.
        m_viewPager.setAdapter(null);
        m_listViews = new ArrayList<View>();

        // Enable PTZ control on the first channel by default.
        m_ivsView[0].setPtzCtrl(true);

        // Fills m_listViews off the main thread, then messages m_handler to attach the adapter.
        ThreadAdd threadAdd = new ThreadAdd();
        threadAdd.start();
    }

    private void removeVideoView()
    {
        // Stops each view that is playing, then destroys every view; the speaker is destroyed
        // last.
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

        if (null != m_speaker) {
            m_speaker.destroy();
        }
    }

    private long m_s64TapPressedTime = 0;

    private int m_s32TapChannel = 0;

    /**
     * Tracks taps per channel within an 800 ms window. For example, a tap at t=1000 records the
     * time and the channel. A tap at 1500 on the same channel returns true. A tap at 1900 (past
     * 1800) starts a new window and returns false. The stored time is not reset after a double
     * tap, so a third tap at 1700 would also return true.
     */
    public boolean checkDoubleClick(int s32Num)
    {
        boolean bIsDoubleClick = false;

        if (System.currentTimeMillis() > m_s64TapPressedTime + 800L) {
            m_s64TapPressedTime = System.currentTimeMillis();
            m_s32TapChannel = s32Num;
        } else if (System.currentTimeMillis() <= m_s64TapPressedTime + 800L && m_s32TapChannel == s32Num) {
            bIsDoubleClick = true;
        }

        return bIsDoubleClick;
    }

    /**
     * Runs startRealPlay for the given channel on an AsyncTask worker thread instead of the
     * caller's thread.
     */
    public void playThread(final int s32Num)
    {
        new AsyncTask<Object, Object, Object>()
        {
            @Override
            protected Object doInBackground(Object ... params)
            {
                m_ivsView[s32Num].startRealPlay();
                return null;
            }
        }.execute();
    }

    @Override
    public void onDestroy()
    {
        LogUtil.d("onDestroy()");

        // Removes the pager from the video layout and empties the page list before the base class
        // is torn down.
        m_layoutVideo.removeAllViewsInLayout();
        m_listViews.clear();

        super.onDestroy();
    }

    public void onStopBackGroundRun()
    {
        LogUtil.d("onStopBackGroundRun()");

        // Empties both containers and the page list, and drops the adapter.
        m_viewPager.removeAllViewsInLayout();
        m_layoutVideo.removeAllViewsInLayout();
        m_listViews.clear();

        m_adapterViewPager = null;
    }

    public void stopVideo()
    {
        // Stops the shown view's stream and, if it is recording, ends the recording as well.
        m_ivsView[m_s32Select].stopPlayReal();

        if (m_ivsView[m_s32Select].isRecord()) {
            m_ivsView[m_s32Select].stopRecordVideo();
        }
    }

    public void shotSreen()
    {
        m_ivsView[m_s32Select].shotScreen();
    }

    /**
     * Toggles recording on the shown view. It returns true only when recording starts and
     * startRecordVideo returns 0; stopping always returns false.
     */
    public boolean recordVideo()
    {
        int s32ret = -1;
        boolean bIsOk = false;

        if (!m_ivsView[m_s32Select].isRecord()) {
            s32ret = m_ivsView[m_s32Select].startRecordVideo();

            if (0 == s32ret) {
                bIsOk = true;
            }
        } else {
            m_ivsView[m_s32Select].stopRecordVideo();
            bIsOk = false;
        }

        return bIsOk;
    }

    /**
     * 开始播放报警提示音
     */
    public void playAlarmAudio()
    {
        SystemResourceUtil.startPlayAlarmSound();
        SystemResourceUtil.reqScreenUnlock();
    }

    /**
     * 停止播放报警提示音
     */
    public void stopAlarmAudio()
    {
        SystemResourceUtil.stopPlaySound();
    }

    /**
     * 界面按Home 或Menu键时回调该函数 重载此函数只要在super.onUserLeaveHint();前加自己的处理就行。
     */
    @Override
    protected void onUserLeaveHint()
    {
        // Home or menu pressed: m_showSlipLock is asked to show its slip button before the base
        // handling runs.
        m_showSlipLock.showSlipButton();
        super.onUserLeaveHint();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back-key event is handled; auto-repeats are ignored. Both branches stop
        // the sound and finish, and the first also opens MaMainTabActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (m_bIsDestroy) {
                Intent intent = new Intent(MaAlarmIvsActivity.this, MaMainTabActivity.class);
                startActivity(intent);
                stopAlarmAudio();
                finish();
            } else {
                stopAlarmAudio();
                finish();
            }
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }

        // Returns false for every key without calling super.
        return false;
    }

    private class AdapterViewPager extends PagerAdapter
    {
        public AdapterViewPager()
        {
        }

        @Override
        public void destroyItem(ViewGroup container, int s32Position, Object object)
        {
        }

        @Override
        public void finishUpdate(View view)
        {
        }

        @Override
        public int getCount()
        {
            // With one or two views the exact count is used. Any other size reports
            // Integer.MAX_VALUE so that positions wrap through the modulo in instantiateItem.
            if (m_listViews.size() == 1 || m_listViews.size() == 2) {
                return m_listViews.size();
            }

            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Pages are the views themselves, so identity comparison matches a page to its object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int s32Position)
        {
            // One view can back many positions, and destroyItem never removes it. It is therefore
            // detached from any current parent before being added again.
            if ((m_listViews.get(s32Position % m_listViews.size())).getParent() != null) {
                ((ViewGroup) (m_listViews.get(s32Position % m_listViews.size())).getParent()).
                        removeView(m_listViews.get(s32Position % m_listViews.size()));
            }

            ((ViewPager) container).addView(m_listViews.get(s32Position % m_listViews.size()), 0);
            return m_listViews.get(s32Position % m_listViews.size());
        }

        @Override
        public void restoreState(Parcelable pState, ClassLoader pLoader)
        {
        }

        @Override
        public Parcelable saveState()
        {
            // No pager state is saved; each resume rebuilds the pages.
            return null;
        }

        @Override
        public void startUpdate(View pView)
        {
        }
    }

    /**
     * Carries the indices of the page being left and the page being entered. After a 500 ms delay
     * it posts them as arg1 and arg2 with what=1.
     */
    public class DisappearThread implements Runnable
    {
        int m_s32Previous;
        int m_s32Next;

        public DisappearThread(int s32Previous, int s32Next)
        {
            m_s32Previous = s32Previous;
            m_s32Next = s32Next;
        }

        @Override
        public void run()
        {
            Message message;

            try {
                Thread.sleep(500);
                message = new Message();
                message.what = 1;
                message.arg1 = m_s32Previous;
                message.arg2 = m_s32Next;

                m_handler.sendMessage(message);
            } catch (InterruptedException pE) {
                pE.printStackTrace();
            }
        }
    }



    /**
     * When m_bIsCanScroll is false, both touch handlers return false, so swipes are ignored while
     * setCurrentItem still moves pages.
     */
    public class ScrollViewPager extends ViewPager
    {
        private boolean m_bIsCanScroll = true;

        public ScrollViewPager(Context pContext) {
            super(pContext);
        }

        public ScrollViewPager(Context pContext, AttributeSet pAttrs) {
            super(pContext, pAttrs);
        }

        public void setIsCanScroll(boolean bIsCanScroll)
        {
            m_bIsCanScroll = bIsCanScroll;
        }

        @Override
        public void scrollTo(int s32X, int s32Y)
        {
            super.scrollTo(s32X, s32Y);
        }

        @Override
        public boolean onTouchEvent(MotionEvent pMotionEvent)
        {
            if (m_bIsCanScroll) {
                return super.onTouchEvent(pMotionEvent);
            }
            return false;
        }

        @Override
        public void setCurrentItem(int s32Item, boolean bIsSmoothScroll)
        {
            super.setCurrentItem(s32Item, bIsSmoothScroll);
        }

        @Override
        public void setCurrentItem(int s32Item)
        {
            super.setCurrentItem(s32Item);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent pMotionEvent) {
            if (m_bIsCanScroll) {
                return super.onInterceptTouchEvent(pMotionEvent);
            }
            return false;
        }
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            int s32Id = view.getId();

            if (s32Id == R.id.btn_back) {
                // Clears the handler registered with the network singleton before leaving, so
                // replies stop arriving here.
                NetManageAll.getSingleton().registerHandler(null);

                m_bIsActivityFinished = true;
                if (m_bIsDestroy) {
                    Intent intent = new Intent(MaAlarmIvsActivity.this, MaMainTabActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }

                // The sound itself is stopped by onPause when the screen goes away.
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            } else if (s32Id == R.id.btn_menu) {
                // Silence the alarm sound.
                stopAlarmAudio();
            }
        }
    };

    FragmentSpeak.OnClickListener m_callbackSpeakFragment = new FragmentSpeak.OnClickListener()
    {
        @Override
        public boolean onClickCmd(int s32Cmd)
        {
            // Command 1 mutes the view's audio if it is on and starts the speaker for this device.
            // Command 2 unmutes the audio and stops the speaker. Command 0 toggles view audio and
            // returns true only when it opened audio. Every other value returns false.
            switch (s32Cmd) {
                case 1:
                    if (m_ivsView[m_s32Select].isAudio()) {
                        m_ivsView[m_s32Select].setSilent(true);
                    }
                    StructNetInfo stNetInfo = new StructNetInfo();
                    stNetInfo.setDid(m_strDid);
                    m_speaker.setNetInfo(stNetInfo);
                    m_speaker.play();
                    return true;
                case 2:
                    if (m_ivsView[m_s32Select].isAudio()) {
                        m_ivsView[m_s32Select].setSilent(false);
                    }
                    stNetInfo = new StructNetInfo();
                    stNetInfo.setDid(m_strDid);
                    m_speaker.setNetInfo(stNetInfo);
                    m_speaker.stop();
                    return true;
                case 0:
                    if (!m_ivsView[m_s32Select].isAudio()) {
                        m_ivsView[m_s32Select].openAudio();
                        return true;
                    } else {
                        m_ivsView[m_s32Select].closeAudio();
                    }
                    break;
            }

            return false;
        }
    };

    FragmentMore.OnClickListener m_callbackMoreFragment = new FragmentMore.OnClickListener()
    {
        @Override
        public boolean onClickCmd(int s32Cmd)
        {
            // Command 0 toggles recording and command 1 captures a screenshot. The recordVideo
            // result is discarded, and false is always returned.
            switch (s32Cmd) {
                case 0:
                    recordVideo();
                    break;
                case 1:
                    shotSreen();
                    break;
            }

            return false;
        }
    };

    Handler m_handler = new Handler()
    {
        public void handleMessage(Message pMessage)
        {
            super.handleMessage(pMessage);

            // what=1 comes from DisappearThread: the border is shown on the view being left and
            // hidden on the view entered. Any other message, such as ThreadAdd's empty one,
            // attaches the adapter and jumps to list size × 50 plus m_s32FirstSelect. For example,
            // with one view and a first select of 0 that is position 50.
            if (pMessage.what == 1) {
                m_ivsView[pMessage.arg1].setShowBorder(true);
                m_ivsView[pMessage.arg2].setShowBorder(false);
            } else {
                m_viewPager.setAdapter(m_adapterViewPager);
                m_viewPager.setCurrentItem(m_listViews.size() * 50 + m_s32FirstSelect);
            }
        }

    };

    class ThreadAdd extends Thread
    {
        public void run()
        {
            // Copies the views into the page list, then sends an empty message so the adapter is
            // attached on the main thread.
            for (int i = 0; i < m_ivsView.length; i++) {
                m_listViews.add(m_ivsView[i]);
            }

            Message msg = new Message();
            m_handler.sendMessage(msg);
        }
    }

    Handler m_handlerMsg = new Handler()
    {
        public void handleMessage(Message pMsg)
        {
            StructDocument stDocument;

            // Only what=4660 messages that carry a StructDocument are handled. For the
            // SetSpecialIo label, an Err result of "00" shows the success toast; any other or
            // missing result shows the failure toast.
            switch (pMsg.what) {
                case 4660:
                    stDocument = (StructDocument)pMsg.obj;

                    if (stDocument.getLabel() != null &&
                            stDocument.getLabel().equals("SetSpecialIo")) {
                        HashMap<String, String> mapHabel = XmlDevice.parseThird(stDocument.getDocument());
                        if (XmlDevice.getLabelResult(mapHabel.get("Err")) != null &&
                                XmlDevice.getLabelResult(mapHabel.get("Err")).equals("00")) {
                            UiUtil.showToastTips(getString(R.string.all_ctrl_success));
                        } else {
                            UiUtil.showToastTips(getString(R.string.all_ctrl_fail));
                        }
                    }
            }
        };
    };

    private class ReceiveBroadCast extends BroadcastReceiver
    {
        private PasswordInputView m_passwordInputView;

        @Override
        public void onReceive(Context pContext, Intent pIntent)
        {
            // The filter matches the action, but the panel opens only when the data extra also
            // equals the same string.
            if ("anim_passwork_box_start".equals(pIntent.getStringExtra("data"))) {
                m_linearLayout = (LinearLayout) findViewById(R.id.ll_password_anim);
                m_passwordInputView = (PasswordInputView) m_linearLayout.findViewById(R.id.et_password);
                // TYPE_NULL keeps the system keyboard away, so input comes only from the
                // KeyboardUtil keypad opened below.
                m_passwordInputView.setInputType(InputType.TYPE_NULL);
                m_linearLayout.setVisibility(View.VISIBLE);

                Editable editable = m_passwordInputView.getText();
                editable.clear();

                EditText editText = (EditText) m_linearLayout.findViewById(R.id.et_password);
                KeyboardUtil keyboardUtil = new KeyboardUtil(MaAlarmIvsActivity.this, MaAlarmIvsActivity.this, editText, m_linearLayout);
                keyboardUtil.showKeyboard();

                // Each broadcast creates a new keypad and replaces this listener, so only the
                // latest one reacts to input.
                m_passwordInputView.setOnPasswordListener(new PasswordInputView.OnPasswordListener()
                {
                    @Override
                    public void inputFinish(String strPwd)
                    {
                        // Sends the password and the control value to this device as a
                        // SetSpecialIo set request. The reply goes to m_handlerMsg, after which
                        // the panel hides and the slip button shows again.
                        HashMap<String, String> editMapLabel = new HashMap<String, String>();

                        editMapLabel.clear();
                        editMapLabel.put("Pwd", XmlDevice.setPwdXmlValue(strPwd));
                        editMapLabel.put("Ctrl", "TYP,Open|0");
                        NetManageAll.getSingleton().ReqSimpleSet(m_handlerMsg, m_strDid, "Client", "SetSpecialIo", editMapLabel, null);

                        m_linearLayout.setVisibility(View.GONE);
                        m_showSlipLock.showSlipButton();
                    }
                });
            }
        }
    }
}
