/*
 * Shows left-menu rows of icon, text and an optional selected marker, inflating item_leftmenu and
 * keeping a ViewHolder as each recycled row's tag. The data comes either from a string-array
 * resource plus an icon-array resource, or from arrays passed in directly. The text array sets the
 * row count, and the icon and flag arrays are read at the same position. setIsSelectedArray
 * changes which markers show from the next redraw.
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
public class AdapterLeftMenu extends BaseAdapter
{
    /** 上下文对象 */
    private Context m_context;
    
    private LayoutInflater m_inflater;
    
    /** 图标ID数组 */
    private int[] m_arrayIconIds;
    /** 文本数组 */
    private String[] m_arrayAreaText;
    
    /**
     * Per-row selected flags; while this is null, no row shows its marker.
     */
    private boolean[] m_arrayIsSelected = null;

    /**
     * 构造函数
     * @param context   上下文 
     * @param s32DeviceTextId   文本资源ID数组
     * @param s32DeviceIconId   图标资源ID数组
     */
    public AdapterLeftMenu(Context context, int s32DeviceTextId, int s32DeviceIconId)
    {
        m_context = context;
        m_inflater = LayoutInflater.from(m_context);
        
        m_arrayAreaText = m_context.getResources().getStringArray(s32DeviceTextId);

        // Each icon resource id is copied into an int array before the TypedArray is recycled. A
        // non-resource entry becomes 0.
        TypedArray ar = context.getResources().obtainTypedArray(s32DeviceIconId);
        m_arrayIconIds = new int[ar.length()];
        for (int i = 0; i < ar.length(); i++) 
        {
            m_arrayIconIds[i] = ar.getResourceId(i, 0);
        }
        ar.recycle();
    }

    /**
     * 构造函数，mIcon，mName需要有对应关系
     * @param arrayDeviceTextId   文本字符串数组
     * @param arrayDeviceIconId   图标资源ID数组
     */
    public AdapterLeftMenu(Context context, String[] arrayDeviceTextId, int[] arrayDeviceIconId)
    {
        m_context = context;
        m_inflater = LayoutInflater.from(m_context);
        
        // The text array is kept by reference, so the caller's later changes to it show on the
        // next redraw.
        m_arrayAreaText = arrayDeviceTextId;

        if (null != arrayDeviceIconId)
            m_arrayIconIds = new int[arrayDeviceIconId.length];
        // The icon ids are cloned, so the caller can change its own array without affecting the
        // rows.
        m_arrayIconIds = arrayDeviceIconId.clone();
    }
    
    public void setIsSelectedArray(boolean[] arrayIsSelected)
    {
        m_arrayIsSelected = arrayIsSelected;
    }

    /**
     * 获取 item 数量
     * return  item数量
     */
    @Override
    public int getCount()
    {
        // The row count follows the text array, so the icon array needs at least as many entries.
        return m_arrayAreaText.length;
    }

    /**
     * 获取 item
     * @param s32Position item的位置
     * return   item的位置
     */
    @Override
    public Object getItem(int s32Position)
    {
        return s32Position;
    }

    /**
     * 获取 item ID
     * @param s32Position item的位置
     * return   item ID
     */
    @Override
    public long getItemId(int s32Position)
    {
        return s32Position;
    }

    /**
     * 获取指定position的item String
     * @param s32Position 指定位置
     * return   position对应的String
     */
    public String getItemText(int s32Position)
    {
        String strItemText = "Device name";
        
        // Out-of-range positions return the fallback text; for example, with 4 texts, position 4
        // gives "Device name".
        if(s32Position < m_arrayAreaText.length)
        {
            strItemText = m_arrayAreaText[s32Position];
        }
        
        return strItemText;
    }
    
    /**
     * 获取View
     * @param s32Position item的位置
     * @param convertView   展示的view
     * @param parent    view的父控件
     * return       view
     */
    @Override
    public View getView(int s32Position, View convertView, ViewGroup parent)
    {
        ViewHolder vh;
        if (convertView == null)
        {
            // The row is inflated with the parent for layout params but not attached, because the
            // list view adds it itself. The holder is stored as its tag for reuse.
            convertView = m_inflater.inflate(R.layout.item_leftmenu, parent, false);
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
        
        vh.ivIcon.setImageResource(m_arrayIconIds[s32Position]);
        vh.tvLabel.setText(m_arrayAreaText[s32Position]);
        
        // Rows with no flag, because the array is null or too short, hide the marker; for example,
        // 3 flags with 5 rows leaves positions 3 and 4 unmarked.
        if (null == m_arrayIsSelected || s32Position >= m_arrayIsSelected.length)
        {
            vh.ivSelected.setVisibility(View.GONE);
        }
        else 
        {
            // Both outcomes set visibility, so a recycled row never keeps the marker from the row
            // it showed before.
            if (m_arrayIsSelected[s32Position])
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
     * Caches the three child views of an inflated row so that rebinding skips findViewById.
     */
    private class ViewHolder
    {
        ImageView ivIcon;
        TextView tvLabel;
        ImageView ivSelected;        
    }
}
