/*
 * Reads the registration id from the shared preferences file and registers only when none is
 * stored. After registering it stores whatever GCMRegistrar.register returns and logs it together
 * with the caller's unique id.
 */
package se.dravedex.hif.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gcm.GCMRegistrar;

import se.dravedex.core.data.NZPreferences;
import se.dravedex.utils.NZUtils;

/**
 * Registers the device with the push service once and keeps the registration id in the app's
 * preferences.
 */
public class GCMRegistry {

	public static final String PREF_REGISTRATION_ID = "gcm_registration_id";

	public static void checkRegistration(Context context, String uniqueId, String senderId) {
		SharedPreferences sp = context.getSharedPreferences(
								NZPreferences.DRAVEDEX_PREFERENCES,
								Context.MODE_PRIVATE);

		// A kept id means the device is registered already.
		if(sp.getString(PREF_REGISTRATION_ID, null) == null) {
			String registrationId = GCMRegistrar.register(context, senderId);
			// commit() writes synchronously, so the id is on disk before the method returns and
			// later calls skip registration.
			sp.edit().putString(PREF_REGISTRATION_ID, registrationId).commit();
			NZUtils.log("GCM registration of " + uniqueId + ": " + registrationId);
		}
	}
}
