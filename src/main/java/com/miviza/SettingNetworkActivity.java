/*
 * Shows the network settings menu for one device and opens the chosen settings screen. The rows
 * and the position-to-activity map are both built in onCreate using the same device-type checks in
 * the same order, so position N in the list always opens the Nth class added to the map. Type 1
 * adds a Wi-Fi row after the basic one, and type 4 adds a GSM row at the end. Each screen is
 * started with the device id in IT_DID.
 */
package com.miviza;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miledor.SettingDeviceWifiActivity;
import com.miledor.SettingGprsActivity;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructEditItem;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.MaSettingNetActivity;
import com.ixlalia.R;
import com.tech.struct.StructP2pDevInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingNetworkActivity extends MaBaseActivity {

	private Context m_context;

	private List<StructEditItem> m_listStructEditItem;
	private MaSimpleEditAdapter m_simpleTextAdapter;
	private ListView m_lvSetting;

	/**
	 * Keys are list positions written as strings, filled in the same order as
	 * m_listStructEditItem.
	 */
	private HashMap<String, Class<?>> m_hmGoToClass;
	private String m_strDid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		m_context = this;

		Intent intent = getIntent();
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			// Device id comes from IT_DID in the multi-device version, otherwise from the
			// logged-in device.
			m_strDid = intent.getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}
		// The device type chooses the extra rows; this needs the device to be known to
		// NetManageAll, because the result is used without a null check.
		StructP2pDevInfo stP2pDevice = NetManageAll.getSingleton().getP2pDevInfo(m_strDid);
		int s32DevType = stP2pDevice.getDevType();
		setContentView(R.layout.activity_module_list_para);

		setBaseTitle(R.string.setting_net);
		dismissView(R.id.btn_menu);

		m_lvSetting = (ListView)findViewById(R.id.lv_setting_system);

		m_listStructEditItem = new ArrayList<StructEditItem>();
		m_listStructEditItem.add(new StructEditItem(getString(R.string.set_net_basic),null,7));
		// Wi-Fi is inserted at position 1, pushing GPRS to position 2.
		if (s32DevType == 1) {
			m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_wifi), null, 7));
		}
		m_listStructEditItem.add(new StructEditItem(getString(R.string.set_net_gprs), null, 7));
		if (s32DevType == 4) {
			m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_gsm), null, 7));
		}
		
		m_simpleTextAdapter = new MaSimpleEditAdapter(
				this,
				m_listStructEditItem);
		m_lvSetting.setAdapter(m_simpleTextAdapter);

		m_lvSetting.setOnItemClickListener(m_onItemClickListener);

		// list position -> activity opened for that item
		m_hmGoToClass = new HashMap<String, Class<?>>();
		int index = 0;
		// Example: type 4 gives 0 basic, 1 GPRS, 2 GSM; type 1 gives 0 basic, 1 Wi-Fi, 2 GPRS. Any
		// other type gives only 0 and 1.
		m_hmGoToClass.put(String.valueOf(index++), MaSettingNetActivity.class);
		if (s32DevType == 1) {
			m_hmGoToClass.put(String.valueOf(index++), SettingDeviceWifiActivity.class);
		}
		m_hmGoToClass.put(String.valueOf(index++), SettingGprsActivity.class);
		if (s32DevType == 4) {
			m_hmGoToClass.put(String.valueOf(index++), SettingGsmActivity.class);
		}
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the network handler and marks the activity finished before closing it.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		});
	}

	private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {

			Intent intent = new Intent();
			intent.putExtra("IT_DID", m_strDid);
			// The tapped position is looked up as a string key; this only works while the map and
			// the list stay in step.
			intent.setClass(m_context, m_hmGoToClass.get(String.valueOf(s32Position)));
			startActivity(intent);

			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
	};
}
