/*
 * Collects URLs; startDownloads then enqueues all of them on the download manager with the barrier
 * itself as listener. Each success or failure decrements one counter. The answer that brings the
 * counter to zero calls barrierReached, which tells every listener on the worker thread that
 * delivered that answer.
 */
package se.dravedex.core.resmgt.listeners;

import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import se.dravedex.core.resmgt.NZResourceDownloadManager;

/**
 * Downloads a set of resources and tells its listeners once every one of them is in or failed.
 */
public class NZResourceDownloadBarrier implements NZResourceDownloadListener 
{
	private List<NZResourceDownloadBarrierListener> m_listeners = new ArrayList<NZResourceDownloadBarrierListener>();
	private List<URL> m_resources = new ArrayList<URL>();
	private AtomicInteger m_pendingCount = new AtomicInteger();
	
	public void addListener(NZResourceDownloadBarrierListener listener)
	{
		m_listeners.add(listener);
	}
	
	public void addResource(URL resourceURL)
	{
		m_resources.add(resourceURL);
	}
	
	public void startDownloads()
	{
		// The count is set before any download can answer.
		m_pendingCount.set(m_resources.size());
		// With no resources, no answer would ever arrive, so the listeners are told at once on the
		// caller's thread.
		if(m_resources.isEmpty())
			barrierReached();
		
		for(URL resourceURL : m_resources)
		{
			NZResourceDownloadManager.manager().enqueueDownload(resourceURL, this);
		}
	}
	
	public void onDownloadFinish(URL resourceURL, ByteBuffer resource) 
	{
		// Only one thread sees zero, so the listeners are told once per startDownloads.
		if(m_pendingCount.decrementAndGet() == 0)
			barrierReached();
	}
	
	public void onDownloadFailure(Exception exception) 
	{
		exception.printStackTrace();
		// A failure counts like a finish, so a failed download never holds the barrier back.
		onDownloadFinish(null, null);
	}
	
	private void barrierReached()
	{
		for(NZResourceDownloadBarrierListener listener : m_listeners)
		{
			listener.barrierReached(this);
		}
	}
}
