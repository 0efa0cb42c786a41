/*
 * Builds an android.sax element tree under the "dravedex" root and lets the delegate attach
 * listeners to each of the seven top-level sections. It then runs a namespace-aware SAX parse over
 * the stream, which fires those listeners, and finally notifies the delegate. Every
 * configureElementForNode call finishes before any parsing starts.
 */
package se.dravedex.core.xml;

import android.sax.RootElement;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Parses the app definition (root "dravedex"). The delegate configures each top-level element
 * before the parse and is told when the parse has finished.
 */
public class NZXmlParser
{
	public static final String kRootNode = "dravedex";
	
	private InputStream m_stream;
	private NZXmlParserDelegate m_delegate;
	
	public NZXmlParser(InputStream stream, NZXmlParserDelegate delegate)
	{
		m_stream = stream;
		m_delegate = delegate;
	}
	
	/**
	 * IOException, SAXException and ParserConfigurationException propagate to the caller, as do
	 * RuntimeExceptions thrown by listeners; the stream is not closed here.
	 */
	public void startParsing() throws IOException, SAXException, ParserConfigurationException
	{
		RootElement root = new RootElement(kRootNode);
		
		// The names are passed as literals: the delegate compares them with ==.
		m_delegate.configureElementForNode(root.getChild("main"), "main");
		m_delegate.configureElementForNode(root.getChild("tabbar"), "tabbar");
		m_delegate.configureElementForNode(root.getChild("data"), "data");
		m_delegate.configureElementForNode(root.getChild("templates"), "templates");
		m_delegate.configureElementForNode(root.getChild("views"), "views");
		m_delegate.configureElementForNode(root.getChild("modules"), "modules");
		m_delegate.configureElementForNode(root.getChild("actions"), "actions");
		
		// A plain SAX reader drives the root's handler (android.util.Xml.parse needs native
		// code). android.sax matches on namespace URI and local name, hence namespace awareness.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(root.getContentHandler());
		reader.parse(new InputSource(m_stream));
		
		// Reached only when the parse returns normally, so a thrown exception means the delegate
		// never hears of completion.
		m_delegate.parsingCompleted();
	}
}
