/*
 * Lists scene trigger devices from maps of string fields, showing each device's icon, name and an
 * enable switch. Values under the keys DevType, Name and EnTrigger are passed through XmlDevice
 * helpers before use, and a row missing a key keeps the layout's default for that widget. Switch
 * changes are reported with the row index through the listener set by setCallbackListener; until
 * one is set, changes are not reported.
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

import com.android.SlipButton;
import com.ixlalia.R;
import com.tech.custom.CallBackListener;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.List;

public class AdapterSceneTrigger extends BaseAdapter {
    private Context m_context;
    private LayoutInflater m_inflater;
    private List<HashMap<String, String>> m_listHmData;
    private int[] m_arrayIconSelIds;
    private CallBackListener m_callBackListener;

    public AdapterSceneTrigger(Context context, List<HashMap<String, String>> listHmData) {
        this.m_context = context;
        this.m_inflater = LayoutInflater.from(this.m_context);
        this.m_listHmData = listHmData;

        // Icon resource ids are read once from the DeviceIcon typed array, which is then recycled.
        TypedArray typedArraySel = this.m_context.getResources().obtainTypedArray(R.array.DeviceIcon);
        m_arrayIconSelIds = new int[typedArraySel.length()];
        for (int i = 0; i < typedArraySel.length(); i++) {
            m_arrayIconSelIds[i] = typedArraySel.getResourceId(i, 0);
        }
        typedArraySel.recycle();
    }

    public void setCallbackListener(CallBackListener callBackListener) {
        m_callBackListener = callBackListener;
    }

    @Override
    public int getCount() {
        return m_listHmData.size();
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
        view = m_inflater.inflate(R.layout.item_scene_trigger, null);
        TextView tvDevName = (TextView) view.findViewById(R.id.tv_name);
        ImageView ivPicture = (ImageView) view.findViewById(R.id.iv_picture);
        SlipButton sbtnEnable = (SlipButton) view.findViewById(R.id.sbtn_enable);

        HashMap<String, String> hmData = m_listHmData.get(s32Position);
        // Device types past the end of the icon array use its last icon; with six icons, type 9
        // shows index 5.
        if (hmData.containsKey("DevType") && hmData.get("DevType") != null) {
            int devType = XmlDevice.getStringIntValue(hmData.get("DevType"));
            if (devType < m_arrayIconSelIds.length) {
                ivPicture.setImageResource(m_arrayIconSelIds[devType]);
            } else {
                ivPicture.setImageResource(m_arrayIconSelIds[m_arrayIconSelIds.length - 1]);
            }
        }
        if (hmData.containsKey("Name") && hmData.get("Name") != null) {
            String devName = XmlDevice.getStrResult(hmData.get("Name"));
            tvDevName.setText(devName);
        }
        if (hmData.containsKey("EnTrigger") && hmData.get("EnTrigger") != null) {
            String strEnable = XmlDevice.getStrResult(hmData.get("EnTrigger"));
            // Only the exact value "T" turns the switch on; any other value, including null, turns
            // it off.
            if (strEnable != null && strEnable.equals("T")) {
                sbtnEnable.setCheck(true);
            } else {
                sbtnEnable.setCheck(false);
            }
        }
        // The row index travels in the switch's tag so OnChanged can report which row changed.
        sbtnEnable.setTag(s32Position);
        // The listener is attached after setCheck, so it is not yet in place while the stored
        // state is applied.
        sbtnEnable.SetOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(View view, boolean isChecked) {
                int s32Index = (Integer) view.getTag();
                // Reports command 0 with "T" when switched on and "F" when off, the same values
                // read from EnTrigger.
                if (isChecked) {
                    if (m_callBackListener != null) {
                        m_callBackListener.onVideoCallBack(s32Index, 0, "T");
                    }
                } else {
                    if (m_callBackListener != null) {
                        m_callBackListener.onVideoCallBack(s32Index, 0, "F");
                    }
                }
            }
        });

        return view;
    }
}
