/*
 * Supplies a fixed three-row menu of zone actions whose labels come from string resources. It
 * reuses row views through a view holder kept in each row's tag.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlalia.R;

public class AdapterZoneManage extends BaseAdapter {

	private Context m_context;	
	private LayoutInflater m_inflater;			
	
	public AdapterZoneManage(Context context) {
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
	}
	
	@Override
	public int getCount() {
		// Always three rows, matching the three cases in getView and the bound in setDisplayText.
		return 3;
	}

	@Override
	public Object getItem(int s32Position) {
		return s32Position;
	}

	@Override
	public long getItemId(int s32Position) {
		return s32Position;
	}
	
	/**
	 * Replaces the text of a row already on screen; getChildAt counts from the first visible row,
	 * and positions of 3 or more or rows not yet laid out are ignored. The next getView call for
	 * that row resets its resource label.
	 */
	public void setDisplayText(AdapterView<?> parent, int s32Position, String strText) {
		if ((s32Position >= 3) || (parent.getChildAt(s32Position) == null)) {
			return;
		}
		
		ViewHolder holder = (ViewHolder) parent.getChildAt(s32Position).getTag();
		holder.tvName.setText(strText);
	}

	@Override
	public View getView(int s32Position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = m_inflater.inflate(R.layout.item_simple_text, parent, false);
			holder = new ViewHolder();
			assert view != null;
			holder.tvName = (TextView) view.findViewById(R.id.tv_name);
			view.setTag(holder);
		} else {
			// A recycled row keeps its holder in its tag, so the text view need not be looked up
			// again.
			holder = (ViewHolder) view.getTag();
		}
		
		String strName = null;
		switch (s32Position) {
		case 0:
			strName = m_context.getString(R.string.device_config_modify);
			break;
		case 1:
			strName = m_context.getString(R.string.device_config_bypass_enable);
			break;
		case 2:
			strName = m_context.getString(R.string.all_del);
			break;
		default:
			break;
		}
		
		holder.tvName.setText(strName);
		
		return view;
	}
	
	static class ViewHolder{
		TextView tvName;
	}
}
