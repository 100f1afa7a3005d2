/*
 * Lists scenes with an icon and a name, marking at most one row as selected. Icon resource ids and
 * default names come from resource arrays read once in the constructor, and each scene's type
 * indexes into them. The list is held by reference, so clearData empties the caller's list too.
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
import com.tech.struct.StructScene;

import java.util.List;

public class AdapterScene extends BaseAdapter {
    private Context m_context;
    private LayoutInflater m_layoutInflater;
    private List<StructScene> m_listScene;
    private int[] m_arrayIconIds;
    private String[] m_arrayName;
    /**
     * The value -1 matches no row, so nothing is marked until setSelectedDataChange is called.
     */
    private int m_s32SelectPos = -1;

    public AdapterScene(Context context, List<StructScene> listScene) {
        this.m_context = context;
        this.m_listScene = listScene;
        m_layoutInflater = LayoutInflater.from(context);

        // The typed array is turned into plain resource ids and recycled right away, as TypedArray
        // requires.
        TypedArray ar = context.getResources().obtainTypedArray(R.array.SceneIcon);
        m_arrayIconIds = new int[ar.length()];
        for (int i = 0; i < ar.length(); i++) {
            m_arrayIconIds[i] = ar.getResourceId(i, 0);
        }
        ar.recycle();

        m_arrayName = context.getResources().getStringArray(R.array.SceneTypeName);
    }

    public void clearData() {
        if (this.m_listScene != null) {
            this.m_listScene.clear();
        }
        this.notifyDataSetChanged();
    }

    /**
     * Redraws all rows so the mark moves from the old position to the new one.
     */
    public void setSelectedDataChange(int s32SelectPos) {
        this.m_s32SelectPos = s32SelectPos;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return m_listScene.size();
    }

    @Override
    public Object getItem(int s32Position) {
        return m_listScene != null ? m_listScene.get(s32Position) : null;
    }

    @Override
    public long getItemId(int s32Position) {
        return s32Position;
    }

    @Override
    public View getView(int s32Position, View convertView, ViewGroup parent) {
        // Each call inflates a new row; convertView is ignored.
        View view = m_layoutInflater.inflate(R.layout.item_smart_device_with_action, null);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
        ImageView ivSelect = (ImageView) view.findViewById(R.id.iv_select);
        if (m_s32SelectPos == s32Position) {
            ivSelect.setVisibility(View.VISIBLE);
        } else {
            ivSelect.setVisibility(View.GONE);
        }

        StructScene stScene = m_listScene.get(s32Position);
        int s32SceneType = stScene.getScenceType();
        // Types past the end of the icon array use the last icon; with five icons, type 7 shows
        // index 4.
        if (s32SceneType < m_arrayIconIds.length) {
            ivIcon.setImageResource(m_arrayIconIds[s32SceneType]);
        } else {
            ivIcon.setImageResource(m_arrayIconIds[m_arrayIconIds.length - 1]);
        }
        String strSceneName = stScene.getScenceName();
        // A null scene name falls back to the name for the type, clamped to the last entry the
        // same way.
        if (strSceneName == null) {
            if (s32SceneType < m_arrayName.length) {
                strSceneName = m_arrayName[s32SceneType];
            } else {
                strSceneName = m_arrayName[m_arrayName.length - 1];
            }
        }
        tvName.setText(strSceneName);

        return view;
    }
}
