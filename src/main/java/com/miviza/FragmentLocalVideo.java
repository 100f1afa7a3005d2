/*
 * Gives the fish-eye video screen a record button and a screenshot button, and forwards their
 * clicks to the host MaFishEyeExActivity. While recording, a self-reposting handler blinks the
 * record button. startRecord begins the blinking, and stopRecord or onDestroy ends it.
 */
package com.miviza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.ixlalia.R;
import com.tech.util.ViewUtil;

public class FragmentLocalVideo extends Fragment implements View.OnClickListener{
    
    /**
     * Set in onAttach by a cast, so the host activity must be a MaFishEyeExActivity or attaching
     * throws ClassCastException.
     */
    private MaFishEyeExActivity m_fishEyeActivity;
    private ImageButton  m_ibtnRecord;
    private ImageButton  m_ibtnShotscreen;
    /**
     * Tracks which image is showing; each tick flips it.
     */
    private boolean      m_bIsRed   = false;
    
    /**
     * Blinks the record button. It swaps the image every 500 ms and reposts itself, so it runs
     * until stopRecord or onDestroy removes the what=0 messages.
     */
    private Handler m_handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {       
            
            if(m_bIsRed){
                m_ibtnRecord.setImageResource(R.drawable.video_record_sel);
            }else{
                m_ibtnRecord.setImageResource(R.drawable.video_record_red);
            }
            
            m_bIsRed = !m_bIsRed;
            m_handler.sendEmptyMessageDelayed(0, 500);
            super.handleMessage(msg);
        }
        
    };
    
    @Override
    public void onAttach(Activity activity) {
        m_fishEyeActivity = (MaFishEyeExActivity)activity;
        super.onAttach(activity);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
                                    Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ma_loacl_video, 
                                                         container, false);
        m_ibtnRecord     = (ImageButton) ViewUtil.setViewListener(view, R.id.ibtn_record, this);
        m_ibtnShotscreen = (ImageButton) ViewUtil.setViewListener(view, R.id.ibtn_shotscreen, this);
        
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ibtn_record:
            m_fishEyeActivity.videoRecord();
            break;
        case R.id.ibtn_shotscreen:
            m_fishEyeActivity.videoShotScreen();
            break;
        default:
            break;
        }
        
    }
    
    /**
     * The first image swap comes 500 ms after this call. Needs onCreateView to have bound
     * m_ibtnRecord.
     */
    public void startRecord(){
        m_handler.sendEmptyMessageDelayed(0, 500);
    }
    
    /**
     * Removes the pending tick and puts the record button back to its normal image. m_bIsRed is
     * not reset here.
     */
    public void stopRecord(){
        m_handler.removeMessages(0);
        m_ibtnRecord.setImageResource(R.drawable.video_record_sel);
    }
    
    @Override
    public void onDestroy() {
        // Clearing the queue here stops later ticks from touching a button that no longer exists.
        m_handler.removeMessages(0);
        super.onDestroy();
    }
    
    @Override
    public void startActivity(Intent intent) {
        // Every activity started from this fragment uses the slide-in-right / slide-out-left
        // transition.
        super.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }
   
}
