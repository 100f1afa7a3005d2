/*
 * Runs the login screen. It takes an account from a push link's saved preferences, the local
 * account database, or a popup pick, starts a NetManageAll session with that account, and opens a
 * version-specific index screen once m_handler sees a successful Login reply. onCreate reads any
 * launch URI and may jump straight to the index screen. onResume fills the form and registers
 * m_handler, or starts an automatic login. loginTask, the handler and the wait dialog share
 * m_stAccountInfo and m_bIsLoginSuccess, and dismissing the dialog without success stops the
 * session on a background thread.
 */
package com.ixlalia;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.AdapterAccount;
import com.android.LoadingDialog;
import com.control.MaMainSlideMenuActivity;
import com.database.MaDataBase;
import com.database.UserDataBase;
import com.seldeto.api.NetCore;
import com.seldeto.manage.NetManageAll;
import com.tech.struct.StructAccountInfo;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;

public class MaLoginActivity extends Activity {

	/**
	 * Opened in initDatabase, which onCreate calls after initView; onResume and updataAdapter read
	 * from it.
	 */
	MaDataBase m_dataBase;
	// popup account
	PopupWindow m_popupAccount = null;
	/**
	 * List inside the popup, rebuilt on each click of m_layoutUserId by initPopuWindow, so it is
	 * null until the first click.
	 */
	ListView m_listAccout;
	Button m_btnLogin;
	Button m_btnAccount;
	EditText m_edtPsw;
	TextView m_tvUserId;
	LinearLayout m_layoutUserId;
	/**
	 * Shown by loginTask. Its showing state blocks a second login, and its dismiss listener
	 * decides whether to stop the session.
	 */
	LoadingDialog m_dialogWait = null;
	/**
	 * Account used for login, filled from preferences, a database row or a popup pick; the same
	 * object is handed to MaApplication.setAccountInfo.
	 */
	StructAccountInfo m_stAccountInfo;
	/**
	 * Set by the first successful Login reply so loginSucess runs once and the dismiss listener
	 * does not stop the session; the back key also sets it before exiting.
	 */
	boolean m_bIsLoginSuccess = false;
	/**
	 * True only when a push link with action=auto arrives while the index screen does not exist
	 * yet; onResume then logs in without input and loginSucess forwards the push extras.
	 */
	boolean m_bIsAutoLogin = false;
	/**
	 * Kept so updataAdapter can close the previous cursor before fetching a new one.
	 */
	Cursor m_curAccount = null;
	
	/**
	 * Raw query parameters from the launching URI; any may be null, and only the exact string
	 * "true" in m_strPushIsAlarm counts as an alarm.
	 */
	String m_strPushIsAlarm;
	String m_strPushZoneName;
	String m_strPushCid;
	
	boolean m_bIsLoginning = false;
	/**
	 * Lets repeated dismissals start only one teardown task; the task clears it when done, and
	 * loginSucess clears it too.
	 */
	boolean m_bIsCancelLogin = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
		LogUtil.d("onCreate()");
		m_stAccountInfo = new StructAccountInfo();
		
		// A launching URI with query parameters action=auto, isAlarm, zoneName and cid drives push
		// handling; any other action, or none, leads to the normal login form.
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.getData() != null) {
				Uri uri = intent.getData();
				String action = uri.getQueryParameter("action");
				m_strPushIsAlarm = uri.getQueryParameter("isAlarm");
				m_strPushZoneName = uri.getQueryParameter("zoneName");
				m_strPushCid = uri.getQueryParameter("cid");
				if (action != null) {
					if (action.equals("auto")) {
						// If the index screen already exists, login is skipped: the index screen
						// starts with PUSH_LOGIN_TYPE 1 and this activity finishes, though
						// initView and initDatabase below still run.
						if (MaApplication.isIndexActivityCreated()) {
							// 直接跳转
							Intent indexIntent = null;
							// Only the VERSION_KOREA build updates the alarming flag here from
							// isAlarm; other builds leave it unchanged.
							if (MaApplication.getVersionType() == MaApplication.VERSION_KOREA) {
								if (m_strPushIsAlarm != null && m_strPushIsAlarm.equals("true")) {
									MaApplication.setIsAlarming(true);
								}
								else {
									MaApplication.setIsAlarming(false);
								}
								indexIntent = new Intent(this, MaIndexVideoActivity.class);
							}
							else {
								indexIntent = new Intent(this, MaIndexActivity.class);
							}
							indexIntent.putExtra("PUSH_LOGIN_TYPE", 1);
							startActivity(indexIntent);
							finish();
						}
						else {
							// The account is restored from the keys loginSucess writes for
							// VERSION_KOREA; missing keys give null strings, port 7978 and type 0,
							// and onResume rejects a null account or a null or empty id.
							m_bIsAutoLogin = true;

							if (m_bIsAutoLogin) {
								SharedPreferences shSave = getSharedPreferences(MaApplication.getPreferencesName(), Activity.MODE_PRIVATE);
								m_stAccountInfo.setAccount(shSave.getString("MA_ACCOUNT_NAME", null));
								m_stAccountInfo.setIp(shSave.getString("MA_ACCOUNT_IP", null));
								m_stAccountInfo.setPort(shSave.getInt("MA_ACCOUNT_PORT", 7978));
								m_stAccountInfo.setId(shSave.getString("MA_ACCOUNT_ID", null));
								m_stAccountInfo.setPsw(shSave.getString("MA_ACCOUNT_PWD", null));
								m_stAccountInfo.setType(shSave.getInt("MA_ACCOUNT_TYPE", 0));
								m_stAccountInfo.setUid(shSave.getString("MA_ACCOUNT_UID", null));
							}
							// Published before login finishes so the application holds the
							// restored account.
							MaApplication.setAccountInfo(m_stAccountInfo);
						}
					}
				}
			}
		}

		m_bIsLoginning = false;
		m_bIsCancelLogin = false;

		// 初始化界面
		initView();
		initDatabase();
	}


	private void initView() {
		// VERSION_RSD uses the smart layout and all other versions the default one; both must
		// contain the ids looked up below.
		if (MaApplication.getVersionType() == MaApplication.VERSION_RSD) {
			setContentView(R.layout.activity_ma_login_smart);
		}
		else {
			setContentView(R.layout.activity_ma_login);
		}

		m_layoutUserId = (LinearLayout) findViewById(R.id.layout_userId);
		m_btnLogin = (Button) findViewById(R.id.btn_login);
		m_btnAccount = (Button) findViewById(R.id.btn_account);
		m_tvUserId = (TextView) findViewById(R.id.tv_userId);
		m_edtPsw = (EditText) findViewById(R.id.edv_psw);


		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		// Every dismissal, whether from success, failure, onStop or the user, clears the
		// auto-login flag and re-enables the login button.
		m_dialogWait.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				m_bIsAutoLogin = false;
				m_btnLogin.setClickable(true);
				// A dismissal without success means the login was abandoned or failed, so the
				// NetManageAll session is stopped and its native handle closed.
				if (!m_bIsLoginSuccess) {
					// 取消登录
					LogUtil.d("Stop");
					if (!m_bIsCancelLogin) {
						m_bIsCancelLogin = true;
						// Runs on the thread pool executor, off the main thread. The handle is
						// read before resetManageAll, and that value is what NAStopRun and
						// NACloseHandle receive.
						new AsyncTask<Object, Object, Object>() {
							@Override
							protected Object doInBackground(Object... params) {
								long s64Manage = NetManageAll.getSingleton().getManageAll();
								NetManageAll.getSingleton().resetManageAll();
								NetCore.NAStopRun(s64Manage);
								NetCore.NACloseHandle(s64Manage);
								
								MaApplication.setIndexActivityContext(null);
								// Clearing the flags from the background thread lets the next
								// dismissal start another teardown.
								m_bIsCancelLogin = false;
								m_bIsLoginning = false;
								return null;
							}
						}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			}
		});
		
		m_btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Version types 0, 2 and 3 need a selected account with a non-empty id before
				// logging in; other versions call loginTask with whatever m_stAccountInfo holds.
				int s32Version = MaApplication.getVersionType();
				if (s32Version == 0 || s32Version == 2 || s32Version == 3) {
					// 这些版本需先选择账号才能登录
					if (m_stAccountInfo.getAccount() == null || m_stAccountInfo.getId() == null || m_stAccountInfo.getId().equals("")) {
						UiUtil.showToastTips(R.string.select_one_tips);
					}
					else {
						loginTask();
					}
				}
				else {
					loginTask();
				}
			}
		});
		
		m_btnAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handler is detached so login replies do not reach this screen while the
				// account screen is in front; onResume registers it again on return.
				NetManageAll.getSingleton().registerHandler(null);
				Intent intent = new Intent();
				intent.setClass(MaLoginActivity.this, MaAccountActivity.class); 
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		
		m_layoutUserId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new popup and list are built on every click, sized to the current width of
				// m_layoutUserId, then filled from the database before being shown below it.
				initPopuWindow();
				updataAdapter();
				m_popupAccount.showAsDropDown(m_layoutUserId, 0, 0); 
			}
		});
	}

	private void initPopuWindow() {  
        View view = getLayoutInflater().inflate(R.layout.popup_account, null); 
        m_listAccout = (ListView) view.findViewById(R.id.lv_account);  
        // The popup is focusable (last argument true), and a background drawable with outside
        // touch enabled lets a tap outside dismiss it.
        m_popupAccount = new PopupWindow(view, m_layoutUserId.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);  
        m_popupAccount.setOutsideTouchable(true);  
        m_popupAccount.setBackgroundDrawable(new BitmapDrawable());
    }
	
	public void updataAdapter() {		
		// The old cursor is closed because the adapter built below takes over the new one.
		if (m_curAccount != null) {
			m_curAccount.close();
		}
		Cursor cur = m_dataBase.fetchAllAccountData();
		m_curAccount = cur;
		if (cur != null && cur.getCount() >= 0) {
			int s32AdapterLayout = R.layout.item_common_h;
			// Maps the type column to the icon view and the account column to the name view of
			// each row.
			String[] s8Arr = {MaDataBase.KEY_USER_TYPE, MaDataBase.KEY_USER_ACCOUNT};
			int[] s32Arr = {R.id.iv_icon, R.id.tv_name};
			AdapterAccount adapter= new AdapterAccount(this, s32AdapterLayout, cur, s8Arr, s32Arr);
			m_listAccout.setAdapter(adapter);
			m_listAccout.setOnItemClickListener(m_itemListener);
		}
	}
	
	AdapterView.OnItemClickListener m_itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
			m_popupAccount.dismiss();
			ListView listC = (ListView) parent;
			// The item at the position is the adapter's cursor on the clicked row, read column by
			// column below.
			Cursor cur = (Cursor) listC.getItemAtPosition(s32Position);
			
			// The row's key is saved so onResume reselects this account next time; the other
			// columns overwrite m_stAccountInfo.
			saveLoginId(cur.getInt(cur.getColumnIndex(MaDataBase.KEY_ID)));
			m_stAccountInfo.setAccount(cur.getString(cur.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
			m_stAccountInfo.setId(cur.getString(cur.getColumnIndex(MaDataBase.KEY_USER_ID)));
			m_stAccountInfo.setPsw(cur.getString(cur.getColumnIndex(MaDataBase.KEY_USER_PASSWORD)));
			m_stAccountInfo.setRemember(cur.getInt(cur.getColumnIndex(MaDataBase.KEY_USER_REMEMBER)));
			m_stAccountInfo.setType(cur.getInt(cur.getColumnIndex(MaDataBase.KEY_USER_TYPE)));
			m_stAccountInfo.setIp(cur.getString(cur.getColumnIndex(MaDataBase.KEY_USER_IP)));
			m_stAccountInfo.setPort(cur.getInt(cur.getColumnIndex(MaDataBase.KEY_USER_PORT)));
			m_stAccountInfo.setUid(cur.getString(cur.getColumnIndex(MaDataBase.KEY_USER_UID)));
			
			// The fields only display the account; loginTask reads m_stAccountInfo, not the
			// password field's text.
			m_tvUserId.setText(m_stAccountInfo.getAccount());
			m_edtPsw.setText(m_stAccountInfo.getPsw());
		}
	};
	
	public void initDatabase() {
		m_dataBase = new MaDataBase(this);
		// A stored schema version other than 1 drops the account table, and createTable runs
		// whenever the check below finds no table.
		if (m_dataBase.getVersion() != 1) {
			LogUtil.d("DB version is not right");
			m_dataBase.deleteTable(UserDataBase.TABLE_ACCOUNT);
		}
		m_dataBase.selectAccountTable(UserDataBase.TABLE_ACCOUNT);
		if (!m_dataBase.isTableExist(UserDataBase.TABLE_ACCOUNT)) {
			m_dataBase.createTable();
		}
	}
	
	// 按返回键退出程序
	@Override
	public boolean onKeyDown(int s32KeyCode, KeyEvent event) {
		// Only the first back-key event exits, not auto-repeats. Setting m_bIsLoginSuccess keeps
		// the dismiss listener from starting a teardown, the app is marked not created, and the
		// process ends through System.exit.
		if((s32KeyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			LogUtil.d("Exit");
			
			m_bIsLoginSuccess = true;
			MaApplication.saveIsAppCreated(MaApplication.getContext(), "false");
			NetManageAll.getSingleton().registerHandler(null);
			System.exit(0);
		}
		// Every other key event returns false, so default handling still applies.
		return false;
	}
	
	/**
	 * 登录任务
	 */
	private void loginTask() {
		// A dialog that is already showing means a login is in progress, so the call returns; with
		// no dialog nothing happens at all.
		if (m_dialogWait != null) {
			if (!m_dialogWait.isShowing()) {
				m_dialogWait.show();
			}
			else {
				return;
			}
			
			// Connection fields come from m_stAccountInfo, and the account's uid becomes the
			// network did.
			StructNetInfo stNetInfo= new StructNetInfo();
			stNetInfo.setDomain(m_stAccountInfo.getIp());
			stNetInfo.setPort(m_stAccountInfo.getPort());
			stNetInfo.setId(m_stAccountInfo.getId());
			stNetInfo.setPsw(m_stAccountInfo.getPsw());
			stNetInfo.setType(m_stAccountInfo.getType());
			stNetInfo.setDid(m_stAccountInfo.getUid());
			
			// The handler is registered first so replies reach m_handler once the session runs;
			// server and net info are set before startRun.
			NetManageAll.getSingleton().registerHandler(m_handler);
			NetManageAll.getSingleton().init();
			NetManageAll.getSingleton().setServer("EBGAEDBDKKJEHBJBEEGEEMEMHJMPGPNLGEENAJCGBPINKELACDBDDNOHHFKMJOKNBKNHLLCAPGNPAFDGIGMKICBFNKOBBJ");
			NetManageAll.getSingleton().setNetInfo(stNetInfo);
			NetManageAll.getSingleton().startRun();
			// After the run starts, the device list is reset and one device entry with the same
			// uid, id and password is added with run flag 1.
			NetManageAll.getSingleton().resetList();
			
			StructP2pDevInfo stP2pDevInfo = new StructP2pDevInfo();
			stP2pDevInfo.setDid(m_stAccountInfo.getUid());
			stP2pDevInfo.setUserId(m_stAccountInfo.getId());
			stP2pDevInfo.setPsw(m_stAccountInfo.getPsw());
			stP2pDevInfo.setRunFlag(1);
			NetManageAll.getSingleton().addDevInfo(stP2pDevInfo);
		}
	}
	
	/**
	 * 登录成功
	 */
	private void loginSucess() {
		// 登录成功
		MaApplication.saveLoginDid(m_stAccountInfo.getUid());
		// VERSION_KOREA also stores the whole account in preferences for a later push auto-login
		// and opens the video index; VERSION_RSD opens the slide menu; other versions open the
		// plain index.
		Intent intent = new Intent();
		if (MaApplication.getVersionType() == MaApplication.VERSION_KOREA) {
			SharedPreferences shSave = getSharedPreferences(MaApplication.getPreferencesName(), Activity.MODE_PRIVATE);
			SharedPreferences.Editor editSave = shSave.edit();
			editSave.putString("MA_ACCOUNT_NAME", m_stAccountInfo.getAccount());
			editSave.putString("MA_ACCOUNT_IP", m_stAccountInfo.getIp());
			editSave.putInt("MA_ACCOUNT_PORT", m_stAccountInfo.getPort());
			editSave.putString("MA_ACCOUNT_ID", m_stAccountInfo.getId());
			editSave.putString("MA_ACCOUNT_PWD", m_stAccountInfo.getPsw());
			editSave.putInt("MA_ACCOUNT_TYPE", m_stAccountInfo.getType());
			editSave.putString("MA_ACCOUNT_UID", m_stAccountInfo.getUid());
			// commit writes synchronously, so the account is stored before this activity finishes.
			editSave.commit();
			
			intent.setClass(MaLoginActivity.this, MaIndexVideoActivity.class);
		}
		else if (MaApplication.getVersionType() == MaApplication.VERSION_RSD) {
			intent.setClass(MaLoginActivity.this, MaMainSlideMenuActivity.class);
		}
		else {
			intent.setClass(MaLoginActivity.this, MaIndexActivity.class);
		}
		// Only an auto-login forwards the zone name and cid. PUSH_LOGIN_TYPE is 2 when isAlarm is
		// "true" and 3 otherwise, including when it is missing.
		if (m_bIsAutoLogin) {
			intent.putExtra("PUSH_ZONE_NAME", m_strPushZoneName);
			intent.putExtra("PUSH_CID", m_strPushCid);
			if (m_strPushIsAlarm != null && m_strPushIsAlarm.equals("true")) {
				// 跳转到报警
				intent.putExtra("PUSH_LOGIN_TYPE", 2);
				MaApplication.setIsAlarming(true);
			}
			else {
				intent.putExtra("PUSH_LOGIN_TYPE", 3);
				MaApplication.setIsAlarming(false);
			}
		}
		// The handler is detached after the next screen starts, so later replies no longer reach
		// this finishing activity.
		startActivity(intent);
		finish();
		NetManageAll.getSingleton().registerHandler(null);
		
		m_bIsAutoLogin = false;
		m_bIsCancelLogin = false;
	}
	
	/**
	 * Created during construction on the main thread, so it handles messages there and may touch
	 * views and the dialog; only what 4660 is handled and other codes do nothing.
	 */
	Handler m_handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogUtil.d("message = " + msg.what);
			switch (msg.what) {
				case 4660: {
					StructDocument stDocument = (StructDocument) msg.obj;
					// obj must be a StructDocument; a missing label or body skips the message.
					if (stDocument.getLabel() == null || stDocument.getDocument() == null) {
						break;
					}
					
					// The body is parsed into a map of tag to raw value, each unwrapped with
					// getLabelResult, and only documents labelled Login are acted on.
					HashMap<String,String> map = XmlDevice.parseThird(stDocument.getDocument());
					if (stDocument.getLabel() != null) {
						if (stDocument.getLabel().equals("Login")) {
							// 登录
							String s8Err = XmlDevice.getLabelResult(map.get("Err"));
							// Err "00" is success. Any other value dismisses the dialog, which
							// stops the session while m_bIsLoginSuccess is false, and shows a
							// failure toast.
							if (s8Err.equals("00")) {
								// Each device field defaults to 0 when absent and is parsed as a
								// decimal int when present; a non-numeric value throws
								// NumberFormatException.
								int s32DevStatus = 0;
								if (map.containsKey("DevStatus")) {
									s32DevStatus = Integer.parseInt(XmlDevice.getLabelResult(map.get("DevStatus")));
								}
								int s32DevType = 0;
								if (map.containsKey("DevType")) {
									s32DevType = Integer.parseInt(XmlDevice.getLabelResult(map.get("DevType")));
								}
								int s32Version = 0;
								if (map.containsKey("Version")) {
									s32Version = Integer.parseInt(XmlDevice.getLabelResult(map.get("Version")));
								}
								int s32Ch = 0;
								if (map.containsKey("Ch")) {
									s32Ch = Integer.parseInt(XmlDevice.getLabelResult(map.get("Ch")));
								}
								int s32VideoStatus = 0;
								if (map.containsKey("VideoStatus")) {
									s32VideoStatus = Integer.parseInt(XmlDevice.getLabelResult(map.get("VideoStatus")));
								}
								
								// The flag is set before the dialog is dismissed, so the dismiss
								// listener sees success and leaves the session running.
								if (!m_bIsLoginSuccess) {
									NetManageAll.getSingleton().setLoginInfo(s32DevStatus, s32DevType, s32Version, s32Ch, s32VideoStatus);
									loginSucess();
									m_bIsLoginSuccess = true;
								}
								if (m_dialogWait != null) {
									m_dialogWait.dismiss();
								}
							}
							else {
								if (m_dialogWait != null) {
									m_dialogWait.dismiss();
								}
								Toast.makeText(MaLoginActivity.this, getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
				break;
			}
		}
	};
	


	@Override
	protected void onResume() {
		super.onResume();
		
        // During an alarm the window shows over the lock screen and dismisses the keyguard; onStop
        // clears both flags.
        if (MaApplication.getIsAlarming()) {
        	Window win = getWindow();
        	WindowManager.LayoutParams winParams = win.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            winParams.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            win.setAttributes(winParams);
        }
		
		// Auto-login runs only if the restored account has a name and a non-empty id; otherwise
		// the flag is dropped and a saved or latest account fills the form.
		if (m_bIsAutoLogin && m_stAccountInfo.getAccount() != null && m_stAccountInfo.getId() != null && !m_stAccountInfo.getId().equals("")) {
			m_tvUserId.setText(m_stAccountInfo.getAccount());
			m_edtPsw.setText(m_stAccountInfo.getPsw());
			loginTask();
		}
		else {
			m_bIsAutoLogin = false;
			
			// Example: with MA_LOGIN_ID 5 and row 5 present, that row fills the form; if row 5 is
			// gone, s32LoginId becomes 0 and the last row is used and its key saved.
			int s32LoginId = getLoginId();
			if (s32LoginId != 0) {
				Cursor curTop = m_dataBase.fetchAccountData(s32LoginId);
				if (curTop.getCount() > 0) {
					m_stAccountInfo.setAccount(curTop.getString(curTop.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
					m_stAccountInfo.setId(curTop.getString(curTop.getColumnIndex(MaDataBase.KEY_USER_ID)));
					m_stAccountInfo.setPsw(curTop.getString(curTop.getColumnIndex(MaDataBase.KEY_USER_PASSWORD)));
					m_stAccountInfo.setRemember(curTop.getInt(curTop.getColumnIndex(MaDataBase.KEY_USER_REMEMBER)));
					m_stAccountInfo.setType(curTop.getInt(curTop.getColumnIndex(MaDataBase.KEY_USER_TYPE)));
					m_stAccountInfo.setIp(curTop.getString(curTop.getColumnIndex(MaDataBase.KEY_USER_IP)));
					m_stAccountInfo.setPort(curTop.getInt(curTop.getColumnIndex(MaDataBase.KEY_USER_PORT)));
					m_stAccountInfo.setUid(curTop.getString(curTop.getColumnIndex(MaDataBase.KEY_USER_UID)));
					
					m_tvUserId.setText(m_stAccountInfo.getAccount());
					m_edtPsw.setText(m_stAccountInfo.getPsw());
				}
				else {
					s32LoginId = 0;
				}
				curTop.close();
			}
			
			// This also covers first launch, when getLoginId returns 0. With an empty table
			// nothing is filled in, and m_stAccountInfo keeps its previous values.
			if (s32LoginId == 0) {
				// 如果是0就是获取最后一条
				Cursor curTemp = m_dataBase.fetchAllAccountData();
				// 将游标移到最后一条记录，默认的资料库刚开始游标的位置是-1位置
				curTemp.moveToLast();
				if (curTemp != null && curTemp.getCount() > 0) {
					
					saveLoginId(curTemp.getInt(curTemp.getColumnIndex(MaDataBase.KEY_ID)));
					m_stAccountInfo.setAccount(curTemp.getString(curTemp.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
					m_stAccountInfo.setId(curTemp.getString(curTemp.getColumnIndex(MaDataBase.KEY_USER_ID)));
					m_stAccountInfo.setPsw(curTemp.getString(curTemp.getColumnIndex(MaDataBase.KEY_USER_PASSWORD)));
					m_stAccountInfo.setRemember(curTemp.getInt(curTemp.getColumnIndex(MaDataBase.KEY_USER_REMEMBER)));
					m_stAccountInfo.setType(curTemp.getInt(curTemp.getColumnIndex(MaDataBase.KEY_USER_TYPE)));
					m_stAccountInfo.setIp(curTemp.getString(curTemp.getColumnIndex(MaDataBase.KEY_USER_IP)));
					m_stAccountInfo.setPort(curTemp.getInt(curTemp.getColumnIndex(MaDataBase.KEY_USER_PORT)));
					m_stAccountInfo.setUid(curTemp.getString(curTemp.getColumnIndex(MaDataBase.KEY_USER_UID)));
					
					m_tvUserId.setText(m_stAccountInfo.getAccount());
					m_edtPsw.setText(m_stAccountInfo.getPsw());
				}
				curTemp.close();
			}
			
			// Registration on each resume reattaches the handler that the account screen button
			// and loginSucess detach.
			MaApplication.setAccountInfo(m_stAccountInfo);
			NetManageAll.getSingleton().registerHandler(m_handler);
		}
	}


	@Override
	protected void onStop() {
		super.onStop();
		
		// Keyguard flags set in onResume are cleared whenever the screen stops.
		Window win = getWindow();
		win.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        win.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED); 
		
		// Dismissing a still-showing wait dialog counts as a cancel, so the dismiss listener stops
		// a login that is still pending when the screen stops.
		if (m_dialogWait != null && m_dialogWait.isShowing()) {
			m_dialogWait.dismiss();
		}
		LogUtil.d("onStop");
	}

	/**
	 * 将登录ID保存起来
	 * @param s32LoginId
	 */
	public void saveLoginId(int s32LoginId) {
		// Uses the same preferences file as the push auto-login account keys.
		SharedPreferences shSave = getSharedPreferences(MaApplication.getPreferencesName(), Activity.MODE_PRIVATE);
		SharedPreferences.Editor editSave = shSave.edit();
		editSave.putInt("MA_LOGIN_ID", s32LoginId);
		editSave.commit();
	}

	/**
	 * 获取保存的登录Id
	 */
	public int getLoginId() {
		SharedPreferences shRead = getSharedPreferences(MaApplication.getPreferencesName(), Activity.MODE_PRIVATE);
		// 0 means no saved selection, and onResume then falls back to the last account row.
		return shRead.getInt("MA_LOGIN_ID", 0);
	}
}
