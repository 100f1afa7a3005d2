/*
 * Shows one day's device operation log in a pull-to-load list, fetching it page by page with
 * GetLog requests through the NetManageAll singleton. onCreate sets the day to today and builds a
 * date dialog. onLoad and the dialog's OK button send requests whose offset is the number of
 * entries already held. Replies come back to m_handler, which appends them to m_stLogEvent and
 * refreshes the adapter. Replies of another log type are passed to MaLogMainTabActivity, and the
 * counters m_s32Pending and m_s32Discard let replies still in flight for an earlier date be
 * dropped after the user picks a new day.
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

public class MaLogOperationActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	
	private PullableLoadMoreListView m_lvSettingLog;
	private AdapterLogXml m_logAdapter;
	private Dialog m_winDialog;
	private WheelUtil m_wheelUtil;
	private String m_strDid;
	private String m_strTimeS;
	private String m_strTimeE;
	/**
	 * Counts follow-up pages that m_handler requested on its own since the last request from
	 * onLoad or the date dialog; both reset it to 0, so each of those requests chains at most one
	 * extra page before the list is shown.
	 */
	private int m_reqCnt;
	/**
	 * True while a request is outstanding; onLoad checks it so it does not send a second request
	 * for the same page.
	 */
	private boolean m_isLoading;
	/**
	 * False until onLoad has sent its first request, so the first onLoad always sends one even
	 * though m_isLoading starts true.
	 */
	private boolean m_isFirstLoad;
	private StructLogEvent m_stLogEvent;
	/**
	 * Log type this screen shows; set to 1 in onCreate and compared with the Type of each reply.
	 */
	private int m_logType;
	/**
	 * 已发出但尚未收到回复的日志请求数
	 */
	private int m_s32Pending;
	/**
	 * 需要丢弃的旧日期请求回复数
	 */
	private int m_s32Discard;

	/**
	 * One request body is reused for every GetLog; each sender clears it and fills TimeS, TimeE,
	 * Type and Offset before the call.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			switch (msg.what) {
				// Only messages with what 4660 that carry a StructDocument are handled; anything
				// else is only logged.
				case 4660:
					StructDocument stDocument = (StructDocument) msg.obj;
					if (stDocument.getLabel() != null) {
						Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
						if (stDocument.getLabel().equals("GetLog")) {
							StructLogEvent stLogEvent = processXmlForLogs(stDocument);
							// A reply whose Type differs from m_logType is handed on before this
							// screen's counters are touched.
							if (stLogEvent != null && stLogEvent.getLogType() != m_logType) {
								MaLogMainTabActivity.handOn(MaLogOperationActivity.this, stLogEvent.getLogType(), msg);
								break;
							}
							if (m_s32Pending > 0) {
								--m_s32Pending;
							}
							// Drops replies for a date the user has left; the OK button sets
							// m_s32Discard to the number of requests pending at that moment.
							if (m_s32Discard > 0) {
								--m_s32Discard;
								break;
							}
							if (stLogEvent == null) {
								Toast.makeText(MaLogOperationActivity.this, getString(R.string.device_refresh_fail), Toast.LENGTH_SHORT).show();
								m_lvSettingLog.finishAllLoading();
								break;
							}
							// Entries are appended in arrival order, while Total and Offset are
							// taken from the latest reply.
							m_stLogEvent.getM_list().addAll(stLogEvent.getM_list());
							m_stLogEvent.setTotal(stLogEvent.getTotal());
							m_stLogEvent.setOffset(stLogEvent.getOffset());
							
							// Example: with Total 50 and a first reply of 20 entries while
							// m_reqCnt is 0, a second request goes out with Offset 20 and m_reqCnt
							// becomes 1. When that reply lands, the list is shown whatever its
							// size, and further pages wait for the next onLoad.
							if (m_reqCnt < 1 && m_stLogEvent.getM_list().size() < m_stLogEvent.getTotal()) {
								if (m_editMapLabel != null) {
									m_editMapLabel.clear();
									m_editMapLabel.put("TimeS", "DTA,19|" + m_strTimeS);
									m_editMapLabel.put("TimeE", "DTA,19|" + m_strTimeE);
									m_editMapLabel.put("Type", "TYP,CTRL|" + 1);
									m_editMapLabel.put("Offset", "S32,0,65535|" + m_stLogEvent.getM_list().size());
									NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "GetLog", m_editMapLabel, R.array.GetLogLabel);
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
							
							// Once every entry has arrived the footer is closed with
							// finishAllLoading; onLoad also stops requesting once the size reaches
							// Total.
							if (m_stLogEvent.getTotal() == m_stLogEvent.getM_list().size()) {
								m_lvSettingLog.finishAllLoading();
							}
						}
					}
					break;
				default:
					Log.e(TAG, "CMD = " + msg.what);
					break;
			}
			return false;
		}
	});
		

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//设置状态栏透明
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
		
		Intent intent = getIntent();
		// Multi-device builds take the device id from the launching intent; other builds use the
		// logged-in device.
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			m_strDid = intent.getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}

		setContentView(R.layout.activity_ma_log_pullable_listview);
		setBaseTitle(R.string.title_log);
		
		changeBackground(R.drawable.replay_search);
		
		m_lvSettingLog = (PullableLoadMoreListView) findViewById(R.id.lv_list);
		m_logAdapter = new AdapterLogXml(this, null, 1);
		int s32DevType = NetManageAll.getSingleton().getDevType();
		// The zone column is hidden only for device type 0 in the Korea build.
		if (s32DevType == 0 && MaApplication.getVersionType() == MaApplication.VERSION_KOREA) {
			m_logAdapter.setIsDisplayZone(false);
		} else {
			m_logAdapter.setIsDisplayZone(true);
		}
		m_lvSettingLog.setAdapter(m_logAdapter);
		m_lvSettingLog.setOnLoadListener(this);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unregisters the network handler before the screen finishes.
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

		//初始化设置时间对话框
		View winView = getLayoutInflater().inflate(R.layout.dialog_time, null);
		m_wheelUtil = new WheelUtil(winView);
		m_wheelUtil.initDateTimePicker();
		Button btnOk = (Button) winView.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_winDialog.dismiss();
				
				// The chosen day runs from 00.00.00 to 23.59.59 in the same dotted format that
				// onCreate uses.
				m_strTimeS = String.format("%d.%02d.%02d.00.00.00", m_wheelUtil.getYear(), m_wheelUtil.getMonth(), m_wheelUtil.getDay());
				m_strTimeE = String.format("%d.%02d.%02d.23.59.59", m_wheelUtil.getYear(), m_wheelUtil.getMonth(), m_wheelUtil.getDay());
						
				if (m_editMapLabel != null) {
					m_editMapLabel.clear();
					m_editMapLabel.put("TimeS", "DTA,19|" + m_strTimeS);
					m_editMapLabel.put("TimeE", "DTA,19|" + m_strTimeE);
					m_editMapLabel.put("Type", "TYP,CTRL|" + 1);
					m_editMapLabel.put("Offset", "S32,0,65535|" + 0);
					// Replies still pending for the previous date are dropped when they arrive.
					m_s32Discard = m_s32Pending;
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "GetLog", m_editMapLabel, R.array.GetLogLabel);
					// Counted after the snapshot above, so the new request itself is not
					// discarded. For example, with two old replies outstanding, m_s32Discard
					// becomes 2 and m_s32Pending becomes 3.
					++m_s32Pending;
				}
				
				// Entries for the old date are cleared at once and m_reqCnt is reset, so the new
				// day's first reply starts a fresh batch that may chain one more page.
				m_stLogEvent.getM_list().clear();
				m_logAdapter.notifyDataSetChanged();
				m_isLoading = true;
				m_lvSettingLog.InitFooterView();
				m_reqCnt = 0;
			}
		});
		
		Button btnNo = (Button) winView.findViewById(R.id.btn_no);
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_winDialog.dismiss();
			}
		});
		
		m_winDialog = new Dialog(this, R.style.myDialogTheme);
		m_winDialog.setContentView(winView);

		Calendar calendar = Calendar.getInstance();
		int s32Year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1.
		int s32Month = calendar.get(Calendar.MONTH) + 1;
		int s32Day = calendar.get(Calendar.DAY_OF_MONTH);
		m_strTimeS = String.format("%d.%02d.%02d.00.00.00", s32Year, s32Month, s32Day);
		m_strTimeE = String.format("%d.%02d.%02d.23.59.59", s32Year, s32Month, s32Day);
		
		// Starts empty, with m_isLoading true and m_isFirstLoad false. No request is sent here;
		// the first one comes from onLoad or the date dialog.
		m_stLogEvent = new StructLogEvent();
		m_isLoading = true;
		m_reqCnt = 0;
		m_isFirstLoad = false;
		m_logType = 1;
	}
	
	@Override
	public void onLoad(PullableLoadMoreListView pullableListView) {
		// The check and the request run in a message posted 1 ms later on a new Handler, not
		// inside the callback itself.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// After the first load, a pull while a request is outstanding only sets the footer
				// state to 1, and a pull with everything loaded only closes the footer. Otherwise
				// the next page is requested at an Offset equal to the number of entries held.
				if (m_isFirstLoad && (m_isLoading || m_stLogEvent.getM_list().size() >= m_stLogEvent.getTotal())) {
					if (m_isLoading) {
						m_lvSettingLog.changeState(1);
					} else {
						m_lvSettingLog.finishLoading();
						m_isLoading = false;
					}
					return;
				}

				if (m_editMapLabel != null) {
					m_editMapLabel.clear();
					m_editMapLabel.put("TimeS", "DTA,19|" + m_strTimeS);
					m_editMapLabel.put("TimeE", "DTA,19|" + m_strTimeE);
					m_editMapLabel.put("Type", "TYP,CTRL|" + 1);
					m_editMapLabel.put("Offset", "S32,0,65535|" + m_stLogEvent.getM_list().size());
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "GetLog", m_editMapLabel, R.array.GetLogLabel);
					++m_s32Pending;
				}
				
				m_isLoading = true;
				m_reqCnt = 0;
				m_isFirstLoad = true;
			}
		};
		handler.sendEmptyMessageDelayed(0, 1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first back-key event finishes the activity; repeats and other keys return
		// false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			result = true;
			return result;
		}
		return result;
	}

	//处理日志回调数据
	private StructLogEvent processXmlForLogs(StructDocument stDocument) {
		StructLogEvent stLogEvent = null;

		// Returns null when the document yields no Client/GetLog data, which m_handler reports as
		// a refresh failure.
		StructMuxData mMuxData = XmlDevice.parseMuxDataFour(stDocument.getDocument(), "Client", "GetLog");
		if (mMuxData == null) {
			return stLogEvent;
		}

		stLogEvent = new StructLogEvent();
		// Header labels that are missing or null leave the StructLogEvent defaults in place.
		if (mMuxData.getMapLabel() != null) {
			HashMap<String, String> hmData = mMuxData.getMapLabel();
			if (hmData.containsKey("Total")) {
				if (hmData.get("Total") != null) {
					int total = XmlDevice.getS32Value(hmData.get("Total"));
					stLogEvent.setTotal(total);
				}
			}
			if (hmData.containsKey("Offset")) {
				if (hmData.get("Offset") != null) {
					int offset = XmlDevice.getS32Value(hmData.get("Offset"));
					stLogEvent.setOffset(offset);
				}
			}
			if (hmData.containsKey("Type")) {
				if (hmData.get("Type") != null) {
					int type = XmlDevice.getS32Value(hmData.get("Type"));
					stLogEvent.setLogType(type);
				}
			}
			if (hmData.containsKey("Ln")) {
				if (hmData.get("Ln") != null) {
					XmlDevice.getS32Value(hmData.get("Ln"));
				}
			}
		}
		if (mMuxData.getMuxList() != null) {
			StructMuxList stTmpList = mMuxData.getMuxList();
			for (int i = 0; i < stTmpList.getLabelData().size(); i++) {
				String time = null;
				String cid = null;
				int num = 0;
				int optCode = 0;
				int optType = 0;
				String operator = null;
				int event = 0;
				// Each row map becomes one log entry, with absent fields left as null or 0; a null
				// row map adds nothing.
				HashMap<String, String> m_mapLabel = stTmpList.getLabelData().get(i);
				if (m_mapLabel != null) {
					if (m_mapLabel.containsKey("Time")) {
						if (m_mapLabel.get("Time") != null) {
							time = XmlDevice.getStrResult(m_mapLabel.get("Time"));
						}
					}
					if (m_mapLabel.containsKey("Cid")) {
						if (m_mapLabel.get("Cid") != null) {
							cid = XmlDevice.getStrResult(m_mapLabel.get("Cid"));
						}
					}
					if (m_mapLabel.containsKey("Num")) {
						if (m_mapLabel.get("Num") != null) {
							num = XmlDevice.getS32Value(m_mapLabel.get("Num"));
						}
					}
					if (m_mapLabel.containsKey("OptCode")) {
						if (m_mapLabel.get("OptCode") != null) {
							optCode = XmlDevice.getS32Value(m_mapLabel.get("OptCode"));
						}
					}
					if (m_mapLabel.containsKey("OptType")) {
						if (m_mapLabel.get("OptType") != null) {
							optType = XmlDevice.getS32Value(m_mapLabel.get("OptType"));
						}
					}
					if (m_mapLabel.containsKey("Operator")) {
						if (m_mapLabel.get("Operator") != null) {
							operator = XmlDevice.getStrResult(m_mapLabel.get("Operator"));
						}
					}
					if (m_mapLabel.containsKey("Event")) {
						if (m_mapLabel.get("Event") != null) {
							event = XmlDevice.getS32Value(m_mapLabel.get("Event"));
						}
					}

					// The last two arguments are always passed as null here.
					stLogEvent.addLog(time, cid, num, optCode, optType, operator, event, null, null);
				}
			}
		}

		return stLogEvent;
	}
 
}
