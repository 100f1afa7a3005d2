/*
 * Builds the alarm settings menu as a list. The alarm sound row is always present. A second row,
 * for alarm event settings, is added only when the device type is 0 and the version type is 2. A
 * tap is routed by its list position to the sound screen or the event screen. The back button
 * passes null to the shared NetManageAll handler registration, sets the base-class finished flag,
 * and closes the screen with a reverse slide.
 */
package com.ixlalia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructEditItem;
import com.seldeto.manage.NetManageAll;
import com.tech.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MaSettingAlarmActivity extends MaBaseActivity
{
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName() ;
	private ListView m_lvSettingCenter = null;
	private MaSimpleEditAdapter	m_simpleTextAdapter = null;
	private List<StructEditItem> m_listStructXmlParam = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    LogUtil.d("onCreate()");
		setContentView(R.layout.activity_module_list_para);
		setBaseTitle(R.string.setting_alarm);

		m_lvSettingCenter = (ListView)findViewById(R.id.lv_setting_system);
		
		
		m_listStructXmlParam = new ArrayList<StructEditItem>();
		// The sound row is inserted first, so it is always position 0 in the click handler below.
		m_listStructXmlParam.add(new StructEditItem(getString(R.string.alarm_sound_name), null, 7));
		// 仅特定设备类型和版本类型时显示报警事件设置
		int s32DevType = NetManageAll.getSingleton().getDevType() ;
		int s32VersionType = MaApplication.getVersionType() ; 
		// When this check fails, the list holds one row, so position 1 and the event screen cannot
		// be reached from here.
		if(s32DevType == 0 && s32VersionType == 2)
        {
            m_listStructXmlParam.add(new StructEditItem(getString(R.string.alarm_type_settings), null, 7));
        }
		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructXmlParam);
		m_lvSettingCenter.setAdapter(m_simpleTextAdapter);
		m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id)
            {
                Intent intent = new Intent();
                // Positions follow the order in which rows were added to m_listStructXmlParam, so
                // adding or reordering rows means updating these cases to match.
                switch (s32Position)
                {
                    //报警声音设置
                    case 0:
                        intent.setClass(MaSettingAlarmActivity.this, MaSettingAlarmSoundActivity.class);
                        startActivity(intent);
                        // Forward navigation slides in from the right; the back button uses the
                        // mirrored pair.
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        break ;
                        //智能报警事件
                    case 1:
                        intent.setClass(MaSettingAlarmActivity.this, MaSettingAlarmEventActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        break;
                    default:
                        break;
                }
            }
        });
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Passes null to the NetManageAll singleton's handler registration and sets
				// m_bIsActivityFinished before finish() runs.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true ;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}
	
	
}
