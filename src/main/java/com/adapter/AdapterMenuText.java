/*
 * Shows an array of strings as a list, one inflated text row per entry, in array order. The row
 * count is taken from the array length at construction and changes only when setSearchOnly cuts it
 * to one.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlalia.R;

public class AdapterMenuText extends BaseAdapter {
	private Context m_Context;
	private LayoutInflater m_inflater;
	private int m_s32Size = 0;
	private String[] m_arrayString;

	public AdapterMenuText(Context context, String[] arrayString) {
		m_Context = context;
		m_inflater = LayoutInflater.from(m_Context);
		this.m_arrayString = arrayString;
		m_s32Size = m_arrayString.length;
	}

	@Override
	public int getCount() {
		return m_s32Size;
	}

	/**
	 * Leaves only m_arrayString[0] visible; the class has no call that brings back the full count.
	 */
	public void setSearchOnly() {
		m_s32Size = 1;
		this.notifyDataSetChanged();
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
		view = m_inflater.inflate(R.layout.item_menu_text, null);

		TextView tvName = (TextView) view.findViewById(R.id.tv_name);

		tvName.setText(m_arrayString[s32Position]);

		return view;
	}
}
