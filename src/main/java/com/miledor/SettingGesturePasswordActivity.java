/*
 * Gesture lock screen in front of the settings grid. When SharedPreferences "PWD" holds no
 * PWD_NUM, GestureLockViewGroup records a new pattern, and onSavePwd stores it as a string of
 * digits. Otherwise strToNum turns the stored string back into the answer array. A match, or a
 * save followed by a one-second delay, opens MainGridViewSettingActivity with the same IT_DID
 * extra and closes this screen.
 */
package com.miledor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.custom.GestureLockViewGroup;

import java.util.regex.Pattern;

/**
 * 主程序设置密码登陆界面
 * 
 */
public class SettingGesturePasswordActivity extends MaBaseActivity {
	private TextView m_tips;
	/**
	 * 手势锁屏
	 */
	private GestureLockViewGroup mGestureLockViewGroup;

	/**
	 * 密码存储
	 */
	private SharedPreferences m_spSave;
	private SharedPreferences.Editor m_editor;
	/**
	 * Stored gesture as decimal digits, empty when none has been saved.
	 */
	private String m_strPsw;// 密钥

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_pwd_gesture);
		m_tips = (TextView) findViewById(R.id.tv_tips);
		m_spSave = getSharedPreferences("PWD", Context.MODE_PRIVATE);
		m_editor = m_spSave.edit();
		// 获取上次关闭时存储的密码锁屏数据
		m_strPsw = m_spSave.getString("PWD_NUM", "");
		mGestureLockViewGroup = (GestureLockViewGroup) findViewById(R.id.id_gestureLockViewGroup);
		// 设置手势解锁的用户第一次设置
		if (m_strPsw.equals("")) {
			m_tips.setText(getString(R.string.setting_title_gesture_first));
			mGestureLockViewGroup.setFirstAnswer();
		} else {// 非第一次设置密码解锁
			m_tips.setText(getString(R.string.setting_title_gesture_draw));
			mGestureLockViewGroup.setAnswer(strToNum(m_strPsw));
		}

		mGestureLockViewGroup.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {
			@Override
			public void onInputPwd(int status) {
				if (status == 1)// 第二次输入密钥验证
				{
					m_tips.setText(getString(R.string.setting_title_gesture_second));
				} else if (status == 2)// 设置的密码错误重置锁屏模块
				{
					m_tips.setText(getString(R.string.setting_title_gesture_setpwd_err));
				}
			}

			@Override
			public void onUnmatchedExceedBoundary() {
				// When mismatches pass the view's limit, 5 is passed back to the view.
				mGestureLockViewGroup.setUnMatchExceedBoundary(5);
			}

			@Override
			public void onGestureEvent(boolean matched) {
				if (matched)// 登陆成功
				{
					Intent intent = new Intent();
					intent.setClass(SettingGesturePasswordActivity.this, MainGridViewSettingActivity.class);
					intent.putExtra("IT_DID", getIntent().getStringExtra("IT_DID"));
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					finish();
				} else// 登陆失败
				{
					m_tips.setText(getString(R.string.setting_title_gesture_err));
				}
			}

			@Override
			public void onBlockSelected(int cId) {

			}

			// 设置密码字符串保存
			@Override
			public void onSavePwd(int[] pwd) {
				StringBuilder strBuilder = new StringBuilder();
				// Each value is appended in decimal, so {0,4,8} becomes "048"; strToNum reads one
				// char per value, so this round-trips only while every value is a single digit.
				for (int i = 0; i < pwd.length; i++) {
					strBuilder.append(pwd[i]);
				}
				String str = strBuilder.toString();

				m_editor.putString("PWD_NUM", str);
				// commit writes synchronously, so the pattern is stored before the screen moves
				// on.
				m_editor.commit();
				m_tips.setText(getString(R.string.setting_title_gesture_setpwd_success));
				// The one-second delay keeps the success tip visible before leaving.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent();
						intent.setClass(SettingGesturePasswordActivity.this, MainGridViewSettingActivity.class);
						intent.putExtra("IT_DID", getIntent().getStringExtra("IT_DID"));
						startActivity(intent);
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
						finish();
					}
				}, 1000);
			}
		});

		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});

	}

	/**
	 * 将一串字符串转成int数组
	 * 
	 * @param inputStr
	 * @return
	 */
	public int[] strToNum(String inputStr) {
		// Returns null when any char is not a digit; otherwise "048" gives {0,4,8}.
		Pattern pattern = Pattern.compile("[0-9]*");
		int[] out = null;
		// 判断是否全为数字
		if (pattern.matcher(inputStr).matches()) {
			char[] ch = inputStr.toCharArray();
			out = new int[ch.length];
			for (int i = 0; i < ch.length; i++) {
				// Subtracting '0' turns each digit char into its value.
				out[i] = ch[i] - '0';
			}
			return out;
		} else
			return out;
	}

}
