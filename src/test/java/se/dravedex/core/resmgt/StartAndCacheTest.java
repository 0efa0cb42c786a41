/*
 * Covers the app's start and its resource cache. start() runs NZInitializerActivity until it has
 * recorded the start of NZParentActivity and shown its splash. The definition comes either from
 * the definition URL or from the bundled asset, chosen by a static flag that tearDown resets.
 * Other tests check that a definition URL with no answer finishes the activity, and that a cached
 * resource is still served after its server is gone, while cache files not read in the new run are
 * cleaned away.
 */
package se.dravedex.core.resmgt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import se.dravedex.core.builders.NZAppBuilder;
import se.dravedex.core.resmgt.listeners.NZResourceDownloadListener;
import se.dravedex.hif.NZInitializerActivity;
import se.dravedex.hif.NZParentActivity;
import se.dravedex.hif.R;
import se.dravedex.hif.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class StartAndCacheTest
{
	@After
	public void tearDown()
	{
		// XML_USES_ASSET is static and outlives the test, so it is reset for the tests that
		// follow.
		NZInitializerActivity.XML_USES_ASSET = false;
	}

	/** Starts the app up to the recorded start of NZParentActivity, the splash showing splash.png. */
	private NZInitializerActivity start() throws Exception
	{
		TestSupport.startContentServer();
		NZInitializerActivity activity = Robolectric.buildActivity(NZInitializerActivity.class).setup().get();
		View splash = activity.findViewById(R.id.splash);
		// Waits up to 20 s for both the recorded start and the splash background.
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null
				&& splash.getBackground() != null, 20000);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// A full start produces request code 100 and a splash bitmap 240 pixels wide.
		assertEquals(100, started.requestCode);
		assertEquals(NZParentActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(240, ((BitmapDrawable)splash.getBackground()).getBitmap().getWidth());
		return activity;
	}

	@Test
	public void startsFromDefinitionUrl() throws Exception
	{
		start();
	}

	@Test
	public void startsFromAsset() throws Exception
	{
		NZInitializerActivity.XML_USES_ASSET = true;
		start();
	}

	@Test
	public void unansweredDefinitionUrlFinishes() throws Exception
	{
		NZInitializerActivity activity = start();
		// A second builder, pointed at localhost port 1 and reporting errors to the activity; when
		// its build fails, the activity finishes and getInstance() returns null.
		NZAppBuilder builder = new NZAppBuilder("http://localhost:1/dravedex.xml");
		builder.setErrorOnBuildListener(activity);
		builder.start();
		TestSupport.waitFor(() -> activity.isFinishing(), 10000);
		assertNull(NZInitializerActivity.getInstance());
	}

	private static ByteBuffer download(URL url) throws Exception
	{
		// Holds the single outcome, either the buffer on success or the exception on failure. poll
		// returns null after 10 s, and a queued exception makes the cast throw.
		BlockingQueue<Object> result = new ArrayBlockingQueue<Object>(1);
		NZResourceDownloadManager.manager().enqueueDownload(url, new NZResourceDownloadListener()
		{
			public void onDownloadFinish(URL resourceURL, ByteBuffer resource) { result.add(resource); }

			public void onDownloadFailure(Exception exception) { result.add(exception); }
		});
		return (ByteBuffer)result.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void servesFromCacheWithoutServerAndCleansUntouchedFiles() throws Exception
	{
		// Port 0 lets the system choose a free port; every request to /r gets the three bytes 1,
		// 2, 3.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/r", exchange -> {
			exchange.sendResponseHeaders(200, 3);
			exchange.getResponseBody().write(new byte[] {1, 2, 3});
			exchange.close();
		});
		server.start();
		URL url = new URL("http://localhost:" + server.getAddress().getPort() + "/r");
		Context context = RuntimeEnvironment.getApplication();
		// Creates a new cache for the context, as at app start; the first download fills it from
		// the server, which is then stopped.
		NZResourceCache.cache(context);
		download(url);
		server.stop(0);

		// The next run: a file it does not touch goes, the one it reads stays.
		File stale = new File(context.getCacheDir(), "resources/stale");
		// A file in the resources folder that this run never reads.
		assertTrue(stale.createNewFile());
		NZResourceCache.cache(context);
		// With the server stopped, the three bytes can only come from the cache: limit 3, and the
		// third byte is 3.
		ByteBuffer resource = download(url);
		assertEquals(3, resource.limit());
		assertEquals(3, resource.array()[2]);
		// Cleaning removes the untouched stale file and keeps the one that was read, leaving a
		// single entry.
		NZResourceCache.cache().cleanPersistentCache();
		assertFalse(stale.exists());
		assertEquals(1, stale.getParentFile().list().length);
	}
}
