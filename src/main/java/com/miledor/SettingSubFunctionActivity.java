/*
 * Shows a fixed five-row menu and opens the screen mapped to the tapped row, passing the launching
 * intent's "IT_DID" on to it. Rows and target classes are linked only by position. The map key is
 * the row index as a string, so the order rows are added and the order classes are put must match.
 * Back unregisters the network handler, marks the screen finished and closes it.
 */
package com.miledor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructEditItem;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingSubFunctionActivity extends MaBaseActivity {
	private ListView m_lvSettingCenter;
	MaSimpleEditAdapter m_simpleTextAdapter;
	private List<StructEditItem> m_listStructXmlParam;
	/**
	 * Keyed by the row index as a string, for example "2", and filled in onCreate in the same
	 * order as the rows.
	 */
	private HashMap<String, Class<?>> m_hmGoToClass = new HashMap<String, Class<?>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.setting_sub_function));

		m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);
		m_listStructXmlParam = new ArrayList<StructEditItem>();
		// All five rows use item type 13 and carry no value.
		m_listStructXmlParam.add(new StructEditItem(getString(R.string.setting_time), null, 13));
		m_listStructXmlParam.add(new StructEditItem(getString(R.string.setting_pwd), null, 13));
		m_listStructXmlParam.add(new StructEditItem(getString(R.string.setting_default), null, 13));
		m_listStructXmlParam.add(new StructEditItem(getString(R.string.setting_test), null, 13));
		m_listStructXmlParam.add(new StructEditItem(getString(R.string.all_know), null, 13));
		// The post-increment produces keys "0" to "4" in row order. Tapping the third row,
		// position 2, opens SettingDefaultFactoryActivity.
		int s32Pos = 0;
		m_hmGoToClass.put(String.valueOf(s32Pos++), SettingTimeActivity.class);
		m_hmGoToClass.put(String.valueOf(s32Pos++), SettingPasswordActivity.class);
		m_hmGoToClass.put(String.valueOf(s32Pos++), SettingDefaultFactoryActivity.class);
		m_hmGoToClass.put(String.valueOf(s32Pos++), SettingTestFunctionActivity.class);
		m_hmGoToClass.put(String.valueOf(s32Pos++), SettingAboutVersionActivity.class);
		
		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructXmlParam);
		m_lvSettingCenter.setAdapter(m_simpleTextAdapter);
		m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position,
					long id) {
				Intent intent = new Intent();
				// The class is looked up from the tapped position, so a row without a matching key
				// would get a null target class.
				intent.setClass(SettingSubFunctionActivity.this, m_hmGoToClass.get(String.valueOf(s32Position)));
				// Passes on the caller's device id, which is null when the launching intent had
				// none.
				intent.putExtra("IT_DID", getIntent().getStringExtra("IT_DID"));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Clears the network handler registration and sets the finished flag
						// before closing with the reverse slide animation.
						NetManageAll.getSingleton().registerHandler(null);
						m_bIsActivityFinished = true;
						
						finish();
						overridePendingTransition(R.anim.slide_left_in,
								R.anim.slide_right_out);
					}
				});
	}
}
