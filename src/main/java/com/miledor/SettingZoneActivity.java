/*
 * Offers a fixed two-row menu for zone settings that opens one of two sub-screens for the same
 * device. The rows are built once from string resources and never change. A row click forwards
 * this activity's IT_DID extra to the chosen screen. Back unregisters the network handler and
 * finishes with a reverse slide.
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

public class SettingZoneActivity extends MaBaseActivity {
    private ListView m_lvSettingCenter;
    private List<StructEditItem> m_listStructXmlParam; // 用于传参修改值
    MaSimpleEditAdapter m_simpleTextAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        TextView tvHeadTitle = findViewById(R.id.tv_title);
        tvHeadTitle.setText(getString(R.string.setting_zone));
        m_lvSettingCenter = findViewById(R.id.lv_setting_system);
        m_listStructXmlParam = new ArrayList<StructEditItem>();
        // Row order is fixed because the click handler maps position 0 to the zone area screen and
        // position 1 to the zone group screen; reordering these adds means changing that switch
        // too.
        m_listStructXmlParam.add(new StructEditItem(getString(R.string.setting_zone), null,
                7));
        m_listStructXmlParam.add(new StructEditItem(getString(R.string.relation_zone), null,
                7));

        m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructXmlParam);
        m_lvSettingCenter.setAdapter(m_simpleTextAdapter);

        m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
                Intent intent = new Intent();
                // The device id is copied from this activity's own intent; SettingZoneAreaActivity
                // reads IT_DID in multi-device builds, so a missing extra reaches it as null.
                intent.putExtra("IT_DID", getIntent().getStringExtra("IT_DID"));
                // Positions other than 0 and 1 fall through without starting anything.
                switch (s32Position) {
                    case 0:
                        intent.setClass(SettingZoneActivity.this, SettingZoneAreaActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        break;
                    case 1:
                        intent.setClass(SettingZoneActivity.this, SettingZoneGroupActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        break;
                }
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler is cleared and the finished flag is set before finish(), and the
                // reverse slide animation mirrors the one used when opening a child.
                NetManageAll.getSingleton().registerHandler(null);
                m_bIsActivityFinished = true;
                SettingZoneActivity.this.finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
    }

}
