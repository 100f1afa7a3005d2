/*
 * Static helpers look up a view by id in an activity or a parent view, cast it to Button or
 * ImageButton, attach a click and/or touch listener and return it for further setup. The Ex
 * variants and setButtonTouchListener also attach the shared TouchDark listener, which darkens the
 * background while pressed and restores it on release without consuming the event.
 */
package com.android;

import android.app.Activity;
import android.graphics.ColorMatrixColorFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

public class ButtonUtil
{
	/**
	 * The id must name a Button in the activity's current content view; any other widget type
	 * fails the cast.
	 */
	public static Button setButtonListener(Activity activity,int nId,View.OnClickListener listener)
	{
		Button bt = (Button)activity.findViewById(nId);
		bt.setOnClickListener(listener);
		return bt;
	}
	public static Button setButtonListenerEx(Activity activity,int nId,View.OnClickListener listener)
	{
		Button bt = (Button)activity.findViewById(nId);
		bt.setOnClickListener(listener);
		bt.setOnTouchListener(TouchDark);
		return bt;
	}
	
	public static Button setButtonListenerEx(View view,int nId,View.OnClickListener listener)
	{
		Button bt = (Button)view.findViewById(nId);
		bt.setOnClickListener(listener);
		bt.setOnTouchListener(TouchDark);
		return bt;
	}

	public static Button setButtonListener(View view,int nId,View.OnClickListener listener)
	{
		Button bt = (Button)view.findViewById(nId);
		bt.setOnClickListener(listener);
		return bt;
	}
	
	public static ImageButton setImageButtonListener(Activity activity,int nId,View.OnClickListener listener)
	{
		ImageButton bt = (ImageButton)activity.findViewById(nId);
		bt.setOnClickListener(listener);
		return bt;
	}
	
	public static ImageButton setImageButtonListener(View view,int nId,View.OnClickListener listener)
	{
		ImageButton bt = (ImageButton)view.findViewById(nId);
		bt.setOnClickListener(listener);
		return bt;
	}
	
	public static Button setButtonTouchListener(Activity activity,int nId)
	{
		Button bt = (Button)activity.findViewById(nId);
		bt.setOnTouchListener(TouchDark);
		return bt;
	}
	/**
	 * Unlike the other setButtonListener overloads, this one sets the caller's touch listener, so
	 * TouchDark is not attached.
	 */
	public static Button setButtonListener(Activity activity,int nId,View.OnTouchListener listener)
	{
		Button bt = (Button)activity.findViewById(nId);
		bt.setOnTouchListener(listener);
		return bt;
	}
	public static final View.OnTouchListener TouchDark= new View.OnTouchListener()
	{
		// In a ColorMatrix the fifth value of each row is an offset, so this lowers red, green and
		// blue by 50 and leaves alpha alone; BT_NOT_SELECTED is the identity.
		public final float[] BT_SELECTED = new float[]
		{ 1, 0, 0, 0,-50, 0, 1, 0, 0,-50, 0, 0, 1, 0,-50, 0, 0, 0, 1, 0 };  
		public final float[] BT_NOT_SELECTED = new float[]
		{ 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };  

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN )
			{
				v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_SELECTED));
				v.setBackgroundDrawable(v.getBackground());
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));
				v.setBackgroundDrawable(v.getBackground());
			}
			// Returning false leaves the event unconsumed, so the view still runs its own press
			// and click handling.
			return false;
		}
	};
}
