package net.galrovan.groom;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows R.xml.preferences, where the LogLevel that Logger reads is set.
 */
public class Preferences
	extends PreferenceActivity
{
	@Override
	public void onCreate(
		Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
