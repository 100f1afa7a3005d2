/*
 * Binds rows of an account cursor to a row layout. Each row gets a fixed platform icon, the name
 * column and, when enabled, a delete icon. The caller turns the delete icon on with
 * setIsDeleteIcon and registers a CallBackListener. Tapping a row's delete icon then reports
 * CMD_CLICK_DELETE with that row's account key and name. The from and to arrays are read by
 * position: from[1] is the name column and from[2] the key column, while to[0], to[1] and to[2]
 * are the icon, name and delete view ids.
 */
package com.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixlalia.R;
import com.tech.custom.CallBackListener;

import java.util.HashMap;
import java.util.Map;

public class AdapterAccount extends SimpleCursorAdapter{
	//====变量的定义====
	public Map<Integer, Integer> m_mapAccountIcon;                              // 帐户类型Icon图像
	private CallBackListener m_callBackListener = null;
	/**
	 * Read on every bindView, so a change applies to rows bound after it; when true, the to array
	 * must hold at least three view ids.
	 */
	private boolean m_bIsDeleteShow;                                            // 多个帐户删除图标显示标志
	private LayoutInflater m_inflater;
	private int m_s32Layout;
	private String[] m_arrayFrom;
	private int[] m_arrayTo;

    //===========================================================================================
	//---type-------命令定义----------------------
	public final static int CMD_CLICK_DELETE 		= 0;

	//===========================================================================================
	/**********************************************************************************************
	 * 功    能：构造函数
	***********************************************************************************************/
	public AdapterAccount(Context Context, int s32Layout, Cursor cursor, String[] arrayFrom, int[] arrayTo){
		//通过父类构造函数初始化字段
		super(Context, s32Layout, cursor, arrayFrom, arrayTo);
		// Kept because bindView looks up columns and view ids by index in these arrays instead of
		// relying on the parent's automatic binding.
		m_arrayFrom = arrayFrom;
		m_s32Layout = s32Layout;
		m_arrayTo = arrayTo;
	}

	/**********************************************************************************************
	 * 功    能：设置删除图标的显示
	***********************************************************************************************/
	public void setIsDeleteIcon(boolean bIsDisplay){
		m_bIsDeleteShow = bIsDisplay;
	}

	/**********************************************************************************************
	 * 功    能：设置回调函数
	***********************************************************************************************/
	public void setCallBackListener(CallBackListener callBackListener){
		//CallBackListener接口回调
		m_callBackListener = callBackListener;
	}

	/**********************************************************************************************
	 * 功    能：把游标数据绑定到视图
	***********************************************************************************************/
	@Override
	public void bindView(View view, Context Context, Cursor cursor){
		if(view == null){
			//LayoutInflater把某一个指定的布局文件展开成相对应的view组件
			view = m_inflater.inflate(m_s32Layout, null);
		}
		// The row's root view must be a LinearLayout or this cast throws.
		LinearLayout layout = (LinearLayout)view;

		ImageView ivIcon = (ImageView)layout.findViewById(m_arrayTo[0]);            //帐户类型Icon图像
		TextView tvName = (TextView)layout.findViewById(m_arrayTo[1]);              //帐户名字
		if(m_bIsDeleteShow){
			ImageView ivDelete = (ImageView)layout.findViewById(m_arrayTo[2]);      //删除图标
			ivDelete.setVisibility(View.VISIBLE);
			// The key and name are wired up only when three from columns were supplied; with
			// fewer, the delete icon is shown but gets no click handler here.
			if(m_arrayFrom.length == 3){
				//把帐户编号和帐户名存放tag中
				HashMap<String, String> hmData = new HashMap<String, String>();
				// The key column is read as an int and stored as text, then parsed back on click;
				// for example key 7 is stored as "7" and sent to the listener as 7.
				hmData.put("ACCOUNT_KEY", String.valueOf(cursor.getInt(cursor.getColumnIndex(m_arrayFrom[2]))));
				hmData.put("ACCOUNT_NAME", cursor.getString(cursor.getColumnIndex(m_arrayFrom[1])));
				ivDelete.setTag(hmData);
				//设置点击事件，传值accountKey和accountName
				ivDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The data is read from the clicked view's tag rather than the cursor,
						// because by click time the cursor has moved on to other rows.
						HashMap<String, String> hmData = (HashMap<String, String>)v.getTag();
						if(m_callBackListener != null){
							m_callBackListener.onVideoCallBack(CMD_CLICK_DELETE, 
									   Integer.parseInt(hmData.get("ACCOUNT_KEY")),
									   hmData.get("ACCOUNT_NAME"));
						}
					}
				});
			}
		}else if(m_arrayTo.length > 2){
			// When deletion is hidden, the icon is looked up only if a third view id exists, so
			// layouts with just two ids still bind.
			ImageView ivDelete = (ImageView)layout.findViewById(m_arrayTo[2]);      //删除图标
			ivDelete.setVisibility(View.GONE);
		}
		// Every row gets the same platform icon whatever the account type.
		ivIcon.setBackgroundResource(R.drawable.account_platform);
		tvName.setText(cursor.getString(cursor.getColumnIndex(m_arrayFrom[1])));
	}
}
