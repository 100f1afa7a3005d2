/*
 * Shows a device's system parameters as a list, lets the user edit them and sends them back to the
 * device. onCreate takes the device id from the intent or from the login, wires up the list, and
 * sends a GetSysPara request through the NetManageAll singleton with m_handler as the reply
 * target. The handler builds one row per label in the reply and turns on editing. A tapped row
 * opens an editor activity and uses its position as the request code, and onActivityResult writes
 * the returned PARA into that row and into m_mapLabel. Save sends m_mapLabel back under
 * SetSysPara, and changeState switches between the loading animation and the Save button while a
 * request is pending.
 */
package com.miledor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingSysActivity extends MaBaseActivity
{
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	
	private Context m_context;
	private AdapterXmlParam m_adapterSetting;
	
	private List<StructXmlParam> m_listStructXmlParam;
	private ListView m_lvSettingSystem;
	/**
	 * Set to true only after a GetSysPara reply with Err "00". Until then, row taps are ignored.
	 */
	private boolean m_bIsEdit = false;
	/**
	 * m_arrayOption and m_arrayLabel are parallel arrays: index i pairs a display name with the
	 * label key sent to the device, so the option array must be at least as long as the label
	 * array.
	 */
	private String[] m_arrayOption;
	private String[] m_arrayLabel;
	
	private Button m_btnSave;
	private ImageView m_ivLoadingView;
	private AnimationDrawable m_animLoad;
	
	private String m_strDid;
	/**
	 * Null until the first successful get reply. It then becomes the reply map itself, is edited
	 * in place by the row editors, and is sent whole on Save.
	 */
	private HashMap<String, String> m_mapLabel;
	/**
	 * An empty map passed with the get request.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	/**
	 * These three label strings name the request. The get and set labels are also matched against
	 * a reply's label to tell the two kinds of reply apart.
	 */
	private String m_strSecondLabel = "Client";
	private String m_strThirdLabelSet = "SetSysPara";
	private String m_strThirdLabelGet = "GetSysPara";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		Intent intent = getIntent();
		// In multi-device builds the caller passes the device id as IT_DID; otherwise the
		// logged-in device is used.
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV)
		{
			m_strDid = intent.getStringExtra("IT_DID");
		}
		else
		{
			m_strDid = MaApplication.getLoginDid();
		}
		
		m_context = this;
		setContentView(R.layout.activity_module_list_para);
		
		m_ivLoadingView = (ImageView) findViewById(R.id.loading_icon);
		// Setting the animation as the background is what makes getBackground return an
		// AnimationDrawable for the cast on the next line.
		m_ivLoadingView.setBackgroundResource(R.anim.loading_anim);
		m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();
		
		changeToSave();
		setBaseTitle(R.string.setting_system_set);
		
		m_arrayOption = getResources().getStringArray(R.array.GetSysNames);
		m_arrayLabel = getResources().getStringArray(R.array.GetMileDorSystemSettingLabel);
		
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		
		m_lvSettingSystem = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
		m_adapterSetting.setIsNumberPage(true);
		m_lvSettingSystem.setAdapter(m_adapterSetting);
		m_lvSettingSystem.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The row type picks the editor: 1 a text editor, 3 a list selector preset to the
				// current position, 21 an 8-bit setting editor. Any other type opens nothing.
				if(m_bIsEdit)
				{
					if(m_listStructXmlParam.get(position).getType() == 1)
					{
						Intent intent = new Intent();
						intent.putExtra("TITLE",m_listStructXmlParam.get(position).getXmlOptionName());
						intent.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
						intent.setClass(m_context, MaEditParaActivity.class);
						// The row position doubles as the request code, so onActivityResult can
						// find which row to update.
						startActivityForResult(intent, position);
					}
					else if(m_listStructXmlParam.get(position).getType() == 3)
					{
						Intent intent = new Intent();
						intent.putExtra("TITLE",m_listStructXmlParam.get(position).getXmlOptionName());
						intent.putExtra("STRING_LIST", m_listStructXmlParam.get(position).getSelectorNames());
						intent.putExtra("SEL_ITEM_POS", m_listStructXmlParam.get(position).getSelPosition());
						intent.setClass(m_context, SettingSimpleListActivity.class);
						startActivityForResult(intent, position);
					}
					else if(m_listStructXmlParam.get(position).getType() == 21)
					{
						Intent intent = new Intent();
						intent.putExtra("TITLE",m_listStructXmlParam.get(position).getXmlOptionName());
						intent.putExtra("BIT_LENGTH", 8);
						intent.putExtra("PRE_NAME", getString(R.string.wireless_remote_id));
						intent.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
						intent.setClass(m_context, SimpleBitSettingActivity.class);
						startActivityForResult(intent, position);
					}
				}
			}
		});
		
		// Code 0 from the adapter stores the new value under the row's label, so inline edits are
		// included on Save. It assumes m_mapLabel already exists.
		m_adapterSetting.setCallBackListener(new CallBackListener()
		{
			@Override
			public void onVideoCallBack(int what, int position, String sat)
			{
				switch (what)
				{
					case 0:
						m_mapLabel.put(m_listStructXmlParam.get(position).getXmlLabel(), sat);
						break;
						
					default:
						break;
				}
			}
		});
				
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Detaching the handler and setting m_bIsActivityFinished makes the handler drop
				// any reply that still arrives.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		
		m_btnSave = (Button) findViewById(R.id.btn_menu);
		// Kept hidden until the first reply arrives.
		m_btnSave.setVisibility(View.INVISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// m_mapLabel stays null until a get succeeds, so Save sends nothing before the
				// values have loaded.
				if(m_mapLabel != null)
				{
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelSet, m_mapLabel, m_arrayLabel);
					// Shows the loading animation and hides Save until the set reply or a timeout
					// comes in.
					changeState(1);
				}
			}
		});
		
		//获取信息
		if(m_editMapLabel != null)
		{
			// The request goes out with an empty map and the label array's resource id.
			m_editMapLabel.clear();
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel, R.array.GetMileDorSystemSettingLabel);
		}
		changeState(1);
	}
	
	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			// Replies are ignored once the back button has marked the activity finished.
			if(!m_bIsActivityFinished)
			{
				switch (msg.what)
				{
					case 4660:
						// Any reply with code 4660 stops the animation and shows Save, whatever
						// its content.
						changeState(0);
						StructDocument stDocument = ((StructDocument) msg.obj);
						if(stDocument.getLabel() != null)
						{
							if(stDocument.getLabel().equals(m_strThirdLabelGet))
							{
								org.w3c.dom.Document strBody = stDocument.getDocument();
								HashMap<String, String> mapReply = XmlDevice.parseThird(strBody);
								// The list is rebuilt and editing enabled only when the Err result
								// is "00". Otherwise the old rows stay, m_bIsEdit is not set
								// here, and m_mapLabel keeps its earlier values.
								if(XmlDevice.getLabelResult(mapReply.get("Err")) != null && XmlDevice.getLabelResult(mapReply.get("Err")).equals("00"))
								{
									m_mapLabel = mapReply;
									m_listStructXmlParam.clear();
									// Rows follow the resource order of the labels, and a row is
									// added only for a label the reply holds with a non-null
									// value. For labels [A, B, C] and a reply with only A and C,
									// the list gets two rows at positions 0 and 1. So row
									// positions do not match label indices.
									for(int i = 0; i < m_arrayLabel.length; i++)
									{
										if (m_mapLabel.containsKey(m_arrayLabel[i]))
										{
											if(m_mapLabel.get(m_arrayLabel[i]) != null)
											{
												StructXmlParam stEditItem = new StructXmlParam();
												stEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
												stEditItem.setXmlOptionName(m_arrayOption[i]);
												stEditItem.setXmlLabel(m_arrayLabel[i]);
												// Only the LineLoss row gets selector names, taken
												// from LineCutAlarmType.
												if(m_arrayLabel[i].equals("LineLoss"))
												{
													String[] m_selectors = getResources().getStringArray(R.array.LineCutAlarmType);
													stEditItem.setSelectorNames(m_selectors);
												}
												m_listStructXmlParam.add(stEditItem);
											}
										}
									}
									m_adapterSetting.notifyDataSetChanged();
									m_bIsEdit = true;
								}
							}
							else if(stDocument.getLabel().equals(m_strThirdLabelSet))
							{
								// A set reply only shows a toast with its result; the list is left
								// as it is.
								XmlDevice.showXmlResultToastTips(stDocument);
							}
						}
						break;
						
					case 12287:
						// Code 12287 restores the Save button and shows the network-timeout toast.
						changeState(0);
						UiUtil.showToastTips(R.string.all_network_timeout);
						break;

					default:
						Log.e(TAG, "CMD = " + msg.what);
						break;
				}
			}
			// Returning false passes the message on to the Handler's own handleMessage, which does
			// nothing in a plain Handler.
			return false;
		}
	});
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled editors leave both the row and m_mapLabel as they were.
		if (resultCode == Activity.RESULT_OK)
		{
			Bundle b = data.getExtras();
			String strPara = b.getString("PARA");
			Log.d(TAG, "strPara = " + strPara);
			m_listStructXmlParam.get(requestCode).setXmlVal(strPara);
			// Writing to m_mapLabel as well as to the row is what gets the edited value into the
			// next Save.
			m_mapLabel.put(m_listStructXmlParam.get(requestCode).getXmlLabel(), strPara);
			m_adapterSetting.notifyDataSetChanged();
		}
	}
	
	/**
	 * State 0 means idle (animation stopped, Save visible) and state 1 means waiting (Save hidden,
	 * animation running). Any other value does nothing.
	 */
	private void changeState(int iState)
	{
		switch (iState)
		{
			case 0: 
				m_animLoad.stop();
				m_ivLoadingView.setVisibility(View.INVISIBLE);
				m_btnSave.setVisibility(View.VISIBLE);
				break;
				
			case 1:
				m_btnSave.setVisibility(View.INVISIBLE);
				m_ivLoadingView.setVisibility(View.VISIBLE);
				m_animLoad.start();
				break;
				
			default:
				break;
		}
	}
}
