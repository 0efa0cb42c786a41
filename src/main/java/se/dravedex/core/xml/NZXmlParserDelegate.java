/*
 * Callback contract of NZXmlParser: one configure call per top-level section before the parse,
 * then one completion call after a successful parse.
 */
package se.dravedex.core.xml;

import android.sax.Element;

/**
 * Configures the android.sax elements of the app definition before parsing, and hears when the
 * parse is done.
 */
public interface NZXmlParserDelegate
{
	public void configureElementForNode(Element element, String nodeName);
	
	public void parsingCompleted();
}
