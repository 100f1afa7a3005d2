/*
 * An Android activity that shows one day's system log records from a device and fetches them a
 * page at a time through the NetManageAll singleton. onLoad and the date dialog's OK button send
 * GetLog requests with m_handler as the reply target, and the handler parses each reply with
 * processXmlForLogs. The handler appends each page to m_stLogEvent and then pushes the list to the
 * adapter. m_s32Pending and m_s32Discard together drop replies that were still in flight when the
 * user picked another date. m_reqCnt lets one page of a fresh load trigger a single automatic
 * follow-up request.
 */
package com.ixlalia;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.adapter.AdapterLogXml;
import com.seldeto.manage.NetManageAll;
import com.tech.custom.pullableview.PullableLoadMoreListView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructLogEvent;
import com.tech.struct.StructMuxData;
import com.tech.struct.StructMuxList;
import com.tech.xml.XmlDevice;
import com.util.WheelUtil;

import java.util.Calendar;
import java.util.HashMap;

public class MaLogSystemActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener {
	
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();

	private WheelUtil m_wheelUtil;
	private Dialog m_winDialog;
	
	/**
	 * Passed as the target of every GetLog request; onCreate takes it from the IT_DID extra in the
	 * multi-device version and from MaApplication.getLoginDid() otherwise.
	 */
	private String m_strDid;
	
	private PullableLoadMoreListView m_lvSettingLog;
	private AdapterLogXml m_logAdapter;
	
	/**
	 * Set to 2 in onCreate; any reply whose parsed type differs from this is handed to
	 * MaLogMainTabActivity instead of being shown here.
	 */
	private int m_logType;
	/**
	 * Start and end of the chosen day, formatted as year, two-digit month and day, then 00.00.00
	 * for the start or 23.59.59 for the end.
	 */
	private String m_strTimeS;
	private String m_strTimeE;
	
	/**
	 * One map is reused for every request, so it is cleared and refilled each time before
	 * ReqSimpleSet.
	 */
	private HashMap<String, String> m_mapLabel = new HashMap<String, String>();

	/**
	 * Holds the records gathered across all pages for the current day; total and offset are
	 * overwritten by each new reply.
	 */
	private StructLogEvent m_stLogEvent;
	private boolean m_isLoading;//数据加载标志
	/**
	 * Counts automatic follow-up requests since the last reset; the handler issues one only while
	 * this is below 1.
	 */
	private int m_reqCnt;
	/**
	 * Stays false until onLoad sends its first request; after that, onLoad asks for more only when
	 * nothing is loading and the list is shorter than the total.
	 */
	private boolean m_isFirstLoad;
	/**
	 * 已发出但尚未收到回复的日志请求数
	 */
	private int m_s32Pending;
	/**
	 * 需要丢弃的旧日期请求回复数
	 */
	private int m_s32Discard;
	
	Handler m_handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message message) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(message.what));
			
			switch (message.what) {
			case 4660: {
				
				StructDocument stDocument = (StructDocument) message.obj;
				
				if (stDocument.getLabel() != null) {
					Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
				
					if (stDocument.getLabel().equals("GetLog")) {
						StructLogEvent stLogEvent = processXmlForLogs(stDocument);
						if (stLogEvent != null && stLogEvent.getLogType() != m_logType) {
							MaLogMainTabActivity.handOn(MaLogSystemActivity.this, stLogEvent.getLogType(), message);
							break;
						}
						// Every reply of this log type settles one pending request. While
						// m_s32Discard is above zero, the reply belongs to an earlier date and is
						// dropped before the list is touched. Example: with two requests pending
						// at a date change, discard becomes 2 and pending becomes 3, so the first
						// two replies are skipped.
						if (m_s32Pending > 0) {
							--m_s32Pending;
						}
						if (m_s32Discard > 0) {
							--m_s32Discard;
							break;
						}
					
						// A null result means the reply could not be parsed as log data, so
						// loading is stopped rather than left spinning.
						if (null == stLogEvent) {
							Toast.makeText(MaLogSystemActivity.this, getString(R.string.device_refresh_fail), Toast.LENGTH_SHORT).show();
							m_lvSettingLog.finishAllLoading();
						} else {
							m_stLogEvent.getM_list().addAll(stLogEvent.getM_list());
							m_stLogEvent.setTotal(stLogEvent.getTotal());//总共记录数
							m_stLogEvent.setOffset(stLogEvent.getOffset());//偏移量
							
							// On a fresh load with records still missing, the next page is
							// requested at once, using the current list size as the offset, and
							// the adapter is not refreshed yet. Example: total 50 and a first page
							// of 20 gives offset 20; m_reqCnt is then 1, so the next reply is
							// displayed even if the list holds 40.
							if ((m_reqCnt < 1) && (m_stLogEvent.getM_list().size() < m_stLogEvent.getTotal())) {
								if (m_mapLabel != null) {
									m_mapLabel.clear();
									m_mapLabel.put("TimeS", "DTA,19|" + m_strTimeS);
									m_mapLabel.put("TimeE", "DTA,19|" + m_strTimeE);
									m_mapLabel.put("Type", "TYP,SYSTEM|2");
									m_mapLabel.put("Offset", "S32,0,65535|" + m_stLogEvent.getM_list().size());
									NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "GetLog", m_mapLabel, R.array.GetLogLabel);
									++m_s32Pending;
								}
								
								m_reqCnt++;
								m_isLoading = true;
								
								break;
							}
							
							m_logAdapter.updateData(m_stLogEvent.getM_list());
							m_logAdapter.notifyDataSetChanged();
							m_lvSettingLog.finishLoading();
							
							m_isLoading = false;
							
							// Once the list holds the reported total, finishAllLoading stops the
							// list from asking for more.
							if (m_stLogEvent.getTotal() <= m_stLogEvent.getM_list().size())
								m_lvSettingLog.finishAllLoading();
						}
					}
				}
				
				break;
			}
			default:
				Log.e(TAG, "CMD = " + message.what);
				break;
			}
			
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		Intent intent = getIntent();
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			m_strDid = intent.getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}
		
		setContentView(R.layout.activity_ma_log_pullable_listview);
		setBaseTitle(R.string.title_log);
		
		changeBackground(R.drawable.replay_search);
		
		m_lvSettingLog = (PullableLoadMoreListView) findViewById(R.id.lv_list);
		
		m_logAdapter = new AdapterLogXml(this, null, 2);
		int devType = NetManageAll.getSingleton().getDevType();
		// Zone display is turned off only for device type 0 under the VERSION_KOREA build type.
		if ((devType == 0) && (MaApplication.getVersionType() == MaApplication.VERSION_KOREA)) {
			m_logAdapter.setIsDisplayZone(false);
		} else {
			m_logAdapter.setIsDisplayZone(true);
		}
		m_lvSettingLog.setAdapter(m_logAdapter);
		
		m_lvSettingLog.setOnLoadListener(this);
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Replies are stopped from reaching this activity's handler before it closes.
				NetManageAll.getSingleton().registerHandler(null);
				
				m_bIsActivityFinished = true;
				
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		
		findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_winDialog.show();
			}
		});

		// The date dialog is built once here and reused; the menu button only shows it.
		View time = getLayoutInflater().inflate(R.layout.dialog_time, null);
		
        m_wheelUtil = new WheelUtil(time);
        m_wheelUtil.initDateTimePicker();
        
        Button btnOk = (Button) time.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				m_winDialog.dismiss();
                
				m_strTimeS = String.format("%d.%02d.%02d.00.00.00", m_wheelUtil.getYear(), m_wheelUtil.getMonth(), m_wheelUtil.getDay());
				m_strTimeE = String.format("%d.%02d.%02d.23.59.59", m_wheelUtil.getYear(), m_wheelUtil.getMonth(), m_wheelUtil.getDay());
				
				if (m_mapLabel != null) {
					m_mapLabel.clear();
					m_mapLabel.put("TimeS", "DTA,19|" + m_strTimeS);
					m_mapLabel.put("TimeE", "DTA,19|" + m_strTimeE);
					m_mapLabel.put("Type", "TYP,SYSTEM|2");
					m_mapLabel.put("Offset", "S32,0,65535|0");
					// Replies still pending for the previous date are dropped when they arrive.
					m_s32Discard = m_s32Pending;
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "GetLog", m_mapLabel, R.array.GetLogLabel);
					++m_s32Pending;
	            }
				
				// The old day's records are cleared and m_reqCnt is reset, so the new day gets its
				// own single automatic follow-up request.
				m_stLogEvent.getM_list().clear();
	        	m_logAdapter.notifyDataSetChanged();
	            
	            m_isLoading = true;
	            m_lvSettingLog.InitFooterView();
	            
	            m_reqCnt = 0;
			}
		});
        
        Button btnNo = (Button) time.findViewById(R.id.btn_no);
        btnNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_winDialog.dismiss();
			}
		});
		
        m_winDialog = new Dialog(this, R.style.myDialogTheme);
        m_winDialog.setContentView(time);
        
        // The default day is today; Calendar.MONTH counts from zero, hence the +1.
        Calendar calendar=Calendar.getInstance();
        int year=calendar.get(Calendar.YEAR);
        int monthOfYear=calendar.get(Calendar.MONTH)+1;
        int dayOfMonth=calendar.get(Calendar.DAY_OF_MONTH);
        
        m_strTimeS = String.format("%d.%02d.%02d.00.00.00", year, monthOfYear, dayOfMonth);
		m_strTimeE = String.format("%d.%02d.%02d.23.59.59", year, monthOfYear, dayOfMonth);
		
		// No request is sent here; the first GetLog request comes from onLoad, which sees
		// m_isFirstLoad still false.
		m_stLogEvent = new StructLogEvent();
		m_isLoading = true;
		m_reqCnt = 0;
		m_isFirstLoad = false;
        
		m_logType = 2;
	}

	@Override
	public void onLoad(PullableLoadMoreListView pullToRefreshView) {
		
		// The decision is posted with a 1 ms delay to a new Handler on the current thread, so it
		// runs after this callback returns.
		new Handler() {
			
			public void handleMessage(Message msg) {
				// After the first load, a request in flight only puts the list footer into state
				// 1. A fully loaded list just ends the loading animation. In every other case the
				// next page is requested at the current list size.
				if (m_isFirstLoad && ((m_isLoading) || (m_stLogEvent.getM_list().size() >= m_stLogEvent.getTotal()))) {
					if (m_isLoading) {
						m_lvSettingLog.changeState(1);
					} else {
						m_lvSettingLog.finishLoading();
						m_isLoading = false;
					}
				} else {
					if (m_mapLabel != null) {
						m_mapLabel.clear();
						m_mapLabel.put("TimeS", "DTA,19|" + m_strTimeS);
						m_mapLabel.put("TimeE", "DTA,19|" + m_strTimeE);
						m_mapLabel.put("Type", "TYP,SYSTEM|2");
						m_mapLabel.put("Offset", "S32,0,65535|" + m_stLogEvent.getM_list().size());
						NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "GetLog", m_mapLabel, R.array.GetLogLabel);
						++m_s32Pending;
					}
					
					m_isLoading = true;
					
					m_reqCnt = 0;
					m_isFirstLoad = true;
				}
			};

			
		}.sendEmptyMessageDelayed(0, 1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDownCompleted = false;
		
		// Only the first back press, not a repeat, closes the activity with the slide animation.
		// Every other key returns false without reaching the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            
			isKeyDownCompleted = true;
        }
		
		return isKeyDownCompleted;
	}
	
	private StructLogEvent processXmlForLogs(StructDocument p_stDocument) {
		StructLogEvent stLogEvent = null;
		
		// A null result from parseMuxDataFour for Client/GetLog means the reply is not usable, and
		// the caller treats that as a failed refresh.
		StructMuxData stMuxData = XmlDevice.parseMuxDataFour(p_stDocument.getDocument(), "Client", "GetLog");
		
		if (null == stMuxData)
			return null;
		
		stLogEvent = new StructLogEvent();
		
		// Total, Offset and Type come from the reply header; a key that is missing leaves the
		// StructLogEvent default in place.
		if (stMuxData.getMapLabel() != null) {
			HashMap<String, String> hmData = stMuxData.getMapLabel();
			
			if (hmData.containsKey("Total") && (hmData.get("Total") != null)) {
				int total = XmlDevice.getS32Value(hmData.get("Total"));
				stLogEvent.setTotal(total);
			}
			
			if (hmData.containsKey("Offset") && (hmData.get("Offset") != null)) {
				int offset = XmlDevice.getS32Value(hmData.get("Offset"));
				stLogEvent.setOffset(offset);
			}
			
			if (hmData.containsKey("Type") && (hmData.get("Type") != null)) {
				int type = XmlDevice.getS32Value(hmData.get("Type"));
				stLogEvent.setLogType(type);
			}
			
			if (hmData.containsKey("Ln") && (hmData.get("Ln") != null)) {
				XmlDevice.getS32Value(hmData.get("Ln"));
			}
		}
		
		if (stMuxData.getMuxList() != null) {
			StructMuxList stMuxList = stMuxData.getMuxList();
			for (int i = 0; i < stMuxList.getLabelData().size(); i++) {
				String time = null;
				String cid = null;
				int num = 0;
				int optCode = 0;
				int optType = 0;
				String operator = null;
				int event = 0;
				HashMap<String, String> mapLabel = stMuxList.getLabelData().get(i);
				
				// Each non-null row becomes one log entry. Missing text fields stay null and
				// missing numeric fields stay 0, while null row maps are skipped entirely.
				if (mapLabel != null) {
					if (mapLabel.containsKey("Time") && (mapLabel.get("Time") != null)) {
						time = XmlDevice.getStrResult(mapLabel.get("Time"));
					}
					
					if (mapLabel.containsKey("Cid") && (mapLabel.get("Cid") != null)) {
						cid = XmlDevice.getStrResult(mapLabel.get("Cid"));
					}
					
					if (mapLabel.containsKey("Num") && (mapLabel.get("Num") != null)) {
						num = XmlDevice.getS32Value(mapLabel.get("Num"));
					}
					
					if (mapLabel.containsKey("OptCode") && (mapLabel.get("OptCode") != null)) {
						optCode = XmlDevice.getS32Value(mapLabel.get("OptCode"));
					}
					
					if (mapLabel.containsKey("OptType") && (mapLabel.get("OptType") != null)) {
						optType = XmlDevice.getS32Value(mapLabel.get("OptType"));
					}
					
					if (mapLabel.containsKey("Operator") && (mapLabel.get("Operator") != null)) {
						operator = XmlDevice.getStrResult(mapLabel.get("Operator"));
					}
					
					if (mapLabel.containsKey("Event") && (mapLabel.get("Event") != null)) {
						event = XmlDevice.getS32Value(mapLabel.get("Event"));
					}
					
					stLogEvent.addLog(time, cid, num, optCode, optType, operator, event, null, null);
				}
			}
		}
		
		return stLogEvent;
	}
}
