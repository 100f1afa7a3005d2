/*
 * Shows the user's P2P devices in a list and turns each row action into a screen, an alarm-status
 * request or an offline tip. Device data comes from the NetManageAll singleton, and m_handler is
 * registered with it so that server documents labelled Login, GetDevList, SetAlarmStatus or
 * CurrentStatus refresh the list. A per-row callback stores the chosen device id in
 * m_strOperateDid before the arm dialog opens, and the dialog's buttons later read that id. A
 * top-right popup starts adding a device, either by LAN search or by QR capture. When a sync is
 * needed and the account is not admin, onCreate sends a Sync request carrying the credentials and
 * the push token chosen for the current push mode.
 */
package com.miviza;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.adapter.AdapterCallBackListener;
import com.google.FcmPush;
import com.miviza.adapter.AdapterP2pDevice;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.MaDeviceConfigActivity;
import com.ixlalia.MaLogAlarmActivity;
import com.ixlalia.MaMipcaCaptureActivity;
import com.ixlalia.R;
import com.tech.custom.circlelayout.CircleMenuLayout;
import com.tech.other.UuidFactory;
import com.tech.struct.StructDocument;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;
import com.view.DampListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaDeviceActivity extends MaBaseActivity
{
	//=================================================================================
	//控件对象
	private DampListView				m_lvDevice;
	private PopupWindow                 m_popupEdit;
	private ListView                   	m_lvMenu;
	
	/**
	 * Reused for each alarm-status request: setDevStatus clears it and then puts one DevStatus
	 * entry, so no value is left over from an earlier request.
	 */
	private HashMap<String, String>		m_editMapLabel				= new HashMap<String, String>();
	
	private AdapterP2pDevice 			m_adapterP2pDevice;
	/**
	 * The arm-control dialog; the top-menu click listener dismisses it if it is still showing.
	 */
	private Dialog						m_winDialog;
	/**
	 * Device id for the open arm dialog, written by the row callback before armCtrlDialog runs and
	 * read by setDevStatus and the centre button.
	 */
	private String						m_strOperateDid;
	
	/**
	 * Holds this activity itself, set first in onCreate; the popup adapter and the intents built
	 * here use it as their Context.
	 */
	private Context						m_strContext;

	//=================================================================
	Handler	m_handler = new Handler()
	{
		// Runs on the thread that created the activity; NetManageAll posts server replies here
		// once the handler is registered.
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// After m_bIsActivityFinished is set, replies are dropped so the adapter is not
			// touched.
			if(m_bIsActivityFinished)
			{
				return ;
			}
			switch(msg.what)
			{
				// Messages with this what value carry a StructDocument whose label names the
				// reply; the four status labels only redraw the list from data NetManageAll
				// already holds.
				case 4660:
				{
					StructDocument stDocument = (StructDocument)msg.obj;
					
					if(stDocument.getLabel() != null)
					{
					    if(stDocument.getLabel().equals("Login"))
					    {
					        m_adapterP2pDevice.notifyDataSetChanged();
					    }
					    else if(stDocument.getLabel().equals("GetDevList"))
					    {
					        m_adapterP2pDevice.notifyDataSetChanged();
					    }
					    else if(stDocument.getLabel().equals("SetAlarmStatus"))
					    {
					        m_adapterP2pDevice.notifyDataSetChanged();
					    }
					    else if(stDocument.getLabel().equals("CurrentStatus"))
                        {
					        m_adapterP2pDevice.notifyDataSetChanged();
                        }
					    else if(stDocument.getLabel().equals("ListDel"))
					    {
                            // For a deletion reply, the Err field decides the toast: only an Err
                            // of "00" shows it. For example, a Did of "ABC" gives "ABC " followed
                            // by the delete-success string; any other Err shows nothing.
                            HashMap<String, String> mapHabel = XmlDevice.parseThird(stDocument.getDocument());
                            if((XmlDevice.getLabelResult(mapHabel.get("Err"))!=null)
                            && (XmlDevice.getLabelResult(mapHabel.get("Err")).equals("00")))
                            {
                                String strDid = XmlDevice.getStrResult(mapHabel, "Did");
                                
                                UiUtil.showToastTips(strDid + " " + getString(R.string.all_delete_success));
                            }
					    }
					}
				}
				break;
				
				default:
					break;
				
			}
		};
	};
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_strContext = this;
		
		// Base-class flag for this screen, set before the layout is built.
		m_bIsNeedTrouble = true;
		setContentView(R.layout.activity_ma_devices);
		
		View headerView = View.inflate(this, R.layout.layout_listview_header, null);
		ImageView imageView = (ImageView) headerView.findViewById(R.id.iv_image);
		m_lvDevice = (DampListView) findViewById(R.id.lv_device);
		
		// The inflated header's image becomes the parallax image, and the list zooms it with a
		// ratio of 5 when pulled.
		m_lvDevice.setZoomRatio((double)5);
		m_lvDevice.setParallaxImageView(imageView);
		// The header is added before setAdapter, because older ListView versions reject headers
		// added after an adapter is set.
		m_lvDevice.addHeaderView(headerView);

		m_adapterP2pDevice = new AdapterP2pDevice(this);
		// Row buttons report back through m_adapterCallBackListener with a command code and the
		// device id.
		m_adapterP2pDevice.setAdapterCallBackListener(m_adapterCallBackListener);
		m_lvDevice.setAdapter(m_adapterP2pDevice);

		ViewUtil.setViewListenerEx(this, R.id.btn_menu, m_onClickListener);
		// Registering here, and again in onResume, lets m_handler receive the replies to reqSync
		// and setDevStatus.
		NetManageAll.getSingleton().registerHandler(m_handler);
		
		initPopupMenuWindow();
		
		
		//=========================================
		// 如果需要同步，并且不是管理员账号，那么要直接走同步接口。
		if(MaApplication.isNeedSync()
		&&(!MaApplication.getLoginAccount().equals("admin")))
		{
		    // Sent once per creation; the reply comes back to m_handler.
		    reqSync();
		}
	}
	
	//-------------------------------------------
	@Override
	protected void onResume()
	{
		super.onResume();
		LogUtil.d("onResume()");
		// Registered again on each resume, then the list is redrawn so state that changed while
		// the screen was hidden shows at once.
		NetManageAll.getSingleton().registerHandler(m_handler);
		m_adapterP2pDevice.notifyDataSetChanged();
		
		// Only non-admin accounts set up push, using the address and port stored by MaApplication.
		if(!MaApplication.getLoginAccount().equals("admin"))
		{
			String strPushIp = MaApplication.getPushAddress();
			int s32PushPort = MaApplication.getPushPort();
			MaApplication.setupPushService(strPushIp, s32PushPort);	
		}
	}
	
	private void initPopupMenuWindow()
    {
        View contentView = getLayoutInflater().inflate(R.layout.popup_edit_menu, null);
        
        m_lvMenu = (ListView) contentView.findViewById(R.id.popup_edit_area_listview);
        // The keys and view ids map each row's "text" value to tv_name in item_right_top_menu.
        SimpleAdapter adapter = new SimpleAdapter(m_strContext, getPopupWindowData(),
                R.layout.item_right_top_menu, new String[] {"text"},
                new int[] {R.id.tv_name});
        m_lvMenu.setAdapter(adapter);
        m_lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int s32Position, long id)
            {
                // The popup is dismissed before the next screen starts, so it is not left showing
                // on return.
                if (m_popupEdit != null)
                {
                    m_popupEdit.dismiss();
                }
                // Position 0 (manual entry) opens the LAN search, where a device is picked or
                // typed in; position 1 is the QR entry and opens the capture screen.
                switch (s32Position)
                {
                    case 0:
                        // Request code 0; onActivityResult only forwards to the superclass, so
                        // nothing here reads the search result.
                        startActivityForResult(new Intent(MaDeviceActivity.this, MaSearchDeviceActivity.class), 0);
                    break;
                    case 1:
                    {  
                        Intent intent = new Intent(MaDeviceActivity.this, MaMipcaCaptureActivity.class);
                        // The addDevice extra goes to the capture screen, which may use it to tell
                        // a device-add scan from other scans.
                        intent.putExtra("addDevice", "addDevice");

                        startActivity(intent);
                    }
                    break;
                }
            }
        });
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The popup is one third of the screen width, for example 1080 px wide gives 360 px; the
        // height wraps its rows.
        int width = dm.widthPixels / 3;
        m_popupEdit = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup's list take touches and key events while it shows.
        m_popupEdit.setFocusable(true);
        
        // Measuring first gives the content view a size before the popup is shown.
        m_popupEdit.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        m_popupEdit.update();
        m_popupEdit.setOutsideTouchable(true);
        // A background drawable is set, which older Android versions need before outside touches
        // dismiss the popup.
        m_popupEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_blockbg_normal_selectlist));
    }
    
	//------------------------------------------------
    private List<Map<String, String>> getPopupWindowData()
    {
        // Row order matters: index 0 is manual entry and index 1 is QR, matching the cases in the
        // item click handler.
        String[] array = { getString(R.string.title_shoudong), getString(R.string.title_qrcode) };
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        // This first map is replaced on the first pass, so each row gets its own map holding only
        // "text".
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < array.length; i++)
        {
            map = new HashMap<String, String>();
            map.put("text", array[i]);
            list.add(map);
        }
        return list;
    }

	//-------------------------------------------
	public final View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Any open arm dialog is closed before a click is handled.
			if (m_winDialog != null && m_winDialog.isShowing())
			{
				m_winDialog.dismiss();
			}
			
			switch (v.getId())
			{
				case R.id.btn_menu:
				{
				    // Shows m_popupEdit at the top right, anchored to the menu button.
				    ViewUtil.showRightTopMenu(MaDeviceActivity.this, m_popupEdit, v);
				}
				break;
				default:
				{
					
				}
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int s32KeyCode, KeyEvent keyEvent)
	{
		// The superclass is not called and false is returned, so no key press is consumed here and
		// the base Activity key handling never runs.
		return false;
	}

	@Override
	protected void onDestroy()
	{
		LogUtil.d("onDestory()");
		
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent)
	{
		// Only the superclass runs; results from the search screen are not read here.
		super.onActivityResult(s32RequestCode, s32ResultCode, intent);

		
	}

	//----------------------------------------------
	public AdapterCallBackListener m_adapterCallBackListener = new AdapterCallBackListener() 
	{
		@Override
		public void onListenerCallBack(int s32Cmd, int s32Arg1, int s32Arg2, String strArg3)
		{
			// strArg3 is the device id; s32Arg1 and s32Arg2 are not used. An id that NetManageAll
			// does not know is ignored.
			StructP2pDevInfo stDevice = NetManageAll.getSingleton().getP2pDevInfo(strArg3);
			if(stDevice == null)
			{
				return ;
			}
			
			// Run flag 0 or any value above 2 lets video, arm and smart control go ahead; 1 or 2
			// shows the offline tip. For example, flag 3 opens the screen and flag 1 shows the
			// toast.
			int s32RunFlag = stDevice.getRunFlag();
			Intent intent = new Intent();
			
			switch (s32Cmd)
			{
				case 0:   // 视频
				{
					LogUtil.d("AdapterP2pDevice.CMD_VIDEO");
					
					// Device type 4 opens the fish-eye screen and every other type opens the
					// multi-device video screen; both need at least one video channel.
					if(stDevice.getDevType() == 4)
					{
					    if((s32RunFlag==0) || (s32RunFlag>2))
                        {
    					    // With zero video channels nothing happens and no tip is shown, even
    					    // though the device counts as online.
    					    if(stDevice.getVideoCh() > 0)
    			            {
    			            	intent.setClass(m_strContext, MaFishEyeExActivity.class);
    				        	intent.putExtra("IT_DID", strArg3);
    				        	startActivity(intent);
    			            }
                        }
                        else
                        {
                            UiUtil.showToastTips(R.string.all_offline);
                        }
					}
					else
					{
                        if((s32RunFlag==0) || (s32RunFlag>2))
                        {
    						if(stDevice.getVideoCh() > 0)
    				        {
    				        	intent.setClass(m_strContext, MaVideoManageMultiDevActivity.class);
    				        	intent.putExtra("IT_DID", strArg3);
    				        	startActivity(intent);
    				        }
                        }
                        else
                        {
                            UiUtil.showToastTips(R.string.all_offline);
                        }
					}				
				}
				break;
				
				case 1:   // 布撤防
				{
                    LogUtil.d("AdapterP2pDevice.CMD_ARM");
                    
                    if((s32RunFlag==0) || (s32RunFlag>2))
                    {
    					// The id must be stored before the dialog opens, because the dialog's
    					// buttons read it later.
    					m_strOperateDid = strArg3;
    					
    					armCtrlDialog();
                    }
                    else
                    {
                        UiUtil.showToastTips(R.string.all_offline);
                    }
				}
				break;
				
				case 2:   // 智能控制
				{
                    LogUtil.d("AdapterP2pDevice.CMD_SMART_CTRL");
                    
                    if((s32RunFlag==0) || (s32RunFlag>2))
                    {
    					intent.setClass(m_strContext, MaDeviceConfigActivity.class);
    		            intent.putExtra("IT_DID", strArg3);
    		            startActivity(intent);
                    }
                    else
                    {
                        UiUtil.showToastTips(R.string.all_offline);
                    }
				}
				break;
				
				case 3:   // 设置
				{
					LogUtil.d("AdapterP2pDevice.CMD_SETTINGS");
					
					// Settings opens whatever the run flag is, so it also works for offline
					// devices.
					intent.setClass(m_strContext, MaSingleSettingActivity.class);
		            intent.putExtra("IT_DID", strArg3);
		            startActivity(intent);
				}
				break;
				
				default:
				{
					
				}
				break;
			}	
		}
	};
	
	private void armCtrlDialog()
    {
        // Texts and icons are parallel arrays in the same order: disarm, clear, stay, arm. A
        // slot's position decides both its label and the status sent.
        String[] arrayItemTexts = { 
                getString(R.string.all_system_disarm),
                getString(R.string.all_clear_arm),
                getString(R.string.all_system_stay),
                getString(R.string.all_system_arm)};
        
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.dialog_arm_ctrl_radial, null);
        
        CircleMenuLayout circleMenuLayout = (CircleMenuLayout) customView.findViewById(R.id.id_menulayout);
        circleMenuLayout.setMenuItemIconsAndTexts(
        		new int[] { 
        	            R.drawable.arm_ctrl_disarm, 
        	            R.drawable.arm_ctrl_clear,
        	            R.drawable.arm_ctrl_stay,
        	            R.drawable.arm_ctrl_out},
        		arrayItemTexts);
        // Fling is off, so the items stay where they are placed and each position keeps the same
        // meaning.
        circleMenuLayout.setIsCanFling(false);
        circleMenuLayout.setPadding(5.0f);
        circleMenuLayout.setPaddingMode(0);
        
        circleMenuLayout.setOnMenuItemClickListener(new CircleMenuLayout.OnMenuItemClickListener()
        {
            @Override
            public void itemClick(View view, int s32Pos)
            {
                // m_winDialog is assigned further down, but this listener only runs after show, so
                // the dialog already exists.
                m_winDialog.dismiss();
                // Slot positions are mapped to setDevStatus codes: 0 gives 1, 1 gives 3, 2 gives 2
                // and 3 gives 0.
                switch (s32Pos)
                {
                    case 0:   //撤防
                        setDevStatus(1);
                    break;
                    case 1:   // 清除
                        setDevStatus(3);
                    break;
                    case 2:   //留守
                        setDevStatus(2);
                    break;
                    case 3:   //布防
                        setDevStatus(0);
                    break;
                    default :
                    	break;
                }
            }

            @Override
            public void itemCenterClick(View view)
            {
                // The centre button opens the alarm log for the device stored when the dialog was
                // opened.
                m_winDialog.dismiss();
                
                Intent intent = new Intent();
                intent.setClass(m_strContext, MaLogAlarmActivity.class);
                intent.putExtra("IT_DID", m_strOperateDid);
                startActivity(intent);
            }
        });
        
        m_winDialog = new Dialog(this, R.style.DialogBase);
        m_winDialog.setContentView(customView);
        m_winDialog.show();
    }
	
	//--------------------------------------------------
    // 0: 布防, 1: 撤防, 2: 留守, 3: 清除
    private void setDevStatus(int s32Status)
    {
    	// The request is sent to the device stored in m_strOperateDid; a document labelled
    	// SetAlarmStatus that reaches m_handler then redraws the list.
    	if(m_editMapLabel != null)
    	{
    		m_editMapLabel.clear();
    		if(s32Status == 0)
    		{
    			// Each code gives one DevStatus value; for example, code 2 sends "TYP,STAY|2".
    			m_editMapLabel.put("DevStatus", "TYP,ARM|0");
    		}
    		else if(s32Status == 1)
    		{
    			m_editMapLabel.put("DevStatus", "TYP,DISARM|1");
    		}
    		else if(s32Status == 2)
    		{
    			m_editMapLabel.put("DevStatus", "TYP,STAY|2");
    		}
    		else if(s32Status == 3)
    		{
    		    m_editMapLabel.put("DevStatus", "TYP,CLEAR|3");
    		}
    		
    		// The final array names DevStatus as the only key taken from the map into the request.
    		NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strOperateDid, "Client", "SetAlarmStatus", m_editMapLabel, new String[]{"DevStatus"});
    	}
    }
	
    //--------------------------------------------------------
    private void reqSync()
	{
	    // A new map for each sync, separate from m_editMapLabel, so an alarm request does not
	    // share keys with it.
	    HashMap<String, String> editMapLabel = new HashMap<String, String>();
	    
	    //========================================================
        String strAccount;
        String strPwd;
        
        strAccount = MaApplication.getLoginAccount();
        strPwd = MaApplication.getLoginPsw();
        
        editMapLabel.put("Account", XmlDevice.setStrXmlValue(strAccount));
        // The password goes through setPwdXmlValue while the other fields use setStrXmlValue.
        editMapLabel.put("Psw", XmlDevice.setPwdXmlValue(strPwd));
        editMapLabel.put("Type", XmlDevice.setStrXmlValue("android"));

        //-------------------------------------------------------------------------------
        // fcm推送(3)。 如果uuid为空，那么就不走fcm推送了，改用默认推送。
        if(MaApplication.getPushMode() == MaApplication.PUSH_MODE_FCM)
        {
            String strUuid = FcmPush.getToken();
            if((strUuid != null) && (strUuid.length() > 0))
            {
                // Only this branch saves the token it fetched; the other modes read theirs back
                // from MaApplication.getUuid.
                MaApplication.saveUuid(strUuid);
                
                editMapLabel.put("Pem", XmlDevice.setStrXmlValue("3"));
                editMapLabel.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
                MaApplication.savePem("3");
                LogUtil.i("User fcm push");
            }
            else
            {
                Log.i("MaMultiLoginActivity", "Fcm push strUuid == null");
                UuidFactory uuidFactory = new UuidFactory(MaApplication.getContext());
                String strToken = uuidFactory.getDeviceUuid();
                
                MaApplication.saveUuid(strToken);
                editMapLabel.put("Pem", XmlDevice.setStrXmlValue("0"));
                editMapLabel.put("Uuid", XmlDevice.setStrXmlValue(strToken));
                MaApplication.setPushMode(0);
                MaApplication.savePem("0");
                LogUtil.i("User nimbus push, not uuid fcm");
            }
        }
		//---------------------------------------------
		// 个推(1)。 如果uuid为空，那么就不走个推了，改用默认推送。
		else if(MaApplication.getPushMode() == MaApplication.PUSH_MODE_GETUI)
		{
			// Same token check as FCM, but the token is the stored uuid, so nothing new needs
			// saving when it is present.
			String strUuid = MaApplication.getUuid();
			if((strUuid != null) && (strUuid.length() > 0))
			{
				editMapLabel.put("Pem", XmlDevice.setStrXmlValue("1"));
				editMapLabel.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
				MaApplication.savePem("1");
				LogUtil.i("User ge tui push");
			}
			else
			{
				Log.i("MaMultiLoginActivity", "Ge tui push strUuid == null");
				UuidFactory uuidFactory = new UuidFactory(MaApplication.getContext());
				String strToken = uuidFactory.getDeviceUuid();
				
				MaApplication.saveUuid(strToken);
				editMapLabel.put("Pem", XmlDevice.setStrXmlValue("0"));
				editMapLabel.put("Uuid", XmlDevice.setStrXmlValue(strToken));
				MaApplication.setPushMode(0);
				MaApplication.savePem("0");
				LogUtil.i("User nimbus push, not uuid getui");
			}
		}
		//---------------------------------------------
		// 信鸽(2)
		else if(MaApplication.getPushMode() == MaApplication.PUSH_MODE_XINGE)
		{
			String strUuid = MaApplication.getUuid();
			if((strUuid != null) && (strUuid.length() > 0))
			{
				editMapLabel.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
				editMapLabel.put("Pem", XmlDevice.setStrXmlValue("2"));
				MaApplication.savePem("2");
				LogUtil.i("User xin ge push");
			}
			else
			{
				Log.i("MaMultiLoginActivity", "Xinge push strUuid == null");
				UuidFactory uuidFactory = new UuidFactory(MaApplication.getContext());
				String strToken = uuidFactory.getDeviceUuid();
				
				MaApplication.saveUuid(strToken);
				editMapLabel.put("Pem", XmlDevice.setStrXmlValue("0"));
				editMapLabel.put("Uuid", XmlDevice.setStrXmlValue(strToken));
				MaApplication.setPushMode(0);
				MaApplication.savePem("0");
				LogUtil.i("User nimbus push, not uuid xinge");
			}
		}
        // 极光(5)
        else if(MaApplication.getPushMode() == MaApplication.PUSH_MODE_JIGUANG)
        {
            // Same flow as the other modes, with Pem code 5.
            String strUuid = MaApplication.getUuid();
            if((strUuid != null) && (strUuid.length() > 0))
            {
                editMapLabel.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
                editMapLabel.put("Pem", XmlDevice.setStrXmlValue("5"));
                MaApplication.savePem("5");
                LogUtil.i("User ji guang push");
            }
            else
            {
                Log.i("MaMultiLoginActivity", "Xinge push strUuid == null");
                UuidFactory uuidFactory = new UuidFactory(MaApplication.getContext());
                String strToken = uuidFactory.getDeviceUuid();
                
                MaApplication.saveUuid(strToken);
                editMapLabel.put("Pem", XmlDevice.setStrXmlValue("0"));
                editMapLabel.put("Uuid", XmlDevice.setStrXmlValue(strToken));
                MaApplication.setPushMode(0);
                MaApplication.savePem("0");
                LogUtil.i("User nimbus push, not uuid xinge");
            }
        }
        
		else
		{
		    // Any other mode sends a device uuid with Pem 0 and saves Pem 0.
		    UuidFactory uuidFactory = new UuidFactory(MaApplication.getContext());
            String strToken = uuidFactory.getDeviceUuid();
            
            MaApplication.saveUuid(strToken);
            editMapLabel.put("Pem", XmlDevice.setStrXmlValue("0"));
            editMapLabel.put("Uuid", XmlDevice.setStrXmlValue(strToken));
            MaApplication.savePem("0");
            
            // Unlike the fallbacks above, this branch leaves the push mode unchanged.
            LogUtil.i("User nimbus push");
		}
		
		// PushEn follows the app's alarm setting, so the server is told whether to push alarms.
		if(MaApplication.isAlarm())
        {
            editMapLabel.put("PushEn", XmlDevice.setBolXmlValue(true));
        }
        else
        {
            editMapLabel.put("PushEn", XmlDevice.setBolXmlValue(false));
        }
        
		//===================================================
        byte []reqMsg = XmlDevice.documentToBytes(
                XmlDevice.createThreeNodeWithPara("Reg", "Sync", editMapLabel, R.array.GetSyncLabel));
        
		// The document is built from the Reg and Sync node names with the keys listed in
		// R.array.GetSyncLabel; the reply goes to m_handler.
		NetManageAll.getSingleton().reqServerXml(m_handler, reqMsg);
	}
    
}
