/*
 * Edits the labelled values of one zone-group entry that arrive through the launching intent, and
 * sends them to the device with a "SetOverlapZone" set request. onCreate builds list rows from a
 * label resource array, keeping only labels that have non-null values in the passed map. Edits
 * come back through the adapter callback or from MaEditParaActivity results, and both write into
 * that same map. Save adds a temporary "Pos" entry, sends the map and shows a loading animation
 * until m_handler gets the reply or a timeout. On success the edited map and the position go back
 * to the caller as the result.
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

public class SettingSingleZoneGroupActivity extends MaBaseActivity {
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();

	private ListView m_lvSetSingleZoneGroup;
	private AdapterXmlParam m_simpleTextAdapter;
	private Context m_context;
	private List<StructXmlParam> m_listStructXmlParam;
	private int m_zone1;
	private int m_zone2;
	private boolean m_isEnable;
	private int m_time;
	/**
	 * Device id the set request targets: the intent's "IT_DID" in multi-device builds, otherwise
	 * the logged-in device id.
	 */
	private String m_strDid;
	/**
	 * Label-to-value map received as "HM_DATA". It is edited in place, sent whole on save and
	 * returned to the caller on success.
	 */
	private HashMap<String, String> m_mapLabel;
	/**
	 * m_arrayLabel and m_arrayOption are read with the same index, so the option array must be at
	 * least as long as the label array.
	 */
	private String[] m_arrayLabel;
	private String[] m_arrayOption;
	private String[] m_arraySendLabel;
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	private String m_tile; // 标题
	/**
	 * Read from "POSITION" with a default of 0. It is sent as the "Pos" value and handed back in
	 * the result.
	 */
	private int m_position;

	private Button m_btnSave;
	private ImageView m_ivLoadingView;// 进度条等待
	private AnimationDrawable m_animLoad; // 动画

	/**
	 * Blocks a second send while a reply is pending. It is cleared by the SetOverlapZone reply or
	 * by the timeout message.
	 */
	private boolean m_isSaving; // 标志是否正在保存

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			m_strDid = getIntent().getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}

		Intent intentBefore = this.getIntent();
		m_tile = intentBefore.getStringExtra("TITLE");
		m_position = intentBefore.getIntExtra("POSITION", 0);

		m_mapLabel = (HashMap<String, String>) intentBefore
				.getSerializableExtra("HM_DATA");
		// Without "HM_DATA" there is nothing to edit, so the activity closes at once without
		// setting a layout.
		if (m_mapLabel != null) {
			setContentView(R.layout.activity_module_list_para);
			TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
			tvHeadTitle.setText(m_tile);

			m_ivLoadingView = (ImageView) findViewById(R.id.loading_icon);
			m_ivLoadingView.setBackgroundResource(R.anim.loading_anim);
			// The drawable is read back after its background resource is set, so that changeState
			// can start and stop the animation.
			m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();

			m_arrayLabel = getResources().getStringArray(
					R.array.RelatedZoneGroupLabel);
			m_arrayOption = getResources().getStringArray(
					R.array.RelatedGroupOption);
			m_arraySendLabel = getResources().getStringArray(
					R.array.SingleZoneGroupSendLabel);

			m_lvSetSingleZoneGroup = (ListView) findViewById(R.id.lv_setting_system);
			m_listStructXmlParam = new ArrayList<StructXmlParam>();
			// Rows follow the label-array order, and labels that are absent or mapped to null get
			// no row, so row positions can differ from array indices. For labels A, B, C where
			// only A and C are present, rows 0 and 1 hold A and C.
			for (int i = 0; i < m_arrayLabel.length; i++) {
				if (m_mapLabel.containsKey(m_arrayLabel[i])) {
					if (m_mapLabel.get(m_arrayLabel[i]) != null) {
						StructXmlParam structEditItem = new StructXmlParam();
						structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
						structEditItem.setXmlOptionName(m_arrayOption[i]);
						structEditItem.setXmlLabel(m_arrayLabel[i]);
						m_listStructXmlParam.add(structEditItem);
					}
				}
			}

			m_simpleTextAdapter = new AdapterXmlParam(this, m_listStructXmlParam);
			m_simpleTextAdapter.setIsNumberPage(true);
			m_simpleTextAdapter.setCallBackListener(new CallBackListener() {
				@Override
				public void onVideoCallBack(int nWhat, int s32Position,
						String bEnable) {
					switch (nWhat) {
					case 0:
						// Callback code 0 stores the new value in the map under the label of the
						// row at s32Position.
						m_mapLabel.put(m_listStructXmlParam.get(s32Position)
								.getXmlLabel(), bEnable);
						break;
					default:
						break;
					}
				}
			});
			
			m_lvSetSingleZoneGroup.setAdapter(m_simpleTextAdapter);
			m_lvSetSingleZoneGroup
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int s32Position, long id) {
							// Only rows of type 1 open the editor. The row position is used as the
							// request code so onActivityResult can find the row again.
							if (m_listStructXmlParam.get(s32Position).getType() == 1) {
								Intent intent = new Intent();
								intent.putExtra( "TITLE", m_listStructXmlParam.get(s32Position).getXmlOptionName());
								intent.putExtra("PARA", m_listStructXmlParam.get(s32Position).getXmlVal());
								intent.setClass(SettingSingleZoneGroupActivity.this, MaEditParaActivity.class);
								SettingSingleZoneGroupActivity.this.startActivityForResult(intent, s32Position); // 监听回调结果
							}
						}
					});

			m_btnSave = (Button) findViewById(R.id.btn_save);
			m_btnSave.setVisibility(View.VISIBLE);
			m_btnSave.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (!m_isSaving && m_mapLabel != null) {
						// For m_position 3 this adds "Pos" = "S32,0,255|3". It is removed after
						// the request call, so "Pos" is not part of the map returned to the
						// caller.
						m_mapLabel.put("Pos", "S32,0,255|" + m_position);
						NetManageAll.getSingleton().ReqSimpleSet(m_handler,
								m_strDid, "Client", "SetOverlapZone",
								m_mapLabel, m_arraySendLabel);
						m_mapLabel.remove("Pos");
						m_isSaving = true;
						changeState(1);
					}
				}
			});

			findViewById(R.id.btn_back).setOnClickListener(
					new Button.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Unregistering and setting the finished flag make m_handler drop any
							// reply that arrives later.
							NetManageAll.getSingleton().registerHandler(null);
							m_bIsActivityFinished = true;

							finish();
							overridePendingTransition(R.anim.slide_left_in,
									R.anim.slide_right_out);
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
		// -1 is the value of RESULT_OK. The request code is the row position, so the row's shown
		// value and the map are both updated.
		if (nResultCode == -1) {
			String strPara = intent.getExtras().getString("PARA");
			Log.d(TAG, "strPara = " + strPara);
			m_listStructXmlParam.get(nRequestCode).setXmlVal(strPara);
			m_mapLabel.put(m_listStructXmlParam.get(nRequestCode).getXmlLabel(), strPara);
			m_simpleTextAdapter.notifyDataSetChanged();
		}
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Messages that arrive after the screen was closed through back are ignored.
			if (m_bIsActivityFinished) {
				return false; // 界面已结束
			}
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			switch (msg.what) {
			// The loading state ends on any document reply, but m_isSaving is cleared and the
			// result is checked only when the reply label is "SetOverlapZone".
			case 4660: {
				changeState(0);
				StructDocument stDocument = (StructDocument) msg.obj;
				if (stDocument.getLabel() != null) {
					Log.d(TAG, "stDocument.getLabel() = "
							+ stDocument.getLabel());
					if (stDocument.getLabel().equals(
							"SetOverlapZone")) {
						m_isSaving = false;
						boolean bIsSuccess = XmlDevice.parseSetIsSuccess(
								stDocument.getDocument(),
								"Client",
								"SetOverlapZone");
						if (bIsSuccess) {
							UiUtil.showToastTips(R.string.all_ctrl_success);
							Intent intent = new Intent();
							intent.putExtra("POSITION", m_position);
							// The result is set before finish so the caller receives the edited
							// map together with its position.
							intent.putExtra("HM_DATA", m_mapLabel);
							setResult(RESULT_OK, intent);
							finish();
							overridePendingTransition(R.anim.slide_left_in,
									R.anim.slide_right_out);
						} else {
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						}
					}
				}
			}
				break;
			// Timeout: clears the saving flag, restores the save button and tells the user the
			// network timed out.
			case 12287:
				m_isSaving = false;
				changeState(0);
				UiUtil.showToastTips(R.string.all_network_timeout);
				break;
			default:
				Log.e(TAG, "CMD = " + msg.what);
				break;
			}
			return false;
		}
	});

	// 0: 就绪, 1: 保存中
	private void changeState(int nState) {
		// Values other than 0 and 1 leave the views unchanged.
		switch (nState) {
		case 0:
			m_animLoad.stop();
			m_ivLoadingView.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		case 1:
			m_btnSave.setVisibility(View.INVISIBLE);
			m_ivLoadingView.setVisibility(View.VISIBLE);
			m_animLoad.start();
			break;
		default:
			break;
		}
	}
}
