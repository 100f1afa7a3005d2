/*
 * Loads a device's channel list page by page through NetManageAll and shows as rows only the
 * entries that carry a Ch. onCreate sends the first Client/GetChInfo request and starts the
 * loading animation. m_handler passes each GetChInfo reply to processGetChannel, which appends
 * rows and asks for the next Offset until Total is reached, then hands the rows to the adapter.
 * Tapping a row whose Mode is 1 opens the IPC detail screen, and coming back with RESULT_OK
 * reloads the list from the start.
 */
package com.miviza;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingVideoChannelActivity extends MaBaseActivity {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	private static String m_strSecondLabel = "Client";
	private static String m_strThirdLabelGet = "GetChInfo";

	private Context m_context;

	private AdapterXmlParam m_adapterSetting;
	private ImageView m_ivLoadingView;
	private AnimationDrawable m_animLoad;
	private LinearLayout m_llPullHeadView;
	private Button m_btnSave;
	private ListView m_lvSettingSystem;

	private String m_strDid;

	/**
	 * Displayed rows only; the same list object is given to the adapter and cleared and refilled
	 * in place on reload.
	 */
	private List<StructXmlParam> m_listStructXmlParam;
	/**
	 * Request parameter map reused for every request and cleared before each one, so an Offset
	 * from an earlier page is never sent with a fresh first request.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();

	private boolean m_bIsEdit;
	/**
	 * Accumulates every raw entry from all pages, including those without Ch, so its size can be
	 * compared with Total to tell when a load has finished.
	 */
	private StructMuxList m_stMuxList = new StructMuxList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		m_bIsEdit = false;
		Intent intent = getIntent();
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			m_strDid = intent.getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}
		m_context = this;
		setContentView(R.layout.activity_module_list_para);
		// 头部
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title_public);
		tvHeadTitle.setText(getString(R.string.set_video_channel));

		m_ivLoadingView = (ImageView) findViewById(R.id.loading_icon);
		m_ivLoadingView.setBackgroundResource(R.anim.loading_anim);
		m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_lvSettingSystem = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(SettingVideoChannelActivity.this, m_listStructXmlParam);
		m_adapterSetting.setIsNumberPage(true);
		m_lvSettingSystem.setAdapter(m_adapterSetting);
		m_lvSettingSystem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
				// Looks up the clicked row in the adapter's own list, which holds only the entries
				// that have a Ch.
				HashMap<String, String> hmData = m_listStructXmlParam.get(s32Position).getMapLabel();
				// Rows whose Mode is missing or not 1 ignore taps. The row position is passed as
				// the request code, but onActivityResult checks only the result code.
				if (hmData.containsKey("Mode") && hmData.get("Mode") != null && XmlDevice.getS32Value(hmData.get("Mode")) == 1) {
					Intent intent = new Intent();
					intent.putExtra("CH", hmData.get("Ch"));
					intent.putExtra("IP", hmData.get("Ip"));
					intent.putExtra("IT_DID", m_strDid);
					intent.setClass(m_context, SettingVideoChannelIpcActivity.class);
					startActivityForResult(intent, s32Position);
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
		m_btnSave = (Button) findViewById(R.id.btn_menu);
		// The menu button is hidden, so this screen only reads channel data and never saves it.
		m_btnSave.setVisibility(View.INVISIBLE);

		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			// Empty map: the first page is requested without an Offset, naming Total, Offset and
			// Ln.
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel, new String[] { "Total", "Offset", "Ln" });
		}
		// The spinner stays visible until the handler gets either a reply or a timeout.
		changeState(1);
	}

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_handler " + "0x" + Integer.toHexString(msg.what));
			// After back is pressed, replies that arrive late are ignored.
			if (m_bIsActivityFinished) {
				return false;
			}
			switch (msg.what) {
			case 4660:
				// The spinner is hidden on the first reply and is not shown again while later
				// pages are fetched.
				changeState(0);
				StructDocument stGetResDoc = (StructDocument) msg.obj;
				// Replies with no label or a label other than GetChInfo are dropped without a
				// retry.
				if (stGetResDoc.getLabel() == null)
					break;
				if (stGetResDoc.getLabel().equals(m_strThirdLabelGet)) {
					processGetChannel(stGetResDoc);
				}
				break;
			// On timeout the user only sees a toast; paging stops and no retry is made.
			case 12287: {
				changeState(0);
				UiUtil.showToastTips(R.string.all_network_timeout);
				break;
			}
			default:
				Log.e(TAG, "CMD = " + msg.what);
				break;
			}
			return false;
		}
	});

	private void processGetChannel(StructDocument stDocument) {

		StructMuxList stMutilList = XmlDevice.parseListDataFourLabel(stDocument.getDocument(), m_strSecondLabel, m_strThirdLabelGet);
		// A null parse leaves both lists unchanged and stops paging, so the adapter is never
		// updated for that load.
		if (stMutilList != null) {
			// If the accumulated raw list already has Total entries, this reply starts a fresh load
			// (for example after onActivityResult). Both lists are cleared before appending so rows
			// are not duplicated.
			if (m_listStructXmlParam != null && m_stMuxList.getLabelData().size() == stMutilList.getTotal()) {
				m_listStructXmlParam.clear();
				m_stMuxList.getLabelData().clear();
			}
			String[] strArrChannelType = getResources().getStringArray(R.array.ChannelType);

			for (int i = 0; i < stMutilList.getLabelData().size(); i++) {
				HashMap<String, String> m_mapLabel = stMutilList.getLabelData().get(i);
				StructXmlParam structEditItem = new StructXmlParam();

				// Entries without Ch are left out of the rows but still added to m_stMuxList
				// below, so the Total comparison counts them.
				if (!(m_mapLabel.containsKey("Ch") && m_mapLabel.get("Ch") != null)) {
					continue;
				}

				structEditItem.setType(22);
				structEditItem.setMapLabel(m_mapLabel);
				m_listStructXmlParam.add(structEditItem);
			}
			// 追加总结构
			m_stMuxList.getLabelData().addAll(stMutilList.getLabelData());
			m_stMuxList.setTotal(stMutilList.getTotal());
			m_stMuxList.setOffset(stMutilList.getOffset());

			// Example: Offset 0 with 10 entries and Total 25 gives 10, so the next page is
			// requested; then 20; then 25 is not below 25, so the adapter is updated only after
			// the last page arrives.
			int nextOffset = stMutilList.getLabelData().size() + stMutilList.getOffset();
			if (nextOffset < stMutilList.getTotal()) {
				m_editMapLabel.clear();
				// The next offset is appended after the fixed prefix in the value string this
				// request format uses.
				m_editMapLabel.put("Offset", "S32,0,65535|" + nextOffset);
				NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel, new String[] { "Offset" });

			} else {
				m_adapterSetting.updateData(m_listStructXmlParam);
			}
		}
	}

	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
		super.onActivityResult(nRequestCode, nResultCode, intent);
		// A reload resends the first-page request; the clearing step in processGetChannel then
		// drops the old rows, because the accumulated size equals Total.
		if (nResultCode == RESULT_OK) {
			if (m_editMapLabel != null) {
				m_editMapLabel.clear();
				NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel, new String[] { "Total", "Offset", "Ln" });
			}
			changeState(1);
		}
	}

	/**
	 * 0：隐藏loading，1：显示loading
	 * 
	 * @param state
	 */
	private void changeState(int state) {
		// State values other than 0 and 1 do nothing.
		switch (state) {
		case 0:
			m_animLoad.stop();
			m_ivLoadingView.setVisibility(View.INVISIBLE);
			break;
		case 1:
			m_ivLoadingView.setVisibility(View.VISIBLE);
			m_animLoad.start();
			break;

		default:
			break;
		}
	}

}
