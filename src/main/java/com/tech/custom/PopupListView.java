/*
 * A PopupView built from the popup_listview layout that keeps its list, found by R.id.lv_list, for
 * callers to fill and listen to.
 */
package com.tech.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.ixlalia.R;

/**
 * 在布局中使用的弹出列表菜单, 列表的id是R.id.lv_list (调用者在onItemClick中按它区分)
 */
public class PopupListView extends PopupView
{
	private ListView	m_listView;

	public PopupListView(Context context, AttributeSet attrs)
	{
		super(context, attrs, R.layout.popup_listview);
		// getView() already holds the inflated layout, because the super constructor inflates and
		// adds it before this line runs.
		m_listView = (ListView) getView().findViewById(R.id.lv_list);
	}

	public ListView getListView()
	{
		return m_listView;
	}
}
