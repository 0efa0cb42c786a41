/*
 * Base of the parsed metadata types: each gives a fixed kind id through getID and may collect URLs
 * of resources it needs.
 */
package se.dravedex.core.builders;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of every parsed item. Essential resources are downloaded before the app is shown.
 */
public abstract class NZXmlMetadata
{
	private List<URL> m_essentialResources;
	
	public abstract String getID();
	
	protected void registerEssentialResource(URL resourceURL)
	{
		// The list is made on first use, so an item without resources keeps it null.
		if(m_essentialResources == null)
			m_essentialResources = new ArrayList<URL>();
		m_essentialResources.add(resourceURL);
	}
	
	/**
	 * Null until a resource is registered.
	 */
	public List<URL> getEssentialResourcesList()
	{
		return m_essentialResources;
	}
}
