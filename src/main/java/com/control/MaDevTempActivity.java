/*
 * Shows the current temperature reported by one device. onCreate takes the device number from the
 * intent and sends a "GetDevStatus" request right away. The refresh button sends the same request
 * again. Each request shows the wait dialog. m_handler closes that dialog on reply and writes the
 * first Ln entry's "CurTemptrue" into the status label. Once back sets m_bIsActivityFinished,
 * later replies are ignored.
 */
package com.control;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: MaDevTempActivity
 * @Description: 温度计状态获取界面
 */
public class MaDevTempActivity extends MaBaseActivity {
	
	private String  m_strDid;	
    private int 	m_s32DevNo;
    
    private LoadingDialog m_dialogWait;     //加载动画
	private TextView   m_tvStatus;		//状态标签
	
	private HashMap<String,String> m_editMapLabel = new HashMap<String,String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			m_strDid = getIntent().getStringExtra("IT_DID");
		}
		else {
			m_strDid = MaApplication.getLoginDid();	
		}
		
		setContentView(R.layout.activity_dev_temp);
		TextView tvTitle = (TextView)findViewById(R.id.tv_title);
		
		ButtonUtil.setButtonListener(this, R.id.btn_refresh, listener);
		ButtonUtil.setButtonListener(this, R.id.btn_back, listener);
		m_tvStatus = (TextView)findViewById(R.id.tv_status);
		Intent it = getIntent();
		// A missing extra gives -1 and ends the activity, so the wait dialog is never created on
		// that path.
		m_s32DevNo = it.getIntExtra("DEVICE_NUMBER", -1);
		if(m_s32DevNo == -1){
			finish();
		}
		else{
			String strTitle = it.getStringExtra("TITLE");
			tvTitle.setText(strTitle);
			
			// The request is sent before the dialog is built, but the dialog is shown right after
			// in the same call.
			getStatus();
			m_dialogWait = new LoadingDialog(this);
			m_dialogWait.setText(getString(R.string.all_please_wait));
			m_dialogWait.show();
		}
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_refresh: 			
				{
					getStatus();
					
					m_dialogWait.show();	
					break;
				}
				case R.id.btn_back: 
				{
					// Checked because the dialog is null when onCreate finished early on a missing
					// device number.
					if(m_dialogWait!=null)
						m_dialogWait.dismiss();
					
					NetManageAll.getSingleton().registerHandler(null);
					m_bIsActivityFinished = true;
					finish();
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					break;
				}
			}
		}
	};
	Handler m_handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// After back sets this flag, any reply still in flight is dropped instead of touching
			// the finishing screen.
			if (!m_bIsActivityFinished) {
				switch (msg.what) {						
				case 4660:
					/*关闭等待框*/
					if(m_dialogWait!=null)
						m_dialogWait.dismiss();
					
					StructDocument stDocument = (StructDocument) msg.obj;	
					
					if( stDocument.getLabel() != null ){	
						if( stDocument.getLabel().equals("GetDevStatus"))
						{
							// Parses the reply into lists keyed by label, using the reply's own
							// array labels to know which tags repeat.
							HashMap<String, Object> hmLLns = XmlDevice.parseLnList(stDocument.getDocument(), stDocument.getArrayLabels());
							// Only the first entry of the Ln list is read. A reply without one
							// leaves the status as it was.
							List<HashMap<String, Object>> listHm = (List<HashMap<String, Object>>) hmLLns.get("Ln");
							if (listHm == null || listHm.isEmpty()) {
								break;
							}
							int s32CurTemptrue = XmlDevice.getS32Value((String) listHm.get(0).get("CurTemptrue"));
							
							// 温度以百分之一度为单位，小数部分补足两位
							String strCurTemptrue = (s32CurTemptrue < 0 ? "-" : "") + String.valueOf(Math.abs(s32CurTemptrue/100))+"."+String.format("%02d", Math.abs(s32CurTemptrue%100));
							String strTmp = getString(R.string.dev_status_current_temp);
							m_tvStatus.setText(String.format(strTmp,strCurTemptrue));
						}																		
					}					
					break;
				default:
					break;
				}
			}
		}
	};
	
	private void getStatus() {
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			// Device number is wrapped into the S32 value string the request format uses.
			m_editMapLabel.put("DevNo", XmlDevice.setS32XmlValue(m_s32DevNo));
			
			// R.array.GetDevActionLabel supplies the label set for the request; the reply comes
			// back to m_handler.
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "GetDevStatus", m_editMapLabel, R.array.GetDevActionLabel);						
		}		
	}
}
