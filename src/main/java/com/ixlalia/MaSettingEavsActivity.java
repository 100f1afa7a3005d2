/*
 * Builds a settings screen whose visible rows depend on the device type read from NetManageAll and
 * on the app's version type, and sends each row tap to another activity. onCreate wires one shared
 * click listener and an alarm switch listener, shows the version name, then hides rows. The device
 * type it caches in m_s32DevType is reused later by the click handler and backToActivity to pick
 * their targets. Leaving goes through backToActivity, which starts an index screen and finishes.
 * Quitting goes through a dialog whose choices clear stored app state and then end the process
 * with System.exit.
 */
package com.ixlalia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.miledor.SettingDeviceNetworkActivity;
import com.miledor.SettingDeviceWifiActivity;
import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.android.SlipButton;
import com.seldeto.manage.NetManageAll;
import com.tech.util.ViewUtil;

public class MaSettingEavsActivity extends MaBaseActivity {

	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	/** 设备类型 */
	private int m_s32DevType;
	private LoadingDialog m_dialogWait = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_setting_eavs);
		Log.d(TAG, "onCreate()");

		m_dialogWait = new LoadingDialog(MaSettingEavsActivity.this);
		m_dialogWait.setText(getString(R.string.all_please_wait));

		SlipButton sbtnAlarmSwitch = (SlipButton) findViewById(R.id.sbtn_alarmSwitch);
		// The switch starts from the stored alarm flag, and each toggle writes it back through
		// m_changedListener, so the two stay in step.
		sbtnAlarmSwitch.setCheck(MaApplication.isAlarm());
		sbtnAlarmSwitch.SetOnChangedListener(m_changedListener);
		// The back button and all rows share m_clickListener, which dispatches on the view id, so
		// a new row needs both a registration here and a case there.
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_clickListener);
		ViewUtil.setViewListener(this, R.id.layout_alarmLog, m_clickListener);
		ViewUtil.setViewListener(this, R.id.layout_net, m_clickListener);
		ViewUtil.setViewListener(this, R.id.layout_wifi, m_clickListener);
		ViewUtil.setViewListener(this, R.id.layout_alarm, m_clickListener);
		ViewUtil.setViewListener(this, R.id.layout_version, m_clickListener);
		ViewUtil.setViewListener(this, R.id.layout_quit, m_clickListener);

		TextView tvVersion = (TextView) findViewById(R.id.tv_version);
		// ---get the package info---
		PackageManager pm = getPackageManager();
		try {
			// The package name comes from MaApplication.getPreferencesName(); if no package by
			// that name is installed, the exception is only printed and tv_version keeps the text
			// set by the layout.
			PackageInfo pi = pm.getPackageInfo(MaApplication.getPreferencesName(), 0);
			tvVersion.setText(pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The device type is read once here, so the later taps and backToActivity act on this
		// cached value even if the type changes while the screen is open.
		m_s32DevType = NetManageAll.getSingleton().getDevType();
		// Types 2 and 3 hide the alarm log and alarm rows, type 0 hides the Wi-Fi row, and any
		// other type keeps every row.
		if ((m_s32DevType == 2) || (m_s32DevType == 3)) {
			findViewById(R.id.layout_alarmLog).setVisibility(View.GONE);
			findViewById(R.id.layout_alarm).setVisibility(View.GONE);
		} else if (m_s32DevType == 0) {
			// 隐藏 WiFi 设置
			findViewById(R.id.layout_wifi).setVisibility(View.GONE);
		}
		// This check runs after the device-type checks and can only hide more rows; for example, a
		// type 0 device in the RSD version is left with just the version and quit rows.
		if (MaApplication.getVersionType() == MaApplication.VERSION_RSD) {
			findViewById(R.id.layout_alarmLog).setVisibility(View.GONE);
			findViewById(R.id.layout_net).setVisibility(View.GONE);
			findViewById(R.id.layout_alarm).setVisibility(View.GONE);
		}
	}

	SlipButton.OnChangedListener m_changedListener = new SlipButton.OnChangedListener() {
		@Override
		public void OnChanged(View v, boolean checkState) {
			// Only the alarm switch is handled, and its new state is saved at once, with no
			// confirmation.
			switch (v.getId()) {
			case R.id.sbtn_alarmSwitch:
				MaApplication.saveAlarmSwitch(MaSettingEavsActivity.this, checkState);
				break;
			default:
				break;
			}
		}
	};

	View.OnClickListener m_clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				backToActivity();
				break;
			case R.id.layout_alarmLog:
				Intent intentLog = new Intent(MaSettingEavsActivity.this, MaLogMainTabActivity.class);
				intentLog.putExtra("LOG_TYPE", 1);
				startActivity(intentLog);
				// Every forward move pairs startActivity with the slide-right-in/left-out
				// transition, which backToActivity mirrors with slide-left-in/right-out.
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			case R.id.layout_net:
				Intent intentNet = null;
				// Types 2 and 3 open the device network screen, and every other type opens the
				// app's own network settings.
				if (m_s32DevType == 2 || m_s32DevType == 3)
					intentNet = new Intent(MaSettingEavsActivity.this, SettingDeviceNetworkActivity.class);
				else
					intentNet = new Intent(MaSettingEavsActivity.this, MaSettingNetActivity.class);
				startActivity(intentNet);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			case R.id.layout_wifi:
				Intent intentWifi = new Intent(MaSettingEavsActivity.this, SettingDeviceWifiActivity.class);
				startActivity(intentWifi);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			case R.id.layout_alarm:
				Intent intentAlarm = new Intent(MaSettingEavsActivity.this, MaSettingAlarmActivity.class);
				startActivity(intentAlarm);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			case R.id.layout_quit:
				// Only a type 0 device in the Korea version gets the choice between a full quit
				// and running in the background; every other case gets the plain confirm dialog.
				if ((m_s32DevType == 0) && (MaApplication.getVersionType() == MaApplication.VERSION_KOREA))
					showQuitOrBackRunDialog();
				else
					dialog();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Confirming dismisses the dialog, runs the full quit and finishes the activity, while
	 * cancelling only dismisses it.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.all_decided_to_quit));
		builder.setTitle(getString(R.string.all_prompt));
		builder.setPositiveButton(getString(R.string.all_decided), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// finish() below still runs before the process ends, because processThread posts
				// System.exit to onPostExecute, which runs on the main thread only after this
				// click callback returns.
				processThread();
				MaSettingEavsActivity.this.finish();
			}
		});
		builder.setNegativeButton(getString(R.string.all_cancel), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Full quit cancels the notification with id 32768, stores the string "false" as the
	 * app-created flag and clears the index activity context, all on the caller's thread, then
	 * ends the process; the NewApi suppression covers executeOnExecutor, which needs API level 11.
	 */
	@SuppressLint("NewApi")
	public void processThread() {
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(32768);
		MaApplication.saveIsAppCreated(MaApplication.getContext(), "false");

		MaApplication.setIndexActivityContext(null);
		// The background step does nothing, and the explicit THREAD_POOL_EXECUTOR keeps this task
		// from queuing behind other AsyncTasks on the default serial executor.
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				System.exit(0);
				super.onPostExecute(result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The background-run variant leaves the notification posted, and it clears the index context
	 * and the created flag on a pool thread rather than the caller's thread before ending the
	 * process the same way.
	 */
	@SuppressLint("NewApi")
	public void processBackRunThread() {
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				MaApplication.setIndexActivityContext(null);
				MaApplication.saveIsAppCreated(MaApplication.getContext(), "false");
				return null;
			}

			@SuppressLint("NewApi")
			@Override
			protected void onPostExecute(Object result) {
				System.exit(0);
				super.onPostExecute(result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a press acts, so holding the back key does not start the
		// index screen repeatedly; returning false leaves the event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			backToActivity();
		}
		return false;
	}

	/**
	 * 回到界面
	 */
	private void backToActivity() {
		Intent intent = new Intent();
		// For type 0, the Korea version opens MaIndexVideoActivity, the RSD version starts
		// nothing, and other versions open MaIndexActivity; every non-zero type opens
		// MaIndexActivity.
		if (m_s32DevType == 0) {
			if (MaApplication.getVersionType() == MaApplication.VERSION_KOREA) {
				intent.setClass(MaSettingEavsActivity.this, MaIndexVideoActivity.class);
				startActivity(intent);
			} else if (MaApplication.getVersionType() == MaApplication.VERSION_RSD) {
			} else {
				intent.setClass(MaSettingEavsActivity.this, MaIndexActivity.class);
				startActivity(intent);
			}
		} else {
			intent.setClass(MaSettingEavsActivity.this, MaIndexActivity.class);
			startActivity(intent);
		}
		// finish runs in every branch, so this screen leaves the back stack even when nothing was
		// started, and the reverse slide animation is applied to that exit.
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	/**
	 * The positive button performs the full quit through processThread and the negative button the
	 * background-run quit through processBackRunThread; both then finish the activity, and there
	 * is no cancel button.
	 */
	public void showQuitOrBackRunDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.all_decided_to_quit));
		builder.setTitle(getString(R.string.all_prompt));
		builder.setPositiveButton(getString(R.string.all_decided_to_quitall),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						processThread();
						MaSettingEavsActivity.this.finish();
					}
				});
		builder.setNegativeButton(getString(R.string.all_decided_to_backrun),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						processBackRunThread();
						MaSettingEavsActivity.this.finish();
					}
				});
		builder.create().show();
	}

}
