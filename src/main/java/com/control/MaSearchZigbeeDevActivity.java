/*
 * Lets the user start and stop a Zigbee device search for one area, lists the devices the search
 * reports, and sends a request to add whichever one the user taps and names. Every request goes
 * through NetManageAll.ReqSimpleSet with m_handler as the reply target. Replies are sorted by
 * document label: DevSearch replies keep the start/stop button and animation in step, NewDev
 * replies add or update rows keyed by MAC address, and AddDev replies mark the row added and
 * register the device with SmartDeviceManage. m_mapLabel is reused by every DevSearch request,
 * with only its Status entry rewritten each time. Leaving the screen sends a stop request and then
 * a ClearDevSearch request.
 */
package com.control;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterAddSmartDevice;
import com.android.LoadingDialog;
import com.android.MaCustomDialog;
import com.lidroid.xutils.util.LogUtils;
import com.seldeto.manage.NetManageAll;
import com.seldeto.manage.SmartDeviceManage;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDocument;
import com.tech.struct.StructSmartDevice;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;
import com.view.RadiationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MaSearchZigbeeDevActivity extends MaBaseActivity
{
	/**
	 * Shown after an AddDev request is sent. It is dismissed when the AddDev reply arrives: by
	 * processAddZgbDev on success, or directly in m_handler on failure.
	 */
	private LoadingDialog m_dialogWait;
	private ListView m_listView;												//Device list
	private List<StructSmartDevice> m_listData;									//Corresponding ListView data
	private AdapterAddSmartDevice m_adapter;									//Corresponding adapter
	private TextView m_tvStart;													//Display the label for start and stop buttons
	private Animation m_animScan;												//Display the search progress
	private String[] m_arrayAddDeviceLabel;										//Config Device label group
	private String[] m_arrayDevSearchLabel;										//Device search label group
	/**
	 * Read from the "AREA_NUM" intent extra, where -1 means it is missing. It is sent as AreaNo in
	 * both the search map and each AddDev request.
	 */
	private int m_s32AreaNum;													//Current operation of the Zone
	private Context m_context;													//The current context
	private String[] m_arrayDeviceName;											//Device name
	/**
	 * True while the user sees a running search. Each config tap flips it, and a failed DevSearch
	 * reply or exitMode sets it back to false.
	 */
	private boolean m_bIsAdding = false;										//Whether in adding mode
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	private RadiationView m_rv = null;				//search for animation
	/**
	 * Target device id for every request in this screen. onCreate sets it, and onResume may
	 * replace it.
	 */
	private String m_strDid;
	private String m_strDevAddr;
	private HashMap<String, String> m_mapLabel;
	/**
	 * MAC addresses seen in NewDev replies. Being a set, an address reported twice is stored once.
	 */
	private Set<String>  m_setDevAddr = new HashSet<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_context = this;
		// Multi-device builds take the target id from the "IT_DID" intent extra; other builds use
		// the logged-in id.
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV)
		{
			m_strDid = getIntent().getStringExtra("IT_DID");
		}
		else
		{
			m_strDid = MaApplication.getLoginDid();
		}
		setContentView(R.layout.activity_dev_add_zigbee);
		
		m_listView = (ListView) findViewById(R.id.lv_setting_system);
		m_listData = new ArrayList<StructSmartDevice>();
		m_adapter = new AdapterAddSmartDevice(this, m_listData, m_adapterSmartListener, R.array.DeviceIcon);
		m_listView.setAdapter(m_adapter);
		
		//View Region Num
		m_s32AreaNum = getIntent().getIntExtra("AREA_NUM", -1);
		// finish() only schedules the close, so the rest of onCreate still runs and builds the
		// screen with area -1.
		if (m_s32AreaNum == -1)
		{
			finish();
		}
		
		ViewUtil.setViewListener(this, R.id.btn_back, m_clickListener);
		ViewUtil.setViewListener(this, R.id.layout_config, m_clickListener);
		loadAnim();
		
		m_tvStart = (TextView) findViewById(R.id.tv_start);
		
		m_bIsAdding = false;
		m_mapLabel = new HashMap<String, String>();
		// The area number is appended after the '|'. For example, area 3 gives "S32,0,0|3".
		m_mapLabel.put("AreaNo", "S32,0,0|" + m_s32AreaNum);
		m_mapLabel.put("WlType", "TYP,ZIGBEE|1");
		//Device Search for label Number
		m_arrayDevSearchLabel = getResources().getStringArray(R.array.DevSearchLabel);
		//Add device tag
		m_arrayAddDeviceLabel = getResources().getStringArray(R.array.AddDevLabel);
		
		m_arrayDeviceName = getResources().getStringArray(R.array.DeviceText);
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		if (MaApplication.getVersionType() != MaApplication.VERSION_MULTI_DEV)
		{
			//Refresh the device id from the first P2P device
			m_strDid = NetManageAll.getSingleton().getP2pDevInfo(0).getDid();
		}
	}
	View.OnClickListener m_clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			int s32ViewId = view.getId();
			switch (s32ViewId)
			{
				case R.id.btn_back:
					// exitMode runs before the handler is unregistered and m_bIsActivityFinished
					// is set. After that, m_handler drops any late replies to the stop and clear
					// requests.
					exitMode();
					NetManageAll.getSingleton().registerHandler(null);
					m_bIsActivityFinished = true;
					MaSearchZigbeeDevActivity.this.finish();
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					break;
				case R.id.layout_config:
					// The old value of m_bIsAdding picks the branch. If it is false, START is sent
					// and the button shows "stop". If it is true, STOP is sent and the button
					// shows "start". The flag is flipped afterwards.
					if (m_bIsAdding)
					{
						m_rv.stopRadiate();//Stop search for animation
						if (m_bIsAdding && m_mapLabel != null)
						{
							m_mapLabel.put("Status", "TYP,STOP|1");
							NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "DevSearch", m_mapLabel, m_arrayDevSearchLabel);
							m_tvStart.setText(getString(R.string.all_start));
						}
					}
					else
					{
						m_rv.startRadiate();//start search  animation
						if (m_mapLabel != null)
						{
							m_mapLabel.put("Status", "TYP,START|0");
							LogUtils.i("MaSearchZigbeeDevActivity--m_strDid:"+m_strDid);
							NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "DevSearch", m_mapLabel, m_arrayDevSearchLabel);
							m_tvStart.setText(getString(R.string.all_stop));
						}
					}
					m_bIsAdding = !m_bIsAdding;
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Handles replies only while the activity is not finished. Only message code 4660 is acted on;
	 * its obj is a StructDocument whose label picks the branch. It returns false so the message is
	 * not marked as consumed.
	 */
	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			if (!m_bIsActivityFinished)
			{
				switch (msg.what)
				{
					case 4660:
					{
						StructDocument stDocument = (StructDocument) msg.obj;
						if (stDocument.getLabel() != null)
						{
							if (stDocument.getLabel().equals("NewDev"))
							{
								processNewDevMsgEx(stDocument);
							}
							else if (stDocument.getLabel().equals("DevSearch"))
							{
								HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
								// An Err result of "00" means success; a null result or any other
								// value counts as failure.
								if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00"))
								{
									if (mapLabel.containsKey("Status"))
									{
										// A Status of 0 in the reply shows the "search started"
										// tip. A reply without Status falls back to m_bIsAdding,
										// so a stop acknowledgement shows nothing.
										int s32Status = XmlDevice.getS32Value(mapLabel.get("Status"));
										if (s32Status == 0)
										{
											UiUtil.showToastTips(R.string.tips_start_zigbee_config);
										}
									}
									else
									{
										if (m_bIsAdding)
										{
											UiUtil.showToastTips(R.string.tips_start_zigbee_config);
										}
									}
								}
								else
								{
									// On failure the UI is reset to the stopped state, so the next
									// tap sends START again.
									UiUtil.showToastTips(R.string.all_ctrl_fail);
									m_rv.stopRadiate();
									m_tvStart.setText(getString(R.string.all_start));
									m_bIsAdding = false;
								}
							}
							else if (stDocument.getLabel().equals("AddDev"))
							{
								HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
								if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00"))
								{
									// The list row is marked added before the device is
									// registered, and only when the reply carries a non-empty
									// ZgbAddr.
									if(mapLabel.containsKey("ZgbAddr") && XmlDevice.getLabelResult(mapLabel.get("ZgbAddr")) != null){
										String strMac = XmlDevice.getLabelResult(mapLabel.get("ZgbAddr"));
										if(strMac != null && !strMac.equals("")){
											markDeviceAdded(strMac);
										}
									}
									processAddZgbDev(mapLabel);
								}
								else
								{
									// On failure processAddZgbDev is not called, so the wait
									// dialog has to be dismissed here.
									if(m_dialogWait!=null)
										m_dialogWait.dismiss();
									UiUtil.showToastTips(R.string.all_ctrl_fail);
								}
							}
						}
					}
						break;
					default:
						break;
				}
			}
			return false;
		}
	});
	/**
	 * Dismisses the wait dialog first, so it closes even when a parse fails. It then copies DevNo,
	 * DevType, Name, Status and AreaNo from the reply into a new StructDevice. If any numeric
	 * field fails to parse, it returns before SmartDeviceManage.addDev, and that device is not
	 * registered.
	 */
	private void processAddZgbDev(HashMap<String, String> mapLabel)
	{
		if(m_dialogWait!=null)
			m_dialogWait.dismiss();
		if(XmlDevice.getLabelResult(mapLabel.get("Err")) != null && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00"))
		{
			StructDevice stDevice = new StructDevice();
			// If DevNo is absent or has no result, it is left unset and registration still goes
			// ahead.
			if(mapLabel.containsKey("DevNo") && XmlDevice.getLabelResult(mapLabel.get("DevNo")) != null)
			{
				try
				{
					int s32DevNo = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("DevNo")));
					stDevice.setDevNo(s32DevNo);
				}
				catch (NumberFormatException e)
				{
					return;
				}
			}
			// Integer.parseInt(null) throws NumberFormatException, so a DevType with no result also
			// drops the device.
			if(mapLabel.containsKey("DevType"))
			{
				try
				{
					int s32DevType = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("DevType")));
					stDevice.setType(s32DevType);
				}
				catch (NumberFormatException e)
				{
					return;
				}
			}
			if(mapLabel.containsKey("Name") && XmlDevice.getLabelResult(mapLabel.get("Name")) != null)
				stDevice.setName(XmlDevice.getLabelResult(mapLabel.get("Name")));
			if(mapLabel.containsKey("Status"))
			{
				try
				{
					int s32DevStatus = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("Status")));
					stDevice.setStatus(s32DevStatus);
				}
				catch (NumberFormatException e)
				{
					return;
				}
			}
			// The area stored is the one in the reply, not m_s32AreaNum.
			if(mapLabel.containsKey("AreaNo"))
			{
				try
				{
					int s32DevStatus = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("AreaNo")));
					stDevice.setAreaNo(s32DevStatus);
				}
				catch (NumberFormatException e)
				{
					return;
				}
			}
			SmartDeviceManage.getSingleton().addDev(stDevice);
		}
	}
	/**
	 * Flags the first row whose MAC equals strMac and refreshes the list. If no row matches,
	 * nothing changes.
	 */
	private void markDeviceAdded(String strMac){
		for (int i = 0; i < m_listData.size(); i++)
		{
			if (m_listData.get(i).getMacAddr().equals(strMac))
			{
				m_listData.get(i).setAdded(true);
				m_adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	/**
	 * Builds a list row from a NewDev reply. A DevType that fails to parse drops the whole
	 * message. The raw DevType value is kept beside the parsed int so the AddDev request can send
	 * it back unchanged. A reply without a ZgbAddr result gets no MAC and is not listed.
	 */
	private void processNewDevMsgEx(StructDocument stDocument)
	{
		HashMap<String, String> hmData = XmlDevice.parseThird(stDocument.getDocument());
		if (hmData != null)
		{
			StructSmartDevice stDevInfo = new StructSmartDevice();
			if(hmData.containsKey("DevType")){
				try
				{
					int s32DevType = Integer.parseInt(XmlDevice.getLabelResult(hmData.get("DevType")));
					stDevInfo.setDevType(s32DevType);
				}catch(NumberFormatException e){
					return;
				}
				stDevInfo.setDevTypeXmlVal(hmData.get("DevType"));
			}
			
			if(hmData.containsKey("ZgbAddr")){
				stDevInfo.setMacAddr(XmlDevice.getLabelResult(hmData.get("ZgbAddr")));
			}
			if(stDevInfo.getMacAddr() != null){
				if(!m_setDevAddr.contains(stDevInfo.getMacAddr())){
					m_setDevAddr.add(stDevInfo.getMacAddr());
				}
				// addListViewDev replaces a row with the same MAC, so a device reported twice
				// updates its row instead of duplicating it.
				addListViewDev(stDevInfo);
			}
		}
	}
	/**
	 * Builds a row from DevType, DevNo and Name, then merges it by device number through
	 * updateDevDataList. It returns early if either number fails to parse.
	 */
	private void processNewDevMsg(StructDocument stDocument)
	{
		HashMap<String, String> hmData = XmlDevice.parseThird(stDocument.getDocument());
		if (hmData != null)
		{
			StructSmartDevice stDevInfo = new StructSmartDevice();
			if (hmData.containsKey("DevType"))
			{
				try
				{
					int s32DevType = Integer.parseInt(XmlDevice.getLabelResult(hmData.get("DevType")));
					stDevInfo.setDevType(s32DevType);
				}
				catch (NumberFormatException e)
				{
					return;
				}
			}
			if (hmData.containsKey("DevNo"))
			{
				try
				{
					int s32DevNum = Integer.parseInt(XmlDevice.getLabelResult(hmData.get("DevNo")));
					stDevInfo.setDevNum(s32DevNum);
				}
				catch (NumberFormatException e)
				{
					return;
				}
			}
			if (hmData.containsKey("Name"))
			{
				stDevInfo.setDefName(XmlDevice.getLabelResult(hmData.get("Name")));
			}
			updateDevDataList(stDevInfo);
		}
	}
	/**
	 * Scans the rows in order and replaces the first one whose MAC matches; otherwise it appends.
	 * The adapter is refreshed in both cases.
	 */
	public void addListViewDev(StructSmartDevice stDeviceToAdd)
	{
		boolean bIsAdd = true;
		for (int i = 0; i < m_listData.size(); i++)
		{
			StructSmartDevice stDevice = m_listData.get(i);
			//Replace attempt to device information
			if (stDevice.getMacAddr().equals(stDeviceToAdd.getMacAddr()))
			{
				m_listData.set(i, stDeviceToAdd);
				bIsAdd = false;
				break;
			}
		}
		if (bIsAdd)
		{
			m_listData.add(stDeviceToAdd);
		}
		m_adapter.notifyDataSetChanged();
	}
	//Update device list data
	private void updateDevDataList(StructSmartDevice stDevInfo)
	{
		if (m_listData != null)
		{
			boolean bIsAdd = true;
			for (int i = 0; i < m_listData.size(); i++)
			{
				StructSmartDevice stDev = m_listData.get(i);
				//Replace attempt to device information
				if (stDev.getDevNum() == stDevInfo.getDevNum())
				{
					m_listData.set(i, stDevInfo);
					bIsAdd = false;
					break;
				}
			}
			if (bIsAdd)
			{
				m_listData.add(stDevInfo);
			}
		}
		m_adapter.notifyDataSetChanged();
	}
	//Press returns, the processing return button clicks off device addition mode.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		super.onKeyDown(keyCode, event);
		// Repeat events of a held back key are ignored, so exitMode runs once per press.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			exitMode();
		}
		return false;
	}
	//Exit device to add mode
	private void exitMode()
	{
		// Sends a DevSearch STOP using the shared map, then a ClearDevSearch request that carries
		// only the WlType label. Both replies return to m_handler.
		if (m_mapLabel != null)
		{
			m_mapLabel.put("Status", "TYP,STOP|1");
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "DevSearch", m_mapLabel, m_arrayDevSearchLabel);
			m_bIsAdding = false;
			
			HashMap<String, String> mapLabel = new HashMap<String, String>();
			mapLabel.put("WlType", "TYP,ZIGBEE|1");
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "ClearDevSearch", mapLabel, new String[] {"WlType"});
		}
	}
	//Loading for animation
	private void loadAnim()
	{
		// Sets up the radiating view that the config toggle starts and stops.
		m_rv = (RadiationView) findViewById(R.id.rv);
		m_rv.setMinRadius(80);
		m_rv.setSpeed(5);
		m_animScan = AnimationUtils.loadAnimation(this, R.anim.rotate_circle_anim);
	}
	//Smart devices list listener
	CallBackListener m_adapterSmartListener = new CallBackListener()
	{
		@Override
		public void onVideoCallBack(int s32Index, int s32Cmd, String s32Arg)
		{
			// The adapter reports the tapped row index; an index past the end of the list is
			// ignored.
			if (s32Index < m_listData.size())
			{
				dialogAddDevice(s32Index);
			}
		}
	};
	//Configured devices
	private void dialogAddDevice(final int index)
	{
		MaCustomDialog.Builder builder = new MaCustomDialog.Builder(this);
		View dialogDevice = LayoutInflater.from(this).inflate(R.layout.dialog_device, null);
		final EditText editDevice = (EditText) dialogDevice.findViewById(R.id.edt_deviceName);
		final EditText deviceAddr = (EditText) dialogDevice.findViewById( R.id.edt_deviceAddr );
		LinearLayout layoutautocode = (LinearLayout)dialogDevice.findViewById(R.id.layout_autocode);
		layoutautocode.setVisibility(View.GONE);
		
		m_strDevAddr = m_listData.get(index).getMacAddr();
		if( m_strDevAddr != null )
		{
			deviceAddr.setText( m_strDevAddr );
			deviceAddr.setFocusable(false);
			deviceAddr.setFocusableInTouchMode(false);
			deviceAddr.setEnabled(false);
		}
		String strName = m_listData.get(index).getDefName();
		// The stored name is used if present, otherwise "ZigbeeDev". Either is then overridden by
		// the DeviceText entry when the type fits the array; for example, type 2 with a five-entry
		// array gives entry 2.
		if(strName == null){
			strName = "ZigbeeDev";
		}
		if(m_listData.get(index).getDevType() < m_arrayDeviceName.length){
			strName = m_arrayDeviceName[m_listData.get(index).getDevType()];
		}
		editDevice.setText(strName);
		builder.setTitle(R.string.all_input);
		builder.setView(dialogDevice);
		builder.setPositiveButton(R.string.all_decided, new android.content.DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int s32WhichButton)
			{
				dialog.cancel();
				String strName = editDevice.getText().toString().trim();
				// An empty or all-space name sends nothing; the dialog has already been cancelled.
				if (strName != null && !strName.equals(""))
				{
					HashMap<String, String> mapLabel = new HashMap<String, String>();
					mapLabel.put("WlType", "TYP,ZIGBEE|1");
					mapLabel.put("DevType", m_listData.get( index ).getDevTypeXmlVal());
					// The Name length is the byte count in the default charset, while ZgbAddr uses
					// the character count. For example, "Lamp" gives "STR,4|Lamp", but a name with
					// multibyte characters gets a larger length.
					mapLabel.put("Name", "STR," + strName.getBytes().length + "|" + strName);
					if(m_listData.get(index).getMacAddr() != null){
						mapLabel.put("ZgbAddr", "STR," + m_listData.get(index).getMacAddr().length() + "|" + m_listData.get(index).getMacAddr());
					}
					mapLabel.put("AreaNo", "S32,0,255|" + m_s32AreaNum);
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "AddDev", mapLabel, m_arrayAddDeviceLabel);
					
					if(m_dialogWait!=null)
						m_dialogWait.show();
				}
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new android.content.DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int s32WhichButton)
			{
				dialog.cancel();
			}
		});
		builder.create().show();
	}
}
