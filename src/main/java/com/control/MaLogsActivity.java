/*
 * Shows a device's log entries for one calendar day as a list that loads more entries when pulled,
 * and lets the user pick a different day. Each page is fetched with a GetLog request through
 * NetManageAll, and the answer comes back to m_handler. The handler parses it with
 * processXmlForLogs, appends the entries to m_stLogEvent and then updates the adapter. Choosing a
 * new day clears the list and restarts at offset 0. Answers to requests sent before that reset are
 * counted in m_pendingReq and m_staleReq and dropped.
 */
package com.control;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.adapter.AdapterLogXml;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.custom.pullableview.PullableLoadMoreListView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructLogEvent;
import com.tech.struct.StructMuxData;
import com.tech.struct.StructMuxList;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;
import com.util.WheelUtil;

import java.util.Calendar;
import java.util.HashMap;

public class MaLogsActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener{
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	
	/**
	 * The device ID and the start and end times of the selected day. Every GetLog request is built
	 * from these three values.
	 */
	private String m_strDid;
	private String m_strTimeS;
	private String m_strTimeE;
	
	private int m_logType;
	
	/**
	 * Holds every entry received so far for the selected day, plus the device-reported total. Its
	 * list size is used as the offset of the next page.
	 */
	private StructLogEvent 					m_stLogEvent;
	private PullableLoadMoreListView 		m_lvSettingLog;
	private AdapterLogXml m_logAdapter;
	private HashMap<String, String> 		m_editMapLabel = new HashMap<String, String>();

	private Context m_context;
	
	/**
	 * Counts the follow-up requests chained inside one load. The handler allows only one, so a
	 * single load fetches at most two pages.
	 */
	private int m_reqCnt; //重新加载用
	private boolean m_isLoading; //是否正在加载
	/**
	 * Stays false until onLoad has sent its first request. Until then, onLoad always sends a
	 * request, even while m_isLoading is true.
	 */
	private boolean m_isFirstLoad;//重新加载用
	private Dialog m_winDialog; //时间选择对话框
	private WheelUtil m_wheelUtil; //时间选择wheel控件
	/**
	 * Together these two counters let the handler drop answers for an old day. When a new day is
	 * chosen, every request still in flight is marked stale, and that many later GetLog answers
	 * are discarded.
	 */
	private int m_pendingReq; //已发出但未返回的请求数
	private int m_staleReq; //需丢弃的旧日期请求返回数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		
		// A multi-device build takes the device ID from the launching Intent; any other build uses
		// the logged-in device.
		if( MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV )
		{
			m_strDid = intent.getStringExtra("IT_DID");// 设备DID
		}
		else
		{
			m_strDid = MaApplication.getLoginDid();// 设备DID
		}

		setContentView(R.layout.activity_ma_log_pullable_listview);
		
		m_lvSettingLog = (PullableLoadMoreListView) findViewById(R.id.lv_list);
		
		//[*]准备适配
		m_logAdapter = new AdapterLogXml(this,null,3);
		
		//[*]区分设备类型，决定是否显示防区
		int deviceTypeTmp = NetManageAll.getSingleton().getDevType();
		// The zone column is hidden only when the device type is 0 and the build is the
		// VERSION_KOREA type.
		if(deviceTypeTmp == 0 && MaApplication.getVersionType() == MaApplication.VERSION_KOREA)
		{
			m_logAdapter.setIsDisplayZone(false);
		}
		else
		{
			m_logAdapter.setIsDisplayZone(true);
		}
		
		m_lvSettingLog.setAdapter(m_logAdapter);
		// The list calls onLoad whenever it wants more rows, and that is how the first page is
		// fetched.
		m_lvSettingLog.setOnLoadListener(this);
		
		//[*]返回
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Unregisters the network handler before finishing, so no further answers are
				// delivered to this screen.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		
		//时间选择
		findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The dialog is built later in onCreate, but clicks are only dispatched after
				// onCreate returns, so it exists by then.
				m_winDialog.show();	
			}
		});
		
		LayoutInflater utilInflater = getLayoutInflater();
		final View vim = utilInflater.inflate(R.layout.dialog_time, null);
		
		m_wheelUtil = new WheelUtil(vim);
		m_wheelUtil.initDateTimePicker();
		
		Button btnOK = (Button) vim.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				m_winDialog.dismiss();	
				
				// Builds the whole picked day as "year.MM.dd.HH.mm.ss" with zero padding. For
				// example, month 3 and day 7 give ".03.07.00.00.00" through ".03.07.23.59.59".
				m_strTimeS = String.format("%d.%02d.%02d.00.00.00", m_wheelUtil.getYear(), m_wheelUtil.getMonth(), m_wheelUtil.getDay());
				m_strTimeE = String.format("%d.%02d.%02d.23.59.59", m_wheelUtil.getYear(), m_wheelUtil.getMonth(), m_wheelUtil.getDay());
				
				if( m_editMapLabel != null )
				{
					m_editMapLabel.clear();
					m_editMapLabel.put("TimeS", "DTA,19|" + m_strTimeS);
					m_editMapLabel.put("TimeE", "DTA,19|" + m_strTimeE);
					m_editMapLabel.put("Type", "TYP,ALL|3");
					m_editMapLabel.put("Offset", "S32,0,65535|0");
					// Any request sent before this point, including follow-ups, is marked stale.
					// Example: with one request in flight, m_staleReq becomes 1 and m_pendingReq
					// becomes 2, so the first answer is dropped and the second is shown.
					m_staleReq = m_pendingReq;
					m_pendingReq++;
									
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "GetLog", m_editMapLabel, R.array.GetLogLabel);
				}
				
				m_isLoading = true;
				
				// Empties the shared list and total so that the answer to the new request starts
				// the day from offset 0.
				m_stLogEvent.getM_list().clear();
				m_logAdapter.notifyDataSetChanged();
				m_stLogEvent.setTotal(0);
				m_lvSettingLog.InitFooterView();
				m_reqCnt = 0;
			}
		});
		
		Button btnNO = (Button) vim.findViewById(R.id.btn_no);
		btnNO.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				m_winDialog.dismiss();		
				
			}
		});
		
		m_winDialog = new Dialog(this, R.style.myDialogTheme); 
		m_winDialog.setContentView(vim); 
		
		Calendar today = Calendar.getInstance();
		//返回当前的年、月、日
		int iYear = today.get(Calendar.YEAR);
		int iMonth = (today.get(Calendar.MONTH)) + 1;
		int iDay = today.get(Calendar.DAY_OF_MONTH);
		
		// Until the user picks a day, the range covers today. Calendar months are 0-based, which
		// is why 1 is added to the month above.
		m_strTimeS = String.format("%d.%02d.%02d.00.00.00", iYear, iMonth, iDay);
		m_strTimeE = String.format("%d.%02d.%02d.23.59.59", iYear, iMonth, iDay);
		
		m_stLogEvent = new StructLogEvent();
		
		// With m_isFirstLoad false, the list's first onLoad call sends the initial request.
		m_isLoading = true;
		m_reqCnt = 0;
		m_isFirstLoad = false;
		
		m_logType = 0;
	}
	
	/**
	 * Defers the decision by about 1 ms through a new Handler on the main thread. It then either
	 * ends the load indicator or asks for the next page starting at the current list size.
	 */
	@Override
	public void onLoad(PullableLoadMoreListView pullableListView) {
		
		Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				
				// After the first load, no request is sent while one is running or once every
				// reported entry is held. A running load only switches the footer state; a
				// complete list just ends the indicator.
				if(m_isFirstLoad && (m_isLoading || m_stLogEvent.getM_list().size() >= m_stLogEvent.getTotal()))
			  	 {
					 if(m_isLoading)
					 {
						 m_lvSettingLog.changeState(1);
					 }
					 else
					 {
						 m_lvSettingLog.finishLoading();
						 m_isLoading = false;
					 }
			  	 }
			  	 else
			  	 {
			  		 if( m_editMapLabel != null )
						{
							m_editMapLabel.clear();
							m_editMapLabel.put("TimeS", "DTA,19|" + m_strTimeS);
							m_editMapLabel.put("TimeE", "DTA,19|" + m_strTimeE);
							m_editMapLabel.put("Type", "TYP,ALL|3");
							// The offset is the number of entries already held. For example, 40
							// entries give "S32,0,65535|40".
							m_editMapLabel.put("Offset", "S32,0,65535|" + m_stLogEvent.getM_list().size());
											
							NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "GetLog", m_editMapLabel, R.array.GetLogLabel);
						}
			  		 
						m_isLoading = true;
						m_reqCnt = 0;
						m_isFirstLoad = true;
						m_pendingReq++;
			  	 }
			}
			
		};
		
		// The message content is ignored; only the delayed callback matters.
		handler.sendEmptyMessageDelayed(0, 1);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the first press of Back is handled: it finishes with the same slide animation and
		// consumes the key. Every other key, and every repeated press, returns false.
		if ( KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0 ) {
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Receives network answers. Only one message code is handled; all others are logged as errors.
	 */
	private Handler m_handler = new Handler( new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			
			switch( msg.what )
			{
				case 4660:
					{
						StructDocument stDocument = (StructDocument) msg.obj;
						if ( null != stDocument.getLabel() )
						{
							Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
							
							if ( stDocument.getLabel().equals("GetLog") )
							{
								// Every GetLog answer lowers the in-flight count, including stale
								// ones, so the two counters stay consistent.
								if( m_pendingReq > 0 )
								{
									m_pendingReq--;
								}
								if( m_staleReq > 0 )
								{
									//旧日期请求的返回，丢弃
									m_staleReq--;
									break;
								}
								// A null result means the reply could not be parsed. The list then
								// stops offering more loads, and the entries already held are
								// kept.
								StructLogEvent stLogEvent = processXmlForLogs(stDocument);
								if( stLogEvent == null )
								{
									UiUtil.showToastTips( R.string.device_refresh_fail );
									//取消加载
									m_lvSettingLog.finishAllLoading();
								}
								else
								{
									m_stLogEvent.getM_list().addAll(stLogEvent.getM_list());
									m_stLogEvent.setTotal(stLogEvent.getTotal());
									m_stLogEvent.setOffset(stLogEvent.getOffset());
									
									//判断是否连续请求
									if(m_reqCnt < 1 && m_stLogEvent.getM_list().size() < m_stLogEvent.getTotal())
									{
										if( m_editMapLabel != null )
										{
											m_editMapLabel.clear();
											m_editMapLabel.put("TimeS", "DTA,19|" + m_strTimeS);
											m_editMapLabel.put("TimeE", "DTA,19|" + m_strTimeE);
											m_editMapLabel.put("Type", "TYP,ALL|3");
											m_editMapLabel.put("Offset", "S32,0,65535|" + m_stLogEvent.getM_list().size());
															
                                            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "GetLog", m_editMapLabel, R.array.GetLogLabel);
										}
										
										m_reqCnt++;
										m_pendingReq++;
										m_isLoading = true;
									}
									else
									{
										//更新成功
										m_logAdapter.updateData(m_stLogEvent.getM_list());
										m_logAdapter.notifyDataSetChanged();
										
										m_lvSettingLog.finishLoading();
										m_isLoading = false;
										
										// Once the held count reaches the reported total, the
										// footer stops offering further loads.
										if(m_stLogEvent.getTotal() <= m_stLogEvent.getM_list().size())
										{
											m_lvSettingLog.finishAllLoading();
										}
									}
								}
							}
						}
					}
					break;

				default : 
					{
						Log.e(TAG, "CMD = " + msg.what);
					}
					break;
			}
			
			return false;
		}
	});
	
	/**
	 * Turns one GetLog reply into a StructLogEvent, or returns null if the Mux data cannot be
	 * parsed. Header values are set only when present. Each non-null row becomes one log entry,
	 * with null for missing text fields and 0 for missing numbers.
	 */
	private StructLogEvent processXmlForLogs( StructDocument stDocument )
	{
		// 解析Mux数据
		StructMuxData m_stMuxData = XmlDevice.parseMuxDataFour(
				stDocument.getDocument(), "Client", "GetLog");
		
		if( null == m_stMuxData )
		{
			return null;
		}
		
		StructLogEvent stLogEvent = new StructLogEvent();
		
		if( null != m_stMuxData.getMapLabel() )
		{
			HashMap<String, String> hmData = m_stMuxData.getMapLabel();
			if( hmData.containsKey("Total") && hmData.get("Total") != null )
			{
				int iRet = XmlDevice.getS32Value( hmData.get("Total") );
				stLogEvent.setTotal(iRet);
			}
			
			if( hmData.containsKey("Offset") && hmData.get("Offset") != null )
			{
				int iRet = XmlDevice.getS32Value( hmData.get("Offset") );
				stLogEvent.setOffset(iRet);
			}
			
			if( hmData.containsKey("Type") && hmData.get("Type") != null )
			{
				int iRet = XmlDevice.getS32Value( hmData.get("Type") );
				stLogEvent.setLogType(iRet);
			}
			
			if( hmData.containsKey("Ln") && hmData.get("Ln") != null )
			{
				XmlDevice.getS32Value( hmData.get("Ln") );
			}
		}
		
		if( null != m_stMuxData.getMuxList() )
		{
			StructMuxList stTmpList = m_stMuxData.getMuxList();
			// Rows are added in the order they appear in the reply.
			for( int i = 0; i < stTmpList.getLabelData().size(); i++ )
			{
                String Time = null;
                String Cid = null;
                int Num=0;
                int OptCode=0;
                int OptType=0;
                String Operator =null;
                int Event=0;
                String AreaName = null;
                String DevName = null;
				
				HashMap<String, String> m_mapLabel = stTmpList.getLabelData().get(i);
				
				// A null row is skipped, so the number of entries returned can be smaller than the
				// number of rows.
				if( null != m_mapLabel )
				{
					if( m_mapLabel.containsKey("Time") && m_mapLabel.get("Time") != null )
					{
						Time = XmlDevice.getStrResult( m_mapLabel.get("Time") );
					}
					
					if( m_mapLabel.containsKey("Cid") && m_mapLabel.get("Cid") != null )
					{
						Cid = XmlDevice.getStrResult( m_mapLabel.get("Cid") );
					}
					
					if( m_mapLabel.containsKey("Num") && m_mapLabel.get("Num") != null )
					{
						Num = XmlDevice.getS32Value( m_mapLabel.get("Num") );
					}
					
					if( m_mapLabel.containsKey("DevName") && m_mapLabel.get("DevName") != null )
					{
						DevName = XmlDevice.getStrResult( m_mapLabel.get("DevName") );
					}
					
					if( m_mapLabel.containsKey("AreaName") && m_mapLabel.get("AreaName") != null )
					{
						AreaName = XmlDevice.getStrResult( m_mapLabel.get("AreaName") );
					}

					if( m_mapLabel.containsKey("OptCode") && m_mapLabel.get("OptCode") != null )
					{
						OptCode = XmlDevice.getS32Value( m_mapLabel.get("OptCode") );
					}
					
					if( m_mapLabel.containsKey("OptType") && m_mapLabel.get("OptType") != null )
					{
						OptType = XmlDevice.getS32Value( m_mapLabel.get("OptType") );
					}
					
					if( m_mapLabel.containsKey("Operator") && m_mapLabel.get("Operator") != null )
					{
						Operator = XmlDevice.getStrResult( m_mapLabel.get("Operator") );
					}

					if( m_mapLabel.containsKey("Event") && m_mapLabel.get("Event") != null )
					{
						Event = XmlDevice.getS32Value( m_mapLabel.get("Event") );
					}
					
					stLogEvent.addLog(Time, Cid, Num, OptCode, OptType, Operator, Event,
							AreaName, DevName);
				}
			}
		}
		
		return stLogEvent;
	}
}
