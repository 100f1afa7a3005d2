/*
 * Doorbell screen. It builds one network info from the logged-in device id and the doorbell
 * channel, and shares it between a RealView placed in the video layout and a TalkBack. Live play
 * starts at the end of onCreate. The talk-back button toggles talk-back, and its icon is refreshed
 * from the TalkBack callback. onDestroy stops and releases both.
 */
package com.ixlalia;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tech.struct.StructNetInfo;
import com.tech.util.ViewUtil;
import com.view.RealView;
import com.view.TalkBack;

/**
 * 门铃: 打开门铃通道的实时视频, 可对讲, 挂断返回
 */
public class MaDoorBellActivity extends MaBaseActivity {
	private RealView m_realView;
	private TalkBack m_talkBack;
	private Button m_btnTalkBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_door_bell);

		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDid(MaApplication.getLoginDid());
		stNetInfo.setCh(MaApplication.getDoorBellCh());
		m_realView = new RealView(this);
		m_realView.setNetInfo(stNetInfo);
		((LinearLayout) findViewById(R.id.layout_video)).addView(m_realView,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		m_talkBack = new TalkBack(this);
		m_talkBack.setNetInfo(stNetInfo);
		m_talkBack.setTalkBackListener(new TalkBack.TalkBackListener() {
			@Override
			public void onTalkBackCallBack(int s32Cmd, int s32Arg) {
				// Uses m_btnTalkBack, which is assigned below in onCreate, and sets the icon from
				// isPlay() instead of from the callback arguments.
				m_btnTalkBack.setBackgroundResource(m_talkBack.isPlay() ? R.drawable.video_talkback_open : R.drawable.video_talkback_close);
			}
		});
		m_btnTalkBack = (Button) ViewUtil.setViewListener(this, R.id.btn_talkBack, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.btn_back, m_onClickListener);
		// Play starts only after the view has its net info and has been added to the layout.
		m_realView.startRealPlay();
	}

	/**
	 * One listener serves both buttons and dispatches on view id. Back only finishes, with no
	 * custom transition.
	 */
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_talkBack:
				if (m_talkBack.isPlay()) {
					m_talkBack.stop();
				} else {
					m_talkBack.play();
				}
				break;
			case R.id.btn_back:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Talk-back is stopped and destroyed before the video. The video is stopped only if it is
		// still playing, then destroyed in every case.
		m_talkBack.stop();
		m_talkBack.destroy();
		if (m_realView.isPlay()) {
			m_realView.stopPlayReal();
		}
		m_realView.destroy();
		super.onDestroy();
	}
}
