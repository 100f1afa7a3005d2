/*
 * Dialog in the loading style that shows one string resource over a layout whose background is
 * made partly transparent.
 */
package com.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlalia.R;

public class TalkBackDialog extends Dialog {
	private TextView m_tvText;
	private int m_s32TextId;
	
	public TalkBackDialog(Context context) {
		super(context, R.style.loadingDialogStyle);
	}
	
	private TalkBackDialog(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * The id is read only in onCreate, so it must be set before the dialog is first shown.
	 */
	public void setText(int s32) {
		m_s32TextId = s32;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_talkback);
		m_tvText = (TextView) findViewById(R.id.tv_text);
		
		m_tvText.setText(m_s32TextId);
		
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.LinearLayout);
		// 210 of 255 leaves the background about 82 percent opaque.
		linearLayout.getBackground().setAlpha(210);
	}
}
