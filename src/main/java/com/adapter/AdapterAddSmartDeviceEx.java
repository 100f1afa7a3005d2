/*
 * Lists devices held as StructAddDevice records, whose field map supplies name, device type,
 * wireless type and id. Each row shows a type icon, a display name, an address, and either an add
 * button or an added label. Icons and type names come from two resource arrays indexed by device
 * type, with fixed fallbacks when a type is out of range. The row count is cached and refreshed
 * only by notifyDataSetChanged, and rows reuse a ViewCache kept in the view tag. Tapping add
 * reports CMD_ADD and the row position through the AdapterCallBackListener.
 */
package com.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlalia.R;
import com.tech.struct.StructAddDevice;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.List;

/***************************************************************************************************************
 * 功    能：已添加设备和搜索到的设备
 ***************************************************************************************************************/
public class AdapterAddSmartDeviceEx extends BaseAdapter{
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	private Context m_context;
	private LayoutInflater m_inflater;
	private AdapterCallBackListener m_adapterCallBackListener;
	
	private List<StructAddDevice> m_listStructXmlParam;
	/**
	 * Cached list size returned by getCount; zero when the constructor received a null list, and
	 * refreshed by notifyDataSetChanged.
	 */
	private int m_s32Size;                                         // 数组的大小
	private int[] m_iconIds = null;                                // 图标
	/**
	 * Type names indexed by device type, parallel to the icon ids.
	 */
	private String[] m_arrayDeviceName;                       // 设备类型名字
	
	private int m_s32DisplayType;          				           // 该类处理方式
	private  boolean m_bIsAddedMode = false;                       // 是已添加模式；默认状态为false
	private boolean m_bIsDisplayName = false;                      // 是否显示devname字段
	
	/**
	 * Passed both as the command and as the third argument of the add callback.
	 */
	public static final int CMD_ADD = 1;
	//============================================================================================
	/**********************************************************************************************
	 *功    能：构造函数
	 *********************************************************************************************/
	public AdapterAddSmartDeviceEx(Context context, List<StructAddDevice> listData, AdapterCallBackListener adapterCallBackListener,
	                               int s32ResIconArrayId, int s32ResNameArrayId){
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		m_listStructXmlParam = listData;
		if(m_listStructXmlParam == null){
			m_s32Size = 0;
		}else{
			m_s32Size = m_listStructXmlParam.size();
		}
		m_adapterCallBackListener = adapterCallBackListener;
		// Copies each typed-array entry to a resource id, with 0 where an entry is not a resource,
		// then recycles the array.
		TypedArray typedArrayIcon = context.getResources().obtainTypedArray(s32ResIconArrayId);
		m_iconIds = new int[typedArrayIcon.length()];
		for(int i = 0; i < typedArrayIcon.length(); i++){
			m_iconIds[i] = typedArrayIcon.getResourceId(i, 0);
		}
		typedArrayIcon.recycle();
		
		m_arrayDeviceName = context.getResources().getStringArray(s32ResNameArrayId);
		
		m_bIsAddedMode = false;
	}
	
	/**********************************************************************************************
	 * 功    能：设置是否显示devname字段
	 *********************************************************************************************/
	public void setIsDisplayName(){
		m_bIsDisplayName = true;
	}

	/**********************************************************************************************
	 * 功    能：设置为已添加模式
	 *********************************************************************************************/
	public void setIsAddedMode(){
		m_bIsAddedMode = true;
	}

	@Override
	public int getCount() {
		return m_s32Size;
	}

	@Override
	public Object getItem(int s32Position) {
		return s32Position;
	}

	@Override
	public long getItemId(int s32Position) {
		return s32Position;
	}

	/**********************************************************************************************
	 * 功    能：通知刷新
	 *********************************************************************************************/
	@Override
	public void notifyDataSetChanged(){
		// Re-reads the size so getCount reflects changes made to the same list before this call.
		m_s32Size = m_listStructXmlParam.size();
		super.notifyDataSetChanged();
	}

	/**********************************************************************************************
	 * 功    能：先遍历每一个Position，让每一个Position都能编程相应的Item对象，Item对象是从布局页面转换
	 *********************************************************************************************/
	@Override
	public View getView(final int s32Position, View viewItem, ViewGroup parent) {
		View viewRow = viewItem;
		final ViewCache viewCache;
		if (viewRow == null) {
			//转换Item到对象 xml文件item_ma_add_device.xml中最外层的布局
			viewRow = m_inflater.inflate(R.layout.item_ma_add_device, null);
			//构造缓存中的ViewCache对象，并把指针对象View传到构造函数中去，初始化完毕了
			//初始化里面的TextView、Button和ImageView
			viewCache = new ViewCache(viewRow);
			viewRow.setTag(viewCache);
		} else {
			viewCache = (ViewCache) viewRow.getTag();
			//通过getXX的方式拿到ViewCache对象中TextView、Button和ImageView
		}
		TextView tvName = viewCache.getNameView();       // 设备名字
		TextView tvAddr = viewCache.getAddrView();       // 地址
		TextView tvAdded = viewCache.getAddedTextView(); // 已添加(Textview)
		Button btnAdd = viewCache.getAddButtonView();    // 添加(Button)
		ImageView ivIcon = viewCache.getIconImageView(); // 图标

		// Every value shown in the row comes from this string map, converted through the XmlDevice
		// helpers.
		HashMap<String, String> hmData = m_listStructXmlParam.get(s32Position).getMapData();

		// ================================================
		// 对item里面的数据进行初始化
		tvName.setText(XmlDevice.getStrResult(hmData.get("Name")));
		int s32DevType = XmlDevice.getS32Value(hmData.get("DevType"));
		int s32WlType = XmlDevice.getS32Value(hmData.get("WlType"));
		// Types beyond the icon table get a fixed wireless alarm icon and a debug log; for
		// example, type 12 with 10 icons logs "s32DevType = 12, m_iconIds.length = 10".
		if(s32DevType < m_iconIds.length){
			ivIcon.setImageResource(m_iconIds[s32DevType]);
		}else{
			ivIcon.setImageResource(R.drawable.device_wlalarm_on);
			LogUtil.d("s32DevType = " + s32DevType + ", m_iconIds.length = " + m_iconIds.length);
		}
		// This overwrites the Name field set above, so rows not yet added show their type name, or
		// the generic sensor string when the type has no entry.
		if(s32DevType < m_arrayDeviceName.length){
			tvName.setText(m_arrayDeviceName[s32DevType]);
		}else{
			tvName.setText(m_context.getString(R.string.all_sensor));
			LogUtil.d("s32DevType = " + s32DevType + ", m_nameIds.length = " + m_arrayDeviceName.length);
		}
		String strAddr = "";
		// Only wireless type 0 shows the id; other types get an empty string, which also clears
		// text left over in a recycled row.
		if(s32WlType == 0){
			strAddr = XmlDevice.getStrResult(hmData.get("WlId"));
		}
		tvAddr.setText(strAddr);
		//============================================================================
		// 先判断m_listStructXmlParam中该设备是否已经添加
		// 如果没添加，就显示添加按钮；如果已添加，就显示已添加字段
		boolean bIsAdded = m_listStructXmlParam.get(s32Position).isAdd();
		// A row counts as added when the device says so or added mode is on; both visibilities are
		// set in each branch because recycled rows keep their earlier state.
		if(!bIsAdded && !m_bIsAddedMode){
			// 设备没有添加
			tvAdded.setVisibility(View.GONE);
			btnAdd.setVisibility(View.VISIBLE);
			// The tag carries the position so the handler reports the tapped row even after the
			// view is reused for another item.
			btnAdd.setTag(s32Position);
			btnAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int s32Position = (Integer)view.getTag();
					if(m_adapterCallBackListener != null){
						m_adapterCallBackListener.onListenerCallBack(CMD_ADD, s32Position, CMD_ADD, null);
					}
				}
			});
		}else{
			// 设备已添加
			btnAdd.setVisibility(View.GONE);
			tvAdded.setVisibility(View.VISIBLE);
			// Added rows show the Name field again, replacing the type name chosen above.
			String strName = XmlDevice.getStrResult(hmData.get("Name"));
			tvName.setText(strName);
		}
		return viewRow;
	}

	/************************************************************************************************
	 * 功   能：Item视图缓存
	 ***********************************************************************************************/
	public class ViewCache {
		private View viewBase;
		private TextView tvName;                 // 设备名字
		private TextView tvAddr;                 // 地址
		private Button btnAdd;                   // 添加Button
		private ImageView ivIcon;                // 图标图像
		private TextView tvAdded;                // 已添加TextView

		/**
		 * 功    能：构造函数
		 * 输入参数：viewBase - viewItem
		 **/
		public ViewCache(View viewBase){
			this.viewBase = viewBase;
		}

		/**
		 * 功    能：获取设备名字
		 **/
		public TextView getNameView(){
			if(null == tvName){
				tvName = (TextView)viewBase.findViewById(R.id.tv_name);
			}
			return tvName;
		}

		/***
		 * 功    能：获取TextView(地址）
		 */
		public TextView getAddrView(){
			if(null == tvAddr){
				tvAddr = (TextView)viewBase.findViewById(R.id.tv_addr);
			}
			return tvAddr;
		}
		
		/**
		 * 功    能：获取TextView(已添加字段)
		 **/
		public TextView getAddedTextView(){
			if(null == tvAdded){
				tvAdded = (TextView)viewBase.findViewById(R.id.tv_added);
			}
			return tvAdded;
		}

		/**
		 * 功    能：获取Button(添加)
		 **/
		public Button getAddButtonView(){
			if(null == btnAdd){
				btnAdd = (Button)viewBase.findViewById(R.id.btn_add);
			}
			return btnAdd;
		}

		/**
		 * 功    能：获取图标
		 **/
		public ImageView getIconImageView(){
			if(null == ivIcon){
				ivIcon = (ImageView)viewBase.findViewById(R.id.iv_icon);
			}
			return ivIcon;
		}
	}
}
