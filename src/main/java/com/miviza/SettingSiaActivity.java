/*
 * Loads, shows and edits a device's SIA parameters as a list of rows. onCreate picks the device
 * id, sends a GetSiaPara request under the Client label and starts the loading animation.
 * m_handler takes the reply and, when its Err result is "00", builds one row for each label in
 * GetSiaParamLabel that the reply holds, then turns editing on. Tapping a row opens an editor
 * chosen by the row's type, and onActivityResult writes the result into both the row and
 * m_mapLabel. The save button sends m_mapLabel as a SetSiaPara request, but only once m_mapLabel
 * is non-null, which needs a successful reply.
 */
package com.miviza;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.MaEditParaActivity;
import com.miledor.SettingSimpleListActivity;
import com.miledor.SimpleBitSettingActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Sia
 *
 */
public class SettingSiaActivity extends MaBaseActivity {
	private Context m_context;
	
	private Button m_btnSave;
	private ImageView m_ivLoadingView;
	private AnimationDrawable m_animLoad;
	
	private ListView m_lvSettingCenter;
	private AdapterXmlParam m_adapterSetting;
	private List<StructXmlParam> m_listStructXmlParam;
	
	
	/**
	 * Label-to-value map from the last successful GetSiaPara reply; edits are put into it, and it
	 * is the map the save request sends.
	 */
	private HashMap<String, String> m_mapLabel;
	/**
	 * Replaced by the output of XmlDevice.trimXmlData on each successful reply.
	 */
	private HashMap<String, String> m_mapLabelSave =  new HashMap<String, String>();
	/**
	 * Parallel to m_arrayOption: index i gives the protocol label here and its display name there,
	 * so the option array must be at least as long as this one.
	 */
	private String[] m_arrayLabel;
	private String[] m_arrayOption;
	
	private String m_strDid;
	
	/**协议中主标签*/
	private static String m_strSecondLabel = "Client";
	
	/**协议中子标签保存*/
	private static String m_strThirdLabelSet = "SetSiaPara";
	/**协议中子标签获取*/
	private static String m_strThirdLabelGet = "GetSiaPara";
	
	/**
	 * Cleared and sent as the parameter map of the initial GetSiaPara request.
	 */
	private HashMap<String , String> m_editMapLabel = new HashMap<String, String>();
	
	/**
	 * Becomes true only after a successful reply; until then row taps are ignored.
	 */
	private boolean m_bIsEdit = false;  //正在编辑中
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		//状态栏透明
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		m_context = this;
		
		Intent intent = getIntent();
		
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			m_strDid = intent.getStringExtra("IT_DID"); //IPC 版本
		} else {
			m_strDid = MaApplication.getLoginDid(); //console 版本
		}
		
		
		setContentView(R.layout.activity_module_list_para);
		
		TextView tvHeadTitle = (TextView)findViewById(R.id.tv_title_public);
		tvHeadTitle.setText(getString(R.string.setting_sia_set));
		
		changeToSave();
		
		m_ivLoadingView = (ImageView)findViewById(R.id.loading_icon);
		// The loading image's background is cast to AnimationDrawable so changeState can start and
		// stop it.
		m_ivLoadingView.setBackgroundResource(R.anim.loading_anim);
		m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();
		
		m_arrayOption = getResources().getStringArray(R.array.GetSiaParaOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetSiaParamLabel);
		
		m_mapLabelSave.clear();
		
		
		
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		
		m_lvSettingCenter = (ListView)findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
		
		m_lvSettingCenter.setAdapter(m_adapterSetting);
		
		// The row position is the request code, which lets onActivityResult find the row again.
		// Type 1 opens a text editor with the current value, type 3 a single-choice list with the
		// selector names and selected position, and type 21 an 8-bit editor; other types do
		// nothing.
		m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (m_bIsEdit) {
					if (m_listStructXmlParam.get(position).getType() == 1) { // int 字符
						Intent intent = new Intent();
						intent.putExtra("TITLE", m_listStructXmlParam.get(position).getXmlOptionName());
						intent.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
						intent.setClass(m_context, MaEditParaActivity.class);
						startActivityForResult(intent, position);
					} else if(m_listStructXmlParam.get(position).getType() == 3) { //单选
						Intent intent = new Intent();
						intent.putExtra("TITLE", m_listStructXmlParam.get(position).getXmlOptionName());
						intent.putExtra("STRING_LIST", m_listStructXmlParam.get(position).getSelectorNames());
						intent.putExtra("SEL_ITEM_POS",m_listStructXmlParam.get(position).getSelPosition());
						intent.setClass(m_context, SettingSimpleListActivity.class);
						startActivityForResult(intent, position);
					} else if (m_listStructXmlParam.get(position).getType() == 21) { //hex
						Intent intent = new Intent();
						intent.putExtra("TITLE", m_listStructXmlParam.get(position).getXmlOptionName());
						intent.putExtra("BIT_LENGTH", 8);
						intent.putExtra("PRE_NAME", getString(R.string.wireless_remote_id));
						intent.putExtra("PARA",m_listStructXmlParam.get(position).getXmlVal());
						intent.setClass(m_context, SimpleBitSettingActivity.class);
						startActivityForResult(intent, position);
					}
					
				}
			}
		});
		
		// Changes reported by the adapter with what 0 go straight into m_mapLabel under that row's
		// label; other codes are ignored.
		m_adapterSetting.setCallBackListener(new CallBackListener() {
			
			@Override
			public void onVideoCallBack(int what, int position, String value) {
				switch(what) {
				case 0:
					m_mapLabel.put(m_listStructXmlParam.get(position).getXmlLabel(), value);
					break;
				default:break;
				}
			}
		});
		
		m_btnSave = (Button)findViewById(R.id.btn_menu);
		m_btnSave.setVisibility(View.INVISIBLE);
		// Sends the whole current map, restricted by m_arrayLabel, and shows the loading state
		// until m_handler gets the SetSiaPara reply or a timeout.
		m_btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (null != m_mapLabel) {
					NetManageAll.getSingleton().ReqSimpleSet(m_handler ,
							m_strDid , m_strSecondLabel, m_strThirdLabelSet, m_mapLabel, m_arrayLabel);
					changeState(1);
				}
			}
		});
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unregistering the handler and setting m_bIsActivityFinished makes m_handler drop
				// any reply that arrives after the screen closes.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				SettingSiaActivity.this.finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		
		// Initial fetch; the loading state it starts ends in m_handler on a reply or a timeout.
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			NetManageAll.getSingleton().ReqSimpleSet(m_handler ,
					m_strDid , m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel, R.array.GetSiaParamLabel);
		}
		changeState(1);
	}
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (m_bIsActivityFinished) {
				return false;
			}
			switch (msg.what) {
			// A message with what 4660 carries a StructDocument reply; the loading state ends
			// before the label check, so the save button reappears whatever the reply.
			case 4660:
				changeState(0);
				StructDocument stDocument = (StructDocument) msg.obj;
				if (stDocument.getLabel() != null) {
					if(stDocument.getLabel().equals(m_strThirdLabelGet)) {
						HashMap<String, String> mapReply = XmlDevice.parseThird(stDocument.getDocument());
						// The rows are rebuilt only when Err is "00". Otherwise the old rows and
						// m_mapLabel stay and editing stays off.
						if (XmlDevice.getLabelResult((mapReply.get("Err"))) != null
								&& XmlDevice.getLabelResult(mapReply.get("Err")).equals("00")) {
							m_mapLabel = mapReply;
							m_listStructXmlParam.clear();
							m_mapLabelSave.clear();
							m_mapLabelSave = XmlDevice.trimXmlData(m_mapLabel, m_arrayLabel);
							// Only labels present with a non-null value get a row. Example: labels
							// [A, LineLoss, B] and a reply holding A and LineLoss give two rows,
							// row 0 for A with option 0 and row 1 for LineLoss with option 1, so
							// row positions can differ from label indices and each row keeps its
							// own label.
							for (int i = 0; i < m_arrayLabel.length; ++i) {
								if (m_mapLabel.containsKey(m_arrayLabel[i])
										&& m_mapLabel.get(m_arrayLabel[i]) != null) {
									StructXmlParam stEditItem = new StructXmlParam();
									stEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
									stEditItem.setXmlOptionName(m_arrayOption[i]);
									stEditItem.setXmlLabel(m_arrayLabel[i]);
									
									if (m_arrayLabel[i].equals("LineLoss")) {
										// The LineLoss row gets its choices from LineCutAlarmType
										// for the single-choice editor.
										String[] m_selectors = getResources().getStringArray(R.array.LineCutAlarmType);
										stEditItem.setSelectorNames(m_selectors);
									}
									
									
									m_listStructXmlParam.add(stEditItem);
								}
							}
							m_adapterSetting.notifyDataSetChanged();
							m_bIsEdit = true;
						}
					} else if(stDocument.getLabel().equals(m_strThirdLabelSet)) {
						// The save reply's result is shown as a toast by XmlDevice.
						XmlDevice.showXmlResultToastTips(stDocument);
					}
				}
				break;
			case 12287:
				changeState(0);
				UiUtil.showToastTips(R.string.all_network_timeout);
				break;
			default:
				LogUtil.e("CMD = :" + msg.what);
				break;
			}
			return false;
		}
	});
	
	/**
	 * 0 stops the animation and shows the save button; 1 hides the save button and starts the
	 * animation; any other value changes nothing.
	 */
	private void changeState(int iType) {
		switch (iType) {
		case 0: //停止动画
			m_animLoad.stop();
			m_ivLoadingView.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		case 1: // 播放动画
			m_btnSave.setVisibility(View.INVISIBLE);
			m_ivLoadingView.setVisibility(View.VISIBLE);
			m_animLoad.start();
			break;
		default:break;
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Cancelled edits change nothing. On success the row and m_mapLabel are both updated, so
		// the list shows the new value and the next save sends it.
		if (resultCode == RESULT_OK) {
			String strPara = intent.getExtras().getString("PARA");
			LogUtil.d("strPara = " + strPara);
			m_listStructXmlParam.get(requestCode).setXmlVal(strPara);
			m_mapLabel.put(m_listStructXmlParam.get(requestCode).getXmlLabel(), strPara);
			m_adapterSetting.notifyDataSetChanged();
		}
	}
}
