/*
 * Attaches a single NZTableViewXmlMetadataBuilder to the "tableview" child of the views element,
 * then adds an end listener that collects each finished table view into a map by view id. The
 * child builder registers its field listeners first, and this class handles the end of each table
 * view. The map is created in configureParentElementForNode, so getMetadataGroup returns null
 * until that has run.
 */
package se.dravedex.hif.views;

import android.sax.Element;
import android.sax.EndElementListener;

import java.util.HashMap;

import se.dravedex.core.builders.NZXmlMetadata;
import se.dravedex.core.builders.NZXmlMetadataGroupBuilder;
import se.dravedex.hif.views.tableview.NZTableViewXmlMetadataBuilder;

/**
 * Collects the views (table views) keyed by id_view.
 */
public class NZViewXmlMetadataGroupBuilder extends NZXmlMetadataGroupBuilder {

    public final static String kTableViewNode = "tableview";

    private HashMap<String, NZXmlMetadata> m_metadataGroup;
    private NZTableViewXmlMetadataBuilder m_tableViewBuilder;

    @Override
    public HashMap<String, NZXmlMetadata> getMetadataGroup() {
        return m_metadataGroup;
    }

    @Override
    public void configureParentElementForNode(Element parent, String root_node) {
        // Each configure call starts a new, empty map.
        m_metadataGroup = new HashMap<String, NZXmlMetadata>();

        final Element tableViewElement = parent.getChild(kTableViewNode);

        // One builder serves every table view; it is given a fresh metadata object after each.
        m_tableViewBuilder = new NZTableViewXmlMetadataBuilder();
        m_tableViewBuilder.configureParentElementForNode(tableViewElement, kTableViewNode);
        tableViewElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // The view id is read when the table view ends, so id_view may come anywhere
                // inside the element.
                NZViewXmlMetadata view_metadata = (NZViewXmlMetadata) m_tableViewBuilder.getMetadata();
                // A later table view with the same id replaces the earlier one.
                m_metadataGroup.put(view_metadata.getViewId(), view_metadata);
                // Without this reset the next table view's listeners would write into the object
                // just stored.
                m_tableViewBuilder.prepareMetadataForNextItem();
            }
        });
    }
}
