/*
 * Keeps one static SharedPreferences reference, set through setPreferences, beside the file name
 * constant.
 */
package se.dravedex.core.data;

import android.content.SharedPreferences;

/**
 * The app's preferences file.
 */
public class NZPreferences 
{
	public static final String DRAVEDEX_PREFERENCES = "dravedex_preferences";
	
	private static SharedPreferences sm_preferences;
	
	public static void setPreferences(SharedPreferences preferences)
	{
		sm_preferences = preferences;
	}
}
