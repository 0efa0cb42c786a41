/*
 * Checks that downloaded data sets reach the table screens, that data lookups and template filling
 * behave on odd input, and that the download manager and broadcast center announce data progress.
 * The screen tests launch the whole app through TestSupport, then run the main looper until a
 * child list shows the expected row count before reading row text through the adapter. The
 * broadcast tests register listeners on NZBroadcastCenter and read what arrives from a queue or
 * latch with a timeout, so a missing broadcast fails the test instead of hanging it.
 */
package se.dravedex.core.data;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.dravedex.core.broadcast.NZBroadcastCenter;
import se.dravedex.core.broadcast.NZBroadcastListener;
import se.dravedex.core.data.sql.parsing.NZSQLDataParser;
import se.dravedex.core.data.xml.parsing.NZXMLDataParser;
import se.dravedex.core.resmgt.NZResourceDownloadManager;
import se.dravedex.hif.NZParentActivity;
import se.dravedex.hif.R;
import se.dravedex.hif.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class DataSetTest
{
	/** The current child's list, once it shows count rows. */
	private static ListView rows(NZParentActivity parent, int count) throws Exception
	{
		// Polls until a child activity exists with its list and the adapter holds exactly count
		// rows plus two spacers; for example, count 3 waits for an adapter count of 5, and any
		// other count times out after 20 s.
		TestSupport.waitFor(() -> {
			Activity child = parent.getCurrentChildActivity();
			ListView list = child == null ? null : (ListView)child.findViewById(R.id.list);
			return list != null && list.getAdapter().getCount() == count + 2;   // with header and footer spacers
		}, 20000);
		// Fetched again after the wait, because the current child can change while the looper
		// runs.
		return (ListView)parent.getCurrentChildActivity().findViewById(R.id.list);
	}

	/** Content and sub content of the row at position (1 is the first row). */
	private static String row(ListView list, int position)
	{
		// Builds a fresh row view from the adapter instead of reading a laid-out child, so rows
		// off screen can be read too; the result has the form "content / sub content".
		android.view.View view = list.getAdapter().getView(position, null, list);
		return ((TextView)view.findViewById(R.id.content)).getText() + " / "
				+ ((TextView)view.findViewById(R.id.sub_content)).getText();
	}

	@Test
	public void downloadedFilesFillTableViews() throws Exception
	{
		NZParentActivity parent = TestSupport.launchApp().get();
		// Position 1 is the first data row, because position 0 is the header spacer.
		assertEquals("Season opener / The team opens the season at home on Saturday.", row(rows(parent, 3), 1));
		// Tab 1 is the matches list, whose rows read teams / date.
		parent.switchToTab(1);
		assertEquals("HIF - Rivals FC / 2024-04-06", row(rows(parent, 3), 1));

		// A value with a quote is bound, not spliced into the query.
		List<Map<String, String>> previousData = new ArrayList<Map<String, String>>();
		// The news_item query filters on {id}; bound as one whole string, this id matches no row,
		// so the data set comes back empty instead of holding every news row.
		previousData.add(Collections.singletonMap("id", "2' OR '1'='1"));
		assertTrue(NZDataCenter.dataCenter().getDataSetWithDataIdAndData("news_item", previousData).isEmpty());
	}

	@Test
	public void tappedRowFillsTargetTableView() throws Exception
	{
		NZParentActivity parent = TestSupport.launchApp().get();
		ListView news = rows(parent, 3);
		// Robolectric's shadow answers getParent() from its own field, which the group never sets.
		shadowOf((Activity)news.getContext()).setParent(parent);
		// Position 2 is the second news row; tapping it should push the list's target screen,
		// showing only that item.
		news.performItemClick(null, 2, 2);
		// The push has happened once the current child is no longer the list's own activity.
		TestSupport.waitFor(() -> parent.getCurrentChildActivity() != news.getContext(), 10000);
		// The pushed screen lists just the tapped item and takes its title from that item's title.
		assertEquals("The coach's view / The coach speaks about the squad and the weeks ahead.", row(rows(parent, 1), 1));
		assertEquals("The coach's view", parent.getCurrentChildActivity().getTitle());
	}

	@Test
	public void templateStrings()
	{
		Map<String, String> data = new HashMap<String, String>();
		data.put("a", "x");
		// A null template gives null, a null data map returns the template unchanged, and a
		// placeholder with no matching key stays in place.
		assertNull(NZDataCenter.getContentFromTemplateStringAndData(null, data));
		assertEquals("{a}", NZDataCenter.getContentFromTemplateStringAndData("{a}", null));
		assertEquals("x - {b}", NZDataCenter.getContentFromTemplateStringAndData("{a} - {b}", data));
	}

	@Test
	public void dataBroadcasts() throws Exception
	{
		TestSupport.startContentServer();
		NZDataCenter.dataCenter().helper(RuntimeEnvironment.getApplication());
		// Both are closed before anything is registered, so what follows works with the
		// defaultCenter() and manager() obtained after the close.
		NZBroadcastCenter.close();
		NZResourceDownloadManager.close();
		// Every broadcast name received is queued in arrival order for the polls below.
		LinkedBlockingQueue<String> broadcasts = new LinkedBlockingQueue<String>();
		NZBroadcastListener listener = (broadcast, broadcaster) -> broadcasts.add(broadcast);
		for(String broadcast : new String[] {"NZPartialInternalDataReady", "NZFullInternalDataReady", "NZInternalDataDownloadFailed"})
			NZBroadcastCenter.defaultCenter().registerListener(broadcast, listener);
		NZResourceDownloadManager manager = NZResourceDownloadManager.manager();

		manager.enqueueDataDownload(new URL("http://localhost:8080/news.sql"), new NZSQLDataParser());
		// Before setParsingDone, a finished download announces only partial readiness.
		assertEquals("NZPartialInternalDataReady", broadcasts.poll(10, TimeUnit.SECONDS));

		// After setParsingDone, the two downloads give one partial and one full broadcast; their
		// order is not fixed, so they are sorted, and "NZFull…" sorts before "NZPartial…".
		manager.setParsingDone();
		manager.enqueueDataDownload(new URL("http://localhost:8080/news.sql"), new NZSQLDataParser());
		manager.enqueueDataDownload(new URL("http://localhost:8080/matches.xml"), new NZXMLDataParser("xml_"));
		List<String> last = Arrays.asList(broadcasts.poll(10, TimeUnit.SECONDS), broadcasts.poll(10, TimeUnit.SECONDS));
		Collections.sort(last);
		assertEquals(Arrays.asList("NZFullInternalDataReady", "NZPartialInternalDataReady"), last);

		// A file the server lacks gives the failure broadcast, and the 500 ms poll that follows
		// checks that nothing else was sent.
		manager.enqueueDataDownload(new URL("http://localhost:8080/missing.xml"), new NZXMLDataParser("xml_"));
		assertEquals("NZInternalDataDownloadFailed", broadcasts.poll(10, TimeUnit.SECONDS));
		assertNull(broadcasts.poll(500, TimeUnit.MILLISECONDS));
	}

	@Test
	public void listenersRegisteredAtOnceForANewBroadcastBothHearIt() throws Exception
	{
		NZBroadcastCenter center = NZBroadcastCenter.defaultCenter();
		// Runs 200 rounds, each with a new broadcast name, so both threads race to register the
		// first listeners of a name never used before.
		for(int i = 0; i < 200; i++)
		{
			String broadcast = "NZTestBroadcast" + i;
			// Counts down once per listener called, so await succeeds only if both registrations
			// survived.
			CountDownLatch heard = new CountDownLatch(2);
			// Each thread spins until the other is ready, so that both register at the same moment.
			AtomicInteger ready = new AtomicInteger();
			Thread other = new Thread(() -> {
				ready.incrementAndGet();
				while(ready.get() < 2);
				center.registerListener(broadcast, (b, broadcaster) -> heard.countDown());
			});
			other.start();
			ready.incrementAndGet();
			while(ready.get() < 2);
			center.registerListener(broadcast, (b, broadcaster) -> heard.countDown());
			// Joining first ensures the other thread's registration is complete before the
			// broadcast is sent.
			other.join();
			center.broadcast(broadcast, null);
			assertTrue(heard.await(5, TimeUnit.SECONDS));
		}
	}
}
