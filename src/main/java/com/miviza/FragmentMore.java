/*
 * Gives a screenshot button and a playback/record button that report CMD_SHOT or CMD_RECORD to a
 * listener set by the host. For CMD_RECORD, the listener's boolean reply switches the playback
 * button's image and label through setPlayback. Views are bound in onActivityCreated, after
 * onCreateView has stored m_view.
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

public class FragmentMore extends Fragment {
    private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
    /**
     * Command codes passed to OnClickListener.onClickCmd.
     */
    public static final int CMD_RECORD    = 0;
	public static final int CMD_SHOT	  = 1;

    private Button	   m_btnPlayback;
    private TextView   m_tvPlayback;
    private View   	   m_view;
    private OnClickListener m_onClickListener;
	public interface OnClickListener {
		/**
		 * The returned boolean is only read for CMD_RECORD, where true means recording is now on.
		 */
		public abstract boolean onClickCmd(int iCmd);
	}
	public void setOnClickListener(OnClickListener listener) {
		this.m_onClickListener = listener;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		m_view = inflater.inflate(R.layout.fragment_more, null);

		return m_view;
	}

    public void onActivityCreated(Bundle savedInstanceState) {
    	// Must run after onCreateView, because it looks up buttons inside m_view.
    	ButtonUtil.setButtonListener(m_view, R.id.btn_pic_screen, m_listener);
    	m_btnPlayback = ButtonUtil.setButtonListener(m_view, R.id.btn_playback, m_listener);
    	
		m_tvPlayback = (TextView) m_view.findViewById(R.id.tv_playback);

        super.onActivityCreated(savedInstanceState);
    }
    
	View.OnClickListener m_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	switch(v.getId()) {
        	case R.id.btn_pic_screen:
        	    /* 截屏 */
                if(getActivity() != null && m_onClickListener != null) {
                    m_onClickListener.onClickCmd(CMD_SHOT);
                }
                
        		break;
        	case R.id.btn_playback:
        		if(getActivity() != null && m_onClickListener != null) {
        		    boolean result = m_onClickListener.onClickCmd(CMD_RECORD);
            		setPlayback(result);		  
        		}
        		break;
        	} 
        }
    };
    
    /**
     * true shows the video_replay_close image with the "being recording" text. false shows
     * video_replay_close_sel with the "click recording" text. Needs the views bound in
     * onActivityCreated.
     */
    public void setPlayback(boolean flag) {
        if(flag) {
            m_btnPlayback.setBackground(getResources().getDrawable(R.drawable.video_replay_close));
            m_tvPlayback.setText(getResources().getString(R.string.video_being_recording_video));
        }else {
    	    m_btnPlayback.setBackground(getResources().getDrawable(R.drawable.video_replay_close_sel));
    	    m_tvPlayback.setText(getResources().getString(R.string.video_click_recording_video));
        }
    }
}
