/*
 * Lets the user switch one networked LED device on or off and set its brightness and colour
 * temperature. onCreate reads the device number and target device id, then builds the colour view
 * and seek bar. It requests the device's action list and status through the NetManageAll
 * singleton, with m_handler as the reply callback, and shows a wait dialog meanwhile. Replies
 * reach m_handler, which maps action names to the command codes used later. User input builds
 * CtrlDev XML documents in ctrlLedTemp, ctrlLedBright or ctrlSwitch; all three reuse the shared
 * m_editMapLabel and listHmParam. Slider and colour changes pass through ctrlLedValue, which
 * allows at most one send per 50 ms.
 */
package com.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;
import com.view.ColorWarmView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

public class MaDevColorTempLedActivity extends MaBaseActivity
{
	private final String	TAG		= "SmartMonitor_" + getClass().getSimpleName();
	private String[]		mGetDevActLabel, mCtrlSendLabel;
	private int				mDevNo, mCmdOpen, mCmdClose, mCmdBright, mCmdTempColor;
	/** 色温值的值变换范围 153~370 */
	private static final int CCT_MIN = 153, CCT_MAX = 370, CCT_MID = 204;
	/**
	 * Colour temperature last picked in the colour view, kept within CCT_MIN..CCT_MAX by the
	 * listener's mapping; it is 0 until the first pick.
	 */
	private int				cctValue;
	private SeekBar			mSbLight;
	/**
	 * Raw seek bar progress; ctrlLedBright scales it to 0..255 only when building the request.
	 */
	private int				mBrightPercent;

	int						m_nIsEnable;
	int						m_nType;
	int						m_nStatus;
	int						m_nReserved;
	String					m_strSwitchId;

	private Context			m_context;
	private String			m_strDid;

	float[]					mHsv	= new float[3];

	/**
	 * Parameter map reused by every request this screen builds; each builder clears it first, so
	 * it only ever holds the latest request's fields.
	 */
	private HashMap<String, String>		m_editMapLabel	= new HashMap<String, String>();
	/**
	 * Value entries appended under the CtrlDev node; also shared and cleared before each use.
	 */
	private List<HashMap<String, String>>	listHmParam		= new ArrayList<HashMap<String, String>>();

	private LoadingDialog	m_dialogWait;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		m_context = this;
		// Multi-device builds take the target id from the intent; otherwise the logged-in device
		// id is used.
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV)
			m_strDid = getIntent().getStringExtra("IT_DID");
		else
			m_strDid = MaApplication.getLoginDid();
		setContentView(R.layout.activity_dev_color_temp_led);
		mSbLight = (SeekBar) findViewById(R.id.sb_light);
		// Progress is reset before the listener is attached, so this call sends no brightness
		// command.
		mSbLight.setProgress(0);
		mSbLight.setOnSeekBarChangeListener(seekListener);

		LinearLayout layout = (LinearLayout) findViewById(R.id.ll_layout);
		try
		{
			ColorWarmView colorPickerView = new ColorWarmView(this);
			colorPickerView.setColor(0XFF4488CC);
			colorPickerView.setListener(new ColorWarmView.OnColorSelectedListener()
			{
				@Override
				public void colorSelected(Integer percent)
				{
					// 0~50 对应 CCT_MAX~CCT_MID，50~100 对应 CCT_MID~CCT_MIN
					if (percent <= 50)
					{
						// The left half maps linearly from 370 down to 204 and the right half from
						// 204 down to 153, using integer division. For example, 25 gives 370 -
						// 25*166/50 = 287, 50 gives 204, 75 gives 204 - 25*51/50 = 179, and 100
						// gives 153.
						cctValue = CCT_MAX - percent * (CCT_MAX - CCT_MID) / 50;
					} else
						cctValue = CCT_MID - (percent - 50) * (CCT_MID - CCT_MIN) / 50;
					// Type 0 selects the colour temperature send, subject to the 50 ms throttle.
					ctrlLedValue(0);
				}
			});
			layout.addView(colorPickerView);
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}

		ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);
		ButtonUtil.setButtonListenerEx(this, R.id.btn_open, m_listener);
		ButtonUtil.setButtonListenerEx(this, R.id.btn_close, m_listener);

		Intent intent = getIntent();
		mDevNo = intent.getIntExtra("DEVICE_NUMBER", -1);
		// The default of -1 means the extra was missing; the screen closes without sending any
		// request.
		if (mDevNo == -1)
			finish();
		else
		{
			String title = intent.getStringExtra("TITLE");
			TextView tv_title = (TextView) findViewById(R.id.tv_title);
			tv_title.setText(title);
			mGetDevActLabel = getResources().getStringArray(R.array.GetDevActionLabel);
			mCtrlSendLabel = getResources().getStringArray(R.array.SmartDeviceCtrlLabel);
			// Both replies come back to m_handler; until the action list arrives, the four command
			// codes hold 0 and that value is what gets sent.
			getActions();
			getStatus();
			m_dialogWait = new LoadingDialog(this);
			m_dialogWait.setText(getString(R.string.all_please_wait));
			m_dialogWait.show();
		}
	}

	View.OnClickListener	m_listener	= new View.OnClickListener()
										{
				@Override
				public void onClick(View v)
				{
					int nId = v.getId();
						switch (nId)
						{
							case R.id.btn_back:
							{
								// Clears the handler registered with the network singleton before
								// the screen closes.
								NetManageAll.getSingleton().registerHandler(null);
								m_bIsActivityFinished = true;
								finish();
								overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
							}
								break;
							case R.id.btn_open:
							{
								ctrlSwitch(mCmdOpen);
							}
								break;
							case R.id.btn_close:
							{
								ctrlSwitch(mCmdClose);
							}
								break;
						}
					}
	};

	Handler					m_handler	= new Handler()
										{
				@Override
				public void handleMessage(Message msg)
				{
						super.handleMessage(msg);
						msg.getData();
						switch (msg.what)
						{
							// Only messages with this what code are handled; their obj is expected
							// to be a StructDocument, and all other codes are ignored.
							case 4660:
							{
								StructDocument stDocument = (StructDocument) msg.obj;
								if (stDocument.getLabel() != null)
								{
									// The dialog closes on whichever labelled reply arrives first,
									// even if it reports an error.
									if (m_dialogWait != null && m_dialogWait.isShowing())
										m_dialogWait.dismiss();
									if (stDocument.getLabel().equals("GetDevActList"))
									{
										StructDeviceAction stDevAction = XmlDevice.parseDeviceInfoList(
												stDocument.getDocument(), "GetDevActList");
										// An error number of "00" is the only value treated as
										// success; a null result or any other code shows the
										// refresh-failed toast.
										if (stDevAction != null && stDevAction.getErrNo() != null
												&& stDevAction.getErrNo().equals("00"))
										{
											List<StructDeviceAction.DeviceAction> actionList = stDevAction.getActionList();
											// Each action name is matched against four known
											// names, and the matching command code is stored.
											// Unknown names are skipped, and a repeated name
											// overwrites the earlier code.
											for (int i = 0; i < actionList.size(); i++)
											{
												StructDeviceAction.DeviceAction devAction = actionList.get(i);
												if (devAction.getActionName() != null
														&& devAction.getActionName().equals("on"))
												{
													mCmdOpen = devAction.getActionCmd();
												} else if (devAction.getActionName() != null
														&& devAction.getActionName().equals("off"))
													mCmdClose = devAction.getActionCmd();
													else if (devAction.getActionName() != null
															&& devAction.getActionName().equals("moveToLevel"))
														mCmdBright = devAction.getActionCmd();
													else if (devAction.getActionName() != null
															&& devAction.getActionName().equals("moveToColorTemp"))
														mCmdTempColor = devAction.getActionCmd();
											}

										} else
										{
											UiUtil.showToastTips(R.string.all_refresh_data_fail);
										}
									} else if (stDocument.getLabel().equals("GetDevStatus"))
									{
										StructDeviceAction stDevAction = XmlDevice.parseDeviceInfoList(
												stDocument.getDocument(), "GetDevStatus");
										if (stDevAction != null && stDevAction.getErrNo() != null
												&& stDevAction.getErrNo().equals("00"))
										{
											stDevAction.getActionList();
										} else
										{
											UiUtil.showToastTips(R.string.all_refresh_data_fail);
										}
									} else if (stDocument.getLabel().equals("CtrlDev"))
									{
										Document document = stDocument.getDocument();
										XmlDevice.parseThird(document);
									}
								}
							}
								break;
							default:
								break;
						}
					}
	};

	private SeekBar.OnSeekBarChangeListener	seekListener	= new SeekBar.OnSeekBarChangeListener()
															{
		@Override
		public void onStopTrackingTouch(SeekBar arg0)
		{

		}

		@Override
		public void onStartTrackingTouch(SeekBar arg0)
		{

		}

		@Override
		public void onProgressChanged(SeekBar arg0, int progress, boolean argv2)
		{
			// This fires for every progress change, user-driven or not, because the fromUser flag
			// is ignored.
			mBrightPercent = progress;
			ctrlLedValue(1);
		}
	};

	private void getActions()
	{
		if (m_editMapLabel != null)
		{
			m_editMapLabel.clear();
			// The device number is appended after the bar to the type descriptor used by the
			// request format.
			m_editMapLabel.put("DevNo", "S32,0,255|" + mDevNo);
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "GetDevActList", m_editMapLabel,
					mGetDevActLabel);
		}
	}

	private void getStatus()
	{
		if (m_editMapLabel != null)
		{
			m_editMapLabel.clear();
			m_editMapLabel.put("DevNo", "S32,0,255|" + mDevNo);
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "GetDevStatus", m_editMapLabel,
					mGetDevActLabel);
		}
	}

	/**
	 * Volatile because the Timer thread clears it while the UI thread reads and sets it.
	 */
	private volatile boolean	mIsSetting	= false;

	/**
	 * Throttles sends: the first call in each 50 ms window is sent, and calls arriving while the
	 * flag is set are dropped rather than queued. The last value while dragging may therefore not
	 * be sent if it falls inside a window.
	 */
	private void ctrlLedValue(int type)
	{
		// 限制发送频率
		if (!mIsSetting)
		{
			// 定时器
			Timer timer = new Timer(true);
			// A daemon Timer is created per accepted call; its single task clears the flag after
			// 50 ms and reopens the window.
			timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					// 五十毫秒才提交一次
					mIsSetting = false;
				}
			}, 50);
			// The flag is set before sending so that any further calls during this send and the
			// next 50 ms are rejected.
			mIsSetting = true;
			if (type == 0)
			{
				ctrlLedTemp();
			} else if (type == 1)
			{
				ctrlLedBright();
			}
		}

	}

	/**
	 * Builds a CtrlDev document carrying the colour temperature command code and one value entry
	 * with cctValue, then sends it to the current device.
	 */
	private void ctrlLedTemp()
	{

		listHmParam.clear();
		HashMap<String, String> tmpHm = new HashMap<String, String>();
		tmpHm.put("Fun", "STR,15|ColorTemp");
		tmpHm.put("StatusInt", "S32,0,255|" + cctValue);
		listHmParam.add(tmpHm);

		m_editMapLabel.clear();
		m_editMapLabel.put("Index", "S32,0,255|0");
		m_editMapLabel.put("DevNo", "S32,0,255|" + mDevNo);
		// The command code comes from the moveToColorTemp action found in the GetDevActList reply.
		m_editMapLabel.put("Ctrl", "S32,0,2147483648|" + mCmdTempColor);

		org.w3c.dom.Document doc = XmlDevice.createThreeNodeWithPara("Home", "CtrlDev", m_editMapLabel, mCtrlSendLabel);

		// Appends the value entries in listHmParam under the CtrlDev node, labelled by the
		// CtrlDevValueLabel array.
		XmlDevice.addXmlNodeWithList(doc, "CtrlDev", listHmParam, R.array.CtrlDevValueLabel);

		NetManageAll.getSingleton().sendDocXmlRequest(m_handler, m_strDid, doc);
	}

	private void ctrlLedBright()
	{
		listHmParam.clear();
		HashMap<String, String> tmpHm = new HashMap<String, String>();
		tmpHm.put("Fun", "STR,11|moveToLevel");
		// Scales percent to the device's 0..255 range with integer division; for example, 50
		// becomes 50*255/100 = 127 and 100 becomes 255.
		tmpHm.put("StatusInt", "S32,0,255|" + (mBrightPercent * 255 / 100));
		listHmParam.add(tmpHm);

		m_editMapLabel.clear();
		m_editMapLabel.put("Index", "S32,0,255|0");
		m_editMapLabel.put("DevNo", "S32,0,255|" + mDevNo);
		// The command code comes from the moveToLevel action found in the action list reply.
		m_editMapLabel.put("Ctrl", "S32,0,2147483648|" + mCmdBright);

		org.w3c.dom.Document doc = XmlDevice.createThreeNodeWithPara("Home", "CtrlDev", m_editMapLabel, mCtrlSendLabel);

		XmlDevice.addXmlNodeWithList(doc, "CtrlDev", listHmParam, R.array.CtrlDevValueLabel);

		NetManageAll.getSingleton().sendDocXmlRequest(m_handler, m_strDid, doc);
	}

	/**
	 * Sends the on or off code with an empty value list.
	 */
	private void ctrlSwitch(int switchCmd)
	{
		// Clearing the shared list keeps the last temperature or brightness entry from being sent
		// along with the switch command.
		listHmParam.clear();
		m_editMapLabel.clear();
		m_editMapLabel.put("Index", "S32,0,255|0");
		m_editMapLabel.put("DevNo", "S32,0,255|" + mDevNo);
		m_editMapLabel.put("Ctrl", "S32,0,2147483648|" + switchCmd);

		org.w3c.dom.Document doc = XmlDevice.createThreeNodeWithPara("Home", "CtrlDev", m_editMapLabel, mCtrlSendLabel);

		XmlDevice.addXmlNodeWithList(doc, "CtrlDev", listHmParam, R.array.CtrlDevValueLabel);

		NetManageAll.getSingleton().sendDocXmlRequest(m_handler, m_strDid, doc);

	}
}
