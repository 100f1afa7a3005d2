/*
 * Shows one row per wireless device, with a name and a code chosen by the device type. The row
 * count is cached in m_size when the adapter is built and refreshed only in notifyDataSetChanged.
 * A caller that swaps the data with updateData must then call notifyDataSetChanged before the list
 * redraws. getItem and getItemId both return the position itself.
 */
package com.miledor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miledor.struct.StructWirelessDevice;
import com.ixlalia.R;

import java.util.ArrayList;
import java.util.List;

public class MaDeviceConfigAdapter extends BaseAdapter {
	private Context m_Context;
	private int m_size;
	private LayoutInflater m_inflater;
	List<StructWirelessDevice> m_listPanelZonePara;
	public MaDeviceConfigAdapter(Context context, ArrayList<StructWirelessDevice> listPanelPara) {
		m_Context=context;
		m_inflater=LayoutInflater.from(m_Context);
		if(listPanelPara==null){
			this.m_listPanelZonePara=new ArrayList<StructWirelessDevice>();
		}else{
			this.m_listPanelZonePara = listPanelPara;
		}
		// getCount reports this cached size, not the live list size, until notifyDataSetChanged
		// recomputes it.
		m_size = this.m_listPanelZonePara.size();
	}
	/**
	 * Only the reference is replaced here; until notifyDataSetChanged runs, getCount still returns
	 * the old size even if the new list is shorter or longer.
	 */
	public void updateData(List<StructWirelessDevice> listPanel){
		this.m_listPanelZonePara=listPanel;
	}
	
	@Override
	public int getCount() {
		return m_size;
	}
	@Override
	public void notifyDataSetChanged(){
		m_size = this.m_listPanelZonePara.size();
		super.notifyDataSetChanged();
	}
	@Override
	public Object getItem(int s32Position) {
		return s32Position;
	}
	@Override
	public long getItemId(int s32Position) {
		return s32Position;
	}
	@Override
	public View getView(final int s32Position, View view, ViewGroup parent) {
		// A fresh row is inflated on every call and the recycled view passed in is ignored.
		view = m_inflater.inflate(R.layout.item_ma_device, null);
		// Type 1 fills the row from zone fields, 2 from remote fields and 3 from switch fields;
		// any other type leaves both text views with the layout's default text.
		int s32DevType = this.m_listPanelZonePara.get(s32Position).getDevType();
		if(1==s32DevType)
		{
			TextView tv_data = (TextView) view.findViewById(R.id.tv_name);
			tv_data.setText(this.m_listPanelZonePara.get(s32Position).getZoneName());
			tv_data = (TextView) view.findViewById(R.id.tv_code);
			tv_data.setText(this.m_listPanelZonePara.get(s32Position).getZoneID());
		}else if(2==s32DevType)
		{
			TextView tv_data = (TextView) view.findViewById(R.id.tv_name);
			tv_data.setText(this.m_listPanelZonePara.get(s32Position).getRemoteName());
			tv_data = (TextView) view.findViewById(R.id.tv_code);
			tv_data.setText(this.m_listPanelZonePara.get(s32Position).getRemoteID());
		}else if(3==s32DevType)
		{
			TextView tv_data = (TextView) view.findViewById(R.id.tv_name);
			tv_data.setText(this.m_listPanelZonePara.get(s32Position).getSwitchName());
			tv_data = (TextView) view.findViewById(R.id.tv_code);
			tv_data.setText(this.m_listPanelZonePara.get(s32Position).getSwitchID());
		}
		return view;
	}
}
