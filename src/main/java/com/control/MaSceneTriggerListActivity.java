/*
 * Shows the device's scene triggers and lets the user add, edit, delete, enable or disable them.
 * onCreate binds the list to AdapterSceneTrigger, builds a popup menu with edit, delete and cancel
 * that opens on long-press, and requests ScenceTriggerList. Add and edit open MaSceneEditTrigger
 * for a result, and a RESULT_OK return reloads the list. Delete asks for confirmation and then
 * sends DelScenceTrigger, while an enable toggle from the adapter sends EditScenceTrigger built
 * from the row's own map. Every reply arrives on m_handler as message 4660 and is routed by its
 * document label; onResume registers that handler with NetManageAll again.
 */
package com.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.adapter.AdapterSceneTrigger;
import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.android.MaCustomDialog;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.custom.CallBackListener;
import com.tech.custom.PopupView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaSceneTriggerListActivity extends MaBaseActivity {

	private final String TAG = "SmartMonitor_"+getClass().getSimpleName();
	
    /**
     * Sent to MaSceneEditTrigger as the ACTIVITY_TYPE extra and also used as request codes.
     */
    public static final int ACTIVITY_NEW_ADD = 0;
    public static final int ACTIVITY_EDIT = 1;
	
	private String m_strDid = null;
	private ListView lvTrigger;
	/**
	 * Rows from the last ScenceTriggerList reply, each mapping field names to raw values; the
	 * adapter was built on this same list, so it is refilled in place rather than replaced.
	 */
	private List<HashMap<String, String>> mListTrigger = new ArrayList<HashMap<String, String>>();
	private AdapterSceneTrigger mAdapter;
	/**
	 * Position of the last long-pressed row; the popup's edit and delete actions act on this row.
	 */
	private int mSelectSceneIndex;
	
	/**
	 * Request body for the list and delete requests, cleared before each use.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	
	private LoadingDialog m_dialogWait = null;
	
	private LinearLayout m_layoutPopup = null;
	private PopupView mPopupView = null;
	private View m_viewMask = null;
	private ListView mPopupListView = null;
	
	private Context m_context = null;

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;
		if(MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			m_strDid = getIntent().getStringExtra("IT_DID");
		}else {
			m_strDid = MaApplication.getLoginDid();
		}
		setContentView(R.layout.activity_ma_scene_trigger_list);
		
		lvTrigger = (ListView) findViewById(R.id.lv_scene);
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);
		ButtonUtil.setButtonListener(this, R.id.btn_add, m_listener);
		mAdapter = new AdapterSceneTrigger(this, mListTrigger);
		mAdapter.setCallbackListener(m_adapterSmartListener);
		lvTrigger.setAdapter(mAdapter);
		
		lvTrigger.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int s32Position, long id) {
				// Long-press toggles the popup and remembers the row; returning true consumes the
				// event.
				if(mPopupView.isShow()) {
					mPopupView.dismiss();
				}else{
					mPopupView.show();
				}
				mSelectSceneIndex = s32Position;
				return true;
			}
		});
		
		initPopupView();
		
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
        // The wait dialog is shown here only; later reloads after add, edit or delete run without
        // it.
        reqSceneTriggerList();
        m_dialogWait.show();
	}
	
	/**
	 * Asks for Ln, Total and Offset; the reply is handled by processTriggerList through m_handler.
	 */
	public void reqSceneTriggerList() {
		if(m_editMapLabel != null) {
			m_editMapLabel.clear();
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "ScenceTriggerList", m_editMapLabel, 
					new String[] {"Ln", "Total", "Offset"});
		}
	}
	
	/**
	 * A reply that parses to null leaves the current rows and the screen unchanged.
	 */
	private void processTriggerList(StructDocument stDocument) {
		StructMutilList stMutilList = XmlDevice.parseMultilList(stDocument.getDocument(), "Home", "ScenceTriggerList");
		if(stMutilList != null) {
			mListTrigger.clear();
			mListTrigger.addAll(stMutilList.getList());
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void initPopupView() {
		m_viewMask = findViewById(R.id.view_mask);
		m_layoutPopup = (LinearLayout) findViewById(R.id.layout_popup);
		mPopupView = new PopupView(this, R.layout.popup_listview);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupView.setLayoutParams(layoutParams);
		m_layoutPopup.addView(mPopupView);
		ViewUtil.setViewListener(this, R.id.view_mask, m_listener);
		mPopupListView = (ListView) mPopupView.getView().findViewById(R.id.lv_list);
		// Menu order decides the action: index 0 edits, 1 deletes, and 2 (cancel) only dismisses,
		// because no case handles it.
		List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
		Map<String, Object> item1 = new HashMap<String, Object>();
		item1.put("name", getString(R.string.all_edit));
		itemList.add(item1);
		Map<String, Object> item2 = new HashMap<String, Object>();
		item2.put("name", getString(R.string.all_del));
		itemList.add(item2);
		Map<String, Object> item3 = new HashMap<String, Object>();
		item3.put("name", getString(R.string.all_cancel));
		itemList.add(item3);
		SimpleAdapter adapter = new SimpleAdapter(this, itemList, R.layout.item_simple_text, 
				new String[] { "name" }, new int[] { R.id.tv_name });
		mPopupListView.setAdapter(adapter);
		mPopupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int s32Position, long id) {
				mPopupView.dismiss();
				switch (s32Position) {
				case 0:	
					Intent intent = new Intent();
					intent.putExtra("IT_DID", m_strDid);
		            intent.putExtra("ACTIVITY_TYPE", ACTIVITY_EDIT);
		            
		            HashMap<String, String> hmData = mListTrigger.get(mSelectSceneIndex);
    	        	// The row's ScenceNo is converted to an int; if the row has no value, no
    	        	// SCENE_NUM extra is sent.
    	        	if(hmData.containsKey("ScenceNo") && hmData.get("ScenceNo") != null) {
    	        		int sceneNum = XmlDevice.getStringIntValue(hmData.get("ScenceNo"));
    	        		intent.putExtra("SCENE_NUM", sceneNum);
    	        	}
    	        	
		            intent.setClass(MaSceneTriggerListActivity.this, MaSceneEditTrigger.class);
		            startActivityForResult(intent, ACTIVITY_NEW_ADD);
					break;
				case 1:
					CreatDialog(0, mSelectSceneIndex, null);
					break;
				}
			}
		});
		// The mask shows and hides with the popup, and tapping the mask dismisses the popup
		// through m_listener.
		mPopupView.setOnStatusListener(new PopupView.onStatusListener() { 
			public void onShow() {
				 m_viewMask.setVisibility(View.VISIBLE);
			}
			public void onDismiss() {
				m_viewMask.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A closed child screen unregistered NetManageAll's handler, so this screen takes it back.
		NetManageAll.getSingleton().registerHandler(m_handler);
	}

	protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
		super.onActivityResult(nRequestCode, nResultCode, intent);
		// Any RESULT_OK from the edit screen reloads the list; other result codes leave it as it
		// is.
		if (nResultCode == RESULT_OK) {
			switch (nRequestCode) {
			case ACTIVITY_NEW_ADD:// 新增
			{
				reqSceneTriggerList();
				break;
			}
			case ACTIVITY_EDIT:// 修改
			{
				reqSceneTriggerList();
				break;
			}
			}
		}
	}
	
	/**
	 * Only type 0 configures the builder, but the dialog is created and shown for any type.
	 */
	public void CreatDialog(int s32DialogType, int s32Position, String strVal) {
		MaCustomDialog.Builder builder = new MaCustomDialog.Builder(this);
		LayoutInflater factory = LayoutInflater.from(this);
		switch (s32DialogType) {
			case 0: //删除时的对话。
				dialogDeleteTrigger(builder, factory, s32Position);
				break;
		}
		Dialog m_dialog = builder.create();
		m_dialog.show();
	}
	
	private void dialogDeleteTrigger(MaCustomDialog.Builder builder, LayoutInflater factory, int s32Position) {
		builder.setTitle(R.string.all_tips);
		if(mListTrigger == null || s32Position >= mListTrigger.size()) {
			return;
		}
			
		String devName = "";
		// The row's Name goes through getStrResult, and the message ends with an empty name when
		// it is missing.
		if(mListTrigger.get(s32Position).containsKey("Name") && XmlDevice.getStrResult(mListTrigger.get(s32Position).get("Name")) != null) {
			devName = XmlDevice.getStrResult(mListTrigger.get(s32Position).get("Name"));
		}
		builder.setMessage(getString(R.string.scene_delete) + " " + devName);
		// The positive button is labelled cancel and only closes; the negative button, labelled
		// decided, sends the delete.
		builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int s32WhichButton) {
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int s32WhichButton) {
				dialog.cancel();
				if(m_editMapLabel != null) {
					m_editMapLabel.clear();
					
					// DevNo is copied raw from the row; a row without it sends the request with no
					// DevNo entry.
					if(mListTrigger.get(s32Position).containsKey("DevNo")) {
						m_editMapLabel.put("DevNo", mListTrigger.get(s32Position).get("DevNo"));
					}
						
					// A reply whose Err result is "00" reloads the list; any other result shows a
					// failure toast.
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "DelScenceTrigger", m_editMapLabel, new String[] {"DevNo"});
				}
			}
		});
	}
	
	private void enableTrigger(int s32Position, String strEnable) {
		// The row's own map is changed and sent as the request, so the row holds the new EnTrigger
		// value until a failed reply reloads the list.
		HashMap<String, String> hdData = mListTrigger.get(s32Position);
		if(hdData != null) {
			hdData.put("EnTrigger", "BOL" + "|" + strEnable);
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "EditScenceTrigger", hdData, R.array.EditScenceTriggerLabel);
			// m_handler dismisses this dialog when the EditScenceTrigger reply arrives.
			m_dialogWait.show();
		}
	}

	////////////////////////////////////////////////界面点击接口//////////////////////////////////////////////////
	
	View.OnClickListener m_listener = new View.OnClickListener() {

        public void onClick(View v) {
            int id = v.getId();
            // Every intent built here carries IT_DID, so MaSceneEditTrigger works on the same
            // device.
            Intent intent = new Intent();
            intent.putExtra("IT_DID", m_strDid);
            switch (id) {
            case R.id.btn_back:
            	// Unregisters the handler and sets the finished flag, so replies arriving after
            	// the screen closes are ignored.
            	NetManageAll.getSingleton().registerHandler(null);
    			m_bIsActivityFinished = true;
    			finish();
    			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                break;
            case R.id.btn_add:
            	intent.putExtra("ACTIVITY_TYPE", ACTIVITY_NEW_ADD);
	            intent.setClass(MaSceneTriggerListActivity.this, MaSceneEditTrigger.class);
	            startActivityForResult(intent, ACTIVITY_NEW_ADD);
                break;
            case R.id.view_mask:
                mPopupView.dismiss();
                break;
            }
        }
    };
    
    CallBackListener m_adapterSmartListener = new CallBackListener() {

		// The adapter passes the row position as the index and the new enable value as strCmd,
		// which enableTrigger puts after "BOL|".
		public void onVideoCallBack(int s32Index, int s32Common, String strCmd) {
			enableTrigger(s32Index, strCmd);
		}
	};
	
	////////////////////////////////////////////////数据消息接口//////////////////////////////////////////////////
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			if(m_bIsActivityFinished) {
				return false;
			}
			switch (msg.what) {
				case 4660: {
					StructDocument stDocument = (StructDocument) msg.obj;
					if(stDocument.getLabel() != null) {
						// The dialog is closed only for replies that carry a label.
						if(m_dialogWait != null && m_dialogWait.isShowing()) {
							m_dialogWait.dismiss();
						}
						Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
						if(stDocument.getLabel().equals("ScenceTriggerList")) {
							processTriggerList(stDocument);
						}else if(stDocument.getLabel().equals("DelScenceTrigger")) {
							HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
							if((XmlDevice.getLabelResult(mapLabel.get("Err")) != null && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00"))) {
								reqSceneTriggerList();
							}else {
								UiUtil.showToastTips(R.string.all_ctrl_fail);
							}
						}else if(stDocument.getLabel().equals("EditScenceTrigger")) {// 停用/启用
							HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
							// Success keeps the row as enableTrigger edited it; failure reloads
							// the list from the device so the row shows the stored value again.
							if((XmlDevice.getLabelResult(mapLabel.get("Err")) != null && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00"))) {
								UiUtil.showToastTips(R.string.all_ctrl_success);
							}else {
								UiUtil.showToastTips(R.string.all_ctrl_fail);
								reqSceneTriggerList();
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
