/*
 * Lists zones in which each Integer packs a zone's status bits. getView decodes those bits: 0x1
 * marks a valid zone, bits 0x1 and 0x3 together show the alarm icon, and 0x4 sets the bypass
 * switch state. Flipping a switch reports the position and "T" or "F" through the registered
 * CallBackListener, and the list itself is not changed. A caller can then write the bypass bit
 * back with updateCheckStatus. Rows are recycled, and a ViewCache stored in each row's tag holds
 * its child views.
 */
package com.miledor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.SlipButton;
import com.ixlalia.R;
import com.tech.custom.CallBackListener;

import java.util.ArrayList;
import java.util.List;

public class MaSettingZoneBypassAdapter extends BaseAdapter {
	
	private Context m_context;
	private LayoutInflater m_inflater;
	/**
	 * Each element is one zone's status word, and zone number = index + 1.
	 */
	private List<Integer> m_listByway;
	private CallBackListener m_callBackListener;
	
	public MaSettingZoneBypassAdapter(Context context){
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		m_listByway =  new ArrayList<Integer>();
	}
	
	@Override
	public int getCount() {
		return m_listByway.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	//注册一个回调监听
	public void setCallBackListener(CallBackListener listener){
		m_callBackListener = listener;
	}
	
	/**
	 * Returns the same list object the adapter renders, so changes made through it appear on the
	 * next redraw.
	 */
	public List<Integer> getList(){
		return m_listByway;
	}
	
	/**
	* 更新List列表
	*/
	public void updateData(List<Integer> list){
		// getCount reads the size live, but the grid redraws only after the caller calls
		// notifyDataSetChanged.
		m_listByway = list;
	}
	
	/**
	 * Sets or clears only the bypass bit 0x4; for example 0x3 with check true becomes 0x7, and 0x7
	 * with check false goes back to 0x3.
	 */
	public void updateCheckStatus(int position, boolean check){
		if (check){
			m_listByway.set(position, m_listByway.get(position) | 0x4);
		}else{
			// Clearing it keeps every other bit.
			m_listByway.set(position, m_listByway.get(position) & ~0x4);
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewCache cache;
		if (convertView == null){
			convertView = m_inflater.inflate(R.layout.item_ma_simple_bypass, null);
			cache = new ViewCache(convertView);
			convertView.setTag(cache);
		}else{
			cache = (ViewCache) convertView.getTag();
		}
		TextView idview = cache.getIdView();
		// Two-digit, one-based label: position 0 shows "01" and position 11 shows "12".
		idview.setText(String.format("%02d", position+1));
		
		//报警状态
		ImageView alarmview = cache.getAlarmView();
		// Both low bits must be set, so 0x3 or 0x7 shows the alarm, while 0x1 alone does not.
		if ((m_listByway.get(position) & 0x3) == 0x3){
			//报警状态
			alarmview.setVisibility(View.VISIBLE);
		}else{
			//非报警状态
			alarmview.setVisibility(View.INVISIBLE);
		}
		
		//故障状态
		ImageView faultview = cache.getFaultView();
		// A fault shows only when the low byte exceeds 0x08 and bit 0x1 is set; for example 0x09
		// shows it, 0x0A does not, and 0x05 never does.
		if ((m_listByway.get(position) & 0xff) > 0x08){
			if ((m_listByway.get(position) & 0x1) == 0x1){
				//故障状态
				faultview.setVisibility(View.VISIBLE);
			}else{
				//非故障状态
				faultview.setVisibility(View.INVISIBLE);
			}
		}else{
			faultview.setVisibility(View.INVISIBLE);
		}
		
		TextView statusview = cache.getStatusView();
		SlipButton slipBtn = cache.getButtonView();
		//防区状态（正常或无效）
		if((m_listByway.get(position) & 0x1)==0x1){
			//正常防区
			slipBtn.setVisibility(View.VISIBLE);
			statusview.setVisibility(View.GONE);
			//防区旁路
			boolean check = (m_listByway.get(position) & 0x4) == 0x4;
			slipBtn.setCheck(check);
			// The position travels on the view's tag, so the listener reads whichever position
			// this recycled button was last bound to.
			slipBtn.setTag(Integer.valueOf(position));
			// A new listener replaces the one from any earlier binding of this recycled row;
			// setCallBackListener must have been called before the first toggle.
			slipBtn.SetOnChangedListener(new SlipButton.OnChangedListener() {			
				@Override
				public void OnChanged(View v, boolean checkState) {
	  				if (checkState){
	  					// The first argument is always 0; the position and the "T"/"F" flag carry
	  					// the toggle.
	  					m_callBackListener.onVideoCallBack(0, (Integer)v.getTag(), "T");	    					
					}else{
	  					m_callBackListener.onVideoCallBack(0, (Integer)v.getTag(), "F");
					}	
				}
			});
		}else{
			//无效防区
			slipBtn.setVisibility(View.GONE);
			statusview.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	/**
	 * 缓冲对象
	 */
	public class ViewCache{

		/**
		 * Each child view is found with findViewById on first access and then kept, so a recycled
		 * row skips repeated lookups.
		 */
		private View baseView;
		private TextView idView;
		private ImageView alarmView;
		private ImageView faultView;
		private TextView statusView;
		private SlipButton slipBtn;
		
		public ViewCache(View baseView){
			this.baseView = baseView;
		}
		public TextView getIdView(){
			if (idView == null){
				idView = (TextView) baseView.findViewById(R.id.tv_id);
			}
			return idView;
		}
		public ImageView getAlarmView(){
			if (alarmView == null){
				alarmView = (ImageView) baseView.findViewById(R.id.iv_alarm);
			}
			return alarmView;
		}
		public ImageView getFaultView(){
			if (faultView == null){
				faultView = (ImageView) baseView.findViewById(R.id.iv_fault);
			}
			return faultView;
		}
		public TextView getStatusView(){
			if (statusView == null){
				statusView = (TextView) baseView.findViewById(R.id.tv_status);
			}
			return statusView;
		}
		public SlipButton getButtonView(){
			if (slipBtn == null){
				slipBtn = (SlipButton) baseView.findViewById(R.id.sbtn_zone_bypass);
			}
			return slipBtn;
		}
	}
}
