/*
 * Shows and edits a device's GPRS parameters as a list of rows. onCreate builds the screen, sends
 * a Get request for the device DID through the NetManageAll singleton and starts the loading
 * state. m_handler receives the reply, and a successful one fills m_mapLabel and the row list and
 * turns on editing. Tapping an editable row opens MaEditParaActivity with the row position as
 * request code, and onActivityResult writes the edited value back into both the row and
 * m_mapLabel. Save sends all of m_mapLabel in a Set request, whose reply only raises a result
 * toast.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.AdapterXmlParam;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructXmlParam;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 名称: SettingGprsActivity.java <br>
 * 描述: 无线通讯界面<br>
 *
 */
public class SettingGprsActivity extends MaBaseActivity{
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();// 显示Log所用到的标签
	
	private Context m_context = null;
	private String m_strDid = null;// 设备的DID
	/**
	 * Stays false until a Get reply with result "00" arrives, so row taps are ignored until the
	 * values are loaded.
	 */
	private boolean m_bIsEdit = false;
	private boolean m_bIsDestroy = false;
	
	private Button m_btnSave = null;
	private ListView m_lvSettingAlarmGprs = null;// 列表显示的视图
	
	/**
	 * Second- and third-level labels sent with each request; a reply's label is compared against
	 * the Get and Set names to pick how it is handled.
	 */
	private String m_strSecondLabel = "Client";
	private String m_strThirdLabelSet = "SetGprsPara";
	private String m_strThirdLabelGet = "GetGprsPara";
	/**
	 * m_arrayLabel holds the protocol keys and m_arrayOption the display names, paired by index,
	 * so both resource arrays must have the same length and order.
	 */
	private String[] m_arrayLabel = null;
	private String[] m_arrayOption = null;
	/**
	 * Holds only the labels present in the last good reply, so a row's position need not equal its
	 * index in the label arrays.
	 */
	private List<StructXmlParam> m_listStructXmlParam = null;
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	/**
	 * Stays null until a successful Get reply; Save does nothing while it is null.
	 */
	private HashMap<String, String> m_mapLabel = null;
	
	private AdapterXmlParam m_adapterSetting = null;// 适配器
	private MaSimpleEditAdapter m_simpleTextAdapter = null;
	
	//等待页面属性
	private ImageView m_ivLoadingView = null;
	private AnimationDrawable m_animLoad = null;

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			// Messages that arrive after m_bIsActivityFinished is set, as the back button does,
			// are dropped without touching the views.
			if (!m_bIsActivityFinished) {
				switch (msg.what) {
					case 4660:// 收到设备返回的数据
						// Any reply, Get or Set, ends the loading state first.
						changeState(0);
						StructDocument stDocument = (StructDocument) msg.obj;
						if (stDocument.getLabel() != null) {
							if (stDocument.getLabel().equals(m_strThirdLabelGet)) {
								// A successful parsed reply replaces m_mapLabel. That map is what
								// Save sends back and what onActivityResult edits.
								HashMap<String, String> mapReply = XmlDevice.parseThird(stDocument
										.getDocument());
								// Only a mapped Err result of "00" rebuilds the list; a missing or
								// other result keeps the previous map and rows.
								if (XmlDevice.getLabelResult(mapReply.get("Err")) != null) {
									if (XmlDevice.getLabelResult(mapReply.get("Err")) != null) {
										if (XmlDevice.getLabelResult(mapReply.get("Err")).equals( "00")) {
											m_mapLabel = mapReply;
											m_listStructXmlParam.clear();
											// Example: with labels A, B, C and a reply carrying A
											// and C only, or B with a null value, two rows are
											// built and position 1 holds C. This is why clicks and
											// results index m_listStructXmlParam, not the arrays.
											for (int i = 0; i < m_arrayLabel.length; i++) {
												if (m_mapLabel.containsKey(m_arrayLabel[i]) && m_mapLabel.get(m_arrayLabel[i]) != null) {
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
								}
								// Save is shown for every Get reply, including one whose result
								// was not "00".
								m_btnSave.setVisibility(View.VISIBLE);
								
							} else if(stDocument.getLabel().equals(m_strThirdLabelSet)){
								XmlDevice.showXmlResultToastTips(stDocument);
							}
						}
						break;
					case 12287:// 网络超时
						changeState(0);
						UiUtil.showToastTips(R.string.all_network_timeout);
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

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		LogUtil.d("onCreate()");
		// 获取上个页面传递过来的数据
		Intent intent = getIntent();
		// In multi-device builds the DID comes from the starting intent; otherwise it is the
		// logged-in device.
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			m_strDid = intent.getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}

		m_context = this;
		setContentView(R.layout.activity_module_list_para);
		
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title_public);
		tvHeadTitle.setText(getString(R.string.alarm_gprs_setting));

		m_ivLoadingView = (ImageView) findViewById(R.id.loading_icon);
		m_ivLoadingView.setBackgroundResource(R.anim.loading_anim);
		m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();
		changeToSave();
		
		// Both arrays must be loaded before any reply arrives, because the handler loops over
		// them.
		m_arrayOption = getResources().getStringArray(R.array.GetGprsOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetGprsLabel);
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_lvSettingAlarmGprs = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
		m_lvSettingAlarmGprs.setAdapter(m_adapterSetting);
		m_adapterSetting.setCallBackListener(new com.tech.custom.CallBackListener() {
			@Override
			public void onVideoCallBack(int what, int position, String sat) {
				// A switch row reports its new BOL value, which the next save sends.
				if (what == 0) {
					m_mapLabel.put(m_listStructXmlParam.get(position).getXmlLabel(), sat);
				}
			}
		});

		m_lvSettingAlarmGprs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only rows whose getType() returns 1 open the editor, and only after a successful
				// load.
				if (m_bIsEdit) {
					if (m_listStructXmlParam.get(position).getType() == 1) {
						Intent intent = new Intent();
						intent.putExtra("TITLE", m_listStructXmlParam.get(position).getXmlOptionName());
						intent.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
						intent.setClass(SettingGprsActivity.this, MaEditParaActivity.class);
						// The row position doubles as the request code, so onActivityResult can
						// find the same row again.
						startActivityForResult(intent, position);
					}
				}
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The handler is unregistered and the finished flag set before finish(),
						// so a late reply is neither routed here nor applied.
						NetManageAll.getSingleton().registerHandler(null);
						m_bIsActivityFinished = true;
						finish();
						overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					}
				});
		m_btnSave = (Button) findViewById(R.id.btn_menu);
		// Hidden until the first reply, so Save cannot fire before values exist.
		m_btnSave.setVisibility(View.INVISIBLE);

		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The whole map goes out, unchanged values included, with m_arrayLabel giving the
				// keys; the spinner then runs until the Set reply or a timeout.
				if (m_mapLabel != null) {
					NetManageAll.getSingleton().ReqSimpleSet(m_handler,
							m_strDid, m_strSecondLabel, m_strThirdLabelSet,
							m_mapLabel, m_arrayLabel);
					changeState(1);
				}
			}
		});

		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			// The Get request carries the emptied map and the label array's resource id, while
			// Save passes the loaded label strings; the differing argument types select different
			// ReqSimpleSet overloads.
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
					m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel, R.array.GetGprsLabel);
		}
		// The spinner runs until the Get reply or a timeout reaches m_handler.
		changeState(1);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancelled edit, changes nothing.
		if (resultCode == RESULT_OK) {
			String strParaEdit = data.getExtras().getString("PARA");
			String strParaSave = data.getExtras().getString("PARA_SAVE");
			// The row shows PARA while the map sent on Save stores PARA_SAVE, so the displayed and
			// transmitted forms of a value may differ.
			m_listStructXmlParam.get(requestCode).setXmlVal(strParaEdit);
			m_mapLabel.put(
					m_listStructXmlParam.get(requestCode).getXmlLabel(),
					strParaSave);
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
}
