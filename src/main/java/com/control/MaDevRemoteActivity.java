/*
 * Shows a remote-control screen for the device number passed in the intent, with the intent's
 * title, a back button and a popup menu. onCreate finishes at once when no device number is given.
 * Otherwise it sets up the back button and builds the popup from the RemoteMenu string array
 * through initPopupMenuWindow and getPopupWindowData. Picking a menu item only dismisses the
 * popup.
 */
package com.control;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.ButtonUtil;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaDevRemoteActivity extends MaBaseActivity
{
    private final String TAG = "SmartMonitor_" + getClass().getSimpleName(); 
    
    private LinearLayout mLayoutContent;
    private PopupWindow 	m_popupMenu;
    private Button btn_menu;
    private ListView m_lvMenu;
    private int mDevNo;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_remote);
        mLayoutContent = (LinearLayout) findViewById(R.id.layout_content);
        btn_menu = (Button) findViewById(R.id.btn_menu);
        
        Intent intent = getIntent();
        mDevNo = intent.getIntExtra("DEVICE_NUMBER", -1);
        // Without a device number the activity finishes before the title, back button or popup are
        // set up.
        if (mDevNo == -1)
        {
            finish();
        }
        else
        {
            String title = intent.getStringExtra("TITLE");
            TextView tv_title = (TextView) findViewById(R.id.tv_title);
            tv_title.setText(title);
            
            ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);

            initPopupMenuWindow();
        }
    }

    /**
     * Builds the popup once and keeps it in m_popupMenu. It is a third of the screen width, for
     * example 360 px on a 1080 px wide display, and as tall as its content.
     */
    private void initPopupMenuWindow()
	{
		View contentView = getLayoutInflater().inflate(R.layout.popup_edit_menu, null);
		m_lvMenu = (ListView) contentView.findViewById(R.id.popup_edit_area_listview);
		SimpleAdapter adapter = new SimpleAdapter(
				this,
				getPopupWindowData(),
				R.layout.item_right_top_menu,
				new String[]{"text"},
				new int[]{R.id.tv_name});
		m_lvMenu.setAdapter(adapter);
		
		m_lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				m_popupMenu.dismiss();
			}
		});
		
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels / 3;
        m_popupMenu = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        m_popupMenu.setFocusable(true);
        // Measuring with unspecified specs gives the content a measured size before the popup is
        // first shown.
        m_popupMenu.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        LinearLayout layMenu = (LinearLayout) contentView.findViewById(R.id.layout_menu);
        
        m_popupMenu.update();
		// Being focusable and outside-touchable together lets a tap outside the popup close it.
		m_popupMenu.setOutsideTouchable(true);
        m_popupMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_blockbg_normal_selectlist));
	}
	
	/**
	 * Turns each RemoteMenu string into a map under the key "text", which the adapter binds to the
	 * tv_name view; an empty array gives an empty menu.
	 */
	private List<Map<String, String>> getPopupWindowData()
	{
	    String[] strArray = getResources().getStringArray(R.array.RemoteMenu);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> hMap = new HashMap<String, String>();
		
		for (int i=0; i<strArray.length; ++i)
		{
		    hMap = new HashMap<String, String>();
		    hMap.put("text", strArray[i]);
			list.add(hMap);
		}
		
		return list;
	}
    
    View.OnClickListener m_listener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int nId = v.getId();

            switch (nId)
            {
                case R.id.btn_back:
                    // The shared network handler is cleared before the screen finishes and slides
                    // out, so replies stop reaching it.
                    NetManageAll.getSingleton().registerHandler(null);
                    m_bIsActivityFinished = true;
                    finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    break;
                default:
                    break;
            }
        }
    };

}
