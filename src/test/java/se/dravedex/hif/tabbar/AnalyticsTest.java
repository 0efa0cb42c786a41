package se.dravedex.hif.tabbar;

import static org.junit.Assert.*;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import se.dravedex.hif.NZInitializerActivity;
import se.dravedex.hif.NZParentActivity;
import se.dravedex.hif.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest
{
	/** What the analytics stand-in was told to track since the last clear. */
	private static List<String> trackedViews()
	{
		// activityStart and setContext lines share this tag, so only trackView lines are kept.
		List<String> views = ShadowLog.getLogsForTag("EasyTracker").stream().map(log -> log.msg)
				.filter(msg -> msg.startsWith("trackView ")).collect(Collectors.toList());
		ShadowLog.clear();
		return views;
	}

	@Test
	public void onlyTheFourTabsAreTracked() throws Exception
	{
		NZParentActivity parent = TestSupport.launchApp().get();
		// Drains the views tracked during launch so the next assertion sees only the tab switch.
		trackedViews();
		parent.switchToTab(1);
		assertEquals(List.of("trackView Matcher"), trackedViews());

		// A tab whose target is none of the four reported ids.
		NZInitializerActivity.getBuilder().getTabBarMetaData().getTabXmlMetadataGroup().get(3).setTarget("v600");
		parent.switchToTab(3);
		// Confirms that the switch really opened the retargeted view, so the empty list below
		// means nothing was tracked rather than that no switch happened.
		assertEquals("v600", parent.getCurrentChildActivity().getIntent().getStringExtra(NZParentActivity.EXTRA_VIEWID));
		assertEquals(List.of(), trackedViews());
	}
}
