/*
 * A singleton with a pool of four threads runs both kinds of task. Resource tasks report to their
 * listener on the worker thread. Data tasks share a pending counter and the m_isParsingDone flag.
 * Each task decrements the counter when it ends, and the successful task that brings the counter
 * to zero after setParsingDone turns its broadcast into NZFullInternalDataReady. Every other task
 * broadcasts NZPartialInternalDataReady, or NZInternalDataDownloadFailed on any exception.
 */
package se.dravedex.core.resmgt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import se.dravedex.core.broadcast.NZBroadcastCenter;
import se.dravedex.core.data.NZDataCenter;
import se.dravedex.core.data.NZDataParser;
import se.dravedex.core.resmgt.listeners.NZResourceDownloadListener;

/**
 * Downloads resources and data files on worker threads. Resources are answered from
 * NZResourceCache when it has them, else downloaded and stored there. Data files are parsed into
 * NZDataCenter, after which one of the data broadcasts goes out on NZBroadcastCenter.
 */
public class NZResourceDownloadManager 
{
	private static NZResourceDownloadManager sm_manager;
	
	private ExecutorService m_executorService;
	/**
	 * Counts data tasks that are enqueued but not yet finished. It is incremented on the caller's
	 * thread before queuing, so it cannot reach zero while a task is still waiting to start.
	 */
	private AtomicInteger m_pendingDataDownloads;
	private volatile boolean m_isParsingDone;
	
	public static synchronized NZResourceDownloadManager manager()
	{
		if(sm_manager == null)
			sm_manager = new NZResourceDownloadManager();
		return sm_manager;
	}
	
	/**
	 * Stops the worker threads; queued downloads are dropped.
	 */
	public static synchronized void close()
	{
		if(sm_manager != null)
		{
			sm_manager.m_executorService.shutdownNow();
			sm_manager = null;
		}
	}
	
	private NZResourceDownloadManager()
	{
		m_executorService = Executors.newFixedThreadPool(4);
		m_pendingDataDownloads = new AtomicInteger();
	}
	
	public void enqueueDownload(final URL resourceURL, final NZResourceDownloadListener listener)
	{
		m_executorService.execute(new Runnable() 
		{
			public void run() 
			{
				ByteBuffer resource;
				try
				{
					// Any exception, from the cache or the network, goes to onDownloadFailure, and
					// onDownloadFinish is then not called.
					resource = getResource(resourceURL);
				}
				catch(Exception e)
				{
					listener.onDownloadFailure(e);
					return;
				}
				listener.onDownloadFinish(resourceURL, resource);
			}
		});
	}
	
	private ByteBuffer getResource(URL resourceURL) throws IOException
	{
		NZResourceCache cache = NZResourceCache.cache();
		try
		{
			// The cache throws IOException when the resource is in neither layer, and that leads
			// to a download.
			return cache.getResource(resourceURL);
		}
		catch(IOException e)
		{
			// Not cached yet
		}
		
		InputStream stream = resourceURL.openConnection().getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try
		{
			byte[] buffer = new byte[8192];
			// Copies up to 8 KB per read until read returns -1 at the end of the stream.
			for(int count; (count = stream.read(buffer)) != -1; )
				bytes.write(buffer, 0, count);
		}
		finally
		{
			stream.close();
		}
		byte[] resource = bytes.toByteArray();
		// Stored in both cache layers before it is returned, so the next request for this URL is
		// served from the cache.
		cache.storeResource(resourceURL, resource);
		return ByteBuffer.wrap(resource);
	}
	
	public void enqueueDataDownload(final URL dataURL, final NZDataParser parser)
	{
		m_pendingDataDownloads.incrementAndGet();
		m_executorService.execute(new Runnable() 
		{
			public void run() 
			{
				String broadcast;
				try
				{
					InputStream stream = dataURL.openConnection().getInputStream();
					try
					{
						NZDataCenter.dataCenter().storeData(stream, parser);
					}
					finally
					{
						stream.close();
					}
					broadcast = "NZPartialInternalDataReady";
				}
				catch(Exception e)
				{
					e.printStackTrace();
					broadcast = "NZInternalDataDownloadFailed";
				}
				
				// For example, with three downloads and parsing done, the first two to finish
				// broadcast Partial, and the one that takes the count from 1 to 0 broadcasts Full.
				// If that last one fails, it broadcasts the failure instead.
				if(m_pendingDataDownloads.decrementAndGet() == 0 && m_isParsingDone
						&& broadcast == "NZPartialInternalDataReady")
					broadcast = "NZFullInternalDataReady";
				NZBroadcastCenter.defaultCenter().broadcast(broadcast, NZResourceDownloadManager.this);
			}
		});
	}
	
	/**
	 * Called once the app definition is parsed: the last data download then broadcasts
	 * NZFullInternalDataReady.
	 */
	public void setParsingDone()
	{
		m_isParsingDone = true;
	}
}
