/*
 * Told once every download of a barrier has finished or failed.
 */
package se.dravedex.core.resmgt.listeners;

public interface NZResourceDownloadBarrierListener 
{
	public void barrierReached(NZResourceDownloadBarrier barrier);
}
