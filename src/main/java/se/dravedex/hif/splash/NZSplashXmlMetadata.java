package se.dravedex.hif.splash;

import java.net.MalformedURLException;
import java.net.URL;

import se.dravedex.core.builders.NZXmlMetadata;

/**
 * NZSplashXmlMetadata encapsulates the data refering to the splash that will be present on the application.
 *
 */
public class NZSplashXmlMetadata extends NZXmlMetadata {

    private URL m_splashURL;

    public NZSplashXmlMetadata() {

    }

    /**
     * This throws MalformedURLException on text that cannot be parsed. Each successful call
     * registers another essential resource.
     */
    void setSplashURL(String splashURL) throws MalformedURLException {
        m_splashURL = new URL(splashURL);
        registerEssentialResource(m_splashURL);
    }
    public URL getSplashURL() {
        return m_splashURL;
    }

    @Override
    public String getID() {
        return "splash";
    }
}
