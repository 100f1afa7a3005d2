/*
 * Shows five buttons that pick a screen mode from 0 to 4. On a click, the chosen button gets the
 * gray8 background, the rest are made transparent, and the index is passed to
 * VideoBaseView.changeMode. The host must call setFishView before the first click, or
 * m_videoBaseView is still null when onClick reaches changeMode. onCreateView highlights mode 0
 * but does not tell the view.
 */
package com.miviza;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.ixlalia.R;
import com.tech.util.ViewUtil;
import com.view.VideoBaseView;

public class FragmentScreenMode extends Fragment implements View.OnClickListener {
    /**
     * In order, these buttons stand for mode indexes 0 to 4.
     */
    ImageButton m_viewMode1;
    ImageButton m_viewMode2;
    ImageButton m_viewMode3;
    ImageButton m_viewMode4;
    ImageButton m_viewMode5;

    /**
     * Assigned only through setFishView.
     */
    VideoBaseView m_videoBaseView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ma_screen_mode, 
                                                container, false);
        
        m_viewMode1 = (ImageButton) ViewUtil.setViewListener(view, R.id.btn_mode1, this);
        m_viewMode2 = (ImageButton) ViewUtil.setViewListener(view, R.id.btn_mode2, this);
        m_viewMode3 = (ImageButton) ViewUtil.setViewListener(view, R.id.btn_mode3, this);
        m_viewMode4 = (ImageButton) ViewUtil.setViewListener(view, R.id.btn_mode4, this);
        m_viewMode5 = (ImageButton) ViewUtil.setViewListener(view, R.id.btn_mode5, this);

        // This only sets the button backgrounds; the video view's mode is left as it is.
        setModeSelect(0);
        return view;
    }

    @Override
    public void onClick(View v) {
        // A click from any other id keeps the default 0, so it selects the first mode.
        int modeSelect = 0;
        switch (v.getId()) {
        case R.id.btn_mode1:
            modeSelect = 0;
            break;
        case R.id.btn_mode2:
            modeSelect = 1;
            break;
        case R.id.btn_mode3:
            modeSelect = 2;
            break;
        case R.id.btn_mode4:
            modeSelect = 3;
            break;
        case R.id.btn_mode5:
            modeSelect = 4;
            break;
        default:
            break;
        }
        // First the buttons are highlighted, then the view changes mode.
        setModeSelect(modeSelect);
        m_videoBaseView.changeMode(modeSelect);
    }

    /**
     * After any call exactly one button is gray8. A value outside 0 to 4 falls to default, which
     * matches 0; for example, setModeSelect(7) highlights the first button. Needs the buttons
     * bound by onCreateView.
     */
    public void setModeSelect(int modeSelect) {
        switch (modeSelect) {
        case 0:
            m_viewMode1.setBackgroundResource(R.color.gray8);
            m_viewMode2.setBackgroundResource(R.color.transparent);
            m_viewMode3.setBackgroundResource(R.color.transparent);
            m_viewMode4.setBackgroundResource(R.color.transparent);
            m_viewMode5.setBackgroundResource(R.color.transparent);
            break;
        case 1:
            m_viewMode1.setBackgroundResource(R.color.transparent);
            m_viewMode2.setBackgroundResource(R.color.gray8);
            m_viewMode3.setBackgroundResource(R.color.transparent);
            m_viewMode4.setBackgroundResource(R.color.transparent);
            m_viewMode5.setBackgroundResource(R.color.transparent);
            break;
        case 2:
            m_viewMode1.setBackgroundResource(R.color.transparent);
            m_viewMode2.setBackgroundResource(R.color.transparent);
            m_viewMode3.setBackgroundResource(R.color.gray8);
            m_viewMode4.setBackgroundResource(R.color.transparent);
            m_viewMode5.setBackgroundResource(R.color.transparent);
            break;
        case 3:
            m_viewMode1.setBackgroundResource(R.color.transparent);
            m_viewMode2.setBackgroundResource(R.color.transparent);
            m_viewMode3.setBackgroundResource(R.color.transparent);
            m_viewMode4.setBackgroundResource(R.color.gray8);
            m_viewMode5.setBackgroundResource(R.color.transparent);
            break;
        case 4:
            m_viewMode1.setBackgroundResource(R.color.transparent);
            m_viewMode2.setBackgroundResource(R.color.transparent);
            m_viewMode3.setBackgroundResource(R.color.transparent);
            m_viewMode4.setBackgroundResource(R.color.transparent);
            m_viewMode5.setBackgroundResource(R.color.gray8);
            break;
        default:
            m_viewMode1.setBackgroundResource(R.color.gray8);
            m_viewMode2.setBackgroundResource(R.color.transparent);
            m_viewMode3.setBackgroundResource(R.color.transparent);
            m_viewMode4.setBackgroundResource(R.color.transparent);
            m_viewMode5.setBackgroundResource(R.color.transparent);
            break;
        }
    }

    /**
     * Must be called before any mode button is clicked.
     */
    public void setFishView(VideoBaseView videoBaseView) {
        m_videoBaseView = videoBaseView;
    }
}
