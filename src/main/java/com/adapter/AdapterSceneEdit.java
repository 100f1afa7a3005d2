/*
 * Shows the device actions of a scene being edited. Each row carries the device's name and type
 * icon, the action's icon and its delay in seconds. Devices are resolved by number through the
 * SmartDeviceManage singleton each time a row is drawn. Tapping a delay reports that row's index
 * to the CallBackListener with CMD_ONCLICK_DELAY. The row count is cached and refreshed in
 * notifyDataSetChanged, which treats a null list as empty.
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

import com.database.SmartHomeDefined;
import com.seldeto.manage.SmartDeviceManage;
import com.ixlalia.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDevAction;
import com.tech.struct.StructDevice;

import java.util.List;

public class AdapterSceneEdit extends BaseAdapter {
    /**
     * Command codes passed as the second argument of onVideoCallBack.
     */
    public static final int CMD_ONCLICK_DELAY = 0;
    public static final int CMD_ONLONGCLICK = 1;
    private Context m_context;
    private LayoutInflater m_inflater;
    private List<StructDevAction> m_listDevAction;
    private int[] m_arrayIconOnStatusIds;
    private CallBackListener m_callBackListener;
    private int m_s32Size;

    public AdapterSceneEdit(Context context, List<StructDevAction> listDevAction, CallBackListener callBackListener) {
        this.m_context = context;
        this.m_inflater = LayoutInflater.from(m_context);
        this.m_callBackListener = callBackListener;

        this.m_listDevAction = listDevAction;
        if (m_listDevAction == null) {
            m_s32Size = 0;
        } else {
            m_s32Size = m_listDevAction.size();
        }

        // Resource ids are copied from the DeviceIcon typed array, which is recycled once read.
        TypedArray typedArray = context.getResources().obtainTypedArray(R.array.DeviceIcon);
        m_arrayIconOnStatusIds = new int[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++) {
            m_arrayIconOnStatusIds[i] = typedArray.getResourceId(i, 0);
        }
        typedArray.recycle();
    }

    public void updateData() {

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

    @Override
    public View getView(int s32Position, View view, ViewGroup parent) {
        // An action whose device number is unknown still gets a row, but an unfilled one from the
        // same layout.
        StructDevice stDevice = SmartDeviceManage.getSingleton().getDeviceByNo(m_listDevAction.get(s32Position).getDevNo());
        if (stDevice != null) {
            int s32DevType = stDevice.getType();
            final StructDevAction stAction = m_listDevAction.get(s32Position);
            view = this.m_inflater.inflate(R.layout.item_scene_edit, null);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            TextView tvDelay = (TextView) view.findViewById(R.id.tv_delay);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            ImageView ivActIcon = (ImageView) view.findViewById(R.id.iv_action);

            tvName.setText(stDevice.getName());
            // A delay of 5 is shown as "5s".
            tvDelay.setText(stAction.getDelayTime() + "s");
            // The position is kept in the tag and read back in onClick, so the callback gets the
            // index of the row that was tapped.
            tvDelay.setTag(s32Position);
            tvDelay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int s32Index = (Integer) v.getTag();

                    if (m_callBackListener != null) {
                        m_callBackListener.onVideoCallBack(s32Index, CMD_ONCLICK_DELAY, null);
                    }
                }
            });

            // Types beyond the icon array show its first icon; with ten icons, type 12 shows index
            // 0.
            if (s32DevType < m_arrayIconOnStatusIds.length) {
                ivIcon.setImageResource(m_arrayIconOnStatusIds[s32DevType]);
            } else {
                ivIcon.setImageResource(m_arrayIconOnStatusIds[0]);
            }

            // The icon is keyed by the action function; if the lookup throws, act_default is kept.
            int s32ActIconId = R.drawable.act_default;
            try {
                s32ActIconId = SmartHomeDefined.SCENE_ACTION_ICON.get(stAction.getActionFun());
            } catch (Exception e) {

            }
            ivActIcon.setImageResource(s32ActIconId);
        } else {
            view = this.m_inflater.inflate(R.layout.item_scene_edit, null);
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // Recomputes the cached count with the same null check as the constructor before
        // notifying.
        if (m_listDevAction == null) {
            m_s32Size = 0;
        } else {
            m_s32Size = m_listDevAction.size();
        }
        super.notifyDataSetChanged();
    }
}
