/*
 * Door-lock screen that reads and sets a lock's state over NetManageAll. onCreate sends
 * GetDevStatus and shows a wait dialog, which the reply dismisses. That reply sets the door button
 * image and m_bIsOpen. The open, close and door buttons each open a password dialog, and
 * confirming it sends CtrlDev with LockStatus 1 for CTRL_ON or 0 otherwise. The CtrlDev reply
 * updates the button again and shows a toast.
 */
package com.control;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.android.MaCustomDialog;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 门锁控制界面
 * 
 */
public class MaDevDoorActivity extends MaBaseActivity {
	
	/** 控制类型：开 */
	private static final int CTRL_ON = 1;
	/** 控制类型：关 */
	private static final int CTRL_OFF = 2;
	/** context */
	private Context m_context = null;
	/** 设备ID */
	private String m_strDid = null;
	/** map label */
	private HashMap<String, String> m_editMapLabel;
	/** Get dev action list */
	private String[] m_arrayGetDevActLabel;
	/** 设备控制动作数组 */
	private String[] m_arrayCtrlSendLabel;
	/** device no */
	private int m_s32DevNo;
	/** door */
	private Button m_btnDoor;
	/** content in EditText */
	private EditText m_etContent;
	/** control type on/off */
	private int m_s32CtrlType;
	/** dialog waiting for server */
	private LoadingDialog m_dialogWait;
	/** is door open */
	private boolean m_bIsOpen = false;
	
    /**
     * m_etContent is hidden, yet its window token is later used to close the keyboard from the
     * password dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        m_context = this;
        m_editMapLabel = new HashMap<String, String>();
    	if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			m_strDid = getIntent().getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}
        setContentView(R.layout.activity_dev_door);
        
        m_etContent = (EditText) findViewById(R.id.edt_content);
        m_etContent.setVisibility(View.GONE);
        
		ButtonUtil.setButtonListener(this, R.id.btn_open, listener);
		ButtonUtil.setButtonListener(this, R.id.btn_close, listener);
		m_btnDoor = ButtonUtil.setButtonListener(this, R.id.btn_door, listener);
		// 返回按钮
        ButtonUtil.setButtonListener(this, R.id.btn_back, listener);
        
		Intent intent = getIntent();
		m_s32DevNo = intent.getIntExtra("DEVICE_NUMBER", -1);
		// -1 is the default for a missing DEVICE_NUMBER; finish() then skips the status request
		// and the wait dialog.
		if (m_s32DevNo == -1) {
			finish();
		} else {
			// 标题
			String title = intent.getStringExtra("TITLE");
			TextView tvTitle = (TextView)findViewById(R.id.tv_title);
			tvTitle.setText(title);
			
			// 获取标签数组
			m_arrayGetDevActLabel = getResources().getStringArray(R.array.GetDevActionLabel);
			m_arrayCtrlSendLabel = getResources().getStringArray(R.array.SmartDeviceCtrlLabel);
			// The request is sent before the dialog is shown, and the dialog is dismissed only by
			// a GetDevStatus reply.
			getStatus();
			
			m_dialogWait = new LoadingDialog(this);
			m_dialogWait.setText(getString(R.string.all_please_wait));
	    	m_dialogWait.show();
		}
        
    }
    
    View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int s32Id = v.getId();
			if (s32Id == R.id.btn_back) {
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
	            finish();
	            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			} else {
				switch (v.getId()) {
				case R.id.btn_open:// 开
					m_s32CtrlType = CTRL_ON;
					dialogEditDevice(m_s32CtrlType);
					break;
				case R.id.btn_close:// 关
					m_s32CtrlType = CTRL_OFF;
					dialogEditDevice(m_s32CtrlType);
					break;
				case R.id.btn_door:// 锁
					// The door button flips m_bIsOpen before the password prompt appears, so
					// cancelling keeps the flipped flag until a later reply sets it from the
					// device.
					if (m_bIsOpen) {
						m_bIsOpen = false;
						m_s32CtrlType = CTRL_OFF;
						dialogEditDevice(m_s32CtrlType);
					} else {
						m_bIsOpen = true;
						m_s32CtrlType = CTRL_ON;
						dialogEditDevice(m_s32CtrlType);
					}
					break;
				default:
					break;
				}
			}
		}
	};

    /**
     * 获取状态
     */
	private void getStatus() {
		// Uses the shared map, cleared first, carrying only DevNo.
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			m_editMapLabel.put("DevNo", XmlDevice.setS32XmlValue(m_s32DevNo));
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
					"Home", "GetDevStatus",
					m_editMapLabel, m_arrayGetDevActLabel);
		}
	}
    
	/**
	 * 控制
	 * @param strPwd
	 */
	private void sendCtrl(int s32CtrlType, String strPwd) {
		// A fresh map is built instead of reusing m_editMapLabel. Index is always 0, and the label
		// array passed lists Index, DevNo and Pwd but not LockStatus.
		HashMap<String, String> mapLabel = new HashMap<String, String>();
		mapLabel.put("Index", XmlDevice.setS32XmlValue(0));
		mapLabel.put("DevNo", XmlDevice.setS32XmlValue(m_s32DevNo));
		if (s32CtrlType == CTRL_ON) {
			mapLabel.put("LockStatus", XmlDevice.setS32XmlValue(1));
		} else {
			mapLabel.put("LockStatus", XmlDevice.setS32XmlValue(0));
		}
		mapLabel.put("Pwd", XmlDevice.setStrXmlValue(strPwd));
		NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
				"Home", "CtrlDev",
				mapLabel, new String[] {"Index", "DevNo", "Pwd"});
	}

	/**
	 * 输入密码对话框
	 * @param ctrlType
	 */
	private void dialogEditDevice(final int ctrlType) {
		// The dialog takes numeric input only and opens prefilled with a default digit string, so
		// confirming without typing sends that string.
		MaCustomDialog.Builder builder = new MaCustomDialog.Builder(this);
		View dialogDevice = LayoutInflater.from(this).inflate(R.layout.dialog_area, null);
		builder.setTitle(R.string.input_pwd);
		final EditText editPwd = (EditText) dialogDevice.findViewById(R.id.edt_areaName);
		editPwd.setInputType(InputType.TYPE_CLASS_NUMBER);
		editPwd.setText("123456");
		TextView tvName = (TextView)dialogDevice.findViewById(R.id.tv_name);
		tvName.setText(getString(R.string.create_psw));
		builder.setView(dialogDevice);
		builder.setPositiveButton(R.string.all_decided,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int s32WhichButton) {
						// The keyboard is closed through the hidden EditText's window token before
						// the dialog is cancelled.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(m_etContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						dialog.cancel();
						String strPwd = editPwd.getText().toString();
						// The password is trimmed before it is sent, so "12 " goes out as "12".
						if (strPwd != null) {
							strPwd = strPwd.trim();
							sendCtrl(ctrlType, strPwd);
						}
					}
				});
		builder.setNegativeButton(R.string.all_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int s32WhichButton) {
						dialog.cancel();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(m_etContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
		builder.create().show();
	}
	
	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4660: {
				StructDocument stDocument = (StructDocument) msg.obj;
				// 根据不同的标签进行分别处理
				if (stDocument.getLabel() != null) {
					if (stDocument.getLabel().equals("GetDevStatus")) {
						m_dialogWait.dismiss();
						// The reply's Ln list is read with the labels stored on the document; an
						// empty or missing list leaves the button as it was, after the dialog is
						// already dismissed.
						List<HashMap<String, Object>> listHm = (List) XmlDevice.parseLnList(stDocument.getDocument(), stDocument.getArrayLabels()).get("Ln");
						if (listHm == null || listHm.isEmpty()) {
							break;
						}
						// Only LockStatus 0 counts as closed; any other value shows the open image
						// and sets m_bIsOpen.
						int s32DoorLock = XmlDevice.getS32Value((String) listHm.get(0).get("LockStatus"));
						if (s32DoorLock == 0) {
							m_btnDoor.setBackgroundResource(R.drawable.dev_door_close);
							m_bIsOpen = false;
						} else {
							m_btnDoor.setBackgroundResource(R.drawable.dev_door_open);
							m_bIsOpen = true;
						}
					}
					else if (stDocument.getLabel().equals("CtrlDev")) {
						// 服务器对XML数据的逻辑处理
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
	
	/**
	 * Requires Err "00". A non-numeric LockStatus shows the failure toast without changing the
	 * button. Status 1 shows open, while 0 or any other number shows closed and is followed by a
	 * success toast.
	 */
	private void processCtrlOperation(HashMap<String, String> mapLabel) {
		if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null
				&& XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
			// 判断锁状态
			int s32LockStatus = 0;
			try {
				s32LockStatus = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("LockStatus")));
			} catch (NumberFormatException e1) {
				UiUtil.showToastTips(R.string.all_ctrl_fail);
				return;
			}

			if (s32LockStatus == 0) {
				m_btnDoor.setBackgroundResource(R.drawable.dev_door_close);
				m_bIsOpen = false;
			} else if (s32LockStatus == 1) {
				m_btnDoor.setBackgroundResource(R.drawable.dev_door_open);
				m_bIsOpen = true;
			} else {
				m_btnDoor.setBackgroundResource(R.drawable.dev_door_close);
				m_bIsOpen = false;
			}
			UiUtil.showToastTips(R.string.all_ctrl_success);
		} else {
			UiUtil.showToastTips(R.string.all_ctrl_fail);
		}
	}
}
