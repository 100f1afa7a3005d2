/*
 * Controls a three-channel switch device. Starting states for channels 0–2 come in through the
 * intent as a three-element array, and channels at state 1 show the closed image. Tapping a
 * channel sends a "CtrlDev" request that asks for the opposite state. The screen does not change
 * when the request is sent. Only a successful reply for the same device, handled in
 * processCtrlOperation, updates mStatus and the channel image. Shared state is mStatus, mLeds and
 * the reused label map.
 */
package com.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.struct.StructDocument;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;

/**
 * @ClassName: MaDevThreeSwitchActivity
 * @Description: 可控三路开关
 */
public class MaDevThreeSwitchActivity extends MaBaseActivity {

	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	private String    m_strDid;	
	
	private int mDevNo;
	
	/**
	 * Per-channel state indexed 0–2: 1 shows button_close, 2 and any other value show button_open
	 * after a reply.
	 */
	private int[] mStatus;
	
	private ImageView mLed1;
	private ImageView mLed2;
	private ImageView mLed3;
	/**
	 * Array position matches the channel index sent as "Index", so a reply's index selects the
	 * image to update.
	 */
	private ImageView[] mLeds;
	
	/**
	 * Loaded only when the status array is valid; it gives the labels sent with every control
	 * request.
	 */
	private String[] mCtrlSendLabel;
	
	private Context m_context;			//上下文信息对象	    
	
	private HashMap<String,String> m_editMapLabel = new HashMap<String,String>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		m_context = this;
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			m_strDid = getIntent().getStringExtra("IT_DID");
		}
		else {
			m_strDid = MaApplication.getLoginDid();	
		}	
		
		
		setContentView(R.layout.activity_dev_zigbee_three_led);
		
		ViewUtil.setViewListener(this, R.id.btn_back, m_listener);
		mLed1 = (ImageView) ViewUtil.setViewListener(this, R.id.iv_led1, m_listener);
		mLed2 = (ImageView) ViewUtil.setViewListener(this, R.id.iv_led2, m_listener);
		mLed3 = (ImageView) ViewUtil.setViewListener(this, R.id.iv_led3,m_listener);
		mLeds = new ImageView[3];
		mLeds[0] = mLed1;
		mLeds[1] = mLed2;
		mLeds[2] = mLed3;
		Intent it = getIntent();
		mDevNo = it.getIntExtra("DEVICE_NUMBER", -1);
		if(mDevNo == -1){
			finish();
		}else{
			mStatus = it.getIntArrayExtra("DEVICE_STATUS_ARRAY");
			// Exactly three states are required, one per channel; anything else ends the activity.
			if (mStatus == null || mStatus.length !=3) {
				finish();
			}
			else {
				// Only state 1 changes the image here; other states keep the layout's default
				// image.
				if (mStatus[0] == 1) {
					mLed1.setImageResource(R.drawable.button_close);
				}
				
				if (mStatus[1] == 1) {
					mLed2.setImageResource(R.drawable.button_close);
				}
				
				if (mStatus[2] == 1) {
					mLed3.setImageResource(R.drawable.button_close);					
				}
				
				mCtrlSendLabel = getResources().getStringArray(R.array.SmartDeviceCtrlLabel);
			}
		}
	}
	
	View.OnClickListener m_listener = new View.OnClickListener() {
		private boolean mCanOperateNow;
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.btn_back:
					NetManageAll.getSingleton().registerHandler(null);
					m_bIsActivityFinished = true;
					finish();
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					break;
				case R.id.iv_led1:
						// State 1 sends 2, while state 2 or any other value sends 1; e.g. a
						// channel at 1 asks for 2. mStatus is left untouched until the reply
						// confirms.
						if (mStatus[0] == 2) {
							reqCtrlDev(mDevNo, 1, 0);
						}
						else if (mStatus[0] == 1) {
							reqCtrlDev(mDevNo, 2, 0);
						}
						else {
							reqCtrlDev(mDevNo, 1, 0);
						}		
					break;
				case R.id.iv_led2:
						if (mStatus[1] == 2) {
							reqCtrlDev(mDevNo, 1, 1);
						}
						else if (mStatus[1] == 1) {
							reqCtrlDev(mDevNo, 2, 1);
						}
						else {
							reqCtrlDev(mDevNo, 1, 1);
						}		
					break;
				case R.id.iv_led3:
						if (mStatus[2] == 2) {
							reqCtrlDev(mDevNo, 1, 2);
						}
						else if (mStatus[2] == 1) {
							reqCtrlDev(mDevNo, 2, 2);
						}
						else {
							reqCtrlDev(mDevNo, 1, 2);
						}	
					break;
				default:
						break;
			}		
		}
	};
	Handler m_handler = new Handler() {

		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			// Replies arriving after back was pressed are ignored.
			if (!m_bIsActivityFinished) {
				msg.getData();
				switch (msg.what) {
					case 4660:
						StructDocument stDocument = (StructDocument) msg.obj;	
						if( stDocument.getLabel() != null ){	
							Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
							if(stDocument.getLabel().equals("CtrlDev")) {
								// The flat label-to-value map from the reply feeds
								// processCtrlOperation.
								HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
								processCtrlOperation(mapLabel);								
							}				
						}
						break;
					default:
						break;
				}
			}
		}	
	};
	
	public void reqCtrlDev(int s32DevNo,int s32Ctrl,int index) 
	{
		if (m_editMapLabel != null) 
		{
			m_editMapLabel.clear();
			m_editMapLabel.put("Index", "S32,0,2147483648|" + index);
			//设备号
			m_editMapLabel.put("DevNo", "S32"+","+s32DevNo+","+s32DevNo+"|" + s32DevNo);
			//动作
			m_editMapLabel.put("Ctrl", "S32,0,2147483648|" +s32Ctrl);
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "CtrlDev", m_editMapLabel, mCtrlSendLabel);						
		}		
	}
	
	/**
	 * 描述：设备控制成功或失败.
	 * @param mapLabel the parsed result labels
	 */
	private void processCtrlOperation(HashMap<String, String> mapLabel) {
		String strErr = mapLabel.get("Err");
		// Success requires the "Err" result to be exactly "00"; a missing or different result
		// shows the failure toast.
		if (XmlDevice.getLabelResult(strErr) != null && XmlDevice.getLabelResult(strErr).equals("00"))
		{
			// A successful reply lacking any of the three labels is dropped without a toast.
			if (mapLabel.containsKey("DevNo") && mapLabel.containsKey("Index")&& mapLabel.containsKey("Ctrl"))
			{	
				int ctrlDev = 0;
				int index = 0;
				int ctrl = 0;
				try {
					// A null or non-numeric result makes parseInt throw NumberFormatException,
					// which shows the failure toast and stops.
					ctrlDev = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("DevNo")));
					index = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("Index")));
					ctrl = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("Ctrl")));
				}
				catch (NumberFormatException e) {
					UiUtil.showToastTips(R.string.all_ctrl_fail);
					return;
				}
				// A reply for a different device number is dropped silently.
				if (ctrlDev == mDevNo) {
					if (index >=0 && index < 3) {
						mStatus[index] = ctrl;
						// E.g. reply Index 0, Ctrl 2 sets mStatus[0] to 2 and shows button_open,
						// so the next tap on channel 0 asks for 1.
						if (ctrl == 2) {
							mLeds[index].setImageResource(R.drawable.button_open);
						}
						else if (ctrl == 1){
							mLeds[index].setImageResource(R.drawable.button_close);
						}
						else {
							mLeds[index].setImageResource(R.drawable.button_open);
						}
					}	
					// Shown for any matching device number, even when the index is outside 0–2 and
					// nothing was updated.
					UiUtil.showToastTips(R.string.all_ctrl_success);
				}		
			}	
		}
		else {
			UiUtil.showToastTips(R.string.all_ctrl_fail);		
		}
	}
}
