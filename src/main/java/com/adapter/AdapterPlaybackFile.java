/*
 * Lists recorded playback files, one row each, showing a readable date, time range and channel
 * built from each file name. The caller owns the list. The row count is cached and refreshed only
 * when notifyDataSetChanged runs, so any change to the list must be followed by that call.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlalia.R;
import com.tech.struct.StructPlaybackFile;

import java.util.List;

public class AdapterPlaybackFile extends BaseAdapter {
	private Context m_Context;
	private LayoutInflater m_inflater;
	List<StructPlaybackFile> m_listPlaybackFile;
	private int m_s32Size;

	public AdapterPlaybackFile(Context context, List<StructPlaybackFile> listPlaybackFile) {
		m_Context = context;
		m_inflater = LayoutInflater.from(m_Context);
		this.m_listPlaybackFile = listPlaybackFile;
		m_s32Size = m_listPlaybackFile.size();
	}

	@Override
	public int getCount() {
		return m_s32Size;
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
	 * Re-reads the size before notifying, because getCount returns only the cached value; skipping
	 * this after changing the list leaves the view with a stale count.
	 */
	@Override
	public void notifyDataSetChanged() {
		m_s32Size = m_listPlaybackFile.size();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int s32Position, View view, ViewGroup parent) {
		// A new row is inflated on every call and the recycled view passed in is not reused.
		view = m_inflater.inflate(R.layout.item_replay, null);
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		String strFileName = processFileName(m_listPlaybackFile.get(s32Position).getFileName());
		tvName.setText(strFileName);
		return view;
	}

	/**
	 * 由录像文件名生成显示名称："20yy-MM-dd, HH:mm~HH:mm, 通道"
	 * @param strInputName
	 */
	private String processFileName(String strInputName){
		String strFileName = null;
		// Returns null for null, empty, or 28-character-or-shorter names. Example: date chars
		// "240315", start "0930" and end "1015" give "2024-03-15, 09:30~10:15, " followed by chars
		// 6 to 9.
		if (null != strInputName && !strInputName.equals("") && (strInputName.length() > 28) ) {
			String strPrefix = strInputName.substring(0, 24);
			String strCh = strInputName.substring(6,10);
			String strDate = strInputName.substring(11,17);
			String strStartTime = strInputName.substring(18,22);
			// Indices 25 to 28 are the last ones read, which is why the input must be longer than
			// 28 characters.
			String strEndTime = strInputName.substring(25,29);
			String strName = "";
			// The year is rebuilt as "20" plus two digits, so a date part of "991231" becomes
			// 2099-12-31.
			strName += "20" + strDate.substring(0, 2) + "-";
			strName += strDate.substring(2, 4) + "-";
			strName += strDate.substring(4) + ",";
			strName += " ";
			strName += strStartTime.substring(0,2) + ":" + strStartTime.substring(2) + "~";
			strName += strEndTime.substring(0,2) + ":" + strEndTime.substring(2) +",";
			strName += " " + strCh;
			strFileName = strName;
		}
		return strFileName;
	}
}
