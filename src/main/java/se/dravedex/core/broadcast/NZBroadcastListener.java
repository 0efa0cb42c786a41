/*
 * Callback for a named broadcast, given the object that sent it.
 */
package se.dravedex.core.broadcast;

/**
 * Implemented by classes that register on NZBroadcastCenter.
 */
public interface NZBroadcastListener 
{
	public void broadcastReceived(String broadcast, Object broadcaster);
}
