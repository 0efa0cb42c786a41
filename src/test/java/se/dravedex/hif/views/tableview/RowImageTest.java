/*
 * Fills the More tab's table with two rows whose images come from a local HTTP server that holds
 * every reply until the test counts down a latch. While both downloads wait, the same rows are set
 * again, and the test checks that the list keeps its row views. After release, the good image must
 * land in its kept view and the 404 must also end its spinner.
 */
package se.dravedex.hif.views.tableview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.dravedex.hif.NZParentActivity;
import se.dravedex.hif.R;
import se.dravedex.hif.TestSupport;

/**
 * Row images of a table view: the rows of the More tab, given images from a server that answers
 * when the test lets it.
 */
@RunWith(RobolectricTestRunner.class)
public class RowImageTest
{
	/** The image of the list's child at index (0 is the header spacer). */
	private static ImageView image(ListView list, int index)
	{
		return (ImageView)list.getChildAt(index).findViewById(R.id.image_content);
	}

	@Test
	public void downloadReachesRowReboundMeanwhileAndFailureEndsSpinner() throws Exception
	{
		NZParentActivity parent = TestSupport.launchApp().get();
		parent.switchToTab(3);
		NZTableViewActivity table = (NZTableViewActivity)parent.getCurrentChildActivity();
		ListView list = (ListView)table.findViewById(R.id.list);
		NZTableViewRowAdapter adapter = (NZTableViewRowAdapter)((HeaderViewListAdapter)list.getAdapter()).getWrappedAdapter();

		CountDownLatch answer = new CountDownLatch(1);
		// Port 0 lets the system pick a free port; the handler blocks on the latch, so both
		// requests stay open until countDown below.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			try
			{
				answer.await();
			}
			catch(InterruptedException e)
			{
			}
			// Any path but /row.png gets a 404 with an empty body, and -1 tells HttpServer that no
			// body follows.
			boolean found = exchange.getRequestURI().getPath().equals("/row.png");
			byte[] body = found ? Files.readAllBytes(Paths.get("stubs/content/row.png")) : new byte[0];
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		List<NZTableViewActivity.RowTemplateData> rows = new ArrayList<NZTableViewActivity.RowTemplateData>();
		for(String path : new String[] {"/row.png", "/missing.png"})
		{
			NZTableViewActivity.RowTemplateData row = table.new RowTemplateData();
			row.imageContent = new URL("http://localhost:" + server.getAddress().getPort() + path);
			rows.add(row);
		}
		adapter.setItemCursor(rows);
		// Child 0 is the header, so more than two children means both rows are laid out, and the
		// tag equal to the URL means the first row's image is bound to its download.
		TestSupport.waitFor(() -> list.getChildCount() > 2 && image(list, 1).getTag() == rows.get(0).imageContent, 10000);
		View found = list.getChildAt(1);
		View missing = list.getChildAt(2);
		// The same rows again while the images download: the list binds them to the same views.
		adapter.setItemCursor(new ArrayList<NZTableViewActivity.RowTemplateData>(rows));
		// Runs half a second of main-looper work so the rebind happens while the server still
		// holds both replies.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertSame(found, list.getChildAt(1));
		assertSame(missing, list.getChildAt(2));
		answer.countDown();

		// The spinner ending in the view captured before the rebind shows the download result
		// reached the row that was rebound meanwhile.
		TestSupport.waitFor(() -> found.findViewById(R.id.image_progress).getVisibility() == View.GONE, 10000);
		assertNotNull(image(list, 1).getDrawable());
		// A failed image ends its spinner, and the row's next bind tries it again.
		TestSupport.waitFor(() -> missing.findViewById(R.id.image_progress).getVisibility() == View.GONE, 10000);
		assertNull(image(list, 2).getTag());
		// stop(0) shuts the server down at once, without waiting for open exchanges.
		server.stop(0);
	}
}
