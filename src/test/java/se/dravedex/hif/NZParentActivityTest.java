/*
 * Runs the parent activity on the shipped definition and checks what the user sees: the child
 * shown in the main frame, the navigation title and colours, the selected tab, the per-tab stack
 * of pushed screens, the back key and its toast, intents that switch or reload tabs, and badges on
 * tabs. setUp launches a fresh app for each test. The helpers tap tabs and rows as a user would,
 * then read the current child's view id from its intent extra.
 */
package se.dravedex.hif;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import se.dravedex.core.data.NZDataCenter;
import se.dravedex.core.resmgt.NZResourceCache;
import se.dravedex.hif.views.tableview.NZTableViewActivity;
import se.dravedex.ui.customviews.NZTabBarBadgeView;

/**
 * The tab bar, navigation bar, push/pop stack and badges of NZParentActivity, on the shipped
 * definition (tabs v442 News, v451 Matches, v443 Scan, v2124 More).
 */
@RunWith(RobolectricTestRunner.class)
public class NZParentActivityTest
{
	private ActivityController<NZParentActivity> m_controller;
	private NZParentActivity m_parent;

	@Before
	public void setUp() throws Exception
	{
		m_controller = TestSupport.launchApp();
		m_parent = m_controller.get();
	}

	private ViewGroup menu()
	{
		return (ViewGroup)m_parent.findViewById(R.id.main_menu);
	}

	private void tapTab(int which)
	{
		// Clicks the tab's button, then runs the looper so that the work the click posts is done
		// before the test checks anything.
		menu().getChildAt(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ListView list()
	{
		return (ListView)m_parent.getCurrentChildActivity().findViewById(R.id.list);
	}

	/** The text of the list's first row (position 0 is the header spacer). */
	private String firstRow()
	{
		ListView list = list();
		return ((TextView)list.getAdapter().getView(1, null, list).findViewById(R.id.content)).getText().toString();
	}

	private void tapRow(int row)
	{
		// Robolectric's shadow answers getParent() from its own field, which the group never sets.
		shadowOf(m_parent.getCurrentChildActivity()).setParent(m_parent);
		// Row numbers count from 0 and the +1 skips the header spacer, so row 1 taps adapter
		// position 2.
		list().performItemClick(null, row + 1, row + 1);
	}

	private boolean back()
	{
		// Only the key-down event is sent; the return value tells whether the parent handled it.
		return m_parent.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private String navTitle()
	{
		return ((TextView)m_parent.findViewById(R.id.main_nav_title)).getText().toString();
	}

	private String shownViewId()
	{
		Activity child = m_parent.getCurrentChildActivity();
		// The frame shows that child's window.
		assertSame(child.getWindow().getDecorView(), ((ViewSwitcher)m_parent.findViewById(R.id.main_frame)).getCurrentView());
		// The view id the child was started with, for example v442 for the News tab root.
		return child.getIntent().getStringExtra(NZParentActivity.EXTRA_VIEWID);
	}

	private int navColor()
	{
		// The bar's background must be a ColorDrawable, so that its colour can be compared
		// directly.
		return ((ColorDrawable)m_parent.findViewById(R.id.main_nav).getBackground()).getColor();
	}

	@Test
	public void tabTapShowsItsActivityAndTitle()
	{
		// The app opens on tab 0, whose root is v442.
		assertEquals("v442", shownViewId());
		tapTab(1);
		assertEquals("v451", shownViewId());
		assertTrue(m_parent.getCurrentChildActivity() instanceof NZTableViewActivity);
		assertEquals("Matches", navTitle());
		// Only the tapped tab's button is selected.
		assertTrue(menu().getChildAt(1).isSelected());
		assertFalse(menu().getChildAt(0).isSelected());
	}

	@Test
	public void staticRowPushesItsTargetAndBackPopsIt()
	{
		tapTab(3);
		assertEquals("About", firstRow());
		Activity root = m_parent.getCurrentChildActivity();
		// Contact -> v601, which has no metadata: an NZChildActivity
		tapRow(1);
		assertEquals("v601", shownViewId());
		assertTrue(m_parent.getCurrentChildActivity() instanceof NZChildActivity);
		Activity pushed = m_parent.getCurrentChildActivity();
		assertTrue(back());
		assertSame(root, m_parent.getCurrentChildActivity());
		assertEquals("v2124", shownViewId());
		assertEquals("More", navTitle());
		// Back pops and destroys the pushed child; there is no toast, because only a tab root asks
		// for confirmation.
		assertTrue(pushed.isDestroyed());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void backOnTabRootToastsOnceThenFinishesWith200()
	{
		// At a tab root, the first back is handled by showing a toast and does not finish the
		// parent.
		assertTrue(back());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(m_parent.getString(R.string.back_press_message), ShadowToast.getTextOfLatestToast());
		assertFalse(m_parent.isFinishing());
		// The second back finishes the parent with RESULT_BACKKEY and shows no new toast.
		back();
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(m_parent.isFinishing());
		assertEquals(NZInitializerActivity.RESULT_BACKKEY, shadowOf(m_parent).getResultCode());
	}

	@Test
	public void switchIntentChangesTabAndRevisitShowsPushedChild()
	{
		tapTab(3);
		tapRow(0);
		assertEquals("v600", shownViewId());
		// EXTRA_TAB_SWITCH selects tab 0 without clearing tab 3's stack.
		m_controller.newIntent(new Intent().putExtra(NZParentActivity.EXTRA_TAB_SWITCH, 0));
		assertEquals("v442", shownViewId());
		assertEquals("News", navTitle());
		// Back on tab 3, the pushed v600 is still on top, and the title is its own, About.
		m_controller.newIntent(new Intent().putExtra(NZParentActivity.EXTRA_TAB_SWITCH, 3));
		assertEquals("v600", shownViewId());
		assertEquals("About", navTitle());
		assertTrue(menu().getChildAt(3).isSelected());
	}

	@Test
	public void reloadIntentReadsTheShownDataSetAgain() throws Exception
	{
		// Both tabs load their data first, so each list has rows beyond the two spacers.
		TestSupport.waitFor(() -> list().getAdapter().getCount() > 2, 20000);
		tapTab(1);
		TestSupport.waitFor(() -> list().getAdapter().getCount() > 2, 20000);
		tapTab(0);
		assertEquals("Season opener", firstRow());
		// Changes the first news title directly in the database; the list keeps showing the old
		// text until it is reloaded.
		NZDataCenter.dataCenter().storeData(null, (stream, db) -> db.execSQL("UPDATE news SET title = 'Reloaded' WHERE id = 1"));
		// The shown tab was revisited, so it is not the one its group started last.
		m_controller.newIntent(new Intent().putExtra(NZParentActivity.EXTRA_RELOAD_TAB, true));
		// Runs the reload posted by the intent before the row is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Reloaded", firstRow());
	}

	@Test
	public void templateColoursReachTheNavigationBar() throws Exception
	{
		TextView title = (TextView)m_parent.findViewById(R.id.main_nav_title);
		// t_news: tint, text and shadow colours, navbar.png repeated across
		assertEquals(0xFF0A3D91, navColor());
		assertEquals(0xFFFFFFFF, title.getCurrentTextColor());
		assertEquals(0xFF000000, title.getShadowColor());
		ImageView nav = (ImageView)m_parent.findViewById(R.id.main_nav_image);
		BitmapDrawable image = (BitmapDrawable)nav.getDrawable();
		assertEquals(Shader.TileMode.REPEAT, image.getTileModeX());
		tapTab(1);
		// The Matches tab's template brings its own tint.
		assertEquals(0xFF1B5E20, navColor());
		// v601 has no template: the bar is reset.
		tapTab(3);
		tapRow(1);
		assertEquals(NZParentActivity.NAV_BG_COLOR, navColor());
		assertNull(nav.getDrawable());
		// Out of the memory cache, the image is downloaded again and applied when it arrives.
		NZResourceCache.cache(m_parent);
		tapTab(0);
		// The tint applies at once, but the image arrives only after its download, hence the wait.
		assertEquals(0xFF0A3D91, navColor());
		TestSupport.waitFor(() -> nav.getDrawable() != null, 10000);
		assertEquals(Shader.TileMode.REPEAT, ((BitmapDrawable)nav.getDrawable()).getTileModeX());
	}

	@Test
	public void badgeByTabIdShowsAndClears()
	{
		ViewGroup overlay = (ViewGroup)m_parent.findViewById(R.id.main_overlay_view);
		// Adds a badge view as the overlay's last child once the posted work runs.
		m_parent.setTabBarBadgeForId("v451", "3", false);
		shadowOf(Looper.getMainLooper()).idle();
		NZTabBarBadgeView badge = (NZTabBarBadgeView)overlay.getChildAt(overlay.getChildCount() - 1);
		assertEquals("3", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		// Centred on the tab's top-right corner
		View tab = menu().getChildAt(1);
		// The badge centre sits on the tab's top-right corner: menu left plus tab right for x, and
		// menu top plus tab top for y.
		assertEquals(menu().getLeft() + tab.getRight(), badge.getLeft() + badge.getWidth()/2);
		assertEquals(menu().getTop() + tab.getTop(), badge.getTop() + badge.getHeight()/2);

		int children = overlay.getChildCount();
		// An id with no tab adds no badge and leaves v451's badge as it was.
		m_parent.setTabBarBadgeForId("v999", "9", false);
		m_parent.clearTabBarBadgeForId("v999", false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(children, overlay.getChildCount());
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());

		m_parent.clearTabBarBadgeForId("v451", false);
		// Clearing hides the badge instead of removing it, and takes effect without running the
		// looper.
		assertEquals(View.INVISIBLE, badge.getVisibility());
	}
}
