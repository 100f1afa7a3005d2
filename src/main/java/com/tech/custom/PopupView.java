/*
 * A LinearLayout that wraps one inflated layout and acts as an in-page menu. It starts gone;
 * show() and dismiss() set the shown flag and the visibility together, then tell the optional
 * listener. Subclasses pass a layout id to the protected constructor and reach the inflated view
 * through getView().
 */
package com.tech.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 页面内弹出的菜单: 加载指定布局, 开始隐藏, show()显示, dismiss()隐藏, 状态变化通知监听者
 */
public class PopupView extends LinearLayout
{
	private View				m_view;
	private boolean				m_bIsShow;
	private onStatusListener	m_statusListener;

	public interface onStatusListener
	{
		public void onShow();

		public void onDismiss();
	}

	public PopupView(Context context, int s32LayoutId)
	{
		super(context);
		init(context, s32LayoutId);
	}

	protected PopupView(Context context, AttributeSet attrs, int s32LayoutId)
	{
		super(context, attrs);
		init(context, s32LayoutId);
	}

	private void init(Context context, int s32LayoutId)
	{
		setOrientation(VERTICAL);
		// Inflating with attachToRoot false lets the next line add the view with its own params:
		// full width, content height.
		m_view = LayoutInflater.from(context).inflate(s32LayoutId, this, false);
		addView(m_view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setVisibility(View.GONE);
	}

	public View getView()
	{
		return m_view;
	}

	public boolean isShow()
	{
		return m_bIsShow;
	}

	public void show()
	{
		m_bIsShow = true;
		setVisibility(View.VISIBLE);
		// The listener is optional, so showing or hiding works before setOnStatusListener is
		// called.
		if (m_statusListener != null)
		{
			m_statusListener.onShow();
		}
	}

	public void dismiss()
	{
		m_bIsShow = false;
		setVisibility(View.GONE);
		if (m_statusListener != null)
		{
			m_statusListener.onDismiss();
		}
	}

	public void setOnStatusListener(onStatusListener listener)
	{
		m_statusListener = listener;
	}
}
