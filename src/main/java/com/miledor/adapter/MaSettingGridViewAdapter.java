/*
 * Fills a settings grid in which each cell shows a title and an icon. The titles come from the
 * GvSettingTitles string array, and the array length sets the cell count. Icons are looked up by
 * the same position in a map that initIcon builds, so title i is paired with the icon stored under
 * key i. Each cell is inflated anew and nothing is cached between calls.
 */
package com.miledor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlalia.R;

import java.util.HashMap;
import java.util.Map;

public class MaSettingGridViewAdapter extends BaseAdapter  {

	private Context m_Context;
	private LayoutInflater m_inflater;
	private String[] m_strSetting;
	public Map<Integer, Integer> m_mapIcon;
	
	public MaSettingGridViewAdapter(Context context) {
		m_Context = context;
		m_inflater = LayoutInflater.from(m_Context);
		m_strSetting = m_Context.getResources().getStringArray(R.array.GvSettingTitles);
		initIcon();
	}
	/**
	 * The keys run 0 to 8 in the order written, so reordering these lines changes which icon sits
	 * beside which title.
	 */
	private void initIcon(){
		int index = 0;
		m_mapIcon = new HashMap<Integer, Integer>();
		m_mapIcon.put(index++,R.drawable.setting_center);
		m_mapIcon.put(index++,R.drawable.setting_system);
		m_mapIcon.put(index++,R.drawable.setting_phone);
		m_mapIcon.put(index++,R.drawable.setting_wireless);
		m_mapIcon.put(index++,R.drawable.setting_zone);
		m_mapIcon.put(index++,R.drawable.setting_alarm);
		m_mapIcon.put(index++,R.drawable.setting_gprs);
		m_mapIcon.put(index++,R.drawable.setting_protection);
		m_mapIcon.put(index++,R.drawable.index_item_setting);
	}
	@Override
	public int getCount() {
		return m_strSetting.length;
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
	public View getView(int s32Position, View convertView, ViewGroup parent) {
		// The passed convertView is overwritten, so recycled cells are never reused.
		convertView = m_inflater.inflate(R.layout.item_common_v, null);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_icon);
		// This depends on the map holding an entry for every position the title array produces,
		// because the lookup is keyed by position.
		imageView.setImageResource(m_mapIcon.get(s32Position));
		TextView textView = (TextView) convertView.findViewById(R.id.tv_name);
		textView.setText(m_strSetting[s32Position]);
		return convertView;
	}

}
