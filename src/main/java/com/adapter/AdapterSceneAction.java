/*
 * Lists the actions of a scene as rows with a name and an icon, both looked up from each action's
 * name. The row count is cached, and a null list counts as zero. notifyDataSetChanged re-reads the
 * size, so callers must call it after changing the list.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.database.SmartHomeDefined;
import com.ixlalia.R;
import com.tech.struct.StructDeviceAction;

import java.util.List;

public class AdapterSceneAction extends BaseAdapter {
    private Context m_context;
    private LayoutInflater m_inflater;
    private List<StructDeviceAction.DeviceAction> m_listDeviceAction;
    private int m_s32Size;

    public AdapterSceneAction(Context context, List<StructDeviceAction.DeviceAction> listDeviceAction) {
        this.m_context = context;
        this.m_inflater = LayoutInflater.from(this.m_context);
        this.m_listDeviceAction = listDeviceAction;
        if (this.m_listDeviceAction != null) {
            this.m_s32Size = this.m_listDeviceAction.size();
        } else {
            this.m_s32Size = 0;
        }
    }

    /**
     * Clears the shared list and zeroes the count without notifying, so the view refreshes only
     * after a later notifyDataSetChanged.
     */
    public void clearData() {
        if (this.m_listDeviceAction != null) {
            this.m_listDeviceAction.clear();
        }
        this.m_s32Size = 0;
    }

    @Override
    public int getCount() {
        return m_s32Size;
    }

    @Override
    public Object getItem(int s32Position) {
        // Positions past the end of the list give null instead of throwing.
        return s32Position < m_listDeviceAction.size() ? m_listDeviceAction.get(s32Position) : null;
    }

    @Override
    public long getItemId(int s32Position) {
        return s32Position;
    }

    @Override
    public View getView(int s32Position, View view, ViewGroup parent) {
        view = this.m_inflater.inflate(R.layout.item_area, null);
        TextView tvName = (TextView) view.findViewById(R.id.item_name);
        ImageView ivIcon = (ImageView) view.findViewById(R.id.item_icon);

        // The defaults stay in place when a lookup throws, for example when it has no entry to
        // unbox into the int.
        int s32ActNameId = R.string.alarm_wrong;
        try {
            s32ActNameId = SmartHomeDefined.SCENE_ACTION_NAME.get(m_listDeviceAction.get(s32Position).getActionName());
        } catch (Exception e) {

        }
        tvName.setText(s32ActNameId);

        int s32ActIconId = R.drawable.act_default;
        try {
            s32ActIconId = SmartHomeDefined.SCENE_ACTION_ICON.get(m_listDeviceAction.get(s32Position).getActionName());
        } catch (Exception e) {

        }
        ivIcon.setImageResource(s32ActIconId);
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // Needs a non-null list, unlike the constructor, which accepts null.
        m_s32Size = m_listDeviceAction.size();
        super.notifyDataSetChanged();
    }
}
