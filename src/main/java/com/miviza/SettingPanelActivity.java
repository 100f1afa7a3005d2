/*
 * Shows the top-level device settings menu and opens the chosen settings screen. onCreate builds
 * four fixed rows (system, timed arming, alarm phone, center network platform) and adds a special
 * IO password row only when the app enables special IO and the device type is 4. The position map
 * is filled with the same condition in the same order, so each tapped position opens the matching
 * activity, with the device id passed as IT_DID.
 */
package com.miviza;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.SettingAlarmPhoneActivity;
import com.miledor.SettingSysActivity;
import com.miledor.SettingTimeDefenseEnActivity;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructEditItem;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.MaSettingCenterNetActivity;
import com.ixlalia.R;
import com.tech.struct.StructP2pDevInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingPanelActivity extends MaBaseActivity {

	private List<StructEditItem> m_listStructEditItem;
	private MaSimpleEditAdapter m_simpleTextAdapter;
	private ListView m_lvSetting;
	/**
	 * Keys are list positions written as strings; the class at key N belongs to row N.
	 */
	private HashMap<String, Class<?>> m_hmGotoClass = new HashMap<String, Class<?>>();

	private Context m_context;

	private String m_strDid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		setContentView(R.layout.activity_module_list_para);
		
		TextView tvHeadTitle = (TextView)findViewById(R.id.tv_title_public);
		tvHeadTitle.setText(getString(R.string.setting_miledor));
		
		m_lvSetting = (ListView)findViewById(R.id.lv_setting_system);

		dismissView(R.id.menu);

		Intent intent = getIntent();
		// Device id comes from IT_DID in the multi-device version, otherwise from the logged-in
		// device.
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			m_strDid = intent.getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}

		m_listStructEditItem = new ArrayList<StructEditItem>();

		m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_system),null,7));
		m_listStructEditItem.add(new StructEditItem(getString(R.string.time_defensing),null,7));
		m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_phone),null,7));
		m_listStructEditItem.add(new StructEditItem(getString(R.string.center_net_platform),null,7));

		// The device info is used without a null check, so the device must be known to
		// NetManageAll.
		StructP2pDevInfo stP2pDevice = NetManageAll.getSingleton().getP2pDevInfo(m_strDid);
		int s32DevType = stP2pDevice.getDevType();
		// This condition must stay identical to the one used when filling the map below, or the
		// last row would open nothing.
		if (MaApplication.isConfigSpecialIo() && s32DevType == 4) {
			m_listStructEditItem.add(new StructEditItem(getString(R.string.special_io_psw),null,7));
		}

		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructEditItem);
		m_lvSetting.setAdapter(m_simpleTextAdapter);

		m_lvSetting.setOnItemClickListener(m_onItemClickListener);

		// list position -> activity opened for that item
		int index = 0;
		// Example: with special IO enabled on a type 4 device there are five rows, and position 4
		// maps to SettingSpecialIoPswActivity.
		m_hmGotoClass.put(String.valueOf(index++), SettingSysActivity.class);
		m_hmGotoClass.put(String.valueOf(index++), SettingTimeDefenseEnActivity.class);
		m_hmGotoClass.put(String.valueOf(index++), SettingAlarmPhoneActivity.class);
		m_hmGotoClass.put(String.valueOf(index++), MaSettingCenterNetActivity.class);
		
		if (MaApplication.isConfigSpecialIo() && s32DevType == 4) {
			m_hmGotoClass.put(String.valueOf(index++), SettingSpecialIoPswActivity.class);
		}
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the network handler and marks the activity finished before closing it.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		
		// Set at the end of onCreate, which is still before any list click can reach the listener
		// that uses it.
		m_context = this;
	}

	private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {

			Intent intent = new Intent();
			intent.putExtra("IT_DID", m_strDid);
			// The position's string key selects the class; a position without an entry would give
			// a null class.
			intent.setClass(m_context, (Class<?>)m_hmGotoClass.get(String.valueOf(s32Position)));
			startActivity(intent);

			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
	};
}
