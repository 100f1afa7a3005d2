/*
 * Shows a pull-to-refresh list of shop entries fetched as JSON over HTTP. doRequestInfos reads the
 * URL from shared preferences, falling back to m_strUrl, and sends it through the shared static
 * AsyncHttpClient. initData parses the reply into m_listAdverData, the same list the adapter was
 * given, and then notifies the adapter. The loading animation starts with each request and stops
 * on a parsed reply, a failure or onStop. onDestroy cancels the requests tied to this activity.
 */
package com.miviza;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.adapter.AdapterShopInfos;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.struct.StructAdverData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 商场信息界面
 */
public class MaShopInfosActivity extends MaBaseActivity {
	
	private SwipeRefreshLayout m_swipeRefreshLayout;	//下拉更新布局
	private ImageView m_ivRequestTimeout;
	private LinearLayout m_llLoadingFrameAnim;
	private AnimationDrawable m_frameAnim;
	private ListView m_listView;							//物体视图列表
	private List<StructAdverData> m_listAdverData;			//物体视图列表
	private AdapterShopInfos m_adapterShopInfos;			//物体视图适配器
	private DisplayImageOptions m_displayImageOptions;		//图片视图的加载工具
	 private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	private static String m_strUrl = "http://www.shopinfo.example/appweb/json.txt";
	/**
	 * Static, so every instance shares one client; each request is tagged with its activity so
	 * that onDestroy can cancel only that activity's requests.
	 */
	private static AsyncHttpClient m_client = new AsyncHttpClient();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_ma_shop);
		
		// The order matters: the display options and the list must exist before initViews hands
		// them to the adapter, and initViews must run before doRequestInfos uses the refresh
		// layout and the animation.
		initImageLoader(MaShopInfosActivity.this);
		m_listAdverData = new ArrayList<StructAdverData>();
		initViews();
		doRequestInfos();
	}
	
	private void initImageLoader(MaShopInfosActivity context) {
        m_displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ic_launcher)			//设置图片加载或解码过程中发生错误显示的图片  
                .showImageForEmptyUri(R.drawable.ic_launcher)		//设置图片Uri为空或是错误的时候显示的图片  
                .cacheOnDisc()										//设置可以从SD卡中读取图片的同时也可以向SD卡缓存图片  
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)	//设置图片以如何的编码方式显示  
                .bitmapConfig(Bitmap.Config.ARGB_8888)				//设置图片的解码类型//  
                .displayer(new RoundedBitmapDisplayer(20))			//是否图片加载前设置圆角弧度  
                .displayer(new FadeInBitmapDisplayer(100))			//是否图片加载好后渐入的动画时间  
                .build();	
        
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(1920, 1080) 				// max width, max height，即保存的每个缓存文件的最大长宽  
                .threadPoolSize(5) 									// 线程池内加载的数量  
                .threadPriority(5) 
                .denyCacheImageMultipleSizesInMemory() 
                .memoryCacheSize(25 * 1024 * 1024) 
                .discCacheSize(50 * 1024 * 1024) 
                .discCacheFileCount(100) 							// 缓存的文件数量  
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple()) 
                .build();
        
        ImageLoader.getInstance().init(config);
	}
	
	/**
	 * 请求商场信息
	 */
	private void doRequestInfos() {
		startLoadingAnim();
		// The pull spinner is hidden right away, and the frame animation shows progress instead.
		m_swipeRefreshLayout.setRefreshing(false);
		
		// The "SP_SHOP_URL" preference overrides the default URL when it is set.
		String strUrl = getSharedPreferences(MaApplication.getPreferencesName(), MODE_PRIVATE).getString("SP_SHOP_URL", m_strUrl);
		m_client.get(MaShopInfosActivity.this, strUrl, new AsyncHttpResponseHandler() {		
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				// The loading animation is stopped through initData, or through onFailure for a
				// failed request. An empty body leaves it running until onStop.
				String stringTmp = new String(responseBody);
				
				if(stringTmp != null && !stringTmp.equals("")){
					initData(stringTmp);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				stopLoadingAnim();
				// The timeout image stays visible until the next reply that reaches initData hides
				// it.
				m_ivRequestTimeout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	protected void initData(String stringTmp) {
		stopLoadingAnim();
		m_ivRequestTimeout.setVisibility(View.GONE);
		JSONObject jsonObject = null;
		try {
			jsonObject = JSON.parseObject(stringTmp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A reply that does not parse as a JSON object shows a failure message and leaves the
		// current entries in place.
		if(jsonObject == null){
			show(getString(R.string.failed_to_get_data));
		}else{
			int s32Count = jsonObject.getIntValue("Count");
			// The list is cleared before Count is checked, so a Count of 0 or less empties the
			// list and shows the no-data message.
			m_listAdverData.clear();
			
			if(s32Count > 0){
				JSONArray m_jsonArray = jsonObject.getJSONArray("Ad");
				Log.i(TAG, "array:"+m_jsonArray);
				
				// The loop runs over the "Ad" array and not over Count: Count 1 with three array
				// entries gives three rows. When Count is positive, the "Ad" array must be
				// present.
				for (int i = 0; i < m_jsonArray.size(); i++) {
					JSONObject object = m_jsonArray.getJSONObject(i);
					Log.i(TAG, "objectItem:"+object);
					// Each Id must be an integer string, because a NumberFormatException from
					// parseInt is not caught here.
					int s32Id = Integer.parseInt(object.getString("Id")); 
					String strPicUrl = object.getString("PicUrl");
					String strTitle = object.getString("Title");
					String strDescribe = object.getString("Describe");
					StructAdverData stAdverData = new StructAdverData(s32Id, strPicUrl, strTitle, strDescribe);
					m_listAdverData.add(stAdverData);
				}
			}else{
				show(getString(R.string.no_data));
			}
			// The adapter holds the same list object, so this notification is enough to show the
			// new entries.
			m_adapterShopInfos.notifyDataSetChanged();
		}
	}
	
	private void initViews() {
		setBaseTitle(R.string.infos);

		// The shared title bar's back and menu buttons are hidden on this screen.
		dismissView(R.id.btn_back);
		dismissView(R.id.btn_menu);
		m_listView = (ListView)findViewById(R.id.lv_list);
		m_ivRequestTimeout = (ImageView)findViewById(R.id.iv_request_timeout);
		m_adapterShopInfos = new AdapterShopInfos(m_listAdverData, m_context, m_displayImageOptions);
		m_listView.setAdapter(m_adapterShopInfos);
		
		//就是给这个布局设置监听，表示这个控件可以被下拉，并提供回调接口
		m_swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
		m_swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,  android.R.color.holo_green_light);
		m_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
	         @Override
			 public void onRefresh() {
    			//执行下拉操作后，所要做的实际操作，比如刷新
        		 doRequestInfos(); 
	         }
	    });
		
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
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		stopLoadingAnim();
	}
	
	@Override
	protected void onDestroy() {
		// Requests are cancelled before super.onDestroy, so their callbacks do not run against a
		// destroyed activity's views.
		m_client.cancelRequests(this, true);
		super.onDestroy();
	}

	/**
	 * Starting or stopping an animation that is already in that state does nothing, so repeated
	 * calls do not toggle the layout.
	 */
	protected void startLoadingAnim(){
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
}
