/*
 * Checks under Robolectric that push registration stays stable: a second registration check must
 * leave the id stored in the app's preferences unchanged, and the device's unique id must read the
 * same on each call.
 */
package se.dravedex.hif.gcm;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.dravedex.core.data.NZPreferences;
import se.dravedex.utils.NZUtils;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest
{
	private final Context m_context = RuntimeEnvironment.getApplication();

	@Test
	public void secondCheckKeepsTheFirstRegistration()
	{
		SharedPreferences sp = m_context.getSharedPreferences(NZPreferences.DRAVEDEX_PREFERENCES, Context.MODE_PRIVATE);
		GCMRegistry.checkRegistration(m_context, NZUtils.getUniqueId(m_context), null);
		String registrationId = sp.getString(GCMRegistry.PREF_REGISTRATION_ID, null);
		assertNotNull(registrationId);
		GCMRegistry.checkRegistration(m_context, NZUtils.getUniqueId(m_context), null);
		assertEquals(registrationId, sp.getString(GCMRegistry.PREF_REGISTRATION_ID, null));
	}

	@Test
	public void uniqueIdIsKept()
	{
		String id = NZUtils.getUniqueId(m_context);
		assertNotNull(id);
		assertEquals(id, NZUtils.getUniqueId(m_context));
	}
}
