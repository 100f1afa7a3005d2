/*
 * Shows a read-only list of alarm event names taken from a string-array resource and opens a
 * detail screen for one event when its row is tapped. onCreate fills m_listEvent, which the
 * adapter shares, then wires the row click, the back button and a hidden save button. The device
 * id received in the launching intent is passed unchanged to the detail screen.
 */
package com.miledor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructEditItem;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;

import java.util.ArrayList;
import java.util.List;

public class SettingAlarmInfoActivity extends MaBaseActivity {
   
    private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
    
    private MaSimpleEditAdapter m_simpleTextAdapter;
    // 类属性
    /** 列表 */
    private ListView m_lvAlarmEvents;
    /** 保存 */
    private Button m_btnSave;
    
    private List<StructEditItem> m_listEvent;
    private String[] m_alarmEvents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置自定义窗口显示样式
        setContentView(R.layout.activity_module_list_para);
        TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
    
        tvHeadTitle.setText(getString(R.string.alarm_system));
    
        
        m_lvAlarmEvents = (ListView) findViewById(R.id.lv_setting_system);
        m_listEvent = new ArrayList<StructEditItem>();
        // The adapter is given the same list object that the loop below fills, so after the loop
        // only a refresh is needed.
        m_simpleTextAdapter = new MaSimpleEditAdapter(SettingAlarmInfoActivity.this, m_listEvent);
        m_lvAlarmEvents.setAdapter(m_simpleTextAdapter);
    
        // listview的项关联事件
        m_lvAlarmEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
                // Only rows of type 9 open the detail screen; every row built in this method is
                // type 9, so each tap leads there.
                if (m_listEvent.get(s32Position).getType() == 9) {
                    Intent intent = new Intent();
            		intent.putExtra("TITLE", m_listEvent.get(s32Position).getTitle());
            		// POSITION is the list row, which is one less than the index in the AlarmEvent
            		// array because the array's first entry is skipped below; row 0 shows entry 1.
            		intent.putExtra("POSITION", s32Position);
                    intent.setClass(SettingAlarmInfoActivity.this, SettingSingleAlarmInfoActivity.class);
                    intent.putExtra("IT_DID", getIntent().getStringExtra("IT_DID"));
                    startActivity(intent);
                }
            }
        });
    
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
         
            @Override
            public void onClick(View v) {
                NetManageAll.getSingleton().registerHandler(null);
                m_bIsActivityFinished = true;
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
    
        m_btnSave = (Button) findViewById(R.id.btn_save);
        // Nothing on this screen is edited, so the save button is hidden but still keeps its
        // layout space.
        m_btnSave.setVisibility(View.INVISIBLE);
    
        m_alarmEvents = getResources().getStringArray(R.array.AlarmEvent);
        // Starting at 1 leaves out the array's first entry, so an array of five names yields four
        // rows, and an array of one or no names yields an empty list.
        for (int i = 1; i < m_alarmEvents.length; i++) {
            StructEditItem structEditItem = new StructEditItem(m_alarmEvents[i], "", 9);
            m_listEvent.add(structEditItem);
        }
        m_simpleTextAdapter.updateData(m_listEvent);
        m_simpleTextAdapter.notifyDataSetChanged();
        
    }
    
    

}
