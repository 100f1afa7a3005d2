/*
 * Shows a fixed menu of four device settings and routes each tap by row position. The first three
 * rows open their own settings screens with the device id, and the fourth sends a reboot request
 * straight to the device. The device id comes from the launching intent in the multi-device
 * version, and otherwise from the logged-in device. Requests are sent with m_handler, whose
 * callback handles no message code.
 */
package com.miledor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructEditItem;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingCenterActivity extends MaBaseActivity {

	private Context m_context;
	private String m_strDid;
	private ListView m_lvSettingCenter;
	private List<StructEditItem> m_listStructXmlParam;
	MaSimpleEditAdapter m_simpleTextAdapter;

	/**
	 * The callback matches no message and always returns false, so replies to the reboot request
	 * change nothing on this screen.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			Intent intent = getIntent();
			m_strDid = intent.getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}
		setContentView(R.layout.activity_module_list_para);
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.setting_center));

		m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);

		m_listStructXmlParam = new ArrayList<StructEditItem>();
		// All four rows are type 7 with no value. Their order must match the cases in the click
		// listener, because rows are told apart only by position.
		m_listStructXmlParam
				.add(new StructEditItem(getString(R.string.center_net_platform), null, 7));
		m_listStructXmlParam.add(new StructEditItem("Manage Password", null, 7));
		m_listStructXmlParam.add(new StructEditItem("Factory Default", null, 7));
		m_listStructXmlParam.add(new StructEditItem("Reboot Test", null, 7));

		m_simpleTextAdapter = new MaSimpleEditAdapter(SettingCenterActivity.this, m_listStructXmlParam);
		m_lvSettingCenter.setAdapter(m_simpleTextAdapter);
		m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
				Intent intent = new Intent();
				// The device id is attached before the switch; the reboot case does not use this
				// intent.
				intent.putExtra("IT_DID", m_strDid);
	            switch (s32Position) {
	            case 0:
	            	intent.setClass(SettingCenterActivity.this, SettingCenterNetActivity.class);
	                startActivity(intent);
	                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	                break;
	            case 1:
	            	intent.setClass(SettingCenterActivity.this, SettingPasswordActivity.class);
	                startActivity(intent);
	                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	                break;
	            case 2:
	            	intent.setClass(SettingCenterActivity.this, SettingDefaultFactoryActivity.class);
	                startActivity(intent);
	                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	                break;
	            case 3:
	    			// The reboot request carries an empty parameter map and a null label array,
	    			// and no loading indicator or result toast follows it.
	    			HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	    			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "Reboot",
	    					m_editMapLabel, null);
	                break;
	            default:
	                break;
	            }
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes null to NetManageAll's registerHandler and marks the activity finished
				// before closing with the reverse slide animation.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}
}
