/*
 * Hosts a three-tab home screen, each tab running its own child activity through this activity
 * group's local activity manager. onCreate reads an optional "admin" extra and createTabs passes
 * it on to the first tab only. composeLayout builds each tab's icon-and-label indicator and
 * appends its views to two shared lists, so a list index matches the order the tabs are added; the
 * tab-change listener relies on that order to reset every indicator and then highlight the
 * selected one. The back key moves the task to the background, while the quit dialog clears the
 * login state, the notification and the push service.
 */
package com.miviza;

import android.app.ActivityGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ixlalia.MaApplication;
import com.ixlalia.R;
import com.tech.custom.CustomDialog;
import com.tech.util.LogUtil;
import com.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class MaMainTabActivity extends ActivityGroup {

	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	
	private TabHost 				m_tabHost;   							//TAB标签
	private TabWidget 				m_tabWidget;
	private Context					m_context;
	
	/**
	 * Stays null when the launching intent has no "admin" extra, and that null is still put on the
	 * Device tab's intent.
	 */
	private String					m_strAdmin;
	
	/**
	 * Filled by composeLayout in the order tabs are added, so index 0 is Device, 1 is Manage and 2
	 * is Help; the change listener indexes these lists directly.
	 */
	public List<ImageView> 			m_listImage = new ArrayList<ImageView>();
	public List<TextView>			m_listTextView = new ArrayList<TextView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		this.m_context = this;
		Intent intentOld = getIntent();
		if (intentOld.hasExtra("admin")) {
			this.m_strAdmin = intentOld.getStringExtra("admin");
		}
		setContentView(R.layout.activity_main);
		// Must run after setContentView, because createTabs looks up the tab host and widget in
		// that layout.
		createTabs();

	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * 作用：初始化选项卡
	 * 初始化3个选项卡标签
	 */
	private void createTabs() {
		m_tabHost = (TabHost) findViewById(R.id.tabhost);
		m_tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		m_tabWidget.setStripEnabled(false); // 设置tab间的分割条目是否显示
		// The host must be set up with the local activity manager before addTab is given intent
		// content.
		m_tabHost.setup(this.getLocalActivityManager());
		
		// Trims 4 pixels from the existing bottom padding, e.g. a padding of 10 becomes 6.
		m_tabHost.setPadding(m_tabHost.getPaddingLeft(),m_tabHost.getPaddingTop(), m_tabHost.getPaddingRight(), m_tabHost.getPaddingBottom() - 4);

		@SuppressWarnings("rawtypes")
		Class clazzData = MaDeviceActivity.class;
		Intent intentData = new Intent(m_tabHost.getContext(), clazzData);
		//传递管理员标识
		intentData.putExtra("admin", m_strAdmin);
		// 配置新标签，并设置标签切换时显示的内容
		m_tabHost.addTab(m_tabHost
				.newTabSpec("Device")
				.setIndicator(composeLayout(getString(R.string.all_index),R.drawable.tab_device_sel))
				.setContent(intentData));

		@SuppressWarnings("rawtypes")
		Class clazzManage = MaShopInfosActivity.class;
		Intent intentManage = new Intent(m_tabHost.getContext(), clazzManage);
		
		m_tabHost.addTab(m_tabHost
				.newTabSpec("Manage")
				.setIndicator(composeLayout(getString(R.string.all_shop),R.drawable.tab_web))
				.setContent(intentManage));
		
		@SuppressWarnings("rawtypes")
		Class clazzHelp = MaHelpActivity.class;
		Intent intentHelp = new Intent(m_tabHost.getContext(), clazzHelp);

		m_tabHost.addTab(m_tabHost
				.newTabSpec("Help")
				.setIndicator(composeLayout(getString(R.string.all_help),R.drawable.tab_help))
				.setContent(intentHelp));

		// The change listener is not registered yet, so the first tab's label colour is set by
		// hand; its icon was already created with the selected drawable.
		m_tabHost.setCurrentTab(0);
		m_listTextView.get(0).setTextColor(getResources().getColor(R.color.nav_bg_set));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		m_tabWidget.setLayoutParams(params);
		// Raw pixel values, not density-scaled.
		m_tabWidget.setPadding(0, 15, 0, 10);
		//当标签切换时，图片改变背景
		m_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String strTabId) {
				// Every indicator is reset to its unselected look before the matching one is
				// highlighted; an unknown tab id leaves all three unselected.
				m_listImage.get(0).setImageDrawable(getResources().getDrawable(R.drawable.tab_device));
				m_listImage.get(1).setImageDrawable(getResources().getDrawable(R.drawable.tab_web));
				m_listImage.get(2).setImageDrawable(getResources().getDrawable(R.drawable.tab_help));
				m_listTextView.get(0).setTextColor(getResources().getColor(R.color.body_text));
				m_listTextView.get(1).setTextColor(getResources().getColor(R.color.body_text));
				m_listTextView.get(2).setTextColor(getResources().getColor(R.color.body_text));
				if (strTabId.equals("Device")) {
					m_listImage.get(0).setImageDrawable(getResources().getDrawable(R.drawable.tab_device_sel));
					m_listTextView.get(0).setTextColor(getResources().getColor(R.color.nav_bg_set));
				} else if (strTabId.equals("Manage")) {
					m_listImage.get(1).setImageDrawable(getResources().getDrawable(R.drawable.tab_web_sel));
					m_listTextView.get(1).setTextColor(getResources().getColor(R.color.nav_bg_set));	
				} else if (strTabId.equals("Help")) {
					m_listImage.get(2).setImageDrawable(getResources().getDrawable(R.drawable.tab_help_sel));
					m_listTextView.get(2).setTextColor(getResources().getColor(R.color.nav_bg_set));	
				}
			}
		});
		
	}
	
	/**
	 * 作用：填充选项卡背景
	 * @param strText 文字提示
	 * @param resId ID
	 * @return 
	 * 		返回一个View
	 */
	public View composeLayout(String strText,int resId) {
		
		LinearLayout layout = new LinearLayout(this);  
        layout.setOrientation(LinearLayout.VERTICAL);  
        
        ImageView iv = new ImageView(this);  
        // Adding the view here, before the tab itself is added, is what keeps the list index equal
        // to the tab position.
        m_listImage.add(iv);
        iv.setImageResource(resId);
        LinearLayout.LayoutParams lpIv = new LinearLayout.LayoutParams(  
                DensityUtil.dip2px(m_context, 30.0f),
                DensityUtil.dip2px(m_context, 30.0f)
                );  
        lpIv.gravity = Gravity.CENTER_HORIZONTAL;  
        lpIv.setMargins(0, 0, 0, 0);  
        layout.addView(iv, lpIv);  
        
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);  
        tv.setSingleLine(true);
        tv.setText(strText);  
        tv.setTextColor(getResources().getColor(R.color.body_text));
        tv.setTextSize(12f);
        m_listTextView.add(tv);
        layout.addView(tv, new LinearLayout.LayoutParams(  
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT  
                ));
        
		return layout;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of zero ignores auto-repeat while the key is held. Other keys return
		// false without calling the superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) { 				//监听到返回键点击
			moveTaskToBack(false); 
			return true;
		}
		return false;
	}
	/**
	 * The negative button carries the confirm label and performs the logout; the positive button
	 * carries the cancel label and only closes the dialog.
	 */
	public void showQuitDialog(){
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.all_quit));
		builder.setNegativeButton(R.string.all_sure,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// The login flag is cleared before the activity finishes and the push service is
				// torn down.
				MaApplication.saveIsAppLogin(false);
				finish();
				//清除推送通知
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(32768);
				//销毁推送服务
				MaApplication.destroyPushService();
			}
		});
		builder.setPositiveButton(R.string.all_cancel,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result with request code 0 switches back to the first tab; every other code
		// is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				m_tabHost.setCurrentTab(0);
				break;	
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.d("onDestory()");
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification with this id when the screen is destroyed, matching the quit
		// dialog's cleanup.
		notificationManager.cancel(32768);
		LogUtil.d("onDestory() exit");
		// Ends the whole process once cleanup has been logged.
		System.exit(0);
	}

}
