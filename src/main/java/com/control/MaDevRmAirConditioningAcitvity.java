/*
 * Lets the user send air-conditioner remote keys to one device. The power, speed and temperature
 * buttons each map through mhashMap to a key index from 0 to 4. A click stores that index in
 * mKeyIndex and then calls reqCtrlRm. reqCtrlRm fills the shared label map and sends a "CtrlDev"
 * request whose reply goes to m_handler. It also shows the wait dialog, which the handler closes
 * when a labelled reply arrives, showing a result toast for "CtrlDev".
 */
package com.control;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.android.LoadingDialog;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.struct.StructDocument;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

/**
 * @ClassName: MaDevRmAirConditioningAcitvity
 * @Description: 空调遥控控制指令页面
 *
 */
public class MaDevRmAirConditioningAcitvity extends MaBaseActivity {
	private Context m_context;
	
	/**
	 * Kept as a field so the close button's listener, created before the dialog, can dismiss the
	 * dialog shown by showNumberDialog.
	 */
	private Dialog m_winDialog;
	
	private String m_strDid;    //帐号ID号
	private int mDevNo;			//当前操作的编号
	/**
	 * Written by the click listener just before reqCtrlRm runs, and read there as the "Ctrl"
	 * value, so the two must stay in that order.
	 */
	private int mKeyIndex;		//发送的Key编号
	

	/**
	 * Keys are view ids turned into strings, values are key indexes; only the five ids put in
	 * onCreate have entries.
	 */
	private HashMap<String,Integer> mhashMap = new HashMap<String, Integer>();
	/**
	 * Reused for every request and cleared first, so no label from an earlier send is carried
	 * over.
	 */
	private HashMap<String,String> m_editMapLabel = new HashMap<String,String>();
	
	private LoadingDialog      m_dialogWait    = null; 	//等待对话框
	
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
		
		
		setContentView(R.layout.activity_dev_rm_air_conditioning);
		
		
		
		ViewUtil.setViewListener(this, R.id.btn_back, m_listener);
		ViewUtil.setViewListener(this, R.id.btn_menu, m_listener);
		ViewUtil.setViewListener(this, R.id.power, m_listener);
		
		ViewUtil.setViewListener(this, R.id.speed_up, m_listener);
		ViewUtil.setViewListener(this, R.id.speed_down, m_listener);
		ViewUtil.setViewListener(this, R.id.temp_up, m_listener);
		ViewUtil.setViewListener(this, R.id.temp_down, m_listener);
		
		
		int i=0;
		// Post-increment numbers the keys from 0: power 0, speed up 1, speed down 2, temp up 3, temp down 4.
		mhashMap.put(String.valueOf(R.id.power), i++);	
		mhashMap.put(String.valueOf(R.id.speed_up), i++);
		mhashMap.put(String.valueOf(R.id.speed_down), i++);
		mhashMap.put(String.valueOf(R.id.temp_up), i++);
		mhashMap.put(String.valueOf(R.id.temp_down), i++);
		// -1 is the default when the intent has no device number; the activity then finishes
		// without creating the wait dialog.
		mDevNo = getIntent().getIntExtra("DEVICE_NUMBER", -1);
		if(mDevNo == -1){
			finish();
		}else{
			/*创建请等待对话框*/
			m_dialogWait = new LoadingDialog(this);
			m_dialogWait.setText(getString(R.string.all_please_wait));
		}
	}
	
	/**
	 * Inflates the number layout into a fresh Dialog on each call, replacing m_winDialog, and
	 * wires its cancel button to dismiss it.
	 */
	private void showNumberDialog() 
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.layout_tv_num, null);
		Button btnClose = (Button) view.findViewById(R.id.btn_cancel);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_winDialog.dismiss();
			}
		});
		m_winDialog = new Dialog(m_context, R.style.DialogBase);
		m_winDialog.setContentView(view);
		m_winDialog.show();
	}
	
	View.OnClickListener m_listener = new View.OnClickListener() {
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
				case R.id.btn_menu:
					break;
				case R.id.power:
				case R.id.speed_up:
				case R.id.speed_down:
				case R.id.temp_up:
				case R.id.temp_down:
				case R.id.left:
				case R.id.right:
				case R.id.ch_add:
				case R.id.vol_add:
				case R.id.ch_sub:
				case R.id.vol_sub:
				case R.id.up:
				case R.id.ok:
				case R.id.down:
				case R.id.back:
				case R.id.menu:
				case R.id.home:
				case R.id.mute:	
				case R.id.set:	
					// Looks up the key index for the clicked view id, e.g. temp_up gives 3, which
					// reqCtrlRm then sends as "Ctrl".
					mKeyIndex = mhashMap.get(String.valueOf(id));
					reqCtrlRm();
					break;
					
				default:
						break;
			}		
		}
	};
	Handler m_handler = new Handler() {

		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			switch (msg.what) {
			
			// Any reply with a label dismisses the wait dialog; only a "CtrlDev" reply also shows
			// the result toast.
			case 4660:
				StructDocument stDocument = (StructDocument) msg.obj;	
				if( stDocument.getLabel() != null ){							
					if(m_dialogWait!=null && m_dialogWait.isShowing())
					{
						m_dialogWait.dismiss();
					}
					
					if(stDocument.getLabel().equals("CtrlDev"))
					{
						XmlDevice.showXmlResultToastTips(stDocument );
					}
			
				}
				
				break;
				
			default:
				break;
			}

		}
		
	};
	
	

	private void reqCtrlRm( ) 
	{
		if (m_editMapLabel != null) 
		{
			m_editMapLabel.clear();
			//编号
			m_editMapLabel.put("Index", "S32,0,2147483648|" +"0");
			
			// The value follows the '|' after the fixed "S32,..." prefix, e.g. device 5 gives
			// "S32,0,2147483648|5".
			m_editMapLabel.put("DevNo", "S32,0,2147483648|" + mDevNo);
			//命令
			m_editMapLabel.put("Ctrl", "S32,0,2147483648|" + mKeyIndex);
					
			// The label array fixes which entries of the map are sent and their order; m_handler
			// receives the reply that later dismisses the wait dialog shown next.
			NetManageAll.getSingleton().ReqSimpleSet(m_handler,m_strDid, "Home", "CtrlDev", m_editMapLabel, new String[]{"Index","DevNo","Ctrl"});			
			m_dialogWait.show();
		}		
	}
}
