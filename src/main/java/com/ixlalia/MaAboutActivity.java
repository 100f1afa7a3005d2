/*
 * Screen that shows the installed app version, read from the package manager. Its back button
 * closes the screen with a slide animation.
 */
package com.ixlalia;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tech.util.ViewUtil;

/**
 * 关于(RSD版本设置页): 显示应用版本
 */
public class MaAboutActivity extends MaBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version_info);
		setBaseTitle(R.string.info_version);
		dismissView(R.id.btn_menu);
		ViewUtil.setViewListener(this, R.id.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish, so the closing uses the slide-back animation instead
				// of the default one.
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});

		// Stays empty if the package lookup fails, and the label then shows only the prefix text.
		String strVersion = "";
		try {
			strVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.tv_version_info)).setText(getString(R.string.update_version) + strVersion);
	}
}
