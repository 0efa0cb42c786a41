/*
 * Shared setup for the tests and the start command. launchApp turns off a feature flag that blocks
 * local activities and starts the content server. It then runs NZInitializerActivity until that
 * activity records the start of NZParentActivity, builds NZParentActivity from that intent, and
 * returns the controller so that tests can pause, resume or send new intents. waitFor lets the
 * main looper and background threads make progress while a test waits for a condition.
 */
package se.dravedex.hif;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import se.dravedex.stubs.ContentServer;

/**
 * Does the host's part for the tests and the start command: the system's start of NZParentActivity,
 * the stand-in content server, and the main looper while the app's threads work.
 */
public final class TestSupport
{
	/** LocalActivityManager.startActivity needs the sdk-sandbox context flag off (HOST.md). */
	public static void allowLocalActivities() throws Exception
	{
		// Wraps the real flag implementation in a fake with this one flag set to false, then puts
		// the fake into Flags' private static FEATURE_FLAGS field by reflection, so that every
		// later flag read in the run sees it.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		Field field = Flags.class.getDeclaredField("FEATURE_FLAGS");
		field.setAccessible(true);
		field.set(null, flags);
	}

	public static void startContentServer() throws Exception
	{
		try
		{
			ContentServer.start();
		}
		catch(BindException e)
		{
			// Already serving from another sandbox's copy of the class.
		}
	}

	/** Idles the main looper, advancing its clock, until the condition holds. */
	public static void waitFor(BooleanSupplier condition, long maxMs) throws InterruptedException
	{
		// The deadline uses real time. Each round advances the looper's own clock by 100 ms and
		// then sleeps 20 ms so that the app's background threads can run. A condition that is
		// already true returns at once.
		long end = System.currentTimeMillis() + maxMs;
		while(!condition.getAsBoolean())
		{
			if(System.currentTimeMillis() > end)
				throw new AssertionError("Timed out waiting for the app");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Starts NZInitializerActivity, then NZParentActivity from the intent it records for request code 100. */
	public static ActivityController<NZParentActivity> launchApp() throws Exception
	{
		allowLocalActivities();
		startContentServer();
		NZInitializerActivity initializer = Robolectric.buildActivity(NZInitializerActivity.class).setup().get();
		waitFor(() -> shadowOf(initializer).peekNextStartedActivityForResult() != null, 20000);
		Intent intent = shadowOf(initializer).getNextStartedActivityForResult().intent;
		// setup() creates, starts and resumes the parent with the initializer's intent.
		return Robolectric.buildActivity(NZParentActivity.class, intent).setup();
	}
}
