/*
 * Builds a device list whose rows are either group headers, named from the DeviceText string array
 * by device type, or device rows with an icon and a name. In edit-trigger mode a device row only
 * shows whether it is the one selected position. Otherwise, rows of type 0 or 7 with more than one
 * action get an expandable grid of on/off toggles backed by the entry's multi-point bits. Taps on
 * a row's icon or switch area are reported through CallBackListener, grid taps through
 * CallbackCtrlDev, and both then redraw the list. The adapter reads and changes the caller's
 * StructDeviceClassify entries directly, including their expanded flag and selection bits.
 */
package com.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlalia.R;
import com.tech.custom.CallBackListener;
import com.tech.custom.CallbackCtrlDev;
import com.tech.custom.EmGridView;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDeviceClassify;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表适配器
 */
public class AdapterSmartDevice extends BaseAdapter {
    private CallBackListener m_callBackListener;
    /**
     * Receives grid toggles and must be set before any grid cell is tapped.
     */
    private CallbackCtrlDev m_callbackCtrlDev = null;
    private int[] m_arrayIconOnStatusIds;//存放所有图标
    private int[] m_arrayIconSelIds;//存放所有选中图标
    /**
     * Chooses the device row layout: true gives the layout with a selection marker, false the
     * layout with controls.
     */
    private boolean m_bIsEditTrigger = false;

    private List<StructDeviceClassify> m_listDeviceClassify;
    private Context m_context;
    private LayoutInflater m_inflater;

    /**
     * Position of the row whose selection marker shows in edit-trigger mode; -1 means no row.
     */
    private int m_s32SelectPos = -1;

    /**
     * Group header names indexed by device type. Index 0 is used for types beyond the array.
     */
    private String[] m_arrayDeviceName;

    public AdapterSmartDevice(Context context,List<StructDeviceClassify> listDeviceClassify) {
        this.m_context = context;
        m_inflater = LayoutInflater.from(m_context);
        m_listDeviceClassify = new ArrayList<>();
        m_arrayDeviceName = m_context.getResources().getStringArray(R.array.DeviceText);
        m_listDeviceClassify = listDeviceClassify;

        // Copies each resource id of the typed array into an int array and then recycles the typed
        // array. Entries that are not resources become 0.
        TypedArray TypedIconSel = context.getResources().obtainTypedArray(R.array.DeviceIcon);
        m_arrayIconSelIds = new int[TypedIconSel.length()];

        for (int i = 0; i < TypedIconSel.length(); i++) {
            m_arrayIconSelIds[i] = TypedIconSel.getResourceId(i, 0);
        }
        TypedIconSel.recycle();

        TypedArray TypedIcon = context.getResources().obtainTypedArray(R.array.DeviceIcon);
        m_arrayIconOnStatusIds = new int[TypedIcon.length()];

        for (int i = 0; i < TypedIcon.length(); i++) {
            m_arrayIconOnStatusIds[i] = TypedIcon.getResourceId(i, 0);
        }
        TypedIcon.recycle();

        // Every entry starts collapsed, which overwrites any expanded flag already set on the
        // caller's objects.
        if (m_listDeviceClassify != null) {
            for (int i = 0; i < m_listDeviceClassify.size(); i++) {
                m_listDeviceClassify.get(i).setIsShowCtrl(false);
            }
        }
    }

    public void setOperateListener(CallBackListener callBackListener) {
        this.m_callBackListener = callBackListener;
    }

    public void setCallbackCtrlDev(CallbackCtrlDev callbackCtrlDev) {
        this.m_callbackCtrlDev = callbackCtrlDev;
    }

    /**
     * Returns the first non-header position whose device number matches, or -1 when none does.
     * Header entries are skipped.
     */
    public int getListPosition(int s32DevNum){
        if ((m_listDeviceClassify != null) && (m_listDeviceClassify.size() > 0)) {
            for (int i = 0; i < m_listDeviceClassify.size(); i++) {
                if (m_listDeviceClassify.get(i).isHeadName() == false) {
                    StructDevice stDev = m_listDeviceClassify.get(i).getDeviceInfo();

                    if ((stDev != null) && (stDev.getDevNo() == s32DevNum)) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * This is the only method that moves the selection marker. It redraws without changing any
     * entry.
     */
    public void setSelectedDataChange(int s32SelectPos) {
        this.m_s32SelectPos = s32SelectPos;

        super.notifyDataSetChanged();
    }

    /**
     * Returns null for headers, for out-of-range positions and for entries without device info.
     */
    public StructDevice getDev(int s32Position) {
        if ((m_listDeviceClassify != null) && (m_listDeviceClassify.size() > 0) && (s32Position < m_listDeviceClassify.size()) && (!m_listDeviceClassify.get(s32Position).isHeadName()) && (m_listDeviceClassify.get(s32Position).getDeviceInfo() != null)) {
            return m_listDeviceClassify.get(s32Position).getDeviceInfo();
        }

        return null;
    }

    /**
     * Matches the same way as getListPosition but returns the entry itself, so callers can read or
     * change its expanded flag and selection bits.
     */
    public StructDeviceClassify getDevByNum(int s32DevNum) {
        if ((m_listDeviceClassify != null) && (m_listDeviceClassify.size() > 0)) {
            for (int i = 0; i < m_listDeviceClassify.size(); i++) {
                StructDeviceClassify stDev = m_listDeviceClassify.get(i);

                if ((!stDev.isHeadName()) && (stDev.getDeviceInfo().getDevNo() == s32DevNum)) {
                    return stDev;
                }
            }
        }

        return null;
    }

    public void setIsEditTriggerMode(boolean bIsEditTrigger) {
        this.m_bIsEditTrigger = bIsEditTrigger;
    }

    @Override
    public int getCount() {
        // The count is read from the list on each call, so entries the caller adds appear on the
        // next redraw.
        return m_listDeviceClassify.size();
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
    public View getView(int s32Position, View convertView, ViewGroup parent) {
        // Every call inflates a fresh layout and ignores convertView, because a recycled view
        // could be a header, an edit row or a control row. It also means the control area never
        // holds a grid left over from an earlier bind.
        if (m_listDeviceClassify.get(s32Position).isHeadName()) {
            convertView = m_inflater.inflate(R.layout.item_smart_device_head, null);
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            int s32DevType = m_listDeviceClassify.get(s32Position).getDeviceInfo().getType();
            String strName;

            // With five names, type 3 shows the fourth name, and any type of 5 or more falls back
            // to the first name.
            if (s32DevType < m_arrayDeviceName.length) {
                strName = m_arrayDeviceName[s32DevType];
            } else {
                strName = m_arrayDeviceName[0];
            }

            tvName.setText(strName);
        } else {
            StructDeviceClassify stDevClassify = m_listDeviceClassify.get(s32Position);
            StructDevice stDev = stDevClassify.getDeviceInfo();
            int s32DevType = stDev.getType();

            if (m_bIsEditTrigger) {
                convertView = m_inflater.inflate(R.layout.item_smart_device_with_action, null);
                TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
                ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                ImageView ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);

                tvName.setText(m_listDeviceClassify.get(s32Position).getDeviceInfo().getName());

                // Types outside the icon array use its last icon. Example: with ten icons, type 12
                // shows index 9.
                if (s32DevType < m_arrayIconOnStatusIds.length) {
                    ivIcon.setImageResource(m_arrayIconOnStatusIds[s32DevType]);
                } else {
                    ivIcon.setImageResource(m_arrayIconOnStatusIds[m_arrayIconOnStatusIds.length - 1]);
                }

                if (m_s32SelectPos == s32Position) {
                    ivSelect.setVisibility(View.VISIBLE);
                } else {
                    ivSelect.setVisibility(View.GONE);
                }
            } else {
                convertView = m_inflater.inflate(R.layout.item_smart_device_list, null);
                TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
                ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                LinearLayout layoutDevCtrl = (LinearLayout) convertView.findViewById(R.id.layout_dev_ctrl);
                ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);

                tvName.setText(m_listDeviceClassify.get(s32Position).getDeviceInfo().getName());
                if (s32DevType < m_arrayIconOnStatusIds.length) {
                    ivIcon.setImageResource(m_arrayIconOnStatusIds[s32DevType]);
                } else {
                    ivIcon.setImageResource(m_arrayIconOnStatusIds[m_arrayIconOnStatusIds.length - 1]);
                }

                LinearLayout.LayoutParams layoutParams;
                // The grid and its container share these parameters, so the grid fills the control
                // area.
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                // Only types 0 and 7 get a control grid, and only when they have more than one
                // action. Otherwise the control area stays empty and the arrow keeps the
                // visibility its layout declares.
                switch (s32DevType) {
                    case 0:
                    case 7: {
                        List<StructDeviceAction.DeviceAction> listAction = stDev.getDevStatus().getActionList();
                        int s32DevSize = listAction.size();

                        if (s32DevSize > 1) {
                            ivNext.setVisibility(View.VISIBLE);

                            EmGridView gridView = new EmGridView(m_context);
                            gridView.setNumColumns(3);
                            gridView.setVerticalSpacing(10);
                            gridView.setSelector(new ColorDrawable(0));
                            gridView.setLayoutParams(layoutParams);

                            //图标Id
                            int[] arrayIconId = new int[s32DevSize];
                            //按钮选中状态
                            boolean[] arraySelected = new boolean[s32DevSize];

                            // An action whose integer status is 1 gets the on icon, and any other
                            // status gets the off icon.
                            for (int i = 0; i < s32DevSize; i++) {
                                if (stDev.getDevStatus().getActionList().get(i).getIntStatus() == 1) {
                                    arrayIconId[i] = R.drawable.device_colorlight_on;
                                } else {
                                    arrayIconId[i] = R.drawable.device_colorlight_off;
                                }
                            }

                            String[] arrayAreaText = new String[s32DevSize];

                            // Cells have empty labels. Cell i is shown selected when bit i of the
                            // entry's multi-point selection is set.
                            for (int i = 0; i < s32DevSize; i++) {
                                arrayAreaText[i] = "";

                                if (stDevClassify.isMultiPointIsBitSet(i)) {
                                    arraySelected[i] = true;
                                } else {
                                    arraySelected[i] = false;
                                }
                            }

                            AdapterIconText adapterIconText = new AdapterIconText(m_context, arrayAreaText, arrayIconId);
                            adapterIconText.setIsSelectedArray(arraySelected);
                            gridView.setAdapter(adapterIconText);
                            // The row position is stored in the grid's tag, because the click
                            // callback's own position argument is the cell index.
                            gridView.setTag(s32Position);
                            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
                                    int s32Index = (Integer) parent.getTag();

                                    // Skips a tag that no longer fits the list after the list
                                    // shrank.
                                    if ((s32Index >= 0) && (s32Index < m_listDeviceClassify.size())) {
                                        StructDeviceClassify stDevClassify = m_listDeviceClassify.get(s32Index);

                                        if (stDevClassify.isMultiPointIsBitSet(s32Position)) {
                                            stDevClassify.clearMultiPointBit(s32Position);
                                        } else {
                                            stDevClassify.setMultiPointBit(s32Position);
                                        }

                                        // The redraw rebuilds this row's grid from the new bits
                                        // before the device is told. The callback receives the
                                        // device number, the tapped cell, the whole selection and
                                        // ONCLICK_MULTI_SEL.
                                        notifyDataSetChanged();

                                        m_callbackCtrlDev.onCtrlDev(m_listDeviceClassify.get(s32Index).getDeviceInfo().getDevNo(), s32Position, stDevClassify.getMultiPointSel(), AdapterSmartDevice.ONCLICK_MULTI_SEL);
                                    }
                                }

                            });

                            layoutDevCtrl.setLayoutParams(layoutParams);
                            layoutDevCtrl.addView(gridView);
                        }
                    }
                    break;
                }

                // The expanded flag, toggled in listenerAction, decides whether the control area
                // shows: a down arrow when open, a next arrow when closed.
                if (m_listDeviceClassify.get(s32Position).isShowCtrl()) {
                    layoutDevCtrl.setVisibility(View.VISIBLE);
                    ivNext.setImageResource(R.drawable.all_down);
                } else {
                    layoutDevCtrl.setVisibility(View.GONE);
                    ivNext.setImageResource(R.drawable.all_next);
                }

                // All three click targets share one listener and carry the row position in their
                // tag.
                LinearLayout layoutItem = (LinearLayout) convertView.findViewById(R.id.layout_smart_device);
                layoutItem.setTag(s32Position);
                layoutItem.setOnClickListener(listenerAction);

                LinearLayout layout_icon = (LinearLayout) convertView.findViewById(R.id.layout_icon);
                layout_icon.setTag(s32Position);
                layout_icon.setOnClickListener(listenerAction);

                LinearLayout layout_sbutton = (LinearLayout) convertView.findViewById(R.id.layout_sbutton);
                layout_sbutton.setTag(s32Position);
                layout_sbutton.setOnClickListener(listenerAction);
            }
        }


        return convertView;
    }

    /**
     * Handles taps on the row, icon and switch areas. A tap on the row container matches no case
     * and does nothing.
     */
    View.OnClickListener listenerAction = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int s32Id = v.getId();
            final int s32Index = (Integer) v.getTag();
            final StructDevice stDev = m_listDeviceClassify.get(s32Index).getDeviceInfo();
            int s32DevType = stDev.getType();

            switch (s32Id) {
                case R.id.layout_icon://图标
                case R.id.layout_sbutton: {//开关
                    switch (s32DevType) {
                        case 0:
                        case 7: {
                            boolean isShowCtrl = m_listDeviceClassify.get(s32Index).isShowCtrl();

                            // For types 0 and 7 a tap both reports and toggles expansion. Opening
                            // sends code 6, the value of ONCLICK_ICON, and closing sends code 9,
                            // the value of ONCLICK_CLEAR_ACTIONS, each with the entry's area index
                            // number.
                            if ((isShowCtrl == false) && (m_callBackListener != null)) {//未展开控制选项
                                m_callBackListener.onVideoCallBack(m_listDeviceClassify.get(s32Index).getAreaIndexNum(), 6, null);
                            } else if (m_callBackListener != null) {
                                m_callBackListener.onVideoCallBack(m_listDeviceClassify.get(s32Index).getAreaIndexNum(), 9, null);
                            }

                            // Flipping the flag and then redrawing makes getView show or hide this
                            // row's grid.
                            m_listDeviceClassify.get(s32Index).setIsShowCtrl(!isShowCtrl);

                            AdapterSmartDevice.this.notifyDataSetChanged();
                        }
                        break;

                        // Other types never expand; they only report code 6.
                        default: {
                            if (m_callBackListener != null) {
                                m_callBackListener.onVideoCallBack(m_listDeviceClassify.get(s32Index).getAreaIndexNum(), 6, null);
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }

    };


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Action codes sent with device callbacks. ONCLICK_ICON and ONCLICK_CLEAR_ACTIONS equal the
     * literals 6 and 9 sent from listenerAction, and grid taps send ONCLICK_MULTI_SEL.
     */
    public static final int ONCLICK_DOWN = 5;
    public static final int ONCLICK_UP = 4;
    public static final int ONCLICK_ICON = 6;
    public static final int ONCLICK_STOP = 7;
    public static final int ONCLICK_OPEN = 2;
    public static final int ONCLICK_CLOSE = 3;

    public static final int ONCLICK_MULTI_LED = 8;

    public static final int ONCLICK_CLEAR_ACTIONS = 9;
    public static final int ONCLICK_MULTI_SEL = 10;

    public static final int CMD_ONCLICK = 0;
    public static final int CMD_ONLONGCLICK = 1;
}
