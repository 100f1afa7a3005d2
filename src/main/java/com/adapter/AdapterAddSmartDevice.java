/*
 * Lists smart devices from a StructSmartDevice list, showing name, IP, MAC or the default name,
 * and a type icon. Each row also shows either an add button or an already-added label. The row
 * count is cached and refreshed only through notifyDataSetChanged, so the caller must call it
 * after changing the list. Rows are recycled through a ViewCache kept in each view's tag. A tap on
 * add reports the row position through the CallBackListener. setIsDisplayName and setIsAddedMode
 * are one-way switches read on each getView call.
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
import com.tech.custom.CallBackListener;
import com.tech.struct.StructSmartDevice;

import java.util.List;

/*************************************************************************************************************
 * 功    能：已添加设备和搜索到的设备
 *************************************************************************************************************/
public class AdapterAddSmartDevice extends BaseAdapter{
	//====变量的定义====
	private Context m_Context;
	private LayoutInflater m_inflater;
	private CallBackListener m_callBackListener;                     // 接口回调变量

	private List<StructSmartDevice> m_listStructXmlParam;            // 结构体数组
	/**
	 * Cached list size returned by getCount; zero when the constructor received a null list.
	 */
	private int m_size;                                              // 数组的大小
	/**
	 * Icon resource ids indexed by device type, read from the typed array passed to the
	 * constructor.
	 */
	private int[] m_iconIds;                                         // 图标

	private int m_s32DisplayType;          				           	 // 该类处理方式
	/**
	 * When true, every row shows the added label and no add button, whatever each device reports.
	 */
	private  boolean m_bIsAddedMode = false;                         // 是已添加模式；默认状态为false
	private boolean m_bIsDisplayName = false;                        // 是否显示devname字段

	//===========================================================================================
	/*********************************************************************************************
	 *功    能：构造函数
	 ********************************************************************************************/
	public AdapterAddSmartDevice(Context Context, List<StructSmartDevice> listData, CallBackListener callBackListener, int s32ResIconArrayId){
		m_Context = Context;
		m_inflater = LayoutInflater.from(this.m_Context);
		m_listStructXmlParam = listData;
		if(m_listStructXmlParam == null){
			m_size = 0;
		}else{
			m_size = m_listStructXmlParam.size();
		}
		m_callBackListener = callBackListener;
		// Resolves each typed-array entry to a resource id, using 0 where an entry is not a
		// resource; the array is recycled as soon as the ids are copied.
		TypedArray typedArrayIcon = Context.getResources().obtainTypedArray(s32ResIconArrayId);
		m_iconIds = new int[typedArrayIcon.length()];
		for(int i = 0; i < typedArrayIcon.length(); i++){
			m_iconIds[i] = typedArrayIcon.getResourceId(i, 0);
		}
		typedArrayIcon.recycle();
		m_bIsAddedMode = false;
	}
	
	/**********************************************************************************************
	 * 功    能：设置是否显示devname字段
	***********************************************************************************************/
	public void setIsDisplayName(){
		m_bIsDisplayName = true;
	}

	/**********************************************************************************************
	 * 功    能：设置为已添加模式
	***********************************************************************************************/
	public void setIsAddedMode(){
		m_bIsAddedMode = true;
	}

	@Override
	public int getCount() {
		return this.m_size;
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
	***********************************************************************************************/
	@Override
	public void notifyDataSetChanged(){
		// Re-reads the size so getCount matches items added to or removed from the same list
		// before this call; it relies on the constructor's list being non-null.
		m_size = m_listStructXmlParam.size();
		super.notifyDataSetChanged();
	}

	/**********************************************************************************************
	 * 功    能：先遍历每一个Position，让每一个Position都能编程相应的Item对象，Item对象是从布局页面转换
	***********************************************************************************************/
	@Override
	public View getView(final int s32Position, View viewItem, ViewGroup parent) {
		View viewRow = viewItem;
		final ViewCache viewCache;
		// A new row builds its ViewCache and stores it in the tag; a recycled row reuses the
		// cached lookups, so each child is found at most once per row view.
		if (viewRow == null) {
			//转换Item到对象"xml文件item_ma_add_smart_device.xml中最外层的布局
			viewRow = m_inflater.inflate(R.layout.item_ma_add_smart_device, null);
			//构造缓存中的ViewCache对象，并把指针对象View传到构造函数中去，初始化完毕了
			//初始化里面的TextView、Button和ImageView
			viewCache = new ViewCache(viewRow);
			viewRow.setTag(viewCache);
		} else {
			viewCache = (ViewCache) viewRow.getTag();
			//通过getXX的方式拿到ViewCache对象中TextView、Button和ImageView
		}
		TextView tvName = viewCache.getNameView();             // 设备名字
		TextView tvIp = viewCache.getIpView();                 // IP地址
		TextView tvMac = viewCache.getMacView();               // MAC地址
		TextView tvAdded = viewCache.getAddedTextView();       // 已添加(Textview)
		Button btnAdd = viewCache.getAddButtonView();          // 添加(Button)
		ImageView ivIcon = viewCache.getIconImageView();       // 图标

		// ================================================
		// 对item里面的数据进行初始化
		tvName.setText(m_listStructXmlParam.get(s32Position).getDefName());
		tvIp.setText(m_listStructXmlParam.get(s32Position).getIp());
		tvMac.setText(m_listStructXmlParam.get(s32Position).getMacAddr());
		// With this flag the MAC field shows the default name instead, overwriting the address set
		// just above.
		if(m_bIsDisplayName){
			tvMac.setText(m_listStructXmlParam.get(s32Position).getDefName());
		}

		// Device types at or beyond the icon count fall back to the first icon; for example, with
		// 4 icons, type 2 uses m_iconIds[2] and type 6 uses m_iconIds[0].
		if(m_listStructXmlParam.get(s32Position).getDevType() < m_iconIds.length){
			ivIcon.setImageResource(m_iconIds[m_listStructXmlParam.get(s32Position).getDevType()]);
		}else{
			ivIcon.setImageResource(m_iconIds[0]);
		}
		//============================================================================
		// 先判断m_listStructXmlParam中该智能设备是否已经添加
		// 如果没添加，就显示添加按钮；如果已添加，就显示已添加字段
		boolean bIsAdded = m_listStructXmlParam.get(s32Position).isAdded();
		// Both visibilities are set in each branch because a recycled row keeps whatever state the
		// previous item left.
		if(!bIsAdded && !m_bIsAddedMode){
			// 设备没有添加
			tvAdded.setVisibility(View.GONE);
			btnAdd.setVisibility(View.VISIBLE);
			// The position goes in the tag so the handler reports the row actually tapped; the
			// callback gets the index first and 1 as its second argument.
			btnAdd.setTag(s32Position);
			btnAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int s32Index = (Integer)v.getTag();
					if(m_callBackListener != null){
						m_callBackListener.onVideoCallBack(s32Index, 1, null);
					}
				}
			});
		}else{
			// 设备已添加
			btnAdd.setVisibility(View.GONE);
			tvAdded.setVisibility(View.VISIBLE);
		}
		return viewRow;
	}

	/************************************************************************************************
	 * 功   能：Item视图缓存
	 ***********************************************************************************************/
	public class ViewCache {
		private View viewBase;
		private TextView tvName;                 // 设备名字
		private TextView tvIp;                   // IP地址
		private TextView tvMac;                  // MAC地址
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
				tvName = (TextView)viewBase.findViewById(R.id.tv_defname);
			}
			return tvName;
		}

		/***
		 * 功    能：获取TextView(IP地址）
		 */
		public TextView getIpView(){
			if(null == tvIp){
				tvIp = (TextView)viewBase.findViewById(R.id.tv_ip);
			}
			return tvIp;
		}
		
		/**
    	  * 功    能：获取TextView(MAC地址)
     	 **/
		public TextView getMacView(){
			if(null == tvMac){
				tvMac = (TextView)viewBase.findViewById(R.id.tv_mac);
			}
			return tvMac;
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
