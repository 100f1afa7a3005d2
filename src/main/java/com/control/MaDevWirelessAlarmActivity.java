/*
 * Shows a wireless alarm device and sends it commands. The screen reads the device number from the
 * intent, asks for the device status, and lets the user send alarm, silence and pairing commands.
 * Every request goes through NetManageAll.ReqSimpleSet with m_handler as the reply target. Each
 * request is built from the shared m_editMapLabel map, which is cleared first. Replies arrive as
 * message 4660 and are dispatched by document label: GetDevStatus updates the status tip, and
 * CtrlDev is parsed and handed to processCtrlOperation for a toast. After the back button sets
 * m_bIsActivityFinished, the handler drops any further replies.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.seldeto.manage.NetManageAll;
import com.seldeto.manage.SmartDeviceManage;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDocument;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;

public class MaDevWirelessAlarmActivity extends MaBaseActivity
{
// =========================================================================
// 常量
// =========================================================================	
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	
// =========================================================================
// 变量
// =========================================================================
	private Context m_context = null;
	
	/**
	 * Label arrays passed to ReqSimpleSet for the status and control requests; they are loaded
	 * only when a valid device number arrived.
	 */
	private String [] m_arrayGetDevActLabel = null;	
	private String [] m_arrayCtrlSendLabel = null;
	
	/**
	 * Shared by getStatus and reqCtrlDev, which each clear it first, so only the keys of the
	 * latest request are present.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();	//发送指令键值对
	private LoadingDialog m_dialogWait = null;
	
	private TextView m_tvCurrentStatusTips = null;
	private TextView m_tvGasStatus = null;
	private String [] m_arrayGasStatus = null;
	
	private View m_viewCircle = null;
	private String m_strDid = "";									//设备ID
	/**
	 * Stays -1 when the intent carries no DEVICE_NUMBER, and onCreate then finishes the screen.
	 */
	private int m_s32DevNo = -1;									//设备编号
	
	/**
	 * Command codes sent as the WarmStatus value of a CtrlDev request.
	 */
	private int m_s32CmdAlarm = 1;
	private int m_s32CmdSilence = 2;
	private int m_s32CmdWilCode = 3;
	
// =========================================================================
// The life cycle of the activity
// =========================================================================	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		m_context = this;
		
		// 获取设备ID
		if(MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV)
		{
			m_strDid = getIntent().getStringExtra("IT_DID");	
		}
		else
		{
			m_strDid = MaApplication.getLoginDid();
		}		
		
		setContentView(R.layout.activity_dev_wl_alarm);
		// 标题
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.dev_title_wlalarm));
		
		Button btnRefresh = ButtonUtil.setButtonListener(this, R.id.btn_refresh, m_listener);
		// The refresh button and status layout start hidden; tapping the circle view still
		// refreshes the status.
		btnRefresh.setVisibility(View.INVISIBLE);
		findViewById(R.id.layout_status).setVisibility(View.INVISIBLE);
		LinearLayout layoutCode = (LinearLayout)findViewById(R.id.layout_code);
		
		m_tvCurrentStatusTips = (TextView)findViewById(R.id.tv_current_status);
		m_tvCurrentStatusTips.setVisibility(View.VISIBLE);
		m_tvCurrentStatusTips.setText(getString(R.string.all_update_data));
		m_tvGasStatus = (TextView)findViewById(R.id.tv_gas_status);
		m_arrayGasStatus = getResources().getStringArray(R.array.WifiGasStatusOption);
		
		// 返回
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);
		// 测试告警
		ButtonUtil.setButtonListener(this, R.id.btn_alarm, m_listener);
		// 消音
		ButtonUtil.setButtonListener(this, R.id.btn_silence, m_listener);
		// 配码
		ButtonUtil.setButtonListener(this, R.id.btn_code, m_listener);
		
		m_viewCircle = ViewUtil.setViewListener(this, R.id.view_circle, m_listener);
		
		m_s32DevNo = getIntent().getIntExtra("DEVICE_NUMBER", -1);
		// With no device number there is nothing to query, so the screen closes before any request
		// is sent. m_dialogWait then stays null, which is why onStop and the back button check it.
		if(m_s32DevNo == -1)
		{
			finish();
		}
		else
		{
			StructDevice stDevice = SmartDeviceManage.getSingleton().getDeviceByNo(m_s32DevNo);
			// The pairing row is shown only when the device manager knows this number and reports
			// sub-type 1.
			if(stDevice != null && stDevice.getSubType() == 1)
			{
				layoutCode.setVisibility(View.VISIBLE);
			}
			
			m_arrayGetDevActLabel = getResources().getStringArray(R.array.GetDevActionLabel);
			m_arrayCtrlSendLabel = getResources().getStringArray(R.array.SmartDeviceCtrlLabel);
			
			getStatus();
			
			m_dialogWait = new LoadingDialog(this);
			m_dialogWait.setText(getString(R.string.all_please_wait));
			m_dialogWait.show();
		}		
	}	
	
	@Override
	protected void onStop() 
	{
		// Null when onCreate finished early for lack of a device number.
		if(m_dialogWait != null){
			m_dialogWait.dismiss();
		}
		super.onStop();
	}
	
// =========================================================================
// Private Method
// =========================================================================	
	//按键事件监听器
	View.OnClickListener m_listener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View view) 
		{
			int s32Id = view.getId();
			switch(s32Id)
			{
				case R.id.btn_back: //返回
				{
					if(m_dialogWait != null)
					{
						m_dialogWait.dismiss();
					}	
					
					// Detaches this screen from the network manager, and the flag set next makes
					// m_handler ignore messages already queued.
					NetManageAll.getSingleton().registerHandler(null);

					m_bIsActivityFinished = true; 
					finish();
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				}					
				break;
				
				case R.id.btn_refresh: //刷新
				{
					getStatus();
					m_dialogWait.show();
				}
				break;
				
				case R.id.view_circle: //刷新
				{
					// Resets the tip to the updating text; unlike the refresh button, no wait
					// dialog is shown.
					m_tvCurrentStatusTips.setText(getString(R.string.all_update_data));
					getStatus();
				}
				break;
				
				case R.id.btn_alarm: //启动告警器
				{
					// Each command is sent with index 0.
					reqCtrlDev(m_s32DevNo, m_s32CmdAlarm, 0);					
				}
				break;
				
				case R.id.btn_silence: //消音
				{
					reqCtrlDev(m_s32DevNo, m_s32CmdSilence, 0);
				}
				break;
				
				case R.id.btn_code: //配码
				{
					reqCtrlDev(m_s32DevNo, m_s32CmdWilCode, 0);
				}
				break;
				
				default:
					break;
			}
		}
	};
	
	// 消息处理
	Handler m_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			if(m_bIsActivityFinished)
			{
				return;
			}
			
			msg.getData();
			switch (msg.what) 
			{
				// Result of a ReqSimpleSet call; obj is a StructDocument whose label names the
				// request it answers.
				case 4660: // 简单设置结果
				{
					if(m_dialogWait != null)
					{
						m_dialogWait.dismiss();
					}
					
					StructDocument stDocument = (StructDocument)msg.obj;
					if(stDocument.getLabel() != null)
					{
						Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
						if(stDocument.getLabel().equals("GetDevStatus"))
						{
							StructDeviceAction stDevAction = XmlDevice.parseDeviceInfoList(stDocument.getDocument(), "GetDevStatus");
							// Only error number "00" counts as success; otherwise the tip keeps
							// its updating text.
							if(stDevAction != null &&stDevAction.getErrNo() != null && stDevAction.getErrNo().equals("00"))
							{
								m_tvCurrentStatusTips.setText(getString(R.string.all_update_scuess));
							}
							break;
						}
						else if(stDocument.getLabel().equals("CtrlDev"))
						{
							HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
							processCtrlOperation(mapLabel);
						}						
					}
				}
				break;
				
				default:
					break;
			}
		}
	};
	
	private void getStatus()
	{
		if(m_editMapLabel != null)
		{
			m_editMapLabel.clear();
			
			// Built by hand as a typed value, e.g. device 5 gives "S32,0,255|5", where reqCtrlDev
			// uses XmlDevice.setS32XmlValue instead.
			m_editMapLabel.put("DevNo", "S32,0,255|" + m_s32DevNo);

			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, 
					"Home", "GetDevStatus", m_editMapLabel, m_arrayGetDevActLabel);
		}
	}
	
	public void reqCtrlDev(int s32DevNo, int s32Ctrl, int s32Index)
	{
		if(m_editMapLabel != null)
		{
			m_editMapLabel.clear();
			
			m_editMapLabel.put("Index", XmlDevice.setS32XmlValue(s32Index));
			m_editMapLabel.put("DevNo", XmlDevice.setS32XmlValue(s32DevNo));
			// Carries the command code, 1 to alarm, 2 to silence or 3 to pair.
			m_editMapLabel.put("WarmStatus", XmlDevice.setS32XmlValue(s32Ctrl));

			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, 
					"Home", "CtrlDev", m_editMapLabel, m_arrayCtrlSendLabel);
		}
	}
	
	private void processCtrlOperation(HashMap<String, String> mapLabel) 
	{
		// Only an Err result of "00" counts as success; any other result shows the failure toast.
		if(XmlDevice.getLabelResult(mapLabel.get("Err")) != null
				&& XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00"))
		{
			if(mapLabel.containsKey("DevNo"))
			{	
				int s32DevNo;
				try
				{
					// A DevNo that is not a number ends here silently, with neither toast.
					s32DevNo = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("DevNo")));
				}
				catch (NumberFormatException e)
				{
					return;
				}
				// The success toast appears only when the reply names this screen's device; a
				// reply for another device shows nothing.
				if(s32DevNo == m_s32DevNo){
					// 控制成功
					UiUtil.showToastTips(R.string.all_ctrl_success);
				}
			}				
		}
		else
		{		
			// 控制失败
			UiUtil.showToastTips(R.string.all_ctrl_fail);
		}
	}
}
