/*
 * Plain holder, filled by NZDataXmlMetadataGroupBuilder through its package-private setters and
 * read by NZDataCenter when a data set is run.
 */
package se.dravedex.core.data;

import se.dravedex.core.builders.NZXmlMetadata;

/**
 * One data set: its id and the query (with {key} placeholders) that NZDataCenter runs.
 */
public class NZDataXmlMetadata extends NZXmlMetadata
{
	private String m_dataId;
	private String m_query;
	
	public String getDataId()
	{
		return m_dataId;
	}
	
	void setDataId(String dataId)
	{
		m_dataId = dataId;
	}
	
	public String getQuery()
	{
		return m_query;
	}
	
	void setQuery(String query)
	{
		m_query = query;
	}
	
	@Override
	public String getID()
	{
		return "data";
	}
}
