/*
 * Wires SAX listeners on the data group element for two kinds of child: source and dataset. The
 * text listeners of a source stash its url, type and prefix in fields, and its end listener files
 * them into the two URL maps and then clears the fields. A dataset's children fill the current
 * NZDataXmlMetadata, which its end listener files by id and then replaces. Each
 * configureParentElementForNode call makes the maps anew, and they are only complete once the
 * parse has ended.
 */
package se.dravedex.core.data;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import se.dravedex.core.builders.NZXmlMetadata;
import se.dravedex.core.builders.NZXmlMetadataGroupBuilder;

/**
 * Collects the data sets (keyed by id_data) and the data sources: URL to type ("sql" or "xml"),
 * and URL to the table prefix of an XML source.
 */
public class NZDataXmlMetadataGroupBuilder extends NZXmlMetadataGroupBuilder
{
	public static final String kSourceNode = "source";
	public static final String kSourceURLNode = "url";
	public static final String kSourceTypeNode = "type";
	public static final String kSourcePrefixNode = "prefix";
	public static final String kDataSetNode = "dataset";
	public static final String kDataIdNode = "id_data";
	public static final String kQueryNode = "query";
	
	private HashMap<String, NZXmlMetadata> m_metadataGroup;
	/**
	 * One entry per source element; a repeated URL keeps the type of the last source with that
	 * URL.
	 */
	private HashMap<URL, String> m_dataURLList;
	/**
	 * Only sources that have a prefix element get an entry here.
	 */
	private HashMap<URL, String> m_xmlDataDBPrefix;
	
	private NZDataXmlMetadata m_metadata;
	/**
	 * The source being parsed; cleared when it ends.
	 */
	private URL m_sourceURL;
	private String m_sourceType;
	private String m_sourcePrefix;
	
	@Override
	public HashMap<String, NZXmlMetadata> getMetadataGroup()
	{
		return m_metadataGroup;
	}
	
	public HashMap<URL, String> getDataURLList()
	{
		return m_dataURLList;
	}
	
	public HashMap<URL, String> getXmlDataDBPrefix()
	{
		return m_xmlDataDBPrefix;
	}
	
	@Override
	public void configureParentElementForNode(Element parentElement, String parentNode)
	{
		// Made here rather than at construction, so each configuration starts from empty maps.
		m_metadataGroup = new HashMap<String, NZXmlMetadata>();
		m_dataURLList = new HashMap<URL, String>();
		m_xmlDataDBPrefix = new HashMap<URL, String>();
		m_metadata = new NZDataXmlMetadata();
		
		/** source */
		final Element sourceElement = parentElement.getChild(kSourceNode);
		sourceElement.getChild(kSourceURLNode).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body)
			{
				try
				{
					m_sourceURL = new URL(body);
				}
				catch(MalformedURLException e)
				{
					// A listener cannot throw checked exceptions: a malformed URL aborts the parse.
					throw new RuntimeException(e);
				}
			}
		});
		sourceElement.getChild(kSourceTypeNode).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body)
			{
				m_sourceType = body;
			}
		});
		sourceElement.getChild(kSourcePrefixNode).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body)
			{
				m_sourcePrefix = body;
			}
		});
		sourceElement.setEndElementListener(new EndElementListener()
		{
			public void end()
			{
				// A source without a url is filed under a null key, and a source without a type
				// maps to null.
				m_dataURLList.put(m_sourceURL, m_sourceType);
				if(m_sourcePrefix != null)
					m_xmlDataDBPrefix.put(m_sourceURL, m_sourcePrefix);
				// The fields outlive a single source, so they must be cleared. Without this, a
				// prefix would carry over to a later source that has none and be filed under that
				// source's URL.
				m_sourceURL = null;
				m_sourceType = null;
				m_sourcePrefix = null;
			}
		});
		
		/** dataset */
		final Element dataSetElement = parentElement.getChild(kDataSetNode);
		dataSetElement.getChild(kDataIdNode).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body)
			{
				m_metadata.setDataId(body);
			}
		});
		dataSetElement.getChild(kQueryNode).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body)
			{
				m_metadata.setQuery(body);
			}
		});
		dataSetElement.setEndElementListener(new EndElementListener()
		{
			public void end()
			{
				// A repeated id_data replaces the earlier data set, and a data set without id_data
				// is filed under a null key.
				m_metadataGroup.put(m_metadata.getDataId(), m_metadata);
				m_metadata = new NZDataXmlMetadata();
			}
		});
	}
}
