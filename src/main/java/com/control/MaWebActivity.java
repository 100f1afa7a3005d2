/*
 * Shows one web page in a WebView, taking the address from the "URL" intent extra. JavaScript,
 * wide viewport, overview mode and zoom are enabled, and links open inside the same view. The back
 * key steps back through the page history before closing the activity. onResume and onPause are
 * passed on to the WebView.
 */
package com.control;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;

public class MaWebActivity extends MaBaseActivity
{
	private final String TAG = "Activity_" + getClass().getSimpleName();

	private WebView m_webView ;//WebView
	private ImageView m_ivLoadingView;//loading for image
	private AnimationDrawable m_animLoad;//for animation
	private String m_strUrl = null;
	
	private WebChromeClient.CustomViewCallback m_customViewCallback;
	/**
	 * Set to true once loading starts, and cleared by the chrome client when progress reaches 100.
	 */
	private boolean m_bIsNeedRefresh;//If the network and other issues, need to refresh the page
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_website);
		
		m_strUrl = getIntent().getStringExtra("URL");
		// A missing or empty extra falls back to a fixed default address.
		if(m_strUrl == null || m_strUrl.equals(""))
		{
			m_strUrl = "http://www.smarthome.example/";
		}
		m_webView = (WebView) findViewById(R.id.wv_web);
		LoadUrl();

		m_bIsNeedRefresh = true;
		MaApplication.addKeepActivity(this);//Keep the activity in the stack
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// A first back press goes back one page and consumes the event if there is page history.
		// Otherwise it closes the activity with a slide animation and returns false.
		boolean bIsHandled = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
		{
			if (m_webView.canGoBack())
			{
				m_webView.goBack();
				bIsHandled = true;
			}
			else
			{
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		}
		return bIsHandled;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		m_webView.onResume();
	}
	
	
	

	/**
	 * Load webview content
	 */
	private void LoadUrl()
	{
		//Set the Javascript script  
		WebSettings webSettings = m_webView.getSettings();  
		webSettings.setJavaScriptEnabled(true); 
		//设置此属性，可任意比例缩放。  
		m_webView.getSettings().setUseWideViewPort(true);
		// Loading the link into the same view and returning true keeps navigation inside this
		// WebView rather than handing it to another app.
		m_webView.setWebViewClient(new WebViewClient()
		{  
			@Override  
			public boolean shouldOverrideUrlLoading(WebView view, String strUrl)
			{
				//Load URL in the form of normal link click 
				view.loadUrl(strUrl);
				return true;
			}
			
		});  
		m_webView.setWebChromeClient(new DefaultWebChromeClient());
		
		m_webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		
		//Webpage scaled to fit screen
		m_webView.getSettings().setLoadWithOverviewMode(true);
		
		//Zoom in and out support
		m_webView.getSettings().setBuiltInZoomControls(true);
		m_webView.getSettings().setSupportZoom(true);
		m_webView.loadUrl(m_strUrl);
	}

	

	/**
	 * The custom-view callbacks are empty, so requests to show a custom view are ignored. Progress
	 * 100 marks the page as fully loaded.
	 */
	private class DefaultWebChromeClient extends WebChromeClient
	{

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback)
		{
		}

		@Override
		public void onHideCustomView()
		{
		}
		@Override
		public void onProgressChanged(WebView view, int iNewProgress)
		{
			super.onProgressChanged(view, iNewProgress);
			if (iNewProgress == 100)
			{//Page fully loaded
				m_bIsNeedRefresh = false;
			}
		}
		
		
		
	}
	class MyWebViewClient extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
		}
	}
	private void setFullScreen()
	{
		// Set the full screen mode  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	/**
	 * Clears the fullscreen flag through the window attributes, then clears the no-limits layout
	 * flag.
	 */
	private void quitFullScreen() {  
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();  
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		getWindow().setAttributes(attrs);  
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}  
	@Override
	protected void onPause()
	{
		super.onPause();
		m_webView.onPause();
	}
}
