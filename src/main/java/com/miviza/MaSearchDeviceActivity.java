/*
 * Lists devices found by a network search and opens the save-device screen for the one the user
 * picks. NetManageAll's search posts replies to m_handler. A "SdOnlineDev" document replaces the
 * whole list, while each "Search" document appends one device. Both keep only devices whose Did
 * value starts with the app's P2P flag, unless debug mode is on. m_bIsRefreshing stops a
 * pull-to-refresh from restarting a search until a reply clears it, and the loading animation runs
 * from onResume until a SdOnlineDev reply or the first accepted Search reply. A Wi-Fi multicast
 * lock is held from onResume to onStop, when the search is also stopped.
 */
package com.miviza;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.android.ButtonUtil;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.custom.CallBackListener;
import com.tech.custom.PopupListView;
import com.tech.custom.pullableview.PullToRefreshLayout;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaSearchDeviceActivity extends MaBaseActivity {
	
	private Button m_btnMenu;			//添加按钮
	private ListView m_lvPopup;		//添加设备按钮
	private SwipeRefreshLayout m_swipeRefreshLayout;	//下拉更新布局
	private PopupListView m_layoutPopup;
	private LinearLayout m_layoutContainer;	
	private Dialog m_winDialog;
	
	private ListView m_lvList;
	/**
	 * True while a search started here has not been answered yet. onCreate and the refresh
	 * listener set it, and a SdOnlineDev reply or the first accepted Search reply clears it;
	 * onResume does not set it.
	 */
	private boolean m_bIsRefreshing = false;
	/**
	 * Lets processSingleDev stop the animation only once per visit; onResume resets it.
	 */
	private boolean m_bIsFound = false;
	/**
	 * Holds the last parsed device list with its total and offset; processSingleDev empties it and
	 * sets both to zero.
	 */
	private StructMuxList m_stMuxList;
	/**
	 * Paired by index: m_arrayLabel holds the XML keys looked up in a device map and m_arrayOption
	 * the names shown for them, so the option array must be at least as long as the label array.
	 */
	private String[] m_arrayLabel, m_arrayOption;
	
	private List<StructXmlParam> m_listStructXmlParam;
	private AdapterXmlParam m_adapterSetting;
	private Context m_context;
	private LinearLayout m_llLoadingFrameAnim;
	private AnimationDrawable m_frameAnim;
	private WifiManager.MulticastLock m_lock;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        
		m_context = this;
		
		getIntent();
		
		LogUtil.d("onCreate");
		
		setContentView(R.layout.activity_ma_search_ipc);
		setBaseTitle(R.string.all_device_search);
	
		m_stMuxList = new StructMuxList();
		m_lvList = (ListView)findViewById(R.id.lv_list);
		m_btnMenu = (Button)findViewById(R.id.btn_menu);
		m_btnMenu.setBackgroundResource(R.drawable.add2);
		
		//添加+号
		m_btnMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(m_layoutPopup.isShow()){
					m_layoutPopup.dismiss();
				}else{
					m_layoutPopup.show();
				}			}
		});
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
		m_adapterSetting.setCallBackListener(new CallBackListener(){
			@Override
			public void onVideoCallBack(int what, int position, String strEnable) {
				switch (what) {
				// Code 3 from the adapter opens the detail dialog for the device in that row.
				case 3:
					HashMap<String, String> m_mapLabel = m_listStructXmlParam.get(position).getMapLabel();
					showInfoDialog(m_mapLabel);
					break;
				default:
					break;
				}
		}});
		
		//设置搜索设备列表
		m_lvList.setAdapter(m_adapterSetting);
		//为搜索设备列表注册监听事件
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent();
				intent.setClass(m_context, MaSaveDeviceActivity.class);
				HashMap<String, String> mapLabel = m_listStructXmlParam.get(position).getMapLabel();
				// The row's Did value is passed as-is only when it is present and non-empty;
				// otherwise a DID is built from the P2P flag and a fixed suffix through
				// XmlDevice.setStrXmlValue.
				if(mapLabel != null && mapLabel.containsKey("Did") && mapLabel.get("Did") != null && !mapLabel.get("Did").equals("")){
					intent.putExtra("DID_XMLVAL", mapLabel.get("Did"));
				}else{
					intent.putExtra("DID_XMLVAL", XmlDevice.setStrXmlValue(MaApplication.getP2pFlag() + "-000000-BVLKV"));
				}
				startActivity(intent);
				// Finishing removes this screen from the back stack, so leaving the save screen
				// does not return here.
				finish();
			}});
		
			//就是给这个布局设置监听，表示这个控件可以被下拉，并提供回调接口
			m_swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
			m_swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,  android.R.color.holo_green_light);
			m_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		         @Override
		         public void onRefresh() {
		                  //执行下拉操作后，所要做的实际操作，比如刷新
		        	 refreshData(); 
		           }
		    });
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_onClickListener);
		
		m_arrayLabel = getResources().getStringArray(R.array.SearchIpcInfoLabel);
		m_arrayOption = getResources().getStringArray(R.array.SearchIpcInfoLabelOption);
		
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// The lock is created here but held only between onResume and onStop, so the device
		// receives multicast packets only while this screen is in front.
		m_lock = wifiManager.createMulticastLock("SmartHomeLock");
		
		//搜索ipc设备信息
		NetManageAll.getSingleton().startSearchInfo(m_handler);
		//搜索设备的状态为true ,就是在搜索设备
		m_bIsRefreshing = true;
		
		m_layoutPopup = (PopupListView)findViewById(R.id.layout_popup);
		InitPopupView();
		
		m_llLoadingFrameAnim = (LinearLayout)findViewById(R.id.ll_frame_anim);
		ImageView m_ivFrame = (ImageView)findViewById(R.id.iv_frame);
		m_frameAnim = new AnimationDrawable();
        m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame1), 120);
        m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame2), 120);
        m_frameAnim.setOneShot(false);
        m_ivFrame.setBackgroundDrawable(m_frameAnim);
        
        m_ivFrame.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		//停止搜索
		NetManageAll.getSingleton().stopSearchInfo();
		
		if(m_lock != null){
			// The isHeld checks keep acquire and release balanced, because a multicast lock is
			// reference-counted by default and releasing one that is not held throws.
			if(m_lock.isHeld()){
				m_lock.release();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		startLoadingAnim();
		// Resetting this flag lets the first accepted Search reply of this visit stop the
		// animation again.
		m_bIsFound = false;
		//开始搜索ipc设备
		NetManageAll.getSingleton().startSearchInfo(m_handler);
		// The list is cleared so that devices from an earlier visit are not shown next to new
		// replies.
		m_listStructXmlParam.clear();
		m_adapterSetting.updateData(m_listStructXmlParam);
		
		LogUtil.d("onResume()");
		if(m_lock != null){
			if(!m_lock.isHeld()){
				m_lock.acquire();
			}
		}
	}
	
	protected void startLoadingAnim(){
		// The isRunning guards make repeated start or stop calls no-ops, and the frame layout is
		// shown or hidden only when the animation changes state.
		if(m_frameAnim != null && !m_frameAnim.isRunning()){
			m_frameAnim.start();
			m_llLoadingFrameAnim.setVisibility(View.VISIBLE);
		}
	}
	
	protected void stopLoadingAnim(){
		if(m_frameAnim != null && m_frameAnim.isRunning()){
			m_frameAnim.stop();
			m_llLoadingFrameAnim.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Hides the pull spinner and searches again, unless a search is still running.
	 */
	protected void refreshData(){
		m_swipeRefreshLayout.setRefreshing(false);
		// The listener ignores its argument, so null is passed; it starts a search only when
		// m_bIsRefreshing is false.
		onRefreshListerner.onRefresh(null);
	}
	
	/**
	 * 初始化PopupWindow中的内容
	 */
	private void InitPopupView(){

		// The popup has two rows, manual entry and cancel, each a map whose "name" key is bound to
		// tv_name.
		m_lvPopup = m_layoutPopup.getListView();
		List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", getString(R.string.title_shoudong));
		itemList.add(map);
		map = new HashMap<String, Object>();
		map.put("name", getString(R.string.all_cancel));
		itemList.add(map);
		
		SimpleAdapter adapter = new SimpleAdapter(this, itemList, R.layout.item_simple_text, new String[]{"name"}, new int[]{R.id.tv_name});
		
		m_lvPopup.setAdapter(adapter);
		m_lvPopup.setOnItemClickListener(m_onItemListener);
		m_layoutPopup.setOnStatusListener(new PopupListView.onStatusListener() {
			@Override
			public void onShow() {
				
			}
			@Override
			public void onDismiss() {
			}
		});
	}
	
	AdapterView.OnItemClickListener m_onItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The popup is dismissed for any row. Only position 0 of a list whose id is lv_list
			// opens the save screen, with a DID built from the P2P flag and a fixed suffix, and
			// this screen stays open.
			m_layoutPopup.dismiss();
			Intent intent = new Intent();
			
			switch (parent.getId()) {
				case R.id.lv_list:
					switch (position) {
						case 0:
							intent.setClass(m_context, MaSaveDeviceActivity.class);
							intent.putExtra("DID_XMLVAL", "STR,64|" + MaApplication.getP2pFlag() + "-000000-BVLKV");
							startActivity(intent);
							break;
						default:
							break;
					}
				break;
			}
		}
	};
	
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			Intent intent = new Intent();
			
			switch (id) {
				case R.id.btn_back:
					// Clears the handler registered with NetManageAll before the screen finishes.
					NetManageAll.getSingleton().registerHandler(null);
					m_bIsActivityFinished = true;
					finish();
					// overridePendingTransition has to come right after finish for the slide
					// animation to apply to this exit.
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					break;
				case R.id.btn_edit://手动按钮
						intent.setClass(m_context, MaSaveDeviceActivity.class);
						intent.putExtra("DID_XMLVAL", "STR,64|" + MaApplication.getP2pFlag() + "-000000-BVLKV");
						startActivity(intent);
						finish();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * 获取数据
	 */
	Handler m_handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Only this what value is handled. msg.obj must then be a StructDocument, or the
				// cast throws, and a document with a null label is ignored.
				case 4660://收到网络数据
					StructDocument stDocument = (StructDocument)msg.obj;
					if(stDocument.getLabel() != null){
						// A SdOnlineDev reply ends the wait even when none of its devices pass the
						// filter.
						if(stDocument.getLabel() != null && stDocument.getLabel().equals("SdOnlineDev")){
							stopLoadingAnim();
							m_bIsRefreshing = false;
							processGetDev(stDocument);
						}else if(stDocument.getLabel() != null && stDocument.getLabel().equals("Search")){
							processSingleDev(stDocument);
						}
					}
					break;
			}
		}
	};
	
	//处理Search标签下的xml值
	private void processSingleDev(StructDocument stDocument){
		// Each Search document describes one device, and its parsed fields become that row's label
		// map.
		HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
		
		if(mapLabel.containsKey("Did") && mapLabel.get("Did") != null){
			String strDidXml = mapLabel.get("Did");
			String strP2pFlag = MaApplication.getP2pFlag();
			
			// && binds tighter than ||, so debug mode accepts any Did. Otherwise the flag and the
			// parsed Did must both be non-null and the Did must start with the flag: with flag
			// "ABC", "ABC-12" is kept and "XYZ-12" is dropped.
			if(strP2pFlag != null && XmlDevice.getStrResult(strDidXml) != null && XmlDevice.getStrResult(strDidXml).startsWith(strP2pFlag) || MaApplication.isDebugMode()){
				StructXmlParam stXmlParam = new StructXmlParam();
				stXmlParam.setType(26);
				stXmlParam.setMapLabel(mapLabel);
				// The row is appended without checking for an entry with the same Did, so a device
				// that answers twice is listed twice.
				m_listStructXmlParam.add(stXmlParam);
				
				if(!m_bIsFound){
					m_bIsFound = true;
					stopLoadingAnim();
					m_bIsRefreshing = false;
				}
			}
		}
		
		// The multi-list is emptied after every Search reply, whether or not the device was
		// accepted.
		m_stMuxList.getLabelData().clear();
		m_stMuxList.setTotal(0);
		m_stMuxList.setOffset(0);
		m_adapterSetting.updateData(m_listStructXmlParam);
	}
	
	/**
	 * 处理设备信息
	 * @param stDocument
	 */
	@SuppressWarnings("unchecked")
	private void processGetDev(StructDocument stDocument){
		//解析搜索到的设备信息
		StructMuxList stMutilList = XmlDevice.parseListDataFourLabel(stDocument.getDocument(), "Ndk", "SdOnlineDev");
		
		// If parsing returns null, the displayed list and m_stMuxList keep their current contents.
		if(stMutilList != null){
			// A SdOnlineDev reply replaces the whole list, including rows added earlier by Search
			// replies.
			m_listStructXmlParam.clear();
			
			for(int i = 0;i < stMutilList.getLabelData().size();i++){
				HashMap<String, String> mapLabel = stMutilList.getLabelData().get(i);
				StructXmlParam stXmlParam = new StructXmlParam();
				
				if(mapLabel.containsKey("Did") && mapLabel.get("Did") != null){
					String strDidXml = mapLabel.get("Did");
					//获取P2PFlag标志
					String strP2pFlag = MaApplication.getP2pFlag();
					if(strP2pFlag != null && XmlDevice.getStrResult(strDidXml) != null && XmlDevice.getStrResult(strDidXml).startsWith(strP2pFlag) || MaApplication.isDebugMode()){
						stXmlParam.setType(26);
						stXmlParam.setMapLabel(mapLabel);
						m_listStructXmlParam.add(stXmlParam);
					}
				}
			}
			
			// m_stMuxList keeps every parsed row, including those the P2P filter left out of the
			// displayed list.
			m_stMuxList.getLabelData().clear();
			m_stMuxList.getLabelData().addAll(stMutilList.getLabelData());
			m_stMuxList.setTotal(stMutilList.getTotal());
			m_stMuxList.setOffset(stMutilList.getOffset());
			m_adapterSetting.updateData(m_listStructXmlParam);
		}
	}
	
	private void showInfoDialog(final HashMap<String, String> mapLabel){
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_listview_bg_grey, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		ListView lvList = (ListView) view.findViewById(R.id.listview);
		Button btnClose = (Button) view.findViewById(R.id.btn_cancel);
		
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses whatever m_winDialog holds. Each call replaces that field, so it
				// refers to the most recent dialog.
				m_winDialog.dismiss();
			}
		});
		
		//设备详情单独使用一个列表，不影响搜索到的设备列表
		List<StructXmlParam> listInfo = new ArrayList<StructXmlParam>();
		// Only labels present in the device map with a non-null value become rows, in the order of
		// m_arrayLabel.
		for(int i = 0;i < m_arrayLabel.length;i++){
			if(mapLabel.containsKey(m_arrayLabel[i]) && mapLabel.get(m_arrayLabel[i]) != null){
				StructXmlParam structEditItem = new StructXmlParam();
				structEditItem.setXmlVal(mapLabel.get(m_arrayLabel[i]));
				structEditItem.setXmlOptionName(m_arrayOption[i]);
				structEditItem.setXmlLabel(m_arrayLabel[i]);
				// Detail rows use display type 101, while rows in the device list use type 26.
				structEditItem.setDisplayType(101);
				listInfo.add(structEditItem);
			}
		}
		
		AdapterXmlParam adapterSetting = new AdapterXmlParam(this, listInfo);
		lvList.setAdapter(adapterSetting);
		
		// 创建自定义样式的Dialog
		m_winDialog = new Dialog(m_context, R.style.DialogBase);
		m_winDialog.setContentView(view);
		// Touches outside the dialog do not close it; the close button dismisses it.
		m_winDialog.setCanceledOnTouchOutside(false);
		m_winDialog.show();
	}
	
	PullToRefreshLayout.OnRefreshListener onRefreshListerner = new PullToRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			//搜索设备
			if(!m_bIsRefreshing){
				NetManageAll.getSingleton().startSearchInfo(m_handler);
				m_bIsRefreshing = true;
			}
		}
	};
	
	/**
	 * Builds one map per label under the key "text", for manual entry and then QR code.
	 */
	private List<Map<String, String>> getPopupWindowData(){
		String[] arrPop = new String[]{getString(R.string.title_shoudong), getString(R.string.title_qrcode)};
		List<Map<String, String>> listMapData = new ArrayList<Map<String, String>>();
		Map<String, String> mapData = new HashMap<String, String>();
		
		for(int i = 0;i < arrPop.length;i++){
			mapData = new HashMap<String, String>();
			mapData.put("text", arrPop[i]);
			listMapData.add(mapData);
		}
		return listMapData;
	}
}
