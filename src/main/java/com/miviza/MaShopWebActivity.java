/*
 * Shows a web page in a WebView with JavaScript on, but only when a connectivity check finds a
 * connected network; otherwise the WebView is hidden and a long toast is shown instead.
 * initWebView installs a client that sends every link the page follows through an address filter,
 * and a chrome client that fills a progress bar. onResume and onPause pass the activity lifecycle
 * on to the WebView, and onKeyDown turns the back key into a step back in the page history.
 */
package com.miviza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;

/**
 * Web page screen: loads the address given in the "URL" extra, or a fixed start address without
 * one, and keeps navigation inside this WebView, so the back key walks the page history.
 */
public class MaShopWebActivity extends MaBaseActivity {
	private final String TAG = "Activity_" + this.getClass().getSimpleName();
	private WebView m_webView;
	private String m_strUrl = null;
	/**
	 * Each message is shown as its what number followed by its obj string. A non-String obj makes
	 * the cast throw. Returning false lets the Handler's own handleMessage run as well.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			show(msg.what + (String) msg.obj);
			return false;
		}
	});

	private WebChromeClient.CustomViewCallback m_customViewCallback;
	/**
	 * Set true in onCreate and cleared by DefaultWebChromeClient once a page reaches 100 percent
	 * progress.
	 */
	private boolean m_bIsNeedRefresh;
	private ImageView m_ivLoadingView;
	private AnimationDrawable m_animLoad;
	private LinearLayout m_layoutBlank;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_website);
		m_layoutBlank = (LinearLayout) findViewById(R.id.LinearLayout);
		m_strUrl = getIntent().getStringExtra("URL");
		// A missing or empty extra both fall back to the fixed start address.
		if (m_strUrl == null || m_strUrl.equals("")) {
			m_strUrl = "https://peaf.m.tmall.com";
		}
		m_bIsNeedRefresh = true;
		MaApplication.addKeepActivity(this);
		findViewById(R.id.btn_back).setVisibility(View.INVISIBLE);

		// Must run after setContentView, because it looks up views from that layout.
		initWebView();

	}

	/**
	 * Returns true as soon as any network reports CONNECTED. It returns false when there is no
	 * connectivity service, when the info array is null or empty, or when no entry is connected.
	 */
	public boolean isNetworkAvailable(Activity activity) { // 返回true 可用，false 不可用
		Context context = activity.getApplicationContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null)
			return false;
		else {

			// 获取网络连接管理的对象
			NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first event of a held back key goes back one page; with no page history, or for
		// any other key, the event is passed on to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (m_webView.canGoBack()) {
				m_webView.goBack();
				result = true;
			}
		}
		// The superclass only sees the key when this method did not go back a page.
		return result || super.onKeyDown(keyCode, event);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		m_webView = (WebView) findViewById(R.id.wv_web);

		// With no network nothing is loaded, but m_webView is still assigned, so onResume and
		// onPause can still call it.
		if (!isNetworkAvailable(this)) {
			m_webView.setVisibility(View.GONE);
			Toast.makeText(this, R.string.no_net, Toast.LENGTH_LONG).show();
		} else {

			final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);
			WebSettings settings = m_webView.getSettings();
			settings.setJavaScriptEnabled(true);
			m_webView.setWebViewClient(new WebViewClient() {
				@Override
				public WebResourceResponse shouldInterceptRequest(WebView view,
						String strUrl) {

					return super.shouldInterceptRequest(view, strUrl);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String strUrl) {
					// Returning true tells the WebView the app has handled the navigation itself,
					// so an address the filter refuses is simply not loaded.
					boolean canload = processUrl(strUrl);
					if (canload)
						view.loadUrl(strUrl);
					return true;
				}

				// Only shop, item detail, chat and login pages may be opened
				private boolean processUrl(String strUrl) {

					boolean result = false;
					if (strUrl == null)
						return result;

					if (strUrl.length() > 3) {
						String[] tmp = strUrl.split("//");
						if (tmp.length > 1) {
							show(tmp[1]);
							if (tmp[1].startsWith("detail")
									|| tmp[1].startsWith("mdetail")
									|| tmp[1].startsWith("peaf.m")
									|| tmp[1].startsWith("im.m.taobao")
									|| tmp[1].startsWith("login.tmall.com"))
								result = true;
						}
					}
					return result;
				}

			});
			// The start address is loaded directly, so it does not pass through the filter in
			// shouldOverrideUrlLoading.
			m_webView.loadUrl(m_strUrl);
			m_webView.setWebChromeClient(new WebChromeClient() {

				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					progressBar.setProgress(newProgress);
					// The bar is hidden once its value reaches 100.
					if (progressBar.getProgress() == 100) {
						progressBar.setVisibility(View.GONE);
					}

				}

			});
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		m_webView.onResume();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void LoadUrl() {

		WebSettings settings = m_webView.getSettings();
		settings.setJavaScriptEnabled(true);
		m_webView.getSettings().setUseWideViewPort(true);
		m_webView.setWebViewClient(new WebViewClient() {
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String strUrl) {

				return super.shouldInterceptRequest(view, strUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String strUrl) {
				// Every address is loaded as is; no filter is applied here.
				m_webView.loadUrl(strUrl);
				return true;
			}

		});
		m_webView.setWebChromeClient(new DefaultWebChromeClient());
		m_webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		// 定义版面初始大小为自适应页面大小
		m_webView.getSettings().setLoadWithOverviewMode(true);
		m_webView.loadUrl(m_strUrl);
	}

	@Override
	protected void onPause() {
		super.onPause();
		m_webView.onPause();
	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

	/**
	 * The empty custom-view callbacks leave requests for a full-screen custom view unanswered.
	 * Progress only updates the refresh flag.
	 */
	private class DefaultWebChromeClient extends WebChromeClient {
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
		}

		@Override
		public void onHideCustomView() {
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (newProgress == 100) {
				m_bIsNeedRefresh = false;
			}
		}
	}
}
