/*
 * Shows each zone as a row holding its name and a second value, plus a button that is visible only
 * when the zone's status string is "1". Tapping a row's text area reports that row's position
 * through an optional callback, which is set after construction.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlalia.R;
import com.tech.struct.StructZone;

import java.util.List;

public class AdapterZone extends BaseAdapter {

	private Context m_context;	
	private LayoutInflater m_inflater;	
	
	/**
	 * The caller's list, used as is; a null list gives a count of 0, though getView assumes
	 * entries exist for every position it is asked for.
	 */
	List<StructZone> m_listZone;
	private callBackListener m_callBackListener;
	
	public AdapterZone(Context context, List<StructZone> listZone) {
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		m_listZone = listZone;
	}
	
	@Override
	public int getCount() {
		return (m_listZone != null) ? m_listZone.size() : 0;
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
	public View getView(int s32Position, View view, ViewGroup parent) {
		View viewItem = m_inflater.inflate(R.layout.item_show, null);
		TextView tvOption = (TextView) viewItem.findViewById(R.id.tv_option);
		TextView tvData = (TextView) viewItem.findViewById(R.id.tv_data);
		
		tvOption.setText(m_listZone.get(s32Position).getName());
		tvData.setText(m_listZone.get(s32Position).getWlId());
		
		LinearLayout layoutText = (LinearLayout) viewItem.findViewById(R.id.layout_text);
		// The tag carries the row position so the click handler knows which row was tapped.
		layoutText.setTag(s32Position);
		layoutText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				int nPosition = (Integer) view.getTag();
				if (m_callBackListener != null) {
					// Type 1 with a null command is the only report this adapter sends, and
					// nothing is sent until setCallBackListener is called.
					m_callBackListener.onCallBack(1, null, nPosition);
				}
			}
		});
		
		Button btnShow = (Button) viewItem.findViewById(R.id.btn_show);
		// A null status or any value other than "1" hides the button but keeps its space, because
		// INVISIBLE is used rather than GONE.
		if(	m_listZone.get(s32Position).getZoneStatus() != null &&
			m_listZone.get(s32Position).getZoneStatus().equals("1"))
			btnShow.setVisibility(View.VISIBLE);
		else 
			btnShow.setVisibility(View.INVISIBLE);
		return viewItem;
	}
	
	public void setCallBackListener(callBackListener callBackListener) {
		this.m_callBackListener = callBackListener;
	}
	
	public interface callBackListener {
		public void onCallBack(int type, String strCmd, int position);
	}
	
}
