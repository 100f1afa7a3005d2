/*
 * Lists SSIDs from the phone's own Wi-Fi scan results and returns the one the user picks. The
 * optional "PARA" extra is split at "|", and its first part is reused in the result. onResume and
 * the Refresh button both call updateWifiList, which turns Wi-Fi on if it is off, reads the latest
 * scan results and rebuilds the list through updateAdapter. Tapping a row finishes with RESULT_OK
 * and two extras built from that SSID.
 */
package com.miledor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructEditItem;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class MaSearchWifiSsidActivity extends MaBaseActivity {
	private ListView m_lvSimpleList;

	private List<StructEditItem> m_listStructXmlParam;

	private MaSimpleEditAdapter m_simpleTextAdapter;

	private WifiManager m_WifiManager;

	private List<ScanResult> m_localList;

	/**
	 * SSIDs copied from the scan results, in scan order.
	 */
	private String m_ssidArray[];

	private String m_tile;

	/**
	 * The two parts of the incoming PARA extra; it stays null when no PARA was passed.
	 */
	private String m_arrayPara[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_module_list_para);

		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		m_lvSimpleList = (ListView) findViewById(R.id.lv_setting_system);

		Intent intent = getIntent();
		tvHeadTitle.setText(getString(R.string.all_wifi_list));

		String strPara = intent.getStringExtra("PARA");
		if (strPara != null) {
			m_arrayPara = new String[2];
			// Examples: "A|B" gives ["A","B"], "A" gives ["A",""], and "A|B|C" keeps only "A" and
			// "B".
			String strArrayTmp[] = strPara.split("\\|");
			if (strArrayTmp.length == 1) {
				m_arrayPara[0] = strArrayTmp[0];
				m_arrayPara[1] = "";
			} else {
				m_arrayPara[0] = strArrayTmp[0];
				m_arrayPara[1] = strArrayTmp[1];
			}
		}

		m_listStructXmlParam = new ArrayList<StructEditItem>();

		Button btnRefresh = (Button) findViewById(R.id.btn_save);
		btnRefresh.setText(getString(R.string.all_refresh));
		btnRefresh.setVisibility(View.VISIBLE);
		btnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateWifiList();
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				MaSearchWifiSsidActivity.this.setResult(Activity.RESULT_CANCELED, intent);
				MaSearchWifiSsidActivity.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reread on every resume, so returning to this screen shows current results.
		updateWifiList();
	}

	private void updateWifiList() {
		m_WifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Only ever switches Wi-Fi on, never off; getScanResults returns the most recent scan
		// rather than starting a new one.
		if (m_WifiManager.isWifiEnabled() == false) {
			m_WifiManager.setWifiEnabled(true);
		}
		m_localList = m_WifiManager.getScanResults();

		int s32Count = m_localList.size();

		// With no results, a failure tip is shown and any existing adapter is emptied rather than
		// left stale.
		if (s32Count > 0) {
			m_ssidArray = new String[s32Count];
			for (int i = 0; i < s32Count; i++) {
				ScanResult localScanResult = m_localList.get(i);
				m_ssidArray[i] = localScanResult.SSID;
			}

			updateAdapter(m_ssidArray);
		} else {
			UiUtil.showToastTips(R.string.all_ctrl_fail);
			if (m_simpleTextAdapter != null) {
				m_simpleTextAdapter.clearData();
			}
		}
	}

	private void updateAdapter(String[] ssidArray) {
		// A new adapter and click listener are created on each call, over this same cleared list.
		m_listStructXmlParam.clear();
		for (int i = 0; i < ssidArray.length; i++) {
			StructEditItem structEditItem = new StructEditItem(ssidArray[i], "", 8);
			m_listStructXmlParam.add(structEditItem);
		}

		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructXmlParam);

		m_lvSimpleList.setAdapter(m_simpleTextAdapter);
		m_lvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
				Intent intent = new Intent();

				// Example: SSID "Home" gives PARA_SAVE "STR,4|Home", because the number is the
				// title's character count.
				intent.putExtra("PARA_SAVE", "STR," + m_listStructXmlParam.get(s32Position).getTitle().length() + "|"
						+ m_listStructXmlParam.get(s32Position).getTitle());

				// Joins the first part of the incoming PARA with the chosen SSID, for example
				// "X|Home".
				intent.putExtra("PARA",
						m_arrayPara[0] + "|" + m_listStructXmlParam.get(s32Position).getTitle());

				MaSearchWifiSsidActivity.this.setResult(Activity.RESULT_OK, intent);MaSearchWifiSsidActivity.this.finish();
			}
		});

	}

}
