/*
 * Builds a form for adding a device as a list of four rows: device ID, user ID, password and quick
 * scan. Each row's value is kept as a prefix, then a '|', then the text. Tapping one of the first
 * three rows opens MaEditParaActivity, and scanning opens MaMipcaCaptureActivity; onActivityResult
 * writes the returned values back into the rows. On save, an admin login adds the device straight
 * to NetManageAll and the local database, while any other login sends a ListAdd request to the
 * server and m_handler finishes the add when the reply arrives. A successful add returns RESULT_OK
 * and closes the screen.
 */
package com.miviza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miledor.MaEditParaActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.android.ButtonUtil;
import com.database.MaDataBase;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.MaMipcaCaptureActivity;
import com.ixlalia.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructP2pDevInfo;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 添加设备
 * 
 */
public class MaSaveDeviceActivity extends MaBaseActivity {

	/**
	 * Row order is fixed: index 0 is the device ID, 1 the user ID, 2 the password and 3 quick
	 * scan. The save button and onActivityResult read and write rows by these indices, so
	 * reordering or inserting rows breaks both.
	 */
	private List<StructXmlParam> m_listStructXmlParam;   //数据类型，编码等信息的集合
	private AdapterXmlParam m_adapterSetting;            //专门用户填充设置界面的数据的adpter
	private Context m_context;                           //当前的Context
	private ListView m_listView;                         //参数列表控件
	/**
	 * Placed unchanged into row 0, where save parses it with getStrResult and a scan reuses its
	 * prefix, so it is expected in the same prefix|value form as the other rows.
	 */
	private String m_strDidXmlVal;                       //Did

	/**
	 * Shown while waiting for the server reply. The animation is built at the end of onCreate and
	 * is null before that, which the start and stop helpers check.
	 */
	private LinearLayout m_llLoadingFrameAnim;           //loading的动画        
	private AnimationDrawable m_frameAnim;

	/**
	 * onCreate方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);	
		m_context = this;
		Intent intent = getIntent();
		m_strDidXmlVal = intent.getStringExtra("DID_XMLVAL");    //扫描出来的Did
		setContentView(R.layout.activity_module_list_para);

		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title_public);  //标题
		tvHeadTitle.setText(getString(R.string.all_add_device));

		changeToSave();

		m_listView = (ListView) findViewById(R.id.lv_setting_system);            //数据类型的listview
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		StructXmlParam stEditItem = new StructXmlParam();
		stEditItem.setXmlOptionName(getString(R.string.device_device));
		stEditItem.setXmlVal(m_strDidXmlVal);
		// Type values select how AdapterXmlParam draws a row; the rows without setType keep
		// whatever type StructXmlParam starts with.
		stEditItem.setType(25);
		m_listStructXmlParam.add(stEditItem);

		stEditItem = new StructXmlParam();
		stEditItem.setXmlOptionName(getString(R.string.create_id));
		// The user ID row starts filled with admin and the password row starts empty. The part
		// before '|' is kept and reused when a scan result rewrites a row.
		stEditItem.setXmlVal("STR,16|admin");
		m_listStructXmlParam.add(stEditItem);

		stEditItem = new StructXmlParam();
		stEditItem.setXmlOptionName(getString(R.string.create_psw));
		stEditItem.setXmlVal("STR,16|"); 
		m_listStructXmlParam.add(stEditItem);

		stEditItem = new StructXmlParam();
		stEditItem.setType(16);                                                  //快速扫码项
		stEditItem.setXmlOptionName(getString(R.string.create_quick_scan));
		m_listStructXmlParam.add(stEditItem);

		m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
		m_listView.setAdapter(m_adapterSetting);
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				Intent intent = new Intent();
				// Only the first three rows open the editor, and the row position doubles as the
				// request code, so the edited value returns to the same row. The quick scan row
				// goes through the adapter callback instead.
				if(pos == 1 || pos == 2 || pos == 0)
				{
					intent.putExtra("TITLE", m_listStructXmlParam.get(pos).getXmlOptionName());
					intent.putExtra("PARA", m_listStructXmlParam.get(pos).getXmlVal());
					intent.setClass(m_context, MaEditParaActivity.class);
					startActivityForResult(intent, pos);
				}		
			}	
		});		
		m_adapterSetting.setCallBackListener(new CallBackListener() {   //请求扫描返回的Did

			@Override
			public void onVideoCallBack(int what, int pos, String strConItem) {
				switch (what) {
				case 1:          //点击快速扫码
					Intent intent = new Intent();
					intent.setClass(m_context, MaMipcaCaptureActivity.class);
					intent.putExtra("FROM_ACTIVITY", 1);      //扫描返回值，请求扫描action等，需要区别   
					startActivityForResult(intent, 255);      //因为是在一个界面中调用两次

					break;
				default:
					break;
				}
			}

		});
		ButtonUtil.setButtonListener(this, R.id.btn_back, listener);

		Button btnMenu = ButtonUtil.setButtonListener(this, R.id.btn_menu, listener);
		btnMenu.setVisibility(View.VISIBLE);
		btnMenu.setTextSize(16f);                                               //保存
		// The header menu button is reused as the save button and drawn as text without its
		// background.
		btnMenu.setBackgroundDrawable(null);

		m_llLoadingFrameAnim = (LinearLayout) findViewById(R.id.ll_frame_anim);
		ImageView ivFrame = (ImageView) findViewById(R.id.iv_frame);
		m_frameAnim = new AnimationDrawable();
		m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame1), 120);
		m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame2), 120);
		// Loops the two frames, 120 ms each, until stopLoadingAnim stops it.
		m_frameAnim.setOneShot(false);
		ivFrame.setBackgroundDrawable(m_frameAnim);
		ivFrame.setVisibility(View.VISIBLE);
	}
	
	/**
	*点击事件
	  */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_back:         //左上角的返回,把handler置空
				// Unregisters this screen's handler from NetManageAll, and the finished flag also
				// makes m_handler ignore any reply that still arrives.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				MaSaveDeviceActivity.this.finish();
				MaSaveDeviceActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.btn_menu:                               //界面右上角的保存按钮的点击事件
				StructP2pDevInfo stP2pDevInfo = new StructP2pDevInfo();
				String strXmlDid = m_listStructXmlParam.get(0).getXmlVal();
				String strXmlUserId = m_listStructXmlParam.get(1).getXmlVal();
				String strXmlPwd = m_listStructXmlParam.get(2).getXmlVal();
				// getStrResult pulls the value part out of the stored row text. An empty or
				// missing DID makes save return without any message.
				String strDid = XmlDevice.getStrResult(strXmlDid);
				if(strDid == null || strDid.length() <= 0)
				{
					return;
				}
				stP2pDevInfo.setDid(strDid);
				stP2pDevInfo.setUserId(XmlDevice.getStrResult(strXmlUserId));
				stP2pDevInfo.setPsw(XmlDevice.getStrResult(strXmlPwd));          //数据对象
				stP2pDevInfo.setRunFlag(1);

				// Any account other than admin adds the device through the server; admin adds it
				// locally with no network request.
				if(!MaApplication.getLoginAccount().equals("admin"))                //登陆的帐号不是admin
				{
					HashMap<String, String> mapLabel = new HashMap<String, String>();
					mapLabel.clear();
					mapLabel.put("Account", XmlDevice.setStrXmlValue(MaApplication.getLoginAccount()));
					mapLabel.put("Psw", XmlDevice.setPwdXmlValue(MaApplication.getLoginPsw()));
					mapLabel.put("Did", XmlDevice.setStrXmlValue(stP2pDevInfo.getDid()));
					mapLabel.put("UserId", XmlDevice.setStrXmlValue(stP2pDevInfo.getUserId()));
					mapLabel.put("UserPsw", XmlDevice.setPwdXmlValue(stP2pDevInfo.getPsw()));
					// Labels come from R.array.AddDevToServerLabel. Passwords are encoded with
					// setPwdXmlValue and the other fields with setStrXmlValue before the ListAdd
					// document is turned into bytes.
					byte[] b = XmlDevice.documentToBytes(XmlDevice.createThreeNodeWithPara("Reg", "ListAdd", mapLabel, R.array.AddDevToServerLabel));  //从服务器添加设备的xml

					// The reply comes back asynchronously to m_handler as message 4660, which is
					// where the loading animation is stopped.
					NetManageAll.getSingleton().reqServerXml(m_handler, b);    //发送到服务器
					startLoadingAnim();                        //开始播放loading动画
				}
				else
				{                                                  //admin，直接添加到RAM
					MaDataBase dataBase = new MaDataBase(m_context);
					// The duplicate check uses the DID and the region flag. An existing device
					// shows a toast and leaves the screen open.
					if(dataBase.isExistLocalDevice(stP2pDevInfo.getDid(), MaApplication.isChina()))
					{
						Toast.makeText(MaSaveDeviceActivity.this, R.string.device_add_exist, Toast.LENGTH_SHORT).show();
						return;
					}
					// Registers the device in memory first, then stores it, then reports RESULT_OK
					// to the caller.
					NetManageAll.getSingleton().addDevInfo(stP2pDevInfo);
					dataBase.insertLocalDeviceOneData(stP2pDevInfo, MaApplication.isChina());

					Intent intent = new Intent();
					intent.setClass(m_context, MaMainTabActivity.class);
					setResult(Activity.RESULT_OK, intent);
					MaSaveDeviceActivity.this.finish();
				}

				break;
			default:
				break;
			}
		}
	};
	Handler m_handler = new Handler(){         //handler的消息处理
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Drops messages that arrive after the back button was pressed.
			if (m_bIsActivityFinished) {
				return;
			}
			switch (msg.what) {
			case 4660:         //接受xml的信息，一般是请求发送到服务器返回的数据
				StructDocument stDocument = (StructDocument)msg.obj;
				// Other requests' replies can share this message code, so only a document labelled
				// ListAdd is handled here.
				if(stDocument.getLabel() == null)     //标签
				{
					break;
				}
				if(!stDocument.getLabel().equals("ListAdd"))     //ListAdd 服务器数据的集合
				{
					break;
				}
				// Stopped before the error check, so a failed reply also hides the loading view
				// and shows that adding failed.
				stopLoadingAnim();                         //结束播放loading动画
				HashMap<String, String> hmLabel = XmlDevice.parseThird(stDocument.getDocument());            //hashmap的集合，标签名称——value
				// Success needs the Err field to be "00"; a missing Err also counts as failure.
				if(XmlDevice.getLabelResult(hmLabel.get("Err")) == null ||            //00代表成功
						XmlDevice.getLabelResult(hmLabel.get("Err")).equals("00") == false)
				{
					Toast.makeText(MaSaveDeviceActivity.this, R.string.all_add_fail, Toast.LENGTH_SHORT).show();
					break;
				}
				// The stored device is built from the server's reply fields, not from the values
				// typed on this screen.
				String strDid = XmlDevice.getStrResult(hmLabel.get("Did"));           //服务器返回的Did 用户名 密码
				String strUserId = XmlDevice.getStrResult(hmLabel.get("UserId"));
				String strUserPsw = XmlDevice.getStrResult(hmLabel.get("UserPsw"));

				StructP2pDevInfo stP2pDevInfo = new StructP2pDevInfo();
				stP2pDevInfo.setDid(strDid);
				stP2pDevInfo.setUserId(strUserId);
				stP2pDevInfo.setPsw(strUserPsw);
				stP2pDevInfo.setRunFlag(1);
				NetManageAll.getSingleton().addDevInfo(stP2pDevInfo);

				MaDataBase dataBase = new MaDataBase(MaSaveDeviceActivity.this);
				// Server-added devices go through insertDeviceOneData, unlike the admin path,
				// which uses insertLocalDeviceOneData with the region flag.
				dataBase.insertDeviceOneData(stP2pDevInfo);

				Intent intent = new Intent();
				intent.setClass(m_context, MaMainTabActivity.class);               //返回重碓访问主界面
				setResult(Activity.RESULT_OK, intent);
				MaSaveDeviceActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
	protected void startLoadingAnim(){
		// Starts only when idle, so a second save during a wait does not restart it; the overlay
		// is shown together with the animation.
		if(m_frameAnim != null && !m_frameAnim.isRunning()){
			m_frameAnim.start();
			m_llLoadingFrameAnim.setVisibility(View.VISIBLE);
		}
	}
	protected void stopLoadingAnim(){
		// Hides the overlay only while the animation runs, so a stop without an earlier start
		// changes nothing.
		if(m_frameAnim != null && m_frameAnim.isRunning()){
			m_frameAnim.stop();
			m_llLoadingFrameAnim.setVisibility(View.GONE);
		}
	}

	/**
	 * 跳转另一个界面返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled edit or scan leaves the rows unchanged.
		if(resultCode != Activity.RESULT_OK)
		{
			return;
		}
		if(255 != requestCode)         //不是快速扫码
		{
			// For request codes 0 to 2, the editor returns the full row text in PARA, which
			// replaces the row value directly.
			String strParaEdit = intent.getExtras().getString("PARA");
			m_listStructXmlParam.get(requestCode).setXmlVal(strParaEdit);
			m_adapterSetting.notifyDataSetChanged();
		}
		else                                               //requestCode == 255 快速扫码返回的结果
		{
			String strId = intent.getStringExtra("IT_DID");
			String strPwd = intent.getStringExtra("PSW");
			String strXmlName = m_listStructXmlParam.get(0).getXmlVal();
			String strXmlPwd = m_listStructXmlParam.get(2).getXmlVal();
			// The scan gives a plain DID and password, and each is joined to its row's existing
			// prefix. For example, the password row "STR,16|" plus the scanned text becomes
			// "STR,16|" followed by that text, while row 1 keeps its user ID.
			m_listStructXmlParam.get(0).setXmlVal(XmlDevice.getXmlStrPrefix(strXmlName)+"|"+ strId);
			m_listStructXmlParam.get(2).setXmlVal(XmlDevice.getXmlStrPrefix(strXmlPwd)+"|"+ strPwd);
			m_adapterSetting.notifyDataSetChanged();
		}
	}
}
