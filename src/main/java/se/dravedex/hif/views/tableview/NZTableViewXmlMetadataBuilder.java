/*
 * Fills an NZTableViewXmlMetadata from a "tableview" element by registering android.sax text
 * listeners on its fields and on rows/row children. Every listener reads the m_metadata or
 * m_currentRow field when it fires, not when it was created. Because of that, replacing those
 * fields redirects all later writes to the new objects. A row's end listener adds the finished row
 * and starts a new one. The group builder calls getMetadata when a table view ends and then
 * prepareMetadataForNextItem, so one builder serves every table view in the document. Values are
 * written in document order, and a field that appears twice keeps its last text.
 */
package se.dravedex.hif.views.tableview;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;

import java.net.MalformedURLException;

import se.dravedex.core.builders.NZXmlMetadata;
import se.dravedex.core.builders.NZXmlMetadataBuilder;

/**
 * Fills an NZTableViewXmlMetadata, with its rows, from a "tableview" element.
 */
public class NZTableViewXmlMetadataBuilder extends NZXmlMetadataBuilder
{
    public static final String kViewIdNode = "id_view";
    /**
     * The same name as kRowTitleNode; android.sax matches by path, so a title directly under
     * tableview and one under rows/row are separate elements.
     */
    public static final String kTitleNode = "title";
    public static final String kTemplateIdNode = "id_template";
    public static final String kDataIdNode = "id_data";
    /**
     * Also shared with kRowTargetNode; the view's target and a row's target are told apart by
     * their parent.
     */
    public static final String kTargetNode = "target";
    public static final String kRowsNode = "rows";
    public static final String kRowNode = "row";
    public static final String kRowImageNode = "image";
    public static final String kRowTitleNode = "title";
    public static final String kRowDescriptionNode = "description";
    public static final String kRowTargetNode = "target";
    
    /**
     * Replaced only by prepareMetadataForNextItem; callers must take getMetadata before calling
     * it.
     */
    private NZTableViewXmlMetadata  m_metadata = new NZTableViewXmlMetadata();
    /**
     * The row being parsed; replaced when it ends.
     */
    private NZTableViewRowXmlMetadata  m_currentRow = new NZTableViewRowXmlMetadata();
    
    @Override
    public NZXmlMetadata getMetadata()
    {
        return m_metadata;
    }
    
    @Override
    public void prepareMetadataForNextItem()
    {
        // m_currentRow is not reset here; it is replaced only when a row ends.
        m_metadata = new NZTableViewXmlMetadata();
    }
    
    @Override
    public void configureParentElementForNode(final Element  parent, final String  parentNode)
    {
        parent.getChild(kViewIdNode).setEndTextElementListener(new EndTextElementListener()
        {
            public void end(final String  body)
            {
                m_metadata.setViewId(body);
            }
        });
        parent.getChild(kTitleNode).setEndTextElementListener(new EndTextElementListener()
        {
            public void end(final String  body)
            {
                m_metadata.setTitle(body);
            }
        });
        parent.getChild(kTemplateIdNode).setEndTextElementListener(new EndTextElementListener()
        {
            public void end(final String  body)
            {
                m_metadata.setTemplateId(body);
            }
        });
        parent.getChild(kDataIdNode).setEndTextElementListener(new EndTextElementListener()
        {
            public void end(final String  body)
            {
                m_metadata.setDataId(body);
            }
        });
        parent.getChild(kTargetNode).setEndTextElementListener(new EndTextElementListener()
        {
            public void end(final String  body)
            {
                m_metadata.setTarget(body);
            }
        });
        
        // Only row elements directly inside rows are read; rows placed anywhere else get no
        // listeners.
        final Element  rowElement = parent.getChild(kRowsNode).getChild(kRowNode);
        rowElement.getChild(kRowImageNode).setEndTextElementListener(new EndTextElementListener()
        {
            public void end(final String  body)
            {
                try
                {
                    // setImageURL can throw MalformedURLException, so the image text is parsed as
                    // a URL here.
                    m_currentRow.setImageURL(body);
                }
                catch (MalformedURLException e)
                {
                    // A listener cannot throw checked exceptions: a malformed URL aborts the parse.
                    throw new RuntimeException(e);
                }
            }
        });
        rowElement.getChild(kRowTitleNode).setEndTextElementListener(new EndTextElementListener()
        {
            public void end(final String  body)
            {
                m_currentRow.setTitle(body);
            }
        });
        rowElement.getChild(kRowDescriptionNode).setEndTextElementListener(new EndTextElementListener()
        {
            public void end(final String  body)
            {
                m_currentRow.setDescription(body);
            }
        });
        rowElement.getChild(kRowTargetNode).setEndTextElementListener(new EndTextElementListener()
        {
            public void end(final String  body)
            {
                m_currentRow.setTarget(body);
            }
        });
        rowElement.setEndElementListener(new EndElementListener()
        {
            public void end()
            {
                // addRow also copies the row's essential resources onto the view metadata.
                m_metadata.addRow(m_currentRow);
                // A fresh row keeps the next row's values out of the one just added.
                m_currentRow = new NZTableViewRowXmlMetadata();
            }
        });
    }
}
