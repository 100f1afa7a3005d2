/*
 * Shows areas as rows with an icon and a name, and tracks one highlighted row by its list
 * position. Icons come from two parallel resource arrays, one normal and one selected, indexed by
 * the area's type minus one. The highlighted row takes its icon from the selected array. Callers
 * map an area number to a position with getAreaListPos, highlight it with setPos and read it back
 * with getCurrentAreaNo. The row count is cached and refreshed only by notifyDataSetChanged.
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
import com.tech.struct.StructArea;

import java.util.List;

/**
 * 区域列表适配器
 */
public class AdapterSmartArea extends BaseAdapter {
    private int m_s32Size;
    private List<StructArea> m_listArea;
    private Context m_context;
    private LayoutInflater m_inflater;
    /**
     * Position in m_listArea of the highlighted row, not an area number; it starts at the first
     * row.
     */
    private int m_s32AreaPos = 0;
    private int[] m_arrayIcon;//存放所有正常图标
    private int[] m_arrayIconSel;//存放所有选中图标

    public AdapterSmartArea(Context context, List<StructArea> listArea) {
        this.m_context = context;
        m_inflater = LayoutInflater.from(m_context);

        // Each typed array is copied into a plain int array of resource ids and then recycled. An
        // entry that is not a resource becomes 0.
        TypedArray TypedIconSel = context.getResources().obtainTypedArray(R.array.AreaIconSel);
        m_arrayIconSel = new int[TypedIconSel.length()];

        for (int i = 0; i < TypedIconSel.length(); i++) {
            m_arrayIconSel[i] = TypedIconSel.getResourceId(i, 0);
        }
        TypedIconSel.recycle();

        TypedArray TypedIcon = context.getResources().obtainTypedArray(R.array.AreaIcon);
        m_arrayIcon = new int[TypedIcon.length()];

        for (int i = 0; i < TypedIcon.length(); i++) {
            m_arrayIcon[i] = TypedIcon.getResourceId(i, 0);
        }
        TypedIcon.recycle();

        this.m_listArea = listArea;
        if (m_listArea != null) {
            m_s32Size = m_listArea.size();
        } else {
            m_s32Size = 0;
        }
    }

    /**
     * A linear scan that returns the first index whose area number matches and skips null entries.
     * It returns -1 when the list is null, empty or has no match. Example: areas numbered 4, 9, 9
     * give 1 for 9.
     */
    public int getAreaListPos(int s32AreaNum) {
        if ((m_listArea != null) && (m_listArea.size() > 0)) {
            int s32Pos = -1;

            for (int i = 0; i < m_listArea.size(); i++) {
                if ((m_listArea.get(i) != null) && (m_listArea.get(i).getAreaNo() == s32AreaNum)) {
                    s32Pos = i;

                    break;
                }
            }

            return s32Pos;
        }

        return -1;
    }

    /**
     * Calls the base notifyDataSetChanged directly, so the highlight is redrawn but the cached row
     * count is not re-read.
     */
    public void setPos(int s32AreaPos) {
        m_s32AreaPos = s32AreaPos;

        super.notifyDataSetChanged();
    }

    /**
     * 获取当前选中区域的编号，无效时返回-1
     */
    public int getCurrentAreaNo() {
        if ((m_listArea == null) || (m_listArea.size() == 0) || (m_s32AreaPos >= m_listArea.size())) {
            return -1;
        }

        return m_listArea.get(m_s32AreaPos).getAreaNo();
    }

    @Override
    public int getCount() {
        return m_s32Size;
    }

    @Override
    public Object getItem(int s32Position) {
        // A position past the end of the list gives null.
        if (s32Position < m_listArea.size()) {
            return m_listArea.get(s32Position);
        }

        return null;
    }

    @Override
    public long getItemId(int s32Position) {
        return s32Position;
    }

    @Override
    public View getView(int s32Position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = m_inflater.inflate(R.layout.item_area, parent, false);

            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.item_icon);
            holder.tvLabel = (TextView) convertView.findViewById(R.id.item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if ((m_listArea != null) && (s32Position < m_listArea.size())) {
            int s32AreaType = m_listArea.get(s32Position).getType();

            // Types count from 1, so type 3 uses index 2 of both arrays and type 0 fails the
            // check. Only the selected array's length is checked, so both arrays need the same
            // length. When the check fails, a recycled row keeps whatever icon it showed before.
            if (((s32AreaType - 1) < 0) || ((s32AreaType - 1) >= m_arrayIconSel.length)) {
                //s32AreaType取值有误，不操作，不给默认图标
            } else {
                if (s32Position == m_s32AreaPos) {
                    holder.ivIcon.setImageResource(m_arrayIconSel[s32AreaType - 1]);
                } else {
                    holder.ivIcon.setImageResource(m_arrayIcon[s32AreaType - 1]);
                }
            }
        }

        if ((m_listArea != null) && (s32Position < m_listArea.size())) {
            holder.tvLabel.setText(m_listArea.get(s32Position).getName());
        }

        return convertView;
    }

    /**
     * 缓存对象
     */
    private class ViewHolder {
        ImageView ivIcon;
        TextView tvLabel;
    }

    /**
     * 按当前列表刷新数据数量并重新绘制界面
     */
    @Override
    public void notifyDataSetChanged() {
        m_s32Size = m_listArea.size();
        super.notifyDataSetChanged();
    }
}
