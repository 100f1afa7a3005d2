/*
 * Lets the user view and edit one scene's timer: the time of day, the repeat weekdays and an
 * enable switch. onCreate builds the views and immediately asks the device for the scene's current
 * timer through NetManageAll. The reply comes back to m_handler, which fills the fields and
 * labels. A dialog edits the time and weekdays on a working copy, and Save sends everything as one
 * EditScenceTimer request. A successful save returns RESULT_OK to the caller. Weekdays are kept as
 * a seven-bit mask, and the time is kept as minutes since midnight.
 */
package com.control;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.LoadingDialog;
import com.android.SlipButton;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.struct.StructDocument;
import com.tech.util.StringUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;
import com.util.WheelUtil;

import java.util.Calendar;
import java.util.HashMap;

public class MaSceneSetTimerActivity extends MaBaseActivity {

	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();

	private WheelUtil m_wheelUtil;

	private Dialog m_winDialog;
	/**
	 * Device ID that every GetScenceTimer and EditScenceTimer request is addressed to.
	 */
	private String m_strDid;
	private int mActivityType;
	private int mSceneNum;
	private String mSceneName;
	private int mSceneType;
	private int mSceneCtrlType;
	private TextView mTextHour;
	private int mHour = 0;
	private int mMin = 0;
	private TextView mTextTimer;
	private SlipButton mEnableTimer;
	private String mTimerHourMin;
	/**
	 * Working weekday mask, changed by taps in the dialog; bit 0 maps to iv_num1 and bit 6 maps to
	 * iv_num7.
	 */
	private int m_loopVal;// 循环的天数
	/**
	 * Confirmed weekday mask, which is the only one that Save sends; it changes only on a device
	 * reply or the dialog's OK button.
	 */
	private int m_loopValOk;// 循环的天数
	private String[] mEditScenceTimerLabel;// 设置命令请求的label
	/**
	 * Shared request map, cleared before each request so labels from the previous request are not
	 * sent.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	private LoadingDialog m_dialogWait = null;
	private Context m_context;

	private View m_ivNum1;
	private View m_ivNum2;
	private View m_ivNum3;
	private View m_ivNum4;
	private View m_ivNum5;
	private View m_ivNum6;
	private View m_ivNum7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;
		// In the multi-device build the caller must pass IT_DID; otherwise the logged-in device is
		// used.
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV)
			m_strDid = getIntent().getStringExtra("IT_DID");
		else
			m_strDid = MaApplication.getLoginDid();

		setContentView(R.layout.activity_scene_timer);
		m_loopValOk = 0;

		Intent it = getIntent();
		mActivityType = it.getIntExtra("ACTIVITY_TYPE", 0);
		mSceneNum = it.getIntExtra("SCENE_NUM", 0);
		mSceneName = it.getStringExtra("SCENE_NAME");
		mSceneType = it.getIntExtra("SCENE_TYPE", 0);
		mSceneCtrlType = it.getIntExtra("SCENE_CONTROL_TYPE", 0);

		// The order matters: initData writes to mTextHour, and getSceneTimer shows m_dialogWait,
		// and initView creates both of them.
		initView();
		initData();
		getSceneTimer();
	}

	private void initView() {
		ViewUtil.setViewListener(this, R.id.btn_save, m_listener);
		ViewUtil.setViewListener(this, R.id.btn_back, m_listener);
		ViewUtil.setViewListener(this, R.id.layout_edit_timer, m_listener);
		mTextHour = (TextView) findViewById(R.id.tv_hour);
		mTextTimer = (TextView) findViewById(R.id.tv_timer);
		mEnableTimer = (SlipButton) findViewById(R.id.sbtn_enable);
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
	}

	private void initData() {
		m_loopValOk = 0;
		mEditScenceTimerLabel = getResources().getStringArray(R.array.EditScenceTimerLabel);
		// The time is sent as minutes since midnight after the '|'; for example, 01:30 gives
		// "S32,0,2147483647|90".
		mTimerHourMin = String.format("S32,0,2147483647|%s", mHour * 60 + mMin);
		mTextHour.setText(String.format("%02d:%02d", mHour, mMin));
	}

	/**
	 * 获取定时信息
	 */
	private void getSceneTimer() {
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			// Only the scene number is sent, so the reply is expected to carry this scene's Time,
			// WorkDay and EnTimer.
			m_editMapLabel.put("ScenceNo", "S32,0,255|" + mSceneNum);
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home",
					"GetScenceTimer", m_editMapLabel, new String[] { "ScenceNo" });
			// The handler dismisses this dialog when any labelled reply arrives.
			m_dialogWait.show();
		}
	}

	/**
	 * 处理获取到的定时信息
	 * 
	 * @param stDocument
	 */
	private void processGetSceneTimer(StructDocument stDocument) {
		HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
		// A reply is used only when its Err result is "00" and, below, when its ScenceNo matches
		// this scene; any other reply is ignored silently.
		if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null
				&& XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
			// ScenceNo
			if (mapLabel.containsKey("ScenceNo") && mapLabel.get("ScenceNo") != null) {
				int sceNo = XmlDevice.getStringIntValue(mapLabel.get("ScenceNo"));
				if (sceNo == mSceneNum) {
					// Time//S32,0,2147483647|0
					if (mapLabel.containsKey("Time") && mapLabel.get("Time") != null) {

						String strResult = XmlDevice.getStrResult(mapLabel.get("Time"));
						int valTime = 0;
						try {
							// If Time is not an integer, the method returns here, so WorkDay and
							// EnTimer in the same reply are also left unapplied.
							valTime = Integer.parseInt(strResult);
						} catch (Exception e) {
							return;
						}
						// For example, 90 minutes gives mHour = 1 and mMin = 90 - 60 = 30, shown
						// as "01:30".
						mHour = valTime / 60;
						mMin = valTime - mHour * 60;
						// The raw typed Time string is kept, so a Save without opening the dialog
						// sends the device's own value back unchanged.
						mTimerHourMin = mapLabel.get("Time");
						mTextHour.setText(String.format("%02d:%02d", mHour, mMin));
					}
					if (mapLabel.containsKey("WorkDay") && mapLabel.get("WorkDay") != null) {
						String dayXml = mapLabel.get("WorkDay");
						m_loopValOk = StringUtil.putXmlToInteger(dayXml);
						// Both masks are synced, so the dialog opens with the device's weekdays.
						m_loopVal = m_loopValOk;
						mTextTimer.setText(StringUtil.getWeekDaysString(m_loopValOk));
					}
					// EnTimer//BOL|F
					if (mapLabel.containsKey("EnTimer") && mapLabel.get("EnTimer") != null) {
						String val = XmlDevice.getStrResult(mapLabel.get("EnTimer"));
						// Any EnTimer result other than "T", including a missing result, unchecks
						// the switch.
						if (val != null && val.equals("T")) {// true
							mEnableTimer.setCheck(true);
						} else {// false
							mEnableTimer.setCheck(false);
						}
					}
				}
			}
		}
	}

	/**
	 * 保存设置定时信息
	 */
	private void saveEditTimer() {
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			m_editMapLabel.put("ScenceNo", "S32,0,255|" + mSceneNum);
			// The switch state is read at save time and is not cached when the dialog closes.
			if (mEnableTimer.isSelect())
				m_editMapLabel.put("EnTimer", "BOL|T");
			else
				m_editMapLabel.put("EnTimer", "BOL|F");

			m_editMapLabel.put("Time", mTimerHourMin);
			// Only the confirmed mask is encoded, as seven bits; unconfirmed taps in the dialog
			// are not saved.
			m_editMapLabel.put("WorkDay", StringUtil.putXmlBitData(m_loopValOk, 7));
			String workMode = null;
			// WorkMode is 1 when at least one weekday is selected and 0 when the mask is empty.
			if (m_loopValOk > 0)
				workMode = "S32,0,1|1";
			else
				workMode = "S32,0,1|0";
			m_editMapLabel.put("WorkMode", workMode);
			Calendar calendarDev = Calendar.getInstance();
			// The phone's current local date and time are attached, with seconds always fixed at
			// 00 and the month shifted from zero-based to one-based.
			String date = String.format("DTA,19|%04d.%02d.%02d.%02d.%02d.%02d", calendarDev.get(Calendar.YEAR),
					calendarDev.getTime().getMonth() + 1, calendarDev.get(Calendar.DAY_OF_MONTH),
					calendarDev.get(Calendar.HOUR_OF_DAY), calendarDev.getTime().getMinutes(), 0);
			m_editMapLabel.put("DateTime", date);
			// The labels are sent in the order given by the EditScenceTimerLabel string array.
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home",
					"EditScenceTimer", m_editMapLabel, mEditScenceTimerLabel);
			m_dialogWait.show();
		}
	}

	/**
	 * 显示选择定时时间框
	 */
	private void showTimerDialog() {
		View view = getLayoutInflater().inflate(R.layout.dialog_select_timer, null);
		m_ivNum1 = ViewUtil.setViewListener(view, R.id.iv_num1, m_listener);
		m_ivNum2 = ViewUtil.setViewListener(view, R.id.iv_num2, m_listener);
		m_ivNum3 = ViewUtil.setViewListener(view, R.id.iv_num3, m_listener);
		m_ivNum4 = ViewUtil.setViewListener(view, R.id.iv_num4, m_listener);
		m_ivNum5 = ViewUtil.setViewListener(view, R.id.iv_num5, m_listener);
		m_ivNum6 = ViewUtil.setViewListener(view, R.id.iv_num6, m_listener);
		m_ivNum7 = ViewUtil.setViewListener(view, R.id.iv_num7, m_listener);
		// 初始化时间控件
		int delaySecond = 0;
		int m_hour = delaySecond / 3600;
		int m_minute = delaySecond / 60;
		int m_second = delaySecond + 0;
		// 丢弃上次取消时未确认的选择
		m_loopVal = m_loopValOk;
		// This must run after the seven m_ivNum fields are assigned above, because it casts and
		// updates each of them as an ImageView.
		initWeekdayLoop(m_loopValOk);
		m_wheelUtil = new WheelUtil(view);
		// The wheels are seeded with the confirmed time, which is either the device's time or the
		// last time accepted with OK.
		m_wheelUtil.setCurrentHour(mHour);
		m_wheelUtil.setCurrentMinute(mMin);
		m_wheelUtil.initHourMinute();
		m_wheelUtil.setMode(1);
		m_wheelUtil.setVisibleItems(3);
		m_wheelUtil.setTimeLabel(getString(R.string.all_hour), getString(R.string.all_miniture),
				getString(R.string.all_second));

		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_winDialog.dismiss();
				mHour = m_wheelUtil.gethours();
				mMin = m_wheelUtil.getmins();
				// The minutes value is rebuilt in the same format as initData; nothing is sent to
				// the device until Save is pressed.
				mTimerHourMin = String.format("S32,0,2147483647|%s", mHour * 60 + mMin);
				// The dialog's tapped weekdays are committed here; this is the only place where
				// the dialog updates the confirmed mask.
				m_loopValOk = m_loopVal;
				mTextHour.setText(String.format("%02d:%02d", mHour, mMin));
				mTextTimer.setText(StringUtil.getWeekDaysString(m_loopValOk));
			}
		});
		Button btn_no = (Button) view.findViewById(R.id.btn_no);
		btn_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel leaves mHour, mMin and m_loopValOk untouched.
				m_winDialog.dismiss();
			}
		});
		m_winDialog = new Dialog(this, R.style.myDialogTheme);
		m_winDialog.setContentView(view);
		m_winDialog.show();
	}

	/**
	 * 初始化循环周
	 * 
	 * @param loopNum
	 */
	private void initWeekdayLoop(int loopNum) {
		// Each of the seven bits picks the selected or plain image for its day view; for example,
		// mask 0x05 highlights iv_num1 and iv_num3.
		if ((loopNum & 0x01) == 0x01) {
			((ImageView) m_ivNum1).setImageResource(R.drawable.num1_sel);
		} else {
			((ImageView) m_ivNum1).setImageResource(R.drawable.num1);
		}
		if ((loopNum & 0x02) == 0x02) {
			((ImageView) m_ivNum2).setImageResource(R.drawable.num2_sel);
		} else {
			((ImageView) m_ivNum2).setImageResource(R.drawable.num2);
		}
		if ((loopNum & 0x04) == 0x04) {
			((ImageView) m_ivNum3).setImageResource(R.drawable.num3_sel);
		} else {
			((ImageView) m_ivNum3).setImageResource(R.drawable.num3);
		}
		if ((loopNum & 0x08) == 0x08) {
			((ImageView) m_ivNum4).setImageResource(R.drawable.num4_sel);
		} else {
			((ImageView) m_ivNum4).setImageResource(R.drawable.num4);
		}
		if ((loopNum & 0x10) == 0x10) {
			((ImageView) m_ivNum5).setImageResource(R.drawable.num5_sel);
		} else {
			((ImageView) m_ivNum5).setImageResource(R.drawable.num5);
		}
		if ((loopNum & 0x20) == 0x20) {
			((ImageView) m_ivNum6).setImageResource(R.drawable.num6_sel);
		} else {
			((ImageView) m_ivNum6).setImageResource(R.drawable.num6);
		}
		if ((loopNum & 0x40) == 0x40) {
			((ImageView) m_ivNum7).setImageResource(R.drawable.num7_sel);
		} else {
			((ImageView) m_ivNum7).setImageResource(R.drawable.num7);
		}
	}

	/**
	 * 返回上一个Activity
	 */
	private void backToPreActivity() {
		// Setting the flag first makes m_handler ignore any reply that arrives after the activity
		// starts finishing.
		m_bIsActivityFinished = true;
		Intent it = new Intent();
		setResult(RESULT_OK, it);
		finish();
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			// Once the activity is finishing, every message is dropped, so no late reply can touch
			// views or start a second finish.
			if (!m_bIsActivityFinished)
				switch (msg.what) {

				case 4660:// 设备返回的数据
					StructDocument stDocument = (StructDocument) msg.obj;
					if (stDocument.getLabel() != null) {
						// The wait dialog is closed for any labelled reply, whether the reply
						// succeeded or failed.
						if (m_dialogWait != null)
							m_dialogWait.dismiss();
						if (stDocument.getLabel().equals("GetScenceTimer")) {
							processGetSceneTimer(stDocument);
						} else if (stDocument.getLabel().equals("EditScenceTimer")) {
							HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
							if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null
									&& XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
								UiUtil.showToastTips(R.string.all_ctrl_success);
								// The activity closes only on a successful save; a failed save
								// keeps the screen open so the user can retry.
								backToPreActivity();
							} else {
								UiUtil.showToastTips(R.string.all_ctrl_fail);
							}
						}
					}
					break;
				default:
					break;
				}
			// Returning false leaves the message unconsumed by this callback.
			return false;
		}
	});

	/**
	 * 各控件的点击事件
	 */
	View.OnClickListener m_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent it = new Intent();
			switch (v.getId()) {
			case R.id.btn_back:
				// Before finishing, null is passed to registerHandler, and the finished flag is
				// set so replies still in flight are ignored.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.btn_save:// 保存定时
				saveEditTimer();
				break;
			case R.id.layout_edit_timer:// 定时
				showTimerDialog();
				break;
			case R.id.iv_num1:
				// A tap toggles one bit of the working mask and its image; for example, with mask
				// 0x05, tapping iv_num1 gives 0x05 & 0x7E = 0x04.
				if ((m_loopVal & 0x01) == 1) {
					((ImageView) m_ivNum1).setImageResource(R.drawable.num1);
					// Each clear mask is 0x7F without the day's bit, so the result also stays
					// within seven bits.
					m_loopVal &= 0x7E;
				} else {
					((ImageView) m_ivNum1).setImageResource(R.drawable.num1_sel);
					m_loopVal |= 0x01;
				}
				break;
			case R.id.iv_num2:
				if ((m_loopVal & 0x02) == 2) {
					((ImageView) m_ivNum2).setImageResource(R.drawable.num2);
					m_loopVal &= 0x7D;
				} else {
					((ImageView) m_ivNum2).setImageResource(R.drawable.num2_sel);
					m_loopVal |= 0x02;
				}
				break;
			case R.id.iv_num3:
				if ((m_loopVal & 0x04) == 4) {
					((ImageView) m_ivNum3).setImageResource(R.drawable.num3);
					m_loopVal &= 0x7B;
				} else {
					((ImageView) m_ivNum3).setImageResource(R.drawable.num3_sel);
					m_loopVal |= 0x04;
				}
				break;
			case R.id.iv_num4:
				if ((m_loopVal & 0x08) == 8) {
					((ImageView) m_ivNum4).setImageResource(R.drawable.num4);
					m_loopVal &= 0x77;
				} else {
					((ImageView) m_ivNum4).setImageResource(R.drawable.num4_sel);
					m_loopVal |= 0x08;
				}
				break;
			case R.id.iv_num5:
				if ((m_loopVal & 0x10) == 16) {
					((ImageView) m_ivNum5).setImageResource(R.drawable.num5);
					m_loopVal &= 0x6F;
				} else {
					((ImageView) m_ivNum5).setImageResource(R.drawable.num5_sel);
					m_loopVal |= 0x10;
				}
				break;
			case R.id.iv_num6:
				if ((m_loopVal & 0x20) == 32) {
					((ImageView) m_ivNum6).setImageResource(R.drawable.num6);
					m_loopVal &= 0x5F;
				} else {
					((ImageView) m_ivNum6).setImageResource(R.drawable.num6_sel);
					m_loopVal |= 0x20;
				}
				break;
			case R.id.iv_num7:
				if ((m_loopVal & 0x40) == 64) {
					((ImageView) m_ivNum7).setImageResource(R.drawable.num7);
					// 0x3F clears bit 6, the last day bit, and keeps bits 0 to 5.
					m_loopVal &= 0x3F;
				} else {
					((ImageView) m_ivNum7).setImageResource(R.drawable.num7_sel);
					m_loopVal |= 0x40;
				}
				break;
			default:
				break;
			}
		}
	};

}
