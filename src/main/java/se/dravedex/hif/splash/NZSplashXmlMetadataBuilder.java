/*
 * Configures the parser to read the text of a splash element into one NZSplashXmlMetadata, which
 * is created in the constructor and kept for the builder's whole life.
 */
package se.dravedex.hif.splash;

import android.sax.Element;
import android.sax.EndTextElementListener;

import java.net.MalformedURLException;

import se.dravedex.core.builders.NZXmlMetadata;
import se.dravedex.core.builders.NZXmlMetadataBuilder;
import se.dravedex.utils.NZUtils;

/**
 * NZSplashXmlMetadataBuilder configures the parser to read the splash URL into an
 * NZSplashXmlMetadata object.
 *
 */
public class NZSplashXmlMetadataBuilder extends NZXmlMetadataBuilder {

    public static final String kNZSplashNode = "splash";

    public NZSplashXmlMetadata m_splashXmlMetadata;

    public NZSplashXmlMetadataBuilder() {
        m_splashXmlMetadata = new NZSplashXmlMetadata();
    }

    @Override
    public NZXmlMetadata getMetadata() {
        return m_splashXmlMetadata;
    }

    /**
     * Nothing to reset, because one splash object is kept; a second splash element would overwrite
     * its URL.
     */
    @Override
    public void prepareMetadataForNextItem() {

    }

    @Override
    public void configureParentElementForNode(Element parent, String root_node) {
        NZUtils.log("Configuring parser for the splash...");

        final Element splashElement = parent.getChild(kNZSplashNode);
        splashElement.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    // Parses the text as a URL and registers it as an essential resource. A
                    // malformed value is rethrown unchecked, so it leaves the listener and the
                    // parse, and the log line below is skipped.
                    m_splashXmlMetadata.setSplashURL(body);
                    NZUtils.log(String.format("Splash @ URL '%s' parsed.", m_splashXmlMetadata.getSplashURL().toString()));
                } catch (MalformedURLException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
