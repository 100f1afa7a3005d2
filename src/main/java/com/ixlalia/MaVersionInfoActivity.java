/*
 * Shows the app's version name under the update_version label, read from the package manager. A
 * long press on the logo opens a dialog with the UUID and the certificate number, both read from
 * MaApplication once in onCreate. Back finishes the screen with the slide transition, and the menu
 * button is hidden.
 */
package com.ixlalia;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tech.custom.CustomDialog;

public class MaVersionInfoActivity extends MaBaseActivity
{
	private Button m_btnBack;
	private ImageView ivLogo;
	private TextView m_tvVersionInfo;

	private String m_strPem;
	private String m_strUuid;

	View.OnClickListener m_onClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			int id = view.getId();
			switch (id)
			{
				case R.id.btn_back:
				{
					MaVersionInfoActivity.this.finish();
					MaVersionInfoActivity.this.overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_right_out);
					break;
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_version_info);

		setBaseTitle(R.string.info_version);
		dismissView(R.id.btn_menu);

		m_tvVersionInfo = (TextView) findViewById(R.id.tv_version_info);
		ivLogo = (ImageView) findViewById(R.id.iv_logo);
		m_btnBack = (Button) findViewById(R.id.btn_back);
		m_btnBack.setOnClickListener(m_onClickListener);

		ivLogo.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				showInfoDialog();
				// Returning false marks the long click as not consumed. The dialog is shown either
				// way.
				return false;
			}

		});

		// Read once here, so the dialog shows the values as they were when the screen opened.
		m_strPem = MaApplication.getPem();
		m_strUuid = MaApplication.getUuid();

		String strUpdateVersion = getString(R.string.update_version);
		m_tvVersionInfo.setText(strUpdateVersion + this.getVersion());
	}

	protected void showInfoDialog()
	{
		CustomDialog.Builder cusBuilder = new CustomDialog.Builder(this);
		cusBuilder.setTitle(R.string.all_tips_pust);
		cusBuilder.setMessage("UUID:" + m_strUuid + "\n" + getResources().getString(R.string.all_certificate_No) + m_strPem);

		cusBuilder.setNegativeButton(R.string.all_sure, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		cusBuilder.create().show();
	}

	/**
	 * Returns the installed versionName. It returns "" when the name is null or empty, or when the
	 * lookup throws (the exception is logged), so the label then shows with no version after it.
	 */
	private String getVersion()
	{
		try
		{
			PackageManager pm = this.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			String version = pi.versionName;
			if (version != null && version.length() > 0)
			{
				return version;
			}
		}
		catch (Exception e)
		{
			Log.e("VersionInfo", "Exception", e);
		}
		return "";
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
