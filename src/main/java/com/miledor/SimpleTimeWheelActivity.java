/*
 * Picks an hour and minute on two wheels in a dialog and returns the time as "HH:MM". onCreate
 * reads the title, list position and current text. It builds the wheel dialog through WheelUtil,
 * starting at the device's current time, and shows it at once over the page. The dialog's OK
 * returns the wheel time, and its cancel closes with no result data. The page's back button
 * returns whatever m_content holds, which is the incoming text unless the page's save was pressed.
 */
package com.miledor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.custom.time.WheelView;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.util.WheelUtil;

import java.util.Calendar;

/********************************************************************************
 * 类名称: SimpleTimeWheelActivity
 * 功   能：通过滚轮对话框选择时间（时:分）
 *  
 ********************************************************************************/
public class SimpleTimeWheelActivity extends MaBaseActivity {
	
	private String m_tile;
	private int m_position;
	private WheelUtil m_wheelUtil;
	private Dialog m_winDialog;
	/**
	 * Text returned by the back button: starts as TXTCONTENT and is replaced by the wheel time
	 * when the page's save is pressed.
	 */
	private String m_content;
	private WheelView mHours = null;
	private WheelView mMins = null;
	private TextView mTextView = null;
	private String mTime;
	private View mDecorView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);

		Intent intent=getIntent();
		m_tile=intent.getStringExtra("TITLE");
		m_position = intent.getIntExtra("POSITION", 0);
		m_content = intent.getStringExtra("TXTCONTENT");
		
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		tvHeadTitle.setText(m_tile);
	
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Only stores the formatted wheel time and does not finish; e.g. 7 and 5 give
				// "07:05".
				m_content = String.format("%02d:%02d", m_wheelUtil.gethours(), m_wheelUtil.getmins());
			}
		});
		
		View view=getLayoutInflater().inflate(R.layout.dialog_hour_minute, null);
		Calendar calendar = Calendar.getInstance();
    	m_wheelUtil = new WheelUtil(view);
    	// Starting values come from Calendar in 24-hour form (HOUR_OF_DAY 0–23) and are set before
    	// initHourMinute runs.
    	m_wheelUtil.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
    	m_wheelUtil.setCurrentMinute(calendar.get(Calendar.MINUTE));
    	
    	m_wheelUtil.initHourMinute();
    	Button btnOk=(Button)view.findViewById(R.id.btn_ok);
    	btnOk.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
					// Dismisses the dialog, then returns the wheel time under POSITION and CONTENT
					// with RESULT_OK.
					m_winDialog.dismiss();
					int hour=m_wheelUtil.gethours();
					int minute=m_wheelUtil.getmins();
					m_content = String.format("%02d:%02d", hour,minute);
					Intent intent = new Intent();
					intent.putExtra("POSITION", m_position);
					intent.putExtra("CONTENT", m_content);
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
			}
		});
    	Button btnNo=(Button)view.findViewById(R.id.btn_no);
    	btnNo.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Closes without setResult, so the caller receives no data.
				m_winDialog.dismiss();
				finish();
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
			}
		});
    	
    	// Created after the button listeners, which only read m_winDialog when clicked.
    	m_winDialog=new Dialog(this, R.style.myDialogTheme);
		m_winDialog.setContentView(view);
		m_winDialog.show();

		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Reports RESULT_OK even when the time was never changed, in which case CONTENT is
				// the original TXTCONTENT.
				Intent intent = new Intent();
				intent.putExtra("POSITION", m_position);
				intent.putExtra("CONTENT", m_content);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
			}
		});
		
	}
}
