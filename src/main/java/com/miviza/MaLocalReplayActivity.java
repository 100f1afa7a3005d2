/*
 * Plays local recorded video files and manages them from a list. onCreate fills the list from
 * RecordFileManage's lock-marked file set and wires the buttons. onResume creates a RealView
 * player in file mode only when none exists and, once, auto-plays a file named by the intent.
 * onStop stops, destroys and nulls that player, so the next onResume builds a new one. Tapping a
 * row either plays its file or, in selection mode, toggles its selection; a popup menu switches
 * the selection modes and starts deletion, which removes files from disk and from the adapter
 * after the user confirms.
 */
package com.miviza;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.adapter.AdapterReplay;
import com.android.LoadingDialog;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.custom.CustomDialog;
import com.tech.custom.PopupListView;
import com.tech.struct.StructFile;
import com.android.ButtonUtil;
import com.tech.util.FileUtil;
import com.tech.util.LogUtil;
import com.tech.util.RecordFileManage;
import com.tech.util.ViewUtil;
import com.util.UiUtil;
import com.view.RealView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaLocalReplayActivity extends MaBaseActivity 
{
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
		
	/**
	 * Path of the file last started; stays null until a row is tapped or auto-play runs, and the
	 * player's tap callback replays it when nothing is playing.
	 */
	private String m_strFilePath = null;

	/**
	 * Exists only between onResume and onStop, because onStop sets it back to null.
	 */
	private RealView m_videoView;// 播放窗口

	private LoadingDialog m_dialogWait;
	
	private String m_strDid;

	private Button m_btnCtrl;
	private Button m_btnAudio;
	private Button m_btnEdit;
	private View m_viewHead;
	
	private LinearLayout m_layoutVideo;    	// 视频窗口
    private LinearLayout m_layoutCtrl;   	// 控件窗口
	
	private ListView m_lvVideo;// 显示列表
    private PopupListView m_layoutPopup;
	
	private RelativeLayout m_layoutNav;// 导航层
	
	/**
	 * Replaced in onCreate by the RecordFileManage result, and that same list is handed to the
	 * adapter, so a clicked row's position indexes this list directly.
	 */
	private ArrayList<StructFile> m_arrayRecordFile;
		
	private AdapterReplay m_adapter;

	private ListView mPopupListView;
	
	private boolean m_bIsPlay;
 	
	/**
	 * Built in onCreate from the intent's "PATH" extra under the local video directory and read
	 * only when auto-play is pending.
	 */
	private File m_fileRecordPath;
	
	/**
	 * While true, row taps toggle selection instead of playing.
	 */
	private boolean m_bIsSelectItem = false;
	/**
	 * Mirrors the select-all menu toggle; reset whenever selection mode ends or a confirm dialog
	 * runs.
	 */
	private boolean m_bIsSelectAll = false;
		
	/**
	 * One-shot flag set in onCreate and consumed by the first onResume that has a player.
	 */
	private boolean m_bIsAutoPlayRecord = false;
	
	private boolean m_bIsFullScreen = false;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		LogUtil.d("onCreate()");
		m_arrayRecordFile = new ArrayList<StructFile>();
		
		// Sensor orientation allows landscape, which onConfigurationChanged turns into a
		// video-only layout.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		setContentView(R.layout.activity_mutil_manage_local_replay);
		
		setBaseTitle(R.string.title_replay);
		
		m_layoutVideo = (LinearLayout) findViewById(R.id.layout_video);
		m_layoutCtrl = (LinearLayout) findViewById(R.id.layout_ctrl);	
		m_layoutNav = (RelativeLayout) findViewById(R.id.layout_title);
		m_viewHead = findViewById(R.id.view_head);
		
		m_lvVideo = (ListView) findViewById(R.id.lv_local_video);
	
		// title logo
		ViewUtil.setViewListenerEx(this, R.id.btn_back, m_onClickListener);
		// The menu button shows or hides the popup selection menu handled by m_itemListener.
		m_btnEdit = (Button) ViewUtil.setViewListenerEx(this, R.id.btn_menu, m_onClickListener);
		m_btnEdit.setBackgroundResource(R.drawable.add2);
		
		
		ButtonUtil.setButtonListenerEx(this, R.id.btn_shot, this.m_onClickListener);
		m_btnCtrl = ButtonUtil.setButtonListenerEx(this, R.id.btn_ctrl, this.m_onClickListener);
		m_btnAudio = ButtonUtil.setButtonListenerEx(this, R.id.btn_audio, this.m_onClickListener);
		
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(this.getString(R.string.all_please_wait));
		
		// 视频文件
		m_arrayRecordFile = RecordFileManage.getStFileLockMark();
						
		m_adapter = new AdapterReplay(this, m_arrayRecordFile);   			
		m_lvVideo.setAdapter(m_adapter);
						
		m_lvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				Log.d(TAG, "onItemClick");
				if(!m_bIsSelectItem)
				{									
					// Playback is stopped before the new path starts, so the player never switches
					// files while one is still running.
					m_videoView.stopPlayLocalFile();						
					
					m_strFilePath = m_arrayRecordFile.get(position).getFilePath();
					
					m_videoView.startPlayLocalFile(m_strFilePath);
				}
				else
				{
					// The adapter keeps the selected paths that the delete and lock dialogs later
					// read.
					m_adapter.changeSelection(view, position);
				}	
			}						
		});		
		
		m_layoutPopup = (PopupListView)this.findViewById(R.id.layout_popup);
		InitPopupView();
		
		// Auto-play is armed only when the extra is present and names an existing file; for
		// example "a.mp4" becomes File(localVideoPath, "a.mp4"), and if that file is absent the
		// list simply shows.
		String strRecordPath = getIntent().getStringExtra("PATH");
		if(strRecordPath!=null)
		{
			m_fileRecordPath = new File(MaApplication.getLocalVideoPath(), strRecordPath);
			if(m_fileRecordPath.exists())
			{
				m_bIsAutoPlayRecord = true;
			}
		}
		
	}
	
	public final View.OnClickListener m_onClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View view) 
		{
			switch (view.getId()) 
			{
			// title
			case R.id.btn_back:							
				finishActivity();
				break;
			case R.id.btn_menu:					
				// The same button opens and closes the popup.
				if(m_layoutPopup.isShow())
				{
					m_layoutPopup.dismiss();
				}
				else
				{
					m_layoutPopup.show();
				}																				
				break;							
			case R.id.btn_ctrl:
				// The speed button toggles between normal and fast. While fast it shows
				// replay_play, while normal it shows replay_fast; with nothing playing it forces
				// normal speed and the replay_fast icon so the button starts in a known state.
				if(m_videoView.isPlay())
				{
					if(m_videoView.isFast())
					{
						m_btnCtrl.setBackgroundResource(R.drawable.replay_fast);
						m_videoView.setNormal();
					}
					else
					{
						m_btnCtrl.setBackgroundResource(R.drawable.replay_play);
						m_videoView.setFast();
					}
				}
				else
				{
					m_btnCtrl.setBackgroundResource(R.drawable.replay_fast);
					m_videoView.setNormal();
					Log.e(TAG, "please play");
				}	
				
				break;
				
			case R.id.btn_audio:
				if(m_videoView.isPlay())
				{
					m_videoView.isAudio();
				}
				else
				{
					Log.e(TAG, "please play");
				}
				break;
				
				
			case R.id.btn_shot:
				// Guarded because the player is null after onStop.
				if(m_videoView!=null)
				{
					m_videoView.shotScreen();
				}
				break;
								
				
			default:
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Only the first back event, with repeat count 0, closes the activity, so holding the key
		// triggers it once; every key event still returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
		{	
			finishActivity();
		}
		return false;
	}
	
	
	/**
	 * Shared by the back button and the back key: stops playback, passes null to NetManageAll's
	 * registerHandler, then finishes with a slide-out animation.
	 */
	public void finishActivity()
	{
		m_videoView.stopPlayLocalFile();					
		
		//回复回调通知
		NetManageAll.getSingleton().registerHandler(null);		
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// Returns early when a player already exists; because onStop nulls it, a resume after a
		// stop always builds a fresh one.
		if(m_videoView != null)
		{
			return;
		}
		//初始化监控视图
			m_videoView = new RealView(MaLocalReplayActivity.this);
		m_videoView.setShowBorder(false);
		//本地播放模式
		m_videoView.setPlayFileMode();
					
		// Tapping the video stops playback if it is running, otherwise restarts the last chosen
		// file; with no file chosen yet the tap does nothing.
		m_videoView.setOnClick(new RealView.ICallBack() 
		{
			@Override
			public void onClickView(int viewIndex, int viewVisiableType) 
			{
				if(m_videoView.isPlay())
				{
					m_videoView.stopPlayback();
				}
				else if(m_strFilePath!=null)
				{
					m_videoView.startPlayLocalFile(m_strFilePath);
				}				
			}
		}, 0);
		//加入到视频窗口
		m_layoutVideo.addView(m_videoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		// The flag is cleared before playing, so later resumes after onStop do not replay the
		// intent's file.
		if(m_bIsAutoPlayRecord)
		{
			m_bIsAutoPlayRecord = false;
			//可以播放文件
			m_videoView.stopPlayLocalFile();						
			
			m_strFilePath = m_fileRecordPath.toString();
			
			m_videoView.startPlayLocalFile(m_strFilePath);
		}		
		
	}
		
	@Override
	protected void onStop() 
	{
		LogUtil.d("onStop()");			
		if(m_videoView != null)
		{
			m_videoView.stopPlayLocalFile();
		}
		
		// The view is removed from its container before destruction, so the next onResume can add
		// a new player to an empty container.
		m_layoutVideo.removeAllViews();
		if(m_videoView != null)
		{
			m_videoView.destroy();
			//释放playview的资源
		}
		// Nulling here is what makes onResume build a new player.
		m_videoView = null;
		
		super.onStop();
	}

	@Override
	protected void onDestroy() 
	{
		Log.d("TAG", "onDestory()");
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		// Landscape hides the controls, title bar, header view and list, leaving only the video
		// area; any other orientation shows them again.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{
			LogUtil.d("onConfigurationChanged() orientation_landscape");
			m_layoutCtrl.setVisibility(View.GONE);		
			m_layoutNav.setVisibility(View.GONE);
			
			m_lvVideo.setVisibility(View.GONE);
			m_viewHead.setVisibility(View.GONE);
			
		} 
		else 
		{
			LogUtil.d("onConfigurationChanged() orientation_portrait");		
			m_layoutCtrl.setVisibility(View.VISIBLE);		
			m_layoutNav.setVisibility(View.VISIBLE);
			m_lvVideo.setVisibility(View.VISIBLE);		
			m_viewHead.setVisibility(View.VISIBLE);
		}
		
		super.onConfigurationChanged(newConfig);
	}
	
//	function: show delete dialog
	private void showDeleteDialog()
	{
		// The dialog opens only when at least one path is selected; otherwise a toast asks the
		// user to select one.
		if(m_adapter.getSelectedFilePath().size() > 0)
		{
			CustomDialog.Builder m_dialogBuilder = null;
			m_dialogBuilder = new CustomDialog.Builder(this);
			m_dialogBuilder.setTitle(R.string.all_tips);
			m_dialogBuilder.setMessage(getString(R.string.all_del));
			
			// The negative button, labelled with all_decided, carries the confirm action; the
			// positive button, labelled with all_cancel, only closes the dialog.
			m_dialogBuilder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{	
					dialog.cancel();
					// Selection mode ends before deletion, so later row taps play files again.
					m_bIsSelectItem = false;
					m_bIsSelectAll = false;

					ArrayList<String> mStRecordFileToDelete = m_adapter.getSelectedFilePath();
					
					File file;
					for(int i=0; i<mStRecordFileToDelete.size(); i++)
					{
						file = new File(mStRecordFileToDelete.get(i));
						// Each selected path goes to FileUtil.deleteFoder; afterwards the adapter
						// drops the same paths so the list matches the disk.
						FileUtil.deleteFoder(file);
					}
					
					m_adapter.deleteSelectedItem(mStRecordFileToDelete);	
					
				}
			});
			m_dialogBuilder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{		
					dialog.cancel();
				}
			});
			
			m_dialogBuilder.create().show();		
		}	
		else
		{
			UiUtil.showToastTips(R.string.select_one_tips);
		}
	}

	/**
	 * Same confirm flow as deletion, but isLock picks the message and whether the selected records
	 * are marked locked or unlocked, both in RecordFileManage and in the adapter, after which
	 * every selection is cleared.
	 */
	private void showLockFileDialog(final boolean isLock)
	{
		if(m_adapter.getSelectedFilePath().size() > 0)
		{
			CustomDialog.Builder m_dialogBuilder = null;
			m_dialogBuilder = new CustomDialog.Builder(this);
			m_dialogBuilder.setTitle(R.string.all_tips);
			m_dialogBuilder.setMessage(getString(isLock ? R.string.all_record_lock : R.string.all_record_unlock) + "?");
			
			m_dialogBuilder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{	
					dialog.cancel();
					m_bIsSelectItem = false;
					m_bIsSelectAll = false;
									
					ArrayList<String> mStRecordFileToLock = m_adapter.getSelectedFilePath();
					
					RecordFileManage.markLockFile(mStRecordFileToLock, isLock);
					
					m_adapter.markLockSelectedItem(mStRecordFileToLock, isLock);

					m_adapter.selectAll(m_lvVideo, false);
					
				}
			});
			m_dialogBuilder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{		
					dialog.cancel();
				}
			});
			
			m_dialogBuilder.create().show();		
		}	
		else
		{
			UiUtil.showToastTips(R.string.select_one_tips);
		}
	}

    /**
     * The four entries are added in a fixed order that becomes positions 0 to 3 in m_itemListener:
     * select item, select all, deselect, delete; reordering them means changing that switch too.
     */
    private void InitPopupView() 
	{
    	mPopupListView = m_layoutPopup.getListView();
		List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
	    Map<String, Object> map1 = new HashMap<String, Object>();
	    map1.put("name", getString(R.string.image_gridview_select_item));
	    itemList.add(map1);
	    Map<String, Object> map2 = new HashMap<String, Object>();
	    map2.put("name", getString(R.string.image_gridview_select_all));
	    itemList.add(map2);
	    Map<String, Object> map6 = new HashMap<String, Object>();
	    map6.put("name", getString(R.string.image_gridview_deselect_item));
	    itemList.add(map6);
	    Map<String, Object> map7 = new HashMap<String, Object>();
	    map7.put("name", getString(R.string.all_del));
	    itemList.add(map7);
	    SimpleAdapter adapter = new SimpleAdapter(this,itemList,R.layout.item_simple_text,new String[]{"name"},new int[]{R.id.tv_name});
	    mPopupListView.setAdapter(adapter);   
	      
	    mPopupListView.setOnItemClickListener(m_itemListener);
	    
	    m_layoutPopup.setOnStatusListener(new PopupListView.onStatusListener() 
		{
			public void onShow() 
			{							
			}	
			
			public void onDismiss() 
			{
				
			}
		});		
	}
    
    /**
     * Builds the same four labels under the key "text", one new map per label.
     */
    private List<Map<String, String>> getPopupWindowData() 
	{
		String[] menuItems = new String[] { this.getString(R.string.image_gridview_select_item), this.getString(R.string.image_gridview_select_all),
				this.getString(R.string.image_gridview_deselect_item), this.getString(R.string.all_del)
				};
		List<Map<String, String>> menuList = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < menuItems.length; i++) 
		{
			map = new HashMap<String, String>();
			map.put("text", menuItems[i]);
			menuList.add(map);
		}
		return menuList;
	}
    
    AdapterView.OnItemClickListener m_itemListener = new AdapterView.OnItemClickListener()
	{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
        {                                  	
        	// The popup closes first, whichever entry was chosen.
        	m_layoutPopup.dismiss();
        	
        	Intent intent = new Intent();
        	
    		switch(parent.getId())
    		{
    			// Acts only when the clicked list's id is lv_list, so the popup's list must carry
    			// that id.
    			case R.id.lv_list:
    				
    				switch(position)
    				{
	    				// Toggles selection mode; leaving it also unchecks every row and clears
	    				// the select-all flag.
	    				case 0:
			        		if(m_bIsSelectItem)
			        		{
			        			m_adapter.selectAll(m_lvVideo, false);
			        			m_bIsSelectAll = false;
			        		}
			        		m_bIsSelectItem = m_bIsSelectItem ? false : true;
	    					break;	
								
	    				// Toggles select-all, with selection mode following it: starting with both
	    				// flags false, one tap checks all rows and sets both to true, and a second
	    				// tap unchecks all and sets both to false.
	    				case 1:
	    					
			        		if(m_bIsSelectAll)
			        		{
			        			m_adapter.selectAll(m_lvVideo, false);
			        			m_bIsSelectItem = false;
				        	}
			        		else
			        		{
			        			m_adapter.selectAll(m_lvVideo, true);
			        			m_bIsSelectItem = true;
				        	}
			        		m_bIsSelectAll = m_bIsSelectAll ? false : true;
	    					break;
	    					
	    				// Clears every row selection and both flags at once.
	    				case 2:
			        		m_adapter.selectAll(m_lvVideo, false);
			        		m_bIsSelectAll = false;
			        		m_bIsSelectItem = false;
	    					break;
			        		
	    				case 3:
	    					// Playback stops before the confirm dialog appears, so the file being
	    					// played is closed before it may be deleted.
	    					m_videoView.stopPlayLocalFile();	
	    					showDeleteDialog();						
	    					break;
	    							    							    					
	    				default:
	    					break;	    									
    				}
    				
    				break;
    		}
        }
    };
  	
}
