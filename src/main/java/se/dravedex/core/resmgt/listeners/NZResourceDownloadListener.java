/*
 * Callback pair for NZResourceDownloadManager.enqueueDownload. A download task that runs calls
 * exactly one of the two, and calls the failure one when getting the resource throws.
 */
package se.dravedex.core.resmgt.listeners;

import java.net.URL;
import java.nio.ByteBuffer;

/**
 * Told on a worker thread when a resource is in (an array-backed buffer with its data from index 0)
 * or could not be had.
 */
public interface NZResourceDownloadListener 
{
	public void onDownloadFinish(URL resourceURL, ByteBuffer resource);
	
	public void onDownloadFailure(Exception exception);
}
