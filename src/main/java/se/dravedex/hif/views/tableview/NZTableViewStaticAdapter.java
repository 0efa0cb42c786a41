/*
 * Converts static row metadata into the table view's RowTemplateData objects and hands that list
 * to the row adapter's setItemCursor. Static rows then go through the same binding path as rows
 * filled from templates.
 */
package se.dravedex.hif.views.tableview;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the rows declared in the view metadata (title as content, description as sub content,
 * the row image), bound as the templated rows are.
 */
public class NZTableViewStaticAdapter extends NZTableViewRowAdapter
{
    private NZTableViewActivity m_activity;
    
    public NZTableViewStaticAdapter(final NZTableViewFactory  factory)
    {
        super(factory);
        // The factory's context is the table view that owns the row data class.
        m_activity = (NZTableViewActivity)factory.m_context;
    }
    
    /**
     * rows must not be null; an empty list gives an empty item list, and the rows' order is kept.
     */
    public void  setItemList(final List<NZTableViewRowXmlMetadata>  rows)
    {
        List<NZTableViewActivity.RowTemplateData> list = new ArrayList<NZTableViewActivity.RowTemplateData>();
        
        for (NZTableViewRowXmlMetadata row : rows)
        {
            // RowTemplateData is an inner class of the activity, so each instance needs that
            // activity as its enclosing object.
            NZTableViewActivity.RowTemplateData data = m_activity.new RowTemplateData();
            data.content = row.getTitle();
            data.subContent = row.getDescription();
            data.imageContent = row.getImageURL();
            list.add(data);
        }
        setItemCursor(list);
    }
}
