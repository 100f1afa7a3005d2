/*
 * AlertDialog subclass that only adds a constructor taking a theme.
 */
package com.tech.custom;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 自定义样式的AlertDialog
 */
public class CustomAlertDialog extends AlertDialog
{
	public CustomAlertDialog(Context context, int theme)
	{
		super(context, theme);
	}
}
