/*
 * Shows a five-row device menu for one device. The first four rows open other settings screens,
 * and the last row asks the device whether a software update is available. The device id comes
 * from the launching intent in multi-device builds and from the login otherwise, and it is passed
 * to every child screen as IT_DID. The update check and the later update request are both sent
 * through NetManageAll with m_handler as the reply target. A looping frame animation shows until a
 * labelled reply arrives. The CheckUpdate reply opens a dialog whose confirm button sends the
 * Update request.
 */
package com.miviza;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructEditItem;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SettingDeviceInfoActivity extends MaBaseActivity {

	private ListView m_lvSetting;
	private String m_strDid;
	/**
	 * Set when an update check is sent and cleared by a timer two seconds later, so taps on the
	 * update row within that window send nothing.
	 */
	private boolean m_bIsSetting = false;
	private List<StructEditItem> m_listStructXmlParam;
	private MaSimpleEditAdapter m_simpleTextAdapter;
	private Context m_context;
	/**
	 * Emptied before each request and passed as the value map, because neither the check nor the
	 * update request carries values of its own.
	 */
	private HashMap<String, String> m_editMapLabel;

	private LinearLayout m_llLoadingFrameAnim;
	private AnimationDrawable m_frameAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		m_editMapLabel = new HashMap<String, String>();

		setContentView(R.layout.activity_module_list_para);
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title_public);
		tvHeadTitle.setText(getString(R.string.setting_info));
		m_lvSetting = (ListView) findViewById(R.id.lv_setting_system);
		dismissView(R.id.btn_menu);
		m_listStructXmlParam = new ArrayList<StructEditItem>();
		// onItemClick maps positions 0 to 4 onto these rows in this order, so adding or reordering
		// rows must be mirrored in its switch.
		m_listStructXmlParam.add(new StructEditItem(
				getString(R.string.set_dev_name), null, 7));
		m_listStructXmlParam.add(new StructEditItem(
				getString(R.string.set_admin_pwd), null, 7));
		m_listStructXmlParam.add(new StructEditItem(
				getString(R.string.set_harddisk), null, 7));
		m_listStructXmlParam.add(new StructEditItem(
				getString(R.string.setting_info), null, 7));
		m_listStructXmlParam.add(new StructEditItem(
				getString(R.string.update_check), null, 7));

		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructXmlParam);
		m_lvSetting.setAdapter(m_simpleTextAdapter);
		m_lvSetting.setOnItemClickListener(mItemClickListener);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The handler is unregistered and the finished flag is set before finish, so any
				// reply that still reaches m_handler is ignored.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});

		m_context = this;

		Intent intent = getIntent();
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			m_strDid = intent.getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}
		m_llLoadingFrameAnim = (LinearLayout) this.findViewById(R.id.ll_frame_anim);
		ImageView m_ivFrame = (ImageView) this.findViewById(R.id.iv_frame);
		// Two frames of 120 ms each, with one-shot off, give a 240 ms loop. The animation only
		// runs once startLoadingAnim starts it.
		m_frameAnim = new AnimationDrawable();
		m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame1), 120);
		m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame2), 120);
		m_frameAnim.setOneShot(false);
		m_ivFrame.setBackgroundDrawable(m_frameAnim);
		m_ivFrame.setVisibility(View.VISIBLE);
	}

	/**
	 * Does nothing if the animation is already running, so repeated requests don't restart it. The
	 * container is shown together with the animation.
	 */
	protected void startLoadingAnim() {
		if (m_frameAnim != null) {
			if (!m_frameAnim.isRunning()) {
				m_frameAnim.start();
				m_llLoadingFrameAnim.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The container is hidden only when a running animation is stopped. A stop while idle changes
	 * nothing.
	 */
	protected void stopLoadingAnim() {
		if (m_frameAnim != null) {
			if (m_frameAnim.isRunning()) {
				m_frameAnim.stop();
				m_llLoadingFrameAnim.setVisibility(View.GONE);
			}
		}
	}

	private void checkUpdate() {
		if (!m_bIsSetting) {
			// Timer(true) runs its task on a daemon thread, so m_bIsSetting is cleared off the UI
			// thread two seconds after each check.
			Timer timer = new Timer(true);
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					m_bIsSetting = false;
				}
			};
			timer.schedule(task, 2000);
			if (m_editMapLabel != null) {
				m_editMapLabel.clear();
				// Names Update as the label to ask about. The CheckUpdate reply is then read under
				// that same key in m_handler.
				NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "CheckUpdate", m_editMapLabel,
						new String[] { "Update" });
				startLoadingAnim();
			}
			m_bIsSetting = true;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stops the loading animation whenever the screen is no longer visible.
		stopLoadingAnim();
	}

	private void reqUpdate() {
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			// Unlike the check, this passes no label list. Its reply is only turned into a toast
			// by m_handler.
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "Update", m_editMapLabel, null);
			startLoadingAnim();
		}
	}
	
	/**
	 * When a new version exists, the confirm text sits on the negative button and calls reqUpdate
	 * after closing, and the cancel button only closes. Otherwise a single OK button only closes
	 * the dialog.
	 */
	public void showUpdateDialog(boolean isNewVersion) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		if (isNewVersion) {
			builder.setMessage(getString(R.string.soft_update_info));
			builder.setNegativeButton(R.string.all_sure, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					reqUpdate();
				}
			});
			builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		} else {
			builder.setMessage(getString(R.string.soft_update_no));
			builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		}
		builder.create().show();
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Intent intent = new Intent();
			intent.putExtra("IT_DID", m_strDid);
			switch (position) {
			case 0:
				intent.setClass(m_context, SettingDevNameActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			case 1:
				intent.setClass(m_context, SettingAdminPwdActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			case 2:
				intent.setClass(m_context, SettingHddActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			case 3:
				intent.setClass(m_context, MaDeviceInfoActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			case 4:
				checkUpdate();
				break;
			default:
				break;
			}
		}
	};
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {
			if (!m_bIsActivityFinished) {
				switch (message.what) {
				case 4660: {
					StructDocument stDocument = (StructDocument) message.obj;
					// Both replies come as code 4660 and are told apart by their label. A reply
					// with no document or no label leaves the animation running.
					if(stDocument != null && stDocument.getLabel() != null){
						stopLoadingAnim();
						if (stDocument.getLabel().equals("CheckUpdate")) {
							HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
							// An update is offered only when the result for Update is exactly "T".
							// A missing key or any other value shows the no-update message.
							if (XmlDevice.getLabelResult(mapLabel.get("Update")) != null &&
									XmlDevice.getLabelResult(mapLabel.get("Update")).equals("T")) {
								showUpdateDialog(true);
							} else {
								showUpdateDialog(false);
							}
						} else if (stDocument.getLabel().equals("Update"))
							XmlDevice.showXmlResultToastTips(stDocument);
					}
				}
					break;
				case 12287: {
					UiUtil.showToastTips(R.string.all_network_timeout);
				}
					break;
				default:
					break;
				}
			}
			// Returning false lets the Handler go on to its own handleMessage, which this
			// anonymous Handler does not override.
			return false;
		}
	});
}
