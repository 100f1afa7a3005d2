/*
 * Shows the settings screen from R.xml.preferences; the preferences file name "com.smart" is set
 * before the resource is added, so every entry reads and writes that file.
 */
package com.ixlalia;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class MaPreferencesActivity extends PreferenceActivity 
{

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName("com.smart");
		addPreferencesFromResource(R.xml.preferences);
	}
}
