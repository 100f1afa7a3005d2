/*
 * A dialog with a fixed style that shows the wait layout with a caller-supplied message over a
 * partly transparent background.
 */
package com.android;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlalia.R;

public class LoadingDialog extends Dialog
{
	private TextView	tv_text;
	private String	m_strText;
	
	public LoadingDialog(Context context)
	{
		super(context, R.style.loadingDialogStyle);
	}

	private LoadingDialog(Context context, int theme)
	{
		super(context, theme);
	}

	/**
	 * Only takes effect if called before the dialog is first created, since onCreate copies the
	 * text into the view once.
	 */
	public void setText(String text)
	{
		m_strText = text;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_wait);
		tv_text	= (TextView) findViewById(R.id.tv_text);
		tv_text.setText(m_strText);
		
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.LinearLayout);
		linearLayout.getBackground().setAlpha(210);//设置透明度 0-255 0透明
	
	}
}
