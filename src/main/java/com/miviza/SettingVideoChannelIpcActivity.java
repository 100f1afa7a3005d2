/*
 * Edits one video channel's IP camera settings as a list of typed rows and sends them to a device
 * in a single set request. onCreate builds eight rows in a fixed order from intent extras and
 * defaults. Tapping an editable row opens an editor, and onActivityResult writes the result back
 * to that row by its position. The menu button opens an ONVIF search, whose result fills the IP
 * row and a map that saving needs. The adapter's save callback builds the request map and sends
 * it, and m_handler closes the screen when the reply's Err result is "00".
 */
package com.miviza;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.MaEditParaActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.android.LoadingDialog;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingVideoChannelIpcActivity extends MaBaseActivity {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	private Context m_context = null;
	private ListView m_lvSetting = null;
	private AdapterXmlParam m_adapterSetting = null;
	private List<StructXmlParam> m_listStructXmlParam = new ArrayList<StructXmlParam>();
	private Button          mSearchIpc=null;
	private String m_strDid = null;
	/**
	 * Set only from the search screen's HM_DATA extra, so it stays null until a search returns OK;
	 * while it is null, saving shows a failure toast instead of sending.
	 */
	private HashMap<String, String> searchMapLabel;
	/**
	 * Option names and labels are parallel to the row list, so index i gives row i its name and
	 * label; the save loop reads one row per label, so the label array must not be longer than the
	 * eight rows.
	 */
	private String[] m_arrayOption = null;
	private String[] m_arrayLabel = null;

	private LoadingDialog m_dialogWait = null;
	/**
	 * Sent as the request label and matched against the reply's label, so only the reply to this
	 * request can end the screen.
	 */
	private String EDIT_LABEL = "OnvifEdit";

	/** Request code of the ONVIF search, apart from the row positions the row edits use. */
	private static final int REQ_ONVIF_SEARCH = 100;

	private String mStrDefaultUser="admin";
	private int mS32DefaultPort=554;

	@Override
	protected void onCreate(Bundle save) {
		super.onCreate(save);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		m_context = SettingVideoChannelIpcActivity.this;
		setContentView(R.layout.activity_module_list_para);

		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title_public);
		tvHeadTitle.setText(getString(R.string.set_video_channel));
		mSearchIpc=(Button)findViewById(R.id.btn_menu);
		mSearchIpc.setText("");
		mSearchIpc.setBackgroundDrawable(null);
		mSearchIpc.setBackgroundResource(R.drawable.replay_search);
		mSearchIpc.setVisibility(View.VISIBLE);

		m_lvSetting = (ListView) findViewById(R.id.lv_setting_system);
        ViewUtil.setViewListenerEx(SettingVideoChannelIpcActivity.this, R.id.btn_back, m_clickListener);
        ViewUtil.setViewListenerEx(SettingVideoChannelIpcActivity.this, R.id.btn_menu, m_clickListener);

		Intent it = getIntent();
		// 读取数据
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			m_strDid = it.getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}
		String strIp = it.getStringExtra("IP");

		m_arrayOption = getResources().getStringArray(R.array.EditChannelIpcName);
		m_arrayLabel = getResources().getStringArray(R.array.EditChannelIpcDisplayLabel);

		// 初始化列表
		m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
		m_lvSetting.setAdapter(m_adapterSetting);
		m_lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
				StructXmlParam item = m_listStructXmlParam.get(s32Position);
				// Only type 1 rows open the editor, and row 0 (the channel number) is skipped. The
				// request code is the row position (0 to 7), so it never collides with
				// REQ_ONVIF_SEARCH and the result returns to the same row.
				switch (item.getType()) {
				case 1:
					if (s32Position == 0) break;
					Intent it = new Intent();
					it.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getXmlOptionName());
					it.putExtra("PARA", m_listStructXmlParam.get(s32Position).getXmlVal());
					it.setClass(m_context, MaEditParaActivity.class);
					startActivityForResult(it, s32Position);
					break;
				default:
					break;
				}
			}
		});

		m_adapterSetting.setCallBackListener(new CallBackListener(){
			@Override
			public void onVideoCallBack(int nWhat, int s32Position, String bEnable) {
				// Code 0 carries a new value for one row, and a null value is ignored. Code 1 is
				// the save request.
				switch (nWhat) {
				case 0: {
					if(bEnable != null) {
						m_listStructXmlParam.get(s32Position).setXmlVal(bEnable);
					}
					break;
				}
				case 1: {
					if (m_editMapLabel != null) {
						m_editMapLabel.clear();
						// Each label maps to the raw encoded value of the row at the same index.
						// For example, an unedited port row sends "S32,0,65535|554".
						for (int s32Index = 0; s32Index < m_arrayLabel.length; s32Index++) {
							m_editMapLabel.put(m_arrayLabel[s32Index], m_listStructXmlParam.get(s32Index).getXmlVal());
						}
						// Every save adds a fixed stream type entry that has no row of its own.
						m_editMapLabel.put("StreamType", "TYP,MAIN|0");
						// Saving depends on the search map even when the IP was typed by hand.
						// Uuid and SvrUrl are copied only if the search returned them.
						if (searchMapLabel != null) {
							new ToastUtil(m_context).debugShow("searchMapLabel!= null");
							if (searchMapLabel.containsKey("Uuid")) {
								m_editMapLabel.put("Uuid", searchMapLabel.get("Uuid"));
							}
							if (searchMapLabel.containsKey("SvrUrl")) {
								m_editMapLabel.put("SvrUrl", searchMapLabel.get("SvrUrl"));
							}
							// The reply arrives in m_handler, and the wait dialog stays up until a
							// labelled reply arrives or onStop runs.
							NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
									"Client", EDIT_LABEL, m_editMapLabel, R.array.EditChannelIpcLabel);
							m_dialogWait.show();
						} else {
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						}
					}
					break;
				}
				default:
					break;
				}
			}

		});
		
		// Row indices are relied on elsewhere: index 0 is skipped on tap, index 2 receives the
		// search result, and indices line up with m_arrayLabel when saving.
		StructXmlParam structEditItem = new StructXmlParam();
		structEditItem.setXmlVal(it.getStringExtra("CH"));   // 通道号
		structEditItem.setXmlOptionName(m_arrayOption[0]);   // 通道名称
		structEditItem.setXmlLabel(m_arrayLabel[0]);
		m_listStructXmlParam.add(structEditItem);

		structEditItem = new StructXmlParam();
		// A missing IP extra gives the flag row "BOL|F" and a default address. A present one gives
		// "BOL|T" and uses the extra as the IP value.
		if (strIp == null) {
			structEditItem.setXmlVal("BOL|F");
		} else {
			structEditItem.setXmlVal("BOL|T");
		}
		structEditItem.setXmlOptionName(m_arrayOption[1]);
		structEditItem.setXmlLabel(m_arrayLabel[1]);
		m_listStructXmlParam.add(structEditItem);

		structEditItem = new StructXmlParam();
		if(strIp == null) {
			structEditItem.setXmlVal("IPA,19|192.168.001.168");
		} else {
			structEditItem.setXmlVal(strIp);
		}
		structEditItem.setXmlOptionName(m_arrayOption[2]);
		structEditItem.setXmlLabel(m_arrayLabel[2]);
		m_listStructXmlParam.add(structEditItem);

		structEditItem = new StructXmlParam();
		structEditItem.setXmlVal("S32,0,65535|"+mS32DefaultPort+"");
		structEditItem.setXmlOptionName(m_arrayOption[3]);
		structEditItem.setXmlLabel(m_arrayLabel[3]);
		m_listStructXmlParam.add(structEditItem);
		
		structEditItem = new StructXmlParam();
		structEditItem.setXmlVal("STR,16|"+mStrDefaultUser);
		structEditItem.setXmlOptionName(m_arrayOption[4]);
		structEditItem.setXmlLabel(m_arrayLabel[4]);
		m_listStructXmlParam.add(structEditItem);
		
		structEditItem = new StructXmlParam();
		structEditItem.setXmlVal("PWD,16|");
		structEditItem.setXmlOptionName(m_arrayOption[5]);
		structEditItem.setXmlLabel(m_arrayLabel[5]);
		m_listStructXmlParam.add(structEditItem);

		structEditItem = new StructXmlParam();
		// These two rows have no label or value. Type 4 has no option name, and type 16 carries
		// the save text.
		structEditItem.setType(4);
		m_listStructXmlParam.add(structEditItem);
		
		structEditItem = new StructXmlParam();
		structEditItem.setType(16);
		structEditItem.setXmlOptionName(getString(R.string.setting_save));
		m_listStructXmlParam.add(structEditItem);

		m_adapterSetting.notifyDataSetChanged();
		// The wait dialog is created last, but only the save callback and the handler use it, and
		// both run after onCreate returns.
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismissing on stop keeps the dialog from showing over another screen while a reply is
		// still pending.
		if (m_dialogWait != null && m_dialogWait.isShowing())
			m_dialogWait.dismiss();
	}

	// 处理返回请求
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult = " + requestCode);
		// A result other than RESULT_OK leaves every row unchanged.
		if (resultCode == RESULT_OK) {
			String strPara = data.getExtras().getString("PARA");
			Log.d(TAG, "strPara = " + strPara);
			// The search's result lands in row 2 (the IP row), a row edit's in its own row.
			int s32Row = requestCode == REQ_ONVIF_SEARCH ? 2 : requestCode;
			m_listStructXmlParam.get(s32Row).setXmlVal(strPara);
			// This entry is short-lived, because the save step clears the map and rebuilds it from
			// the rows.
			m_editMapLabel.put(m_listStructXmlParam.get(s32Row).getXmlLabel(), strPara);
			m_adapterSetting.notifyDataSetChanged();
			// Only the search screen's result carries HM_DATA, which the save step needs; a hand
			// edit of the IP row keeps it.
			if(REQ_ONVIF_SEARCH==requestCode) {
				searchMapLabel=(HashMap<String, String>) data.getSerializableExtra("HM_DATA");
			}
		}
	}

	// 消息处理
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			// Once the screen is marked finished, late replies are dropped.
			if (m_bIsActivityFinished) return false;
			switch (msg.what) {

			case 4660 : {
				StructDocument stDocument = (StructDocument) msg.obj;
				if (stDocument.getLabel() != null) {
					// The dialog closes for any labelled document, but only a reply with
					// EDIT_LABEL is judged.
					if (m_dialogWait != null && m_dialogWait.isShowing()) m_dialogWait.dismiss();
					if (stDocument.getLabel().equals(EDIT_LABEL)) {
						HashMap<String, String> m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						// Success requires the Err entry's result to equal "00". The caller then
						// gets RESULT_OK and this screen closes; any other result, or a missing
						// one, shows a failure toast and keeps the screen open.
						if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null
								&& XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {
							UiUtil.showToastTips(R.string.all_ctrl_success);

							Intent intent =new Intent();
							setResult(RESULT_OK, intent);
							finish();
						} else {
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						}
					}
				}
				break;
			}

			default:
				break;
			}
			return false;
		}
	});


	// 创建字典
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();

	// 按钮处理
	public final View.OnClickListener m_clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    switch (v.getId()) {
			// The search screen gets the device id. REQ_ONVIF_SEARCH routes its result to the IP
			// row and the search map.
			case R.id.btn_menu: {
				Intent it = new Intent();
				it.putExtra("IT_DID", m_strDid);
				it.setClass(m_context, SettingChOnvifSearchActivity.class);
				startActivityForResult(it, REQ_ONVIF_SEARCH);
			}
				break;
		    case R.id.btn_back:
				// Back clears the handler registration in NetManageAll and sets the finished flag
				// before closing, so late replies are ignored.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				SettingVideoChannelIpcActivity.this.finishActivity();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Sets the finished flag, then closes the screen with a slide animation.
	 */
	public void finishActivity() {
		m_bIsActivityFinished = true;
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
}
