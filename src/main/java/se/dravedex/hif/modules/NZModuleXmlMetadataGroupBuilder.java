/*
 * Registers the module builder's listeners on each module element under the given parent. When a
 * module element ends, it files the finished metadata in a map keyed by its module ID, then asks
 * the builder for a fresh object for the next module.
 */
package se.dravedex.hif.modules;

import android.sax.Element;
import android.sax.EndElementListener;

import java.util.HashMap;

import se.dravedex.core.builders.NZXmlMetadata;
import se.dravedex.core.builders.NZXmlMetadataGroupBuilder;

/**
 * NZModuleXmlMetadataGroupBuilder assists the parsing process by collecting the parsed module
 * metadata, keyed by module ID.
 *
 */
public class NZModuleXmlMetadataGroupBuilder extends NZXmlMetadataGroupBuilder {

    public final static String kModuleNode = "module";

    private HashMap<String, NZXmlMetadata> m_metadataGroup;
    private NZModuleXmlMetadataBuilder m_moduleBuilder;

    @Override
    public HashMap<String, NZXmlMetadata> getMetadataGroup() {
        return m_metadataGroup;
    }

    @Override
    public void configureParentElementForNode(Element parent, String root_node) {
        m_metadataGroup = new HashMap<String, NZXmlMetadata>();

        final Element moduleElement = parent.getChild(kModuleNode);

        m_moduleBuilder = new NZModuleXmlMetadataBuilder();
        m_moduleBuilder.configureParentElementForNode(moduleElement, kModuleNode);
        moduleElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                NZModuleXmlMetadata module_metadata = (NZModuleXmlMetadata) m_moduleBuilder.getMetadata();
                // A later module with the same ID replaces the earlier one in the map.
                m_metadataGroup.put(module_metadata.getModuleId(), module_metadata);
                // Must follow the put, so that the stored object is left alone while later text
                // goes to the new one.
                m_moduleBuilder.prepareMetadataForNextItem();
            }
        });
    }
}
