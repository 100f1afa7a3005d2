/*
 * Shows the wireless devices known to one device id and lets the user add or delete them, all
 * through NetManageAll requests under the "Client" label whose replies come back to m_handler. The
 * list is fetched in pages: reqAllDev asks from offset 0, and processGetDev requests the next
 * offset until the total is reached, then names the items and fills the adapter. Adding starts a
 * scan ("InCode" with ScanEn), asks the user to confirm the reported id, then sends "AddZone"; a
 * long press sends "DelZone". Every request reuses the shared m_editMapLabel, so each one clears
 * it first, and changeState toggles the spinner against the add button.
 */
package com.miledor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 无线设备配置
 */
public class SettingWirelessDeviceConfigActivity extends MaBaseActivity {

	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	/**
	 * Second-level label of every request; processGetDev also passes it with the third label to
	 * parse the list reply.
	 */
	private static String m_strSecondLabel = "Client";
	private static String m_strThirdLabelGet = "GetAllDev";
	private static String delDevLabe = "DelZone";
	private AnimationDrawable m_animLoad;
	private ListView m_lvList;
	private AdapterXmlParam m_adapterSetting;
	private List<StructXmlParam> m_listStructXmlParam;
	private Button m_btnAdd;
	private Context m_context;
	Dialog m_dialog = null;

	private CustomDialog.Builder m_dialogBuilder;
	/**
	 * Dialog kinds that pick the branch built in showCodeDialog.
	 */
	private final int DIALOG_TYPE_WAIT = 0;
	private final int DIALOG_TYPE_CHECK = 1;
	private final int DIALOG_TYPE_WRONG = 2;
	private final int DIALOG_TYPE_TIMEOUT = 3;
	private final int DIALOG_TYPE_REMOTE = 4;
    private final int DIALOG_TYPE_DELETE = 5;
	private boolean m_isEncoding = false; 
	/**
	 * Zone number taken from the last successful InCode reply and sent as ZoneNum in AddZone.
	 */
	private int m_addPos;  
	/**
	 * Wireless id reported by the last InCode reply; it keeps its old value, or null, when a reply
	 * has no WlId.
	 */
	private String m_code;
	private String m_delCode;
	/**
	 * Shared request map whose values take the form "type,range|value", for example
	 * "S32,0,65535|0" for an offset of 0.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	/**
	 * Raw label maps from all pages received so far; its size is the offset of the next page.
	 */
	private StructMuxList mMutlHashMapList = new StructMuxList();
	private String m_strDid;
	/**
	 * Display names indexed by device type; index 0 uses the last entry.
	 */
	private String[] m_devTypes;
	private int mDelItemPos;
	/**
	 * Absolute position of the long-pressed item, sent as ZoneNum when deleting.
	 */
	private int m_devPosition;
	ImageView m_ivLoadingView;
	private boolean isDeleting;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;
		// In the multi-device build the device id comes from the launching intent; otherwise it is
		// the logged-in device.
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV)
		{
			Intent intent = getIntent();
			m_strDid = intent.getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}
		setContentView(R.layout.activity_ma_wirelessdevice_config);

		m_btnAdd = (Button) findViewById(R.id.btn_add);
		m_lvList = (ListView) findViewById(R.id.lv_list);
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
		m_lvList.setAdapter(m_adapterSetting);
		m_lvList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int s32Position, long id) {
				// While a delete is pending, long presses are ignored. The flag is set on confirm
				// and cleared when the DelZone reply or a timeout arrives.
				if (!isDeleting) {
					mDelItemPos = s32Position;
					// getSelPosition is the item's index among all raw entries, not its row in the
					// list, because processGetDev skips some entries.
					m_devPosition = m_listStructXmlParam.get(s32Position)
							.getSelPosition();
					m_delCode = m_listStructXmlParam.get(s32Position).getContent();
					showCodeDialog(DIALOG_TYPE_DELETE, null, null, 0);
				}
				// Returning false reports the long press as not consumed.
				return false;
			}
		});
		// 添加监听事件
		ViewUtil.setViewListenerEx(this, R.id.btn_back, m_clickListener);
		ViewUtil.setViewListener(this, R.id.btn_add, m_clickListener);
		m_devTypes = getResources()
				.getStringArray(R.array.WirelessDevType);
		
		// 加载设备效果
		m_ivLoadingView = (ImageView) findViewById(R.id.loading_icon);
		m_ivLoadingView
				.setBackgroundResource(R.anim.loading_anim);
		m_animLoad = (AnimationDrawable) m_ivLoadingView
				.getBackground();
		reqAllDev();
		isDeleting = false;
		m_isEncoding = false;
	}

	private void reqAllDev() {
		// Offset 0 makes processGetDev clear the current list before adding the first page.
		m_editMapLabel.clear();
		m_editMapLabel.put("Offset", "S32,0,65535|0");
		NetManageAll.getSingleton().ReqSimpleSet(m_handler,
				m_strDid, m_strSecondLabel, m_strThirdLabelGet,
				m_editMapLabel, new String[]{"Offset"});
		// The spinner stays on and the add button hidden until the last page has been processed.
		changeState(1);
	}

	/**
	 * 改变页面显示状态
	 * 
	 *@param state
	 *            0：正常状态；1：正在读取
	 * 
	 */
	private void changeState(int state) {
		switch (state) {
		case 0:// 正常状态
			m_animLoad.stop();
			m_ivLoadingView.setVisibility(View.INVISIBLE);
			// The add button is shown only in the normal state, so no scan can start while a fetch
			// is running.
			m_btnAdd.setVisibility(View.VISIBLE);
			break;
		case 1:// 正在读取
			m_btnAdd.setVisibility(View.INVISIBLE);
			m_ivLoadingView.setVisibility(View.VISIBLE);
			m_animLoad.start();
			break;
		default:
			break;
		}
	}

	/** 点击监听器 */
	public final View.OnClickListener m_clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:// 返回按钮
				// Detaches this handler from the network manager, and the finished flag makes
				// m_handler drop any reply still in flight.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
				break;
			case R.id.btn_add:
				
				m_editMapLabel.clear(); 
				// ScanEn true asks the device to start scanning; its answer comes back labeled
				// "InCode".
				m_editMapLabel.put("ScanEn", "BOL|T"); 
				NetManageAll.getSingleton().ReqSimpleSet(m_handler,
						m_strDid, m_strSecondLabel, "InCode", m_editMapLabel, R.array.InCodeLabel);
				
				// The wait dialog is stored in m_dialog so the InCode reply can dismiss it.
				showCodeDialog(DIALOG_TYPE_WAIT, null, null, 0);
				m_isEncoding = true; 
				break;
			}

		}

	};

	/**
	 * 消息处理器
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			// Replies arriving after the back button are ignored.
			if (m_bIsActivityFinished) {
				return false;
			}
			switch (msg.what) {
			// A finished reply carries a StructDocument whose label picks the branch below.
			case 4660:// 数据接收完成
				StructDocument stDocument = (StructDocument) msg.obj;
				if (stDocument.getLabel() != null 
						) {
					
					if (stDocument.getLabel().equals("GetAllDev")) { 
						processGetDev(stDocument);
						
					}else if (stDocument.getLabel().equals("InCode")) { 
							if(m_dialog != null)
							{
								m_dialog.dismiss(); 
							}
							
							HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
							// Err "00" means success; a missing Err or any other code shows the
							// timeout dialog.
							if(XmlDevice.getLabelResult(mapLabel.get("Err")) != null && (XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")))
							{
								if(mapLabel.containsKey("ZoneNum"))
								{ 
									try
									{
										// A ZoneNum that is not a number leaves the switch at
										// once, so no dialog follows the dismissed wait dialog.
										m_addPos = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("ZoneNum")));
									}catch(NumberFormatException e)
									{
										break;
									}
									
									
								} 
								
								if(mapLabel.containsKey("WlId"))
								{
									m_code = XmlDevice.getLabelResult(mapLabel.get("WlId"));
									boolean reapt = false;
									
									// Only a 15-character id is checked against the ids already
									// listed; a null id or one of any other length sets reapt, so
									// nothing is shown.
									if((m_code != null) && (m_code.length() == 15) )
									{
										for(int i = 0; i < m_listStructXmlParam.size(); i++)
										{
											StructXmlParam stDev = m_listStructXmlParam.get(i);
											if(stDev.getContent() != null  )
											{
												if(m_code.equals(stDev.getContent())) //判断设备ID 是否已存在
												{
													reapt = true;
												 
													// A duplicate stops the scan with ScanEn false and
													// shows the wrong-device dialog instead of the
													// confirm dialog.
													m_editMapLabel.clear();
													m_editMapLabel.put("ScanEn", "BOL|F"); 
													NetManageAll.getSingleton().ReqSimpleSet(m_handler,
															m_strDid, m_strSecondLabel, "InCode", m_editMapLabel, R.array.InCodeLabel);
													 
													m_isEncoding = false; 
													showCodeDialog(DIALOG_TYPE_WRONG,  null, null, 0);

													break;
												}
											}
										} 
									
									}else
									{
										reapt = true;
									}
									if(!reapt)
									{
										showCodeDialog(DIALOG_TYPE_CHECK, m_code, null, 0);
									}
								 
								}else
								{
								 
									// With no WlId in the reply, m_code still holds the id from an
									// earlier reply, or null.
									showCodeDialog(DIALOG_TYPE_CHECK, m_code, null, 0);

								}
							  
							}
							else
							{
								showCodeDialog(DIALOG_TYPE_TIMEOUT,  null, null, 0);
							} 
							

					}
					else if (stDocument.getLabel().equals("AddZone")) {
						if(m_dialog != null && m_dialog.isShowing())
						{
							m_dialog.dismiss();
						}
						changeState(0);
						HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						if(XmlDevice.getLabelResult(mapLabel.get("Err")) != null && (XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")))
						{
							// A successful add reloads the whole list from offset 0, which turns
							// the spinner back on.
							reqAllDev();
						} else {
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						}
						
						m_isEncoding = false;
					}
					else if (stDocument.getLabel().equals("DelZone")) {
						if(m_dialog != null)
						{
							m_dialog.dismiss();
						}
						changeState(0);
						// Clearing the flag here lets long presses start another delete.
						isDeleting = false;
						HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						if(XmlDevice.getLabelResult(mapLabel.get("Err")) != null && (XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")))
						{
							 reqAllDev();
							 UiUtil.showToastTips(R.string.all_ctrl_success);
						}else
						{
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						} 
					}
			
				}
				break;
			case 12287:// 网络接收超时
				// On a timeout the spinner stops, any pending delete is released and the open
				// dialog is cancelled.
				changeState(0);
				isDeleting = false;
				if(m_dialog != null)
				{
					m_dialog.cancel();
				} 
				UiUtil.showToastTips(R.string.all_network_timeout);
				break;
			default:
				Log.e(TAG, "CMD = " + msg.what);
				break;
			}
			return false;
		}	

	});

	/**
	 * Builds a fresh dialog on every call and keeps it in m_dialog, so the handler can close
	 * whichever dialog was shown last.
	 */
	public void showCodeDialog(int nDialogType,  
		final String strDeviceId, final String strDeviceName, final int zoneType) {
	
		
		m_dialogBuilder = new CustomDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		m_dialogBuilder.setTitle(R.string.all_tips);
		if (nDialogType == DIALOG_TYPE_WAIT) {
			m_dialogBuilder.setMessage(getString(R.string.device_config_dialog_tips)); 
			m_dialogBuilder.setPositiveButton(R.string.setting_sure,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int s32WhichButton) {
							dialog.cancel(); 
							
						}
					});
		} else if (nDialogType == DIALOG_TYPE_CHECK) {
			m_dialogBuilder.setMessage(getString(R.string.device_config_dialog_sure_add) + " " + "\n"  
			+ "ID: " + strDeviceId);
			// The negative button, labeled as the confirm button, performs the add: ZoneNum from
			// m_addPos, empty name, and the scanned id with AcceptEn true.
			m_dialogBuilder.setNegativeButton(R.string.setting_sure,new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int s32WhichButton) {
					dialog.cancel();  
					
					 
					m_editMapLabel.clear();
					m_editMapLabel.put("ZoneNum", "S32,0,65535|" 
							+m_addPos);
					m_editMapLabel.put("Name", "STR,0|"  
							); 
					m_editMapLabel.put("ZoneType", "TYP,WLS|" 
							+ 0);
					m_editMapLabel.put("AlarmType", "TYP,STOP|" 
							+ 2);
					m_editMapLabel.put("SensorType", "TYP,NONE|" 
							+ 0); 
					// The STR length is the byte count of the id, so a 15-character ASCII id gives
					// "STR,15|" followed by the id.
					m_editMapLabel.put("WlId", "STR," 
							+m_code.getBytes().length +"|"+ m_code);
					m_editMapLabel.put("AcceptEn", "BOL|" + "T");
					NetManageAll.getSingleton().ReqSimpleSet(m_handler,
							m_strDid, m_strSecondLabel, "AddZone", m_editMapLabel, R.array.AddZoneLabel);
					
					// The spinner runs until the AddZone reply calls changeState(0).
					changeState(1);  
				}
			});
			m_dialogBuilder.setPositiveButton(R.string.device_retry,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int s32WhichButton) {
							dialog.cancel();  
							// Shown before the requests so the next InCode reply dismisses this
							// wait dialog.
							showCodeDialog(DIALOG_TYPE_WAIT, null, null,0); 
							m_editMapLabel.clear();  
							m_editMapLabel.put("ZoneNum", "S32,0,65535|" 
									+m_addPos);
							m_editMapLabel.put("Name", "STR,0|"  
									);
							m_editMapLabel.put("ZoneType", "TYP,WLS|" 
									+ 0);
							m_editMapLabel.put("AlarmType", "TYP,STOP|" 
									+ 2);
							m_editMapLabel.put("SensorType", "TYP,NONE|" 
									+ 0); 
							m_editMapLabel.put("WlId", "STR,"
									+ m_code.getBytes().length +"|" +m_code); 
							// The retry sends the same zone with AcceptEn false, then clears the
							// map and restarts the scan with ScanEn true.
							m_editMapLabel.put("AcceptEn", "BOL|" + "F");
							NetManageAll.getSingleton()
									.ReqSimpleSet(m_handler, m_strDid,
											m_strSecondLabel, "AddZone",
											m_editMapLabel, R.array.AddZoneLabel);

							 
							m_editMapLabel.clear(); 
							m_editMapLabel.put("ScanEn", "BOL|T"); 
							NetManageAll.getSingleton().ReqSimpleSet(m_handler,
									m_strDid, m_strSecondLabel, "InCode", m_editMapLabel, R.array.InCodeLabel);
							
						}
					});
		}else if(nDialogType == DIALOG_TYPE_WRONG)
		{

			m_dialogBuilder.setMessage(getString(R.string.device_config_dialog_worng));
			m_dialogBuilder.setPositiveButton(R.string.setting_sure,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int s32WhichButton) {
							dialog.cancel();
						
						}
					});
		}else if (nDialogType == DIALOG_TYPE_REMOTE) {
			m_dialogBuilder.setMessage(getString(R.string.device_config_dialog_remote));
			m_dialogBuilder.setPositiveButton(R.string.setting_sure,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int s32WhichButton) {
							dialog.cancel();
						}
					});
		} else if (nDialogType == DIALOG_TYPE_TIMEOUT) {
			m_dialogBuilder.setMessage(getString(R.string.device_config_dialog_timeout));
			m_dialogBuilder.setPositiveButton(R.string.setting_sure,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int s32WhichButton) {
							dialog.cancel();
						}
					});
		}else if(nDialogType == DIALOG_TYPE_DELETE)
		{
			// The delete dialog replaces the common title set above.
			m_dialogBuilder.setTitle(R.string.device_del);
			m_dialogBuilder.setMessage(getString(R.string.device_del) + " " + m_delCode + "?");
			m_dialogBuilder.setNegativeButton(R.string.all_decided,new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int s32WhichButton) {
					
					// The negative button confirms the delete: the spinner shows and isDeleting
					// blocks further long presses until the DelZone reply or a timeout.
					changeState(1);
					isDeleting = true;
					dialog.cancel(); 
					
					m_editMapLabel.clear();  
					m_editMapLabel.put("ZoneNum", "S32,0,65535|"  
							+m_devPosition); 
					m_editMapLabel.put("WlId", "STR,"
							+ m_delCode.getBytes().length +"|" + m_delCode); 
					NetManageAll.getSingleton()
							.ReqSimpleSet(m_handler, m_strDid,
									m_strSecondLabel, delDevLabe,
									m_editMapLabel, R.array.DelZoneLabel);
					
				}
			});
			m_dialogBuilder.setPositiveButton(R.string.all_cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int s32WhichButton) {
							dialog.cancel();
						}
					});

		}

		// Each branch sets only its own buttons; any type not matched above still gets a dialog
		// with just the title.
		m_dialog = m_dialogBuilder.create();

		m_dialog.show();

	}
 
	/**
	 * Each time the activity stops, the scan is switched off with ScanEn false, whether or not one
	 * was started.
	 */
	@Override
	protected void onStop() {
		super.onStop();
	 
			m_editMapLabel.clear();
			m_editMapLabel.put("ScanEn", "BOL|F");
			NetManageAll.getSingleton().ReqSimpleSet(m_handler,
					m_strDid, m_strSecondLabel, "InCode", m_editMapLabel, R.array.InCodeLabel); 
			m_isEncoding = false;
		 
	}

	/**
	 * Handles one page of the device list; a null parse result leaves the list unchanged and the
	 * spinner running.
	 */
	private void processGetDev(StructDocument stDocument) {

	 
		StructMuxList stMutilList = XmlDevice.parseListDataFourLabelLn(
				stDocument.getDocument(), m_strSecondLabel, m_strThirdLabelGet);
		if (stMutilList != null) {
			// A page at offset 0 starts a new listing, so earlier items and raw entries are
			// dropped.
			if (stMutilList.getOffset() == 0) {
				m_listStructXmlParam.clear();
				mMutlHashMapList.getLabelData().clear();
			}

	 
			// Entries lacking a DevID value, or whose id is "000000000000000", add no item but
			// still count toward the raw offset.
			for (int i = 0; i < stMutilList.getLabelData().size(); i++) {
				HashMap<String, String> m_mapLabel = stMutilList.getLabelData()
						.get(i);
				StructXmlParam structEditItem = new StructXmlParam();
				if (m_mapLabel.containsKey("DevID")) {

					if (m_mapLabel.get("DevID") == null) {
						continue;
					}
					String strDevId = XmlDevice.getStrResult(m_mapLabel
							.get("DevID"));
					if (strDevId != null && !strDevId.equals("000000000000000")) {
						if (m_mapLabel.containsKey("DevType") && m_mapLabel.get("DevType") != null) { 
							int type = XmlDevice.getStringIntValue(m_mapLabel.get("DevType"));
							structEditItem.setDevType(type);
						}

	 
						structEditItem.setType(29);
						structEditItem.setContent(strDevId); 
						// Position is the raw count before this page plus the index within the
						// page; after 10 earlier entries, the entry at i = 3 gets 13.
						structEditItem.setSelPosition(mMutlHashMapList
								.getLabelData().size()
								+ i);
						m_listStructXmlParam.add(structEditItem);
					}
				}
			}
			// All raw entries, skipped ones included, are appended so the next offset matches the
			// server's numbering.
			mMutlHashMapList.getLabelData().addAll(stMutilList.getLabelData());
			mMutlHashMapList.setTotal(stMutilList.getTotal());
			mMutlHashMapList.setOffset(stMutilList.getOffset());

			int nextOffset = mMutlHashMapList.getLabelData().size();
			// If this reply brings the count to 10 of a total of 25, the next request asks from
			// offset 10; titles are assigned only after the last page arrives.
			if (nextOffset < stMutilList.getTotal()) {

				m_editMapLabel.clear();
				m_editMapLabel.put("Offset", "S32,0,65535|" + nextOffset);
				NetManageAll.getSingleton().ReqSimpleSet(m_handler,
						m_strDid, m_strSecondLabel, m_strThirdLabelGet,
						m_editMapLabel, new String[]{"Offset"});

				return;
			} 

			// Items of each type j are numbered from 1 in list order, so two items of type 1
			// become "<name 1>(1)" and "<name 1>(2)"; type 0 takes the last name without a number,
			// and types outside the array's range get no title.
			for (int j = 0; j < m_devTypes.length; j++) {
				 
				int index = 1;
				for (int i = 0; i < m_listStructXmlParam.size(); i++) {
					StructXmlParam structEditItem = m_listStructXmlParam
							.get(i);
					if (structEditItem.getDevType() == j) {
						String name;
						if (j > 0) {
							name = m_devTypes[j] + "(" + index + ")";
						} else {
							name = m_devTypes[m_devTypes.length - 1];
						}
						structEditItem.setTitle(name);
						m_listStructXmlParam.set(i, structEditItem);
					 
						index++;
					}

				}
			}
			// The adapter is refreshed only once, after the last page, and then the spinner is
			// hidden.
			m_adapterSetting.updateData(m_listStructXmlParam);
			changeState(0);

		}	
	}

}
