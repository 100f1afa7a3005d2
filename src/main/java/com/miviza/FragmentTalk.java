/*
 * Same audio and talkback controls as the speak fragment, reusing its layout. Audio taps go to a
 * host-supplied callback, whose boolean reply chooses the button image and caption and whether
 * talk taps are accepted. A talk tap shows the host activity's talkback panel and then starts the
 * TalkBack object supplied through setTalkBack. That object must therefore be set before the first
 * talk tap. The views are looked up in onActivityCreated, and the setters rely on that having
 * happened.
 */
package com.miviza;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixlalia.R;
import com.android.ButtonUtil;
import com.tech.util.ViewUtil;
import com.view.TalkBack;

public class FragmentTalk extends Fragment{
	
	public static final int CMD_AUDIO = 0;
	/**
	 * CMD_TALKBACK is declared, but taps here only ever send CMD_AUDIO.
	 */
	public static final int CMD_TALKBACK = 1;
	
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	private TalkBack m_talkBack;
	private View m_view, m_viewTalk;
	private Button m_viewAudio;
	private TextView m_tvCtrlOpenAudio;
	private OnClickListener m_onClickListener;
	public void setOnClickListener(OnClickListener listener) {
		m_onClickListener = listener;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the same fragment_talk layout as the speak fragment, so both use the same view
		// ids.
		m_view = inflater.inflate(R.layout.fragment_talk, null);
		return m_view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The talk control is held as a plain View, which is enough because only its background
		// and clickability are changed.
		m_viewTalk  = ViewUtil.setViewListener(m_view, R.id.btn_talk, m_listener);
		m_viewAudio = ButtonUtil.setButtonListener(m_view, R.id.btn_audio, m_listener);
		m_tvCtrlOpenAudio = (TextView)m_view.findViewById(R.id.tv_ctrl_open_audio);
	}
	
	public void setAudioOn(boolean bIsOn) {
		if (bIsOn) {
			m_viewAudio.setBackgroundResource(R.drawable.replay_close_audio);
			m_tvCtrlOpenAudio.setText(R.string.video_close_video);
		}else {
			m_viewAudio.setBackgroundResource(R.drawable.replay_open_audio);
			m_tvCtrlOpenAudio.setText(R.string.video_open_video);
		}
	}
	
	/**
	 * Inverted like setAudioOn: an active talkback shows the off drawable.
	 */
	public void setTalkBackOn(boolean bIsOn) {
		if (bIsOn) {
			m_viewTalk.setBackgroundResource(R.drawable.index_talkback_off);
		}else {
			m_viewTalk.setBackgroundResource(R.drawable.index_talkback_on);
		}
	}
	
	public void setTalkBack(TalkBack talkBack) {
		m_talkBack = talkBack;
	}
	
	View.OnClickListener m_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_audio:
				if (getActivity() == null || m_onClickListener == null) {
					return;
				}
				// 打开关闭声音
				if ( m_onClickListener.onClickCmd(CMD_AUDIO) ) {
					m_viewAudio.setBackgroundResource(R.drawable.replay_close_audio);
					m_tvCtrlOpenAudio.setText(R.string.video_close_video);
					m_viewTalk.setClickable(false);
				}else {
					m_viewAudio.setBackgroundResource(R.drawable.replay_open_audio);
					m_tvCtrlOpenAudio.setText(R.string.video_open_video);
					m_viewTalk.setClickable(true);
				}
				break;
			// The panel is shown first, then playback starts and silence is cleared; m_talkBack
			// stays null unless setTalkBack was called.
			case R.id.btn_talk:
				// 对讲呼叫
				getActivity().findViewById(R.id.ll_talkback).setVisibility(View.VISIBLE);
				m_talkBack.play();
				m_talkBack.setSilent(false);
				break;
			}
		}
	};
	
	public interface OnClickListener {
        boolean onClickCmd(int cmd);
    }
	
	/**
	 * 控制声音
	 */
	public void videoCtrlAudio(boolean bIsOpenAudio) {
		// Skips the update when the fragment is detached, since getResources requires an attached
		// fragment.
		if (isAdded()) {
		    if (bIsOpenAudio) {
		        m_tvCtrlOpenAudio.setText(R.string.video_close_video);
		        m_viewAudio.setBackground(getResources().getDrawable(R.drawable.replay_close_audio));
		    }else {
		    	m_tvCtrlOpenAudio.setText(R.string.video_open_video);
		    	m_viewAudio.setBackground(getResources().getDrawable(R.drawable.replay_open_audio));
		    }
		}
    }
}
