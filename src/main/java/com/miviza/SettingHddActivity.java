/*
 * Lists the hard disks of one device and lets the user format one of them by long-pressing its
 * row. onCreate sends a GetHardDiskList request through NetManageAll, and m_handler receives each
 * reply and passes it to processGetHdd. processGetHdd turns each disk into a row and keeps asking
 * for the next page by offset until the reported total is reached; only then is the list
 * refreshed. A long press opens a confirmation dialog; confirming sends FormatHardDisk for that
 * position and starts the loading animation, which the next labelled reply, the timeout message or
 * onStop ends.
 */
package com.miviza;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingHddActivity extends MaBaseActivity {

	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

	/**
	 * Device id used in every request: the IT_DID intent extra in the multi-device version,
	 * otherwise the logged-in device.
	 */
	private String m_strDid;

	private ImageView m_ivImage;
	private ListView m_lvSettingSystem;
	private LinearLayout m_llPullHeadView;

	/**
	 * Request parameters reused by every request; each sender clears it first so keys from an
	 * earlier request are not sent again.
	 */
	private HashMap<String, String> m_stEditMapLabel;

	private List<StructXmlParam> m_listStructXmlParam;
	private AdapterXmlParam m_adapterSetting;
	/**
	 * Accumulates the raw disk entries from every page, along with the last total and offset
	 * received.
	 */
	private StructMuxList m_stMutlHashMapList;
	private Button m_btnSave;

	private static String m_strSecondLabel = "Client";
	private static String m_strThirdLabelGet = "GetHardDiskList";

	private AnimationDrawable m_frameAnim;
	private LinearLayout m_llLoadingFrameAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		m_stEditMapLabel = new HashMap<String, String>();
		m_stMutlHashMapList = new StructMuxList();

		Intent intent = getIntent();
		// Same device-id rule as the field comment; in multi-device mode a missing extra leaves
		// the id null.
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			m_strDid = intent.getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}

		m_context = this;
		setContentView(R.layout.activity_module_list_para);
		int color = getResources().getColor(R.color.white);
		findViewById(R.id.layout_all).setBackgroundColor(color);
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title_public);
		tvHeadTitle.setText(getString(R.string.set_harddisk));

		// Column header (total, free, status) added above the list, matching the title, content
		// and content2 fields that processGetHdd fills in.
		m_llPullHeadView = (LinearLayout) findViewById(R.id.ll_inside_head);
		View viewHead = LayoutInflater.from(this).inflate(R.layout.item_head_three_column, null);
		((TextView) viewHead.findViewById(R.id.tv1)).setText(getString(R.string.hdd_total_vol));
		((TextView) viewHead.findViewById(R.id.tv2)).setText(getString(R.string.hdd_leave_vol));
		((TextView) viewHead.findViewById(R.id.tv3)).setText(getString(R.string.all_status));
		m_llPullHeadView.addView(viewHead, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		m_lvSettingSystem = (ListView) findViewById(R.id.lv_setting_system);

		// The adapter and processGetHdd share this list; rows are appended as pages arrive, but
		// the view is only refreshed after the last page.
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
		// 设置adapter
		m_lvSettingSystem.setAdapter(m_adapterSetting);

		m_lvSettingSystem.setOnItemLongClickListener(mLongClickListener);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unregisters the network handler and sets the finished flag so replies arriving
				// after the back press are ignored by m_handler.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;

				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});

		m_btnSave = (Button) findViewById(R.id.btn_menu);
		// Save is hidden because nothing on this screen is editable.
		m_btnSave.setVisibility(View.INVISIBLE);

		if (m_stEditMapLabel != null) {
			m_stEditMapLabel.clear();
			// First page request with an empty parameter map; the reply comes to m_handler and
			// then processGetHdd, which requests any further pages.
			NetManageAll.getSingleton().ReqSimpleSet(
					m_handler
					, m_strDid
					, "Client"
					, m_strThirdLabelGet
					, m_stEditMapLabel
					, new String[] { "Total", "Offset", "Ln"});
		}

		m_llLoadingFrameAnim = (LinearLayout)findViewById(R.id.ll_frame_anim);

		ImageView ivFrame = (ImageView)findViewById(R.id.iv_frame);

		// Two frames of 120 ms each, looping until stopped; it is only built here and started by
		// reqHddFormat.
		m_frameAnim = new AnimationDrawable();

		m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame1), 120);
		m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame2), 120);
		m_frameAnim.setOneShot(false);

		ivFrame.setBackgroundDrawable(m_frameAnim);
		ivFrame.setVisibility(View.VISIBLE);
	}

	/**
	 * The isRunning checks make start and stop idempotent, so repeated calls from replies and
	 * onStop are harmless.
	 */
	protected void startLoadingAnim() {
		if (m_frameAnim != null && !m_frameAnim.isRunning()) {
			m_frameAnim.start();
			m_llLoadingFrameAnim.setVisibility(View.VISIBLE);
		}
	}

	protected void stopLoadingAnim() {
		if (m_frameAnim != null && m_frameAnim.isRunning()) {
			m_frameAnim.stop();
			m_llLoadingFrameAnim.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on the main thread, so the list and animation can be touched directly. Message 4660
	 * carries a StructDocument reply and 12287 is shown as a network timeout; anything else is
	 * only logged.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(message.what));
			// Once the back button has set the flag, every message is dropped without being
			// handled.
			if (!m_bIsActivityFinished) {
				switch (message.what) {
				case 4660: {
					StructDocument stDocument = (StructDocument) message.obj;
					if (stDocument.getLabel() != null) {

						// Any labelled reply ends the loading animation, including the hard disk
						// list pages, not only format results.
						stopLoadingAnim();

						if (stDocument.getLabel().equals(m_strThirdLabelGet)) {
							processGetHdd(stDocument);
						} else if (stDocument.getLabel().equals("FormatHardDisk")) {
							XmlDevice.showXmlResultToastTips(stDocument);
						}
					}
				}
					break;
				case 12287:
					stopLoadingAnim();
					UiUtil.showToastTips(R.string.all_network_timeout);
					break;
				default:
					Log.e(TAG, "CMD = " + message.what);
					break;
				}
			}
			// Returning false leaves the message unconsumed by this callback.
			return false;
		}
	});

	/**
	 * Parses one page of disk entries and requests the next one if needed. Example: total 5, page
	 * one has offset 0 and 3 entries, so nextOffset is 3 and offset 3 is requested; page two has
	 * offset 3 and 2 entries, giving 5, which is not below 5, so the adapter is refreshed.
	 */
	private void processGetHdd(StructDocument stDocument) {
		StructMuxList stMutilList = XmlDevice.parseListDataFourLabel(stDocument.getDocument(), m_strSecondLabel, m_strThirdLabelGet);

		// If the reply cannot be parsed, nothing is added and no further page is requested.
		if (stMutilList != null) {

			String[] hddStatusName = getResources().getStringArray(R.array.HddStatusName);

			for (int i = 0; i < stMutilList.getLabelData().size(); i++) {

				HashMap<String, String> mapLabel = stMutilList.getLabelData().get(i);

				StructXmlParam structEditItem = new StructXmlParam();

				// 计算磁盘总容量
				if (mapLabel.containsKey("TotalVol") && mapLabel.get("TotalVol") != null) {
					// Only entries with a TotalVol value become rows; entries without it still
					// count toward the next offset below.
					structEditItem.setTitle(XmlDevice.getStrResult(mapLabel.get("TotalVol")));

					structEditItem.setType(24);

					// 剩余容量
					if (mapLabel.containsKey("UnusedVol") && mapLabel.get("UnusedVol") != null) {
						structEditItem.setContent(XmlDevice.getStrResult(mapLabel.get("UnusedVol")));
					}

					// Status is an index into the HddStatusName array; a value at or beyond its
					// length leaves the status column empty.
					if (mapLabel.containsKey("Status") && mapLabel.get("Status") != null) {
						int status = XmlDevice.getStringIntValue(mapLabel.get("Status"));

						if (status < hddStatusName.length) {
							structEditItem.setContent2(hddStatusName[status]);
						}
					}

					m_listStructXmlParam.add(structEditItem);
				}
			}

			// 计算当前偏移值,判断是否继续请求磁盘数据
			m_stMutlHashMapList.getLabelData().addAll(stMutilList.getLabelData());
			// Total and offset are overwritten with the latest page's values, so they always
			// describe the most recent reply.
			m_stMutlHashMapList.setTotal(stMutilList.getTotal());
			m_stMutlHashMapList.setOffset(stMutilList.getOffset());

			// The next page starts right after the last entry received, counting every entry in
			// the page, shown or not.
			int nextOffset = stMutilList.getLabelData().size() + stMutilList.getOffset();

			if (nextOffset < stMutilList.getTotal()) {
				m_stEditMapLabel.clear();
				// The offset is sent as a typed value with a 0 to 65535 range, followed by the
				// number.
				m_stEditMapLabel.put("Offset", "S32,0,65535|" + nextOffset);
				NetManageAll.getSingleton().ReqSimpleSet(
						m_handler
						, m_strDid
						, m_strSecondLabel
						, m_strThirdLabelGet
						, m_stEditMapLabel
						, new String[] { "Offset" });
			} else {
				// Runs only once the last page has arrived, so the user sees the whole list at
				// once.
				m_adapterSetting.updateData(m_listStructXmlParam);
			}
		}
	}

	private Context m_context;

	/**
	 * ListView长按时间回调函数
	 */
	AdapterView.OnItemLongClickListener mLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int s32Position, long id) {

			// Returning true consumes the long press so no ordinary click follows it.
			showUserDialog(s32Position);

			return true;
		}
	};

	private void showUserDialog(final int s32Position) {
		// 提示对话框提醒继续执行操作
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		// The dialog shows the position counted from 1, while reqHddFormat sends it counted from
		// 0; long-pressing the third row shows 3 and sends Pos 2.
		builder.setMessage(getString(R.string.hdd_tips_format) + " " + String.valueOf(s32Position + 1) + "?");

		// The negative button carries the confirm label and starts the format; the positive button
		// carries cancel and only closes the dialog.
		builder.setNegativeButton(R.string.all_sure, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int s32WhichButton) {
				dialog.cancel();
				reqHddFormat(s32Position);
			}
		});
		builder.setPositiveButton(R.string.all_cancel, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int s32WhichButton) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * The reply comes back labelled FormatHardDisk and shows a result toast. The animation runs
	 * until a labelled reply or the timeout arrives, or the activity stops.
	 */
	private void reqHddFormat(int s32Position) {
		if (m_stEditMapLabel != null) {
			m_stEditMapLabel.clear();
			// Pos is the list position, so it relies on rows being in the same order as the device
			// returned them.
			m_stEditMapLabel.put("Pos", "S32,0,65535|" + s32Position);
			NetManageAll.getSingleton().ReqSimpleSet(
					m_handler
					, m_strDid
					, m_strSecondLabel
					, "FormatHardDisk"
					, m_stEditMapLabel
					, new String[] { "Pos" });

			startLoadingAnim();
		}
	}

	@Override
	protected void onStop() {
		// Stops the animation when the screen leaves the foreground so it does not keep running
		// unseen.
		stopLoadingAnim();
		super.onStop();
	}
}
