/*
 * Shows one row per text entry, each with a matching icon and an optional selected marker, using
 * the item_area layout and a ViewHolder stored on each recycled row. Texts and icon ids come
 * either from two resource arrays or from arrays passed in. The text array sets the count, so the
 * icon array must be at least as long. setIsSelectedArray controls the marker, and the change
 * shows on the next getView, such as after notifyDataSetChanged.
 */
package com.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlalia.R;

/**
 * 图标+文本 adapter
 */
public class AdapterIconText extends BaseAdapter
{
    /** 上下文对象 */
    private Context m_context;
    
    private LayoutInflater m_inflater;
    
    /** 图标ID数组 */
    private int[] m_arrayIconIds;
    /** 文本数组 */
    private String[] m_arrayAreaText;
    
    /**
     * Optional per-row selected flags; while this is null, every marker is hidden.
     */
    private boolean[] m_arrayIsSelected = null;
    

    /**
     * 构造函数
     * @param context   上下文 
     * @param DeviceTextId   文本资源ID数组
     * @param DeviceIconId   图标资源ID数组
     */
    public AdapterIconText(Context context, int DeviceTextId, int DeviceIconId)
    {
        m_context = context;
        m_inflater = LayoutInflater.from(m_context);
        
        m_arrayAreaText = m_context.getResources().getStringArray(DeviceTextId);

        // Icon ids are copied out so the TypedArray can be recycled at once. An entry that is not
        // a resource gives 0.
        TypedArray ar = context.getResources().obtainTypedArray(DeviceIconId);
        m_arrayIconIds = new int[ar.length()];
        for (int i = 0; i < ar.length(); i++) 
        {
            m_arrayIconIds[i] = ar.getResourceId(i, 0);
        }
        ar.recycle();
    }

    /**
     * 构造函数，mIcon，mName需要有对应关系
     * @param DeviceTextId   文本字符串数组
     * @param arrayDeviceIconId   图标资源ID数组
     */
    public AdapterIconText(Context context, String[] DeviceTextId, int[] arrayDeviceIconId)
    {
        m_context = context;
        m_inflater = LayoutInflater.from(m_context);
        
        // The text array is kept by reference, so the caller's later edits show on the next
        // redraw, while the icon ids are copied.
        m_arrayAreaText = DeviceTextId;

        if (null != arrayDeviceIconId)
            m_arrayIconIds = new int[arrayDeviceIconId.length];
        // clone gives the adapter its own copy of the icon ids.
        m_arrayIconIds = arrayDeviceIconId.clone();
    }
    
    public void setIsSelectedArray(boolean[] arrayIsSelected)
    {
        m_arrayIsSelected = arrayIsSelected;
    }

    /**
     * 获取 item 数量
     * return item数量
     */
    @Override
    public int getCount()
    {
        // The count follows the text array, and getView indexes the icon array with the same
        // position.
        return m_arrayAreaText.length;
    }

    /**
     * 获取 item
     * @param position item的位置
     * return	item的位置
     */
    @Override
    public Object getItem(int position)
    {
        return position;
    }

    /**
     * 获取 item ID
     * @param position item的位置
     * return	item ID
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * 获取指定position的item String
     * @param position 指定位置
     * return	position对应的String
     */
    public String getItemText(int position)
    {
        // Positions past the text array return the fallback text instead of throwing; for example,
        // with 3 entries, position 5 gives "Device name".
        String strItemText = "Device name";
        
        if(position < m_arrayAreaText.length)
        {
            strItemText = m_arrayAreaText[position];
        }
        
        return strItemText;
    }
    
    /**
     * 获取View
     * @param position item的位置
     * @param convertView	展示的view
     * @param parent	view的父控件
     * return		view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder vh;
        if (convertView == null)
        {
            // Inflated against the parent without attaching it, so the layout params from
            // item_area apply. Recycled rows reuse the holder stored as their tag.
            convertView = m_inflater.inflate(R.layout.item_area, parent, false);
            vh = new ViewHolder();
            vh.ivIcon = (ImageView) convertView.findViewById(R.id.item_icon);            
            vh.tvLabel = (TextView) convertView.findViewById(R.id.item_name);
            vh.ivSelected = (ImageView) convertView.findViewById(R.id.iv_selected);
            convertView.setTag(vh);
        }
        else
        {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.ivIcon.setImageResource(m_arrayIconIds[position]);
        vh.tvLabel.setText(m_arrayAreaText[position]);
        
        // A flag array shorter than the list hides the marker on the extra rows; for example, with
        // 2 flags, the row at position 3 never shows it. Visibility is set in every branch because
        // a recycled row may still show the previous row's marker.
        if (null == m_arrayIsSelected || position >= m_arrayIsSelected.length)
        {
            vh.ivSelected.setVisibility(View.GONE);
        }
        else 
        {
            if (m_arrayIsSelected[position])
            {
                vh.ivSelected.setVisibility(View.VISIBLE);
            }
            else 
            {
                vh.ivSelected.setVisibility(View.GONE);                
            }
        }
        
        return convertView;
    }
    
    /**
     * Holds the row's three views so that findViewById runs only when a row is first inflated.
     */
    private class ViewHolder
    {
        ImageView ivIcon;
        TextView tvLabel;
        ImageView ivSelected;
    }
}
