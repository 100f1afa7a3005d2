/*
 * Lets the user pick one value of an enumeration parameter and returns it in the same encoded
 * form. XmlDevice helpers break the PARA string into the list of choices, the current selection
 * index and a prefix. Each choice becomes a list row, and the current one is marked. Tapping a
 * different row returns the prefix, "|", and the chosen text under both PARA and PARA_SAVE.
 * Tapping the already-selected row does nothing. Without PARA the list stays empty and only back
 * is usable.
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
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.List;

/********************************************************************************
 * 类名称: SimpleEnuActivity
 * 功   能：枚举参数的列表选择页面
 *  
 ********************************************************************************/
public class SimpleEnuActivity extends MaBaseActivity {
	private String[] mContentArray;
	private ListView mLvSimpleList;
	/**
	 * Prefix placed before "|" in the returned string.
	 */
	private String mEnumXmlPre;
	/**
	 * Index of the marked row as reported by XmlDevice; it may fall outside the list, so every use
	 * checks the range first.
	 */
	private int mSelectedPos;
	private List<StructEditItem> m_listStructXmlParam;
	private MaSimpleEditAdapter m_simpleTextAdapter;
	private int mPosition;
	
	private String mStrPara = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
		setContentView(R.layout.activity_module_list_para);

		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title_public);
		mLvSimpleList = (ListView) findViewById(R.id.lv_setting_system);
		
		Intent intent=getIntent();
		String m_tile=intent.getStringExtra("TITLE");
		tvHeadTitle.setText(m_tile);

		mPosition=intent.getIntExtra("POSITION", 0);
		mStrPara = intent.getStringExtra("PARA");		
		
		if (mStrPara != null) {
			m_listStructXmlParam = new ArrayList<StructEditItem>();
			m_simpleTextAdapter = new MaSimpleEditAdapter( 
						this, m_listStructXmlParam);
					mLvSimpleList.setAdapter(m_simpleTextAdapter); 
	        
	        // Registered before the choices are loaded; it only fires on later taps, by which time
	        // mContentArray, mSelectedPos and mEnumXmlPre are set.
	        mLvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int s32Position,
						long id) {
					// Ignores taps when no choices were parsed or the row lies past the choice
					// list.
					if (mContentArray == null || s32Position >= mContentArray.length) {
						return;
					}
					
					// Moves the mark from the old row to the tapped one; tapping the current row
					// returns with no result and the page stays open.
					if (s32Position != mSelectedPos) {
						if (mSelectedPos >= 0 && mSelectedPos < m_listStructXmlParam.size()) {
							m_listStructXmlParam.get(mSelectedPos).setSelected(false);
						}
						mSelectedPos = s32Position;				
						m_listStructXmlParam.get(mSelectedPos).setSelected(true);
						m_simpleTextAdapter.notifyDataSetChanged();
					} else {
						return;
					}				
					Intent intent = new Intent();
					if (mStrPara != null) {
						// E.g. prefix P and choice "B" give "P|B", sent under both keys.
						String strPara = mEnumXmlPre + "|" + mContentArray[s32Position];
						intent.putExtra("PARA", strPara);
						intent.putExtra("PARA_SAVE", strPara);
					} else {
						intent.putExtra("POSITION",  mPosition);
						intent.putExtra("SEL_ITEM_POS",  s32Position);
						intent.putExtra("CONTENT",  m_listStructXmlParam.get(s32Position).getTitle());
					}									
					setResult(RESULT_OK, intent);
					finish();
				}
			});
	        
	        mContentArray = XmlDevice.getEnumResultArray(mStrPara);
	        mSelectedPos = XmlDevice.getEnumSelectPos(mStrPara);
	        mEnumXmlPre = XmlDevice.getXmlStrPrefix(mStrPara);
	        
	        // The list is cleared and refilled from the parsed choices, one row per entry in
	        // order.
	        m_listStructXmlParam.clear();
			if (mContentArray != null) {
				for (int i = 0; i < mContentArray.length; i++) {
					StructEditItem structEditItem = new StructEditItem(mContentArray[i], "", 8);
					m_listStructXmlParam.add(structEditItem);
				}	
			} 
			// A row is marked only when the reported index lies within the choice list.
			if (mContentArray != null && mSelectedPos >= 0 && mSelectedPos < mContentArray.length) {
				m_listStructXmlParam.get(mSelectedPos).setSelected(true);
			}
			
			m_simpleTextAdapter.notifyDataSetChanged();
		}


		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
	}
}
