/*
 * Screen that drives one curtain device, or an inner and outer pair, through NetManageAll requests
 * whose replies come back to m_handler. onCreate reads the device number and an optional status
 * array from the Intent. It builds one or two CurtainView panels, then sends GetDevActList and
 * GetDevStatus. The GetDevActList reply fills the open, close, stop and code command numbers and
 * sets mCanOperateNow. Button taps send CtrlDev only once that flag is set, but always animate the
 * panel. CtrlDev replies pass through processCtrlOperation to show a toast. m_editMapLabel is
 * shared by every request and is cleared before each one is filled.
 */
package com.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ButtonUtil;
import com.seldeto.manage.NetManageAll;
import com.seldeto.manage.SmartDeviceManage;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;
import com.view.CurtainView;

import java.util.HashMap;
import java.util.List;

/**
 * 窗帘控制界面
 * 
 */
public class MaDevCurtainActivity extends MaBaseActivity {
	/**
	 * The command fields below stay 0 until a GetDevActList reply names the matching action, so a
	 * reply that lacks a name leaves that command at 0.
	 */
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	// 请求标签
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	// 获取设备属性信息动作数组
	private String[] mGetDevActLabel;
	// 设备控制动作数组
	private String[] mCtrlSendLabel;
	// 是否可以操作
	private boolean mCanOperateNow;
	// 打开命令
	private int mCmdOpen = 0;
	// 关闭命令
	private int mCmdClose = 0;
	// 停止控制命令
	private int mCmdStop = 0;
	// 对码命令
	private int mCmdWilCode = 0;
	// 设备实例ID
	private int mDevNo = 0;
	// 外层、内层窗帘视图
	CurtainView m_OutcurtainView, m_innerCurtainView;

	private Context m_context = null;

	// 设备开关状态
	private int mStatus[] = null;
	/** 设备ID */
	private String m_strDid = null;

	/**
	 * Order matters here: the layout must be set before the views are looked up, and the label
	 * arrays must be loaded before the first request is sent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		m_context = this;
		// A multi-device build takes the device ID from the Intent; any other build uses the
		// logged-in ID.
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			m_strDid = getIntent().getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}
		setContentView(R.layout.activity_dev_curtain);
		String title = getIntent().getStringExtra("TITLE");
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(title);
		LinearLayout m_layoutInner = (LinearLayout)findViewById(R.id.ll_inner_view);
		LinearLayout m_layoutCustom = (LinearLayout)findViewById(R.id.ll_view);
		ButtonUtil.setButtonListener(this, R.id.btn_open, listener);
		ButtonUtil.setButtonListener(this, R.id.btn_stop, listener);
		ButtonUtil.setButtonListener(this, R.id.btn_close, listener);
		ButtonUtil.setButtonListener(this, R.id.btn_open2, listener);
		ButtonUtil.setButtonListener(this, R.id.btn_stop2, listener);
		ButtonUtil.setButtonListener(this, R.id.btn_close2, listener);
		ButtonUtil.setButtonListener(this, R.id.btn_code, listener);
		
		LinearLayout layout_outter = (LinearLayout)findViewById(R.id.layout_outter);
		LinearLayout layoutCode = (LinearLayout)findViewById(R.id.layout_code);

		// 返回按钮
		ButtonUtil.setButtonListener(this, R.id.btn_back, listener);

		Intent intent = getIntent();
		// 设备实例ID 编号
		mDevNo = intent.getIntExtra("DEVICE_NUMBER", -1);
		// -1 is the default when DEVICE_NUMBER is absent; finish() then skips all view building
		// and every request.
		if (mDevNo == -1) {
			finish();
		} else {
			StructDevice stDevice = SmartDeviceManage.getSingleton().getDeviceByNo(mDevNo);
			// Only subType 1 reveals the code-pairing row; a null device or any other subtype
			// leaves it as the layout defines it.
			if (stDevice != null && stDevice.getSubType() == 1)
			{
				//wil curtain,show wil view
				layoutCode.setVisibility(View.VISIBLE);
			}
			mStatus = intent.getIntArrayExtra("DEVICE_STATUS_ARRAY");
			if (mStatus != null) {
				int length = mStatus.length;
				// Two status entries show the outer row and add both panels; one entry, or no
				// array at all, adds only the inner panel; any other length adds no panel.
				if (length == 2) {
					layout_outter.setVisibility(View.VISIBLE);
					m_OutcurtainView = new CurtainView(this, false);
					m_innerCurtainView = new CurtainView(this, true);
					m_layoutCustom.addView(m_OutcurtainView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
					m_layoutInner.addView(m_innerCurtainView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
				} else if (length == 1) {
					m_innerCurtainView = new CurtainView(this, true);
					m_layoutInner.addView(m_innerCurtainView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
				}
			} else {
				m_innerCurtainView = new CurtainView(this, true);
				m_layoutInner.addView(m_innerCurtainView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			}
			// 标签数组
			mGetDevActLabel = getResources().getStringArray(R.array.GetDevActionLabel);
			mCtrlSendLabel = getResources().getStringArray(R.array.SmartDeviceCtrlLabel);
			if (m_editMapLabel != null) {
				m_editMapLabel.clear();
				// The device number follows the pipe, so device 5 gives "S32,0,255|5".
				m_editMapLabel.put("DevNo", "S32,0,255|" + mDevNo);
				NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home",
						"GetDevActList", m_editMapLabel, mGetDevActLabel);
			}
			// The same map is cleared and refilled for the status request, so both requests carry
			// only DevNo.
			if (m_editMapLabel != null) {
				m_editMapLabel.clear();
				m_editMapLabel.put("DevNo", "S32,0,255|" + mDevNo);
				NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home",
						"GetDevStatus", m_editMapLabel, mGetDevActLabel);
			}
			// Taps before the GetDevActList reply still animate the panels but send nothing.
			mCanOperateNow = false;// 还未获取获取信息可能不可操作
		}
	}

	/**
	 * Back unregisters the network handler and sets m_bIsActivityFinished, so m_handler ignores
	 * any late reply, then slides the screen out.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.btn_back) {
				NetManageAll.getSingleton().registerHandler(null);
	            m_bIsActivityFinished = true;
	            finish();
	            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			} else {
				switch (id) {
				case R.id.btn_open:// 开
					// The request is sent only after the command numbers are known; the panel
					// animation runs either way.
					if (mCanOperateNow) {
						reqCtrlDev(mDevNo, mCmdOpen, 0);
					}
					m_innerCurtainView.open();
					break;
				case R.id.btn_stop:// 停
					if (mCanOperateNow) {
						reqCtrlDev(mDevNo, mCmdStop, 0);
					}
					m_innerCurtainView.stop();
					break;
				case R.id.btn_close:// 关
					if (mCanOperateNow) {
						reqCtrlDev(mDevNo, mCmdClose, 0);
					}
					m_innerCurtainView.close();
					break;
				case R.id.btn_code:// wil code
					if (mCanOperateNow) {
						reqCtrlDev(mDevNo, mCmdWilCode, 0);
					}
					break;
				// The buttons with the suffix 2 send index 1 and drive m_OutcurtainView; the plain
				// buttons send index 0 and drive m_innerCurtainView.
				case R.id.btn_open2:// 开
					if (mCanOperateNow) {
						reqCtrlDev(mDevNo, mCmdOpen, 1);
					}
					m_OutcurtainView.open();
					break;
				case R.id.btn_stop2:// 停
					if (mCanOperateNow) {
						reqCtrlDev(mDevNo, mCmdStop, 1);
					}
					m_OutcurtainView.stop();
					break;
				case R.id.btn_close2:// 关
					if (mCanOperateNow) {
						reqCtrlDev(mDevNo, mCmdClose, 1);
					}
					m_OutcurtainView.close();
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Builds one CtrlDev request. The device range is pinned to the device number itself, so
	 * s32DevNo 7 with s32Ctrl 3 and index 1 gives DevNo "S32,7,7|7", Ctrl "S32,0,2147483648|3" and
	 * Index "S32,0,2147483648|1".
	 */
	public void reqCtrlDev(int s32DevNo, int s32Ctrl, int index) {
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			m_editMapLabel.put("Index", "S32,0,2147483648|" + index);
			m_editMapLabel.put("DevNo", "S32," + s32DevNo + "," + s32DevNo + "|" + s32DevNo);
			m_editMapLabel.put("Ctrl", "S32,0,2147483648|" + s32Ctrl);
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home",
					"CtrlDev", m_editMapLabel, mCtrlSendLabel);
		}
	}

	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			msg.getData();
			switch (msg.what) {
			// Message 4660 carries a StructDocument in obj, and its label selects which reply
			// branch runs.
			case 4660:// 系统消息
			{
				if (!m_bIsActivityFinished) {
					StructDocument stDocument = (StructDocument) msg.obj;
					if (stDocument.getLabel() != null) {
						Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
						if (stDocument.getLabel().equals("GetDevActList")) {
							StructDeviceAction stDevAction;
							stDevAction = XmlDevice.parseDeviceInfoList(stDocument.getDocument(),
									"GetDevActList");
							// Only ErrNo "00" is accepted; the action names are compared exactly,
							// and a later entry with the same name overwrites an earlier one.
							if (stDevAction != null && stDevAction.getErrNo() != null && stDevAction.getErrNo().equals("00")) {
								List<StructDeviceAction.DeviceAction> actionList = stDevAction.getActionList();
								for (int i = 0; i < actionList.size(); i++) {
									StructDeviceAction.DeviceAction devAction = actionList.get(i);
									if (devAction.getActionName() != null && devAction.getActionName().equals("curtain_open")) {
										mCmdOpen = devAction.getActionCmd();
									}
									if (devAction.getActionName() != null && devAction.getActionName().equals("curtain_close")) {
										mCmdClose = devAction.getActionCmd();
									}
									if (devAction.getActionName() != null && devAction.getActionName().equals("curtain_stop")) {
										mCmdStop = devAction.getActionCmd();
									}
									if (devAction.getActionName() != null && devAction.getActionName().equals("curtain_wls")) {
										mCmdWilCode = devAction.getActionCmd();
									}
								}
								// Set on any "00" reply, even one that matched none of the four
								// names, in which case commands of 0 are sent.
								mCanOperateNow = true;
							}
						} else if (stDocument.getLabel().equals("GetDevStatus")) {
							// 服务器对XML数据的逻辑处理
							StructDeviceAction stDevAction;
							stDevAction = XmlDevice.parseDeviceInfoList(stDocument.getDocument(),
									"GetDevStatus");
							if (stDevAction != null && stDevAction.getErrNo() != null && stDevAction.getErrNo().equals("00")) {
								List<StructDeviceAction.DeviceAction> actionList = stDevAction.getActionList();
								// 0 --0 inner curtain --1 out curtain
								for (int i = 0; i < actionList.size(); i++) {
									StructDeviceAction.DeviceAction devAction = actionList.get(i);
										// The list position picks the panel: entry 0 drives the
										// inner curtain and any later entry drives the outer one.
										// curtain_open sets the scale to 20 and curtain_wls sets
										// it to 100; other names leave the panel unchanged.
										if (devAction.getActionName() != null && devAction.getActionName().equals("curtain_open")) {
											//inner
										if ( i == 0 ) {
											m_innerCurtainView.setScalePercent(20);
										}else {
											m_OutcurtainView.setScalePercent(20);
										}
									} else if (devAction.getActionName() != null && devAction.getActionName().equals("curtain_wls")) {
										if (i == 0)
										{
											m_innerCurtainView.setScalePercent(100);
										}else {
											m_OutcurtainView.setScalePercent(100);
										}
									}
								}
							}
						}
						else if (stDocument.getLabel().equals("CtrlDev")) {
							// 服务器对XML数据的逻辑处理
							HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
							// The CtrlDev reply is flattened into a label map before it is
							// checked.
							processCtrlOperation(mapLabel);
						}
					}
				}
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A success toast needs Err "00" and a DevNo equal to mDevNo. A missing, non-numeric or
	 * different DevNo returns with no toast. Any other Err value, including a missing one, shows
	 * the failure toast.
	 */
	private void processCtrlOperation(HashMap<String, String> mapLabel) {
		if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
			if (mapLabel.containsKey("DevNo")) {
				int s32DevNo = 0;
				try {
					s32DevNo = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("DevNo")));
				} catch (NumberFormatException e1) {
					return;
				}

				if (s32DevNo == mDevNo) {
					UiUtil.showToastTips(R.string.all_ctrl_success);
				}
			}
		} else {
			UiUtil.showToastTips(R.string.all_ctrl_fail);
		}
	}

}
