/*
 * Lists the remote devices known to SmartDeviceManage, grouped by type through AdapterSmartDevice,
 * and lets the user pick one. Picking a device opens MaDevRemoteSecletTypeActivity with its device
 * number, its area number and the IT_DID extra from this screen's own intent, then closes this
 * list. The add button from the shared layout is hidden.
 */
package com.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterSmartDevice;
import com.seldeto.manage.NetManageAll;
import com.seldeto.manage.SmartDeviceManage;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceClassify;
import com.tech.util.ViewUtil;

import java.util.List;

public class MaDevIRListActivity extends MaBaseActivity
{
	private Context m_context;
	
	private ListView m_listView;
	private List<StructDeviceClassify> mDevList;
	private AdapterSmartDevice m_adapterSmartDevice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_context = this;

		setContentView(R.layout.activity_type_list_with_add);
		
		TextView tvTitle = (TextView)findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.device_sel_ir_repeater));
		
		m_listView = (ListView)findViewById(R.id.listview);
		List<StructDevice> listDev = SmartDeviceManage.getSingleton().getRemoteDeviceList();
		// The list is read once here and is not refreshed while the screen stays open.
		mDevList = SmartDeviceManage.getSingleton().classifyDeviceByType(listDev);
		
		m_adapterSmartDevice = new AdapterSmartDevice(m_context, mDevList);
		m_listView.setAdapter(m_adapterSmartDevice);
		m_listView.setOnItemClickListener(m_itemListener);
		
		ViewUtil.setViewListener(this, R.id.btn_back, m_listener);
		Button btnAdd = (Button)ViewUtil.setViewListener(this, R.id.btn_add, m_listener);
		btnAdd.setVisibility(View.INVISIBLE);
	}
	
	AdapterView.OnItemClickListener m_itemListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id)
		{
			if(m_adapterSmartDevice != null)
			{
				// Rows for which the adapter returns no device ignore the tap.
				StructDevice stDev = m_adapterSmartDevice.getDev(s32Position);
				if(stDev != null)
				{
					Intent intent = new Intent();
					intent.setClass(m_context, MaDevRemoteSecletTypeActivity.class);
					intent.putExtra("DEVICE_NUMBER", stDev.getDevNo());
					intent.putExtra("AREA_NUMBER", stDev.getAreaNo());
					intent.putExtra("IT_DID", getIntent().getStringExtra("IT_DID"));
					MaDevIRListActivity.this.startActivity(intent);
					
					// Finishing here means that going back from the next screen skips this list.
					MaDevIRListActivity.this.finish();
				}
			}
		}
	};
	
	View.OnClickListener m_listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch(view.getId())
			{
			case R.id.btn_back:
				// Unregisters the network handler and marks the activity finished, then closes it
				// with a slide-out animation.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				MaDevIRListActivity.this.finish();
				MaDevIRListActivity.this.overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
				break;
			}
		}
	};
}
