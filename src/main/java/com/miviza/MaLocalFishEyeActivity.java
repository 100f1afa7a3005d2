/*
 * Plays locally recorded video files in a FishView and manages the list of recordings, where files
 * can be selected, selected all, deleted or locked. onCreate builds the layout, fills the list
 * from RecordFileManage, builds the popup edit menu and reads an optional "PATH" extra for
 * autoplay. The player view exists only from onResume to onStop: onResume creates it and starts
 * any pending autoplay, and onStop stops it, destroys it and nulls the field. The flags
 * m_bIsSelectItem and m_bIsSelectAll are shared by the list click handler, the popup menu and the
 * confirm dialogs, and decide whether a tap plays a file or toggles its selection.
 */
package com.miviza;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.adapter.AdapterReplay;
import com.android.LoadingDialog;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructFile;
import com.android.ButtonUtil;
import com.tech.util.FileUtil;
import com.tech.util.LogUtil;
import com.tech.util.RecordFileManage;
import com.tech.util.ViewUtil;
import com.util.UiUtil;
import com.view.FishView;
import com.view.SquareLinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaLocalFishEyeActivity extends MaBaseActivity {
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	private Button m_btnCtrl;
	private Button m_btnAudio;
	private Button m_btnEdit;
	
	private FishView m_videoView;
	private SquareLinearLayout m_layoutVideo; //记录screen上视频显示用的布局
	private LinearLayout m_layoutCtrl; //播放控制布局
	private RelativeLayout m_layoutNav; //顶部导航条布局
	private LoadingDialog m_dialogWait;//等待框
	private String m_strFilePath = null;//记录当前视频文件路径
	
	private AdapterReplay m_adapter;
	private ListView m_lvVideo;
	private PopupWindow m_popupEdit;

	/**
	 * Recordings shown in the list; onItemClick reads a file path from it by the clicked position.
	 */
	private ArrayList<StructFile> m_arrayRecordFile;
	/**
	 * When true, tapping a list row toggles its check mark instead of playing it; both confirm
	 * dialogs reset it to false.
	 */
	private boolean m_bIsSelectItem = false;
	/**
	 * Records whether popup item 1 last selected every row, so that its next press deselects them
	 * all instead.
	 */
	private boolean m_bIsSelectAll = false;
	/**
	 * Recording named by the Intent's "PATH" extra, resolved under the local video folder; it is
	 * played only if it exists.
	 */
	private File m_fileRecordPath;
	private String m_strDid;
	
	private boolean m_bIsAutoPlayRecord = false;//自动播放Intent中指定的录像文件
	private boolean m_bIsPlay;
	private boolean m_bIsFullScreen = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		LogUtil.d("onCreate()");
		m_arrayRecordFile = new ArrayList<StructFile>();

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		
		setContentView(R.layout.activity_mutil_manage_local_eye_fish);
		setBaseTitle(R.string.title_replay);
		
		m_layoutVideo = (SquareLinearLayout)findViewById(R.id.layout_video);
		m_layoutCtrl = (LinearLayout)findViewById(R.id.layout_ctrl);
		m_layoutNav = (RelativeLayout)findViewById(R.id.layout_title);
		m_lvVideo = (ListView)findViewById(R.id.lv_local_video);
		
		ViewUtil.setViewListenerEx(this, R.id.btn_back, m_onClickListener);
		
		m_btnEdit = (Button)ViewUtil.setViewListenerEx(this, R.id.btn_menu, m_onClickListener);
		m_btnEdit.setBackgroundResource(R.drawable.add2);
		
		ButtonUtil.setButtonListenerEx(this, R.id.btn_shot, m_onClickListener);
		m_btnCtrl = ButtonUtil.setButtonListenerEx(this, R.id.btn_ctrl, m_onClickListener);
		m_btnAudio = ButtonUtil.setButtonListenerEx(this, R.id.btn_audio, m_onClickListener);
		
		
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		
		// Replaces the empty list created above with the recordings from RecordFileManage, and the
		// adapter is built on this list.
		m_arrayRecordFile = RecordFileManage.getStFileLockMark();
		m_adapter = new AdapterReplay(this, m_arrayRecordFile);
		m_lvVideo.setAdapter(m_adapter);
		m_lvVideo.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
				Log.d(TAG, "onItemClick");
				if (!m_bIsSelectItem) {
					//从头播放每个录像文件
					m_videoView.stopPlayLocalFile();
					m_strFilePath = m_arrayRecordFile.get(s32Position).getFilePath();
					m_videoView.startPlayLocalFile(m_strFilePath);
				} else {//勾选相关item
					m_adapter.changeSelection(view, s32Position);
				}
			}
		});
		
		// The popup must exist before the menu button is pressed, because its click handler shows
		// m_popupEdit.
		initPopupMenuWindow();
		String strRecordPath = getIntent().getStringExtra("PATH");
		if (strRecordPath != null) {
			// The extra is a path relative to MaApplication.getLocalVideoPath(); for example
			// "a.mp4" becomes that folder joined with "a.mp4".
			m_fileRecordPath = new File(MaApplication.getLocalVideoPath(), strRecordPath);
			if (m_fileRecordPath.exists()) {
				// Playback is left to onResume, because the FishView does not exist yet at this
				// point.
				m_bIsAutoPlayRecord = true;
			}
		}
	}
	
	/**
	 * Returns false for every key, so no key event is reported as handled; a back press with
	 * repeat count 0 also closes the activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finishActivity();
		}
		return false;
	}
	
	/**
	 * Shared exit path for the back button and the back key: it stops playback, clears the handler
	 * registered with NetManageAll, then finishes with a slide-out animation.
	 */
	public void finishActivity() {
		m_videoView.stopPlayLocalFile();
		NetManageAll.getSingleton().registerHandler(null);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	protected void onResume() {  
		super.onResume();   
		// A new FishView is built on resume only when onStop has destroyed it and set the field to
		// null; m_videoView is only usable between onResume and onStop.
		if (m_videoView != null) {
			return;
		}
		m_videoView = new FishView(this);
		m_videoView.setShowBorder(false);///去掉边框
		m_videoView.setPlayFileMode();
		// A tap on the video toggles playback: if playing it stops, otherwise it restarts the last
		// chosen file, and does nothing if no file was chosen yet.
		m_videoView.setOnClick(new FishView.ICallBack() {
			@Override
			public void onClickView(int what, int num) {
				if (m_videoView.isPlay()) {
					m_videoView.stopPlayback();
				} else {
					if (null != m_strFilePath) {
						m_videoView.startPlayLocalFile(m_strFilePath);
					}
				}
			}
		}, 0);
		m_layoutVideo.addView(m_videoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		//从头自动播放指定的录像
		if (m_bIsAutoPlayRecord) {
			// The flag is cleared first, so a later onResume after onStop builds a new view
			// without starting the Intent file again; m_strFilePath still lets a tap on the view
			// replay it.
			m_bIsAutoPlayRecord = false;
			m_videoView.stopPlayLocalFile();
			m_strFilePath = m_fileRecordPath.toString();
			m_videoView.startPlayLocalFile(m_strFilePath);
		}
	}  
	
	protected void onStop() {
		LogUtil.d("onStop()");
		//停止本地录像回放
		if (m_videoView != null) {
			// Teardown order: stop the file, detach the view from the layout, destroy it, then
			// null the field so onResume builds a fresh one.
			m_videoView.stopPlayLocalFile();
		}
		m_layoutVideo.removeAllViews();
		if(m_videoView != null) {
			m_videoView.destroy();
		}
		m_videoView = null;
		super.onStop();
	}

	protected void onDestroy()
	{
		Log.d("TAG", "onDestory()");
	    super.onDestroy();    
	}
	
	/**
	 * In landscape the title bar and recording list are hidden so the video fills the screen; in
	 * portrait both are shown again.
	 */
	public void onConfigurationChanged(Configuration newConfig){
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			LogUtil.d("onConfigurationChanged() orientation_landscape");
			m_layoutNav.setVisibility(View.GONE);
			m_lvVideo.setVisibility(View.GONE);
		}else {
			LogUtil.d("onConfigurationChanged() orientation_portrait");
			m_layoutNav.setVisibility(View.VISIBLE);
			m_lvVideo.setVisibility(View.VISIBLE);
		}
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Does nothing but show a toast when no row is selected; otherwise it asks for confirmation.
	 * The confirm action sits in the negative button slot with the all_decided label, and cancel
	 * sits in the positive slot.
	 */
	private void showDeleteDialog(){
		if (m_adapter.getSelectedFilePath().size() > 0) {
			CustomDialog.Builder m_dialogBuilder = new CustomDialog.Builder(this);
			m_dialogBuilder.setTitle(R.string.all_tips);
			m_dialogBuilder.setMessage(getString(R.string.all_del));
			m_dialogBuilder.setNegativeButton(R.string.all_decided, 
			new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int s32WhichButton) {
					dialog.cancel();
					// Selection mode ends before deletion, so later list taps play files again.
					m_bIsSelectItem = false;
					m_bIsSelectAll = false;
					
					//执行删除指定位置的录像文件
					ArrayList<String> mStRecordFileToDelete = m_adapter.getSelectedFilePath();
					// Each selected path is deleted with FileUtil.deleteFoder, and only then are
					// the same paths removed from the adapter so that the list matches the disk.
					for (int i = 0; i < mStRecordFileToDelete.size(); i++) {
						final File file = new File(mStRecordFileToDelete.get(i));
						FileUtil.deleteFoder(file);
					}
				
					//删除之后刷新界面
					m_adapter.deleteSelectedItem(mStRecordFileToDelete);
				}
			});

			m_dialogBuilder.setPositiveButton(R.string.all_cancel, 
			new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int s32WhichButton) {
					dialog.cancel();
				}
			});
			m_dialogBuilder.create().show();	
		} else {
			UiUtil.showToastTips(R.string.select_one_tips);
		}
	}
	
	/**
	 * Works like showDeleteDialog, but marks the selected files locked or unlocked through
	 * RecordFileManage. The prompt is the lock or unlock string followed by "?".
	 */
	private void showLockFileDialog (final boolean isLock) {
		if (m_adapter.getSelectedFilePath().size() > 0) {
			CustomDialog.Builder m_dialogBuilder = new CustomDialog.Builder(this);
			m_dialogBuilder.setTitle(R.string.all_tips);
			m_dialogBuilder.setMessage(getString(isLock ? R.string.all_record_lock : R.string.all_record_unlock) + "?");
			m_dialogBuilder.setNegativeButton(R.string.all_decided, 
			new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int s32WhichButton) {
					dialog.cancel();
					m_bIsSelectItem = false;
					m_bIsSelectAll = false;
					ArrayList<String> mStRecordFileToLock = m_adapter.getSelectedFilePath();
					RecordFileManage.markLockFile(mStRecordFileToLock, isLock);
					// The adapter is updated with the same paths so that the rows show the new
					// lock state, and then every check mark is cleared.
					m_adapter.markLockSelectedItem(mStRecordFileToLock, isLock);
					m_adapter.selectAll(m_lvVideo, false);
				}
			});

			m_dialogBuilder.setPositiveButton(R.string.all_cancel, 
			new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int s32WhichButton) {
					dialog.cancel();
				}
			});
			m_dialogBuilder.create().show();	
		} else {
			UiUtil.showToastTips(R.string.select_one_tips);
		}
	}
	
	private void initPopupMenuWindow() {
		View view = getLayoutInflater().inflate(R.layout.popup_edit_menu, null);
		ListView lvMenu = (ListView)view.findViewById(R.id.popup_edit_area_listview);
		SimpleAdapter adapter = new SimpleAdapter(m_context, getPopupWindowData(), R.layout.item_right_top_menu, 
		new String[]{"text"}, new int[]{R.id.tv_name});
		lvMenu.setAdapter(adapter);
		lvMenu.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
				m_popupEdit.dismiss();
				// Positions 0 to 3 follow the order of the labels built in getPopupWindowData:
				// select item, select all, deselect, delete.
				switch (s32Position) {
				case 0:
					// Item 0 switches selection mode on or off; switching it off also clears every
					// check mark.
					if(m_bIsSelectItem) {
						m_adapter.selectAll(m_lvVideo, false);
						m_bIsSelectAll = false;
					}
					m_bIsSelectItem = !m_bIsSelectItem;
					break;
				case 1:
					//SelectAll/DeselectAll
					if (m_bIsSelectAll) {
						m_adapter.selectAll(m_lvVideo, false);
						m_bIsSelectItem = false;
					} else {
						m_adapter.selectAll(m_lvVideo, true);
						m_bIsSelectItem = true;
					}
					m_bIsSelectAll = !m_bIsSelectAll;
					break;
				case 2:
					m_adapter.selectAll(m_lvVideo, false);
					m_bIsSelectAll = false;
					m_bIsSelectItem = false;
					break;
				case 3:
					// Playback stops as soon as delete is chosen, even if the dialog then only
					// shows the no-selection toast or is cancelled.
					m_videoView.stopPlayLocalFile();
					showDeleteDialog();
					break;
				}
			}
		});

		DisplayMetrics  dm  =  new  DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The popup is one third of the screen width; on a screen 1080 px wide it is 360 px.
		int width = dm.widthPixels/3;
		m_popupEdit = new PopupWindow(view, width, LinearLayout.LayoutParams.WRAP_CONTENT);
		m_popupEdit.setFocusable(true);
		// Measuring with unspecified specs (0, 0) sizes the content at its natural height before
		// the popup is updated.
		m_popupEdit.getContentView().measure(0,0);
		m_popupEdit.update();

		m_popupEdit.setOutsideTouchable(true);
		// The popup gets a background so that touches outside it can dismiss it; the next line
		// replaces this empty drawable with the menu background.
		m_popupEdit.setBackgroundDrawable(new BitmapDrawable());
		m_popupEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_blockbg_normal_selectlist));
	}

	/**
	 * Builds one map per label, each with the key "text" that the SimpleAdapter binds to tv_name;
	 * the array order sets the positions the menu click handler switches on.
	 */
	private List<Map<String, String>> getPopupWindowData() {
		String[] strArray = new String[]{
				getString(R.string.image_gridview_select_item),
				getString(R.string.image_gridview_select_all),
				getString(R.string.image_gridview_deselect_item),
				getString(R.string.all_del),
		};

		List<Map<String, String>> localArrayList = new ArrayList<Map<String, String>>();
		HashMap<String, String> localHashMap = new HashMap<String, String>();
		for (int i = 0; i < strArray.length; ++i) {
			localHashMap = new HashMap<String, String>();
			localHashMap.put("text", strArray[i]);
			localArrayList.add(localHashMap);
		}
		return localArrayList;
	}

	/**
	 * A single listener serves the back, menu, speed, audio and screenshot buttons, telling them
	 * apart by view id.
	 */
	public final View.OnClickListener m_onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finishActivity();
				break;
			case R.id.btn_menu:
				ViewUtil.showRightTopMenu(MaLocalFishEyeActivity.this, m_popupEdit, m_btnEdit);
				break;
			case R.id.btn_ctrl:
				// While playing, the button toggles between fast and normal speed; its icon shows
				// the mode a next tap will switch to, so fast playback shows replay_play.
				if(m_videoView.isPlay()){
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
    				// When nothing is playing, speed is reset to normal and the icon is reset to
    				// replay_fast, so the next playback starts at normal speed.
    				m_btnCtrl.setBackgroundResource(R.drawable.replay_fast);
    				m_videoView.setNormal();
					Log.e(TAG, "please play");
				}
				break;
			case R.id.btn_audio:
				if(m_videoView.isPlay()){
					m_videoView.isAudio();
				}
				else
				{
					Log.e(TAG, "please play");
				}
				break;
			case R.id.btn_shot:
				// The screenshot is skipped when the player view has been torn down by onStop.
				if (null != m_videoView) {
					m_videoView.shotScreen();
				}
				break;

			default:
				break;
			}
		}
	};
}
