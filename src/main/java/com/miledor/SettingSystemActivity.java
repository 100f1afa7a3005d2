/*
 * Lists a device's system options, lets the user edit them and sends them back. onCreate takes the
 * device id from the intent or from the login, sets up the list, and sends a GetSysOpt request
 * through the NetManageAll singleton with m_handler receiving the replies. A successful reply
 * fills the rows from m_mapLabel and enables editing. Row taps start editor activities keyed by
 * row position, and onActivityResult feeds their PARA result back into the row and into
 * m_mapLabel. Save sends m_mapLabel as SetSysOpt. Replies are dropped after onDestroy through
 * m_bIsDestroy.
 */
package com.miledor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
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

public class SettingSystemActivity extends MaBaseActivity
{
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	
	private AdapterXmlParam m_adapterSetting;
	private List<StructXmlParam> m_listStructXmlParam;
	private ListView m_lvSettingSystem;
	/**
	 * Turned on only by a get reply whose Err result is "00". Row taps do nothing before that.
	 */
	private boolean m_bIsEdit = false;
	/**
	 * Parallel to m_arrayLabel: for each label index i, m_arrayOption[i] is the name shown for it.
	 */
	private String[] m_arrayOption;
	private String[] m_arrayLabel;
	
	private Button m_btnSave;
	private ImageView m_ivLoadingView;
	private AnimationDrawable m_animLoad;
	
	private String m_strDid;
	/**
	 * Null until a successful get. It then holds the reply map, which edits change in place and
	 * Save sends.
	 */
	private HashMap<String, String> m_mapLabel;
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	
	/**
	 * Static and never reassigned here. The get and set names also tell the two kinds of reply
	 * apart.
	 */
	private static String m_strSecondLabel = "Client";
	private static String m_strThirdLabelSet = "SetSysOpt";
	private static String m_strThirdLabelGet = "GetSysOpt";
	/**
	 * Selector names for the SysLanguage row, loaded once in onCreate.
	 */
	private String[] m_selectors;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// Multi-device builds take the device id from the IT_DID extra; other builds use the
		// logged-in device.
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV)
		{
			m_strDid = intent.getStringExtra("IT_DID");
		}
		else
		{
			m_strDid = MaApplication.getLoginDid();
		}
		
		setContentView(R.layout.activity_module_list_para);
		
		m_ivLoadingView = (ImageView) findViewById(R.id.loading_icon);
		// The animation resource set as the background is what the AnimationDrawable cast below
		// relies on.
		m_ivLoadingView.setBackgroundResource(R.anim.loading_anim);
		m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();
		
		m_arrayOption = getResources().getStringArray(R.array.GetSysOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetSystemSettingLabel);
		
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
				// Type 1 opens a text editor, type 3 a list selector preset to the row's selected
				// position, and type 21 an 8-bit editor. Other types are not editable here.
				if(m_bIsEdit)
				{
					if(m_listStructXmlParam.get(position).getType() == 1)
					{
						Intent intent = new Intent();
						intent.putExtra("TITLE",m_listStructXmlParam.get(position).getXmlOptionName());
						intent.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
						intent.setClass(SettingSystemActivity.this, MaEditParaActivity.class);
						// The request code is the row position; onActivityResult uses it as a list
						// index.
						startActivityForResult(intent, position);
					}
					else if(m_listStructXmlParam.get(position).getType() == 3)
					{
						Intent intent = new Intent();
						intent.putExtra("TITLE",m_listStructXmlParam.get(position).getXmlOptionName());
						intent.putExtra("STRING_LIST", m_listStructXmlParam.get(position).getSelectorNames());
						intent.putExtra("SEL_ITEM_POS", m_listStructXmlParam.get(position).getSelPosition());
						intent.setClass(SettingSystemActivity.this, SettingSimpleListActivity.class);
						startActivityForResult(intent, position);
					}
					else if(m_listStructXmlParam.get(position).getType() == 21)
					{
						Intent intent = new Intent();
						intent.putExtra("TITLE",m_listStructXmlParam.get(position).getXmlOptionName());
						intent.putExtra("BIT_LENGTH", 8);
						intent.putExtra("PRE_NAME", getString(R.string.wireless_remote_id));
						intent.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
						intent.setClass(SettingSystemActivity.this, SimpleBitSettingActivity.class);
						startActivityForResult(intent, position);
					}
				}
			}
		});
		
		// The adapter's code 0 puts an inline edit straight into m_mapLabel under that row's
		// label.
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
		m_selectors = getResources().getStringArray(R.array.HomeGateSysLangType);
				
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Unregisters the handler before finishing, so NetManageAll stops delivering
				// replies to it.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		
		// Hidden until the first reply so nothing is saved before values have loaded.
		m_btnSave = (Button) findViewById(R.id.btn_save);
		m_btnSave.setVisibility(View.INVISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A null map means no get has succeeded yet, so the tap is ignored.
				if(m_mapLabel != null)
				{
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelSet, m_mapLabel, m_arrayLabel);
					changeState(1);
				}
			}
		});
		
		//获取信息
		NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel, R.array.GetSystemSettingLabel);
		// The loading animation runs until a reply or a timeout calls changeState(0).
		changeState(1);
	}
	
	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			// Checks m_bIsDestroy, which only onDestroy sets.
			if(!m_bIsDestroy)
			{
				switch (msg.what)
				{
					case 4660:
						// Every 4660 reply, get or set, restores the Save button.
						changeState(0);
						StructDocument stDocument = ((StructDocument) msg.obj);
						if(stDocument.getLabel() != null)
						{
							if(stDocument.getLabel().equals(m_strThirdLabelGet))
							{
								org.w3c.dom.Document strBody = stDocument.getDocument();
								HashMap<String, String> mapReply = XmlDevice.parseThird(strBody);
								// Rows are rebuilt and editing is enabled only when the Err result
								// is "00". On any other result the earlier rows and m_mapLabel remain.
								if(XmlDevice.getLabelResult(mapReply.get("Err")) != null && XmlDevice.getLabelResult(mapReply.get("Err")).equals("00"))
								{
									m_mapLabel = mapReply;
									m_listStructXmlParam.clear();
									// Walks the labels in resource order and skips any label that
									// is missing from the reply or has a null value. With labels
									// [A, B, C] and a reply of A and C, the rows are A at 0 and C
									// at 1, so a row position is not a label index.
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
												// Only SysLanguage gets selector names, from
												// HomeGateSysLangType.
												if(m_arrayLabel[i].equals("SysLanguage"))
												{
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
								// A set reply only produces a result toast; rows and the map stay
								// unchanged.
								XmlDevice.showXmlResultToastTips(stDocument);
							}
						}
						break;
						
					case 12287:
						// A timeout brings Save back so the user can try again.
						changeState(0);
						UiUtil.showToastTips(R.string.all_network_timeout);
						break;

					default:
						Log.e(TAG, "CMD = " + msg.what);
						break;
				}
			}
			// False lets the message fall through to the Handler's default handleMessage, which is
			// empty.
			return false;
		}
	});
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult = " + requestCode);
		
		// Only RESULT_OK changes anything; a cancelled editor leaves the row untouched.
		if (resultCode == Activity.RESULT_OK)
		{
			Bundle b = data.getExtras();
			String strPara = b.getString("PARA");
			Log.d(TAG, "strPara = " + strPara);
			m_listStructXmlParam.get(requestCode).setXmlVal(strPara);
			// Copying into m_mapLabel as well as the row is what makes the edit part of the next
			// Save.
			m_mapLabel.put(m_listStructXmlParam.get(requestCode).getXmlLabel(), strPara);
			m_adapterSetting.notifyDataSetChanged();
		}
	}
	
	/**
	 * 0 means idle (animation stopped, Save shown) and 1 means busy (Save hidden, animation
	 * running). Other values are ignored.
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
	
	/**
	 * Declared after m_handler, but it is read only when a message arrives, long after
	 * construction.
	 */
	private boolean m_bIsDestroy = false;
	@Override
	protected void onDestroy()
	{
		// Set before super.onDestroy so that replies posted afterwards are ignored by the handler.
		m_bIsDestroy = true;
		super.onDestroy();
	}
}
