/*
 * Dialog in the loading style that shows either a literal string or a string resource over a
 * partly transparent background.
 */
package com.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlalia.R;

public class TalkToastView extends Dialog {
	private TextView m_tvText;
	private String m_strText;
	private int m_strTextId;

	public TalkToastView(Context context) {
		super(context, R.style.loadingDialogStyle);
	}

	private TalkToastView(Context context, int theme) {
		super(context, theme);
	}

	public void setText(int s32TextId) {
		m_strTextId = s32TextId;
	}

	public void setText(String strText) {
		this.m_strText = strText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_talk);
		m_tvText = (TextView) findViewById(R.id.tv_text);
		// A string from setText(String) takes precedence over a resource id. An id of 0 means none
		// was given and the layout's text stays. Both are read only in onCreate.
		if (m_strText != null) {
			m_tvText.setText(m_strText);
		} else if (m_strTextId != 0) {
			m_tvText.setText(m_strTextId);
		}

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.LinearLayout);
		// Same 210 of 255 background alpha as the talkback dialog.
		linearLayout.getBackground().setAlpha(210);
	}
}
