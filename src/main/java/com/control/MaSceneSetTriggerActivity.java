/*
 * Lets the user pick one scene and set whether it triggers for one device number, then sends that
 * setting to the device. onCreate resolves the device id from the intent in multi-device builds
 * and from the login otherwise, builds the views and resource arrays, and then reads
 * DEVICE_NUMBER: without it the screen closes, and with it the scene list is requested. Replies
 * arrive on m_handler, where a ScenceList reply fills the spinner and an EditScenceTrigger reply,
 * sent by the save button, either reports success and closes or reports failure and stays.
 * m_editMapLabel is reused as the request body for both requests, so it is cleared before each
 * use.
 */
package com.control;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.LoadingDialog;
import com.android.SlipButton;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructScene;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;
import java.util.List;

public class MaSceneSetTriggerActivity extends MaBaseActivity {
	
	private Context m_context = null;
	private Spinner m_spinner = null;
	private SlipButton m_sbtnEnable = null;

	/**
	 * Scenes from the last ScenceList reply; the spinner position indexes this list, so saveEdit
	 * reads the chosen scene from it.
	 */
	private List<StructScene> m_listDataScene = null;
	
	private String m_strDid = null;
	/**
	 * Shared request body, cleared and refilled before each ReqSimpleSet call so keys from one
	 * request never leak into the next.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	private LoadingDialog m_dialogWait = null;
	private String[] m_arrayEditScenceTriggerLabel = null;
	
	/**
	 * Stays -1 when no DEVICE_NUMBER extra is given, which makes onCreate finish the screen.
	 */
	private int m_s32DevNum = -1;
	
	/**
	 * Icon resource ids indexed by scene type, filled in initData before any reply can reach
	 * getView.
	 */
	private int[] m_arraySceneTypeIcons;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		m_context = this;
		if(MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			m_strDid = getIntent().getStringExtra("IT_DID");
		}else {
			m_strDid = MaApplication.getLoginDid();
		}
		// initView must run before reqSceneList, because reqSceneList shows m_dialogWait, which
		// initView creates.
		setContentView(R.layout.activity_scene_trigger);
		initView();
		initData();

    	m_s32DevNum = getIntent().getIntExtra("DEVICE_NUMBER", -1);
    	if(m_s32DevNum == -1) {
    		finish();
    	}else{
    		reqSceneList();
    	}
	}
	
	private void initView() {
		ViewUtil.setViewListener(this, R.id.btn_save, m_listener);
		ViewUtil.setViewListener(this, R.id.btn_back, m_listener);
		m_spinner = (Spinner)findViewById(R.id.spinner_scene);
		m_sbtnEnable = (SlipButton)findViewById(R.id.sbtn_enable);
		
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
	}
	
	private void initData() {
		// The TypedArray is copied into plain ids and recycled; getResourceId yields 0 for an
		// entry that is not a resource.
		TypedArray ar = getResources().obtainTypedArray(R.array.SceneIcon);
		m_arraySceneTypeIcons = new int[ar.length()];
		for(int i = 0; i < ar.length(); i ++){
			m_arraySceneTypeIcons[i] = ar.getResourceId(i, 0);
		}
		ar.recycle();
		m_arrayEditScenceTriggerLabel = getResources().getStringArray(R.array.EditScenceTriggerLabel);
	}
	
	/**
	 * The reply comes back on m_handler labelled ScenceList, and the wait dialog stays up until a
	 * 4660 message dismisses it.
	 */
	public void reqSceneList() {
		if(m_editMapLabel != null) {
			m_editMapLabel.clear();
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "ScenceList", m_editMapLabel, 
					new String[] {"Ln"});
			m_dialogWait.show();
		}
	}
    
	////////////////////////////////////////////////界面点击接口//////////////////////////////////////////////////

    View.OnClickListener m_listener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.btn_back:
                	// Unregisters the handler before leaving, and the finished flag makes
                	// m_handler drop any reply that still arrives.
                	NetManageAll.getSingleton().registerHandler(null);
        			m_bIsActivityFinished = true;
        			finish();
        			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    break;
                case R.id.btn_save:
                	saveEdit();
                    break;
            }
        }
    };
    
    /**
     * Returns quietly when nothing is selected, the list is missing or empty, or the position is
     * out of range. Each value is a type descriptor, a bar, then the value: scene 5 with the
     * switch on gives ScenceNo "S32,0,255|5" and EnTrigger "BOL|T". TriggerMode and CompareMode
     * are always sent with the same fixed values.
     */
    private void saveEdit() {
    	int pos = m_spinner.getSelectedItemPosition();
    	if(pos < 0 || m_listDataScene == null || m_listDataScene.size() == 0 || pos >= m_listDataScene.size()) {
    		return;
    	}
    	
    	int mSceneNum = m_listDataScene.get(pos).getScenceNo();
    	if(m_editMapLabel != null) {
    		m_editMapLabel.clear();
    		m_editMapLabel.put("ScenceNo", "S32,0,255" + "|" + mSceneNum);
    		m_editMapLabel.put("EnTrigger", "BOL" + "|" + (m_sbtnEnable.isSelect() ? "T" : "F"));
    		m_editMapLabel.put("DevNo", "S32,0,255" + "|" + m_s32DevNum);
    		m_editMapLabel.put("TriggerMode", "TYP" + ",DETECTOR|1");
    		m_editMapLabel.put("CompareMode", "TYP" + ",DEFAULT|3");
    		
    		NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "EditScenceTrigger", m_editMapLabel, m_arrayEditScenceTriggerLabel);
    		m_dialogWait.show();
    	}
	}
    
    /**
     * The flag keeps m_handler from acting on messages that arrive after the screen closes.
     */
    private void backToPreActivity() {
    	m_bIsActivityFinished = true;
		finish();
    }
	
	/**
	 * A new adapter is built for each reply and the first scene is preselected; the listener does
	 * nothing, because the selection is read only when saving.
	 */
	private void updateSpinner(List<StructScene> listData) {
		BaseAdapter adapter = new SpinnerAdapter(listData);
		m_spinner.setAdapter(adapter);
		m_spinner.setSelection(0);
		m_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,View view, int s32Position, long id) {
				
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	/**
	 * Builds each row from scratch without reusing convertView; getItem returns the position, not
	 * the scene.
	 */
	class SpinnerAdapter extends BaseAdapter{
		private List<StructScene> mListScene = null;

		public SpinnerAdapter(List<StructScene> listData) {
			mListScene = listData;
		}

		public int getCount() {
			return mListScene.size();
		}

		public Object getItem(int s32Position) {
			return s32Position;
		}

		public long getItemId(int s32Position) {
			return s32Position;
		}

		public View getView(int s32Position, View convertView, ViewGroup parent) {
			LinearLayout ll = new LinearLayout(MaSceneSetTriggerActivity.this);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setGravity(Gravity.CENTER_VERTICAL);
			ImageView iv = new ImageView(MaSceneSetTriggerActivity.this);
			int sceneType = mListScene.get(s32Position).getScenceType();
			// Unknown types fall back to the first icon: with 4 icons, type 2 shows icon 2 and
			// type 7 shows icon 0.
			if(sceneType < m_arraySceneTypeIcons.length) {
				iv.setImageResource(m_arraySceneTypeIcons[sceneType]);
			}else {
				iv.setImageResource(m_arraySceneTypeIcons[0]);
			}
			ll.addView(iv);
			TextView tv = new TextView(MaSceneSetTriggerActivity.this);
			tv.setText(mListScene.get(s32Position).getScenceName());
			tv.setPadding(4, 0, 0, 0);
			tv.setTextSize(18);
			tv.setTextColor(Color.parseColor("#999999"));
			ll.addView(tv);
			return ll;
		}
	}
	
	////////////////////////////////////////////////数据消息接口//////////////////////////////////////////////////
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			// Once the screen is marked finished, late replies are ignored.
			if(m_bIsActivityFinished) {
				return false;
			}
			
			switch (msg.what) {
				case 4660: {
					// The wait dialog is closed for any 4660 reply, whatever its label.
					if(m_dialogWait != null) {
						m_dialogWait.dismiss();
					}
					StructDocument stDocument = (StructDocument) msg.obj;
					if(stDocument.getLabel() != null) {
						if(stDocument.getLabel().equals("ScenceList")) {//场景列表
							m_listDataScene = XmlDevice.parseSceneList(stDocument.getDocument());
							// An empty or unparsable list leaves the spinner unchanged, and
							// saveEdit then returns early because m_listDataScene is null or
							// empty.
							if(m_listDataScene != null && m_listDataScene.size() > 0) {
								updateSpinner(m_listDataScene);
							}
						}else if(stDocument.getLabel().equals("EditScenceTrigger")) {
							HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
							// Success means the Err field's result is exactly "00"; any other
							// result keeps the screen open so the user can try again.
							if((XmlDevice.getLabelResult(mapLabel.get("Err")) != null && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00"))) {
								UiUtil.showToastTips(R.string.all_ctrl_success);
								backToPreActivity();
							}else {
								UiUtil.showToastTips(R.string.all_ctrl_fail);
							}
						}
					}
					break;
				}
			}
			return false;
		}
	});
	
}
