/*
 * Runs the login screen: it reads an account and password, checks them against a remote
 * registration server or takes an offline local path, and then opens the main tab screen. An
 * online login is a chain of XML requests through the NetManageAll singleton, and each reply
 * arrives in m_handler. A Login reply triggers reqP2pServerIp, a P2p reply triggers reqDevList,
 * and a List reply ends in processGetDevList. Accounts saved earlier are offered in a drop-down
 * popup backed by a database cursor, and rows can be deleted from it. m_bIsLoginSuccess is shared
 * with the wait dialog's dismiss listener, which tears down networking whenever a dismiss happens
 * before success.
 */
package com.miviza;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.adapter.AdapterAccount;
import com.android.LoadingDialog;
import com.android.UpdateManager;
import com.database.MaDataBase;
import com.database.UserDataBase;
import com.google.FcmPush;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.R;
import com.tech.custom.CallBackListener;
import com.tech.custom.ClearEditText;
import com.tech.custom.CustomDialog;
import com.tech.other.UuidFactory;
import com.tech.struct.StructAccountInfo;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.LogUtil;
import com.tech.util.NetManageUtil;
import com.tech.util.StringUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import org.w3c.dom.Document;

import java.util.HashMap;
import java.util.List;

import javax.xml.transform.dom.DOMSource;

public class MaMultilLoginActivity extends Activity
{
	/**
	 * Input fields read on each login click; their text is copied into m_strAccount and m_strPwd,
	 * which every later request and the final save reuse.
	 */
	private ClearEditText m_edtUserName = null;
	private ClearEditText m_edtPwd = null;
	private String m_strAccount = null;
	private String m_strPwd = null;
	
	private Button m_btnLogin = null;
	private Context m_context = null;
	/**
	 * Set to true only by localLogin and processGetDevList, just before the main screen opens. Any
	 * dismiss of the wait dialog while it is false shuts down the network singleton.
	 */
	private boolean m_bIsLoginSuccess = false;
	
	private LoadingDialog m_dialogWait = null;
	private PopupWindow m_popupAccount = null;
	private AdapterAccount m_adapterAccount = null;
	private ListView m_lvAccount = null;
	private LinearLayout m_layoutUserId = null;
	private String m_strUuid = "";
	/**
	 * Cursor behind the account popup's adapter. It is owned here: updataAdapter closes the old
	 * one when it swaps in a new cursor, and onDestroy closes the last one.
	 */
	private Cursor m_cursorAccount = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LogUtil.d("onCreate()");
		//设置透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
		//设置竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// m_context must be set before initView, because list and popup code built later passes it
		// to the database and dialogs.
		setContentView(R.layout.activity_ma_login_mutil);
		
		UpdateManager updateManager = new UpdateManager(this);
		updateManager.checkUpdate();
		m_context = this;
		initView();
		initDatabase();
	}
	
	private void initView()
	{
		m_layoutUserId = (LinearLayout) findViewById(R.id.layout_userId);
		m_edtUserName = (ClearEditText) findViewById(R.id.edt_name);
		m_edtPwd = (ClearEditText) findViewById(R.id.edt_psw);
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		// Each way the wait dialog closes passes through here: a failed login reply, a List reply,
		// or onStop. Without the teardown, a failed attempt would leave the network singleton
		// running and the index context set.
		m_dialogWait.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				m_btnLogin.setClickable(true);
				if (!m_bIsLoginSuccess)
				{
					// The teardown calls go to a pool thread, presumably so they run off the UI
					// thread.
					AsyncTask<Object, Object, Object> asyncTaskDestroy = new AsyncTask<Object, Object, Object>()
					{
						@Override
						protected Object doInBackground(Object... params)
						{
							NetManageAll.getSingleton().unInit();
							NetManageAll.getSingleton().destroy();
							MaApplication.setIndexActivityContext(null);
							return null;
						}
					};
					asyncTaskDestroy.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});
		
		// A long press on the logo opens the server picker; the other buttons share one click
		// listener that switches on the view id.
		ViewUtil.setViewLongListener(this, R.id.iv_logo, m_onLongClickListener);
		m_btnLogin = (Button) ViewUtil.setViewListener(this, R.id.btn_login, m_onClickListener);
		Button btnReg = (Button) ViewUtil.setViewListener(this, R.id.btn_reg, m_onClickListener);
		Button btnForgetPwd = (Button) ViewUtil.setViewListener(this, R.id.btn_find, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.btn_account, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.iv_spinner, m_onClickListener);
		
		btnReg.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);   
		btnReg.getPaint().setAntiAlias(true);
		btnForgetPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);   
		btnForgetPwd.getPaint().setAntiAlias(true);
	}
	
	/**
	 * Lets the user pick the server region. The current choice is preselected, index 0 when
	 * MaApplication.isChina() is true and index 1 otherwise. Returning false leaves the long press
	 * unconsumed.
	 */
	View.OnLongClickListener m_onLongClickListener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			switch (v.getId())
			{
			case R.id.iv_logo:
				AlertDialog.Builder builder = new AlertDialog.Builder(MaMultilLoginActivity.this);
				builder.setIcon(R.drawable.alert_logo_new);
				builder.setTitle(getString(R.string.select_server));
				
				final String[] arraySelect = new String[] { getString(R.string.select_china), getString(R.string.select_foreign) };
				int s32Select = 0;
				if (MaApplication.isChina())
				{
					s32Select = 0;
				}
				else
				{
					s32Select = 1;
				}
				
				// A tap on an item saves the choice at once. The confirm button only closes the
				// dialog and saves nothing more.
				builder.setSingleChoiceItems(arraySelect, s32Select, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int s32Which)
					{
						if (0 == s32Which)//choose China
						{
							MaApplication.saveServerInfo(true);
						}
						else
						{
							MaApplication.saveServerInfo(false);
						}
					}
				});
				builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				});
				builder.create();
				builder.show();
				break;

			default:
				break;
			}
			return false;
		}
	};

	/**
	 * One Intent and one request code are built for every click, but only the register and
	 * find-password branches use them.
	 */
	View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intentTo = new Intent();
			int s32RequestCode = -1;

			switch (v.getId())
			{
			case R.id.iv_spinner:
				// A new popup is built on each tap, so its width follows the current width of the
				// user-id row. updataAdapter needs m_lvAccount and m_popupAccount, so it must run
				// after initPopuWindow.
				initPopuWindow();
				updataAdapter();
                // The popup opens only when saved accounts exist. An empty table makes
                // updataAdapter dismiss the popup instead.
                if (m_adapterAccount!= null && m_adapterAccount.getCount() > 0)
                {
                	m_popupAccount.showAsDropDown(m_layoutUserId, 0, 0);
                }
				InputMethodManager imm = (InputMethodManager) getApplicationContext().
				getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive())
				{
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);//隐藏软键盘
				}

				break;
				
			case R.id.btn_login:
				m_strAccount = m_edtUserName.getText().toString();
				m_strPwd = m_edtPwd.getText().toString();
				// Login is decided in this order. With no network, only the account "admin" gets
				// through, and it uses localLogin with any password. With a network, an empty
				// account is rejected first. Then "admin" with an empty password goes to
				// localLogin. Any other empty password is rejected, and everything else goes to
				// reqLogin.
				if (!NetManageUtil.isNetworkConnected(getApplicationContext()))
				{
				    if (m_strAccount.equals("admin"))
				    {
                        localLogin();
				    }
				    else
				    {
                        UiUtil.showToastTips(R.string.login_fail_net);
				    }
				}
				else if (StringUtil.isTextEmpty(m_strAccount))
				{
					UiUtil.showToastTips(getString(R.string.create_account) + " " + getString(R.string.tips_cannot_empty));
				}
				else
				{
					if (m_strAccount.equals("admin") && m_strPwd.equals(""))
					{
						localLogin();
					}
					else
					{
						if (StringUtil.isTextEmpty(m_strPwd))
						{
							UiUtil.showToastTips(getString(R.string.create_psw) + " " + getString(R.string.tips_cannot_empty));
						}
						else
						{
							reqLogin();
						}
					}
				}
				break;
				
			case R.id.btn_reg:
				if (NetManageUtil.isNetworkConnected(getApplicationContext()))
				{
					// onActivityResult does not check the request code, so only the result code
					// decides what is saved. Register always uses 1.
					s32RequestCode = 1;
					if (MaApplication.isRegisterWithPhone() && MaApplication.isChina())
					{
						intentTo.setClass(m_context, MaMultiRegisterPhoneActivity.class);
					}
					else
					{
						intentTo.setClass(m_context, MaMultiRegisterAccount.class);
					}
					startActivityForResult(intentTo, s32RequestCode);
				}
				else
				{
					UiUtil.showToastTips(R.string.login_fail_net);
				}
				break;
				
			case R.id.btn_find:
				if (NetManageUtil.isNetworkConnected(getApplicationContext()))
				{
					// The phone-based flow is chosen only when phone registration is on and the
					// China server is selected. Otherwise the account-based flow is used, with
					// request code 2.
					if (MaApplication.isRegisterWithPhone() && MaApplication.isChina())
					{
						s32RequestCode = 1;
						intentTo.setClass(m_context, MaMultiFindPwdPhoneActivity.class);
					}
					else
					{
                        s32RequestCode = 2;
						intentTo.setClass(m_context, MaMultiFindPwdActivity.class);
					}
					startActivityForResult(intentTo, s32RequestCode);
				}
				else
				{
					UiUtil.showToastTips(R.string.login_fail_net);
				}
				break;
			}
		}
	};
	
	private void initPopuWindow()//实现自己的Popu菜单
	{
		View view = getLayoutInflater().inflate(R.layout.popup_account,null);
		m_lvAccount = (ListView) view.findViewById(R.id.lv_account);

		// The final true makes the popup focusable, so it takes input while it is open.
		m_popupAccount = new PopupWindow(view, m_layoutUserId.getWidth(), LayoutParams.WRAP_CONTENT, true);
		m_popupAccount.setOutsideTouchable(true); //设置点击popuWindow之外的区域，让popuWindow消失
		// The empty background is set together with outside touch so that tapping outside the list
		// closes the popup.
		m_popupAccount.setBackgroundDrawable(new BitmapDrawable());
	}
	
	/**
	 * Clears the saved-account table whenever the database version is not exactly 1. For example,
	 * version 2 deletes UserDataBase.TABLE_ACCOUNT, and version 1 leaves it alone.
	 */
	public void initDatabase()
	{
		MaDataBase databaseMa = new MaDataBase(this);
		int s32Version = databaseMa.getVersion();
		if(s32Version != 1)
		{
			LogUtil.i("DB version is not right");
			databaseMa.deleteTable(UserDataBase.TABLE_ACCOUNT);
		}
	}
	
	/**
	 * Reloads the account list from the database. It is called when the popup opens and again
	 * after a row is deleted. A non-empty result replaces the cursor and adapter. An empty or null
	 * result closes the new cursor and hides the popup.
	 */
	public void updataAdapter()
	{
		MaDataBase databaseMa = new MaDataBase(m_context);
		Cursor cursor = databaseMa.fetchAllAccountData();
		if (cursor != null && cursor.getCount() > 0)
		{
    		if (m_cursorAccount != null && !m_cursorAccount.isClosed())
    		{
    			m_cursorAccount.close();
    		}
    		m_cursorAccount = cursor;
    		int s32Layout = R.layout.item_common_h;
    		// Column-to-view mapping: user type fills the icon, account fills the name, and the
    		// row id goes to the delete icon, which sends delete requests back through
    		// m_callbackListener.
    		String[] arrayFrom = { MaDataBase.KEY_USER_TYPE, MaDataBase.KEY_USER_ACCOUNT, MaDataBase.KEY_ID};
    	    int[] arrayTo = { R.id.iv_icon, R.id.tv_name, R.id.iv_delete};
    		m_adapterAccount = new AdapterAccount(this, s32Layout, cursor, arrayFrom, arrayTo);
    		m_adapterAccount.setIsDeleteIcon(true);
    		m_adapterAccount.setCallBackListener(m_callbackListener);
    		m_lvAccount.setAdapter(m_adapterAccount);
    		m_lvAccount.setOnItemClickListener(m_onItemListener);
		}
		else
		{
	    	if (cursor != null)
	    	{
	    		cursor.close();
	    	}
	    	m_popupAccount.dismiss();
		}
	}
	
   /**
    * Picking a saved account stores its row id in preferences under MA_MULTI_LOGIN_ID. It then
    * fills both fields from the cursor row, which gives the position's row, not a copy.
    */
   AdapterView.OnItemClickListener m_onItemListener = new AdapterView.OnItemClickListener()
   {
	   @Override
       public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id)
	   {
		   m_popupAccount.dismiss();
           ListView lvUserName = (ListView) parent;
		   Cursor c = (Cursor) lvUserName.getItemAtPosition(s32Position);
           saveLoginId(c.getInt(c.getColumnIndex(MaDataBase.KEY_ID)));//点击列表时保存id
		   m_edtUserName.setText(c.getString(c.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
		   m_edtPwd.setText(c.getString(c.getColumnIndex(MaDataBase.KEY_USER_PASSWORD)));
       }
   };
	
    /**
     * The adapter reports events here. Code 0 means a delete icon was tapped; s32Num and strArg
     * are passed on to the delete dialog.
     */
    CallBackListener m_callbackListener = new CallBackListener()
    {
        @Override
        public void onVideoCallBack(int s32What, int s32Num, String strArg)
        {
            switch (s32What)
            {
            case 0://此下面显示删除对话框
            	showDelDialog(s32Num, strArg);
                break;
                
            default:
                break;
            }
        };
    };
    
    /**
     * Asks for confirmation and then deletes the account by name, not by id. The delete runs on a
     * background task, and onPostExecute reloads the list on the UI thread, which also hides the
     * popup once no accounts are left.
     */
    private void showDelDialog(final int s32KeyId, final String strName)
    {
    	CustomDialog.Builder builder = new CustomDialog.Builder(m_context);
    	builder.setTitle(R.string.all_tips);
    	builder.setMessage(getString(R.string.all_del) + " " + strName + "?");
    	// The button labelled "sure" is placed in the dialog's negative slot and "cancel" in the
    	// positive slot. Swapping them would swap which one deletes.
    	builder.setNegativeButton(R.string.all_sure, new DialogInterface.OnClickListener()
    	{
    		@Override
    		public void onClick(DialogInterface dialog, int s32WhichButton)
    		{
    			dialog.dismiss();
                AsyncTask<Object, Object, Object> asyncTaskDelDev = new AsyncTask<Object, Object, Object>()
                {
                    protected void onPreExecute()
                    {
                        super.onPreExecute();
                    }

                    protected Object doInBackground(Object... params)
                    {
                        MaDataBase databaseMa = new MaDataBase(m_context);
                        databaseMa.selectAccountTable(UserDataBase.TABLE_ACCOUNT);
                        databaseMa.deleteAccountData(strName);
                        return null;
                    }

                    protected void onPostExecute(Object result)
                    {
                        updataAdapter();
                        super.onPostExecute(result);
                    };
                };
                asyncTaskDelDev.execute();
    		}
    	});
    	builder.setPositiveButton(R.string.all_cancel,  new DialogInterface.OnClickListener()
    	{
    		@Override
    		public void onClick(DialogInterface dialog, int s32WhichButton)
    		{
    			dialog.cancel();
    		}
    	});
    	builder.create().show();
    }
    
    /**
     * commit() writes the id synchronously, before this method returns.
     */
    public void saveLoginId(int s32Id)
	{
		SharedPreferences infoPreferences = getSharedPreferences(MaApplication.getPreferencesName(), MODE_PRIVATE);
		SharedPreferences.Editor editor = infoPreferences.edit();
		editor.putInt("MA_MULTI_LOGIN_ID", s32Id);
		editor.commit();
	}
    
	/**
	 * Only the first back-key event counts; held-key repeats with a count above 0 are ignored. The
	 * process exits right after the push service is stopped and the activity finishes. Every key,
	 * back included, returns false.
	 */
	public boolean onKeyDown(int s32KeyCode, KeyEvent event)
	{
		if (s32KeyCode == KeyEvent.KEYCODE_BACK)
		{
			if (event.getRepeatCount() == 0)
			{
				LogUtil.d("Exit");
				MaApplication.destroyPushService();
				finish();
				System.exit(0);
			}
		}
		return false;
	}
	
	/**
	 * Runs after onActivityResult, so account details returned by the register or find-password
	 * screens show up here. It also restores the last saved login when the screen returns.
	 */
	protected void onResume()
	{
		super.onResume();
		m_edtUserName.setText(MaApplication.getLoginAccount());
		m_edtPwd.setText(MaApplication.getLoginPsw());
	}
	
	protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent data)
	{
		super.onActivityResult(s32RequestCode, s32ResultCode, data);
		if (s32ResultCode == RESULT_OK)// 注册或找回密码返回的帐号密码, 由onResume填入
		{
			// data is read without a null check, so a RESULT_OK result must always carry an Intent
			// with NAME and PWD extras.
			MaApplication.saveLoginAccount(data.getStringExtra("NAME"));
			MaApplication.saveLoginPsw(data.getStringExtra("PWD"));
		}
	}
	
	protected void onStop()
	{
		// Dismissing here fires the dismiss listener. If login has not succeeded yet, leaving the
		// screen mid-login shuts networking down.
		if (null != m_dialogWait && m_dialogWait.isShowing())
		{
			m_dialogWait.dismiss();
		}
		super.onStop();
	}
	
	protected void onDestroy()
	{
		if (m_cursorAccount != null && !m_cursorAccount.isClosed())
		{
			m_cursorAccount.close();
		}
		super.onDestroy();
	}
	
	/**
	 * Third request of the online chain, sent after the P2P server is known. It sends the same
	 * account and password captured at the login click and asks for the device list, which comes
	 * back with the label "List".
	 */
	private void reqDevList()
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.clear();
		map.put("Account", XmlDevice.setStrXmlValue(m_strAccount));
		map.put("Psw", XmlDevice.setPwdXmlValue(m_strPwd));
		
		Document documentArray = XmlDevice.createThreeNodeWithPara("Reg", "List", map, R.array.GetServerDevListLabel);
		byte[] bytes = XmlDevice.documentToBytes(documentArray);
		NetManageAll.getSingleton().reqServerXml(m_handler, bytes);
	}

	/**
	 * Offline or admin login, with no server round trip. It picks a fixed P2P address and flag
	 * from the selected region, starts the network singleton against that address, and registers
	 * every locally stored device for that region with run flag 1. It then saves the login like
	 * processGetDevList does.
	 */
	private void localLogin()
	{
        if (MaApplication.isChina())
        {
        	MaApplication.saveP2pAddress("EBGAEDBDKKJEHBJBEEGEEMEMHJMPGPNLGEENAJCGBPINKELACDBDDNOHHFKMJOKNBKNHLLCAPGNPAFDGIGMKICBFNKOBBJ");
        	MaApplication.saveP2pFlag("MEIA");
        }
        else
        {
        	MaApplication.saveP2pAddress("EFGHFDBPKPILGIJGEGHMFCEMHMNGHANPHPFPBKDFAMJJLPKLDLAPCNPFGLLMIMLGAINCKBDKPGNJBMCJIB");
        	MaApplication.saveP2pFlag("FOUS");
        }
		// init, setServer and startRun are called in this order, so the server address is in place
		// before the run starts.
		NetManageAll.getSingleton().init();
		NetManageAll.getSingleton().setServer(MaApplication.getP2pAddress());
		NetManageAll.getSingleton().startRun();
		
		MaDataBase databaseMa = new MaDataBase(m_context);
		List<HashMap<String, Object>> listLinDevice = databaseMa.fetchAllLocalDeviceData(MaApplication.isChina());
		for (int i = 0; i < listLinDevice.size(); i++)
		{
			String strDid = (String) listLinDevice.get(i).get(MaDataBase.KEY_SAVE_DID);
			String strUserId = (String) listLinDevice.get(i).get(MaDataBase.KEY_SAVE_USER_ID);
			String strUserPsw = (String) listLinDevice.get(i).get(MaDataBase.KEY_SAVE_PSW);
			StructP2pDevInfo stDevice = new StructP2pDevInfo();
			stDevice.setDid(strDid);
			stDevice.setUserId(strUserId);
			stDevice.setPsw(strUserPsw);
			stDevice.setRunFlag(1);
			NetManageAll.getSingleton().addDevInfo(stDevice);
		}
		
		MaApplication.saveIsAppLogin(true);
		MaApplication.saveLoginAccount(m_strAccount);
		MaApplication.saveLoginPsw(m_strPwd);
		
		m_bIsLoginSuccess = true;
		Intent intent = new Intent(this, MaMainTabActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * First request of the online chain. It shows the wait dialog, builds a Login request with
	 * account, password, client type, push channel, push token and push switch, and starts the
	 * network against the registration server if it is not running.
	 */
	private void reqLogin()
	{
		m_dialogWait.show();
        SharedPreferences sp = m_context.getSharedPreferences("SmartMonitor", Context.MODE_PRIVATE);
		HashMap<String, String> map = new HashMap<String, String>();
		
		map.clear();
		map.put("Account", XmlDevice.setStrXmlValue(m_strAccount));
		map.put("Psw", XmlDevice.setPwdXmlValue(m_strPwd));
		map.put("Type", XmlDevice.setStrXmlValue("android"));
		LogUtil.d("MaApplication.getPushMode() = " + MaApplication.getPushMode());
		// Each push mode sends its own Pem code with its token: FCM "3", GeTui "1", XinGe "2",
		// JiGuang "5". A missing or empty token falls back to a device UUID from UuidFactory,
		// sends Pem "0", and switches the push mode to 0.
		if (MaApplication.getPushMode() == MaApplication.PUSH_MODE_FCM)
		{
			String strUuid = FcmPush.getToken();
			if (strUuid != null && strUuid.length() > 0)
			{
				MaApplication.saveUuid(strUuid);
				map.put("Pem", XmlDevice.setStrXmlValue("3"));
				map.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
				MaApplication.savePem("3");
				LogUtil.i("User fcm push");
			}
			else
			{
				Log.i("MaMultiLoginActivity", "Fcm push strUuid == null");
				UuidFactory uuidFactory = new UuidFactory(MaApplication.getContext());
				String strToken = uuidFactory.getDeviceUuid();
				MaApplication.saveUuid(strToken);
				map.put("Pem", XmlDevice.setStrXmlValue("0"));
				map.put("Uuid", XmlDevice.setStrXmlValue(strToken));
				
      		  MaApplication.setPushMode(0);//  如果没有有效的推送，改为自有推送，
      		  MaApplication.savePem("0");
      		  LogUtil.i("User acme push, not uuid fcm");
			}
		}
		else if (MaApplication.getPushMode() == MaApplication.PUSH_MODE_GETUI)
		{
			String strUuid = MaApplication.getUuid();
			if (strUuid != null && strUuid.length() > 0)
			{
				map.put("Pem", XmlDevice.setStrXmlValue("1"));
				map.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
				MaApplication.savePem("1");
				LogUtil.i("User ge tui push");
			}
			else
			{
				Log.i("MaMultiLoginActivity", "Ge tui push strUuid == null");
				UuidFactory uuidFactory = new UuidFactory(MaApplication.getContext());
				String strToken = uuidFactory.getDeviceUuid();
				MaApplication.saveUuid(strToken);
				map.put("Pem", XmlDevice.setStrXmlValue("0"));
				map.put("Uuid", XmlDevice.setStrXmlValue(strToken));
				
      		  MaApplication.setPushMode(0);//  如果没有有效的推送，改为自有推送，
      		  MaApplication.savePem("0");
      		  LogUtil.i("User acme push, not uuid getui");
			}
		}
		else if (MaApplication.getPushMode() == MaApplication.PUSH_MODE_XINGE)
        {
            String strUuid = MaApplication.getUuid();
            if (strUuid != null && strUuid.length() > 0)
            {
                map.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
                map.put("Pem", XmlDevice.setStrXmlValue("2"));
                MaApplication.savePem("2");
                LogUtil.i("User xin ge push");
            }
            else
            {
                Log.i("MaMultiLoginActivity", "Xinge push strUuid == null");
                UuidFactory uuidFactory = new UuidFactory(MaApplication.getContext());
                String strToken = uuidFactory.getDeviceUuid();
                MaApplication.saveUuid(strToken);
                map.put("Pem", XmlDevice.setStrXmlValue("0"));
                map.put("Uuid", XmlDevice.setStrXmlValue(strToken));
                
      		  MaApplication.setPushMode(0);//  如果没有有效的推送，改为自有推送，
      		  MaApplication.savePem("0");
      		  LogUtil.i("User acme push, not uuid xinge");
            }
        }
		else if (MaApplication.getPushMode() == MaApplication.PUSH_MODE_JIGUANG)
		{
			String strUuid = MaApplication.getUuid();
			if (strUuid != null && strUuid.length() > 0)
			{
				map.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
				map.put("Pem", XmlDevice.setStrXmlValue("5"));
				MaApplication.savePem("5");
				LogUtil.i("User ji guang push");
			}
			else
			{
				Log.i("MaMultiLoginActivity", "Xinge push strUuid == null");
				UuidFactory uuidFactory = new UuidFactory(MaApplication.getContext());
				String strToken = uuidFactory.getDeviceUuid();
				MaApplication.saveUuid(strToken);
				map.put("Pem", XmlDevice.setStrXmlValue("0"));
				map.put("Uuid", XmlDevice.setStrXmlValue(strToken));

				MaApplication.setPushMode(0);//  如果没有有效的推送，改为自有推送，
				MaApplication.savePem("0");
				LogUtil.i("User acme push, not uuid xinge");
			}
		}
        else
		{
      		  // In this last branch, Uuid is added to the request and Pem is only saved locally as
      		  // "0". No Pem key is put into the map.
      		  UuidFactory uuidFactory = new UuidFactory(MaApplication.getContext());
      		  String strToken = uuidFactory.getDeviceUuid();
      		  MaApplication.saveUuid(strToken);
			  map.put("Uuid", XmlDevice.setStrXmlValue(strToken));
			  MaApplication.savePem("0");
      		  LogUtil.i("User acme push");
		}
        if (MaApplication.isAlarm()) // 推送开关
        {
        	map.put("PushEn", XmlDevice.setBolXmlValue(true));
        }
        else 
        {
        	map.put("PushEn", XmlDevice.setBolXmlValue(false));
		}
		
		// Field order in the XML comes from R.array.LoginServerLabel; the map only supplies the
		// values.
		Document documentArray = XmlDevice.createThreeNodeWithPara("Reg", "Login", map, R.array.LoginServerLabel);
		byte[] bytes = XmlDevice.documentToBytes(documentArray);
		// A getManageAll() result of 0 is taken to mean the network layer must be set up. It is
		// then pointed at the registration server's domain and port before the request goes out.
		if (NetManageAll.getSingleton().getManageAll() == 0)
		{
			StructNetInfo netInfo = new StructNetInfo();
			netInfo.setDomain(MaApplication.getRegServerIp());
			netInfo.setPort(MaApplication.getRegServerPort());

			NetManageAll.getSingleton().init();
			NetManageAll.getSingleton().setNetInfo(netInfo);
			NetManageAll.getSingleton().startRun();
		}
		NetManageAll.getSingleton().reqServerXml(m_handler, bytes);
	}
	
	/**
	 * Second request of the chain. It has no parameters and asks the server for the P2P address
	 * and flag, which come back with the label "P2p".
	 */
	private void reqP2pServerIp()
	{
		HashMap<String, String> map = new HashMap<String, String>();
		Document documentArray = XmlDevice.createThreeNodeWithPara("Reg", "P2p", map, R.array.GetP2pServerLabel);
		byte[] bytes = XmlDevice.documentToBytes(documentArray);
		NetManageAll.getSingleton().reqServerXml(m_handler, bytes);
	}
	
	/**
	 * Handles replies to all three requests on the UI thread. Only messages whose what is 4660 are
	 * handled; their obj must be a StructDocument, and its label picks the stage. Replies with a
	 * null label, or with any other label, are ignored.
	 */
	Handler m_handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			LogUtil.d("Message = " + msg.what);
			switch (msg.what)
			{
			case 4660:
				StructDocument stDocument = (StructDocument) msg.obj;
				if (stDocument.getLabel() != null)
				{
					if (stDocument.getLabel().equals("Login"))
					{
						HashMap<String, String> map = XmlDevice.parseThird(stDocument.getDocument());
						DOMSource domSource = new DOMSource(stDocument.getDocument().getDocumentElement());
						String strXml = XmlDevice.getXml(domSource);
						LogUtil.d("strXml = " + strXml);
						// An Err value of "00" means success. Any other value, or a missing Err,
						// shows a toast and closes the wait dialog. Because m_bIsLoginSuccess is
						// still false then, the dismiss listener tears networking down.
						if (XmlDevice.getLabelResult(map.get("Err")) != null
								&& XmlDevice.getLabelResult(map.get("Err")).equals("00"))
						{
							// When the reply has an Ip key, a non-empty Ip saves that address with
							// the reply's Port as the push endpoint. An empty Ip falls back to the
							// registration server's address and port. Without an Ip key, the saved
							// push endpoint is left unchanged.
							if (map.containsKey("Ip"))
							{
								String strIp = XmlDevice.getStrResult(map.get("Ip"));
								if (strIp.length() > 0)
								{
									int s32Port = XmlDevice.getS32Value(map.get("Port"));
									MaApplication.savePushAddress(strIp);
									MaApplication.savePushPort(s32Port);
								}
								else
								{
									MaApplication.savePushAddress(MaApplication.getRegServerIp());
									MaApplication.savePushPort(MaApplication.getRegServerPort());
								}
							}
							reqP2pServerIp();
						}
						else
						{
							Toast.makeText(m_context, getString(R.string.login_fail), Toast.LENGTH_LONG).show();
							if (m_dialogWait != null && m_dialogWait.isShowing())
							{
								m_dialogWait.dismiss();
							}
						}
					}
					else if (stDocument.getLabel().equals("P2p"))
					{
						// Addr and Flag are each saved only when present. setServer then uses
						// whatever P2P address is stored, which is the previously saved one if
						// this reply has no Addr.
						HashMap<String, String> map = XmlDevice.parseThird(stDocument.getDocument());
						if (map.containsKey("Addr") && map.get("Addr") != null)
						{
							String strAddr = XmlDevice.getStrResult(map.get("Addr"));
							MaApplication.saveP2pAddress(strAddr);
						}
						if (map.containsKey("Flag") && map.get("Flag") != null)
						{
							String strFlag = XmlDevice.getStrResult(map.get("Flag"));
							MaApplication.saveP2pFlag(strFlag);
						}
						NetManageAll.getSingleton().setServer(MaApplication.getP2pAddress());
						reqDevList();
					}
					else if (stDocument.getLabel().equals("List"))
					{
						// The dialog closes before processGetDevList sets m_bIsLoginSuccess. The
						// dismiss listener must see true by the time it runs, or it tears down the
						// session that was just set up.
						if (m_dialogWait != null && m_dialogWait.isShowing())
						{
							m_dialogWait.dismiss();
						}
						processGetDevList(stDocument);
					}
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Final step of an online login. The reply's "Ln" rows replace the whole local device table,
	 * and the account and password are inserted or updated in the saved-account list. Each device
	 * is registered with the network singleton using run flag 1. The method then marks the app as
	 * logged in, turns off the sync flag, opens the main tab screen and finishes this one.
	 */
	protected void processGetDevList(StructDocument stDocument)
	{
		HashMap<String, Object> hmMapList = XmlDevice.parseLnListWithNoType(stDocument.getDocument(), stDocument.getArrayLabels());
		List<HashMap<String, Object>> hmDataLn = (List<HashMap<String, Object>>) hmMapList.get("Ln");
		
		MaDataBase databaseMa = new MaDataBase(this);
		databaseMa.deleteDeviceTable();
		databaseMa.insertDeviceListData(hmDataLn);
		StructAccountInfo stAccountInfo = new StructAccountInfo();
		stAccountInfo.setAccount(m_strAccount);
		stAccountInfo.setPsw(m_strPwd);
		databaseMa.insertOrUpdateAccountData(stAccountInfo);
		
		// Each row must carry Did, UserId and UserPsw string values; they are read by those exact
		// key names.
		for (int i = 0; i < hmDataLn.size(); i++)
		{
			String strDid = (String) hmDataLn.get(i).get("Did");
			String strUserId = (String) hmDataLn.get(i).get("UserId");
			String strUserPsw = (String) hmDataLn.get(i).get("UserPsw");
			StructP2pDevInfo stDevice = new StructP2pDevInfo();
			stDevice.setDid(strDid);
			stDevice.setUserId(strUserId);
			stDevice.setPsw(strUserPsw);
			stDevice.setRunFlag(1);
			NetManageAll.getSingleton().addDevInfo(stDevice);
		}
		
		MaApplication.saveIsAppLogin(true);
		MaApplication.saveLoginAccount(m_strAccount);
		MaApplication.saveLoginPsw(m_strPwd);
		MaApplication.setNeedSync(false);
		
		m_bIsLoginSuccess = true;
		Intent intent = new Intent(this, MaMainTabActivity.class);
		startActivity(intent);
		finish();
	}
}
