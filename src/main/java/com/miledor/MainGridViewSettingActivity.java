/*
 * Shows a grid of setting entries and opens the screen mapped to the tapped cell, forwarding the
 * "IT_DID" extra it was started with. The map from cell position to screen is built at the end of
 * onCreate, so it exists before any tap is handled. The adapter's cell order must match that map.
 * Both the back button and the hardware Back key finish with a slide-out animation.
 */
package com.miledor;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.miledor.adapter.MaSettingGridViewAdapter;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;

import java.util.HashMap;

public class MainGridViewSettingActivity extends MaBaseActivity {

    /**
     * Keys are decimal position strings "0" through "8", one for each of the nine target screens.
     */
    HashMap<String, Class<?>> m_hmGoToClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_gridview);
        GridView gvAlarm = (GridView) findViewById(R.id.gv_setting);
        gvAlarm.setAdapter(new MaSettingGridViewAdapter(this));
        gvAlarm.setSelector(new ColorDrawable(Color.TRANSPARENT));// 设置GridView点击的背景颜色为透明
        gvAlarm.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int s32Position, long id) {
                Intent intent = new Intent();
                // The position is turned into a string to match the map keys; a position with no
                // key would give a null class.
                intent.setClass(MainGridViewSettingActivity.this, m_hmGoToClass.get(String.valueOf(s32Position)));
                // Passes the device id through unchanged, so each setting screen addresses the
                // same device.
                intent.putExtra("IT_DID", getIntent().getStringExtra("IT_DID"));

                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });

        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainGridViewSettingActivity.this.finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);

            }
        });

        m_hmGoToClass = new HashMap<String, Class<?>>();

        // The post-increment gives consecutive keys, so inserting a line shifts every later cell
        // to a different screen.
        int s32Index = 0;
        m_hmGoToClass.put(String.valueOf(s32Index++), SettingCenterNetActivity.class);

        m_hmGoToClass.put(String.valueOf(s32Index++), SettingSystemActivity.class);
        m_hmGoToClass.put(String.valueOf(s32Index++), SettingPhoneActivity.class);
        m_hmGoToClass.put(String.valueOf(s32Index++), SettingWirelessDeviceStatusActivity.class);

        m_hmGoToClass.put(String.valueOf(s32Index++), SettingZoneActivity.class);

        m_hmGoToClass.put(String.valueOf(s32Index++), SettingAlarmInfoActivity.class);
        m_hmGoToClass.put(String.valueOf(s32Index++), SettingGprsActivity.class);
        m_hmGoToClass.put(String.valueOf(s32Index++), SettingTimeDefenseActivity.class);

        m_hmGoToClass.put(String.valueOf(s32Index++), SettingSubFunctionActivity.class);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down acts, ignoring auto-repeat; the method returns false in every
        // case.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        return false;
    }

}
