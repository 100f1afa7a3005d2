/*
 * Lists modules as rows of icon, name and description, taken from three parallel resource arrays.
 * The constructor picks the P2P/GPRS arrays for device type 2 or 3, and the local DVR arrays for
 * any other type. getView then inflates a new row for each position and fills it from the chosen
 * arrays.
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

public class AdapterIndexModule extends BaseAdapter
{   
	/** 上下文对象 */
    private Context m_context;
    
    private LayoutInflater m_inflater;
	
    /** 文本数组 */
    private String[] m_arrayMoudle;
    
    /** 文本说明 */
    private String[] m_arrayMoudleDescription;
    
    /** 图标ID数组 */
    private int[] m_arrayIconIds;
    
    
    /**
     * 构造函数
     * @param context   上下文 
     * @param nDeviceType  设备类型 
     * @param ConnectType 连接模式 
     */
    public AdapterIndexModule(Context context, int nDeviceType,int ConnectType)
    {
        m_context = context;
        
        TypedArray ar;
        int arIcon = 0;
        m_inflater = LayoutInflater.from(m_context);

        // 设备类型2、3使用P2P/GPRS模块，其余使用本地DVR模块
        if (nDeviceType == 2 || nDeviceType == 3)
        {
            // The name array sets the row count, so the icon and description arrays of the same
            // set must be at least as long.
            arIcon = R.array.IndexP2PGprsIcon;
            m_arrayMoudle = m_context.getResources().getStringArray(R.array.IndexP2PGprs);
            m_arrayMoudleDescription = m_context.getResources().getStringArray(R.array.IndexP2PGprsDescription);
        }
        else
        {
            arIcon = R.array.IndexLocalDvrIcon;
            m_arrayMoudle = m_context.getResources().getStringArray(R.array.IndexLocalDvr);
            m_arrayMoudleDescription = m_context.getResources().getStringArray(R.array.IndexLocalDvrDescription);
        }
        
        if (arIcon != 0)
        {
            ar = context.getResources().obtainTypedArray(arIcon);
            // Resource ids are copied out so the TypedArray can be recycled. Entries that are not
            // resources become 0.
            m_arrayIconIds = new int[ar.length()];
            for (int i = 0; i < ar.length(); ++i)
            {
                m_arrayIconIds[i] = ar.getResourceId(i, 0);
            }
            ar.recycle();
        }
    }
    

    @Override
    public int getCount()
    {
        // The count comes from the module names only.
        return m_arrayMoudle.length;
    }

    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated on every call and convertView is ignored. The icon is set as the
        // view's background rather than as its image.
        View view = m_inflater.inflate(R.layout.item_index_module, null);
        ImageView ivIcon = (ImageView)view.findViewById(R.id.iv_icon);
        TextView tvText = (TextView)view.findViewById(R.id.tv_name);
        TextView tvDescription = (TextView)view.findViewById(R.id.tv_description);
        
        ivIcon.setBackgroundResource(m_arrayIconIds[position]);
        tvText.setText(m_arrayMoudle[position]);
        // The description is taken from the same position as the name, so the two arrays are
        // paired by index.
        tvDescription.setText(m_arrayMoudleDescription[position]);
        
        return view;
    }

}
