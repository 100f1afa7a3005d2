/*
 * Reads a device's clock with a "GetMcuTime" request and lets the user set a new value by picking
 * a date and then a time, sending it at once as "SetMcuTime". onCreate resolves the device id,
 * creates both pickers and sends the read request while a loading animation runs. When a
 * successful read reply arrives, m_handler builds one list row per label returned and enables
 * editing. Tapping an editable time row opens the date picker; onDateSet stores the date and opens
 * the time picker; onTimeSet joins both, writes the value into the first row and into m_mapLabel,
 * and sends the whole map back. m_selectDate survives activity recreation through the saved-state
 * bundle.
 */
package com.miledor;

import android.content.Context;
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
import android.widget.TextView;

import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseFragmentActivity;
import com.ixlalia.R;
import com.tech.custom.datetimepicker.date.DatePickerDialog;
import com.tech.custom.datetimepicker.time.RadialPickerLayout;
import com.tech.custom.datetimepicker.time.TimePickerDialog;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class SettingTimeActivity extends MaBaseFragmentActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener 
{
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	
	private Button m_btnSave ;
	private ListView m_lvSettingTimeServer ;
	private AnimationDrawable m_animLoad;
	private ImageView m_ivLoadingView;
	
	private TimePickerDialog m_timePickerDialog;
	private DatePickerDialog m_datePickerDialog;
	/**
	 * Holds the date chosen in onDateSet, already formatted with a trailing dot, until onTimeSet
	 * appends the time to it.
	 */
	private String m_selectDate;
	
	/**
	 * Stays false until a successful read reply fills the list, so taps before that open no
	 * picker.
	 */
	private boolean m_bIsEdit = false ;
	private boolean m_bIsDestroy = false ; 
	
	private AdapterXmlParam m_adapterSetting ; 
	
	private List<StructXmlParam> m_listStructXmlParam ;
	
	private String m_strDid ;
	
	private Context m_context ;
	
	/**
	 * Holds the parsed read reply; onTimeSet edits and resends this same map, so the set request
	 * also carries every other label from that reply unchanged.
	 */
	private HashMap<String, String> m_mapLabel ;
	
	public static final String DATEPICKER_TAG = "datepicker";
	public static final String TIMEPICKER_TAG = "timepicker";
	
	private static String m_strSecondLabel 		= "Client";
	private static String m_strThirdLabelSet 	= "SetMcuTime";
	private static String m_strThirdLabelGet 	= "GetMcuTime"; 
    
    /**
     * The two resource arrays are parallel: index i of the option names is the display name for
     * label i, and the handler pairs them by that shared index.
     */
    private String[] m_arrayOption;
	private String[] m_arrayLabel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		m_context = this ;
		
		// A time picker still open when the activity is recreated appends its time to this date.
		if (savedInstanceState != null)
		{
			m_selectDate = savedInstanceState.getString("SELECT_DATE");
		}
		
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV)
		{
			m_strDid = getIntent().getStringExtra("IT_DID");
		}
		else
		{
			m_strDid = MaApplication.getLoginDid();
		}
		
		setContentView(R.layout.activity_module_list_para);
		
		final TextView tvHeadTitle = (TextView)findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.setting_time)); 

		m_ivLoadingView = (ImageView)findViewById(R.id.loading_icon);
		// The loading animation runs while a request is pending and is stopped by changeState(0)
		// when a reply or timeout arrives.
		m_ivLoadingView.setBackgroundResource(R.anim.loading_anim);
		m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();
		
		//Init
		m_arrayOption = getResources().getStringArray(R.array.GetTimeOption);
        m_arrayLabel = getResources().getStringArray(R.array.GetTimeSettingLabel);

		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		
		m_lvSettingTimeServer = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterSetting = new AdapterXmlParam(this,m_listStructXmlParam);
        m_lvSettingTimeServer.setAdapter(m_adapterSetting);
        
        m_lvSettingTimeServer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) 
			{
				// Checking m_bIsEdit keeps both pickers closed until the device's current values
				// have been read.
				if (m_bIsEdit)
				{
					// Time item: pick the date first, then the time
					if (m_listStructXmlParam.get(s32Position).getType() == 15)
					{	
						m_datePickerDialog.setVibrate(false);
						// Limits the date picker to years 2000 to 2099.
						m_datePickerDialog.setYearRange(2000, 2099);
						m_datePickerDialog.setCloseOnSingleTapDay(false);
						m_datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
					}
				}
			}
		});
		
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) 
            {
                NetManageAll.getSingleton().registerHandler(null);
                
                m_bIsActivityFinished = true;
                
                finish();
                overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out); 
            }
        });	
        
        m_btnSave = (Button)findViewById(R.id.btn_save);
        // The save button is hidden because each picked time is sent straight away from onTimeSet.
        m_btnSave.setVisibility(View.INVISIBLE); 
        
        Calendar calendar = Calendar.getInstance();
        // Both pickers open preset to the phone's current date, hour and minute, captured once
        // here.
        m_datePickerDialog = DatePickerDialog.newInstance(SettingTimeActivity.this,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false);
        m_timePickerDialog = TimePickerDialog.newInstance(SettingTimeActivity.this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false ,false);
        
        // This local map is empty and separate from the fields; the label list for the read
        // request is passed as a resource id.
        HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
        NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet,m_editMapLabel ,R.array.GetTimeSettingLabel);

        // Shows the loading animation until the read reply or a timeout hides it.
        changeState(1);
	}
	
	/**
	 * State 1 shows and starts the loading animation, state 0 stops and hides it; any other value
	 * does nothing.
	 */
	private void changeState(int state)
	{
		switch (state) 
		{		
		case 0:
			m_animLoad.stop();
			m_ivLoadingView.setVisibility(View.INVISIBLE);
			break;
		case 1:
			m_ivLoadingView.setVisibility(View.VISIBLE);
			m_animLoad.start();
			break;
		default:
			break;
		}
	}

	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) 
	{		
		// The time is appended to the stored date as two-digit hour and minute plus ".00" seconds;
		// for example, hour 9 and minute 5 add "09.05.00".
		String dateTime = String.format(m_selectDate + "%02d.%02d.00", hourOfDay, minute);
		// Keeps only the part of the first row's value before the first "|" and replaces
		// everything after it with the new date and time; for a value "A|B" the result is "A|"
		// followed by the picked date and time.
		String[] strArrayTmp = m_listStructXmlParam.get(0).getXmlVal().split("\\|");
		
		// The null check on m_mapLabel means nothing is sent until a read reply has been parsed.
		if (strArrayTmp.length >= 1 && m_mapLabel != null)
        {
			m_listStructXmlParam.get(0).setXmlVal(strArrayTmp[0] + "|" + dateTime);
			m_mapLabel.put(m_arrayLabel[0], strArrayTmp[0] + "|" + dateTime);
			m_adapterSetting.notifyDataSetChanged();
			// The whole m_arrayLabel list is sent, so every label in m_mapLabel goes out, not only
			// the one just edited.
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelSet,m_mapLabel ,m_arrayLabel);
			
			changeState(1); 
        }
	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) 
	{	
		// The picker's month is zero-based, so 1 is added; month 2 is written as "03". The year is
		// padded to four digits and the day to two, with dots between them and a trailing dot.
		m_selectDate = String.format("%04d.%02d.%02d.", year, month+1, day);
		m_timePickerDialog.setVibrate(false);
		m_timePickerDialog.setCloseOnSingleTapMinute(false);
		m_timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
	}	
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saving the chosen date lets a time picker that survives recreation still build the full
		// value in onTimeSet.
		outState.putString("SELECT_DATE", m_selectDate);
	}
	
	@Override
	protected void onDestroy() 
	{
		m_bIsDestroy = true;
		
        super.onDestroy();
	}
	
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
            
            // Replies that arrive after onDestroy are ignored, so the destroyed views are not
            // touched.
            if(m_bIsDestroy)
            {
                return false;
            }
            
            switch(msg.what)
            {
            case 4660:
            {
            	// Any labelled reply ends the pending state, whether it answers the read or the
            	// set request.
            	changeState(0);
            	
            	StructDocument stDocument = (StructDocument)msg.obj;
            	
                if (stDocument.getLabel() != null)
                {
                    if (stDocument.getLabel().equals(m_strThirdLabelGet))
                    {
                        m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                        if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null)
                        {
                            if (XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00"))
                            {                                      
                            	// The list is rebuilt from scratch on every successful read, so
                            	// repeated replies do not duplicate rows.
                            	m_listStructXmlParam.clear();
                            	
    			                for (int i = 0; i < m_arrayLabel.length;i ++)
    			                {
    			                	// Labels missing from the reply, or with null values, get no
    			                	// row, so row indexes can differ from array indexes.
    			                	if (m_mapLabel.containsKey(m_arrayLabel[i]) && m_mapLabel.get(m_arrayLabel[i]) != null)
    			                	{
    		                            StructXmlParam structXmlParam = new StructXmlParam();
    		                            structXmlParam.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
    		                            structXmlParam.setXmlOptionName(m_arrayOption[i]);
    		                            structXmlParam.setXmlLabel(m_arrayLabel[i]);
    		                            
    		                            m_listStructXmlParam.add(structXmlParam);
    			                	}
    			                }
    			                
    			                m_adapterSetting.notifyDataSetChanged();
    			                
    			                // Editing is enabled only on this success path; a failed read
    			                // leaves the list empty and taps inert.
    			                m_bIsEdit = true; 
                            } 
                        }
                    }
                    else if (stDocument.getLabel().equals(m_strThirdLabelSet))
                    {
                    	// The result toast for the set request is left to
                    	// XmlDevice.showXmlResultToastTips.
                    	XmlDevice.showXmlResultToastTips(stDocument);
                    }
                }
            }
            break;
            
            case 12287:
            {
            	// A timeout also stops the loading animation, so the screen does not stay in the
            	// loading state.
            	changeState(0);
            	
            	UiUtil.showToastTips(R.string.all_network_timeout);
            }
            break;
            
            default:
                break;
            }
            
            // Every message is reported as not handled by returning false.
            return false;
        }
    });
}
