/*
 * Shows a settings list with one wireless entry. Tapping that entry opens the wireless device
 * status screen and passes along the "IT_DID" extra that this screen received.
 */
package com.miledor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructEditItem;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description: 无线设置</p>
 *
 */
public class SettingWirelessActivity extends MaBaseActivity {

    private ListView m_lvSettingCenter;

    private List<StructEditItem> m_listStructXmlParam;
    private MaSimpleEditAdapter m_simpleTextAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
        tvHeadTitle.setText(getString(R.string.setting_wireless));

        m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);
        m_listStructXmlParam = new ArrayList<StructEditItem>();
        // This is the only row, so position 0 is the only case the click listener acts on.
        m_listStructXmlParam.add(new StructEditItem(getString(R.string.wireless_device_status), null, 7));
        m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructXmlParam);
        m_lvSettingCenter.setAdapter(m_simpleTextAdapter);
        m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The device ID is forwarded from this activity's own intent, so the next screen
                // gets whatever extra this screen was started with, including null.
                intent.putExtra("IT_DID", getIntent().getStringExtra("IT_DID"));
                switch (position) {
                    case 0:
                        intent.setClass(SettingWirelessActivity.this, SettingWirelessDeviceStatusActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        break;
                    default:
                        break;
                }
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetManageAll.getSingleton().registerHandler(null);
                // The base-class finished flag is set before finish() so that any handler checking
                // it ignores messages that arrive later.
                m_bIsActivityFinished = true;
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
    }

}
