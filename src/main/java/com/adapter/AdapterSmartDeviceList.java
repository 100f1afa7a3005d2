/*
 * Backs a device list that mixes group header rows with device rows, each entry taken from one
 * shared classify list whose header flag decides the row kind. The constructor loads device type
 * names and icon resource ids once, and getView indexes them by device type. In normal mode some
 * device types get inline open, close or stop buttons, and their clicks go through one shared
 * listener to the callback with the device number. In trigger-edit mode device rows show a check
 * mark on the selected position instead. getListPosition and getDev map between device numbers and
 * list positions, skipping header entries.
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

import com.ixlalia.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceClassify;

import java.util.ArrayList;
import java.util.List;

public class AdapterSmartDeviceList extends BaseAdapter{
	/**
	 * Action codes passed as the second argument of onVideoCallBack; of these, only ONCLICK_OPEN,
	 * ONCLICK_CLOSE and ONCLICK_STOP are sent from this class.
	 */
	public static final int CMD_ONCLICK = 0;
	public static final int CMD_ONLONGCLICK = 1;
	public static final int ONCLICK_OPEN = 2;
	public static final int ONCLICK_CLOSE = 3;
	public static final int ONCLICK_UP = 4;
	public static final int ONCLICK_DOWN = 5;
	public static final int ONCLICK_ICON = 6;
	public static final int ONCLICK_STOP= 7;
	
	//Trigger設定
	private boolean m_bIsEditTrigger = false;
	/**
	 * Position of the row whose check mark shows in trigger-edit mode; -1 matches no row, so
	 * nothing is marked until setSelectedDataChange sets a position.
	 */
	private int m_s32SelectPos = -1;
	
	private Context m_context;
	private LayoutInflater m_inflater;			
	/**
	 * Holds the caller's list itself rather than a copy, so the caller's changes show after
	 * notifyDataSetChanged; getCount assumes it is non-null.
	 */
	private List<StructDeviceClassify> m_listDeviceClassify;
	
	/**
	 * Header text indexed by device type, from R.array.DeviceText; a type past the end falls back
	 * to entry 0.
	 */
	private String[] m_arrayDeviceName;
	private CallBackListener m_callBackListener;

	private int[] m_arrayIconSelIds;
	/**
	 * Icon resource ids indexed by device type; getView picks the entry for the row's type and
	 * falls back when the type is past the end.
	 */
	private int[] m_arrayIconOnStatusIds;
	
	public AdapterSmartDeviceList(Context context, List<StructDeviceClassify> listDeviceClassify, CallBackListener callBackListener) {
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		m_listDeviceClassify = new ArrayList<StructDeviceClassify>();
		m_arrayDeviceName = m_context.getResources().getStringArray(R.array.DeviceText);
		m_callBackListener = callBackListener;
		
		m_listDeviceClassify = listDeviceClassify;
		
		// Copies each resource id out of the TypedArray, with 0 where an entry has none, then
		// recycles it at once since only the plain ids are kept.
		TypedArray typedArraySel = context.getResources().obtainTypedArray(R.array.DeviceIcon);
		m_arrayIconSelIds = new int[typedArraySel.length()];
		for (int i = 0 ; i < typedArraySel.length(); i++) {
			m_arrayIconSelIds[i] = typedArraySel.getResourceId(i, 0);
		}
		typedArraySel.recycle();

		TypedArray typedArray = context.getResources().obtainTypedArray(R.array.DeviceIcon);
		m_arrayIconOnStatusIds = new int[typedArray.length()];
		for (int i = 0 ; i < typedArray.length(); i++) {
			m_arrayIconOnStatusIds[i] = typedArray.getResourceId(i, 0);
		}
		typedArray.recycle();
	}

	/**
	 * Returns the first list index whose device number matches, skipping headers and entries
	 * without device info; for [header, device 5, device 9], asking for 9 gives 2, while an
	 * unknown number or an empty or null list gives -1.
	 */
	public int getListPosition(int s32DevNum) {
        if (	(m_listDeviceClassify != null) &&
        		(m_listDeviceClassify.size() > 0)) {
        	StructDevice stDev = null;
        	for (int i = 0 ; i < m_listDeviceClassify.size() ; i++) {
        		if (m_listDeviceClassify.get(i).isHeadName()) {
        			continue;
        		}
        		
        		stDev = m_listDeviceClassify.get(i).getDeviceInfo();
        		if (stDev == null) {
        			continue;
        		}
        		if (stDev.getDevNo() == s32DevNum) {
        			return i;
        		}
        	}
        	
        }
        return -1;
    }
	
	/**
	 * Stores the selected row and redraws the list so the check mark moves in trigger-edit mode.
	 */
	public void setSelectedDataChange(int s32SelectPos) {
		m_s32SelectPos = s32SelectPos;
		super.notifyDataSetChanged();
	}

	/**
	 * Returns the device at a list position, or null for a header, a position at or past the end,
	 * or a missing device; for [header, device 5], position 0 gives null and position 1 gives
	 * device 5.
	 */
	public StructDevice getDev(int s32Position) {
		if (	(m_listDeviceClassify == null) ||
				(m_listDeviceClassify.size() <= 0) ||
				(s32Position >= m_listDeviceClassify.size()) ||
				(m_listDeviceClassify.get(s32Position).isHeadName())	||
				(m_listDeviceClassify.get(s32Position).getDeviceInfo() == null)) {
			return null;
		}
		
		return m_listDeviceClassify.get(s32Position).getDeviceInfo();
	}
	
	/**
	 * Only sets the flag; rows switch layout the next time the list redraws.
	 */
	public void setIsEditTriggerMode(boolean bIsEditTrigger) {
		m_bIsEditTrigger = bIsEditTrigger;
	}

	@Override
	public int getCount() {
		return m_listDeviceClassify.size();
	}

	@Override
	public Object getItem(int s32Position) {
		// Returns the position itself rather than the entry; getDev gives the device at a
		// position.
		return s32Position;
	}

	@Override
	public long getItemId(int s32Position) {
		return s32Position;
	}

	@Override
	public View getView(int s32Position, View view, ViewGroup parent) {
		View viewItem = null;
        // Builds a fresh row on every call and does not reuse the recycled view; a header takes
        // its label from its entry's device type.
        if (m_listDeviceClassify.get(s32Position).isHeadName()) {
        	viewItem = m_inflater.inflate(R.layout.item_smart_device_head, null);
        	TextView tvName = (TextView) viewItem.findViewById(R.id.tv_name);
        	int s32DevType = m_listDeviceClassify.get(s32Position).getDeviceInfo().getType();
        	String strName;
        	// A type outside the name array, for example 12 with ten names, shows name 0.
        	if (s32DevType < m_arrayDeviceName.length) {
        		strName = m_arrayDeviceName[s32DevType];
        	} else {
        		strName = m_arrayDeviceName[0];
        	}
        	tvName.setText(strName);
		} else {
			int s32DevType = m_listDeviceClassify.get(s32Position).getDeviceInfo().getType();
			if (m_bIsEditTrigger) {
				viewItem = m_inflater.inflate(R.layout.item_smart_device_with_action, null);
				TextView tvName = (TextView) viewItem.findViewById(R.id.tv_name);
				ImageView ivIcon = (ImageView) viewItem.findViewById(R.id.iv_icon);
				ImageView ivSelect = (ImageView) viewItem.findViewById(R.id.iv_select);
				tvName.setText(m_listDeviceClassify.get(s32Position).getDeviceInfo().getName());
				
				if (s32DevType < m_arrayIconOnStatusIds.length) {
					ivIcon.setImageResource(m_arrayIconOnStatusIds[s32DevType]);
				} else {
					// In trigger-edit mode an out-of-range type falls back to the last icon, while
					// the other branches use the first.
					ivIcon.setImageResource(m_arrayIconOnStatusIds[m_arrayIconOnStatusIds.length - 1]);
				}
				
				if (m_s32SelectPos == s32Position) {
					ivSelect.setVisibility(View.VISIBLE);
				} else {
					ivSelect.setVisibility(View.GONE);
				}
			} else {
				// Device types with action buttons
				if ((s32DevType == 8) || (s32DevType == 0) || (s32DevType == 7)) {
					viewItem = m_inflater.inflate(R.layout.item_smart_device_with_action, null);
					TextView tvName = (TextView) viewItem.findViewById(R.id.tv_name);
					ImageView ivIcon = (ImageView) viewItem.findViewById(R.id.iv_icon);
					LinearLayout layoutCtrl = (LinearLayout) viewItem.findViewById(R.id.layout_ctrl);
					tvName.setText(m_listDeviceClassify.get(s32Position).getDeviceInfo().getName());
					
					if (s32DevType < m_arrayIconOnStatusIds.length) {
						ivIcon.setImageResource(m_arrayIconOnStatusIds[s32DevType]);
					} else {
						ivIcon.setImageResource(m_arrayIconOnStatusIds[0]);
					}
					
					// Both action layouts fill the control area and are aligned to its right end.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					switch (s32DevType) {
					case 8:
						LinearLayout layoutAction = (LinearLayout) m_inflater.inflate(R.layout.dev_action_curtain, null);
						layoutAction.setGravity(Gravity.RIGHT);
						layoutAction.setLayoutParams(layoutParams);
						layoutCtrl.addView(layoutAction);
						
						Button btn_open = (Button) layoutAction.findViewById(R.id.btn_open);
						Button btn_close = (Button) layoutAction.findViewById(R.id.btn_close);
						Button btnStop = (Button) layoutAction.findViewById(R.id.btn_stop);
						
						// Each button carries the device number as its tag, which listenerAction
						// reads back to tell which device was pressed.
						btn_open.setTag(m_listDeviceClassify.get(s32Position).getDeviceInfo().getDevNo());
						btn_close.setTag(m_listDeviceClassify.get(s32Position).getDeviceInfo().getDevNo());
						btnStop.setTag(m_listDeviceClassify.get(s32Position).getDeviceInfo().getDevNo());
						
						btn_open.setOnClickListener(listenerAction);
						btn_close.setOnClickListener(listenerAction);
						btnStop.setOnClickListener(listenerAction);
						
						break;
					//open close 隱藏停止按鈕
					case 7:
					case 0:
						// Types 7 and 0 share this layout; only its open and close buttons get a
						// tag and listener.
						LinearLayout layoutOpenClose = (LinearLayout) m_inflater.inflate(R.layout.dev_action_open, null);
						
						Button btnStopOC = (Button) layoutOpenClose.findViewById(R.id.btn_stop);
						btnStopOC.setVisibility(View.GONE);
						
						layoutOpenClose.setGravity(Gravity.RIGHT);
						layoutOpenClose.setLayoutParams(layoutParams);
						layoutCtrl.addView(layoutOpenClose);
						
						Button btnOpen = (Button) layoutOpenClose.findViewById(R.id.btn_open);
						Button btnClose = (Button) layoutOpenClose.findViewById(R.id.btn_close);
						
						btnOpen.setTag(m_listDeviceClassify.get(s32Position).getDeviceInfo().getDevNo());
						btnClose.setTag(m_listDeviceClassify.get(s32Position).getDeviceInfo().getDevNo());
						
						btnOpen.setOnClickListener(listenerAction);
						btnClose.setOnClickListener(listenerAction);
						
						break;
					}
					
				} else {
					// All other types get a plain row with name and icon and no buttons.
					viewItem = m_inflater.inflate(R.layout.item_smart_device_list, null);
					TextView tvName = (TextView) viewItem.findViewById(R.id.tv_name);
					ImageView ivIcon = (ImageView) viewItem.findViewById(R.id.iv_icon);
					tvName.setText(m_listDeviceClassify.get(s32Position).getDeviceInfo().getName());
					
					if (s32DevType < m_arrayIconOnStatusIds.length) {
						ivIcon.setImageResource(m_arrayIconOnStatusIds[s32DevType]);
					} else {
						ivIcon.setImageResource(m_arrayIconOnStatusIds[0]);
					}
				}
			}
		}
		
		return viewItem;
	}
	
	/**
	 * Shared by every action button and dispatched by view id, so the action layouts must keep the
	 * ids btn_open, btn_stop and btn_close; it does nothing when no callback was given.
	 */
	View.OnClickListener listenerAction = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// The tag that getView set is the device number, so a button without that integer tag
			// would fail this cast.
			int s32DevNo = (Integer) view.getTag();
			switch (view.getId()) {
			case R.id.btn_open:
				if (m_callBackListener != null) {
					m_callBackListener.onVideoCallBack(s32DevNo, ONCLICK_OPEN, "OPEN");
				}
				break;
			case R.id.btn_stop:
				if (m_callBackListener != null) {
					m_callBackListener.onVideoCallBack(s32DevNo, ONCLICK_STOP, "STOP");
				}
				break;
			case R.id.btn_close:
				if (m_callBackListener != null) {
					m_callBackListener.onVideoCallBack(s32DevNo, ONCLICK_CLOSE, "CLOSE");
				}
				break;
			default:
				break;
			}
		}
	};
	
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
