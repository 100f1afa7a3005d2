/*
 * A single text field editor that checks the entered text against a rule code chosen by the
 * caller, then returns it. onCreate reads the title, list position, input type, current text,
 * hint, length bounds, numeric bounds and rule code from the Intent and configures the EditText.
 * Save hides the keyboard and reads the text. It then validates by rule code, and on failure it
 * shows a toast and stays open. On success it returns POSITION, CONTENT and EDIT_TYPE 1.
 * isRegNumLen serves rules 2 and 3 and reads the length bounds from fields rather than parameters.
 */
package com.miledor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;

/********************************************************************************
 * 类名称: SimpleEditActivity
 * 功   能：简单文本输入框页面
 *  
 ********************************************************************************/
public class SimpleEditActivity extends MaBaseActivity {
	private String m_tile;
	private int m_position;
	private int m_txtInputType;
	private String m_content;
	private EditText m_edt;
	private String m_hint;
	/**
	 * Length bounds for rules 2 and 3, the numeric range for rule 4, and the rule code itself (0
	 * when absent, meaning no check).
	 */
	private int m_txtInputMaxLen, m_txtInputMinLen, m_maxNum, m_minNum, m_inputRegType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_edit_para);

		Intent intent = getIntent();
		m_tile = intent.getStringExtra("TITLE");
		m_position = intent.getIntExtra("POSITION", 0);
		m_txtInputType = intent.getIntExtra("INPUTTYPE", 0);
		m_content = intent.getStringExtra("TXTCONTENT");
		m_hint = intent.getStringExtra("HINT");
		m_txtInputMaxLen = intent.getIntExtra("INPUT_MAX_LEN", 0);
		m_txtInputMinLen = intent.getIntExtra("INPUT_MIN_LEN", 0);
		m_maxNum = intent.getIntExtra("NUM_MAX", 0);
		m_minNum = intent.getIntExtra("NUM_MIN", 0);
		m_inputRegType = intent.getIntExtra("INPUT_REG_TYPE", 0);
		TextView tv_head_title = (TextView) findViewById(R.id.tv_title);
		tv_head_title.setText(m_tile);

		m_edt = (EditText) findViewById(R.id.edt_content);

		// The input type and the max-length filter are applied only when a nonzero input type is
		// supplied; a max length without an input type is not enforced while typing.
		if (m_txtInputType != 0) {
			m_edt.setInputType(m_txtInputType);

			// 限制最大长度
			if (m_txtInputMaxLen > 0) {
				m_edt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(m_txtInputMaxLen) });
			}

		}

		// 设置提示
		if (m_content != null && m_hint != null && m_content.equals("") && !m_hint.equals("")) {
			m_edt.setHint(m_hint);
		}

		m_edt.setText(m_content);

		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Focus is taken before the keyboard is hidden using the clicked button's window
				// token.
				m_edt.setFocusable(true);
				m_edt.setFocusableInTouchMode(true);
				m_edt.requestFocus();
				m_edt.requestFocusFromTouch();
				InputMethodManager imm = (InputMethodManager) SimpleEditActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				m_content = m_edt.getText().toString();

				m_edt.clearFocus();

				if (m_inputRegType == 1) {
					// Rule 1 accepts only a dotted IPv4 address as judged by Apache's
					// InetAddressUtils.
					if (!(InetAddressUtils.isIPv4Address(m_content))) {
						Toast.makeText(SimpleEditActivity.this, getString(R.string.all_set_format_err), Toast.LENGTH_SHORT).show();
						return;
					}

				} else if (m_inputRegType == 2) {// 可为空，否则按长度范围校验
					// Rule 2 lets an empty field through; otherwise the text must be all digits
					// with a length inside the min/max bounds.
					if (!(m_content.length() == 0) && !isRegNumLen(m_content)) {
						Toast.makeText(SimpleEditActivity.this, getString(R.string.all_set_format_err), Toast.LENGTH_SHORT).show();
						return;
					}
				} else if (m_inputRegType == 3) {// 固定长度
					// Rule 3 copies max into min so isRegNumLen demands an exact length; e.g. max
					// 6 accepts only six digits. The overwrite stays in the field for later saves.
					m_txtInputMinLen = m_txtInputMaxLen;
					if (!isRegNumLen(m_content)) {
						Toast.makeText(SimpleEditActivity.this, getString(R.string.all_set_format_err), Toast.LENGTH_SHORT).show();
						return;
					}
				} else if (m_inputRegType == 4) {

					// Rule 4 delegates the range check to StringUtil.isRegNumVal, and the toast
					// appends the range, e.g. " 1~100".
					if (!StringUtil.isRegNumVal(m_content, m_minNum, m_maxNum)) {
						Toast.makeText(SimpleEditActivity.this,
								getString(R.string.all_number_range_err) + " " + m_minNum + "~" + m_maxNum, Toast.LENGTH_SHORT).show();
						return;
					}

				}

				// Reached for any rule code other than 1–4 without validation, or after a check
				// passed.
				Intent intent = new Intent();
				intent.putExtra("POSITION", m_position);
				intent.putExtra("CONTENT", m_content);
				intent.putExtra("EDIT_TYPE", 1);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * @return 判断长度是否符合要求
	 */
	public boolean isRegNumLen(String inputStr) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNumber = pattern.matcher(inputStr);
		if (isNumber.matches()) {
			if ((inputStr.length() >= m_txtInputMinLen) && (inputStr.length() <= m_txtInputMaxLen)) {
				return true;
			} else {
				return false;
			}

		} else {
			return false;
		}
	}

}
