/*
 * Runs an alarm panel screen for one device, identified by m_strDid. The four status buttons send
 * a SetAlarmStatus request through the NetManageAll singleton. Arm, stay and disarm also start a
 * ten-second countdown shown in the status text. The countdown ends when a reply arrives, when a
 * CurrentStatus document arrives, or when it times out, and the device status is then shown again.
 * All network replies and timer ticks reach m_handler, which onResume registers with NetManageAll.
 * onResume also builds the module list for the current device type and maps each row to another
 * screen.
 */
package com.ixlalia;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterIndexModule;
import com.miledor.SettingGesturePasswordActivity;
import com.miledor.SettingWirelessDeviceConfigActivity;
import com.android.ButtonUtil;
import com.miviza.MaReplayTimeSeekActivity;
import com.seldeto.manage.NetManageAll;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.util.SystemResourceUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MaIndexActivity extends MaBaseActivity {
	
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	
	private final int CMD_TIME_COUNT = 0x2222;
	private final int CMD_TIME_OUT = 0x3333;
	private String m_strAlive = "Alive";
	
	/**
	 * These codes are sent as the number after the bar in the DevStatus value, and they are
	 * compared with the status NetManageAll reports.
	 */
	private static int STUTAS_ARM = 0x00;
	private static int STUTAS_DISARM = 0x01;
	private static int STUTAS_STAY_ARM = 0x02;
	private static int STUTAS_CLEAR_ALARM = 0x03;
	private String m_strDid;
	private int m_s32Timer;
	private TextView m_tvStatus;
	private HashMap<String, String> m_editMapLabel; 
	private Timer m_timer;
	private Task m_task;
	private int m_s32DevStatus;
	private int m_s32DevType = 0;		// 设备类型
	private int m_s32LoginType = 0;
	
	private ListView m_lvIndexList;
	
	// status button
	View.OnClickListener m_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int s32Status = 0;
			// This caches the latest known status before the request. The reply or the countdown
			// timeout overwrites it later.
			m_s32DevStatus = NetManageAll.getSingleton().getDevStatus();
			switch (v.getId()) {
			case R.id.btn_leaveDefense:
				s32Status = STUTAS_ARM;
				break;
			case R.id.btn_stayDefense:
				s32Status = STUTAS_STAY_ARM;
				break;
			case R.id.btn_cancelDefense:
				s32Status = STUTAS_DISARM;
				break;
			case R.id.btn_clearAlarm:
				s32Status = STUTAS_CLEAR_ALARM;
				SystemResourceUtil.stopPlaySound();
				break;
			default:
				break;
			}
			
			// The map is reused on every click, so clearing it keeps only the DevStatus key in the
			// request. For example, the stay button gives "TYP,STAY|2".
			m_editMapLabel.clear();
			if (s32Status == 0) {
				m_editMapLabel.put("DevStatus", "TYP,ARM|" + s32Status);		// 			ITEM|参数1|参数2|...
			} else if (s32Status == 1) {
				m_editMapLabel.put("DevStatus", "TYP,DISARM|" + s32Status);		// 			ITEM|参数1|参数2|...
			} else if (s32Status == 2) {
				m_editMapLabel.put("DevStatus", "TYP,STAY|" + s32Status);		// 			ITEM|参数1|参数2|...
			} else if (s32Status == 3) {
				m_editMapLabel.put("DevStatus", "TYP,CLEAR|" + s32Status);		// 			ITEM|参数1|参数2|...
			}
			
			// send
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "SetAlarmStatus", 
					m_editMapLabel, new String[]{"DevStatus"});
			
			// Clear alarm starts no countdown, so the status text is left as it is. The other
			// three buttons restart the countdown from 10.
			if (s32Status != STUTAS_CLEAR_ALARM) {
				m_s32Timer = 10; // 10s内,自动恢复显示设备状态
				if (m_timer != null) {
					m_timer.cancel();
				}
				
				if (m_task != null) {
					m_task.cancel();
				}
			
				// A cancelled java.util.Timer cannot schedule again, and a TimerTask can be
				// scheduled only once, so each click needs a fresh pair. The first tick comes
				// after one second, then one comes every second.
				m_timer = new Timer();
				m_task = new Task();
				m_timer.schedule(m_task, 1000, 1000);
			}
		}
	};
	
	/**
	 * The Handler is created during activity construction on the main thread, so Timer-thread
	 * messages are handled there and may touch views. Returning false lets the Handler's own
	 * handleMessage run as well.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what) );
			switch (msg.what) {
			case 0x1234:
				// Messages with this code carry a StructDocument, and the branch taken depends on
				// its label.
				StructDocument stDocument = (StructDocument) msg.obj;
				
				if (stDocument.getLabel() != null) {
					if (stDocument.getLabel().equals("SetAlarmStatus")) {
						HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						// The status is applied only when the Err result equals "00". A DevStatus
						// value that is not a number makes parseInt throw NumberFormatException.
						if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
							if (mapLabel.containsKey("DevStatus")) {
								String strArm = XmlDevice.getLabelResult(mapLabel.get("DevStatus"));
								m_s32DevStatus = Integer.parseInt(strArm);
								
								showStatus();
							}
						}
					} else if (stDocument.getLabel().equals("CurrentStatus")) {
						// A CurrentStatus document stops any running countdown and shows the
						// status cached in NetManageAll, not a value from the document.
						if (m_timer != null) {
							m_timer.cancel();
						}
						
						if (m_task != null) {
							m_task.cancel();
						}
						m_s32DevStatus = NetManageAll.getSingleton().getDevStatus();
						showStatus();
					}
				}
				break;
			case CMD_TIME_COUNT:
				// This shows the seconds left. The first tick turns 10 into 9 and shows 9.
				m_tvStatus.setText(getString(R.string.index_status) + " " + m_s32Timer);
				break;
			case CMD_TIME_OUT:
				// This stops the ticks and restores the status text to the device status.
				m_timer.cancel();
				m_task.cancel();
				m_s32DevStatus = NetManageAll.getSingleton().getDevStatus();
				showStatus();
				break;
			default:
				Log.e(TAG, "CMD = " + msg.what);
				break;
			}
			return false;
		}
	});
	
	/**
	 * Each run either counts down or reports a timeout. Starting from 10, ticks one to ten send
	 * CMD_TIME_COUNT with 9 down to 0, and tick eleven, at about 11 s, sends CMD_TIME_OUT.
	 * CMD_TIME_OUT repeats every second until the handler cancels the timer.
	 */
	class Task extends TimerTask {
		
		@Override
		public void run() {
			if (m_s32Timer > 0) {
				m_s32Timer--;
				Message msg = new Message();
				msg.what = CMD_TIME_COUNT;
				m_handler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = CMD_TIME_OUT;
				m_handler.sendMessage(msg);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("onCreate()");
		// The map must exist before any button click, because the click listener clears it.
		m_editMapLabel = new HashMap<String, String>();
		m_context = this;
		
		// In the multi-device version the device id comes from the IT_DID extra that gotoClass
		// sets. Otherwise it is the id of the logged-in device.
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			m_strDid = getIntent().getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}
		
		setContentView(R.layout.activity_ma_index);
		MaApplication.setIndexActivityContext(this);
		
        // Hardware Support "FLAG_NEEDS_MENU_KEY"
        try {
            // The flag is looked up by reflection because the field may be absent from the
            // platform. When it is missing, the window is left unchanged.
            int flag_needs_menu_key = WindowManager.LayoutParams.class.getField(
                    "FLAG_NEEDS_MENU_KEY").getInt(null);
            getWindow().addFlags(flag_needs_menu_key);
        } catch (NoSuchFieldException e) {
            ; // Hardware does not support "FLAG_NEEDS_MENU_KEY"
        } catch (IllegalAccessException e) {
            Log.w(TAG, "Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()", e);
        }
		
		ButtonUtil.setButtonListenerEx(this, R.id.btn_leaveDefense, m_listener);
		ButtonUtil.setButtonListenerEx(this, R.id.btn_stayDefense, m_listener);
		ButtonUtil.setButtonListenerEx(this, R.id.btn_cancelDefense, m_listener);
		ButtonUtil.setButtonListenerEx(this, R.id.btn_clearAlarm, m_listener);
		m_tvStatus = (TextView) findViewById(R.id.tv_status);

		m_lvIndexList = (ListView) findViewById(R.id.lv_module);
	}
	
	/**
	 * Any running countdown is cancelled first. Only arm, disarm and stay have text, so any other
	 * status leaves the previous text, such as a countdown number, on screen.
	 */
	private void showStatus() {
		if (m_timer != null) {
			m_timer.cancel();
		}
		
		if (m_task != null) {
			m_task.cancel();
		}
		
		if (m_s32DevStatus == STUTAS_ARM) {
			m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_arm));
		} else if (m_s32DevStatus == STUTAS_DISARM) {
			m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_disarm));
		} else if (m_s32DevStatus == STUTAS_STAY_ARM) {
			m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_stay));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press opens the quit dialog instead of closing the activity, and repeated
		// key events are ignored. Other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			quitDialog();
			return true;
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ma_index, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id = item.getItemId();
		// Every menu selection cancels the notification with id 0x8000, whichever item was chosen.
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(0x8000);
		
		switch (item_id) {
		// Logout opens the login screen and finishes this activity, so back does not return here.
		case R.id.action_unlogin:
			m_strAlive = null;
			Intent it = new Intent(this, MaLoginActivity.class);
			startActivity(it);
			finish();
			break;
		case R.id.action_exit:
			// Exit only moves the task to the background, and the activity stays alive.
			moveTaskToBack(true);
			break;
		default:
			break;
		}

		return true;
	}
	
	private void quitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.all_decided_to_quit));
		builder.setTitle(getString(R.string.all_prompt));
		builder.setPositiveButton(getString(R.string.all_decided),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Confirming quit backgrounds the task in the same way as the exit menu
						// item.
						moveTaskToBack(true);
					}
				});
		builder.setNegativeButton(getString(R.string.all_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The handler is registered on every resume, and the adapter is rebuilt because the device
		// type read here may have changed.
		NetManageAll.getSingleton().registerHandler(m_handler);
		m_s32DevType = NetManageAll.getSingleton().getDevType();
		AdapterIndexModule adapter = new AdapterIndexModule(this, m_s32DevType, this.m_s32LoginType);
		m_lvIndexList.setAdapter(adapter);
		m_lvIndexList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int s32Position, long id) {
				// Row positions depend on the device type. Types 2 and 3 have four rows, and every
				// other type uses the five-row mapping. The settings row finishes this activity
				// after starting the settings screen.
				if (m_s32DevType == 0) {
					if (s32Position == 0) {
						gotoClass(MaRealActivity.class);
					} else if (s32Position == 1) {
						gotoClass(MaReplayTimeSeekActivity.class);
					} else if (s32Position == 2) {
						gotoClass(MaImageGridViewActivity.class);
					} else if (s32Position == 3) {
						 gotoClass(MaDeviceConfigActivity.class);
					} else if (s32Position == 4) {
						gotoClass(MaSettingEavsActivity.class);
						finish();
					}
				} else if (m_s32DevType == 2 || m_s32DevType == 3) {
					if (s32Position == 0) {
						gotoClass(SettingWirelessDeviceConfigActivity.class);
					} else if (s32Position == 1) {
						gotoClass(MaLogAlarmActivity.class);
					} else if (s32Position == 2) {
						gotoClass(SettingGesturePasswordActivity.class);					
					} else if (s32Position == 3) {
						gotoClass(MaSettingEavsActivity.class);
						finish();
					}
					
				} else  {
					if (s32Position == 0) {
						gotoClass(MaRealActivity.class);
					} else if (s32Position == 1) {
						gotoClass(MaReplayTimeSeekActivity.class);					
					} else if (s32Position == 2) {
						gotoClass(MaImageGridViewActivity.class);					
					} else if (s32Position == 3) {
						 gotoClass(MaDeviceConfigActivity.class);
					} else if (s32Position == 4) {
						gotoClass(MaSettingEavsActivity.class);
						finish();
					}
				}
			}
		});
		
		// This refreshes the status text on every return to the screen, which also stops any
		// countdown left running.
		m_s32DevStatus = NetManageAll.getSingleton().getDevStatus();
		showStatus();
	}
	
	/**
	 * Every target screen receives IT_DID, so it works on the same device, and it opens with a
	 * slide animation.
	 */
	public void gotoClass(Class<?> cls) {
		Intent it = new Intent();
		it.setClass(this, cls);
		it.putExtra("IT_DID", m_strDid);
		startActivity(it);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
}
