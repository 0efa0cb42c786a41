/*
 * Keeps one shared registry that maps broadcast names to sets of listeners and delivers each
 * broadcast asynchronously. registerListener creates a listener set the first time a name is used.
 * broadcast copies that set and submits one task per listener to a pool of five threads, so
 * callbacks run off the caller's thread and in no fixed order. close shuts the pool down and drops
 * the shared instance, so the next defaultCenter call builds a new center.
 */
package se.dravedex.core.broadcast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * Classe responsable d'enregistrer des intérets pour la notification de broadcasts, ainsi que d'émettre les broadcasts
 * a toutes les classes ayant manifester un intéret.
 * 
 * Exemple d'utilisation:
 * 
 * NZBroadcastCenter.defaultCenter().registerListener("SLIDE_TABLE_VIEW", this);
 * 
 * ou 
 * 
 * NZBroadcastCenter.defaultCenter().unregisterListener("SLIDE_TABLE_VIEW", this);
 * 
 * ...et pour l'émission
 *  
 * NZBroadcastCenter.defaultCenter().broadcast("SLIDE_TABLE_VIEW", this);
 *
 */

public class NZBroadcastCenter 
{
	/**
	 * Created lazily by defaultCenter and reset to null by close.
	 */
	private static NZBroadcastCenter sm_broadcastCenter;
	
	/**
	 * Copy-on-write sets keep a listener registered twice only once and allow changes while a set
	 * is being iterated.
	 */
	private Map<String, Set<NZBroadcastListener>> m_listeners;
	
	private ExecutorService m_broadcastExecutorService;	
	
	public static synchronized NZBroadcastCenter defaultCenter()
	{
		if(NZBroadcastCenter.sm_broadcastCenter == null)
			NZBroadcastCenter.sm_broadcastCenter = new NZBroadcastCenter();
		return NZBroadcastCenter.sm_broadcastCenter;
	}
	
	
	private NZBroadcastCenter()
	{
		// Initialisation de la liste des listeurs
		m_listeners = new ConcurrentHashMap<String, Set<NZBroadcastListener>>();
		// At most five listener callbacks run at once, and further tasks wait in the pool's queue.
		m_broadcastExecutorService = Executors.newFixedThreadPool(5);
	}
	
	/**
	 * Synchronized so that two first registrations for the same name cannot each create a set,
	 * with one put replacing the other.
	 */
	public synchronized void registerListener(String broadcast, NZBroadcastListener listener)
	{
		if(m_listeners.containsKey(broadcast))
		{
			final Set<NZBroadcastListener> listenerSetForKey =  m_listeners.get(broadcast);
			listenerSetForKey.add(listener);
		}
		else
		{
			final Set<NZBroadcastListener> listenerSetForKey = new CopyOnWriteArraySet<NZBroadcastListener>();
			listenerSetForKey.add(listener);
			m_listeners.put(broadcast, listenerSetForKey);
		}
	}
	
	public void unregisterListener(String broadcast, NZBroadcastListener listener)
	{
		if(m_listeners.containsKey(broadcast))
		{
			final Set<NZBroadcastListener> listenerSetForKey = m_listeners.get(broadcast);
			listenerSetForKey.remove(listener);
		}
	}
	
	public void broadcast(final String broadcast, final Object broadcaster)
	{
		boolean doesKeyExist = m_listeners.containsKey(broadcast);
		
		// On parcourt une copie de la liste. 
		if(doesKeyExist)
		{
			final List<NZBroadcastListener> listenerListForKey = new ArrayList<NZBroadcastListener>(m_listeners.get(broadcast));
			for(final NZBroadcastListener listener : listenerListForKey)
			{
				// Each listener gets its own task, so an exception thrown by one listener stays in
				// its Future and does not stop delivery to the others.
				m_broadcastExecutorService.submit(new Runnable() 
				{
					public void run() 
					{
						listener.broadcastReceived(broadcast, broadcaster);
					}
				});
			}
		}
		
	}
	
	public static void close()
	{
		if(sm_broadcastCenter != null)
		{
			// shutdownNow interrupts running callbacks and discards queued ones.
			sm_broadcastCenter.m_broadcastExecutorService.shutdownNow();
			sm_broadcastCenter.m_broadcastExecutorService = null;
			sm_broadcastCenter.m_listeners = null;
			sm_broadcastCenter = null;
		}
	}

}
