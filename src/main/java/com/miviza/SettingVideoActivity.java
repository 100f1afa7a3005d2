/*
 * Shows a two-row menu of video settings for one device and opens the matching sub-screen when a
 * row is tapped. The device id is read once in onCreate and forwarded under "IT_DID" to whichever
 * screen is opened. The back button detaches this screen from NetManageAll and closes it with a
 * slide animation.
 */
package com.miviza;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructEditItem;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;

import java.util.ArrayList;
import java.util.List;

public class SettingVideoActivity extends MaBaseActivity {
	MaSimpleEditAdapter m_simpleTextAdapter;
	private Context m_context;
	private ListView m_lvSetting;
	private List<StructEditItem> m_listStructXmlParam;
	private String m_strDid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_module_list_para);
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title_public);
		tvHeadTitle.setText(getString(R.string.setting_video));

		m_lvSetting = (ListView) findViewById(R.id.lv_setting_system);
		dismissView(R.id.btn_menu);
		m_listStructXmlParam = new ArrayList<StructEditItem>();
		// The order of these two rows sets the positions the click listener switches on: index 0
		// opens the channel screen and index 1 the channel-mode screen, so reordering them means
		// changing the switch as well.
		m_listStructXmlParam.add(new StructEditItem(getString(R.string.set_video_channel), null, 7));
		m_listStructXmlParam.add(new StructEditItem(getString(R.string.set_channel_mode), null, 7));
		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructXmlParam);
		m_lvSetting.setAdapter(m_simpleTextAdapter);
		m_lvSetting.setOnItemClickListener(mItemClickListener);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Registering null stops NetManageAll from delivering replies here once the screen
				// closes; the finished flag set next is the same inherited field the channel
				// screen's handler checks to drop late replies.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		m_context = this;
		Intent intent = getIntent();
		// In the multi-device build the caller must put IT_DID in the intent; if it is missing,
		// getStringExtra yields null and that null is forwarded to both sub-screens.
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			m_strDid = intent.getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
			Intent intent = new Intent();
			intent.putExtra("IT_DID", m_strDid);
			switch (s32Position) {
			case 0:
				intent.setClass(m_context, SettingVideoChannelActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			case 1:
				intent.setClass(m_context, SettingChModeActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			// Positions other than 0 and 1 build an intent but start nothing.
			default:
				break;
			}
		}
	};
}
