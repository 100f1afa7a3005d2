/*
 * Supplies a fixed two-row menu of account choices, each row pairing an icon with a label from the
 * AccountMenu string array. The icon map is filled once in the constructor and looked up by row
 * position in getView.
 */
package com.adapter;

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

/*****************************************************************************************************
 * 功    能：帐户菜单类
 *****************************************************************************************************/
public class AdapterAccountMenu extends BaseAdapter{
	private String[] m_arrayAreaMenu;
	private Context m_Context;
	private LayoutInflater m_inflater;
	public Map<Integer, Integer> accountIcon;

	/******************************************************************************************************
	* 功    能：构造函数
	******************************************************************************************************/
	public AdapterAccountMenu(Context Context){
		this.m_Context = Context;
		m_inflater = LayoutInflater.from(m_Context);
		m_arrayAreaMenu = m_Context.getResources().getStringArray(R.array.AccountMenu);
		initIcon();
	}

	/******************************************************************************************************
	* 功    能：初始化帐户图标
	******************************************************************************************************/
	private void initIcon() {
		// Keys are row positions, and getView unboxes the value, so a position without an entry
		// would throw.
		accountIcon = new HashMap<Integer, Integer>();
		accountIcon.put(0, R.drawable.account_local);
		accountIcon.put(1, R.drawable.account_platform);
		accountIcon.put(2, R.drawable.account_p2p);
		accountIcon.put(3, R.drawable.account_multi);
	}

	@Override
	public int getCount() {
		// Fixed at two, so only positions 0 and 1 are ever shown, and the first two menu strings
		// must exist.
		return 2;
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
		// A new row is inflated on every call and the recycled view is ignored, so no state
		// carries over between rows.
		View viewRow = m_inflater.inflate(R.layout.item_common_h, null); // 这个方法是我根据Item的布局转换成Item对象。
		ImageView ivIcon = (ImageView)viewRow.findViewById(R.id.iv_icon);// 初始化ImageView
		TextView tvName = (TextView)viewRow.findViewById(R.id.tv_name);  // 初始化TextView
		
	    ivIcon.setBackgroundResource(accountIcon.get(s32Position));
		tvName.setText(m_arrayAreaMenu[s32Position]);
		return viewRow;
	}
}
