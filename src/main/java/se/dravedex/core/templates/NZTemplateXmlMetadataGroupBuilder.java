/*
 * Turns each "template" child of the configured parent element into an NZTemplateXmlMetadata and
 * collects them in a map keyed by template id. configureParentElementForNode registers one text
 * listener per value node name and an end listener on the template element. All of them share the
 * m_metadata field: the text listeners write into it, and the end listener files it in the map and
 * starts a fresh one. Configuration must happen before the parse runs, since the listeners fire
 * during it.
 */
package se.dravedex.core.templates;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;

import java.net.MalformedURLException;
import java.util.HashMap;

import se.dravedex.core.builders.NZXmlMetadata;
import se.dravedex.core.builders.NZXmlMetadataGroupBuilder;

/**
 * Collects the templates, keyed by id_template. The map exists from construction, as
 * NZAppBuilder takes it before configuring.
 */
public class NZTemplateXmlMetadataGroupBuilder extends NZXmlMetadataGroupBuilder
{
	public static final String kTemplateNode = "template";
	
	/**
	 * Each name here gets a listener that passes its name and text to setValueForNode; child nodes
	 * not listed are not read.
	 */
	public static final String[] kValueNodes = {
		"id_template",
		"nav_tint", "nav_textcolor", "nav_textshadowcolor", "nav_bgimage", "nav_bgrepeat", "nav_bgalign",
		"table_bgcolor", "table_bgimage", "table_style", "table_align", "table_margintop", "table_marginbottom",
		"table_rowcontent", "table_rowsubcontent", "table_rowimagecontent",
		"table_rowbgcolor", "table_rowbgcolorsel", "table_rowtextcolor", "table_rowtextcolorsel",
		"table_rowsubcolor", "table_rowsubcolorsel", "table_rowcornerradius", "table_rowheight",
		"table_rowimagewidth", "table_rowimageheight", "table_rowimgmaxwidth", "table_rowimgmaxheight",
		"table_rowaccessory" };
	
	private HashMap<String, NZXmlMetadata> m_metadataGroup = new HashMap<String, NZXmlMetadata>();
	/**
	 * The template being parsed; replaced when it ends, as the listeners write into this field.
	 */
	private NZTemplateXmlMetadata m_metadata = new NZTemplateXmlMetadata();
	
	@Override
	public HashMap<String, NZXmlMetadata> getMetadataGroup()
	{
		return m_metadataGroup;
	}
	
	@Override
	public void configureParentElementForNode(Element parentElement, String parentNode)
	{
		final Element templateElement = parentElement.getChild(kTemplateNode);
		
		for(final String node : kValueNodes)
		{
			// The loop variable is final, so each listener keeps its own node name and passes it
			// with the body.
			templateElement.getChild(node).setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
				{
					try
					{
						m_metadata.setValueForNode(node, body);
					}
					catch(MalformedURLException e)
					{
						// A listener cannot throw checked exceptions: a malformed URL aborts the parse.
						throw new RuntimeException(e);
					}
				}
			});
		}
		
		templateElement.setEndElementListener(new EndElementListener()
		{
			public void end()
			{
				// A later template with the same id replaces the earlier one in the map.
				m_metadataGroup.put(m_metadata.getTemplateId(), m_metadata);
				// Without a fresh object, the next template's values would be written into the one
				// already stored in the map.
				m_metadata = new NZTemplateXmlMetadata();
			}
		});
	}
}
