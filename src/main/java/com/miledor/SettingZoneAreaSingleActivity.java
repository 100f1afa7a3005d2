/*
 * Edits one zone's settings, received from the caller as a label-to-value map in the "HM_DATA"
 * extra, and submits them to the device. onCreate builds one list row for each display label that
 * the map holds with a non-null value. Tapping a row opens an editor or a picker, and
 * onActivityResult writes the returned "PARA" into both the row and the map. Save sends the map,
 * plus a temporary "Pos" entry, through NetManageAll. m_handler handles the reply and, on success,
 * returns the map and position with RESULT_OK. m_isSaving blocks a second submission until a reply
 * or a timeout arrives.
 */
package com.miledor;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingZoneAreaSingleActivity extends MaBaseActivity {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

	private HashMap<String, String> m_editMapLabel;
	/* 主标题 */
	private String m_tile;
	/**
	 * Passed to ReqSimpleSet as the request target; it comes from the "IT_DID" extra in
	 * multi-device builds and from MaApplication.getLoginDid() otherwise.
	 */
	private String m_strDid;
	private Context m_context;

	private ListView m_lvSetSingleZoneArea;

	private AdapterXmlParam m_simpleTextAdapter;

	/**
	 * The rows shown in the list. A row's index is also the request code used with
	 * startActivityForResult, which lets onActivityResult find the row again by nRequestCode.
	 */
	private List<StructXmlParam> m_listStructXmlParam;

	private boolean m_bIsDestroy;

	/**
	 * Read in parallel with m_arrayOption: entry i of that array is the visible option name for
	 * label i, so it must be at least as long as this array.
	 */
	private String[] mArrayDisplayLabel;

	private ImageView m_ivLoadingView;
	private AnimationDrawable m_animLoad;

	private String[] m_arrayOption;

	/**
	 * The zone position from the caller's "POSITION" extra, defaulting to 0. It is sent as "Pos"
	 * and echoed back in the result.
	 */
	private int m_position;

	/**
	 * The map being edited, keyed by label. Row callbacks and child results write into it, the
	 * save request sends it, and the success path returns it to the caller.
	 */
	private HashMap<String, String> m_mapLabel;

	private Button m_btnSave;

	/**
	 * True from a Save tap until a reply or timeout. While it is set, further taps are ignored.
	 */
	private boolean m_isSaving;

	/**
	 * Choices offered only for the row whose label is "Type".
	 */
	private String[] m_zoneTypeSelectors;

	public SettingZoneAreaSingleActivity() {
		m_editMapLabel = new HashMap<String, String>();
		m_bIsDestroy = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_context = this;
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			m_strDid = getIntent().getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}

		Intent intent = getIntent();
		m_tile = intent.getStringExtra("TITLE");
		m_position = intent.getIntExtra("POSITION", 0);
		m_mapLabel = (HashMap<String, String>) intent
				.getSerializableExtra("HM_DATA");
		// Without an "HM_DATA" map there is nothing to edit, so the else branch finishes at once
		// without setting a layout.
		if (null != m_mapLabel) {
			m_zoneTypeSelectors = getResources().getStringArray(
					R.array.ZoneType);

			setContentView(R.layout.activity_module_list_para);

			TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
			tvHeadTitle.setText(m_tile);

			m_ivLoadingView = (ImageView) findViewById(R.id.loading_icon);
			m_ivLoadingView.setBackgroundResource(R.anim.loading_anim);
			m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();

			m_lvSetSingleZoneArea = (ListView) findViewById(R.id.lv_setting_system);
			mArrayDisplayLabel = getResources().getStringArray(
					R.array.DisplaySingleZoneAreaLabel);
			m_arrayOption = getResources().getStringArray(
					R.array.SingleZoneAreaOption);

			m_listStructXmlParam = new ArrayList<StructXmlParam>();
			// Labels with no entry, or a null entry, are skipped, so a row index can differ from
			// its label index. Example: labels ["A","Type","B"] with only A and Type present give
			// two rows: A named by option[0], and Type named by option[1] with the zone-type
			// selectors.
			for (int i = 0; i < mArrayDisplayLabel.length; i++) {
				if (m_mapLabel.containsKey(mArrayDisplayLabel[i])
						&& m_mapLabel.get(mArrayDisplayLabel[i]) != null) {
					StructXmlParam structEditItem = new StructXmlParam();
					structEditItem.setXmlVal(m_mapLabel
							.get(mArrayDisplayLabel[i]));
					structEditItem.setXmlOptionName(m_arrayOption[i]);
					structEditItem.setXmlLabel(mArrayDisplayLabel[i]);
					if (mArrayDisplayLabel[i].equals("Type")) {
						structEditItem.setSelectorNames(m_zoneTypeSelectors);
					}
					m_listStructXmlParam.add(structEditItem);
				}
			}

			m_simpleTextAdapter = new AdapterXmlParam(this,
					m_listStructXmlParam);

			// When the adapter reports code 0, the string is stored in m_mapLabel under that row's
			// label, so the change reaches the next save. Any other code is ignored.
			m_simpleTextAdapter.setCallBackListener(new CallBackListener() {
				@Override
				public void onVideoCallBack(int nWhat, int s32Position,
						String bEnable) {
					switch (nWhat) {
					case 0:
						m_mapLabel.put(
								m_listStructXmlParam.get(s32Position)
										.getXmlLabel(), bEnable);
						break;
					default:
						break;
					}

				}
			});

			m_lvSetSingleZoneArea.setAdapter(m_simpleTextAdapter);
			m_lvSetSingleZoneArea
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int s32Position, long id) {
							// 1：编辑项，3：选择项
							if (m_listStructXmlParam.get(s32Position).getType() == 1) {
								Intent intent = new Intent();
								intent.putExtra("TITLE", m_listStructXmlParam
										.get(s32Position).getXmlOptionName());
								intent.putExtra(
										"PARA",
										m_listStructXmlParam.get(s32Position)
												.getXmlVal());
								intent.setClass(m_context,
										MaEditParaActivity.class);
								startActivityForResult(intent, s32Position);
							} else if (m_listStructXmlParam.get(s32Position)
									.getType() == 3) {
								Intent intent = new Intent();
								intent.putExtra("POSITION", s32Position);
								intent.putExtra("TITLE", m_listStructXmlParam
										.get(s32Position).getXmlOptionName());
								intent.putExtra(
										"STRING_LIST",
										m_listStructXmlParam.get(s32Position)
												.getSelectorNames());
								intent.putExtra(
										"PARA",
										m_listStructXmlParam.get(s32Position)
												.getXmlVal());
								intent.setClass(m_context,
										SimpleListActivity.class);
								startActivityForResult(intent, s32Position);
							}
						}
					});

			// 返回按钮
			findViewById(R.id.btn_back).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The handler is unregistered and m_bIsActivityFinished is set, so
							// m_handler drops any reply that arrives after leaving.
							NetManageAll.getSingleton().registerHandler(null);
							m_bIsActivityFinished = true;
							finish();
							overridePendingTransition(R.anim.slide_left_in,
									R.anim.slide_right_out);
						}
					});

			// 保存按钮
			m_btnSave = (Button) findViewById(R.id.btn_save);
			m_btnSave.setVisibility(View.VISIBLE);
			m_btnSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (m_isSaving == false && m_mapLabel != null) {
						// 提交修改
						m_mapLabel.put("Pos", "S32,0,255|" + m_position);
						
						// Sends the whole map as a Client/SetZone set request, with
						// R.array.SetZoneLabel passed as the label set. The reply comes back to
						// m_handler.
						NetManageAll.getSingleton().ReqSimpleSet(m_handler,
								m_strDid, "Client",
								"SetZone", m_mapLabel,
								R.array.SetZoneLabel);
						m_mapLabel.remove("Pos");
						// changeState(1) hides Save and shows the spinner until a reply or timeout
						// calls changeState(0).
						changeState(1);
						m_isSaving = true;
					}
				}
			});
			
			m_isSaving = false;
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode,
			Intent intent) {

		super.onActivityResult(nRequestCode, nResultCode, intent);
		// A result other than RESULT_OK leaves the row and the map unchanged. Example: if row 2
		// returns "5", row 2's value and the map entry for row 2's label both become "5".
		if (nResultCode == RESULT_OK) {
			Bundle bundle = intent.getExtras();
			String strPara = bundle.getString("PARA");
			Log.d(TAG, "strPara = " + strPara);

			m_listStructXmlParam.get(nRequestCode).setXmlVal(strPara);
			m_mapLabel.put(m_listStructXmlParam.get(nRequestCode).getXmlLabel(),
					strPara);

			m_simpleTextAdapter.notifyDataSetChanged();
		}
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			// Set by the back button, so late replies neither touch the UI nor close the screen
			// twice.
			if (m_bIsActivityFinished) {
				return false;
			}

			switch (msg.what) {
			// On timeout the spinner stops and Save works again.
			case 12287: { // 网络超时
				changeState(0);
				m_isSaving = false;
				Toast.makeText(SettingZoneAreaSingleActivity.this,
						getString(R.string.all_network_timeout),
						Toast.LENGTH_SHORT).show();
			}
				break;

			// The spinner stops for any XML reply, but only a reply labelled "SetZone" is checked
			// for success.
			case 4660: { // XML应答
				changeState(0);
				StructDocument stDocument = (StructDocument) msg.obj;
				if (stDocument.getLabel() != null) {
					Log.d(TAG, "stDocument.getLabel() = "
							+ stDocument.getLabel());
					if (stDocument.getLabel() != null
							&& stDocument.getLabel().equals("SetZone")) {
						boolean bIsSuccess = XmlDevice.parseSetIsSuccess(
								stDocument.getDocument(), "Client",
								"SetZone");
						if (true == bIsSuccess) {
							UiUtil.showToastTips(R.string.all_ctrl_success);
							m_isSaving = false;
							UiUtil.showToastTips(R.string.all_ctrl_success);
							Intent intent = new Intent();
							// The caller receives the position together with the full edited map.
							intent.putExtra("POSITION", m_position);
							intent.putExtra("HM_DATA", m_mapLabel);
							SettingZoneAreaSingleActivity.this.setResult(
									RESULT_OK, intent);
							finish();
							overridePendingTransition(R.anim.slide_left_in,
									R.anim.slide_right_out);
						} else {
							// On failure the screen stays open with the edits kept, so the user
							// can save again.
							m_isSaving = false;
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						}
					}
				}
			}
				break;
			default:
				Log.e(TAG, "CMD = " + msg.what);
				break;
			}
			return false;
		}
	});

	/**
	 * 功能：改变载入状态
	 * 
	 * @param state
	 *            0：载入完成状态，1:开始载入状态
	 */
	private void changeState(int state) {

		// A state other than 0 or 1 changes nothing. State 1 hides Save so no second request can
		// start while the animation runs.
		switch (state) {
		case 0: {// 载入完成
			m_animLoad.stop();
			m_ivLoadingView.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
		}
			break;

		case 1: {// 开始载入
			m_btnSave.setVisibility(View.INVISIBLE);
			m_ivLoadingView.setVisibility(View.VISIBLE);
			m_animLoad.start();
		}
			break;
		}
	}

}
