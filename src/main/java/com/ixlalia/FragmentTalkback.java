/*
 * Shows a talk-back button and an audio toggle inside the hosting fisheye activity. onAttach keeps
 * the host only when it is that activity. onCreateView wires both buttons to one click listener,
 * and onActivityCreated then paints the toggle from the host's m_bIsOpenAudio. The host owns the
 * audio state and this fragment only mirrors it: on each toggle click it hands the host its
 * current flag, then repaints from whatever the flag holds afterwards. TalkBack and Speaker
 * objects are handed in and cleared from outside.
 */
package com.ixlalia;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.miviza.MaFishEyeExActivity;
import com.android.ButtonUtil;
import com.view.Speaker;
import com.view.TalkBack;

public class FragmentTalkback extends Fragment {
	private TalkBack m_talkBack;
	private Speaker m_speaker; 
	private MaFishEyeExActivity m_fishEyeExActivity;
	private Button m_btnCtrlOpenAudio;
	private TextView m_tvCtrlOpenAudio;
	
	@Override
	public void onAttach(Activity activity) {
		// Any other host leaves m_fishEyeExActivity null, so the audio paths below do nothing.
		if (activity instanceof MaFishEyeExActivity) {
			m_fishEyeExActivity = (MaFishEyeExActivity) activity;
		}
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_ma_talkback, container, false);
		ButtonUtil.setButtonListenerEx(rootView, R.id.btn_talkback, m_onClickListener);
		
		// Both toggle views are assigned here, and videoCtrlAudio needs them before it can
		// repaint.
		m_tvCtrlOpenAudio = (TextView) rootView.findViewById(R.id.tv_ctrl_open_audio);
		m_btnCtrlOpenAudio = ButtonUtil.setButtonListenerEx(rootView, R.id.btn_ctrl_audio, m_onClickListener);
		return rootView;
	}
	

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// This runs after onCreateView, so the toggle views exist when the first state is painted.
		if (m_fishEyeExActivity != null) {
			videoCtrlAudio(m_fishEyeExActivity.m_bIsOpenAudio);
		}
		super.onActivityCreated(savedInstanceState);
	}


	public void setTalkBack(TalkBack talkBack){
		this.m_talkBack = talkBack;
	}
	public void setSpeaker(Speaker speaker){
		this.m_speaker = speaker;
	}

	public void destroyTalkBack(){
		if(m_talkBack != null){
			m_talkBack = null;
		}
	}
	
	public void destroySpeaker(){
		if(m_speaker != null){
			m_speaker = null;
		}
	}
	
	public void videoCtrlAudio(boolean bIsOpenAudio){
		// isAdded keeps host calls made while the fragment is detached from reaching getResources,
		// which would throw without an attached activity.
		if (isAdded()) {
			// When true, the close-audio text goes with the open-audio image; when false, the
			// open-audio text goes with the close-audio image.
			if (bIsOpenAudio) {
				m_tvCtrlOpenAudio.setText(R.string.video_close_audio_success);
				m_btnCtrlOpenAudio.setBackground(getResources().getDrawable(R.drawable.replay_open_audio));
			}else{
				m_tvCtrlOpenAudio.setText(R.string.video_open_audio_success);
				m_btnCtrlOpenAudio.setBackground(getResources().getDrawable(R.drawable.replay_close_audio));
			}
		}
	}
	
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch(id){
			case R.id.btn_talkback:
				// The host's talk-back container is made visible before playback starts on the
				// speaker passed through setSpeaker.
				m_fishEyeExActivity.findViewById(R.id.fl_talkback).setVisibility(View.VISIBLE);
				m_speaker.play();
				break;
			case R.id.btn_ctrl_audio:
				if (m_fishEyeExActivity != null) {
					// The host receives the flag's current value first, and the fragment then
					// reads the flag again to redraw.
					m_fishEyeExActivity.videoCtrlAudio(m_fishEyeExActivity.m_bIsOpenAudio);
					videoCtrlAudio(m_fishEyeExActivity.m_bIsOpenAudio);
				}
				break;
			}
		}
	};
}
