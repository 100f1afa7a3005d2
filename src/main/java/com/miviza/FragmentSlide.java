/*
 * Shows a slide-to-unlock bar. When a slide finishes, the bar is hidden, an
 * "anim_passwork_box_start" broadcast is sent, and the slider is reset. While the fragment is
 * resumed, a receiver registered in onResume and removed in onPause waits for
 * "anim_passwork_box_end" and shows the bar again.
 */
package com.miviza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlalia.R;
import com.tech.util.LogUtil;
import com.view.SlideView;

public class FragmentSlide extends Fragment {
    private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
    /**
     * Command codes for OnClickListener.onClickCmd.
     */
    public static final int CMD_AUDIO    = 0;           /* 声音 */
    public static final int CMD_TALKBACK = 1;           /* 对讲 */
    
    private SlideView  m_slideView;                     /* 滑条 */
    private String     m_strDid;                        /* 设备ID */
    private View       m_view;
    
    private BroadcastReceiverEnd    m_receiver;
    private OnClickListener    m_onClickListener;
    public void setOnClickListener(OnClickListener listener) {
        m_onClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        m_view = inflater.inflate(R.layout.fragment_slide, null);
        m_slideView = (SlideView) m_view.findViewById(R.id.sv_lock);
        m_slideView.setOnSlideListener(new SlideView.OnSlideListener() {
            @Override
            public void unlockFinish() {
                m_slideView.setVisibility(View.INVISIBLE);
                // The same string goes in both the action and the "data" extra, so receivers can
                // match on either.
                Intent intent = new Intent();
                intent.putExtra("data", "anim_passwork_box_start");
                intent.setAction("anim_passwork_box_start");
                getActivity().sendBroadcast(intent);
                // Resets the slider after hiding it, so it starts from the beginning when shown
                // again.
                m_slideView.reset();
            }
        });

        return m_view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    public interface OnClickListener {
        public abstract boolean onClickCmd(int iCmd);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("onResume()");
        
        /** 注册广播 **/
        m_receiver = new BroadcastReceiverEnd();
        IntentFilter filter = new IntentFilter("anim_passwork_box_end");
        // A new receiver is made on each resume and must be unregistered in onPause; otherwise a
        // second registration would stack up.
        getActivity().registerReceiver(m_receiver, filter);
    }
    
    private class BroadcastReceiverEnd extends BroadcastReceiver {
        public BroadcastReceiverEnd(){};
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = null;

            // Matches on the "data" extra, not on the action. An intent that passes the filter but
            // carries another data value leaves the bar hidden.
            action = intent.getStringExtra("data");
            if("anim_passwork_box_end".equals(action)) {
                m_slideView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    @Override
    public void onPause() {
        LogUtil.d("onPause()");
        // Pairs with the registration in onResume. If onPause ran without a matching onResume,
        // unregisterReceiver would throw.
        getActivity().unregisterReceiver(m_receiver);
        super.onPause();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    public void setDid(String strDid) {
        m_strDid = strDid;
    }
}
