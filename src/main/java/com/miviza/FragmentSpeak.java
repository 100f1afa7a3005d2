/*
 * Shows an audio toggle button with a caption and a talkback button, and hands audio taps to a
 * host-supplied callback whose boolean answer sets what the buttons show. The view is inflated in
 * onCreateView and its buttons are looked up in onActivityCreated. The setters that touch those
 * buttons therefore depend on that order. A talk tap makes a panel in the host activity's own
 * layout visible.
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
import com.view.Speaker;

public class FragmentSpeak extends Fragment{
	
	/**
	 * Command codes for onClickCmd; this class only ever sends CMD_AUDIO.
	 */
	public static final int CMD_AUDIO = 0;
    public static final int CMD_SPEAK_ON = 1;
    public static final int CMD_SPEAK_OFF = 2;
	
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	private Speaker m_speaker;
	private View m_view;
	private Button m_viewAudio, m_viewTalk;
	private TextView m_tvCtrlOpenAudio;
	private OnClickListener m_onClickListener;
	public void setOnClickListener(OnClickListener listener) {
		m_onClickListener = listener;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root layout params are not applied against
		// the container.
		m_view = inflater.inflate(R.layout.fragment_talk, null);
		return m_view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Button fields stay null until this runs, so calling setAudioOn or setTalkBackOn earlier
		// throws a NullPointerException.
		m_viewAudio = ButtonUtil.setButtonListener(m_view, R.id.btn_audio, m_listener);
		m_viewTalk  = ButtonUtil.setButtonListener(m_view, R.id.btn_talk, m_listener);
		m_tvCtrlOpenAudio = (TextView)m_view.findViewById(R.id.tv_ctrl_open_audio);
	}
	
	/**
	 * The image and caption are inverted on purpose: when audio is on, the button shows the close
	 * drawable and caption, which is the action the next tap would take.
	 */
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
	
	public void setSpeaker(Speaker speaker) {
		m_speaker = speaker;
	}
	
	View.OnClickListener m_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_audio:
				// With no host activity or no callback, the tap is dropped and no visual state
				// changes.
				if (getActivity() == null || m_onClickListener == null) {
					return;
				}
				// 打开关闭声音
				if ( m_onClickListener.onClickCmd(CMD_AUDIO) ) {
					m_viewAudio.setBackgroundResource(R.drawable.replay_close_audio);
					m_tvCtrlOpenAudio.setText(R.string.video_close_video);
					// While the callback reports audio on, the talk button ignores taps; a false
					// result makes it clickable again.
					m_viewTalk.setClickable(false);
				}else {
					m_viewAudio.setBackgroundResource(R.drawable.replay_open_audio);
					m_tvCtrlOpenAudio.setText(R.string.video_open_video);
					m_viewTalk.setClickable(true);
				}
				break;
			// Only makes the host activity's ll_talkback view visible; the callback is not
			// consulted.
			case R.id.btn_talk:
				// 对讲呼叫
				getActivity().findViewById(R.id.ll_talkback).setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	
	/**
	 * The return value is the resulting audio state: true means audio is now on.
	 */
	public interface OnClickListener {
        boolean onClickCmd(int cmd);
    }
	
	/**
	 * 控制声音
	 */
	public void videoCtrlAudio(boolean bIsOpenAudio) {
		// Unlike setAudioOn, this skips the update when the fragment is not attached, because
		// getResources needs attachment.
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
