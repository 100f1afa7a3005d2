/*
 * Backs a list of device actions: each row looks up its device through SmartDeviceManage by the
 * action's device number and builds a new row view. Devices of type 0, 7 or 8 get the action
 * layout with a delay button and a name that starts with the area name; types 0 and 7 also get an
 * open/close control that shows only the stored command. Other known devices get a plain
 * name-and-icon row, and an action with no matching device gets an icon-only row. Delay clicks and
 * long presses are sent to the CallBackListener with the row position and CMD_ONCLICK_DELAY or
 * CMD_ONLONGCLICK. The row count is cached and only refreshed by notifyDataSetChanged.
 */
package com.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldeto.manage.SmartDeviceManage;
import com.ixlalia.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructArea;
import com.tech.struct.StructDevAction;
import com.tech.struct.StructDevice;

import java.util.List;

/**
 * device action adapter 设备动作listView的adapter
 */

public class AdapterDevAction extends BaseAdapter 
{    
    /** 回调通知点击了listItem中的view **/
    /** 延时时间设置点击 */
    public static final int CMD_ONCLICK_DELAY = 0;
    /** 长按view */
    public static final int CMD_ONLONGCLICK = 1;

    /** 上下文对象 */
    private Context m_Context;
    /**
     * Created once from the constructor's context and used by getView to inflate every row.
     */
    private LayoutInflater m_inflater;
    /** 与上层通信的接口，通知延时按钮点击和长按 */
    private CallBackListener m_callBackListener;
    /** 条目数量 */
    private int m_s32Size = 0;

    /** 动作组列表 */
    private List<StructDevAction> m_listDevAction;
    
    /** 动作设备图标数组*/
    private int[] m_arrayIconSelIds;

    /**
     * 设备在线状态图标
     */
    private int[] m_arrayIconOnStatusIds;
    
    /**
     * 
     * Constructor
     * @param context
     * @param listAction	动作组队列
     * @param listener
     */
    public AdapterDevAction(Context context, List<StructDevAction> listAction,
            CallBackListener listener)
    {
        m_Context = context;
        m_inflater = LayoutInflater.from(m_Context);
        m_callBackListener = listener;
        m_listDevAction = listAction;
        // A null list is accepted and gives an empty adapter. A non-null list is kept by
        // reference, so the caller's later changes show in rows, but the count stays as cached
        // here until notifyDataSetChanged.
        if (null == m_listDevAction)
        {
            m_s32Size = 0;
        }
        else
        {
            m_s32Size = m_listDevAction.size();
        }
        
        TypedArray ar;
    
        // 获取选中图标图片Id
        ar = context.getResources().obtainTypedArray(R.array.DeviceIcon);
        // Resource ids are copied into an int array so the TypedArray can be recycled straight
        // after. An entry that is not a resource gives 0.
        m_arrayIconSelIds = new int[ar.length()];
        for (int i = 0; i < ar.length(); i++)
        {
            m_arrayIconSelIds[i] = ar.getResourceId(i, 0);
        }
        ar.recycle();
        
        // 获取正常状态图标
        TypedArray arOnStatus = context.getResources()
                .obtainTypedArray(R.array.DeviceIcon);
        // Read from the same DeviceIcon array as above; getView indexes this table by device type.
        m_arrayIconOnStatusIds = new int[arOnStatus.length()];
        
        for (int i = 0; i < arOnStatus.length(); i++)
        {
            m_arrayIconOnStatusIds[i] = arOnStatus.getResourceId(i, 0);
        }            
        arOnStatus.recycle();
    }
    
    public void updateData()
    {
    }

    /**
     * @return the count
     */
    @Override
    public int getCount()
    {
        // Returns the cached count, not the list's live size, so items added to the list stay out
        // of view until notifyDataSetChanged runs.
        return m_s32Size;
    }

    /**
     * @param position
     * @return the item
     */
    @Override
    public Object getItem(int position)
    {
        // Returns the position itself, boxed as an Integer, not the StructDevAction at that
        // position.
        return position;
    }

    /**
     * @param position
     * @return the itemId
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * @param position
     * @param convertView
     * @param parent
     * @return the TypeView
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // The device is looked up before the null check, so an action whose device number matches
        // no device still gets a row, showing only the default icon. A new view is inflated on
        // every call and convertView is not reused, so nothing from an earlier row carries over.
        StructDevice stDevice = SmartDeviceManage.getSingleton().getDeviceByNo(m_listDevAction.get(position).getDevNo());
        View view;
        if (null != stDevice)
        {
            int s32DevType = stDevice.getType();
            StructDevAction stAction = m_listDevAction.get(position);
            
            /* 类型0、7、8带动作控制，其余只显示名称和图标 */
            if (s32DevType == 0
               || s32DevType == 7
               || s32DevType == 8)
            {
                view = m_inflater.inflate(R.layout.item_smart_device_action, null);
                TextView tvName = (TextView)view.findViewById(R.id.tv_name);
                ImageView ivIcon = (ImageView)view.findViewById(R.id.iv_icon);
                LinearLayout layout_ctrl = (LinearLayout)view.findViewById(R.id.layout_ctrl);
                View viewLineUp = view.findViewById(R.id.line_up);
                
                /* 动作延迟时间 */
                Button btnDelay = (Button)view.findViewById(R.id.btn_delay);
                // Shows the delay in seconds; for example, a delay time of 5 gives "5s".
                btnDelay.setText(String.valueOf(stAction.getDelayTime()) + "s");
                // The position is stored on the button so that the click handler reports the row
                // the button was built for.
                btnDelay.setTag(position);
                btnDelay.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Reads the row index from the tag set above.
                        int s32Index = (Integer)(v.getTag());
                        if (null != m_callBackListener)
                        {
                            m_callBackListener.onVideoCallBack(s32Index, CMD_ONCLICK_DELAY, null);
                        }
                    }
                });
                
                /* 第一条item没有"↑"标识 */
                if (position == 0)
                {
                    viewLineUp.setVisibility(View.INVISIBLE);
                }

                /* 处理名称 */
                StructArea stArea = SmartDeviceManage.getSingleton().getAreaByNo(stDevice.getAreaNo());
                // If no area is found, the name begins with an empty area name; for example, a
                // device named Lamp shows " Lamp" with a leading space.
                String strAreaName = "";
                if (stArea != null)
                {
                    strAreaName = stArea.getName();
                }
                tvName.setText(strAreaName + " " + stDevice.getName());
                
                // Device types beyond the icon table fall back to the first icon; for example,
                // with 10 icons, type 12 shows icon 0.
                if (s32DevType < m_arrayIconOnStatusIds.length)
                {
                    ivIcon.setImageResource(m_arrayIconOnStatusIds[s32DevType]);
                }
                else
                {
                    ivIcon.setImageResource(m_arrayIconOnStatusIds[0]);
                }
                
                // Both dimensions fill the parent, so the control row, with right gravity, places
                // its buttons at the right edge of layout_ctrl.
                LinearLayout.LayoutParams layoutParams = 
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT, 
                                LinearLayout.LayoutParams.FILL_PARENT);
                
                /* 设备最后动作状态   上次执行动作  1：打开 2：关闭 */
                switch (s32DevType)
                {
                    case 0:
                    case 7:
                    {
                        LinearLayout layoutAction = 
                                (LinearLayout)m_inflater.inflate(R.layout.dev_action_open, null);
                        /* 隐藏停止按钮 */
                        layoutAction.findViewById(R.id.btn_stop).setVisibility(View.GONE);
                        layoutAction.setGravity(Gravity.RIGHT);
                        layoutAction.setLayoutParams(layoutParams);
                        layout_ctrl.addView(layoutAction);
                        
                        Button btnOpen = (Button)layoutAction.findViewById(R.id.btn_open);
                        Button btnClose = (Button)layoutAction.findViewById(R.id.btn_close);                 
                        
                        /* 动作打开关闭 */
                        if (stAction.getActCmd() == 1)
                        {
                            btnClose.setVisibility(View.GONE);
                        }
                        else if (stAction.getActCmd() == 2)
                        {
                            btnOpen.setVisibility(View.GONE);
                        }
                    }
                    default:
                        break;
                }
            }
            else
            {
                view = m_inflater.inflate(R.layout.item_smart_device_list,
                        null);
                TextView tvName = (TextView)view.findViewById(R.id.tv_name);
                ImageView ivIcon = (ImageView)view.findViewById(R.id.iv_icon);
                tvName.setText(stDevice.getName());
                if (s32DevType < m_arrayIconOnStatusIds.length)
                {
                    ivIcon.setImageResource(m_arrayIconOnStatusIds[s32DevType]);
                }
                else
                {
                    ivIcon.setImageResource(m_arrayIconOnStatusIds[0]);
                }
            }
        }
        else
        {
            // With no device found, the row shows the first icon, and no name is set in code.
            view = m_inflater.inflate(R.layout.item_smart_device_list, null);
            ImageView ivIcon = (ImageView)view.findViewById(R.id.iv_icon);
            ivIcon.setImageResource(m_arrayIconOnStatusIds[0]);
        }
        
        /* 放在最后，否则前面生成的view对象，无法设置tag */
        view.setTag(position);     
        
        view.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                // The index comes from the row tag set just above. Returning true consumes the
                // long press, so no normal click follows it.
                int s32Index = (Integer)(v.getTag());
                if (null != m_callBackListener)
                {
                    m_callBackListener.onVideoCallBack(s32Index, CMD_ONLONGCLICK, null);
                }
                return true;
            }
        });

        return view;
    }
    
    @Override
    public void notifyDataSetChanged()
    {
        // The cached count is refreshed first, so the list view reads the new size when the
        // superclass notifies observers.
        adjustSize();
        super.notifyDataSetChanged();
    }

    /**
     * 数据更新前调整条目数量
     */
    private void adjustSize()
    {
        // Same rule as the constructor: a null list counts as empty.
        if (null == m_listDevAction)
        {
            m_s32Size = 0;
        }
        else
        {
            m_s32Size = m_listDevAction.size();
        }
    }
}
