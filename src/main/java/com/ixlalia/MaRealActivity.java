/*
 * Live video screen. It creates one RealView per channel reported by NetManageAll, gives each the
 * logged-in device id and its channel, and hands them with a TalkBack to a MaRealSingleFragment
 * shown in layout_real. View clicks are forwarded to the fragment. onDestroy stops any view still
 * playing, releases all views, then stops and releases the talk-back.
 */
package com.ixlalia;

import android.os.Bundle;

import com.seldeto.manage.NetManageAll;
import com.tech.struct.StructNetInfo;
import com.view.RealView;
import com.view.TalkBack;

/**
 * 实时视频(单设备首页的视频模块): 内容为MaRealSingleFragment, 每个通道一个RealView, 点击通道开始或停止播放
 */
public class MaRealActivity extends MaBaseFragmentActivity {
	private RealView[] m_realView;
	private TalkBack m_talkBack;
	private MaRealSingleFragment m_realSingleFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_real);

		int s32Chs = NetManageAll.getSingleton().getCh();
		int s32VideoStatus = NetManageAll.getSingleton().getVideoStatus();
		m_realView = new RealView[s32Chs];
		for (int i = 0; i < s32Chs; i++) {
			m_realView[i] = new RealView(this);
			m_realView[i].setOnClick(new RealView.ICallBack() {
				@Override
				public void onClickView(int s32What, int s32Num) {
					// Reads the fragment field when the click happens, not when the listener is
					// made, which is why the fragment can be created after this loop.
					m_realSingleFragment.onClickView(s32What, s32Num);
				}
			}, i);
			StructNetInfo stNetInfo = new StructNetInfo();
			stNetInfo.setDid(MaApplication.getLoginDid());
			stNetInfo.setCh(i);
			m_realView[i].setNetInfo(stNetInfo);
			// 视频状态每一位对应一个通道
			m_realView[i].setIsHaveVideo((s32VideoStatus & 1) == 1);
			s32VideoStatus = s32VideoStatus >> 1;
		}
		m_talkBack = new TalkBack(this);

		m_realSingleFragment = new MaRealSingleFragment();
		// The first channel is selected when the fragment opens.
		m_realSingleFragment.setSelect(0);
		m_realSingleFragment.setReal(m_realView);
		m_realSingleFragment.setTalkBack(m_talkBack, -1);
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_real, m_realSingleFragment).commit();
	}

	@Override
	protected void onDestroy() {
		for (int i = 0; i < m_realView.length; i++) {
			if (m_realView[i].isPlay()) {
				m_realView[i].stopPlayReal();
			}
			m_realView[i].destroy();
		}
		m_talkBack.stop();
		m_talkBack.destroy();
		super.onDestroy();
	}
}
