/*
 * Lists the configurable alarm event types from a local table held through MaDataBase. On first
 * use, the table is created and seeded with one row per CID in the AlarmEventCidArray resource,
 * each using default values. A cursor over every row backs a SimpleCursorAdapter subclass, which
 * shows each CID's localized name from AlarmDefined.ALARM. Tapping a row passes that row's CID to
 * MaSettingAlarmEventSingleActivity. The adapter's cursor is closed in onDestroy.
 */
package com.ixlalia;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.database.AlarmDefined;
import com.database.MaDataBase;
import com.seldeto.manage.NetManageAll;

public class MaSettingAlarmEventActivity extends MaBaseActivity
{
	private ListView m_listView;
	private MaDataBase m_database;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setBaseTitle(R.string.alarm_type_settings);
		m_listView = (ListView) findViewById(R.id.lv_setting_system);

		// The helper is kept for the life of the activity, because updataAdapter uses it to
		// select, create, fill and query the table.
		m_database = new MaDataBase(this);

		updataAdapter();

		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int s32Position, long id)
			{
				ListView rawListView = (ListView) parent;
				// With a cursor-backed adapter, getItemAtPosition returns the adapter's Cursor
				// moved to that row, so the column read below is the tapped row's CID.
				Cursor cur = (Cursor) rawListView.getItemAtPosition(s32Position);

				String strCid = cur.getString(cur.getColumnIndex(
						MaDataBase.KEY_ALARM_EVENT_CID));
				Intent intent = new Intent();
				// The "CID" key must match the one MaSettingAlarmEventSingleActivity reads with
				// getStringExtra.
				intent.putExtra("CID",strCid);
				intent.setClass(MaSettingAlarmEventActivity.this, MaSettingAlarmEventSingleActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

			}
		});

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}


	@Override
	protected void onDestroy()
	{
		// The cursor handed to the adapter is closed here when the screen is destroyed. The
		// instanceof check also covers the case where no adapter was ever set.
		if (m_listView != null && m_listView.getAdapter() instanceof SimpleCursorAdapter)
		{
			Cursor cur = ((SimpleCursorAdapter) m_listView.getAdapter()).getCursor();
			if (cur != null && !cur.isClosed())
			{
				cur.close();
			}
		}
		super.onDestroy();
	}

	public void updataAdapter(){
		// The table is selected before it is checked, created or queried. The single-event screen
		// makes the same call before it reads a row.
		m_database.selectAlarmEventSettingTable(MaDataBase.TABLE_ALARM_EVENT_SETTING);

		// Seeding runs only when the table is missing, so rows the user has already edited are
		// never overwritten. Each new row gets 1, Integer.MAX_VALUE and a time window from
		// 00:00:00 to 23:59:59.
		if (!m_database.isTableExist(MaDataBase.TABLE_ALARM_EVENT_SETTING))
		{
			m_database.createTable();
			String[] strAlarmEvents = getResources().getStringArray(R.array.AlarmEventCidArray);

			for (int i = 0; i < strAlarmEvents.length; i++) {
				String strCid = strAlarmEvents[i];
				// Null array entries are skipped, so they produce no row.
				if(strCid != null)
				{
					m_database.insertAlarmEventSettingData(strCid, 1, Integer.MAX_VALUE, "00:00:00", "23:59:59");
				}
			}
		}


		Cursor cur = m_database.fetchAllAlarmEventSettingData();
		// A table with zero rows still gets an adapter, which shows an empty list.
		if (cur != null && cur.getCount() >= 0)
		{
			int layout = R.layout.item_ma_simple_list;
			String[] fromColumns = new String[]
			{ MaDataBase.KEY_ALARM_EVENT_CID };
			// Maps the CID column to tv_title. The overridden bindView replaces that text with the
			// localized name.
			int[] toLayoutIDs = new int[]
			{ R.id.tv_title };
			AdapterAlarmEventSetting mAdapter = new AdapterAlarmEventSetting(this, layout, cur, fromColumns, toLayoutIDs);
			m_listView.setAdapter(mAdapter);
		}
	}

	/**
	 * Binds each row by looking up the CID's display string instead of showing the raw CID value.
	 */
	public class AdapterAlarmEventSetting extends SimpleCursorAdapter
	{
		private static final String TAG = "Eavs_CmsAdapter";

		private LayoutInflater m_inflater = null;
		private String[] m_from = null;
		private int m_layout = 0;
		private int[] m_to = null;

		/**
		 * The from, layout and to arguments are stored so bindView can read the first column name
		 * and target view id.
		 */
		public AdapterAlarmEventSetting(Context context, int layout, Cursor c, String[] from, int[] to)
		{
			super(context, layout, c, from, to);
			m_from = from;
			m_layout = layout;
			m_to = to;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{

			LinearLayout layout;
			if (view == null)
			{ // 如果第一次没有缓存，则根据布局文件创建新的view
				layout = (LinearLayout) m_inflater.inflate(m_layout, null);
			} else {
				layout = (LinearLayout) view;
			}
			String strCid = cursor.getString(cursor.getColumnIndex(m_from[0]));
			TextView tvName = (TextView) layout.findViewById(m_to[0]);

			int alarmInformation;
			try{
				// If the lookup throws for this CID, the row falls back to the alarm_wrong string,
				// so every row still shows text.
				alarmInformation = AlarmDefined.ALARM.get(strCid);
			}catch (Exception e){
				e.printStackTrace();
				alarmInformation = R.string.alarm_wrong;
				Log.d("TAG", "No this type strAlarmNum = " + strCid );
			}

			tvName.setText(getString(alarmInformation));
		}
	}

}
