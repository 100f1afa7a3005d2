/*
 * Screen for one gas detector device: it reads the device number and device id, asks the network
 * manager for the device's action list and current status, and lets the user send reset, test or
 * close commands. Every request goes through NetManageAll with m_handler as the reply target, and
 * reuses the single m_editMapLabel map, which is cleared before each request. m_handler routes
 * each reply on its document label to store command codes, update the status circle and text, or
 * report a control result. The control buttons do nothing until the action list has come back
 * successfully.
 */
package com.control;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDocument;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;
import java.util.List;

public class MaDevGasActivity extends MaBaseActivity
{
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	
	private Context m_context;
	private String m_strDid;
	private int mDevNo;
	
	private LoadingDialog m_dialogWait;
	private HashMap<String,String> m_editMapLabel = new HashMap<String,String>();	//参数 & 键值对
	
	private String[] mGasStatusArray;
	private String[] mGetDevActLabel;
	private String[] mCtrlSendLabel;
	
	private View mCircle;
	private TextView mTemp;
	
	TextView mCurrentStatusTips;
	TextView m_tvGasStatus;
	
	/**
	 * Command codes taken from the GetDevActList reply; each stays 0 if its action name is not in
	 * the list.
	 */
	private int mCmdInit;
	private int mCmdMonitorOn;
	private int mCmdMonitorOff;
	/**
	 * False until a GetDevActList reply with error code "00" arrives, so the init, on and off
	 * buttons are ignored before the command codes are known.
	 */
	private boolean mCanOperateNow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		m_context = this;
		// Single-device builds use the logged-in device id; multi-device builds take it from the
		// IT_DID extra.
		if(MaApplication.getVersionType() != MaApplication.VERSION_MULTI_DEV)
		{
			m_strDid = MaApplication.getLoginDid();
		}
		else
		{
			this.m_strDid = getIntent().getStringExtra("IT_DID");
		}
		setContentView(R.layout.activity_dev_wifi_gas);
		
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.device_wifi_gas));
		
		Button btnRefresh = ButtonUtil.setButtonListener(this, R.id.btn_refresh, m_listener);
		btnRefresh.setVisibility(View.VISIBLE);
		
		mCurrentStatusTips = (TextView)findViewById(R.id.tv_current_status);
		mCurrentStatusTips.setVisibility(View.INVISIBLE);
		
		m_tvGasStatus = (TextView)findViewById(R.id.tv_gas_status);
		
		mGasStatusArray = getResources().getStringArray(R.array.WifiGasStatusOption);
		
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);
		ButtonUtil.setButtonListener(this, R.id.btn_on, m_listener);
		ButtonUtil.setButtonListener(this, R.id.btn_off, m_listener);
		ButtonUtil.setButtonListener(this, R.id.btn_init, m_listener);
		
		mCircle = ViewUtil.setViewListener(this, R.id.view_circle, m_listener);
		
		// -1 marks a missing DEVICE_NUMBER extra; the screen then closes without sending any
		// request or showing the wait dialog.
		mDevNo = getIntent().getIntExtra("DEVICE_NUMBER", -1);
		if(mDevNo == -1)
		{
			this.finish();
		}
		else
		{
			mGetDevActLabel = getResources().getStringArray(R.array.GetDevActionLabel);
			mCtrlSendLabel = getResources().getStringArray(R.array.SmartDeviceCtrlLabel);
			
			if(m_editMapLabel != null)
			{
				m_editMapLabel.clear();
				// For device 3 this builds the value "S32,0,255|3".
				m_editMapLabel.put("DevNo", "S32," + 0 + "," + 0xFF + "|" + mDevNo);
				NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "GetDevActList", m_editMapLabel, mGetDevActLabel);
			}

			// Both requests go out back to back, and the first reply that reaches the handler
			// dismisses the wait dialog shown below.
			getStatus();
			
			m_dialogWait = new LoadingDialog(this);
			m_dialogWait.setText(getString(R.string.all_please_wait));
			m_dialogWait.show();
			
			mCanOperateNow = false;
		}
	}
	
	private void getStatus()
	{
		// Requests the current status; the reply is handled in the GetDevStatus branch of
		// m_handler. Called at start, on refresh and on a tap on the status circle.
		if(m_editMapLabel != null)
		{
			m_editMapLabel.clear();
			m_editMapLabel.put("DevNo", "S32," + 0 + "," + 0xFF + "|" + mDevNo);
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "GetDevStatus", m_editMapLabel, mGetDevActLabel);
		}
	}
	
	View.OnClickListener m_listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch(view.getId())
			{
			case R.id.btn_back:
				if(m_dialogWait != null)
					m_dialogWait.dismiss();
				// Unregistering the handler and setting m_bIsActivityFinished makes late replies
				// return early instead of touching this closed screen.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				MaDevGasActivity.this.finish();
				MaDevGasActivity.this.overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
				break;
			case R.id.view_circle:
				getStatus();
				break;	
			case R.id.btn_init:
				if(mCanOperateNow)
				{
					reqCtrlDev(mDevNo, mCmdInit, 0);
				}
				break;				
			case R.id.btn_on:
				if(mCanOperateNow)
				{
					reqCtrlDev(mDevNo, mCmdMonitorOn, 0);
				}
				break;					
			case R.id.btn_off:
				if(mCanOperateNow)
				{
					reqCtrlDev(mDevNo, mCmdMonitorOff, 0);
				}
				break;	
			case R.id.btn_refresh:
				getStatus();
				// Only the refresh button shows the wait dialog; a tap on the circle refreshes
				// without it.
				m_dialogWait.show();
				break;
			}
		}
	};
	
	// control device
	public void reqCtrlDev(int s32DevNo, int s32Ctrl, int index)
	{
		// Sends one CtrlDev request. For device 3 and code 7 it builds DevNo "S32,3,3|3", Ctrl
		// "S32,0,2147483648|7" and Index "S32,0,2147483648|0". The reply comes back through
		// m_handler under the CtrlDev label.
		if(m_editMapLabel != null)
		{
			m_editMapLabel.clear();
			m_editMapLabel.put("Index", "S32,"+0+","+0x80000000L+"|"+index);
			m_editMapLabel.put("DevNo", "S32,"+s32DevNo+","+s32DevNo+"|"+s32DevNo);
			m_editMapLabel.put("Ctrl", "S32,"+0+","+0x80000000L+"|"+s32Ctrl);
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "CtrlDev", m_editMapLabel, mCtrlSendLabel);
		}
	}

	Handler m_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			// Replies that arrive after the user pressed back are dropped.
			if(m_bIsActivityFinished) return;
			
			msg.getData();
			switch (msg.what)
			{
			// Only this message kind is read, as a StructDocument in msg.obj; every other kind is
			// ignored.
			case 4660:
				if(m_dialogWait != null)
					m_dialogWait.dismiss();
				StructDocument stDocument = (StructDocument) msg.obj;
				if(stDocument.getLabel() != null)
				{
					Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
					if (stDocument.getLabel().equals("GetDevActList"))
					{
						StructDeviceAction stDevAction = XmlDevice.parseDeviceInfoList(stDocument.getDocument(), "GetDevActList");
						// Command codes are only taken, and the buttons only enabled, when the
						// reply's error code is "00".
						if(stDevAction != null && stDevAction.getErrNo() != null && stDevAction.getErrNo().equals("00"))
						{
							List<StructDeviceAction.DeviceAction> actionList = stDevAction.getActionList();
							for(int i = 0; i < actionList.size(); i++)
							{
								StructDeviceAction.DeviceAction devAction = actionList.get(i);
								// Matching is by exact action name; if a name appears twice, the
								// later entry's code wins.
								if(devAction.getActionName() != null && devAction.getActionName().equals("reset"))
								{
									mCmdInit = devAction.getActionCmd();
								}
								
								if(devAction.getActionName() != null && devAction.getActionName().equals("test"))
								{
									mCmdMonitorOn = devAction.getActionCmd();
								}
								
								if(devAction.getActionName() != null && devAction.getActionName().equals("close"))
								{
									mCmdMonitorOff = devAction.getActionCmd();
								}									
							}
							mCanOperateNow = true;
						}
					}
					else if (stDocument.getLabel().equals("GetDevStatus"))
					{
						StructDeviceAction stDevAction = XmlDevice.parseDeviceInfoList(stDocument.getDocument(), "GetDevStatus");
						if(stDevAction != null && stDevAction.getErrNo() != null && stDevAction.getErrNo().equals("00"))
						{
							// 26 is shown if the reply has no temp entry.
							int s32Temp = 26;
							String strStatus = null;
							List<StructDeviceAction.DeviceAction> actionList = stDevAction.getActionList();
							for(int i = 0; i < actionList.size(); i++)
							{
								StructDeviceAction.DeviceAction devAction = actionList.get(i);
								if(devAction.getActionName() != null && devAction.getActionName().equals("temp"))
								{
									s32Temp = devAction.getIntStatus();
								}
								else if(devAction.getActionName() != null && devAction.getActionName().equals("system"))
								{
									int s32Status = devAction.getIntStatus();
									// The system status is 1-based: status 1 picks
									// mGasStatusArray[0]. Values outside 1 to the array length
									// leave the circle and the tips text unchanged.
									if(s32Status-1 >= 0 && s32Status-1<mGasStatusArray.length){
										strStatus = mGasStatusArray[s32Status-1];
										// Status 4 or 5 sets the alarm drawable and any other
										// valid status the safe one. For example, status 4 shows
										// mGasStatusArray[3] on the alarm background.
										if(s32Status == 4 || s32Status == 5){
											mCircle.setBackgroundResource(R.drawable.status_alarm);
										}
										else{
											mCircle.setBackgroundResource(R.drawable.status_safe);
										}
										mCurrentStatusTips.setText(strStatus);
										mCurrentStatusTips.setVisibility(View.VISIBLE);
									}
								}
							}
							// Joins the online label, the status text and the temperature into one
							// line.
							m_tvGasStatus.setText(new StringBuilder().append(getString(R.string.select_online)).append(strStatus)
									.append(", ").append(getString(R.string.gas_device_temp)).append(s32Temp).toString());
						}
					}
					else if(stDocument.getLabel().equals("CtrlDev"))
					{
						HashMap<String,String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						processCtrlOperation(mapLabel);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	// result for CtrlDev
	private void processCtrlOperation(HashMap<String,String> mapLabel)
	{
		// Any Err other than "00" shows the failure toast. On "00", success is shown only when the
		// reply's DevNo parses as an integer and equals this screen's device. A missing or
		// different DevNo shows nothing, and one that does not parse makes the method return
		// without a toast.
		if(XmlDevice.getLabelResult(mapLabel.get("Err")) != null && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00"))
		{
			if(mapLabel.containsKey("DevNo"))
			{
				int s32DevNo = 0;
				try
				{
					s32DevNo = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("DevNo")));
				}
				catch(NumberFormatException e)
				{
					return;
				}
				if(s32DevNo == mDevNo)
				{
					UiUtil.showToastTips(R.string.all_ctrl_success);
				}
			}
		}
		else
		{
			UiUtil.showToastTips(R.string.all_ctrl_fail);
		}
	}	
	
	@Override
    protected void onStop()
	{
        // Dismisses the wait dialog so that it does not stay up after the screen stops.
        if(m_dialogWait != null)
			m_dialogWait.dismiss();
		
		super.onStop();
	}
}
