/*
 * A single-choice list built from a string array given by the caller, which returns the picked
 * index. When PARA is supplied as "TYP...|n", the current index is read after the pipe. In that
 * mode the result is the same prefix followed by the new index. Without PARA the result carries
 * POSITION, SEL_ITEM_POS, EDIT_TYPE 3 and the row title. Any tap, including on the current row,
 * returns a result and finishes.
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
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;

import java.util.ArrayList;
import java.util.List;

/********************************************************************************
 * 类名称: SimpleListActivity 
 * 功   能：简单的列表选择类
 * 业务说明：通过列表选择来确定某一个参数
 *  
 ********************************************************************************/
public class SimpleListActivity extends MaBaseActivity {
	private int m_position;
	private int m_selectedPos;
	private String[] m_selectors;
	private ListView m_lvSimpleList;
	private String m_tile;
	List<StructEditItem> m_listStructXmlParam;
	MaSimpleEditAdapter m_simpleTextAdapter;
	private String mStrPara = null;
	private String[] strArrayPara;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		m_lvSimpleList = (ListView) findViewById(R.id.lv_setting_system);

		Intent intent = getIntent();
		m_tile = intent.getStringExtra("TITLE");
		tvHeadTitle.setText(m_tile);

		m_position = intent.getIntExtra("POSITION", 0);
		// Starting selection defaults to 0 unless PARA supplies one.
		m_selectedPos = intent.getIntExtra("SEL_ITEM_POS", 0);
		m_selectors = intent.getStringArrayExtra("STRING_LIST");
		mStrPara = intent.getStringExtra("PARA");
		// PARA is parsed only when a list was also given; e.g. "TYP|1" splits into prefix "TYP"
		// and selection 1. A first comma field other than "TYP", or a non-numeric index, closes
		// the page at once.
		if (null != mStrPara
				&& m_selectors != null) {
			strArrayPara = mStrPara.split("\\|");
			// A string with no pipe or with several pipes skips the check and leaves the selection
			// from SEL_ITEM_POS.
			if (strArrayPara.length == 2) {
				String[] arrayType = strArrayPara[0].split(",");
				if (null != arrayType && arrayType.length > 0) {
					if (!arrayType[0].equals("TYP")) {
						finish();
						return;
					}
					try {
						m_selectedPos = Integer.parseInt(strArrayPara[1]);
					}catch (NumberFormatException e) {
						finish();
						return;
					}
				}
			}
		}

		
		m_listStructXmlParam = new ArrayList<StructEditItem>();
		if (m_selectors != null) {
			for (int i = 0; i < m_selectors.length; i++) {
				StructEditItem structEditItem = new StructEditItem(m_selectors[i], "", 8);
				m_listStructXmlParam.add(structEditItem);
			}
		}
		// An out-of-range selection leaves every row unmarked.
		if (m_selectors != null && m_selectedPos >= 0 && m_selectedPos < m_selectors.length) {
			m_listStructXmlParam.get(m_selectedPos).setSelected(true);
		}
		
		m_simpleTextAdapter = new MaSimpleEditAdapter(
				SimpleListActivity.this, m_listStructXmlParam);
		m_lvSimpleList.setAdapter(m_simpleTextAdapter);

		m_lvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int s32Position,
					long id) {
				Intent intent=new Intent();
				if (mStrPara != null) {
					// Keeps the incoming prefix and swaps in the tapped index; e.g. "TYP|1" with
					// row 2 tapped returns "TYP|2".
					String strPara = strArrayPara[0] + "|" + s32Position;
					intent.putExtra("PARA", strPara);
				}
				else {
					intent.putExtra("POSITION", m_position);
					intent.putExtra("SEL_ITEM_POS", s32Position);
					intent.putExtra("EDIT_TYPE", 3);
					intent.putExtra("CONTENT", m_listStructXmlParam.get(s32Position).getTitle());
				}				
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
			}
		});
	}

	@Override
	protected void onResume(){
		super.onResume();

	}
}
