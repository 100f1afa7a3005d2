/*
 * Hosts the main screen: a sliding left menu over a content area that shows a
 * MaAreaControlFragment bound to the current device id. On create it picks the device id, builds
 * the menu and fragments, then asks NetManageAll for the area list and the full device list while
 * a wait dialog shows. Replies come back through m_handler, which refreshes the shown fragment or
 * requests a list again after delete and edit replies. Menu items open other activities, switch
 * the fragment, refresh, or ask to quit; a second back press within two seconds also quits.
 */
package com.control;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.AdapterLeftMenu;
import com.android.LoadingDialog;
import com.seldeto.manage.NetManageAll;
import com.brarevo.activity.MaSettingRsdActivity;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseFragmentActivity;
import com.ixlalia.R;
import com.tech.custom.slidingmenu.SlidingMenu;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;

public class MaMainSlideMenuActivity extends MaBaseFragmentActivity {
	/**
	 * Log tag is the prefix plus the runtime class's simple name.
	 */
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	
	private SlidingMenu m_slidingMenu;
	
	/** 
	 * 保存MainAcivity内容区域中的各个Fragment实例 
	 */  
	private Fragment[] m_arrayFragment = new Fragment[2];

	/** 
	 * 最近一次切换到的Fragment的编号
	 */  
	private int m_s32ShowFragmentIndex;
	
	private Context			m_context;
	
	/**
	 * Created in initViews, so refreshData must run after initViews or show() would hit null; the
	 * other methods null-check it.
	 */
	private LoadingDialog		m_dialogWait = null;
	
	/**
	 * Time of the last back press that showed the exit tip; starting at 0 means the first press
	 * always shows the tip.
	 */
	private long				m_backKeyPressedTime	= 0;
	
	/**
	 * Label names for the area and device list requests, loaded in onCreate before refreshData
	 * sends them.
	 */
	private String[]				m_arrayAreaListLabel;
	private String[]				m_arrayAllSmartDevListLabel;
	private String							m_strDid;

	/**
	 * Scratch map shared by both list requests; each request clears it and sets Offset, so it only
	 * holds the latest request's parameters.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	
	/**
	 * Network replies arrive here; returning false lets Handler's own handleMessage run as well.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
		Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
		switch (msg.what) {
			// Code 4660 carries a StructDocument in obj; the wait dialog is closed first, whatever
			// label the reply has.
			case 4660: {
				if ( m_dialogWait != null && m_dialogWait.isShowing() ) {
					m_dialogWait.dismiss();
				}
				StructDocument stDocument = (StructDocument)msg.obj;
				if ( stDocument.getLabel() != null ) {
					LogUtil.d("stDocument.getLabel() = " + stDocument.getLabel());
					if ( stDocument.getLabel().equals("AreaList") ) {
						// List replies refresh the fragment only while index 1 is shown, which
						// initViews sets and the menu keeps.
						if ( m_s32ShowFragmentIndex == 1 ) {
							((MaAreaControlFragment)m_arrayFragment[m_s32ShowFragmentIndex]).updateData(false);
						}
					} else if ( stDocument.getLabel().equals("DevList") ) {
						if ( m_s32ShowFragmentIndex == 1 ) {
							((MaAreaControlFragment)m_arrayFragment[m_s32ShowFragmentIndex]).updateData(false);
						}
					} else if ( stDocument.getLabel().equals("DelArea") ) {
						// After an area delete the area list is fetched again, and its reply then
						// refreshes the fragment through the AreaList branch.
						reqAreaList();
					} else if ( stDocument.getLabel().equals("DelDev") ||  stDocument.getLabel().equals("EditDev")) {
						// Delete and edit replies are parsed for the Err label; only a result of
						// "00" requests the device list again, so a failed change leaves the shown
						// data as it was.
						HashMap<String, String> mapLabel = XmlDevice
								.parseThird(stDocument.getDocument());
						if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null
								&& (XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00"))) {
							reqAllDevList();
						}
					}
				}
				break;
			}
				
			default:
				Log.e(TAG, "CMD = " + msg.what);
				break;
			}
			return false;
		}
	});
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;
		// In the multi-device build the id comes from the launching intent's IT_DID extra,
		// otherwise the logged-in id is used; it must be set before initViews hands it to the
		// fragment.
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			m_strDid = getIntent().getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}
		setContentView(R.layout.activity_ma_main_slidemenu);
		initViews();
		// Read after initViews but before refreshData, which sends these labels.
		m_arrayAreaListLabel = getResources().getStringArray(R.array.AreaListLabel);
		m_arrayAllSmartDevListLabel = getResources().getStringArray(R.array.AllSmartDevListLabel);
		refreshData();
		// Registers with MaApplication's kept activities; both exit paths remove it again.
		MaApplication.addKeepActivity(this);
	}
	
	private void initViews() {
		m_slidingMenu = (SlidingMenu) findViewById(R.id.main_slidingmenu);
		m_slidingMenu.setMenu(R.layout.fragment_slidemenu_leftmenu);
		initLeftMenu(m_slidingMenu.getMenu());
		// Both fragments go into the same container, all are hidden, then only index 1 is shown;
		// switchContent never shows index 0.
		m_arrayFragment[0] = new MaAreaControlFragment();
		m_arrayFragment[1] = new MaAreaControlFragment();
		((MaAreaControlFragment)m_arrayFragment[1]).setDid(m_strDid);
		m_slidingMenu.setContent(R.layout.slidingmenu_center);
		getSupportFragmentManager().beginTransaction().add(R.id.layout_center_content, m_arrayFragment[0]).commit();
		getSupportFragmentManager().beginTransaction().add(R.id.layout_center_content, m_arrayFragment[1]).commit();
		for (int i = 0; i < m_arrayFragment.length; ++i) {
			getSupportFragmentManager().beginTransaction().hide(m_arrayFragment[i]).commit();
		}
		getSupportFragmentManager().beginTransaction().show(m_arrayFragment[1]).commit();
		m_s32ShowFragmentIndex = 1;
		
		m_slidingMenu.showContent();
		m_slidingMenu.setMode(0);
		m_slidingMenu.setTouchModeAbove(0);
		m_slidingMenu.setTouchmodeMarginThreshold(ViewUtil.dip2px(m_context, 60));
		//shadow
		m_slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		m_slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		m_slidingMenu.setShadowDrawable(R.drawable.shadow);
		m_slidingMenu.setFadeDegree(0.35f);
		//background
		m_slidingMenu.setBackgroundImage(R.drawable.splash_bg);
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
	}
	
	public void showLeft() {
		m_slidingMenu.showMenu();
	}
	
	private void initLeftMenu(View leftView) {
		ListView lvLeftMenu = (ListView) leftView.findViewById(R.id.lv_leftmenu);
		// Icon ids are copied out so the typed array can be recycled; an entry that is not a
		// resource gives 0.
		TypedArray ar = getResources().obtainTypedArray(R.array.slidemenu_leftmenu_icon);
		int []m_iconIds = new int[ar.length()];
		for (int i = 0; i < ar.length(); i++) {
			m_iconIds[i] = ar.getResourceId(i, 0);
		}
		ar.recycle();
		// Titles and icons are paired by position, and the clicked position goes straight to
		// switchContent.
		AdapterLeftMenu adapter = new AdapterLeftMenu(m_context, getResources().getStringArray(R.array.leftmenu_title), m_iconIds);
		lvLeftMenu.setAdapter(adapter);
		lvLeftMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
				switchContent(s32Position);
			}
		});

	}
	
	// 程序主界面各个Fragment切换
	public void switchContent(int s32MenuPosition) {  
		switch (s32MenuPosition) {
		case 0:
			Intent i = new Intent(this, MaSceneControlActivity.class);  
			startActivity(i);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out); 
			break;
		case 1:
			// Since the index is already 1, this hides and then shows the same fragment again.
			getSupportFragmentManager().beginTransaction().hide(m_arrayFragment[m_s32ShowFragmentIndex]).commit();
			m_s32ShowFragmentIndex = s32MenuPosition;
			getSupportFragmentManager().beginTransaction().show(m_arrayFragment[m_s32ShowFragmentIndex]).commit();
			break;
		case 2:
			Intent alarmControl = new Intent(this, MaAlarmControlActivity.class);
			startActivity(alarmControl);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case 3:
			Intent userManage = new Intent(this, MaAccountManageActivity.class);
			startActivity(userManage);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case 4:
			Intent setting = new Intent(this, MaSettingRsdActivity.class);
			startActivity(setting);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case 5:
			refreshData();
			break;
		case 6:
			Intent web = new Intent(this, MaWebActivity.class);
			startActivity(web);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case 7:
			userDialog();
			break;
		}
		// Only positions that stay on this screen, 1, 5 and any unlisted one, close the menu;
		// those that open an activity or the quit dialog leave it open.
		if (s32MenuPosition != 7 && s32MenuPosition != 2 && s32MenuPosition != 0 && s32MenuPosition != 3 && s32MenuPosition != 4 && s32MenuPosition != 6) {
			m_slidingMenu.showContent();  
		}
	} 
	
	@Override
	protected void onResume() {
		LogUtil.d("onResume()");
		super.onResume();
		MaApplication.exitActivityList(false);
		// Data is refreshed each time the screen comes back, for example after returning from an
		// opened activity.
		if (m_s32ShowFragmentIndex == 1) {
			((MaAreaControlFragment)m_arrayFragment[m_s32ShowFragmentIndex]).updateData(false);
		}
	}

	private void reqAreaList() {
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			// Both list requests send this same fixed Offset value.
			m_editMapLabel.put("Offset", "S32,0,65535|0");
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "AreaList",
					m_editMapLabel, m_arrayAreaListLabel);
		}
	}
	
	public void reqAllDevList() {
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			m_editMapLabel.put("Offset", "S32,0,65535|0");
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "DevList",
					m_editMapLabel, m_arrayAllSmartDevListLabel);
		}
	}
	
	@Override
	public void onBackPressed() {
		// 判断两次按返回键的时间差，少于2秒则退出
		if ( System.currentTimeMillis() > m_backKeyPressedTime + 2000) {
			m_backKeyPressedTime = System.currentTimeMillis();
			UiUtil.showToastTips(R.string.exit_oneclick_more);
		} else if ( System.currentTimeMillis() <= m_backKeyPressedTime + 2000) {
			exitAppLogin();
			// Cancels notification 32768 before finishing and leaving the kept list.
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(32768);
			finish();
			MaApplication.removeKeepActivity(MaMainSlideMenuActivity.this, true);
		}
	}
	
	/**
	 * Asks for confirmation; the positive button runs the same exit steps as a double back press,
	 * the negative one only closes the dialog.
	 */
	protected void userDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.all_decided_to_quit));
		builder.setTitle(getString(R.string.all_prompt));
		builder.setPositiveButton(getString(R.string.all_decided), new DialogInterface.OnClickListener()
				{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				exitAppLogin();
				NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				manager.cancel(32768);
				finish();
				MaApplication.removeKeepActivity(MaMainSlideMenuActivity.this, true);
			}
				});
		builder.setNegativeButton(getString(R.string.all_cancel),new DialogInterface.OnClickListener()
				{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
				});
		builder.create().show();
	}

	/**
	 * Sends both requests, then shows the dialog; the first 4660 reply closes it, so the second
	 * reply may arrive with it already closed.
	 */
	private void refreshData() {
		reqAreaList();
		reqAllDevList();
		m_dialogWait.show();
	}
	
	/**
	 * Shows the dialog only if it is not already showing.
	 */
	public void showDialogWait(){
		if ( m_dialogWait != null ) {
			if (!m_dialogWait.isShowing()) {
				m_dialogWait.show();
			}
		}
	}
	
	public void dismissDialogWait(){
		if ( m_dialogWait != null ) {
			m_dialogWait.dismiss();
		}
	}

	@Override
	protected void onStop() {
		// Closing the dialog on stop keeps it from outliving the visible window.
		if (m_dialogWait != null) {
			m_dialogWait.dismiss();
		}
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back key-down goes straight to onBackPressed and is consumed; held-key repeats
		// fall through to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Asks MaApplication to close its activity list and cancels notification 32768; both exit
	 * paths call it before finishing.
	 */
	public void exitAppLogin() {
		MaApplication.exitActivityList(true);
		MaApplication.exitActivityList(true);
		NotificationManager manager = (NotificationManager) MaApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(32768);
		MaApplication.exitActivityList(true);
	}
}
