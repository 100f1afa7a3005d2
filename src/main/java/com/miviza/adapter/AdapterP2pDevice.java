/*
 * Adapts the device list held by the NetManageAll singleton into list rows, one row per device
 * index. The row count is cached only in notifyDataSetChanged, from the singleton's video list
 * size, so that method must be called after the list changes or getCount stays stale. getView
 * fetches the device for each position and shows its name, or its ID when the name is blank. It
 * also picks a type icon, which uses an "off" variant for run flags 1 and 2, and shows the arm
 * status. Each clickable area carries the device ID as its tag, and one shared click listener maps
 * the view ID to a CMD_ constant before passing that ID to the registered callback.
 */
package com.miviza.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adapter.AdapterCallBackListener;
import com.database.MaDataBase;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.R;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.ViewUtil;

import java.util.Map;

public class AdapterP2pDevice extends BaseAdapter {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName() ;
	public Map<Integer, Integer> m_accountIcon ; 
	private Context m_context ; //上下文
	private LayoutInflater m_inflater ; //布局文件加载器
	private AdapterCallBackListener m_adapterCallBackListener ; //适配器回调
	/**
	 * Stays zero until notifyDataSetChanged runs, so a freshly built adapter shows no rows.
	 */
	private int m_s32Size ; //显示的条目数
	/**
	 * Screen coordinates of the last press, x at index 0 and y at index 1. It is set from outside
	 * through setActionDownlocation and read by isMoved.
	 */
	private float[] m_arrayEventActionDownlocation = null ;
	private MaDataBase m_dataBase = null ;
	
	/**
	 * Command codes passed as the first argument of onListenerCallBack, one for each clickable
	 * area of a row.
	 */
	public final static int CMD_VIDEO = 0 ;
	public final static int CMD_ARM = 1 ;
	public final static int CMD_SMART_CTRL = 2 ;
	public final static int CMD_SETTINGS = 3 ;
	
	/**
	 * Holds one row's child views and is stored as the row's tag, so a recycled row reuses it.
	 * Each getter runs findViewById on its first call and returns the cached view after that.
	 */
	public class ViewCache {
		private View baseView ;
		TextView tvDid = null ;
		TextView tvOnline = null ;
		LinearLayout layoutShotScreen = null ;
		LinearLayout layoutSetting = null ;
		Button btnSmartCtrl = null ;
		Button btnArm = null ;
		
		public ViewCache(View baseView) {
			this.baseView = baseView;
		}
		
		public TextView getTextViewDid(){
			if (tvDid==null) {
				tvDid = (TextView) baseView.findViewById(R.id.tv_did);
			}
			return tvDid ;
		}
		
		public TextView getTextViewOnline(){
			if (tvOnline == null) {
				tvOnline = (TextView)baseView.findViewById(R.id.tv_online) ;
			}
			return tvOnline ;
		}
		
		public LinearLayout getLayoutShotScreen() {
			if (layoutShotScreen == null) {
				layoutShotScreen = (LinearLayout)baseView.findViewById(R.id.layout_shotScreen) ;
			}
			return layoutShotScreen ;
		}
		
		public LinearLayout getLayoutSetting() {
			if (layoutSetting == null) {
				layoutSetting = (LinearLayout)baseView.findViewById(R.id.layout_setting) ;
			}
			return layoutSetting ;
		}
		
		public Button getSmartCtrl() {
			if (btnSmartCtrl == null) {
				btnSmartCtrl = (Button)baseView.findViewById(R.id.btn_dev_ctrl) ;
			}
			return btnSmartCtrl ;
		}
		
		public Button getArm() {
			if (btnArm == null) {
				btnArm = (Button)baseView.findViewById(R.id.btn_arm) ;
			}
			return btnArm ;
		}
		
	} 
	
	public float[] getActionDownlocation() {
		return m_arrayEventActionDownlocation ;
	}
	
	public void setActionDownlocation(float[] m_arrayEventActionDownlocation) {
		this.m_arrayEventActionDownlocation = m_arrayEventActionDownlocation ;
	}
	
	/**
	 * Called from the constructor after m_context is assigned, because the database is built from
	 * that context.
	 */
	public void initDatabase(){
		m_dataBase = new MaDataBase(m_context) ;
	}

	public AdapterP2pDevice(Context context) {
		this.m_context = context ;
		m_inflater = LayoutInflater.from(m_context) ;
		initDatabase() ;
	}

	public void setAdapterCallBackListener(AdapterCallBackListener adapter){
		this.m_adapterCallBackListener = adapter ;
	}

	@Override
	public int getCount() {
		return m_s32Size ;
	}

	@Override
	public Object getItem(int s32Position) {
		return s32Position ;
	}

	@Override
	public long getItemId(int s32Position) {
		return s32Position ;
	}

	private int devStatus ;
	@Override
	public View getView(int s32Position, View convertView, ViewGroup parent) {
		View viewRow = convertView ;
		ViewCache viewCache ;
		String did = null ;
		StructP2pDevInfo stIpcInfo = new StructP2pDevInfo() ;

		// A null convertView means there is no row to recycle, so a new row is inflated and given
		// a ViewCache. Otherwise the cache stored in the tag is reused.
		if(viewRow == null ) {	
			viewRow = m_inflater.inflate(R.layout.item_p2p_device, null) ;
			
			viewCache = new ViewCache(viewRow) ;
			viewRow.setTag(viewCache) ;
		} else {
			viewCache = (ViewCache)viewRow.getTag() ;
		}
		

		TextView tvDid = viewCache.getTextViewDid() ;
		TextView tvOnline = viewCache.getTextViewOnline() ;
		LinearLayout layoutShotScreen = viewCache.getLayoutShotScreen() ;
		LinearLayout layoutSetting = viewCache.getLayoutSetting() ;
		Button btnSmartCtrl = viewCache.getSmartCtrl() ;
		Button btnArm = viewCache.getArm() ;
		
		// If the singleton returns null, the row is returned as it was inflated or recycled, still
		// holding the text, icon and tags of whatever it showed before.
		stIpcInfo = NetManageAll.getSingleton().getP2pDevInfo(s32Position) ;

		if (stIpcInfo != null) {
			String strDevName = stIpcInfo.getName() ;
			if (strDevName==null||strDevName.equals("")) {
				tvDid.setText(stIpcInfo.getDid()) ;
			} else {
				tvDid.setText(strDevName) ;
			}

			int s32RunFlag = stIpcInfo.getRunFlag() ;

			// Tagging each clickable view with the device ID lets the single shared listener tell
			// which device was clicked.
			layoutShotScreen.setTag(stIpcInfo.getDid()) ;
			ViewUtil.setViewListener(layoutShotScreen, m_onClickListener) ;
			layoutSetting.setTag(stIpcInfo.getDid()) ;
			ViewUtil.setViewListener(layoutSetting, m_onClickListener) ;
			btnSmartCtrl.setTag(stIpcInfo.getDid()) ;
			ViewUtil.setViewListener(btnSmartCtrl, m_onClickListener) ;
			btnArm.setTag(stIpcInfo.getDid()) ;
			ViewUtil.setViewListener(btnArm, m_onClickListener) ;
			NetManageAll.getSingleton().getP2pDevInfo(did) ;
			
			int s32DevType = stIpcInfo.getDevType() ;
			// Run flags 1 and 2 select the "off" icons, while 0 and anything above 2 select the
			// normal ones. For example, run flag 3 with type 1 shows p2p_type_ipc. Type 3 gets the
			// doorbell icon in both branches, and unknown types fall back to a DVR icon.
			if (s32RunFlag != 0 && s32RunFlag <= 2) {
				if (s32DevType == 2) { //主机
					layoutShotScreen.setBackgroundResource(R.drawable.p2p_type_panel_off) ;
				} else if (s32DevType == 0) {//录像机
					layoutShotScreen.setBackgroundResource(R.drawable.p2p_type_dvr_off) ;
				} else if (s32DevType == 1) {//ipc
					layoutShotScreen.setBackgroundResource(R.drawable.p2p_type_ipc_off) ;
				} else if (s32DevType == 3) {
					layoutShotScreen.setBackgroundResource(R.drawable.doorbell_type_online) ;
				} else {
					layoutShotScreen.setBackgroundResource(R.drawable.p2p_type_dvr_off) ;
				}
			} else {
				if (s32DevType == 2) { //主机
					layoutShotScreen.setBackgroundResource(R.drawable.p2p_type_panel) ;
				} else if (s32DevType == 0) {//录像机
					layoutShotScreen.setBackgroundResource(R.drawable.p2p_type_dvr) ;
				} else if (s32DevType == 1) {//ipc
					layoutShotScreen.setBackgroundResource(R.drawable.p2p_type_ipc) ;
				} else if (s32DevType == 3) {
					layoutShotScreen.setBackgroundResource(R.drawable.doorbell_type_online) ;
				} else {
					layoutShotScreen.setBackgroundResource(R.drawable.p2p_type_dvr) ;
				}
			}
			
			// Forcing -1 for run flags 1 and 2 sends those rows to the offline branch whatever
			// status the device reports.
			int devStatus = (s32RunFlag != 0 && s32RunFlag <= 2) ? -1 : stIpcInfo.getDevStatus() ;
			// Status 0 shows arm, 1 disarm, 2 stay. 4 and above, or negative, shows offline, as does
			// a device that is not online (run flag 1 or 2), whatever status it last had.
			if (devStatus==0) {
				// Each branch that shows text also sets its colour, because a recycled row would
				// otherwise keep the colour of the device it showed before.
				tvOnline.setText(m_context.getString(R.string.all_system_arm)) ;
				tvOnline.setTextColor(m_context.getResources().getColor(R.color.green)) ;
			} else if(devStatus==1) {
				tvOnline.setText(m_context.getString(R.string.all_system_disarm)) ;
				tvOnline.setTextColor(m_context.getResources().getColor(R.color.blue2)) ;
			} else if(devStatus==2) {
				tvOnline.setText(m_context.getString(R.string.all_system_stay)) ;
				tvOnline.setTextColor(m_context.getResources().getColor(R.color.red)) ;
			} else if (devStatus==3) {
				// 状态3时不显示状态
				tvOnline.setText("") ;
			} else {
				tvOnline.setText(m_context.getString(R.string.all_offline)) ;
				tvOnline.setTextColor(m_context.getResources().getColor(R.color.black)) ;
			}

		}

		return viewRow ;
	}

	/**
	 * One listener shared by every row; it reads the device ID from the tag set in getView. It
	 * does nothing when no callback is registered or when the view ID matches none of the four
	 * cases. The two int arguments are always 0.
	 */
	private View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String strDid = (String)v.getTag() ;
			
			if (m_adapterCallBackListener != null) {
				switch (v.getId()) {
				case R.id.layout_shotScreen:
				{
					m_adapterCallBackListener.onListenerCallBack(CMD_VIDEO, 0, 0, strDid) ;
				}
					break;
				case R.id.layout_setting:
				{
					m_adapterCallBackListener.onListenerCallBack(CMD_SETTINGS, 0, 0, strDid) ;
				}
					break;
				case R.id.btn_dev_ctrl:
				{
					m_adapterCallBackListener.onListenerCallBack(CMD_SMART_CTRL, 0, 0, strDid) ;
				}
					break;
				case R.id.btn_arm:
				{
					m_adapterCallBackListener.onListenerCallBack(CMD_ARM, 0, 0, strDid) ;
				}
					break;
				default:
					break;
				}
			}
		}
	} ;
	
	
	/**
	 * Counts the event as a move when either axis differs by 5 or more raw screen pixels from the
	 * stored press point. For example, a press at (100,200) and an event at (103,206) give a y
	 * difference of 6, so the result is true. With no stored press point, any event counts as
	 * moved.
	 */
	protected boolean isMoved(MotionEvent arg1){
		if(m_arrayEventActionDownlocation != null){
			float moved_x = Math.abs(arg1.getRawX()-m_arrayEventActionDownlocation[0]) ;
			float moved_y = Math.abs(arg1.getRawY()-m_arrayEventActionDownlocation[1]) ;
			if(moved_x >= 5 || moved_y >= 5){
				return true ;
			}
			return false ;
		}else{
			return true ;
		}
	}

	/**
	 * Builds the view's on-screen rectangle: left and top become its screen position, and right
	 * and bottom are shifted by that position. For example, with no scroll, a 200x80 view at
	 * screen (50,300) gives (50,300,250,380), so the point (120,350) is inside. Rect.contains
	 * excludes the right and bottom edges.
	 */
	private boolean isInChangeImageZone(View v, int s32X, int s32Y) {
		Rect changeImageBackgroundRect = null;
		if(changeImageBackgroundRect == null) {
			changeImageBackgroundRect = new Rect();
		}
		v.getDrawingRect(changeImageBackgroundRect);
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		changeImageBackgroundRect.left = location[0];
		changeImageBackgroundRect.top = location[1];
		changeImageBackgroundRect.right += location[0];
		changeImageBackgroundRect.bottom += location[1];
		
		return changeImageBackgroundRect.contains(s32X, s32Y);
	}
	
	@Override
	public void notifyDataSetChanged() {
		// The size is read before calling super, so the list sees the new count when it queries
		// getCount during the refresh.
		m_s32Size = NetManageAll.getSingleton().getVideoListSize() ;
		super.notifyDataSetChanged();
	}

}
