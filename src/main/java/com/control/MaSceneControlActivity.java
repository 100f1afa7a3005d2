/*
 * Shows a device's scenes as a list: tapping a row runs that scene, and a long press opens actions
 * to edit it, set its timer or delete it. reqSceneList sends a "ScenceList" request through
 * NetManageAll with m_handler as the reply target. Replies come back as message 4660 carrying a
 * StructDocument, and its label picks the branch. A scene list is parsed by XmlDevice and bound to
 * a fresh GridViewAdapter, while delete, add and edit replies each start a new list request. Each
 * request reuses the shared m_editMapLabel, and the long-press row index in mSelectSceneIndex
 * links the list to the action popup.
 */
package com.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.android.MaCustomDialog;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.custom.PopupView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructScene;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaSceneControlActivity extends MaBaseActivity
{
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	
	/**
	 * Used both as the "ACTIVITY_TYPE" extra and as the request code, so onActivityResult can tell
	 * an add from an edit; either one reloads the list on RESULT_OK.
	 */
	private final static int ACTIVITY_NEW_ADD = 0;
	private final static int ACTIVITY_EDIT = 1;
	
	private LinearLayout mLayoutBody;
	private TextView mTvHintAdd;
	private HorizontalScrollView mHsSceneLayout;
	private ListView lv_scene;
	private String []mCtrlSceneLabel;
	private ListView mPopupListView;
	/**
	 * Null until the first list reply arrives, then replaced by each one; popup actions and row
	 * taps index into it by list position.
	 */
	private List<StructScene> mListDataScene;
	/**
	 * Written by the long-press handler and read later by the popup actions, so it always refers
	 * to the row pressed last.
	 */
	private int mSelectSceneIndex;
	private int mAddType;
	private PopupWindow mPopupMenu;
	private Button mBtnMenu;
    private PopupView mPopupView;
	private GridViewAdapter mAdapter;
	private ListView m_lvMenu;
	private PopupWindow m_popupAddDevice;

	private int m_nType = 0;

	private Context m_context;
	private String m_strDid;
	/**
	 * Dialog kinds for CreatDialog; only DIALOG_DEL_SCENE fills the builder.
	 */
	private final int DIALOG_ADD_SCENE = 0;
	private final int DIALOG_DEL_SCENE = 1;

	private Dialog m_dialog = null;
	private GridView m_gvAddList;
	/**
	 * Parameter map shared by every request; each sender clears it first so keys from an earlier
	 * request are not sent with the next one.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();

	/**
	 * Shown at the end of onCreate and dismissed by the first "ScenceList" reply.
	 */
	private LoadingDialog m_dialogWait = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_context = this;

		// In the multi-device build the device id comes from the caller's "IT_DID" extra;
		// otherwise the logged-in device is used.
		if(MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV)
		{
			m_strDid = getIntent().getStringExtra("IT_DID");
		}
		else
		{
			m_strDid = MaApplication.getLoginDid();
		}

		setContentView(R.layout.activity_ma_scene_ex);
		
		mTvHintAdd = (TextView) findViewById(R.id.add_scene_hint);
		mHsSceneLayout = (HorizontalScrollView) findViewById(R.id.layout_scene);
		mLayoutBody = (LinearLayout) findViewById(R.id.layout_body);
		lv_scene = (ListView) findViewById(R.id.lv_scene);

		ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);		
		mBtnMenu = ButtonUtil.setButtonListener(this, R.id.btn_menu, m_listener);
		// initPopupDeviceView reads the list out of mPopupView, so initPopupView must run before
		// it.
		initPopupMenuWindow();
        initPopupView();
        initPopupDeviceView();
		reqSceneList();		
		
		mCtrlSceneLabel = getResources().getStringArray(R.array.SceneCtrlLabel);
		
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		m_dialogWait.show();		
	}
	
	/**
	 * The reply arrives at m_handler with label "ScenceList", where it rebuilds the list or shows
	 * the empty hint.
	 */
	public void reqSceneList()
	{
		if(m_editMapLabel != null)
		{
			m_editMapLabel.clear();
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
				"Home", "ScenceList", m_editMapLabel, 
				new String[] { "Ln" });
		}		
	}

	View.OnClickListener m_listener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			final int id = v.getId();
			switch (id)
			{
			case R.id.btn_back:
				// Unregistering the handler and setting m_bIsActivityFinished makes m_handler drop
				// any reply that arrives after this screen starts closing.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.btn_menu:
				ViewUtil.showRightTopMenu(m_context, mPopupMenu, mBtnMenu);
				break;
			// The mask is only visible while the action popup is shown, so tapping it closes that
			// popup.
			case R.id.view_mask:
				mPopupView.dismiss();
				break;
			default:
				break;
			}
		}
	};

    private View m_viewMask;
    private LinearLayout m_layoutPopup;

	/**
	 * Builds the top-right menu from R.array.SceneMenu; item positions map to refresh, add scene
	 * and auto trigger in that order.
	 */
	private void initPopupMenuWindow()
	{
		View view = getLayoutInflater().inflate(
				R.layout.popup_edit_menu, null);
		m_lvMenu = (ListView) view
				.findViewById(R.id.popup_edit_area_listview);

		SimpleAdapter adapter = new SimpleAdapter(this, getPopupWindowData(),
				R.layout.item_right_top_menu, new String[] { "text" },
				new int[] { R.id.tv_name });

		m_lvMenu.setAdapter(adapter);

		m_lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int s32Position, long id)
			{
				mPopupMenu.dismiss();
				Intent intent = new Intent();
				intent.putExtra("IT_DID", m_strDid);
				// Actions are chosen by position, so reordering R.array.SceneMenu changes which
				// action each entry runs.
				if(s32Position == 0)
				{// 刷新
					reqSceneList();					
				}
				else if(s32Position == 1)
				{// 添加场景
					intent.putExtra("ACTIVITY_TYPE", ACTIVITY_NEW_ADD);
					intent.setClass(MaSceneControlActivity.this, MaSceneSetActionActivity.class);
					// Started for a result with ACTIVITY_NEW_ADD, so a RESULT_OK return reloads
					// the scene list.
					startActivityForResult(intent, ACTIVITY_NEW_ADD);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
				else if(s32Position == 2)
				{// 自动触发
					// Started without a result, so returning from the trigger list does not reload
					// scenes.
					intent.setClass(MaSceneControlActivity.this, MaSceneTriggerListActivity.class);
					startActivity(intent);
				}
			}
		});
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The menu is a third of the screen width; for example a 1080-pixel-wide display gives 360
		// pixels.
		int width = dm.widthPixels / 3;
		mPopupMenu = new PopupWindow(view,width, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupMenu.setFocusable(true);
		// Measuring with UNSPECIFIED gives the content a measured size before the window is
		// positioned and shown.
		mPopupMenu.getContentView().measure(
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_menu);

		mPopupMenu.update();
		// Outside touches together with a background drawable let a tap outside the menu dismiss
		// it.
		mPopupMenu.setOutsideTouchable(true);
		mPopupMenu.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.list_blockbg_normal_selectlist));
	}
    
	/**
	 * One map per menu string, keyed "text" to match the SimpleAdapter's from-key.
	 */
	private List<Map<String, String>> getPopupWindowData()
	{
		String []strArray = getResources().getStringArray(R.array.SceneMenu);
		List<Map<String, String>> localArrayList = new ArrayList<Map<String, String>>();
		HashMap<String, String> localHashMap = new HashMap<String, String>();
		for (int i = 0; i < strArray.length; i++)
		{
			localHashMap = new HashMap<String, String>();
			localHashMap.put("text", strArray[i]);
			localArrayList.add(localHashMap);
		}
		
		return localArrayList;
	}	
    
    /**
     * Adds the action popup into layout_popup and wires the dimming mask to m_listener.
     */
    private void initPopupView()
    {		
        m_viewMask = findViewById(R.id.view_mask);
        m_layoutPopup = (LinearLayout)findViewById(R.id.layout_popup);
        mPopupView = new PopupView(this, R.layout.popup_listview);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupView.setLayoutParams(layoutParams);
        m_layoutPopup.addView(mPopupView);
        ViewUtil.setViewListener(this, R.id.view_mask, m_listener);
    }   
	
	/**
	 * Four entries: action edit, timer edit, delete and cancel. Cancel (position 3) has no case,
	 * so it only dismisses the popup.
	 */
	private void initPopupDeviceView()
	{		
		mPopupListView = (ListView) mPopupView.getView().findViewById(
				R.id.lv_list);

		List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();		
		map.put("name", getString(R.string.scene_action_edit));
		itemList.add(map);
		
		map = new HashMap<String, Object>();
		map.put("name", getString(R.string.scene_timer_edit));
		itemList.add(map);
		
		map = new HashMap<String, Object>();
		map.put("name", getString(R.string.all_del));
		itemList.add(map);

		map = new HashMap<String, Object>();
		map.put("name", getString(R.string.all_cancel));
		itemList.add(map);
		
		SimpleAdapter adapter = new SimpleAdapter(this, itemList,
				R.layout.item_simple_text, new String[] { "name" },
				new int[] { R.id.tv_name });
		mPopupListView.setAdapter(adapter);

		mPopupListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int s32Position, long id)
					{
						mPopupView.dismiss();
						Intent intent = new Intent();
						intent.putExtra("IT_DID", m_strDid);
						switch (s32Position)
						{
						case 0:
							intent.putExtra("ACTIVITY_TYPE", ACTIVITY_EDIT);
							// Both edit entries pass the same four scene extras and differ only in
							// the target activity; both use ACTIVITY_EDIT so the list reloads on
							// RESULT_OK.
							intent.putExtra("SCENE_NUM", mListDataScene.get(mSelectSceneIndex).getScenceNo());
							intent.putExtra("SCENE_NAME", mListDataScene.get(mSelectSceneIndex).getScenceName());
							intent.putExtra("SCENE_TYPE", mListDataScene.get(mSelectSceneIndex).getScenceType());
							intent.putExtra("SCENE_CONTROL_TYPE", mListDataScene.get(mSelectSceneIndex).getScenceMode());
							intent.setClass(MaSceneControlActivity.this, MaSceneSetActionActivity.class);
							startActivityForResult(intent, ACTIVITY_EDIT);
							break;
						case 1:
							intent.putExtra("ACTIVITY_TYPE", ACTIVITY_EDIT);
							intent.putExtra("SCENE_NUM", mListDataScene.get(mSelectSceneIndex).getScenceNo());
							intent.putExtra("SCENE_NAME", mListDataScene.get(mSelectSceneIndex).getScenceName());
							intent.putExtra("SCENE_TYPE", mListDataScene.get(mSelectSceneIndex).getScenceType());
							intent.putExtra("SCENE_CONTROL_TYPE", mListDataScene.get(mSelectSceneIndex).getScenceMode());
							intent.setClass(MaSceneControlActivity.this, MaSceneSetTimerActivity.class);
							startActivityForResult(intent, ACTIVITY_EDIT);
							break;
						case 2:
							CreatDialog(DIALOG_DEL_SCENE, mSelectSceneIndex);
							break;
						}
					}
				});

		// Keeps the mask visibility in step with the popup so a tap on the mask can close it.
		mPopupView.setOnStatusListener(new PopupView.onStatusListener() {				
				@Override
				public void onShow() {
					m_viewMask.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onDismiss() {
					m_viewMask.setVisibility(View.GONE);
				}
			});		
	}
	

	/**
	 * Replies for every request on this screen land here; when m_bIsActivityFinished is set,
	 * messages are ignored.
	 */
	Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			if (m_bIsActivityFinished)
			{
				return false;
			}
			switch (msg.what)
			{
			// Only 4660 carries a document reply; any other code is just logged.
			case 4660:
			{// 返回文档
				StructDocument stDocument = (StructDocument) msg.obj;
				if(stDocument.getLabel() != null)
				{
					Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
					if (stDocument.getLabel().equals("ScenceList"))
					{// 场景列表
						
						// The first list reply ends the loading state; later refreshes find the
						// dialog already dismissed.
						if (m_dialogWait != null && m_dialogWait.isShowing())
						{
							m_dialogWait.dismiss();
						}
						mListDataScene = XmlDevice.parseSceneList(stDocument
								.getDocument());
						// A null or empty parse shows the add hint. The old adapter still holds
						// the previous list, which is emptied here so no stale rows remain.
						if (mListDataScene != null && mListDataScene.size() > 0)
						{
							setListView(mListDataScene);	
							mTvHintAdd.setVisibility(View.GONE);
						}
						else
						{// 无场景
							mTvHintAdd.setVisibility(View.VISIBLE);
							if(mAdapter != null)
							{
								mAdapter.clearData();
							}
						}
					}
					else if(stDocument.getLabel().equals("DelScence"))
					{// 删除场景操作
						reqSceneList();
					}
					else if(stDocument.getLabel().equals("CtrlScence"))
					{// 遥控
						HashMap<String, String> mapLabel = XmlDevice
								.parseThird(stDocument.getDocument());
						// Success only when the parsed "Err" result is exactly "00"; a missing
						// result counts as failure.
						if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null
								&& XmlDevice.getLabelResult(mapLabel.get("Err"))
										.equals("00"))
						{
							UiUtil.showToastTips(R.string.all_ctrl_success);							
						}
						else
						{
							UiUtil.showToastTips(R.string.all_ctrl_fail);					
						}						
					}
					else if(stDocument.getLabel().equals("AddScence"))
					{// 添加场景操作
						reqSceneList();
					}
					else if(stDocument.getLabel().equals("EditScence"))
					{// 编辑场景操作
						reqSceneList();
					}
				}				
			}
			break;
			default:
				Log.e(TAG, "CMD = " + msg.what);
				break;
			}
			return false;
		}
	});

	/**
	 * Convenience form that passes no list label.
	 */
	public void CreatDialog(final int method, int position)
	{
		CreatDialog(method, position, null);
	}

	/**
	 * Lets the chosen helper fill the builder, then creates and shows the dialog, keeping the
	 * latest one in m_dialog.
	 */
	public void CreatDialog(int method, final int position, String listLabel)
	{
		MaCustomDialog.Builder builder = new MaCustomDialog.Builder(this);
		LayoutInflater factory = LayoutInflater.from(this);
		switch (method)
		{
		case DIALOG_ADD_SCENE:
			break;
		case DIALOG_DEL_SCENE:
			dialogDeleteScene(builder, factory, position);
			break;
		default:
			break;
		}
		m_dialog = builder.create();
		m_dialog.show();
	}
	
	/**
	 * When position is past the end of the list, only the title is set, so nothing can be deleted.
	 */
	private void dialogDeleteScene(MaCustomDialog.Builder builder, LayoutInflater factory, final int position)
	{
		builder.setTitle(R.string.all_tips);
		if(position < mListDataScene.size())
		{
			builder.setMessage(getString(R.string.scene_delete) + " " + mListDataScene.get(position).getScenceName());
			// The positive button is labeled cancel and only closes the dialog; the delete itself
			// is on the negative button.
			builder.setPositiveButton(R.string.all_cancel,
					new DialogInterface.OnClickListener()
					{
	
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.cancel();
						}
					});
			builder.setNegativeButton(R.string.all_decided,
					new DialogInterface.OnClickListener()
					{
	
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.cancel();
							if (m_editMapLabel != null)
							{
								m_editMapLabel.clear();
								// The value is the fixed prefix followed by the scene number; for
								// example scene 3 sends "S32,0,65535|3". The "DelScence" reply
								// then reloads the list.
								m_editMapLabel.put("ScenceNo", "S32,0,65535|"
										+ mListDataScene.get(position).getScenceNo());
								
								NetManageAll.getSingleton().ReqSimpleSet(m_handler,
										m_strDid, "Home", "DelScence",
										m_editMapLabel, new String[] { "ScenceNo" });
							}
						}
					});
		}
	}
	
	/**
	 * Called for every non-empty list reply, so each refresh binds a new adapter. The transparent
	 * selector hides the default row highlight.
	 */
	private void setListView(List<StructScene> listDataScene) 
	{
		mAdapter = new GridViewAdapter(getApplicationContext(), listDataScene);
		lv_scene.setAdapter(mAdapter);		
		lv_scene.setSelector(new ColorDrawable(0)); 
		lv_scene.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int s32Position, long id)
			{
				// Marks the tapped row so its icon plays the fade animation, then sends
				// "CtrlScence" for that scene; the reply shows a success or failure toast.
				GridViewAdapter ad = (GridViewAdapter) parent.getAdapter();
				ad.setNotifyDataChange(s32Position);
				
				// 遥控                        
				if (m_editMapLabel != null)
				{
					m_editMapLabel.clear();
					m_editMapLabel.put("ScenceNo", "S32,0,65535|"
							+ mListDataScene.get(s32Position).getScenceNo());
					NetManageAll.getSingleton().ReqSimpleSet(m_handler,
							m_strDid, "Home", "CtrlScence", m_editMapLabel,
							new String[] { "ScenceNo" });
				}
			}
		});

		lv_scene.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int s32Position, long id)
			{
				// A long press toggles the popup, and the row index is recorded either way.
				// Returning true consumes the press, so the tap handler does not also fire.
				if (mPopupView.isShow())
				{
					mPopupView.dismiss();
				}
				else
				{
					mPopupView.show();
				}
				mSelectSceneIndex = s32Position;
				return true;
			}
		});
	}

	/**
	 * Backs lv_scene, a ListView. getCount uses the size taken at construction, not the list's
	 * live size, and clearData resets that size to 0.
	 */
	public class GridViewAdapter extends BaseAdapter
	{

		public GridViewAdapter(Context _context, List<StructScene> _list)
		{
			list = _list;
			mSize = list.size();
			context = _context;
			m_arrayName = context.getResources().getStringArray(R.array.SceneTypeName);
			mArrayModeText = context.getResources().getStringArray(R.array.SceneModeText);
			// Resolves each icon entry to a resource id; the TypedArray is recycled once the ids
			// are copied.
			TypedArray ar = context.getResources().obtainTypedArray(R.array.SceneIcon);
		    m_iconIds = new int[ar.length()];
		    for(int i = 0; i < ar.length(); i++)
		    {
		    	m_iconIds[i] = ar.getResourceId(i, 0);
		    }
		    ar.recycle();
		}

		private int mSize;
		private String[] m_arrayName;
		private String[] mArrayModeText;
		private int[] m_iconIds;
		private Context context;
		/**
		 * -1 means no row is animated.
		 */
		private int selectPic = -1;// 点击后播放动画的位置

		public void clearData()
		{
			if(list != null)
			{
				list.clear();
			}
			mSize = 0;
			notifyDataSetChanged();
		}
		
		/**
		 * The chosen row replays its animation on every redraw until another row is tapped.
		 */
		public void setNotifyDataChange(int id)
		{
			selectPic = id;
			super.notifyDataSetChanged();
		}

		List<StructScene> list;

		@Override
		public int getCount()
		{
			return mSize;
		}

		@Override
		public Object getItem(int s32Position)
		{
			return list.get(s32Position);
		}

		@Override
		public long getItemId(int s32Position)
		{
			return s32Position;
		}

		@Override
		public View getView(int s32Position, View convertView, ViewGroup parent)
		{
			// convertView is ignored and a fresh row is inflated each time, so no animation or
			// scale state carries over from a recycled row.
			View view = LayoutInflater.from(context).inflate(R.layout.item_ma_scene, null);
			TextView strSceneName = (TextView) view.findViewById(R.id.tv_name);
			ImageView ivPicture = (ImageView) view.findViewById(R.id.iv_picture);
            TextView tv_mode = (TextView) view.findViewById(R.id.tv_mode);
            
            StructScene scene = list.get(s32Position);
            int sceneType = scene.getScenceType();
            // Types beyond the icon array use the last icon; for example with 5 icons, type 7 uses
            // index 4.
            if(sceneType < m_iconIds.length)
            {
            	ivPicture.setBackgroundResource(m_iconIds[sceneType]);
            }
            else
            {
            	ivPicture.setBackgroundResource(m_iconIds[m_iconIds.length - 1]);
            }         
            String sceneName = scene.getScenceName();
            // A scene without a name shows its type name, with the same last-entry fallback for
            // types out of range.
            if(sceneName == null)
            {
	            if(sceneType < m_arrayName.length)
	            {
	            	sceneName = m_arrayName[sceneType];
	            }
	            else
	            {
	            	sceneName = m_arrayName[m_arrayName.length - 1];
	            } 
            }
            strSceneName.setText(sceneName);
            
            int sceneMode = scene.getScenceMode();
            // A mode outside the mode texts shows the first text.
            if(sceneMode < mArrayModeText.length)
            {
            	tv_mode.setText(mArrayModeText[sceneMode]);
            }
            else
            {
            	tv_mode.setText(mArrayModeText[0]);
            }
            
			if (selectPic == s32Position)
			{
				Animation testAnim = AnimationUtils.loadAnimation(
						MaSceneControlActivity.this, R.anim.fade_into);
				
				ivPicture.startAnimation(testAnim);
			}
			else
			{
				ivPicture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);	
			}
			
			return view;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A closed child screen unregistered NetManageAll's handler, so this screen takes it back.
		NetManageAll.getSingleton().registerHandler(m_handler);
	}

	/**
	 * Only RESULT_OK reloads the list, so a cancelled add or edit leaves the current list as it
	 * is.
	 */
	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode,
			Intent intent)
	{
		super.onActivityResult(nRequestCode, nResultCode, intent);
		if (nResultCode == RESULT_OK)
		{
			switch (nRequestCode)
			{
			case ACTIVITY_NEW_ADD:
			case ACTIVITY_EDIT:
				reqSceneList();
				break;
			default:
				break;
			}
		}
	}
}
