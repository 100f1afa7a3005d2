package com.android;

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
 * 自定义对话框: a title, a message or a content view, and up to two buttons, built through
 * {@link Builder} in the manner of AlertDialog.Builder. A button shows only when a listener was
 * given for it. Clicking a button does not close the dialog by itself: the listener gets the dialog
 * and dismisses or cancels it.
 */
public class MaCustomDialog extends Dialog {

	public MaCustomDialog(Context context, int s32Theme) {
		super(context, s32Theme);
	}

	public static class Builder {
		private Context m_context;
		private String m_strTitle;
		private String m_strMessage;
		private View m_viewContent;
		private String m_strPositive;
		private String m_strNegative;
		private DialogInterface.OnClickListener m_positiveListener;
		private DialogInterface.OnClickListener m_negativeListener;

		public Builder(Context context) {
			m_context = context;
		}

		public Builder setTitle(int s32TitleId) {
			m_strTitle = m_context.getString(s32TitleId);
			return this;
		}

		public Builder setMessage(String strMessage) {
			m_strMessage = strMessage;
			return this;
		}

		/**
		 * 设置内容视图, shown under the message
		 */
		public Builder setView(View view) {
			m_viewContent = view;
			return this;
		}

		public Builder setPositiveButton(int s32TextId, DialogInterface.OnClickListener listener) {
			m_strPositive = m_context.getString(s32TextId);
			m_positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int s32TextId, DialogInterface.OnClickListener listener) {
			m_strNegative = m_context.getString(s32TextId);
			m_negativeListener = listener;
			return this;
		}

		/**
		 * Builds the dialog from what was set so far. The positive button sits on the left and the
		 * negative one on the right.
		 */
		public MaCustomDialog create() {
			final MaCustomDialog dialog = new MaCustomDialog(m_context, R.style.DialogBase);
			View layout = LayoutInflater.from(m_context).inflate(R.layout.ma_custom_dialog, null);

			TextView tvTitle = (TextView) layout.findViewById(R.id.tv_custom_dialog_title);
			if (m_strTitle != null) {
				tvTitle.setText(m_strTitle);
			} else {
				tvTitle.setVisibility(View.GONE);
			}

			TextView tvMessage = (TextView) layout.findViewById(R.id.tv_custom_dialog_message);
			if (m_strMessage != null) {
				tvMessage.setText(m_strMessage);
			} else {
				tvMessage.setVisibility(View.GONE);
			}

			if (m_viewContent != null) {
				LinearLayout layoutContent = (LinearLayout) layout.findViewById(R.id.layout_custom_dialog_content);
				layoutContent.addView(m_viewContent, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}

			initButton((Button) layout.findViewById(R.id.btn_custom_dialog_positive), dialog,
					m_strPositive, m_positiveListener, DialogInterface.BUTTON_POSITIVE);
			initButton((Button) layout.findViewById(R.id.btn_custom_dialog_negative), dialog,
					m_strNegative, m_negativeListener, DialogInterface.BUTTON_NEGATIVE);

			dialog.setContentView(layout);
			return dialog;
		}

		private void initButton(Button button, final MaCustomDialog dialog, String strText,
				final DialogInterface.OnClickListener listener, final int s32Which) {
			if (listener == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(strText);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(dialog, s32Which);
				}
			});
		}
	}
}
