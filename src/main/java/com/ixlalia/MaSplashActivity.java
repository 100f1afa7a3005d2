/*
 * Routes the app at launch. In multi-device mode a logged-in user triggers NetProcess.setup on a
 * pool thread and goes to the main tab after about 10 ms, while a user who is not logged in goes
 * straight to the multi-device login. Otherwise the single-device login opens after 1200 ms. In
 * each case the splash screen finishes itself after starting the next screen, and the back key is
 * ignored meanwhile.
 */
package com.ixlalia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.miviza.MaMainTabActivity;
import com.miviza.MaMultilLoginActivity;
import com.seldeto.manage.NetProcess;
import com.tech.util.LogUtil;

public class MaSplashActivity extends Activity {
	
	private Context m_context;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_ma_splash);
		m_context = this;
		
		if(MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV)
		{
			if(MaApplication.isAppLogin())
			{
				// Setup runs off the main thread and is not awaited. The main tab starts after the
				// 10 ms delay whether or not setup has finished.
				new AsyncTask<Object,Object,Object>(){

					@Override
					protected Object doInBackground( Object... params ) {
						NetProcess.setup(m_context);
						return null;
					}
				}.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(MaSplashActivity.this,MaMainTabActivity.class);
						startActivity(intent);
						MaSplashActivity.this.finish();
					}

				}, 10);
			}
			else
			{
				Intent it = new Intent(m_context, MaMultilLoginActivity.class);
				startActivity(it);
				finish();
			}
		}
		else
		{
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent();

					// The version type is checked again when the delayed task runs. The branch
					// taken depends on its value at that moment.
					if(MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV)
					{
						intent.setClass(m_context, MaMultilLoginActivity.class);
					}
					else
					{
						intent.setClass(m_context, MaLoginActivity.class);
					}
					startActivity(intent);
					MaSplashActivity.this.finish();
				}

			}, 1200);			
		}

		LogUtil.d("onCreate()" );
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is not passed to super and is reported as unhandled, so it doesn't leave the
			// splash screen.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
}
