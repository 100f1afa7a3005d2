/*
 * Lists the Wi-Fi networks that a remote device reports, and returns the one the user picks to the
 * calling screen. onCreate chooses the device id, wires the list and buttons, and calls
 * reqWifiList, which asks for the "Client"/"GetWiFiList" data starting at offset 0 and shows a
 * wait dialog. Replies arrive on mHandler, which passes matching documents to processGetWifiList.
 * That method appends each page's entries that have an Ssid, then requests the next offset until
 * the reported total is reached. Tapping a row finishes with RESULT_OK, carrying that row's Ssid
 * and AuthMode.
 */
package com.miledor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.android.LoadingDialog;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructMuxList;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaGetWifiListActivity extends MaBaseActivity {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

	private LoadingDialog m_dialogWait = null;

	/**
	 * Device id for every request: the "IT_DID" intent extra in multi-device builds, otherwise the
	 * logged-in device.
	 */
	private String m_strDid;

	private ListView m_lvSimpleList;

	/**
	 * Request parameters; cleared and refilled before each request, so only "Offset" is ever sent.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();

	/**
	 * These labels both address the request and select which reply document is parsed.
	 */
	private static String m_strSecondLabel = "Client";
	private static String m_strThirdLabelGet = "GetWiFiList";

	private AdapterXmlParam m_adapterXmlParam;

	/**
	 * Raw label map of each displayed row, kept in the same order as m_listStructXmlParam so a
	 * list position indexes both.
	 */
	private StructMuxList m_stMuxList = new StructMuxList();

	/**
	 * Counts follow-up page requests since the last offset-0 page.
	 */
	private int m_s32ReqCnt = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			m_strDid = getIntent().getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}

		setContentView(R.layout.activity_module_list_para);

		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title_public);

		m_lvSimpleList = (ListView) findViewById(R.id.lv_setting_system);

		tvHeadTitle.setText(getString(R.string.all_wifi_list));

		Button btnRefresh = (Button) findViewById(R.id.btn_menu);
		btnRefresh.setText(getString(R.string.all_refresh));
		btnRefresh.setVisibility(View.VISIBLE);
		btnRefresh.setBackgroundDrawable(null);
		btnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				reqWifiList();

			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				MaGetWifiListActivity.this.setResult(Activity.RESULT_CANCELED, intent);
				MaGetWifiListActivity.this.finish();
			}
		});

		// The adapter keeps this same list object, which processGetWifiList later fills in place.
		m_listStructXmlParam = new ArrayList<>();
		m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
		m_lvSimpleList.setAdapter(m_adapterXmlParam);
		m_lvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
				Intent intent = new Intent();

				// Valid because processGetWifiList appends to m_stMuxList and the display list
				// together, skipping the same entries in both.
				HashMap<String, String> hmData = m_stMuxList.getLabelData().get(s32Position);

				// The Ssid goes into both PARA_SAVE and PARA; a key missing from the map simply
				// leaves that extra out.
				if (hmData.containsKey("Ssid")) {
					intent.putExtra("PARA_SAVE", hmData.get("Ssid"));
					intent.putExtra("PARA", hmData.get("Ssid"));
				}

				if (hmData.containsKey("AuthMode")) {
					intent.putExtra("AUTH_MODE", hmData.get("AuthMode"));
				}

				MaGetWifiListActivity.this.setResult(Activity.RESULT_OK, intent);
				MaGetWifiListActivity.this.finish();

			}
		});

		m_dialogWait = new LoadingDialog(MaGetWifiListActivity.this);
		m_dialogWait.setText(getString(R.string.all_please_wait));

		reqWifiList();
	}

	private void reqWifiList() {
		m_editMapLabel.clear();
		// The value after the bar is the start offset; asking from 0 makes the reply's offset 0,
		// which clears the old rows.
		m_editMapLabel.put("Offset", "S32,0,65535|" + 0);
		NetManageAll.getSingleton().ReqSimpleSet(mHandler, m_strDid, m_strSecondLabel, m_strThirdLabelGet,
				m_editMapLabel, new String[] { "Offset" });

		// The dialog stays up across all page requests and is dismissed on the last page, on an
		// unparsable reply, or on timeout.
		if (m_dialogWait != null && (!m_dialogWait.isShowing())) {
			m_dialogWait.show();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	List<StructXmlParam> m_listStructXmlParam;

	private void processGetWifiList(StructDocument stDocument) {
		StructMutilList stMutilList = XmlDevice.parseMultilList(stDocument.getDocument(), m_strSecondLabel,
				m_strThirdLabelGet);
		// An unparsable reply ends loading and leaves the current rows as they were.
		if (stMutilList == null) {
			if (m_dialogWait != null && m_dialogWait.isShowing()) {
				m_dialogWait.dismiss();
			}

			return;
		}

		// Offset 0 starts a fresh listing, so both parallel lists are cleared together to keep
		// positions aligned.
		if (stMutilList.getOffset() == 0) {
			m_s32ReqCnt = 0;
			m_stMuxList.getLabelData().clear();
			m_listStructXmlParam.clear();

			m_adapterXmlParam.notifyDataSetChanged();
		}

		for (int i = 0; i < stMutilList.getList().size(); i++) {

			HashMap<String, String> m_mapLabel = stMutilList.getList().get(i);

			// Entries without an Ssid are skipped in both lists, so row positions still match
			// m_stMuxList.
			if (!m_mapLabel.containsKey("Ssid") || m_mapLabel.get("Ssid") == null) {
				continue;
			}
			StructXmlParam structEditItem = new StructXmlParam();
			structEditItem.setType(32);
			structEditItem.setMapLabel(m_mapLabel);
			m_listStructXmlParam.add(structEditItem);
			m_stMuxList.getLabelData().add(m_mapLabel);
		}

		m_stMuxList.setTotal(stMutilList.getTotal());
		m_stMuxList.setOffset(stMutilList.getOffset());

		// Counts every entry in the page, skipped ones included. Example: total 25, pages of 10
		// give next offsets 10, 20, then 25, which is not below 25, so paging stops.
		int s32NextOffset = stMutilList.getList().size() + stMutilList.getOffset();

		// Keep requesting pages until the reported total has been received
		if (s32NextOffset < stMutilList.getTotal()) {
			m_s32ReqCnt++;
			m_editMapLabel.clear();
			m_editMapLabel.put("Offset", "S32,0,65535|" + s32NextOffset);

			NetManageAll.getSingleton().ReqSimpleSet(mHandler, m_strDid, m_strSecondLabel, m_strThirdLabelGet,
					m_editMapLabel, new String[] { "Offset" });
			// Returning here keeps the dialog open and defers the adapter refresh until the final
			// page arrives.
			return;
		}

		if (m_dialogWait != null && m_dialogWait.isShowing()) {
			m_dialogWait.dismiss();
		}

		m_adapterXmlParam.updateData(m_listStructXmlParam);
		m_adapterXmlParam.notifyDataSetChanged();
	}

	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {

			Log.d(TAG, "mHandler 0x" + Integer.toHexString(message.what));
			// Replies that arrive after the activity is marked finished are ignored.
			if (m_bIsActivityFinished) {
				return false;
			}

			switch (message.what) {
			// Only documents labelled GetWiFiList are processed; other labels are logged and
			// dropped.
			case 4660:

				StructDocument stDocument = (StructDocument) message.obj;

				if (stDocument.getLabel() != null) {
					Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());

					if (stDocument.getLabel().equals(m_strThirdLabelGet)) {
						processGetWifiList(stDocument);
					}
				}

				break;
			// Timeout stops loading. No further page is requested, so the rows already received
			// stay shown.
			case 12287:
				if (m_dialogWait != null && m_dialogWait.isShowing()) {
					m_dialogWait.dismiss();
				}
				Toast.makeText(m_context, getString(R.string.all_network_timeout), Toast.LENGTH_SHORT).show();

				break;
			default:
				Log.e(TAG, "CMD = " + message.what);
				break;
			}

			return false;

		}
	});

}
