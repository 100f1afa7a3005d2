/*
 * Shows and edits a device's system password settings as a list of rows. onCreate builds the
 * screen, sends a Get request for the device DID through the NetManageAll singleton and starts the
 * loading spinner. m_handler receives the reply; one with result "00" becomes m_mapLabel and
 * rebuilds the rows, which turns on editing. Edits come back either from MaEditParaActivity
 * through onActivityResult or from the adapter's callback, and both write into m_mapLabel. Save
 * sends that map with a Set request, whose reply only raises a result toast. m_bIsDestroy, set in
 * onDestroy, stops the handler from touching views afterwards.
 */
package com.miledor;

import android.content.Context;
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
import android.widget.Toast;

import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 名称: SettingPasswordActivity.java <br>
 * 描述: 设置密码界面<br>
 *
 */
public class SettingPasswordActivity extends MaBaseActivity{
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();// 显示Log所用到的标签
	
	private Context m_context = null;
	private String m_strDid = null;// 设备的DID
	/**
	 * Stays false until a Get reply with result "00" arrives, so row taps are ignored until the
	 * values are loaded.
	 */
	private boolean m_bIsEdit = false;
	private boolean m_bIsDestroy = false;

	/**
	 * Static, so every instance sends the same second-level label and compares replies against the
	 * same Get and Set names.
	 */
	private static String m_strSecondLabel = "Client";
	private static String m_strThirdLabelSet = "SetSysPwd";
	private static String m_strThirdLabelGet = "GetSysPwd";
	
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	/**
	 * Stays null until a successful Get reply; Save does nothing while it is null.
	 */
	private HashMap<String, String> m_mapLabel = null;
	
	/**
	 * m_arrayLabel holds the protocol keys and m_arrayOption the display names, paired by index,
	 * so both resource arrays need the same length and order.
	 */
	private String[] m_arrayLabel = null;
	private String[] m_arrayOption = null;
	
	/**
	 * Holds only the labels present in the last good reply, so a row's position can differ from
	 * its array index.
	 */
	private List<StructXmlParam> m_listStructXmlParam = null;
	private AdapterXmlParam m_adapterSetting = null;
	private ListView m_listView = null;

	private Button m_btnSave = null;

	private ImageView m_ivLoadingView = null;
	private AnimationDrawable m_animLoad = null;

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			// Checked here rather than the finished flag the back button sets, so a reply is still
			// applied after back is pressed, until onDestroy runs.
			if (!m_bIsDestroy) {
				switch (msg.what) {
					case 4660:// 收到设备返回的数据
						// Any reply, Get or Set, ends the loading state and shows Save, even when
						// its result is not "00".
						changeState(0);
						StructDocument stDocument = (StructDocument) msg.obj;
						if (stDocument.getLabel() != null) {
							if (stDocument.getLabel().equals(m_strThirdLabelGet)) {
								// A successful parsed reply becomes m_mapLabel. Save sends this
								// map, and edits write into it.
								HashMap<String, String> mapReply = XmlDevice.parseThird(stDocument.getDocument());
								// A missing or non-"00" result keeps the previous map and rows.
								if (XmlDevice.getLabelResult(mapReply.get("Err")) != null) {
									if (XmlDevice.getLabelResult(mapReply.get("Err")).equals("00")) {
										m_mapLabel = mapReply;
										m_listStructXmlParam.clear();
										// Example: with labels A, B and a reply carrying only B,
										// one row is built and position 0 holds B, which is why
										// clicks and results index m_listStructXmlParam rather
										// than the arrays.
										for (int i = 0; i < m_arrayLabel.length; i++) {
											if (m_mapLabel.containsKey(m_arrayLabel[i])
													&& m_mapLabel.get(m_arrayLabel[i]) != null) {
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
								}
							} else if(stDocument.getLabel().equals(m_strThirdLabelSet)){
								XmlDevice.showXmlResultToastTips(stDocument);
							}
						}
						
						break;
					case 12287:// 网络超时
						changeState(0);
						Toast.makeText(SettingPasswordActivity.this, getString(R.string.all_network_timeout), Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
				}
			}
			// Returning false lets the Handler also run its own handleMessage, which is not
			// overridden here.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;
		// 获取上个页面传递过来的数据
		if (MaApplication.getVersionType()==MaApplication.VERSION_MULTI_DEV) {
			// In multi-device builds the DID comes from the starting intent; otherwise it is the
			// logged-in device.
			Intent intent = getIntent();
			m_strDid = intent.getStringExtra("IT_DID");
		}else{
			m_strDid = MaApplication.getLoginDid();
		}
		
		setContentView(R.layout.activity_module_list_para);
		
		TextView tvHeadTitle = (TextView)findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.setting_pwd));

		m_ivLoadingView = (ImageView) findViewById(R.id.loading_icon);
		m_ivLoadingView.setBackgroundResource(R.anim.loading_anim);
		m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();
		
		m_arrayOption = getResources().getStringArray(R.array.HomeGatePasswordOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetPasswordLabel);
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_listView = (ListView)findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
		m_listView.setAdapter(m_adapterSetting);
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (m_bIsEdit) {
					// Only rows whose getType() returns 1 open the editor, and the row position
					// becomes the request code.
					if (m_listStructXmlParam.get(position).getType() == 1) {
						Intent intent = new Intent();
						intent.putExtra("TITLE", m_listStructXmlParam.get(position).getXmlOptionName());
						intent.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
						intent.setClass(SettingPasswordActivity.this, MaEditParaActivity.class);
						startActivityForResult(intent, position);
					}
				}
			}
		});

		m_adapterSetting.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int type, int position, String para) {
				// Type 0 stores the reported value under the row's label, ready for the next Save;
				// other types are ignored. This write needs m_mapLabel to be set by a successful
				// Get first.
				switch (type) {
				case 0:
					m_mapLabel.put(m_listStructXmlParam.get(position).getXmlLabel(), para);
					break;
				default:
					break;
				}
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handler is unregistered before finish() so NetManageAll stops sending
				// replies to this screen.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		m_btnSave = (Button) findViewById(R.id.btn_save);
		// Hidden until the first reply, so Save cannot fire before values exist.
		m_btnSave.setVisibility(View.INVISIBLE);
		
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_mapLabel != null) {
					// Sends the whole map, unchanged values included, keyed by m_arrayLabel, then
					// runs the spinner until the Set reply or a timeout.
					NetManageAll.getSingleton().ReqSimpleSet(m_handler,
							m_strDid, m_strSecondLabel, m_strThirdLabelSet,
							m_mapLabel, m_arrayLabel);
					changeState(1);
				}
			}
		});
		// The Get request carries the still-empty map and the label array's resource id; the
		// spinner runs until its reply or a timeout.
		NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel,
				m_strThirdLabelGet, m_editMapLabel, R.array.GetPasswordLabel);
		changeState(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult = " + requestCode);
		// Only RESULT_OK applies an edit; a cancelled edit changes nothing.
		if (resultCode == RESULT_OK) {
			String strPara = data.getExtras().getString("PARA");
			Log.d(TAG, "strPara received");
			// The same PARA value is shown in the row and stored for sending, so display and
			// transmitted forms match here.
			m_listStructXmlParam.get(requestCode).setXmlVal(strPara);
			m_mapLabel.put(m_listStructXmlParam.get(requestCode).getXmlLabel(), strPara);
			m_adapterSetting.notifyDataSetChanged();
		}
	}

	// 1为loading 0为正常
	private void changeState(int state) {
		// State 1 hides Save and runs the spinner, state 0 does the reverse, and any other value
		// does nothing.
		switch (state) {
		case 0:
			m_animLoad.stop();
			m_ivLoadingView.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		case 1:
			m_btnSave.setVisibility(View.INVISIBLE);
			m_ivLoadingView.setVisibility(View.VISIBLE);
			m_animLoad.start();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Set before super.onDestroy() so a message already queued on m_handler is ignored once
		// teardown has started.
		m_bIsDestroy = true;
		super.onDestroy();
	}
}
