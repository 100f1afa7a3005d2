/*
 * Loads the alarm phone numbers and related settings of one device, lists them, and sends a change
 * back when a row is edited in a child screen. onCreate picks the device id, sends a GetPhone
 * request and starts the loading animation with a timeout. Replies and the timeout both arrive as
 * messages on m_handler. A GetPhone reply rebuilds m_listStructXmlParam from the parsed data. An
 * edit result in onActivityResult sends a SetPhone request, and the reply to that request only
 * raises a success or failure toast. changeState ties the spinner and the 15-second timer
 * together, and onDestroy stops both from touching the screen afterwards.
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
import com.miledor.struct.StructXmlParam;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxData;
import com.tech.struct.StructMuxList;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SettingAlarmPhoneActivity extends MaBaseActivity {

	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();

	/**
	 * These are the second and third labels passed with every request; the handler compares a
	 * reply's label with the Get and Set names to decide how to treat it.
	 */
	private static String m_strSecondLabel = "Client";
	private static String m_strThirdLabelGet = "GetPhone";
	private static String m_strThirdLabelSet = "SetPhone";

	/** 参数列表 */
	private ListView m_lvSettingPhone;
	/** 保存按钮 */
	private Button m_btnSave;

	private AdapterXmlParam m_simpleTextAdapter;
	private List<StructXmlParam> m_listStructXmlParam;
	private StructMuxData mMuxData;
	private HashMap<String, String> m_mapLabel;
	/**
	 * False until the first GetPhone reply has been turned into rows; any later GetPhone reply
	 * clears the list before adding, so rows are not listed twice.
	 */
	private boolean m_isRecvFinshed;

	/** did */
	private String m_strDid;

	private Context m_context;

	/** 进度条 */
	private ImageView m_ivLoadingView;
	private Timer m_timer;
	private AnimationDrawable m_animLoad;
	/** 0无 1读取设备 */
	private int m_state = 0;
	private TimerTask m_task;
	private String[] m_arrayOption;
	private String[] m_arrayLabel;
	private boolean m_bIsDestroy = false;
	
	/**
	 * getPhone reuses this map for each request and clears it first, so only the Offset entry is
	 * sent.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		Intent intent = this.getIntent();

		// In the multi-device version the device id comes from the launching intent under IT_DID;
		// otherwise the logged-in device id is used.
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			m_strDid = intent.getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}

		m_context = this;

		// 设置自定义窗口显示样式
		setContentView(R.layout.activity_module_list_para);
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title_public);
        
    
        tvHeadTitle.setText(getString(R.string.setting_phone));
       

		m_ivLoadingView = (ImageView) findViewById(R.id.loading_icon);
		// The loading image's background is the animation; it is started and stopped only through
		// changeState.
		m_ivLoadingView.setBackgroundResource(R.anim.loading_anim);
		m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();

		m_lvSettingPhone = (ListView) findViewById(R.id.lv_setting_system);

		mMuxData = new StructMuxData();
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_mapLabel = new HashMap<String, String>();
		m_simpleTextAdapter = new AdapterXmlParam(SettingAlarmPhoneActivity.this, m_listStructXmlParam);
		// 填充数据souce
		m_simpleTextAdapter.setIsNumberPage(true);
		m_lvSettingPhone.setAdapter(m_simpleTextAdapter);
		// listview的项关联事件
		m_lvSettingPhone.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
				// The row position is the request code, which onActivityResult uses to find the
				// row to update. Type 1 rows open a text editor with the current value, and type 3
				// rows open a choice list with the current selection.
				if (m_listStructXmlParam.get(s32Position).getType() == 1) {

					Intent intent = new Intent();
					intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getXmlOptionName());
					intent.putExtra("PARA", m_listStructXmlParam.get(s32Position).getXmlVal());
					intent.setClass(SettingAlarmPhoneActivity.this, MaEditParaActivity.class);
					startActivityForResult(intent, s32Position);
            
				} else if (m_listStructXmlParam.get(s32Position).getType() == 3) {
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getXmlOptionName());
					intent.putExtra("STRING_LIST", m_listStructXmlParam.get(s32Position).getSelectorNames());
					intent.putExtra("SEL_ITEM_POS", m_listStructXmlParam.get(s32Position).getSelPosition());
					intent.setClass(m_context, SettingSimpleListActivity.class);
					startActivityForResult(intent, s32Position);
				}

			}
		});

		m_btnSave = (Button) findViewById(R.id.btn_menu);
		m_btnSave.setVisibility(View.INVISIBLE);
		
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		
		// Both arrays are read by the same index when a reply is parsed, so the option array must
		// be at least as long as the label array.
		m_arrayOption = getResources().getStringArray(R.array.GetPhoneOption);
		m_arrayLabel = getResources().getStringArray(R.array.DisplayGetPhoneLabel);
		// The first request asks from offset 0. m_isRecvFinshed is reset afterwards, so the first
		// reply appends to the empty list instead of clearing it.
		getPhone(0);
		changeState(1);
		m_isRecvFinshed = false;
		
	}
	
	private void getPhone(int offset) {
		
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();

			// The value is the fixed prefix followed by the offset, so offset 0 gives
			// "S32,0,255|0"; the GetPhoneLabel array is passed along with the map.
			m_editMapLabel.put("Offset", "S32,0,255|" + offset);
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet,
					m_editMapLabel, R.array.GetPhoneLabel);
		}
	}
	
	@Override
    protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
        super.onActivityResult(nRequestCode, nResultCode, intent);
    
        // On RESULT_OK the child screen must return extras. PARA is shown in the row and stored in
        // m_mapLabel, while PARA_SAVE is the value sent to the device; any other result code
        // changes nothing.
        if (nResultCode == RESULT_OK) {
            String strPara = intent.getExtras().getString("PARA");
            String strParaSave = intent.getExtras().getString("PARA_SAVE");
            Log.d(TAG, "strPara = " + strPara);
            HashMap<String, String> mapLabel;
        
            // nRequestCode is the row position passed to startActivityForResult, so it indexes
            // m_listStructXmlParam directly.
            m_listStructXmlParam.get(nRequestCode).setXmlVal(strPara);
            m_mapLabel.put(m_listStructXmlParam.get(nRequestCode).getXmlLabel(), strPara);
            m_simpleTextAdapter.notifyDataSetChanged();
    
            // The RepeatCnt row sends Type "TYP,F|0" with the new count. Every other row is
            // treated as a Tel row and sends Type "TYP,L|1", its Pos and the number, with the
            // String[] naming the keys in the map.
            if (m_listStructXmlParam.get(nRequestCode).getXmlLabel().equals("RepeatCnt")) {
                mapLabel = new HashMap<String, String>();
                mapLabel.put("Type", "TYP,F|0");
                mapLabel.put("RepeatCnt", strParaSave);
        
                NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelSet,
                        mapLabel, new String[] { "Type", "RepeatCnt" });
                // The spinner and timeout cover the SetPhone request. Its reply stops them and
                // shows a toast, but the list is not reloaded.
                changeState(1);
            } else {
                mapLabel = new HashMap<String, String>();
                mapLabel.put("Type", "TYP,L|1");
                // Pos is the loop index stored while parsing, not the list row. Rows without a Tel
                // value are skipped, so the two can differ.
                mapLabel.put("Pos", "S32,0,255|" + m_listStructXmlParam.get(nRequestCode).getSelPosition());
                mapLabel.put("Tel", strParaSave);
        
                NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelSet,
                        mapLabel, new String[] { "Type", "Pos", "Tel" });
                changeState(1);
            }
        }
    }
	
	/**
	 * Status 0 stops the timer and the animation and hides the spinner. Status 1 starts them only
	 * when not already loading, so a second call during a load keeps the first timeout instead of
	 * restarting it. Other values do nothing.
	 */
	private void changeState(int status) {
		switch (status) {
		case 0:
			m_state = 0;
			if (m_timer != null) {
				m_timer.cancel();
			}
			if (m_timer != null) {
				m_timer.cancel();
			}

			m_animLoad.stop();
			m_ivLoadingView.setVisibility(View.INVISIBLE);
			break;
		case 1:
			if (m_state != 1) {
				m_state = 1;
				m_ivLoadingView.setVisibility(View.VISIBLE);
				m_animLoad.start();
				// 设置超时
				m_timer = new Timer();
				// The task runs on the Timer's own thread, so it only posts message 12287 to
				// m_handler, which does the UI work. The m_state check skips the post if a reply
				// has already set the state back to 0.
				m_task = new TimerTask() {

					@Override
					public void run() {
						if (m_state == 1) {
							m_handler.sendEmptyMessage(12287);
						}
					}
				};

				// This is a one-shot timeout of 15000 ms, 15 seconds after loading starts.
				m_timer.schedule(m_task, 15000);
			}
			break;
		default:
			break;
		}
	}
    
    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
            // Once onDestroy has set m_bIsDestroy, late replies and timeouts are dropped before
            // any view or toast is touched.
            if (m_bIsDestroy) {
                return false;
            }
            switch (msg.what) {
            // The reply carries a StructDocument in msg.obj. Loading stops whatever the content,
            // and then the document's label selects GetPhone or SetPhone handling.
            case 4660: {
                changeState(0);
                StructDocument stDocument = (StructDocument) msg.obj;
                // 检查Xml是否正确
        
                if (stDocument.getLabel() != null) {
                    // 获取config信息
                    if (stDocument.getLabel() != null && stDocument.getLabel().equals(m_strThirdLabelGet)) {
                        // As used below, the parsed data holds a list of entries, each a label
                        // map, plus one top-level label map.
                        mMuxData = XmlDevice.parseMuxDataFour(stDocument.getDocument(), m_strSecondLabel,
                                m_strThirdLabelGet);
            		
            		if (m_isRecvFinshed) {
            			m_listStructXmlParam.clear();
            		}
            		
                        if (mMuxData.getMuxList() != null) {
                            StructMuxList stTmpList = mMuxData.getMuxList();
                            // Each entry with a non-null Tel becomes a row numbered from its entry
                            // index; for example, i = 2 gives the phone label followed by "3:".
                            // The entry index is kept as the selection position that later becomes
                            // Pos.
                            for (int i = 0; i < stTmpList.getLabelData().size(); i++) {
                            	HashMap<String, String> m_mapLabel = stTmpList.getLabelData().get(i);
                            	StructXmlParam structEditItem = new StructXmlParam();
                            	if (m_mapLabel.containsKey("Tel") && m_mapLabel.get("Tel") != null) {
                            		structEditItem.setXmlVal(m_mapLabel.get("Tel"));
                            		structEditItem.setXmlOptionName(getString(R.string.phone_telnum) + (i + 1) + ":");
                                	structEditItem.setSelPosition(i);
                                	structEditItem.setXmlLabel("Tel");
                                	m_listStructXmlParam.add(structEditItem);
                            	}
                            }
                            
                            
                            if (mMuxData.getMapLabel() != null) {
                                m_mapLabel = mMuxData.getMapLabel();
                        		// The extra settings rows are added after the phone rows, and only
                        		// when getLabelResult of the top-level Err value equals "00". Each
                        		// display label present with a non-null value becomes a row titled
                        		// by the option at the same index.
                        		if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {
                        			for (int i = 0; i < m_arrayLabel.length; i++) {
                                	if (m_mapLabel.containsKey(m_arrayLabel[i]) && m_mapLabel.get(m_arrayLabel[i]) != null) {
                	            		StructXmlParam structEditItem = new StructXmlParam();
                	            		structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
                	                	structEditItem.setXmlOptionName(m_arrayOption[i]);
                	                	structEditItem.setXmlLabel(m_arrayLabel[i]);
                	                	m_listStructXmlParam.add(structEditItem);
                                	}
                        		}
                        		}
                        		
                            }
                            
                            m_simpleTextAdapter.notifyDataSetChanged();
                            m_isRecvFinshed = true;
                        } else {
                            // With no entry list, the rows and m_isRecvFinshed stay as they were,
                            // and the save button stays hidden.
                            m_btnSave.setVisibility(View.INVISIBLE);
                        }
                    
                    } else if (stDocument.getLabel() != null && stDocument.getLabel().equals(m_strThirdLabelSet)) {
                    	
                    	// A SetPhone reply only reports the result: the same Err check as above
                    	// selects the success or failure toast. The row already shows the new
                    	// value from onActivityResult whatever the outcome.
                    	HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                    	if(XmlDevice.getLabelResult(mapLabel.get("Err")) != null && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00"))
                    		UiUtil.showToastTips(R.string.all_ctrl_success);
                    	else
                    		UiUtil.showToastTips(R.string.all_ctrl_fail);
                    }
                }
                break;
            }
            // The timeout task sends this when no reply has stopped loading within 15 seconds.
            case 12287: {
                changeState(0);
                UiUtil.showToastTips(R.string.all_network_timeout);
            
                break;
            }
            default:
                // Any other message code is only logged.
                Log.e(TAG, "CMD = " + msg.what);
                break;
            }
            return false;
        }
    });

	@Override
	protected void onDestroy() {
		// The flag is set before the timer is cancelled, so a timeout message that is already
		// queued is ignored by the handler.
		m_bIsDestroy = true;
		if (m_timer != null) {
			m_timer.cancel();
		}
		super.onDestroy();
    
    }

}
