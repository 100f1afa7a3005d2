/*
 * Builds a settings screen with a fixed set of rows, with no hiding by device or version, and
 * sends row taps to the log, network, alarm panel, infrared and IPC one-key configuration screens.
 * onCreate wires one shared click listener for the back button and the rows and shows the version
 * name. The quit row always opens a two-way dialog: one choice cancels the notification and ends
 * the process, the other clears the stored created flag and index context on a pool thread and
 * then ends the process. backToActivity picks an index screen from m_s32DevType and the version
 * type.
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

import com.miledor.SettingDeviceWifiActivity;
import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.miviza.SettingPanelActivity;
import com.tech.util.ViewUtil;

public class MaSettingKeroaActivity extends MaBaseActivity {

	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	/** 设备类型 */
	private int m_s32DevType;
	private LoadingDialog m_dialogWait = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_setting_korea);
		Log.d(TAG, "onCreate()");

		m_dialogWait = new LoadingDialog(MaSettingKeroaActivity.this);
		m_dialogWait.setText(getString(R.string.all_please_wait));

		// A view reacts to taps only if it is registered here and also has a case in
		// m_clickListener.
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_clickListener);
		ViewUtil.setViewListener(this, R.id.layout_alarmLog, m_clickListener);
		ViewUtil.setViewListener(this, R.id.layout_net, m_clickListener);
		ViewUtil.setViewListener(this, R.id.layout_alarm, m_clickListener);
		ViewUtil.setViewListener(this, R.id.layout_version, m_clickListener);
		ViewUtil.setViewListener(this, R.id.layout_quit, m_clickListener);
		ViewUtil.setViewListener(this, R.id.layout_infraredSetting, m_clickListener);
		ViewUtil.setViewListener(this, R.id.layout_ipcOneKeyConfig, m_clickListener);

		TextView tvVersion = (TextView) findViewById(R.id.tv_version);
		// ---get the package info---
		PackageManager pm = getPackageManager();
		try {
			// The package is looked up by the name from MaApplication.getPreferencesName(); if it
			// is not found, the stack trace is printed and tv_version keeps its layout text.
			PackageInfo pi = pm.getPackageInfo(MaApplication.getPreferencesName(), 0);
			tvVersion.setText(pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	View.OnClickListener m_clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				backToActivity();
				break;
			case R.id.layout_alarmLog:
				Intent intentLog = new Intent(MaSettingKeroaActivity.this, MaLogMainTabActivity.class);
				// LOG_TYPE travels as an int extra, so the receiving activity must read it as an
				// int.
				intentLog.putExtra("LOG_TYPE", 1);
				startActivity(intentLog);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			case R.id.layout_net:
				// The network row always opens MaSettingNetActivity, with no device-type branch.
				Intent intentNet = new Intent(MaSettingKeroaActivity.this, MaSettingNetActivity.class);
				startActivity(intentNet);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			case R.id.layout_wifi:
				Intent intentWifi = new Intent(MaSettingKeroaActivity.this, SettingDeviceWifiActivity.class);
				startActivity(intentWifi);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			case R.id.layout_alarm:
				Intent intentAlarm = new Intent(MaSettingKeroaActivity.this, SettingPanelActivity.class);
				startActivity(intentAlarm);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			case R.id.layout_quit:
				// Quit always offers both a full quit and a background run, with no device or
				// version check.
				showQuitOrBackRunDialog();
				break;
			case R.id.layout_infraredSetting:
				Intent kent = new Intent(MaSettingKeroaActivity.this, MaInfraredSettingActivity.class);
				startActivity(kent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			case R.id.layout_ipcOneKeyConfig:
				Intent intent = new Intent(MaSettingKeroaActivity.this, MaIpcOneKeyConfigActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Confirming dismisses the dialog, runs processThread and finishes the activity, while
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
				// finish() still runs before the exit, because System.exit sits in onPostExecute,
				// which the main thread reaches only after this callback returns.
				processThread();
				MaSettingKeroaActivity.this.finish();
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

	@SuppressLint("NewApi")
	public void processThread() {
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(32768);
		MaApplication.saveIsAppCreated(MaApplication.getContext(), "false");

		MaApplication.setIndexActivityContext(null);
		// The task exists only to defer System.exit to the main thread; the explicit
		// THREAD_POOL_EXECUTOR, which needs API level 11, avoids waiting behind the serial
		// executor.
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
		// Only an unrepeated back press navigates, and returning false leaves the event
		// unconsumed.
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
		// For type 0, the Korea version goes to MaIndexVideoActivity, the RSD version starts
		// nothing, and others go to MaIndexActivity; any other type goes to MaIndexActivity.
		if (m_s32DevType == 0) {
			if (MaApplication.getVersionType() == MaApplication.VERSION_KOREA) {
				intent.setClass(MaSettingKeroaActivity.this, MaIndexVideoActivity.class);
				startActivity(intent);
			} else if (MaApplication.getVersionType() == MaApplication.VERSION_RSD) {
			} else {
				intent.setClass(MaSettingKeroaActivity.this, MaIndexActivity.class);
				startActivity(intent);
			}
		} else {
			intent.setClass(MaSettingKeroaActivity.this, MaIndexActivity.class);
			startActivity(intent);
		}
		// This screen finishes in every branch, and the left-in/right-out slide is applied to its
		// exit.
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	/**
	 * Both buttons finish the activity after quitting: the positive one through processThread, the
	 * negative one through processBackRunThread.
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
						MaSettingKeroaActivity.this.finish();
					}
				});
		builder.setNegativeButton(getString(R.string.all_decided_to_backrun),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						processBackRunThread();
						MaSettingKeroaActivity.this.finish();
					}
				});
		builder.create().show();
	}

}
