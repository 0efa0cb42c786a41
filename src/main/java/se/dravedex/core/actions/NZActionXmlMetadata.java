/*
 * Holds one parsed action, with only the id text that NZActionXmlMetadataGroupBuilder sets and
 * then uses as the action's map key.
 */
package se.dravedex.core.actions;

import se.dravedex.core.builders.NZXmlMetadata;

public class NZActionXmlMetadata extends NZXmlMetadata
{
	private String m_actionId;
	
	public String getActionId()
	{
		return m_actionId;
	}
	
	void setActionId(String actionId)
	{
		m_actionId = actionId;
	}
	
	@Override
	public String getID()
	{
		return "action";
	}
}
