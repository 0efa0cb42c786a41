/*
 * Holds the parsed data for one table row: an image URL, a title, a description and a target
 * string, set through package-private setters and read through public getters. setImageURL parses
 * the string and registers the resulting URL as an essential resource of this metadata. A
 * malformed string throws before the field or the registration changes.
 */
package se.dravedex.hif.views.tableview;

import java.net.MalformedURLException;
import java.net.URL;

import se.dravedex.core.builders.NZXmlMetadata;

public class NZTableViewRowXmlMetadata extends NZXmlMetadata
{
    private URL  m_imageURL;
    
    public URL  getImageURL()
    {
        return m_imageURL;
    }
    
    void  setImageURL(final String    imageURLString) throws MalformedURLException
    {
        m_imageURL = new URL(imageURLString);
        registerEssentialResource(m_imageURL);
    }
    
    private String  m_title;
    
    public String  getTitle()
    {
        return m_title;
    }
    
    void  setTitle(final String  title)
    {
        m_title = title; 
    }
    
    private String  m_description;
    
    public String getDescription()
    {
        return m_description;
    }
    
    void  setDescription(final String  desc)
    {
        m_description = desc;
    }
    
    private String  m_target;

    public String  getTarget()
    {
        return m_target;
    }
    
    void  setTarget(final String  target)
    {
        m_target = target;
    }
    
    @Override
    public String getID()
    {
        // Fixed identifier for this metadata type, the same for every instance.
        return "table_view_row";
    }

}
