/*
 * Lists a device's overlap zone groups and fetches them page by page with Client/GetOverlapZone
 * requests. Tapping a row opens SettingSingleZoneGroupActivity for that group. onLoad, called by
 * the pull-to-load list, sends a request from the current stored count. Each reply in m_handler
 * appends numbered title rows to m_listStructXmlParam and the raw entries to m_stSettingZoneGroup.
 * While entries remain, it requests the next offset on its own, at most five times per onLoad.
 * onActivityResult replaces an edited group's entry at the returned position. m_isLoading and
 * m_isFirstLoad decide whether a pull sends a request or only ends the loading indicator.
 */
package com.miledor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructEditItem;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.custom.pullableview.PullableLoadMoreListView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.xml.XmlDevice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ShowToast") public class SettingZoneGroupActivity extends MaBaseActivity implements
		PullableLoadMoreListView.OnLoadListener {

	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

	private HashMap<String, String> m_editMapLabel;
	/**
	 * Second and third labels of every fetch request, and the labels the reply is parsed with.
	 */
	private static String m_strSecondLabel = "Client";
	private static String m_strThirdLabelGet = "GetOverlapZone";

	private PullableLoadMoreListView m_lvSettingZone;
	private MaSimpleEditAdapter m_simpleTextAdapter;

	/**
	 * Title rows. Row i matches entry i of m_stSettingZoneGroup.getList() because both are
	 * appended in the same order, and the click handler depends on that.
	 */
	private List<StructEditItem> m_listStructXmlParam;

	/**
	 * Chained page requests since the last onLoad; chaining stops once it reaches 5.
	 */
	private int m_reqCnt;

	/**
	 * False until onLoad has sent its first request. A timeout resets it, so the next pull sends a
	 * request again.
	 */
	private boolean m_isFirstLoad;

	/**
	 * Holds every entry fetched so far, with the offset and total from the latest reply.
	 */
	private StructMutilList m_stSettingZoneGroup;

	/**
	 * True while a fetch request is outstanding.
	 */
	private boolean m_isLoading;

	private Button m_btnSave;

	private String m_strDid;
	private Context m_context;

	public SettingZoneGroupActivity() {
		m_editMapLabel = new HashMap<String, String>();
		m_bIsDestroy = false;
	}

	private boolean m_bIsDestroy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_context = this;
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			m_strDid = getIntent().getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}

		setContentView(R.layout.activity_setting_pullable_list);

		// 设置标题
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.relation_zone));

		m_lvSettingZone = (PullableLoadMoreListView) findViewById(R.id.lv_list);

		m_listStructXmlParam = new ArrayList<StructEditItem>();

		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructXmlParam);
		m_lvSettingZone.setAdapter(m_simpleTextAdapter);
		// No request is sent here; the list is filled only once onLoad runs.
		m_lvSettingZone.setOnLoadListener(this);

		m_lvSettingZone.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int s32Position, long id) {

				// 9：文本项
				if (m_listStructXmlParam.get(s32Position).getType() == 9) {
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_listStructXmlParam.get(
							s32Position).getTitle());
					intent.putExtra("POSITION", s32Position);
					intent.putExtra("HM_DATA", (Serializable) (m_stSettingZoneGroup.getList().get(s32Position)));
					intent.setClass(SettingZoneGroupActivity.this,
							SettingSingleZoneGroupActivity.class);
					intent.putExtra("IT_DID", m_strDid);
					startActivityForResult(intent, s32Position);
				}
			}
		});

		// 返回按钮
		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NetManageAll.getSingleton().registerHandler(null);
						m_bIsActivityFinished = true;
						finish();
						overridePendingTransition(R.anim.slide_left_in,
								R.anim.slide_right_out);
					}
				});

		m_btnSave = (Button) findViewById(R.id.btn_save);
		// Save stays hidden here because groups are edited and saved in the child screen.
		m_btnSave.setVisibility(View.INVISIBLE);

		m_isLoading = false;
		m_reqCnt = 0;

		m_stSettingZoneGroup = new StructMutilList();
	}

	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode,
			Intent intent) {

		super.onActivityResult(nRequestCode, nResultCode, intent);
		if (nResultCode == RESULT_OK) {

			// "POSITION" from the result is preferred, falling back to the request code. Only the
			// stored entry is replaced; title rows keep their text.
			int pos = intent.getIntExtra("POSITION", nRequestCode);
			HashMap<String, String> mapLabel = (HashMap<String, String>) intent
					.getSerializableExtra("HM_DATA");
	
			m_stSettingZoneGroup.getList().set(pos, mapLabel);

			m_simpleTextAdapter.notifyDataSetChanged();
		}
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			if (m_bIsActivityFinished) {
				return false;
			}

			switch (msg.what) {
			case 12287: { // 网络超时

				Toast.makeText(SettingZoneGroupActivity.this,
						getString(R.string.all_network_timeout),
						Toast.LENGTH_SHORT).show();
				// The loading indicator ends and both flags clear, so the next pull retries.
				m_lvSettingZone.finishLoading();
				m_isLoading = false;
				m_isFirstLoad = false;
			}
				break;

			case 4660: { // XML应答
				StructDocument stDocument = (StructDocument) msg.obj;
				if (stDocument.getLabel() != null) {
					Log.d(TAG, "stDocument.getLabel() = "
							+ stDocument.getLabel());

					if (stDocument.getLabel().equals("GetOverlapZone")) {
						StructMutilList stMutilList = XmlDevice
								.parseMultilList(stDocument.getDocument(),
										m_strSecondLabel, "GetOverlapZone");
						// A reply that cannot be parsed is treated as the end of the data.
						if (null == stMutilList) {
							m_lvSettingZone.finishAllLoading();
						} else {
							for (int i = 0; i < stMutilList.getList().size(); i++) {
								// Numbering continues from the stored count, read before the
								// addAll below. With 10 stored and a reply of 3, the new titles
								// end in 11, 12 and 13, then ":".
								StructEditItem structEditItem = new StructEditItem(getString(R.string.relation_zone) + String.valueOf(m_stSettingZoneGroup.getList().size()+ 1 + i) + ":",  "", 9);
								m_listStructXmlParam.add(structEditItem);
							}

							m_stSettingZoneGroup.getList().addAll(stMutilList.getList());
							m_stSettingZoneGroup.setOffset(stMutilList
									.getOffset());
							m_stSettingZoneGroup.setTotal(stMutilList
									.getTotal());

							int nextOffset = m_stSettingZoneGroup.getList()
									.size();
							
							// Example: after a reply that brings the stored count to 10 of a total
							// of 25, the next request asks from offset 10. This chaining happens
							// without another pull.
							if (m_reqCnt < 5
									&& nextOffset < m_stSettingZoneGroup
											.getTotal()) {
								// 获取下一页数据
								m_editMapLabel.clear();
								m_editMapLabel.put("Offset",
										"S32,0,65535|" + nextOffset);
								NetManageAll.getSingleton().ReqSimpleSet(
										m_handler, m_strDid,
										m_strSecondLabel, m_strThirdLabelGet,
										m_editMapLabel, new String[] {"Offset" });
								m_reqCnt++;
								m_isLoading = true;
							} else {
								// The chain stopped because of the limit or because no entries
								// remain. The rows are shown, and finishAllLoading is also called
								// when the stored count equals the total.
								m_simpleTextAdapter
										.updateData(m_listStructXmlParam);
								m_simpleTextAdapter.notifyDataSetChanged();
								m_lvSettingZone.finishLoading();
								m_isLoading = false;
								if (m_stSettingZoneGroup.getTotal() == m_stSettingZoneGroup
										.getList().size()) {
									m_lvSettingZone.finishAllLoading();
								}
							}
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

	@Override
	public void onLoad(PullableLoadMoreListView pullLoadMoreListView) {

		// The decision runs in a Handler message sent with a 1 ms delay, so it executes on this
		// thread's looper after onLoad returns.
		new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {

				// 获取数据
				if (m_isFirstLoad == true
						&& (m_isLoading == true || m_stSettingZoneGroup
								.getList().size() >= m_stSettingZoneGroup
								.getTotal())) {
					if (m_isLoading == true)
					{
						// A request is still outstanding, so the list's changeState(1) is called
						// instead of sending a new request.
						m_lvSettingZone.changeState(1);
					} else {
						m_lvSettingZone.finishLoading();
						m_isLoading = false;
					}
				} else {
					// 获取下一页数据
					m_editMapLabel.clear();
					m_editMapLabel.put("Offset", "S32,0,65535|"
							+ m_stSettingZoneGroup.getList().size());
					NetManageAll.getSingleton().ReqSimpleSet(m_handler,
							m_strDid, m_strSecondLabel, m_strThirdLabelGet,
							m_editMapLabel, new String[] { "Offset" });
					m_isLoading = true;
					m_reqCnt = 0;
					m_isFirstLoad = true;
				}
			}
		}.sendEmptyMessageDelayed(0, 1);
	}

	@Override
	protected void onDestroy() {
		// Recorded before the base class tears down.
		m_bIsDestroy = true;
		super.onDestroy();
	}

}
