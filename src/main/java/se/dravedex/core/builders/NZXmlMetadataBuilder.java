/*
 * Contract for a builder of one metadata item: it wires SAX listeners on a parent element and
 * exposes the item they fill.
 */
package se.dravedex.core.builders;

import android.sax.Element;

/**
 * Fills one metadata object from the listeners it registers on an element.
 */
public abstract class NZXmlMetadataBuilder
{
	public abstract NZXmlMetadata getMetadata();
	
	/**
	 * Swaps in a fresh metadata object, so that the next item does not overwrite the last one.
	 */
	public abstract void prepareMetadataForNextItem();
	
	public abstract void configureParentElementForNode(Element parentElement, String parentNode);
}
