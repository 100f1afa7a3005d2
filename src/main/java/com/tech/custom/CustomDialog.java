/*
 * The Builder collects texts, listeners and an optional view. create() inflates custom_dialog in
 * the DialogBase style, fills each part that was set and hides each part left null. The buttons
 * are wired to call their listener and then dismiss. create() does not show the dialog; the caller
 * calls show().
 */
package com.tech.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlalia.R;

/**
 * 自定义提示对话框: 标题, 内容, 自定义View, 左右两个按钮 (左: positive, 右: negative)
 */
public class CustomDialog extends Dialog
{
	public CustomDialog(Context context, int theme)
	{
		super(context, theme);
	}

	public static class Builder
	{
		/**
		 * Used both to resolve string resources and to build and inflate the dialog.
		 */
		private Context	m_context;
		private String	m_strTitle;
		private String	m_strMessage;
		/**
		 * Added under layout_dialog_content at full width and wrapped height.
		 */
		private View	m_contentView;
		private String	m_strPositiveText;
		private String	m_strNegativeText;
		/**
		 * May be null; the button then only dismisses the dialog.
		 */
		private DialogInterface.OnClickListener	m_positiveListener;
		private DialogInterface.OnClickListener	m_negativeListener;

		public Builder(Context context)
		{
			m_context = context;
		}

		/**
		 * The resource is read as soon as this is called, so create() only ever sees the string.
		 */
		public Builder setTitle(int s32Title)
		{
			m_strTitle = m_context.getString(s32Title);
			return this;
		}

		public Builder setTitle(String strTitle)
		{
			m_strTitle = strTitle;
			return this;
		}

		public Builder setMessage(String strMessage)
		{
			m_strMessage = strMessage;
			return this;
		}

		public Builder setMessage(int s32Message)
		{
			m_strMessage = m_context.getString(s32Message);
			return this;
		}

		public Builder setView(View view)
		{
			m_contentView = view;
			return this;
		}

		/**
		 * Buttons take only resource ids; there is no String overload.
		 */
		public Builder setPositiveButton(int s32Text, DialogInterface.OnClickListener listener)
		{
			m_strPositiveText = m_context.getString(s32Text);
			m_positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int s32Text, DialogInterface.OnClickListener listener)
		{
			m_strNegativeText = m_context.getString(s32Text);
			m_negativeListener = listener;
			return this;
		}

		public CustomDialog create()
		{
			final CustomDialog dialog = new CustomDialog(m_context, R.style.DialogBase);
			View layout = LayoutInflater.from(m_context).inflate(R.layout.custom_dialog, null);

			TextView tvTitle = (TextView) layout.findViewById(R.id.tv_dialog_title);
			// Only null hides the title; an empty string keeps an empty, visible TextView.
			if (m_strTitle != null)
			{
				tvTitle.setText(m_strTitle);
			}
			else
			{
				tvTitle.setVisibility(View.GONE);
			}

			// The message is hidden or filled the same way as the title.
			TextView tvMessage = (TextView) layout.findViewById(R.id.tv_dialog_message);
			if (m_strMessage != null)
			{
				tvMessage.setText(m_strMessage);
			}
			else
			{
				tvMessage.setVisibility(View.GONE);
			}

			if (m_contentView != null)
			{
				LinearLayout layoutContent = (LinearLayout) layout.findViewById(R.id.layout_dialog_content);
				layoutContent.addView(m_contentView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}

			// A button whose text was never set is hidden in setButton, so a dialog built with
			// neither button has no button to close it.
			setButton(dialog, (Button) layout.findViewById(R.id.btn_dialog_positive), m_strPositiveText,
					m_positiveListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.btn_dialog_negative), m_strNegativeText,
					m_negativeListener, DialogInterface.BUTTON_NEGATIVE);

			// The inflated layout becomes the whole window content, replacing any default dialog
			// frame.
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * 按钮点击: 先交给监听者(带上按钮常量), 再关闭对话框; 没有设置的按钮隐藏
		 */
		private void setButton(final CustomDialog dialog, Button button, String strText,
				final DialogInterface.OnClickListener listener, final int s32Which)
		{
			if (strText == null)
			{
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(strText);
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (listener != null)
					{
						// The listener gets this dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, so
						// one listener can serve both buttons.
						listener.onClick(dialog, s32Which);
					}
					// This runs even without a listener, and after it, so a listener cannot keep
					// the dialog open.
					dialog.dismiss();
				}
			});
		}
	}
}
