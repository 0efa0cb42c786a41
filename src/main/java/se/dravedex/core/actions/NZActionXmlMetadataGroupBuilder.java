/*
 * Registers SAX listeners that turn each action child of a group element into an
 * NZActionXmlMetadata, keyed by its id_action text. The id listener fills the current object, and
 * the action's end listener files it in the map and starts a fresh one, so a later action never
 * overwrites an earlier one.
 */
package se.dravedex.core.actions;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;

import java.util.HashMap;

import se.dravedex.core.builders.NZXmlMetadata;
import se.dravedex.core.builders.NZXmlMetadataGroupBuilder;

/**
 * Collects the actions, keyed by id_action.
 */
public class NZActionXmlMetadataGroupBuilder extends NZXmlMetadataGroupBuilder
{
	public static final String kActionNode = "action";
	public static final String kActionIdNode = "id_action";
	
	private HashMap<String, NZXmlMetadata> m_metadataGroup;
	private NZActionXmlMetadata m_metadata;
	
	@Override
	public HashMap<String, NZXmlMetadata> getMetadataGroup()
	{
		return m_metadataGroup;
	}
	
	@Override
	public void configureParentElementForNode(Element parentElement, String parentNode)
	{
		// Each call drops the earlier group, so it must run before the parse starts: the listeners
		// write into these fields.
		m_metadataGroup = new HashMap<String, NZXmlMetadata>();
		m_metadata = new NZActionXmlMetadata();
		
		final Element actionElement = parentElement.getChild(kActionNode);
		actionElement.getChild(kActionIdNode).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body)
			{
				m_metadata.setActionId(body);
			}
		});
		actionElement.setEndElementListener(new EndElementListener()
		{
			public void end()
			{
				// A repeated id replaces the earlier action, and an action without id_action is
				// filed under a null key.
				m_metadataGroup.put(m_metadata.getActionId(), m_metadata);
				m_metadata = new NZActionXmlMetadata();
			}
		});
	}
}
