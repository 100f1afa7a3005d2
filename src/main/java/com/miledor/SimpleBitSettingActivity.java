/*
 * Shows an integer parameter as a list of on/off switches, one per bit, and returns the edited
 * value to the caller. onCreate reads the title, bit count, encoded "PARA" string and label prefix
 * from the launching Intent. It takes the number after the first "|" as the current value and
 * builds one switch item per bit, lowest bit first. The save button folds the switch states back
 * into an integer and returns it as "BIT,0,0|" plus the decimal value. Back finishes with no
 * result data.
 */
package com.miledor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructEditItem;
import com.ixlalia.R;

import java.util.ArrayList;
import java.util.List;

/********************************************************************************
 * 类名称: SimpleBitSettingActivity
 * 功   能：按位设置参数的开关列表页面
 *  
 ********************************************************************************/
public class SimpleBitSettingActivity extends Activity {
	/**
	 * Current value decoded from PARA; bit i sets the initial state of the switch at list position
	 * i.
	 */
	private int mBitValue;
	/**
	 * Number of switches and also the bound of the save loop; the default 0 gives an empty list,
	 * and save then returns 0.
	 */
	private int mBitLength;
	private String mTitle;
	private List<StructEditItem> mList;
	private MaSimpleEditAdapter mSimpleTextAdapter;
	private String mPreName;
	private Button m_btnSave;
	private String mXmlVal;
	private ListView mListview;
	private boolean m_isSaving;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
		setContentView(R.layout.activity_module_list_para);
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title_public);
		mListview = (ListView) findViewById(R.id.lv_setting_system);
		Intent intent = getIntent();
		mTitle = intent.getStringExtra("TITLE");
		mBitLength = intent.getIntExtra("BIT_LENGTH", 0);
		mXmlVal = intent.getStringExtra("PARA");
		mPreName=intent.getStringExtra("PRE_NAME");
		tvHeadTitle.setText(mTitle);
		dismissView(R.id.btn_menu);
		// split takes a regex, so the pipe is escaped; "BIT,0,0|5" yields 5, a string with no pipe
		// yields 0, and a non-numeric tail falls back to 0 in the catch.
		String[] strArrayTmp=mXmlVal.split("\\|");
		if (strArrayTmp.length==1) {
			mBitValue=0;
		}else{
			try{
				mBitValue=Integer.parseInt(strArrayTmp[1]);
			}catch (Exception e) {
				mBitValue=0;
			}	
		}
		
		mList = new ArrayList<StructEditItem>();
		// A working copy is shifted right each pass so the lowest bit is always the one tested;
		// e.g. value 5 (binary 101) with length 3 turns switches 1 and 3 on and 2 off, labelled
		// prefix plus the 1-based index.
		int s32BitValue=mBitValue;
		for (int i = 0; i < mBitLength; i++) {
			StructEditItem structEditItem = new StructEditItem(mPreName+String.valueOf(i+1), null, 2);
			structEditItem.setBtnEnable((s32BitValue&0x01)==1?true:false);
			mList.add(structEditItem);
			s32BitValue=s32BitValue>>1;
		}
		mSimpleTextAdapter = new MaSimpleEditAdapter(this, mList);           
		mListview.setAdapter(mSimpleTextAdapter);  
		m_btnSave = (Button)findViewById(R.id.btn_save);
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (!m_isSaving) 
				{
					// Rebuilds the value by setting bit i for each enabled item i; e.g. items 1
					// and 3 enabled give 1|4 = 5, sent as "BIT,0,0|5". Only the first mBitLength
					// bits are produced, so higher bits of the incoming value are not carried
					// over.
					int val=0;
					for (int i = 0; i < mBitLength; i++) 
					{
						if (mList.get(i).isBtnEnable()) {
							val|=(0x01<<i);
						}
					}
					Intent intent = new Intent();
					intent.putExtra("PARA", "BIT,0,0|"+val);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
				// Called after finish so the slide animation applies to this activity's exit.
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
			}
		});
		
		m_isSaving = false;
	}
	
	
	/**
	 * 隐藏指定的控件（存在时）
	 * @param viewid
	 */
	private void dismissView(int viewid){
		// The layout may lack the view, so it is hidden only when the lookup finds it.
		if (findViewById(viewid)!=null) {
			findViewById(viewid).setVisibility(View.GONE);
		}
	}

}
