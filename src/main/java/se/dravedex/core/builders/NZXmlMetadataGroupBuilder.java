/*
 * Contract shared by the group builders: configureParentElementForNode wires the listeners, and
 * getMetadataGroup gives the map they filled.
 */
package se.dravedex.core.builders;

import android.sax.Element;

import java.util.HashMap;

/**
 * Collects the items of one group element, keyed by their ids.
 */
public abstract class NZXmlMetadataGroupBuilder
{
	public abstract HashMap<String, NZXmlMetadata> getMetadataGroup();
	
	public abstract void configureParentElementForNode(Element parentElement, String parentNode);
}
