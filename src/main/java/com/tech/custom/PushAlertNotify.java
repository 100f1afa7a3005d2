/*
 * Turns an incoming alarm (zone, four-character alarm code, time and device details) into an
 * on-screen dialog. pushNotify checks the code, then picks the Korean-version path or the normal
 * path from MaApplication.getVersionType(). If that path returns 0, it asks SystemResourceUtil to
 * unlock the screen. Both paths share the static m_winDialog. The Korean path reuses it while it
 * is showing, and the normal path always replaces it. Alarm codes map to string resources through
 * AlarmDefined.ALARM, with alarm_wrong as the fallback, and the dialog buttons or dismiss
 * listeners stop the alarm sound.
 */
package com.tech.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.database.AlarmDefined;
import com.database.MaDataBase;
import com.lidroid.xutils.util.LogUtils;
import com.ixlalia.MaApplication;
import com.ixlalia.R;
import com.tech.util.StringUtil;
import com.tech.util.SystemResourceUtil;

import java.util.ArrayList;

/**
 * 설명: Alarm값을 받은후 보여주는 dialog
 *
 */
public class PushAlertNotify {
	/**
	 * Shared by every instance. Click handlers read this field when the click happens, so they act
	 * on whatever dialog it holds at that moment.
	 */
	public static Dialog m_winDialog; 

	/**
	 * Used to inflate layouts, resolve strings and start activities. Every started activity adds
	 * FLAG_ACTIVITY_NEW_TASK, so the launch does not depend on the context being an activity.
	 */
	Context m_context;
	
	int s32Zone;
	String strCid;
	String strZoneName;
	String strAlarmTime;
	String strDid;
	String strAreaName;
	String strDevName;
	String m_strAlarmName;
	int s32DevType;
	/**
	 * Assigned each time popupAlarmNormal inflates its layout.
	 */
	public ListView m_lviewAlarmInfo;
	
	public  PushAlertNotify(Context context)
	{
		m_context = context;

	}
	

	/**
	 * Synchronized, so two calls on one instance cannot build dialogs at the same time. Returns 0
	 * only when the chosen path returns 0, and -1 for a bad code or a declined popup.
	 */
	public synchronized int pushNotify(int s32Zone, String strZoneName, 
			String strCid, String strAlarmTime, String strDid, 
			int s32DevType, String strDevName, String strAreaName, String m_strAlarmName)
	{
		LogUtils.i("pushNotify()");
		
		int s32Result = -1;
		// The code must be exactly four characters. For example, "1100" passes, but null or "110"
		// returns -1 before any UI work.
		if (strCid == null || strCid.length() != 4)
		{
			return -1;
		}

		if (MaApplication.getVersionType() == MaApplication.VERSION_KOREA)//韩语版本
		{
			s32Result = popupAlarmForKo(s32Zone, strZoneName, strCid, strAlarmTime,m_strAlarmName);
		}
		else
		{
			s32Result = popupAlarmNormal(s32Zone, strZoneName, strCid, strAlarmTime,  
										 strDid, s32DevType, strDevName, strAreaName,m_strAlarmName);
		}
		
		if (s32Result == -1)
		{
			return -1;
		}

		// Only reached after a path returned 0. The 1916 doorbell case returns -1, so it never
		// requests an unlock.
		SystemResourceUtil.reqScreenUnlock();
		return 0;
	}

	/**
	 * Handles three cases: eight info codes get a simple OK dialog, 1916 jumps straight to the
	 * doorbell screen, and every other code gets a warning dialog, gated by its stored enable flag
	 * and time window.
	 */
	private int popupAlarmForKo(int s32Zone, String strZoneName, 
			String strCid, String strAlarmTime, String m_strAlarmName)
	{
		LogUtils.i("popupAlarmForKo()");
		int s32AlarmInformation = R.string.alarm_wrong;

		try {
			// Any exception from the lookup leaves the text as alarm_wrong instead of aborting the
			// popup.
			s32AlarmInformation = AlarmDefined.ALARM.get(strCid);
		} catch (Exception e) {
			e.printStackTrace();
			s32AlarmInformation = R.string.alarm_wrong;
			LogUtils.d("No this type strAlarmNum = " + strCid);
		}

		if (strCid.equals("1100") || strCid.equals("1101") || strCid.equals("1110") || strCid.equals("1120") || "1131".equals(strCid) || "1132".equals(strCid) || "1133".equals(strCid) || "1134".equals(strCid)) 
		{
			LayoutInflater mInflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mView = mInflater.inflate(R.layout.dialog_alarm_info, null);
			Button btnOk = (Button) mView.findViewById(R.id.btn_ok);
			TextView tvZone = (TextView) mView.findViewById(R.id.tv_zone);
			TextView tvAlarmInfo = (TextView) mView.findViewById(R.id.info_tips);


			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					m_winDialog.dismiss();
				}
			});

			tvAlarmInfo.setText(m_context.getString(R.string.alarm_status) + m_context.getString(s32AlarmInformation) + "\r\n" + m_context.getString(R.string.dialog_alarm_info_tip1));
			// A null or empty zone name falls back to the zone number, so zone 3 shows "3".
			if (strZoneName != null && !strZoneName.equals(""))
			{
				tvZone.setText(strZoneName);
			}
			else
			{
				tvZone.setText(String.valueOf(s32Zone));
			}

			// A dialog that is already showing is reused, so a new alarm replaces its content
			// instead of opening a second window.
			if (m_winDialog == null || !m_winDialog.isShowing())
			{
				m_winDialog = new Dialog(m_context, R.style.DialogBase);
			}
			// Dismissing stops the sound and opens the login screen with isAlarm=true in the
			// scheme URI.
			m_winDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					SystemResourceUtil.stopPlaySound();//stop music
					Uri uri = Uri.parse("smartmonitor://com.ixlalia.MaLoginActivity?action=auto&isAlarm=true");
					Intent intent = new Intent("com.ixlalia.schemeurl.MaLoginActivity");
					intent.setData(uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					m_context.startActivity(intent);
				}
			});
			m_winDialog.setContentView(mView);
			return 0;
		}
		else if (strCid.equals("1916"))
		{
			// Starts the doorbell activity directly and returns -1, so pushNotify stops without
			// the screen-unlock request.
			LogUtils.d("Process 1916");
			Uri uri = Uri.parse("smartmonitor://com.ixlalia.MaDoorBellActivity?action=auto&isAlarm=true");
			Intent intent = new Intent("com.ixlalia.schemeurl.MaDoorBellActivity");
			intent.setData(uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			m_context.startActivity(intent);
			return -1;
		}
		else
			//其它的报警
		{
			boolean bIsAlive = false;
			String strAlarmStartTime = null;
			String strAlarmEndTime = null;
			// Only the first row is read. An enable value of 1 is the only value that allows a
			// popup.
			Cursor cur = SystemResourceUtil.getAlarmLimit(strCid);

			if (cur != null && cur.moveToNext())
			{
				strAlarmStartTime = cur.getString(cur.getColumnIndex(MaDataBase.KEY_ALARM_EVENT_START_TIME));
				strAlarmEndTime = cur.getString(cur.getColumnIndex(MaDataBase.KEY_ALARM_EVENT_END_TIME));
				int s32Enable = cur.getInt(cur.getColumnIndex(MaDataBase.KEY_ALARM_EVENT_ENABLE));
				if (s32Enable == 1)
				{
					bIsAlive = true;
				}
			}
			// Closed whether or not a row was found.
			if (cur != null)
			{
				cur.close();
			}

			if (bIsAlive)
			{
				// The dialog is built only when StringUtil.isAtTimeRange accepts the stored start
				// and end times. A disabled or out-of-window alarm returns -1.
				boolean result = StringUtil.isAtTimeRange(strAlarmStartTime, strAlarmEndTime);
				if (result) 
				{
					LayoutInflater mInflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					final View mView = mInflater.inflate(R.layout.dialog_alarm_warning, null);
					Button btnOk = (Button) mView.findViewById(R.id.btn_ok);
					TextView tvAlarm = (TextView) mView.findViewById(R.id.tv_title);
					TextView tvAlarmInfo = (TextView) mView.findViewById(R.id.info_tips);
					final Button btnCall = (Button) mView.findViewById(R.id.btn_call);
					
					tvAlarm.setText(m_context.getString(s32AlarmInformation));
					
					if (strZoneName != null && !strZoneName.equals(""))
					{
						// Code 1384 replaces the mapped alarm text with the battery message.
						if (strCid.equals("1384"))//处理battery报警的显示
						{
							tvAlarmInfo.setText(strZoneName + " " + m_context.getString(R.string.dialog_alarm_info_battery) );
						}
						else
						{
							tvAlarmInfo.setText(strZoneName + " " + m_context.getString(s32AlarmInformation));
						}
					}
					else
					{
						if (strCid.equals("1384"))//处理battery报警的显示
						{
							// With no zone name, the zone number follows the alarm_zone label, for
							// example label + "2" + " " + message.
							tvAlarmInfo.setText(m_context.getString(R.string.alarm_zone) + s32Zone + " " + m_context.getString(R.string.dialog_alarm_info_battery));
						}
						else
						{
							tvAlarmInfo.setText(m_context.getString(R.string.alarm_zone) + s32Zone + " " + m_context.getString(s32AlarmInformation));
						}
					}

					//点击OK按钮
					btnOk.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// OK dismisses, stops the sound and opens the login screen, this time
							// without isAlarm.
							m_winDialog.dismiss();
							SystemResourceUtil.stopPlaySound();
							Uri uri = Uri.parse("smartmonitor://com.ixlalia.MaLoginActivity?action=auto");
							Intent intent = new Intent("com.ixlalia.schemeurl.MaLoginActivity");
							intent.setData(uri);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							m_context.startActivity(intent);
						}
					});
					
					//点击Call按钮
					btnCall.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Call only dismisses and silences; it starts no activity.
							m_winDialog.dismiss();
							SystemResourceUtil.stopPlaySound();
						}
					});

					// Same reuse rule as the info dialog.
					if (m_winDialog == null || !m_winDialog.isShowing())
					{
						m_winDialog = new Dialog(m_context, R.style.DialogBase);
					}
					m_winDialog.setContentView(mView);
				}
				else
				{
					return -1;
				}
			}
			else
			{
				return -1;
			}

		}

		// Reached only from the two dialog-building branches.
		return 0;
	}

	/**
	 * Shows a list of alarm details in a new system-alert dialog. Dismissing it by any means stops
	 * the sound.
	 */
	private int popupAlarmNormal(int s32Zone, String strZoneName, 
			String strCid, String strAlarmTime, 
			String strDid, int s32DevType, String strDevName, String strAreaName, String m_strAlarmName)
	{
		LogUtils.i("popupAlarmNormal():");
		LayoutInflater mInflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = mInflater.inflate(R.layout.dialog_alarm_info_normal, null);
		Button btnOK = (Button) view.findViewById(R.id.done_button);
		m_lviewAlarmInfo = (ListView) view.findViewById(R.id.lv_list);

		ArrayAdapter<String> adapter = addAlarmInfoToAdapter(s32Zone, strZoneName, 
				strCid, strAlarmTime, strDid, s32DevType, strDevName, strAreaName, m_strAlarmName);
		m_lviewAlarmInfo.setAdapter(adapter);

		// Replaces the shared reference every time, unlike the Korean path, which keeps a showing
		// dialog.
		m_winDialog = new Dialog(m_context,R.style.DialogBase);
		m_winDialog.setContentView(view);

		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				LogUtils.d("popupAlarmNormal onClick() ok");
				m_winDialog.dismiss();
			}
		});

		m_winDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				LogUtils.i("popupAlarmNormal onDismiss()");
				SystemResourceUtil.stopPlaySound();
			}
		});
		// The window type is set before show() so the dialog can appear above other apps' windows.
		m_winDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		m_winDialog.show();
		return 0;
	}

	/**
	 * Rows always start with the facility name and name plus strDid, and always end with the time
	 * and the mapped status. The version-specific rows go in between.
	 */
	private ArrayAdapter<String> addAlarmInfoToAdapter(int s32Zone, String strZoneName, 
			String strCid, String strAlarmTime, String strDid, 
			int s32DevType, String strDevName, String strAreaName, String m_strAlarmName)
	{
		LogUtils.i("addAlarmInfoToAdapter()");
		ArrayList<String> arrayInfos = new ArrayList<String>();

		arrayInfos.add(m_context.getString(R.string.select_facility_name) + m_strAlarmName);
		arrayInfos.add(m_context.getString(R.string.select_name) + strDid);

		//处理不同类型的设备
		if (MaApplication.getVersionType() == MaApplication.VERSION_RSD)
		{
			// Null area names are skipped, but an empty string still adds a row.
			if (strAreaName != null)
			{
				arrayInfos.add(m_context.getString(R.string.select_area) + strAreaName);
			}

			String strDevToast = "";
			String arrDeviceName[] = m_context.getResources().getStringArray(R.array.DeviceText);
			// A type of -1 adds no type row. A type past the array end falls back to the last
			// entry, so with 5 names, type 7 uses index 4.
			if (s32DevType != -1)
			{
				if (s32DevType < arrDeviceName.length)
				{
					strDevToast = arrDeviceName[s32DevType];
				}
				else
				//默认其它类型
				{
					strDevToast = arrDeviceName[arrDeviceName.length - 1];
				}
			}
			
			if (strDevToast != null && !strDevToast.equals(""))
			{
				arrayInfos.add(m_context.getString(R.string.all_type) + strDevToast);
			}

			if (strDevName != null)
			{
				arrayInfos.add(m_context.getString(R.string.device_name) + strDevName);
			}
		}
		else
		{
			String strZoneToast = "";
			// Type 8 shows the remote ID with the zone number instead of a zone name.
			if (s32DevType == 8)//无线遥控
			{
				strZoneToast = m_context.getString(R.string.wireless_remote_id) + String.valueOf(s32Zone);
			}
			else if (strZoneName != null && !strZoneName.equals(""))
			{
				// For example, name "Door" in zone 2 gives the label + "Door(2)".
				strZoneToast = m_context.getString(R.string.alarm_zone) + strZoneName + "(" + String.valueOf(s32Zone) + ")";
			}
			else
			{
				strZoneToast = m_context.getString(R.string.alarm_zone) + "(" + String.valueOf(s32Zone) + ")";
			}
			
			arrayInfos.add(strZoneToast);
			if (strDevName != null)
			{
				arrayInfos.add(m_context.getString(R.string.device_name) + strDevName);
			}
		}

		arrayInfos.add(m_context.getString(R.string.alarm_time) + strAlarmTime);

		int s32AlarmInf = R.string.alarm_wrong;
		// Same lookup and fallback as the Korean path.
		try {
			s32AlarmInf = AlarmDefined.ALARM.get(strCid);
		} catch (Exception e) {
			e.printStackTrace();
			s32AlarmInf = R.string.alarm_wrong;
			LogUtils.d("No this type strAlarmNum = " + strCid);
		}
		
		arrayInfos.add(m_context.getString(R.string.alarm_status) + m_context.getString(s32AlarmInf));

		// getView forces black text on each row. The cast works because simple_list_item_1's root
		// view is a TextView.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(m_context, android.R.layout.simple_list_item_1, arrayInfos) {

			/**
			 * 重写getView对ListView进行修改
			 */
			@Override
			public View getView(int s32Position, View convertView, ViewGroup parent) {
				// 获取ListView显示的每一项的View对象
				View v = super.getView(s32Position, convertView, parent);
				TextView textView = (TextView) v;
				textView.setTextColor(Color.BLACK);
				return textView;
			}
		};

		return adapter;
	}

}
