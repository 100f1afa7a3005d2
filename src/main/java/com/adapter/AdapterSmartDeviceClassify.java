/*
 * Shows a list of smart devices in which each entry is either a group header, showing a
 * device-type name, or a device row with its icon, online state and controls. The rows are built
 * from the type and action status in each StructDeviceClassify. Light types 0 and 7 get a slip
 * switch when they have one action, or an expandable three-column grid when they have several;
 * sensors get a status text. Row, icon and switch clicks read the row position from the view tag.
 * They either flip the entry's isShowCtrl flag and redraw, or report through CallBackListener or
 * CallbackCtrlDev.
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
import com.tech.custom.CallBackListener;
import com.tech.custom.CallbackCtrlDev;
import com.tech.custom.EmGridView;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDeviceClassify;

import java.util.ArrayList;
import java.util.List;

/**
 * XML绑定数据------智能设备适配器
 */
public class AdapterSmartDeviceClassify extends BaseAdapter
{
	private LayoutInflater 		m_inflater;
	private Context 			m_context;
	private CallBackListener 	m_callBackListener;
	/**是设备本身的处理*/
	private CallbackCtrlDev 	m_callbackCtrlDev = null;
	
	/**
	 * Header labels indexed by device type; a type past the end falls back to the last entry.
	 */
	private String[] 			m_arrayDeviceName;              // 设备描述
	/**
	 * Icon ids indexed by device type, copied from the same DeviceIcon resource array as
	 * m_arrayIconOnStatusIds.
	 */
	private int[] 				m_arrayIconSelIds;   // 设备点击图标资源
	/**
	 * Icons used for a row whose device reports getIsOnline() == 1, indexed by type with the last
	 * entry as fallback.
	 */
	private int[] 				m_arrayIconOnStatusIds;    // 设备在线图标资源
	/**
	 * Icons for offline devices, from DeviceIconOffStatus, with the same last-entry fallback.
	 */
	private int[] 				m_arrayIconOffStatusIds;   // 设备不在线图标资源
	
	/**设备信息*/
	private List<StructDeviceClassify> m_listDeviceClassify;
	
	/**是设备本事的处理*/
	public static final int CMD_ONCLICK 			= 0;
	/**
	 * Sent by m_longClickListerner together with the entry's area index.
	 */
	public static final int CMD_ONLONGCLICK 		= 1;
	
	/**点击设备区域的命令*/
	public static final int ONCLICK_OPEN 			= 2;	// 打开
	public static final int ONCLICK_CLOSE 			= 3;	// 关闭
	public static final int ONCLICK_UP 				= 4;	// 设备上拉
	public static final int ONCLICK_DOWN 			= 5;	// 设备下拉
	public static final int ONCLICK_ICON 			= 6;	// 点击设备图标
	public static final int ONCLICK_THREE_LED 		= 7;	// 点击设三联灯图标
	
	public AdapterSmartDeviceClassify(Context context, List<StructDeviceClassify> listDevice, CallBackListener callback)
	{
		// The list is kept by reference, not copied. Every entry's isShowCtrl is reset to false so
		// all rows start collapsed.
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		m_listDeviceClassify = new ArrayList<StructDeviceClassify>();
		m_arrayDeviceName = m_context.getResources().getStringArray(R.array.DeviceText);
		
		m_listDeviceClassify = listDevice;
		
		/**界面显示控制，设备相关信息为隐藏，只显示设备状态*/
		int i = 0;
		if(m_listDeviceClassify != null)
		{
			for(i = 0; i < m_listDeviceClassify.size(); i++)
			{
				m_listDeviceClassify.get(i).setIsShowCtrl(false);
			}
		}
		
		m_callBackListener = callback;
		
		/**选择某个设备时的图表资源*/
		TypedArray arraySel = context.getResources().obtainTypedArray(R.array.DeviceIcon);
		m_arrayIconSelIds = new int[arraySel.length()];
		for (i = 0; i < arraySel.length(); i++)
		{
			// getResourceId returns 0 for any entry that is not a resource reference.
			m_arrayIconSelIds[i] = arraySel.getResourceId(i, 0);
		}
		// The ids are already copied into plain int arrays, so the TypedArray can be recycled
		// here.
		arraySel.recycle();
		
		TypedArray arrayStatus = context.getResources().obtainTypedArray(R.array.DeviceIcon);
		m_arrayIconOnStatusIds = new int[arrayStatus.length()];
		for (i = 0; i < arrayStatus.length(); i++)
		{
			m_arrayIconOnStatusIds[i] = arrayStatus.getResourceId(i, 0);
		}
		arrayStatus.recycle();
		
		TypedArray arrayUnClickStatus = context.getResources().obtainTypedArray(R.array.DeviceIconOffStatus);
		m_arrayIconOffStatusIds = new int[arrayUnClickStatus.length()];
		for (i = 0; i < arrayUnClickStatus.length(); i++)
		{
			m_arrayIconOffStatusIds[i] = arrayUnClickStatus.getResourceId(i, 0);
		}
		arrayUnClickStatus.recycle();
	}
	
	/**
	 * Replaces the shown list with a new one that holds the entries of listDevice in the same
	 * order. Each new entry whose devNo matches an old entry takes over that entry's isShowCtrl
	 * flag, so rows the user expanded stay expanded.
	 */
	public void updateData(List<StructDeviceClassify> listDevice)
	{
		int i = 0, j = 0;
		List<StructDeviceClassify> listDevTmp = new ArrayList<StructDeviceClassify>(); 
		
		for (i = 0; i < listDevice.size(); i++)
		{
			for (j = 0; j < m_listDeviceClassify.size(); j++)
			{
				// All old entries are scanned, so if several share a devNo, the flag of the last
				// match wins.
				if (listDevice.get(i).getDeviceInfo().getDevNo() == m_listDeviceClassify.get(j).getDeviceInfo().getDevNo())
				{
					listDevice.get(i).setIsShowCtrl(m_listDeviceClassify.get(j).isShowCtrl());		// 保留设备详情的显示状态
				}
			}
			listDevTmp.add(listDevice.get(i));
		}
		
		m_listDeviceClassify = listDevTmp;
		
		notifyDataSetChanged();
	}
	
	/**
	 * 设置对设备的接口处理
	 * 
	 * @param callbackCtrlDev
	 */
	public void setCallbackCtrlDev(CallbackCtrlDev callbackCtrlDev)
	{
		m_callbackCtrlDev = callbackCtrlDev;
	}
	
	/**
	 * Clears the held list itself. Before any updateData call this is the caller's own list from
	 * the constructor.
	 */
	public void removeAllData()
	{
		if(m_listDeviceClassify != null)
		{
			m_listDeviceClassify.clear();
		}
		notifyDataSetChanged();	
	}
	
	public int getCount()
	{
		return m_listDeviceClassify.size();
	}
	
	public Object getItem(int position)
	{
		// Positions at or past the end give null instead of throwing.
		if(position < m_listDeviceClassify.size()){
			return m_listDeviceClassify.get(position);
		}else{
			return null;
		}	
	}
	
	public long getItemId(int position)
	{
		return position;
	}
	
	/**
	 * 获取传感器状态值，追加到strDevStatus
	 * 
	 * @param strDevStatus	输出的状态文字
	 * @param stuDev	设备信息
	 * @param DevType	设备类型
	 */
	private void getSensorStatus(StringBuilder strDevStatus, StructDevice stuDev, int DevType)
	{
		String strNormal = "";
		String strAlarm = "";
		String strDevName = "";
		int nNormalStatus = 0;
		int nAlarmStatus = 1;
		StructDeviceAction.DeviceAction stuStatus;
		
		
		// With no status or no actions, nothing is appended and the caller shows an empty text.
		if(null == stuDev.getDevStatus() || null == stuDev.getDevStatus().getActionList()
				|| 0 >= stuDev.getDevStatus().getActionList().size())
		{
			return ;
		}
		
		/**确定传感器名称*/
		switch(DevType)
		{
		case 10:
			strDevName = "doorStatus";
			break;
		case 1:
			strDevName = "smokeStatus";
			break;
		case 6:
			strDevName = "warmStatus";
			break;
		case 11:
			strDevName = "rayStatus";
			break;
		case 2:
			strDevName = "watterStatus";
			break;
		case 3:
			strDevName = "gasStatus";
			break;
		case 13:
			strDevName = "coStatus";
			break;
		default:
			break;
		}
		
		/**数据初始化，将不同的传感器值分组；门磁1为开、2为关，其他传感器0为正常、1为报警*/
		if(10 == DevType){
			strNormal = m_context.getString(R.string.dev_door_open);
			strAlarm = m_context.getString(R.string.dev_door_close);
			nNormalStatus = 1;
			nAlarmStatus = 2;
		}else{				
			strNormal = m_context.getString(R.string.dev_status_normal);
			strAlarm = m_context.getString(R.string.dev_status_alarm);
		}	
		
		for(int i = 0; i < stuDev.getDevStatus().getActionList().size(); i++)
		{
			stuStatus = stuDev.getDevStatus().getActionList().get(i);
			if(null == stuStatus.getActionName() || !stuStatus.getActionName().equals(strDevName))
			{
				continue;
			}
			
			// A status that is neither the normal nor the alarm value appends nothing.
			if(nNormalStatus == stuStatus.getIntStatus())
			{
				strDevStatus.append(strNormal);
			}else if(nAlarmStatus == stuStatus.getIntStatus())
			{
				strDevStatus.append(strAlarm);
			}
			
			// Only the first action whose name matches the sensor is used.
			break;
		}
		
		return ;
	}
	
	/**
	 * Builds a header row when isHeadName() is set, otherwise a device row, with its status part
	 * first and its control part after that.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (m_listDeviceClassify.get(position).isHeadName())
		{
			// A fresh layout is inflated on every call and convertView is ignored, so the views
			// added below start from an empty layout each time.
			convertView = m_inflater.inflate(R.layout.item_smart_device_head, null);
			TextView tvName = (TextView)convertView.findViewById(R.id.tv_name);
			int type = m_listDeviceClassify.get(position).getDeviceInfo().getType();
			String deviceName;	
			if (type < m_arrayDeviceName.length)
			{
				deviceName = m_arrayDeviceName[type];
			}else
			{
				deviceName = m_arrayDeviceName[m_arrayDeviceName.length - 1];
			}
			
			tvName.setText(deviceName);
		}else 
		{
			convertView = m_inflater.inflate(R.layout.item_smart_device_ex, null);
			TextView tvName      		= (TextView)convertView.findViewById(R.id.tv_name);
			ImageView ivIcon     		= (ImageView)convertView.findViewById(R.id.iv_icon);
			SlipButton sButton   		= (SlipButton)convertView.findViewById(R.id.sbtn_ctrl);
			ImageView ivNext     		= (ImageView)convertView.findViewById(R.id.iv_next);
			LinearLayout listItem 		= (LinearLayout)convertView.findViewById(R.id.layout_smart_device);
			LinearLayout layoutIcon 	= (LinearLayout)convertView.findViewById(R.id.layout_icon);
			LinearLayout layoutCtrl 	= (LinearLayout)convertView.findViewById(R.id.layout_ctrl);
			LinearLayout layoutDevCtrl 	= (LinearLayout)convertView.findViewById(R.id.layout_dev_ctrl);
			LinearLayout layoutSButton 	= (LinearLayout)convertView.findViewById(R.id.layout_sbutton);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			
			StructDevice stuDevice = m_listDeviceClassify.get(position).getDeviceInfo();
			int type = stuDevice.getType();		// 设备类型
			
			tvName.setText(stuDevice.getName());
			
			/**============================== 设备状态处理开始 =============================*/
			if ((m_listDeviceClassify.get(position).getDeviceInfo().getIsOnline() == 1))
			{
				if(type < m_arrayIconOnStatusIds.length){
					ivIcon.setImageResource(m_arrayIconOnStatusIds[type]);
					StringBuilder strBuff = new StringBuilder();
					
					StructDeviceAction.DeviceAction stuSubStatus;
					
					switch(type)
					{
					case 0:        // 灯设备
					case 7:
						// The switch state is taken only when the device has exactly one action.
						if(null == stuDevice.getDevStatus() || null == stuDevice.getDevStatus().getActionList()
								|| 1 != stuDevice.getDevStatus().getActionList().size()){
							break;
						}

						StructDeviceAction.DeviceAction stAction = stuDevice.getDevStatus().getActionList().get(0);
						if(null == stAction){
							break;
						}
						
						// Status 1 checks the switch; 2 and every other value leave it unchecked.
						if(1 == stAction.getIntStatus()){
							sButton.setCheck(true);	
						}else if(2 == stAction.getIntStatus()){
							sButton.setCheck(false);
						}else{
							sButton.setCheck(false);
						}
						
						break;
					case 1:
					case 2:
					case 3:
					case 6:
					case 10:
					case 11:
					case 13:
						// Sensor types show the text from getSensorStatus on the right in place of
						// the switch.
						getSensorStatus(strBuff, stuDevice, type);	

						TextView tvSensorStatus = new TextView(m_context);

						tvSensorStatus.setText(strBuff.toString());
						tvSensorStatus.setPadding(0, 0, 16, 0);
						tvSensorStatus.setTextSize(16);
						tvSensorStatus.setTextColor(Color.parseColor("#999999"));
						layoutCtrl.addView(tvSensorStatus);
						layoutCtrl.setGravity(Gravity.RIGHT);
						layoutSButton.setVisibility(View.GONE);
						
						break;

					case 9:      // 温度传感器
						String strTemp = "";	
						
						if(null == stuDevice.getDevStatus() || null == stuDevice.getDevStatus().getActionList()
								|| 0 >= stuDevice.getDevStatus().getActionList().size()){
							
						}else{
							for(int i = 0; i < stuDevice.getDevStatus().getActionList().size(); i++){
								stuSubStatus = stuDevice.getDevStatus().getActionList().get(i);
								
								if(null == stuSubStatus.getActionName()
										|| !stuSubStatus.getActionName().equals("curTemptrue")){
									continue;
								}
								
								// The status holds hundredths of a degree: -1234 gives "-12.34"
								// and 305 gives "3.05". The zero padding keeps two decimal digits.
								int nTemp = Math.abs(stuSubStatus.getIntStatus());
								strTemp = (stuSubStatus.getIntStatus() < 0 ? "-" : "") + String.valueOf(nTemp/100) + "." + (nTemp%100 < 10 ? "0" : "") + String.valueOf(nTemp%100);		
								break;
							}
						}
						
						tvSensorStatus = new TextView(m_context);
						String strCurrentTmp = m_context.getString(R.string.dev_status_current_temp);
						// If no "curTemptrue" action is found, strTemp stays empty and only the
						// template text appears.
						tvSensorStatus.setText(String.format(strCurrentTmp, strTemp));
						tvSensorStatus.setPadding(0,0,16,0);
						tvSensorStatus.setTextSize(16);
						tvSensorStatus.setTextColor(Color.parseColor("#999999"));
						layoutCtrl.addView(tvSensorStatus);
						layoutCtrl.setGravity(Gravity.RIGHT);
						layoutSButton.setVisibility(View.GONE);		
						
						break;
					default:
						break;
					}	
					
				}else{
					// A type beyond the icon table uses the last icon, and none of the
					// type-specific status handling runs.
					ivIcon.setImageResource(m_arrayIconOnStatusIds[m_arrayIconOnStatusIds.length-1]);
				}
			}else{
				if(type < m_arrayIconOffStatusIds.length){
					ivIcon.setImageResource(m_arrayIconOffStatusIds[type]);
				}else{
					ivIcon.setImageResource(m_arrayIconOffStatusIds[m_arrayIconOffStatusIds.length-1]);
				}	
			}
			/**============================== 设备状态处理结束 =============================*/
			
			
			/**============================== 设备控制处理开始 =============================*/
			switch(type)
			{
				/**当设备后面需要展示控制按钮时，按钮的显示以及设备如何处理......*/
			case 0:
			case 7:
				// Without an action list the switch is shown, but no change listener is attached.
				if(null == stuDevice.getDevStatus() || null == stuDevice.getDevStatus().getActionList()){
					sButton.setVisibility(View.VISIBLE);
					ivNext.setVisibility(View.GONE);
					break;
				}
				
				int nNum = stuDevice.getDevStatus().getActionList().size();
				
				if(1 == nNum){
					sButton.setVisibility(View.VISIBLE);
					// The position goes into the tag so the shared-style listener can find its
					// entry when the switch changes.
					sButton.setTag(position);
					sButton.SetOnChangedListener(new SlipButton.OnChangedListener()
					{
						@Override
						public void OnChanged(View v, boolean CheckState)
						{
							int position = (Integer)v.getTag();
							if (CheckState)
							{
								
								if (null != m_callBackListener)
								{
									// Turning on reports ONCLICK_OPEN with "OPEN" and turning off
									// reports ONCLICK_CLOSE with "CLOSE", both keyed by the
									// entry's area index.
									m_callBackListener.onVideoCallBack(m_listDeviceClassify.get(position).getAreaIndexNum(), ONCLICK_OPEN, "OPEN");
								}
							}else 
							{
								if (null != m_callBackListener)
								{
									m_callBackListener.onVideoCallBack(m_listDeviceClassify.get(position).getAreaIndexNum(), ONCLICK_CLOSE, "CLOSE");
								}
							}
						}
					});
				}
				else if(1 < nNum){
					// A multi-action light is expanded through the arrow, so the switch stays
					// invisible but keeps its space.
					ivNext.setVisibility(View.VISIBLE);
					sButton.setVisibility(View.INVISIBLE);
					
					EmGridView gridView = new EmGridView(m_context);
					// One grid cell per action, three per row. For example, five actions give two
					// rows.
					gridView.setNumColumns(3);
					gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
					
					LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					gridView.setLayoutParams(lParam);
					gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
					gridView.setGravity(Gravity.CENTER);
					
					int[] nIconID = new int[nNum];
					
					/**显示资源图片*/
					for(int i = 0; i < nNum; i++){
						// A cell shows the on icon only for status 1; any other status shows the
						// off icon.
						if(1 == stuDevice.getDevStatus().getActionList().get(i).getIntStatus())
						{
							nIconID[i] = R.drawable.device_colorlight_on;
						}else{
							nIconID[i] = R.drawable.device_colorlight_off;
						}
					}
					
					/**显示名字*/
					String[] strInfoShow = new String[nNum];
					for(int i = 0; i < nNum; i++){
						// The cells carry icons only, with empty labels.
						strInfoShow[i] = "";
					}
					
					AdapterIconText adapterltemText = new AdapterIconText(m_context, strInfoShow, nIconID);
					gridView.setAdapter(adapterltemText);
					gridView.setTag(position);
					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int nItem, long id)
						{
							int iPosition = (Integer)parent.getTag();
							// The position read from the grid's tag is checked against the current
							// list size before use. The tapped cell index is passed on as the
							// sub-device number.
							if(null != m_callbackCtrlDev
									&& 0 <= iPosition && m_listDeviceClassify.size() > iPosition){
								m_callbackCtrlDev.onCtrlDev(m_listDeviceClassify.get(iPosition).getDeviceInfo().getDevNo(), nItem, 0, ONCLICK_THREE_LED);
							}
						}
					});
					
					layoutDevCtrl.setLayoutParams(lParam);
					layoutDevCtrl.setGravity(Gravity.CENTER);	
					layoutDevCtrl.addView(gridView);
				}
				
				break;
			case 3:
			case 6:
			case 8:
			case 9:
			case 12:
			case 19:
			case 21:			
				// These types show the arrow and hide the switch but keep its space.
				ivNext.setVisibility(View.VISIBLE);
				sButton.setVisibility(View.INVISIBLE);
				break;
			default:
				// Types with no control hide the switch area entirely and leave the arrow
				// invisible.
				layoutSButton.setVisibility(View.GONE);
				sButton.setVisibility(View.INVISIBLE);
				ivNext.setVisibility(View.INVISIBLE);
				break;
			}
			
			// The expand flag, toggled in m_onClickListener, decides whether the control area
			// shows. The arrow image points down when expanded and right when collapsed.
			if(m_listDeviceClassify.get(position).isShowCtrl())
			{
				layoutDevCtrl.setVisibility(View.VISIBLE);
				ivNext.setImageResource(R.drawable.all_down);
			}else{
				layoutDevCtrl.setVisibility(View.GONE);
				ivNext.setImageResource(R.drawable.all_next);
			}	
			
			/**============================== 设备控制处理结束 =============================*/
			
			listItem.setTag(position);
			// Every clickable part carries its position in its tag, because the shared listeners
			// read the entry from it.
			listItem.setOnClickListener(m_onClickListener);
			listItem.setOnLongClickListener(m_longClickListerner);
			layoutIcon.setTag(position);
			layoutIcon.setOnClickListener(m_onClickListener);
			layoutIcon.setOnLongClickListener(m_longClickListerner);
			layoutSButton.setTag(position);
			layoutSButton.setOnClickListener(m_onClickListener);
			layoutSButton.setOnLongClickListener(m_longClickListerner);
			listItem.setTag(position);
			listItem.setOnLongClickListener(m_longClickListerner);
		}
		
		return convertView;
	}
	
	/**长按事件监听处理**/
	View.OnLongClickListener m_longClickListerner = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			// The tag holds the position that getView stored.
			int position = (Integer)v.getTag();
			if (null != m_callBackListener)
			{
				m_callBackListener.onVideoCallBack(m_listDeviceClassify.get(position).getAreaIndexNum(), CMD_ONLONGCLICK, null);
			}
			
			// Returning true consumes the long press, so no click follows it.
			return true;
		}
	};
	
	/**
	 * 点击事件监听处理
	 */
	View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			// Row, icon and switch-area views all carry their position as the tag. A click on the
			// row layout itself matches no case below and does nothing.
			int nPosition = (Integer)v.getTag();
			StructDevice stuDevInfo = m_listDeviceClassify.get(nPosition).getDeviceInfo();  // 设备对应的信息
			int nDevType = stuDevInfo.getType();   // 设备类型
			
			switch (id)
			{
			// Icon and switch-area clicks are handled alike.
			case R.id.layout_icon:      // 图标建
			case R.id.layout_sbutton:
				switch(nDevType)
				{
				case 0:
				case 7:
					// 展开或收起设备控制区域
					boolean isShowCtrl = m_listDeviceClassify.get(nPosition).isShowCtrl();
					// Light types flip their expand flag. The redraw then shows or hides the
					// control grid and changes the arrow.
					m_listDeviceClassify.get(nPosition).setIsShowCtrl(!isShowCtrl);
					AdapterSmartDeviceClassify.this.notifyDataSetChanged();
					
					break;
				default:
					// Other types report ONCLICK_ICON with the entry's area index.
					if (null != m_callBackListener){
						m_callBackListener.onVideoCallBack(m_listDeviceClassify.get(nPosition).getAreaIndexNum(), ONCLICK_ICON, null);
					}
					break;
				}
			}
		}
	};
	
	@Override
	public void notifyDataSetChanged()
	{
		// Delegates to BaseAdapter, which tells the attached list to request its rows again
		// through getView.
		super.notifyDataSetChanged();
	}
	
}
