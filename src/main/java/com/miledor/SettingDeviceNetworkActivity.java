/*
 * Loads a device's network parameters, shows them in a list, lets the user edit them and sends
 * them back. onCreate sends a "GetNetPara" request under "Client" through NetManageAll, and
 * replies come to m_handler. A successful reply fills m_mapLabel and the row list and turns
 * editing on. Row edits come back through onActivityResult, and adapter callbacks also write into
 * the same map. Save sends that map as "SetNetPara", and changeState shows the loading spinner
 * while each request is pending.
 */
package com.miledor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingDeviceNetworkActivity extends MaBaseActivity {

	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();

	/**
	 * These labels route requests, and the handler tells a get reply from a set reply by comparing
	 * the document label with m_strThirdLabelGet or m_strThirdLabelSet.
	 */
	private static String m_strSecondLabel = "Client";
	private static String m_strThirdLabelSet = "SetNetPara";
	private static String m_strThirdLabelGet = "GetNetPara";

	private Button m_btnSave;

	private String m_strDid;

	private ImageView m_ivLoading;//加载框
	private AnimationDrawable m_animLoading;//加载动画
	
	/**
	 * m_arrayOption and m_arrayLabel are used in parallel: the label at index i is shown under the
	 * option name at the same index, so both arrays must keep the same order and length.
	 */
	private String[] m_arrayOption;
	private String[] m_arrayLabel;
	private List<StructXmlParam> m_listStructXmlParam;
	private ListView m_lvSettingCenter;
	private AdapterXmlParam m_adapterSetting;

	private HashMap<String, String> m_mapLabel;
	/**
	 * Set only after a reply with result "00", so row clicks do nothing until values have been
	 * loaded.
	 */
	private boolean m_bIsEdit = false;
	
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();//获取参数时发送的空mapLabel
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);

		// Multi-device builds take the device id from the launching intent, and other builds use
		// the logged-in device.
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV)
		{
			m_strDid = getIntent().getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}

		// 标题栏
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.setting_net));
		m_ivLoading = (ImageView) findViewById(R.id.loading_icon);
		m_ivLoading.setBackgroundResource(R.anim.loading_anim);
		m_animLoading = (AnimationDrawable) m_ivLoading.getBackground();
		m_arrayOption = this.getResources().getStringArray(R.array.GetNetParaOption);
		m_arrayLabel = this.getResources().getStringArray(R.array.GetNetParaLabelOld);
		m_listStructXmlParam = new ArrayList<StructXmlParam>();

		m_lvSettingCenter = (ListView) this.findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
		m_lvSettingCenter.setAdapter(m_adapterSetting);
		m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
				if (m_bIsEdit) {
					// 类型1为可编辑项
					if (m_listStructXmlParam.get(s32Position).getType() == 1) {
						Intent intent = new Intent();
						intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getXmlOptionName());
						intent.putExtra("PARA", m_listStructXmlParam.get(s32Position).getXmlVal());
						intent.setClass(SettingDeviceNetworkActivity.this, MaEditParaActivity.class);
						// The list position is passed as the request code, so onActivityResult can
						// find the row the edited value belongs to.
						startActivityForResult(intent, s32Position);
					}
				}
			}
		});

		m_adapterSetting.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int nWhat, int s32Position, String bEnable) {
				switch (nWhat) {
				// Only callback code 0 is handled: it stores the adapter's value under that row's
				// label in m_mapLabel, so Save sends it.
				case 0:
					m_mapLabel.put(m_listStructXmlParam.get(s32Position).getXmlLabel(), bEnable);
					break;
				default:
					break;
				}
			}
		});

		m_btnSave = (Button) this.findViewById(R.id.btn_save);
		m_btnSave.setVisibility(View.INVISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_mapLabel != null) {
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelSet, m_mapLabel, m_arrayLabel);
					// Hides Save and shows the spinner until the handler gets a reply or a
					// timeout.
					changeState(1);
				}
			}
		});
		this.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unregistering the handler and setting the finished flag makes any late network
				// message return early in handleMessage.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		// The first load sends the empty m_editMapLabel; m_mapLabel stays null until a successful
		// reply arrives, which is why Save checks it for null.
		NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel, R.array.GetNetParaLabel);
		changeState(1);
	}
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			if(m_bIsActivityFinished){
				return false;
			} 
			switch (message.what) {
				// On a completed reply, the spinner is hidden before the label is checked, so it
				// is hidden for both get and set replies.
				case 4660: // 接收完成
					changeState(0);
					StructDocument stDocument = (StructDocument) message.obj;
					if (stDocument.getLabel() != null) {
						if (stDocument.getLabel().equals(m_strThirdLabelGet)) {
							// A successful parsed reply replaces m_mapLabel, and edits are written
							// back into this same map, so Save sends every received value,
							// including labels not shown in the list.
							HashMap<String, String> mapReply = XmlDevice.parseThird(stDocument.getDocument());
							// Only an "Err" result of "00" replaces the map and the list. Any
							// other result leaves the previous rows and edit state as they were.
							if (XmlDevice.getLabelResult(mapReply.get("Err")) != null && XmlDevice.getLabelResult(mapReply.get("Err")).equals("00")) {
								m_mapLabel = mapReply;
								m_listStructXmlParam.clear();
								// A label that is missing from the reply, or whose value is null,
								// is skipped. For example, if label 1 of 3 is absent, the rows
								// hold labels 0 and 2 at positions 0 and 1. For this reason each
								// row stores its own label rather than relying on its position.
								for (int i = 0; i < m_arrayLabel.length; i++) {
									if (m_mapLabel.containsKey(m_arrayLabel[i]) && (m_mapLabel.get(m_arrayLabel[i]) != null)) {
										StructXmlParam structEditItem = new StructXmlParam();
										structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
										structEditItem.setXmlOptionName(m_arrayOption[i]);
										structEditItem.setXmlLabel(m_arrayLabel[i]);
										m_listStructXmlParam.add(structEditItem);
									}
								}
								m_adapterSetting.notifyDataSetChanged();
								m_bIsEdit = true;
							}
							m_btnSave.setVisibility(View.VISIBLE);
						} else if (stDocument.getLabel().equals(m_strThirdLabelSet)) {
							// A set reply only shows a result toast, and the list is not reloaded.
							XmlDevice.showXmlResultToastTips(stDocument);
						}
					}
					break;
				case 12287: // 网络超时
					changeState(0);
					UiUtil.showToastTips(R.string.all_network_timeout);
					break;
				default:
					Log.e(TAG, "CMD = " + message.what);
					break;
			}
			return false;
		}
	});

	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
		super.onActivityResult(nRequestCode, nResultCode, intent);
		Log.d(TAG, "onActivityResult = " + nRequestCode);
		// Only RESULT_OK applies an edit. The new value updates both the row and m_mapLabel, so
		// the screen and the next Save stay in sync.
		if (nResultCode == Activity.RESULT_OK) {
			String strPara = intent.getExtras().getString("PARA");
			Log.d(TAG, "strPara = " + strPara);
			m_listStructXmlParam.get(nRequestCode).setXmlVal(strPara);
			m_mapLabel.put(m_listStructXmlParam.get(nRequestCode).getXmlLabel(), strPara);
			m_adapterSetting.notifyDataSetChanged();
		}
	}
	
	/**
	 * State 0 is idle and shows Save, while state 1 is busy and shows the animated spinner. Any
	 * other value changes nothing.
	 */
	private void changeState(int state) {
		switch (state) {
			case 0:
				m_animLoading.stop();
				m_ivLoading.setVisibility(View.INVISIBLE);
				m_btnSave.setVisibility(View.VISIBLE);
				break;
			case 1:
				m_btnSave.setVisibility(View.INVISIBLE);
				m_ivLoading.setVisibility(View.VISIBLE);
				m_animLoading.start();
				break;
		}
	}
}
