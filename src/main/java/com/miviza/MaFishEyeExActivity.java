/*
 * Plays a fisheye live view for one device, with push-to-talk, a tab row of control fragments and
 * a password-triggered control request. onResume builds the FishViewEx and the Speaker and
 * registers a broadcast receiver. onPause unregisters the receiver and tears both down, so video
 * and talkback exist only while the activity is in the foreground, and m_bIsCreateVideo records
 * this. The radio group swaps one of four fragments into one container, handing them the current
 * speaker or fish view. When the "anim_passwork_box_start" broadcast arrives, a password box
 * opens, and the entered password is sent as a "SetSpecialIo" request; m_handlerMsg turns the
 * reply into a toast.
 */
package com.miviza;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.miviza.broadcastreceiver.SendSlidingLockBroadcast;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.FragmentTalkback;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseFragmentActivity;
import com.ixlalia.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.android.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.KeyboardUtil;
import com.util.UiUtil;
import com.view.FishViewEx;
import com.view.PasswordInputView;
import com.view.Speaker;
import com.view.SquareLinearLayout;
import com.view.TalkBackDialog;

import java.util.HashMap;

public class MaFishEyeExActivity extends MaBaseFragmentActivity {
    private String m_strDid;
    private FishViewEx m_fishView;
    private SquareLinearLayout m_layoutVideo;
    private Speaker m_speaker;

    private FragmentScreenMode m_fragmentScreenMode;
    private FragmentLocalVideo m_fragmentLocalVideo;
    private FragmentTalkback m_fragmentTalkback;
    private FragmentSlide m_fragmentSlide;
    private TalkBackDialog m_dialogWait;
    /**
     * Set true by createVideoAndTalk and false by destroyVideoAndTalk. The touch handler, onPause
     * and onDestroy check it so they do not touch m_speaker or m_fishView while those are absent.
     */
    private boolean m_bIsCreateVideo;// 是否已创建视频和对讲
    /**
     * Tracks whether live audio is on; videoCtrlAudio flips it, and the talkback fragment is given
     * its value.
     */
    public boolean m_bIsOpenAudio; // 是否打开音频的标志
    private RadioGroup m_rgFragmentCtrl;

    private LinearLayout m_titleBar;
    private FrameLayout m_flTalkback, m_flBottom, m_flVideo;
    private ReceiveBroadCast m_receiver;
    private LinearLayout m_LLPasswordAnim;
    private SendSlidingLockBroadcast m_showSlipLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Keeps the screen on while the live view is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // This later request replaces the PORTRAIT one just above, so the screen follows the
        // device rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        setContentView(R.layout.activity_ma_fish_eye);
        setTitle(R.string.title_fisheye);

        LogUtil.d("onCreate()");
        Intent intent = getIntent();
        if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
            m_strDid = intent.getStringExtra("IT_DID");
        } else {
            m_strDid = MaApplication.getLoginDid();
        }
        // Created before initView because initView checks the first radio button, which makes the
        // listener put m_fragmentSlide into the container right away.
        m_fragmentSlide = new FragmentSlide();
        m_fragmentSlide.setDid(m_strDid);

        m_showSlipLock = new SendSlidingLockBroadcast(this);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d("onResume()");
        // Rebuilt on every resume because onPause destroys the video and talkback.
        createVideoAndTalk();

        // A new receiver is made on each resume; registration pairs with the unregisterReceiver
        // call in onPause.
        m_receiver = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter("anim_passwork_box_start");
        registerReceiver(m_receiver, filter);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        m_dialogWait = new TalkBackDialog(this);
        m_dialogWait.setText(R.string.video_start_talkback);

        m_titleBar = (LinearLayout) findViewById(R.id.title_bar);
        m_flTalkback = (FrameLayout) findViewById(R.id.fl_talkback);
        m_flBottom = (FrameLayout) findViewById(R.id.fl_bottom);
        m_flVideo = (FrameLayout) findViewById(R.id.fl_video);

        m_layoutVideo = (SquareLinearLayout) findViewById(R.id.layout_video);

        ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);

        Button btnMenu = ButtonUtil.setButtonListener(this, R.id.btn_menu, m_onClickListener);
        btnMenu.setVisibility(View.VISIBLE);
        btnMenu.setText(getResources().getString(R.string.all_replay));
        ViewUtil.setViewListener(this, R.id.btn_back, m_onClickListener);

        m_rgFragmentCtrl = (RadioGroup) findViewById(R.id.rg_fragmentCtrl);
        // The listener is attached before the first button is checked, so that check fires the
        // listener and loads FragmentSlide.
        m_rgFragmentCtrl.setOnCheckedChangeListener(m_checkedChangeListener);
        ((RadioButton) m_rgFragmentCtrl.getChildAt(0)).setChecked(true); // 默认第一个选中状态

        LinearLayout layoutTalkback = (LinearLayout) findViewById(R.id.layout_talkback);
        layoutTalkback.setOnClickListener(m_onClickListener);
        layoutTalkback.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtil.e("event.getAction():" + event.getAction());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Pressing unmutes the speaker and shows the wait dialog. If audio is
                        // open, videoCtrlAudio(true) closes it and sets the flag to false. Release
                        // then sees false and reopens it, so live audio is paused only while the
                        // button is held.
                        if (m_bIsCreateVideo) {

                            m_speaker.setSilent(false);
                            m_dialogWait.show();

                            if (m_bIsOpenAudio) {
                                videoCtrlAudio(m_bIsOpenAudio);
                                if (m_fragmentTalkback != null) {
                                    m_fragmentTalkback.videoCtrlAudio(m_bIsOpenAudio);
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // The dialog is dismissed even when no video exists, so a cancelled touch
                        // never leaves it showing.
                        m_dialogWait.dismiss();
                        if (m_bIsCreateVideo) {

                            m_speaker.setSilent(true);

                            if (!m_bIsOpenAudio) {
                                videoCtrlAudio(m_bIsOpenAudio);
                                if (m_fragmentTalkback != null) {
                                    m_fragmentTalkback.videoCtrlAudio(m_bIsOpenAudio);
                                }
                            }

                        }
                        break;

                    default:
                        break;
                }

                // Returning false leaves the view's normal touch handling in place, so the click
                // listener still receives the touch.
                return false;
            }
        });
    }

    /**
     * A Handler built with no arguments uses the looper of the thread that creates it, here the
     * activity's thread, so the toasts run on the UI thread.
     */
    Handler m_handlerMsg = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4660:// 修改设备参数
                    StructDocument stDocument = (StructDocument) msg.obj;
                    // Only "SetSpecialIo" replies are answered. An Err result of "00" gives the
                    // success toast; anything else gives the failure toast.
                    if (stDocument.getLabel() != null && stDocument.getLabel().equals("SetSpecialIo")) {
                        HashMap<String, String> mapHabel = XmlDevice.parseThird(stDocument.getDocument());
                        if (XmlDevice.getLabelResult(mapHabel.get("Err")) != null
                                && XmlDevice.getLabelResult(mapHabel.get("Err")).equals("00")) {
                            UiUtil.showToastTips(getString(R.string.all_ctrl_success));
                        } else {
                            UiUtil.showToastTips(getString(R.string.all_ctrl_fail));
                        }
                    }
                default:
                    break;
            }
        }
    };

    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.iv_close:
                    // Hides the full-screen talkback panel and stops the speaker. createTalkBack
                    // reads this panel's visibility to decide whether to start playing.
                    m_flTalkback.setVisibility(View.GONE);
                    m_speaker.stop();
                    break;
                case R.id.btn_menu: {
                    // Opens the replay screen for the same device by passing the ID as "IT_DID".
                    Intent intent = new Intent();
                    intent.setClass(m_context, MaReplayTimeSeekActivity.class);
                    intent.putExtra("IT_DID", m_strDid);
                    startActivity(intent);
                }
                break;
                default:
                    break;
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener m_checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The position of the checked button among the group's children, not its id, picks the
            // fragment: 0 slide, 1 talkback, 2 local video, 3 screen mode. Fragments other than
            // the slide one are created on first selection and then reused.
            int s32Index = group.indexOfChild(group.findViewById(checkedId));
            if (s32Index == 0) {
                m_fragmentSlide.setDid(m_strDid);
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_fragmentSlide).commit();
            } else if (s32Index == 1) {
                if (m_fragmentTalkback == null) {
                    m_fragmentTalkback = new FragmentTalkback();
                }
                // The speaker and audio state are handed over on every selection because the
                // speaker object is replaced on each resume.
                m_fragmentTalkback.setSpeaker(m_speaker);
                m_fragmentTalkback.videoCtrlAudio(m_bIsOpenAudio);

                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_fragmentTalkback).commit();
            } else if (s32Index == 2) {
                if (m_fragmentLocalVideo == null) {
                    m_fragmentLocalVideo = new FragmentLocalVideo();
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_fragmentLocalVideo).commit();
            } else if (s32Index == 3) {
                if (m_fragmentScreenMode == null) {
                    m_fragmentScreenMode = new FragmentScreenMode();
                }
                // The current fish view is passed on every selection because a new one is built on
                // each resume.
                m_fragmentScreenMode.setFishView(m_fishView);
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_fragmentScreenMode).commit();
            }
        }
    };

    public void videoRecord() {
        // Does nothing unless the live view is playing. Otherwise it toggles recording and tells
        // the local-video fragment, so its display matches the view's state.
        if (!m_fishView.isPlay())
            return;
        if (m_fishView.isRecord()) {
            m_fishView.stopRecordVideo();
            m_fragmentLocalVideo.stopRecord();
        } else {
            m_fishView.startRecordVideo();
            m_fragmentLocalVideo.startRecord();
        }
    }

    public void videoShotScreen() {
        if (!m_fishView.isPlay())
            return;
        m_fishView.shotScreen();
    }

    /**
     * The argument is the current state, not the wanted one. For example, with m_bIsOpenAudio
     * true, videoCtrlAudio(true) closes audio and leaves the flag false.
     */
    public void videoCtrlAudio(boolean bIsOpenAudio) {
        if (!bIsOpenAudio) {
            m_fishView.openAudio();
            m_bIsOpenAudio = true;
        } else {
            m_fishView.closeAudio();
            m_bIsOpenAudio = false;
        }
    }

    private void createVideoAndTalk() {
        // Video is built before talkback, and the flag is set only after both exist.
        createVideoView();
        createTalkBack();
        m_bIsCreateVideo = true;
    }
    @Override
    protected void onUserLeaveHint() {
        // Runs when the user leaves the activity by their own action, such as pressing Home; the
        // slip button is shown before the base handling.
        m_showSlipLock.showSlipButton();
        super.onUserLeaveHint();
    }
    @Override
    protected void onPause() {
        super.onPause();
        //取消监听
        unregisterReceiver(m_receiver);

        // Teardown runs only if the video and talkback were built.
        if (m_bIsCreateVideo) {
            destroyVideoAndTalk();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After a normal onPause the flag is already false, so this teardown is skipped unless
        // onPause left the objects in place.
        if (m_bIsCreateVideo) {
            destroyVideoAndTalk();
        }
    }

    private void destroyVideoAndTalk() {
        // Recording is stopped before the view is destroyed, and the fragment is told, so both
        // agree that no recording is running.
        if (m_fragmentLocalVideo != null && m_fishView.isRecord()) {
            m_fishView.stopRecordVideo();
            m_fragmentLocalVideo.stopRecord();
        }

        removeVideoView();
        destroyTalkBack();
        // Cleared last so the guards in onPause and onDestroy skip a second teardown.
        m_bIsCreateVideo = false;
    }

    private void createTalkBack() {
        // A fresh Speaker for the device ID; the talkback fragment, if it exists, is pointed at it
        // so it does not keep the destroyed one.
        m_speaker = new Speaker(this);
        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDid(m_strDid);
        m_speaker.setNetInfo(stNetInfo);
        if (m_fragmentTalkback != null) {
            m_fragmentTalkback.setSpeaker(m_speaker);
        }

        // 如果全屏对讲界面出来了,那么这里要设置对讲线程任务开始
        if (m_flTalkback.getVisibility() == View.VISIBLE) {
            m_speaker.play();
        }
    }

    private void destroyTalkBack() {
        // The null check makes repeated calls harmless, and nulling the field stops later use of a
        // destroyed speaker.
        if (m_speaker != null) {
            m_speaker.stop();
            m_speaker.destroy();
            m_speaker = null;
        }
    }

    private void createVideoView() {
        // Builds the view, sets channel 0 and type 4 as given, and adds it to fill the square
        // layout. It then starts live play and repoints the screen-mode fragment, if one exists,
        // to the new view.
        m_fishView = new FishViewEx(this);
        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDid(m_strDid);
        stNetInfo.setCh(0);
        stNetInfo.setType(4);
        m_fishView.setNetInfo(stNetInfo);
        m_fishView.setShowBorder(false);
        m_fishView.setNetManageAll(NetManageAll.getSingleton().getManageAll());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        m_layoutVideo.addView(m_fishView, layoutParams);

        m_fishView.startRealPlayMain();

        if (m_fragmentScreenMode != null) {
            m_fragmentScreenMode.setFishView(m_fishView);
        }
    }

    private void removeVideoView() {
        if (m_fishView != null) {
            // Playback is stopped only if running; the view is then destroyed, removed from the
            // layout and dropped.
            if (m_fishView.isPlay()) {
                m_fishView.stopPlayReal();
            }
            m_fishView.destroy();
            m_layoutVideo.removeView(m_fishView);
            m_fishView = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 2 is Configuration.ORIENTATION_LANDSCAPE. In landscape, the title and bottom panels are
        // hidden, the video frame fills the screen and the window goes fullscreen; any other
        // orientation restores them.
        if (newConfig.orientation == 2) {
            m_titleBar.setVisibility(View.GONE);
            m_flBottom.setVisibility(View.GONE);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            m_flVideo.setLayoutParams(p);

            hideBar();
        } else {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            m_flVideo.setLayoutParams(p);
            m_titleBar.setVisibility(View.VISIBLE);
            m_flBottom.setVisibility(View.VISIBLE);

            showBar();
        }
        super.onConfigurationChanged(newConfig);
    }

    private void hideBar() {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        // Sets only the fullscreen bit. showBar clears that one bit with AND NOT and leaves the
        // other window flags unchanged.
        attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attr);
    }

    private void showBar() {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attr);
    }

    private class ReceiveBroadCast extends BroadcastReceiver {
        private PasswordInputView m_passwordInputView;

        @Override
        public void onReceive(Context context, Intent intent) {
            // 得到广播中的数据
            String msg = intent.getStringExtra("data");
            // The intent filter already matches this action; the "data" extra must also carry the
            // same string before the box opens.
            if ("anim_passwork_box_start".equals(msg)) {
                m_LLPasswordAnim = (LinearLayout) findViewById(R.id.ll_password_anim);
                m_passwordInputView = (PasswordInputView) m_LLPasswordAnim.findViewById(R.id.et_password);
                // TYPE_NULL keeps the system soft keyboard from opening for this field; the
                // keyboard from KeyboardUtil is shown instead.
                m_passwordInputView.setInputType(InputType.TYPE_NULL);

                m_LLPasswordAnim.setVisibility(View.VISIBLE);

                Editable editable = m_passwordInputView.getText();
                // Clears any earlier entry so each opening starts empty.
                editable.clear();

                // 显示软键盘
                EditText editText = (EditText) m_LLPasswordAnim.findViewById(R.id.et_password); // 选择控件弹出软键盘
                KeyboardUtil keyboardUtil = new KeyboardUtil(MaFishEyeExActivity.this, MaFishEyeExActivity.this, editText,
                        m_LLPasswordAnim);
                keyboardUtil.showKeyboard();

                m_passwordInputView.setOnPasswordListener(new PasswordInputView.OnPasswordListener() {

                    @Override
                    public void inputFinish(String strPwd) {
                        // A new map is built for each entry. The password is encoded by
                        // XmlDevice.setPwdXmlValue, the Ctrl value is a fixed string, and the
                        // reply goes to m_handlerMsg.
                        HashMap<String, String> editMapLabel = new HashMap<String, String>();
                        editMapLabel.clear();
                        editMapLabel.put("Pwd", XmlDevice.setPwdXmlValue(strPwd));
                        editMapLabel.put("Ctrl", "TYP,Open|0");
                        NetManageAll.getSingleton().ReqSimpleSet(m_handlerMsg, m_strDid, "Client", "SetSpecialIo", editMapLabel,
                                null);
                        // The box is hidden and the slip button shown right after sending, without
                        // waiting for the reply.
                        m_LLPasswordAnim.setVisibility(View.GONE);
                        m_showSlipLock.showSlipButton();
                    }
                });

            }
        }
    }

}
