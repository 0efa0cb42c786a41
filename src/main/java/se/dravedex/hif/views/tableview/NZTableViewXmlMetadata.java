/*
 * Metadata of one table view: a data set id and tap target for tables driven by data, plus a list
 * of static rows. The constructor fixes the activity class to NZTableViewActivity. The setters are
 * package-private, so only code in this package fills the object. addRow also registers each row's
 * essential resources on this metadata.
 */
package se.dravedex.hif.views.tableview;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import se.dravedex.hif.views.NZViewXmlMetadata;

/**
 * A table view: rows from the data set id_data (each tap pushes target), or the static rows given.
 */
public class NZTableViewXmlMetadata extends NZViewXmlMetadata
{
    private String  m_dataId;
    private String  m_target;
    private List<NZTableViewRowXmlMetadata>  m_rows = new ArrayList<NZTableViewRowXmlMetadata>();
    
    public NZTableViewXmlMetadata()
    {
        setActivityClass(NZTableViewActivity.class);
    }
    
    public String  getDataId()
    {
        return m_dataId;
    }
    
    void  setDataId(final String  dataId)
    {
        m_dataId = dataId;
    }
    
    public String  getTarget()
    {
        return m_target;
    }
    
    void  setTarget(final String  target)
    {
        m_target = target;
    }
    
    /**
     * The static rows in document order; empty, never null.
     */
    public List<NZTableViewRowXmlMetadata>  getRowXmlMetadataGroup()
    {
        return m_rows;
    }
    
    /**
     * The row's images become the view's essential resources, which NZAppBuilder downloads.
     */
    void  addRow(final NZTableViewRowXmlMetadata  row)
    {
        // Rows are kept in the order added, and duplicates are allowed.
        m_rows.add(row);
        // A row whose essential resources list is null is stored but adds no resources.
        if (row.getEssentialResourcesList() != null)
        {
            for (URL  resourceURL : row.getEssentialResourcesList())
                registerEssentialResource(resourceURL);
        }
    }
    
    @Override
    public String getID()
    {
        // Gives the same type string for every instance; the screen's own id is getViewId.
        return "table_view";
    }
}
