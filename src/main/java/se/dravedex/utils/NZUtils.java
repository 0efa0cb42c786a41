/*
 * Static helpers: debug logging under one tag, a random identifier made once and kept in the app's
 * preferences file, and a capitaliser that upper-cases the first letter of each word.
 */
package se.dravedex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

import se.dravedex.core.data.NZPreferences;

public class NZUtils
{
	private static final String TAG = "NZ";
	private static final String kUniqueIdKey = "unique_id";
	
	public static void log(String message)
	{
		Log.d(TAG, message);
	}
	
	/**
	 * Made once and kept in the app's preferences file. Read through the context, as it is needed
	 * before NZPreferences is set.
	 */
	public static String getUniqueId(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(NZPreferences.DRAVEDEX_PREFERENCES, Context.MODE_PRIVATE);
		String uniqueId = preferences.getString(kUniqueIdKey, null);
		if(uniqueId == null)
		{
			// A random UUID string; later calls return the stored value for as long as the
			// preferences file keeps it.
			uniqueId = UUID.randomUUID().toString();
			// commit() writes synchronously, so the id is saved before it is returned.
			preferences.edit().putString(kUniqueIdKey, uniqueId).commit();
		}
		return uniqueId;
	}
	
	/**
	 * Upper-cases the first letter of each word and leaves the rest: "QR reader" gives "QR Reader".
	 */
	public static String toProperCase(String text)
	{
		// text must not be null; an empty string gives an empty string.
		StringBuilder builder = new StringBuilder(text.length());
		boolean wordStart = true;
		for(char c : text.toCharArray())
		{
			builder.append(wordStart ? Character.toUpperCase(c) : c);
			// Only whitespace starts a new word, so "o'neil" gives "O'neil", and runs of spaces,
			// tabs or newlines are handled the same way.
			wordStart = Character.isWhitespace(c);
		}
		return builder.toString();
	}
}
