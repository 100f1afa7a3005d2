/*
 * Renders a flat list of smart-home entries as either category header rows or device rows. Each
 * device row picks its icon by online state and device type, shows sensor or temperature text, and
 * shows a switch for a single light or a three-column grid for several lights. Taps and long
 * presses on a row go back through AdapterCallBackListener as CMD_* codes with the list position.
 * Light-grid taps go through CallbackCtrlDev with the device number instead. Each entry keeps an
 * expanded flag (isShowCtrl) that icon taps toggle for types 0 and 7 and that updateData carries
 * over by DevNo.
 */
package com.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.SlipButton;
import com.ixlalia.R;
import com.tech.custom.CallbackCtrlDev;
import com.tech.custom.EmGridView;
import com.tech.struct.StructDeviceClassify;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 智能家居设备适配器
 */
public class AdapterSmartDeviceClassifyEx extends BaseAdapter{
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	
	private Context m_context;
	private LayoutInflater m_inflater;
	/**
	 * The constructor holds the caller's list itself rather than a copy, so removeAllData clears
	 * that list until updateData swaps in a new one.
	 */
	private List<StructDeviceClassify> m_listDeviceClassify;
	/**
	 * Display names indexed by DevType; header rows fall back to the last entry when the type is
	 * past the end.
	 */
	private String[] m_arrayDeviceName;
	private AdapterCallBackListener m_adapterCallBackListener;
	private int[] m_arrayIconSelIds;
	/**
	 * Loaded from the same DeviceIcon array as m_arrayIconSelIds and indexed by DevType for online
	 * devices.
	 */
	private int[] m_arrayIconOnStatusIds;
	/**
	 * Indexed by DevType for offline devices; types past the end use a generic offline drawable
	 * instead.
	 */
	private int[] m_arrayIconOffStatusIds;
	/**
	 * Stays null until setCallbackCtrlDev is called; until then, taps on individual lights in the
	 * grid are ignored.
	 */
	private CallbackCtrlDev m_callbackCtrlDev = null;
	
	//设备类型分类命令
	/**
	 * 单击项命令
	 */
	public static final int CMD_ONCLICK = 0;
	
	/**
	 * 长按命令
	 */
	public static final int CMD_ONLONGCLICK = 1;
	
	/**
	 * 点击打开
	 */
	public static final int CMD_ONCLICK_OPEN = 2;
	
	/**
	 * 点击关闭
	 */
	public static final int CMD_ONCLICK_CLOSE = 3;
	
	/**
	 * 点击top
	 */
	public static final int CMD_ONCLICK_UP = 4;
	
	/**
	 * 点击bottom
	 */
	public static final int CMD_ONCLICK_DOWN = 5;
	
	/**
	 * 点击icon
	 */
	public static final int CMD_ONCLICK_ICON = 6;
	
	/**
	 * 点击三色灯
	 */
	public static final int CMD_ONCLICK_THREE_LED = 7;

	/**
	 * Loads names and the on and off icon tables once. It also marks every incoming entry as
	 * collapsed, which changes the caller's objects. A null list only skips that reset.
	 */
	public AdapterSmartDeviceClassifyEx(Context context,
			List<StructDeviceClassify> listDeviceClassify,
			AdapterCallBackListener adapterCallBackListener) {
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		m_listDeviceClassify = new ArrayList<StructDeviceClassify>();
		m_arrayDeviceName = m_context.getResources().getStringArray(R.array.DeviceText);
		
		m_listDeviceClassify = listDeviceClassify;
		if (m_listDeviceClassify != null) {
			for (int s32Index = 0; s32Index < m_listDeviceClassify.size(); s32Index++) {
				m_listDeviceClassify.get(s32Index).setIsShowCtrl(false);
			}
		}
		m_adapterCallBackListener = adapterCallBackListener;
		
		//获取设备图标
		TypedArray typedArraySel = context.getResources().obtainTypedArray(R.array.DeviceIcon);
		m_arrayIconSelIds = new int[typedArraySel.length()];
		for (int s32Index = 0; s32Index < typedArraySel.length(); s32Index++) {
			// getResourceId returns 0 for any array item that is not a resource reference.
			m_arrayIconSelIds[s32Index] = typedArraySel.getResourceId(s32Index, 0);
		}
		// The TypedArray must be recycled after reading and before the variable is reused for the
		// next array.
		typedArraySel.recycle();
		
		//获取设备图标 - 开启状态
		typedArraySel = context.getResources().obtainTypedArray(R.array.DeviceIcon);
		m_arrayIconOnStatusIds = new int[typedArraySel.length()];
		for (int s32Index = 0; s32Index < typedArraySel.length(); s32Index++) {
			m_arrayIconOnStatusIds[s32Index] = typedArraySel.getResourceId(s32Index, 0);
		}
		typedArraySel.recycle();
		
		//获取设备图标 - 关闭状态
		typedArraySel = context.getResources().obtainTypedArray(R.array.DeviceIconOffStatus);
		m_arrayIconOffStatusIds = new int[typedArraySel.length()];
		for (int s32Index = 0; s32Index < typedArraySel.length(); s32Index++) {
			m_arrayIconOffStatusIds[s32Index] = typedArraySel.getResourceId(s32Index, 0);
		}
		typedArraySel.recycle();
	}
	
	/**
	 * 设置更新数据
	 * @param listDeviceClassify 设备数据
	 */
	public void updateData(List<StructDeviceClassify> listDeviceClassify) {
		// Builds a fresh list in the order of the new data, copying each entry's expanded flag
		// from an old entry with the same DevNo. For example, if old DevNo 5 was expanded, the new
		// DevNo 5 stays expanded, while a new DevNo 7 keeps whatever flag it came with. With
		// duplicate old DevNos, the last match wins. The argument must not be null.
		List<StructDeviceClassify> m_listDeviceClassifyTemp = new ArrayList<StructDeviceClassify>();
		
		for (int s32Index = 0; s32Index < listDeviceClassify.size(); s32Index++) {//新数据
			int s32DevNoNew = XmlDevice.getS32Value((String) listDeviceClassify
					.get(s32Index).getDevMap().get("DevNo"));
			for (int s32I = 0; s32I < m_listDeviceClassify.size(); s32I++) {//原有数据
				int s32DevNoOld = XmlDevice.getS32Value((String) m_listDeviceClassify
						.get(s32I).getDevMap().get("DevNo"));
				if (s32DevNoNew == s32DevNoOld) {
					listDeviceClassify.get(s32Index).setIsShowCtrl(m_listDeviceClassify.get(s32I).isShowCtrl());
				}
			}
			m_listDeviceClassifyTemp.add(listDeviceClassify.get(s32Index));
		}
		
		// From here on the adapter owns this new list, so a later removeAllData no longer touches
		// the caller's list.
		m_listDeviceClassify = m_listDeviceClassifyTemp;
		
		notifyDataSetChanged();
	}
	
	/**
	 * 控制设备回调
	 */
	public void setCallbackCtrlDev(CallbackCtrlDev callbackCtrlDev) {
		m_callbackCtrlDev = callbackCtrlDev;
	}
	
	/**
	 * 删除所有数据
	 */
	public void removeAllData() {
		if (m_listDeviceClassify != null) {
			m_listDeviceClassify.clear();
		}
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return m_listDeviceClassify.size();
	}

	@Override
	public Object getItem(int s32Position) {
		// Returns null past the end instead of throwing.
		return s32Position < m_listDeviceClassify.size() ? m_listDeviceClassify.get(s32Position) : null;
	}

	@Override
	public long getItemId(int s32Position) {
		// The id is just the position, so ids shift whenever the list changes.
		return s32Position;
	}
	
	View.OnLongClickListener m_longClickListerner = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View view) {
			View v = view;
			// The position comes from the view tag, which getView sets on layout_item, layout_icon
			// and layout_sbutton.
			final int s32Position = (Integer) v.getTag();
			if (m_adapterCallBackListener != null) {
				m_adapterCallBackListener.onListenerCallBack(CMD_ONLONGCLICK, s32Position, 0, null);
			}
			// Returning true consumes the long press, so a click is not also delivered for the
			// same touch.
			return true;
		}
	};
	
	/**
	 * 获取传感器状态
	 * @param strBuilder 结果存放地方
	 * @param hmDev 设备数据
	 * @param s32DevType 设备类型
	 */
	private void getSensorStatus(StringBuilder strBuilder, HashMap<String, Object> hmDev, int s32DevType) {
		// Maps the device type to the status key read from the first "Sn" entry. For any unlisted
		// type the key stays empty, so nothing is appended. Nothing is appended when Sn is empty
		// either.
		String strStatusA = "";
		String strStatusB = "";
		String strStatusName = "";
		
		switch (s32DevType) {
			case 6://警铃
				strStatusName = "WarmStatus";
				break;

			case 1://烟感传感器
				strStatusName = "SmokeStatus";
				break;
				
			case 11://环境传感器
				strStatusName = "RayStatus";
				break;
				
			case 2://水浸传感器
				strStatusName = "WatterStatus";
				break;
				
			case 3://可燃气体传感器
				strStatusName = "GasStatus";
				break;
				
			case 13://一氧化碳传感器
				strStatusName = "CoStatus";
				break;
				
			case 10://门磁传感器
				strStatusName = "DoorStatus";
				break;
				
			case 25: //紧急按钮
				strStatusName = "EmergencyButtonStatus";
				break;

			default:
				break;
		}
		
		List<HashMap<String, Object>> listHm = (List<HashMap<String, Object>>)hmDev.get("Sn");//传感器
		if (listHm != null) {
			// For door sensors, status 1 means open and any other value means closed. The key is
			// read without a presence check.
			if (s32DevType == 10) {
				strStatusA = m_context.getString(R.string.dev_door_open);
				strStatusB = m_context.getString(R.string.dev_door_close);
				
				if (listHm.size() > 0) {
					int s32Status = XmlDevice.getS32Value((String) listHm.get(0).get(strStatusName));
					
					if (s32Status == 1) {//开门状态
						strBuilder.append(strStatusA);
					} else {//关门状态
						strBuilder.append(strStatusB);
					}
				}
			}
			else {
				strStatusA = m_context.getString(R.string.dev_status_normal);
				strStatusB = m_context.getString(R.string.dev_status_alarm);
				if (listHm.size() > 0) {
					// For other sensors, text is added only when the key exists: 1 means normal
					// and any other value means alarm.
					if (listHm.get(0).containsKey(strStatusName)) {
						int s32Status = XmlDevice.getS32Value((String) listHm.get(0).get(strStatusName));
						
						if (s32Status == 1) {//正常状态
							strBuilder.append(strStatusA);
						} else {//报警状态
							strBuilder.append(strStatusB);
						}
					}
				}	
			}
		}
		else {
			LogUtil.d("getSensorStatus() listHm == null");
		}
	}
	@Override
	public View getView(final int s32Position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so added child views and
		// listeners never carry over from a recycled row.
		View view = null;
		
		if (m_listDeviceClassify.get(s32Position).isHeadName()) {//分类名称栏
			view = m_inflater.inflate(R.layout.item_smart_device_head, null);
			
			TextView tv_name = (TextView)view.findViewById(R.id.tv_name);
			
			HashMap<String, Object> hmDev = m_listDeviceClassify.get(s32Position).getDevMap();
			int s32DevType = XmlDevice.getS32Value((String) hmDev.get("DevType"));
			
			String strName;
			// With, say, 20 names, DevType 4 shows names[4] and DevType 25 shows names[19].
			if (s32DevType < m_arrayDeviceName.length) {
				strName = m_arrayDeviceName[s32DevType];
			} else {
				strName = m_arrayDeviceName[m_arrayDeviceName.length - 1];
			}
			
			tv_name.setText(strName);
		}
		else {
			view = m_inflater.inflate(R.layout.item_smart_device_ex, null);
			
			TextView tv_name = (TextView)view.findViewById(R.id.tv_name);
			ImageView iv_icon = (ImageView)view.findViewById(R.id.iv_icon);
			SlipButton sbtn_ctrl = (SlipButton) view.findViewById(R.id.sbtn_ctrl);
			ImageView iv_next = (ImageView) view.findViewById(R.id.iv_next);
			LinearLayout layout_icon = (LinearLayout) view.findViewById(R.id.layout_icon);//布局
			LinearLayout layout_ctrl = (LinearLayout) view.findViewById(R.id.layout_ctrl);//布局
			LinearLayout layout_dev_ctrl = (LinearLayout) view.findViewById(R.id.layout_dev_ctrl);//布局
			LinearLayout layout_sbutton = (LinearLayout) view.findViewById(R.id.layout_sbutton);//布局
			
			//灯布局
			LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			
			HashMap<String, Object> hmDev = m_listDeviceClassify.get(s32Position).getDevMap();
			
			int s32DevType = XmlDevice.getS32Value((String) hmDev.get("DevType"));
			tv_name.setText(XmlDevice.getStrResult((String) hmDev.get("Name")));
			
			// Only Online == 1 counts as online; any other value takes the offline branch, which
			// shows only the icon.
			int s32Online = XmlDevice.getS32Value((String) hmDev.get("Online"));
			if (s32Online == 1) {//在线状态
				// When the type is outside the icon table, a generic online icon is used and the
				// status text below is skipped.
				if(s32DevType < m_arrayIconOnStatusIds.length){
					iv_icon.setImageResource(m_arrayIconOnStatusIds[s32DevType]);
					StringBuilder strBuilder = new StringBuilder();
					
					switch (s32DevType) {
						case 0:
						case 7: {
							List<HashMap<String, Object>> listHm = (List<HashMap<String, Object>>)hmDev.get("Sn");//传感器
							// The switch state is set only for exactly one light. Status 1 is
							// checked; 2 and anything else leave it unchecked.
							if (listHm.size() == 1) {
								int s32Status = XmlDevice.getS32Value((String) listHm.get(0).get("OnOffStatus"));
								if (s32Status == 1) {//开启状态
									sbtn_ctrl.setCheck(true);
								} else if (s32Status == 2) {//关闭状态
									sbtn_ctrl.setCheck(false);
								} else {//未知状态
									sbtn_ctrl.setCheck(false);
								}	
							}
							break;
						}
					
						case 1:
						case 2:
						case 3:
						case 6:
						case 10:
						case 11:
						case 13:
							
							// Sensor text goes right-aligned into layout_ctrl, and the switch
							// container is hidden.
							getSensorStatus(strBuilder, hmDev, s32DevType);
							
							TextView tv = new TextView(m_context);
							tv.setText(strBuilder.toString());
							tv.setPadding(0, 0, 16, 0);
							tv.setTextSize(16f);
							tv.setTextColor(Color.parseColor("#999999"));
							layout_ctrl.addView(tv);
							layout_ctrl.setGravity(Gravity.RIGHT);
							layout_sbutton.setVisibility(View.GONE);
							break;
						
						case 9: {// 温度
							List<HashMap<String, Object>> listHm = (List<HashMap<String, Object>>)hmDev.get("Sn");//传感器
							
							// Assumes Sn has at least one entry. The value is in hundredths, e.g.
							// 2345 is shown as "23.45" and 2305 as "23.05".
							int s32CurTemptrue = XmlDevice.getS32Value((String) listHm.get(0).get("CurTemptrue"));
							
							// The sign is taken from the whole value because integer division
							// drops it for small magnitudes. For example, -2345 becomes "-" + 23 +
							// "." + "45" = "-23.45", and -5 becomes "-0.05" rather than "0.05".
							String strTemp = new StringBuilder(s32CurTemptrue < 0 ? "-" : "").append(String.valueOf(Math.abs(s32CurTemptrue/100))).
									append(".").append(String.format("%02d", Math.abs(s32CurTemptrue%100))).toString();
							TextView tv_temp = new TextView(m_context);
							String strTmp = m_context.getString(R.string.dev_status_current_temp);
							// dev_status_current_temp is a format string that takes the
							// temperature text as its single argument.
							tv_temp.setText(String.format(strTmp, strTemp));
							tv_temp.setPadding(0, 0, 16, 0);
							tv_temp.setTextSize(16f);
							tv_temp.setTextColor(Color.parseColor("#999999"));
							layout_ctrl.addView(tv_temp);
							layout_ctrl.setGravity(Gravity.RIGHT);
							layout_sbutton.setVisibility(View.GONE);
							break;
						}

						default:
							break;
					}
				}
				else{
					iv_icon.setImageResource(R.drawable.device_wlalarm_on);
				}   
			} else {//离线状态
				if(s32DevType < m_arrayIconOffStatusIds.length){
					iv_icon.setImageResource(m_arrayIconOffStatusIds[s32DevType]);
				} else {
					iv_icon.setImageResource(R.drawable.device_wlalarm_off);
				}
			}
			
			//属于控制设备
			switch (s32DevType) {
				case 0:
				case 7: {
					
					List<HashMap<String, Object>> listHm = (List<HashMap<String, Object>>)hmDev.get("Sn");//传感器
					
					// Sn must be present for types 0 and 7; an empty list takes the plain-switch
					// branch at the end.
					if (listHm.size() > 0) {
						int s32DevSize = listHm.size();
						
						if (s32DevSize == 1) {//一个灯
							//View.VISIBLE 可见; View.INVISIBLE 不可见，但仍保留原来的空间; View.GONE 不可见，不保留空间
							sbtn_ctrl.setVisibility(View.VISIBLE);
							// The listener reads the position back from this tag and reports
							// CMD_ONCLICK_OPEN or CMD_ONCLICK_CLOSE for that row.
							sbtn_ctrl.setTag(s32Position);
							sbtn_ctrl.SetOnChangedListener(new SlipButton.OnChangedListener() {
								
								@Override
								public void OnChanged(View view, boolean blnIsChecked) {
									int s32Position = (Integer)view.getTag();
									
									if (blnIsChecked) {//打开
										if (m_adapterCallBackListener != null) {
											m_adapterCallBackListener.onListenerCallBack(
													CMD_ONCLICK_OPEN, s32Position, 0, null);
										}
									} else {//关闭
										if (m_adapterCallBackListener != null) {
											m_adapterCallBackListener.onListenerCallBack(
													CMD_ONCLICK_CLOSE, s32Position, 0, null);
										}
									}
								}
							});
						} else if (s32DevSize > 1)  {//多个灯，采用GridView
							// With several lights, the arrow is shown, the switch keeps its space
							// but is hidden, and a grid is built inside layout_dev_ctrl.
							iv_next.setVisibility(View.VISIBLE);
							sbtn_ctrl.setVisibility(View.INVISIBLE);
							
							EmGridView gridview = new EmGridView(m_context);
							gridview.setNumColumns(3);
							gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去掉GridView选中时的黄色背景
							
							//灯布局
							layout_params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							gridview.setLayoutParams(layout_params);
							gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
							gridview.setGravity(Gravity.CENTER);
							
							int[] arrayIconId = new int[s32DevSize];
							
							for (int s32DevCount = 0; s32DevCount < s32DevSize; s32DevCount++) {
								// Each light gets the on drawable when its OnOffStatus is 1 and
								// the off drawable otherwise; labels are all empty strings.
								int s32Status = XmlDevice.getS32Value((String) listHm.get(s32DevCount).get("OnOffStatus"));
								
								if (s32Status == 1) {//开启状态
									arrayIconId[s32DevCount] = R.drawable.device_colorlight_on;
								} else {
									arrayIconId[s32DevCount] = R.drawable.device_colorlight_off;
								}
							}
							
							String[] arrayAreaText = new String[s32DevSize];
							for (int s32I = 0; s32I < s32DevSize; s32I++) {
								arrayAreaText[s32I] = "";
							}
							
							AdapterIconText adapterGridView = new AdapterIconText(m_context, arrayAreaText, arrayIconId);
							gridview.setAdapter(adapterGridView);
							// The grid carries the device number so the item-click handler can
							// report which device was tapped.
							gridview.setTag(XmlDevice.getS32Value((String) hmDev.get("DevNo")));
							gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int s32Position, long id) {
									int s32DevNo = (Integer) parent.getTag();
									
									if (m_callbackCtrlDev != null) {
										// The position passed here is the light's index within the
										// grid, not the row's position in this adapter.
										m_callbackCtrlDev.onCtrlDev(s32DevNo, s32Position, 0, CMD_ONCLICK_THREE_LED);
									}
								}
							});
							
							// The same wrap-content params are applied to the container so it
							// grows with the grid's height.
							layout_dev_ctrl.setLayoutParams(layout_params);
							layout_dev_ctrl.setGravity(Gravity.CENTER);
							layout_dev_ctrl.addView(gridview);
						}
					} else {//没有控制项,采用按钮代替
						// When there are no light entries, the switch is shown without a change
						// listener and the arrow is removed.
						sbtn_ctrl.setVisibility(View.VISIBLE);
						iv_next.setVisibility(View.GONE);
					}
					break;
				}
				
				case 3:
				case 6:
				case 8:
				case 9:
				case 12:
				case 19:
				case 21:
					// These types show the expand arrow and hide the switch; types 3, 6 and 9 also
					// show sensor or temperature text above.
					iv_next.setVisibility(View.VISIBLE);
					sbtn_ctrl.setVisibility(View.INVISIBLE);
					break;
				default:
					// Every other type hides the switch container, the switch and the arrow.
					layout_sbutton.setVisibility(View.GONE);
					sbtn_ctrl.setVisibility(View.INVISIBLE);
					iv_next.setVisibility(View.INVISIBLE);
					break;
			}
			
			// Only rows whose entry is flagged as expanded show layout_dev_ctrl, and the arrow
			// image reflects that state.
			if (m_listDeviceClassify.get(s32Position).isShowCtrl()) {//已展开
				layout_dev_ctrl.setVisibility(View.VISIBLE);
				iv_next.setImageResource(R.drawable.all_down);
			} else {
				layout_dev_ctrl.setVisibility(View.GONE);
				iv_next.setImageResource(R.drawable.all_next);
			}
			
			//项布局，监听
			LinearLayout layout_item = (LinearLayout) view.findViewById(R.id.layout_smart_device);
			// Each tappable area carries the row position, which both shared listeners read back.
			layout_item.setTag(s32Position);
			layout_item.setOnClickListener(listenerAction);
			layout_item.setOnLongClickListener(m_longClickListerner);
			
			//设备图标监听
			layout_icon.setTag(s32Position);
			// Tapping the icon either toggles expansion or reports CMD_ONCLICK_ICON, depending on
			// DevType.
			layout_icon.setOnClickListener(listenerAction);
			layout_icon.setOnLongClickListener(m_longClickListerner);
			
			//"增加"监听
			layout_sbutton.setTag(s32Position);
			layout_sbutton.setOnClickListener(listenerAction);
			layout_sbutton.setOnLongClickListener(m_longClickListerner);
			
			layout_item.setTag(s32Position);
			layout_item.setOnLongClickListener(m_longClickListerner);
		}
		
		return view;
	}
	
	/**
	 * 更新数据（覆盖）
	 */
	@Override
	public void notifyDataSetChanged() {
		// Logs each refresh before delegating to BaseAdapter.
		LogUtil.d("notifyDataSetChanged()");
		super.notifyDataSetChanged();
	}

	View.OnClickListener listenerAction = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			final int s32ViewId = view.getId();
			// The type is looked up from the tagged position before the view id is checked.
			final int s32Position = (Integer)view.getTag();
			int s32DevType = XmlDevice.getS32Value((String) m_listDeviceClassify.get(s32Position).getDevMap().get("DevType"));
			
			// Only layout_sbutton and layout_icon ids are handled; a tap on the row layout itself
			// matches neither case and does nothing.
			switch (s32ViewId) {

				case R.id.layout_sbutton:
				case R.id.layout_icon: {//增加设备/设备展开
					switch (s32DevType) {
						case 0:
						case 7:{//展开/收起控制项
							boolean blnIsShowCtrl = m_listDeviceClassify.get(s32Position).isShowCtrl();
							// The flag is flipped, and the full refresh below rebuilds the row so
							// the control area and arrow reflect the new state.
							m_listDeviceClassify.get(s32Position).setIsShowCtrl(!blnIsShowCtrl ? true : false);
							notifyDataSetChanged();
							break;
						}
						default: {//其它设备
							if (m_adapterCallBackListener != null) {
								// Every type other than 0 and 7 reports CMD_ONCLICK_ICON with the
								// row position.
								m_adapterCallBackListener.onListenerCallBack(CMD_ONCLICK_ICON, s32Position, 0, null);
							}
							
							break;
						}
					}

					break;
				}
			}
		}
	};
}
