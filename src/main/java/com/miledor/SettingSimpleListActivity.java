/*
 * Shows the strings passed in STRING_LIST as a single-choice list, with the entry at SEL_ITEM_POS
 * marked, under the TITLE from the intent. Tapping a row returns RESULT_OK with PARA and PARA_SAVE
 * set to the same string, the row index after a fixed prefix. The back button returns
 * RESULT_CANCELED with an empty intent.
 */
package com.miledor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructEditItem;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置列表
 *
 */
public class SettingSimpleListActivity extends MaBaseActivity{
	MaSimpleEditAdapter m_simpleTextAdapter;
	List<StructEditItem> m_listStructXmlParam;
	private String m_tile;
	private ListView m_lvSimpleList;
	private String[] m_selectors;
	private int m_selectedPos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
		setContentView(R.layout.activity_module_list_para);

		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title_public);
		m_lvSimpleList=(ListView) findViewById(R.id.lv_setting_system);
		Intent intent = getIntent();
		m_tile = intent.getStringExtra("TITLE");
		tvHeadTitle.setText(m_tile);	
		// Defaults to the first entry when the caller passes no position.
		m_selectedPos = intent.getIntExtra("SEL_ITEM_POS", 0);	
		dismissView(R.id.menu);		
		m_listStructXmlParam = new ArrayList<StructEditItem>();	
		m_selectors = intent.getStringArrayExtra("STRING_LIST");	
			
		// A missing STRING_LIST leaves the list empty, so no row can be tapped.
		if(m_selectors != null){
			for (int i = 0; i < m_selectors.length; i++) {					
				StructEditItem structEditItem = new StructEditItem(m_selectors[i], "", 8);
                m_listStructXmlParam.add(structEditItem);
					
			}
			// The preselection is applied only when it falls within the choices; with 3 choices
			// and position 5, no row is marked.
			if (m_selectedPos < m_selectors.length) {
				m_listStructXmlParam.get(m_selectedPos).setSelected(true);				
			}	
		}
		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructXmlParam);
		m_lvSimpleList.setAdapter(m_simpleTextAdapter);
		
		m_lvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			
				Intent intent = new Intent();
				// Both extras carry the same value; tapping the third row returns "TYP,0|2".
				intent.putExtra("PARA", "TYP,0|" + position);
				intent.putExtra("PARA_SAVE", "TYP,0|" + position);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				SettingSimpleListActivity.this.setResult(RESULT_CANCELED, intent);
				SettingSimpleListActivity.this.finish();
			}
		});
	}
}
