/*
 * Wires Android SAX listeners under one module element so that each child's text lands on the
 * current NZModuleXmlMetadata: the ID, name, title, template ID and target fields, plus repeated
 * key/value setting pairs gathered into a map. Every listener reads the m_metadata and m_settings
 * fields when it fires, not when it was registered, so replacing those objects between modules
 * sends later text to the new objects. The owner must call prepareMetadataForNextItem after each
 * finished module, as the group builder does.
 */
package se.dravedex.hif.modules;

import android.app.Activity;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.dravedex.core.builders.NZXmlMetadata;
import se.dravedex.core.builders.NZXmlMetadataBuilder;
import se.dravedex.utils.NZUtils;

/**
 * NZModuleXmlMetadataBuilder assists the parsing process to correctly instantiate an
 * NZModuleXmlMetadata object upon successful parsing of a module. It also populates all the
 * parsed data from the module onto the NZModuleXmlMetadata object.
 *
 */
public class NZModuleXmlMetadataBuilder extends NZXmlMetadataBuilder {

    /**
     * Element names are looked up as children of the module element, and settings entries nest as
     * settings, then setting, then key and value.
     */
    public static final String kTemplateIdNode = "id_template";
    public static final String kModuleIdNode = "id_module";
    public static final String kModuleTitleNode = "title";
    public static final String kModuleNameNode = "name";
    public static final String kTargetNode = "target";
    public static final String kSettingsNode = "settings";
    public static final String kSettingNode = "setting";
    public static final String kSettingKeyNode = "key";
    public static final String kSettingValNode = "value";

    /**
     * The first %s is the lowercased package segment and the second is the class suffix. For
     * example, a cleaned name of QRReader gives se.dravedex.hif.modules.qrreader.EAModuleQRReader.
     */
    public  static final String kModuleClassFormat = "se.dravedex.hif.modules.%s.EAModule%s";

    /**
     * Key and value of the setting being parsed. The key and value child elements end before their
     * setting element does, so both are filled when the setting's end listener reads them.
     */
    private String m_settingKey;
    private String m_settingValue;
    private NZModuleXmlMetadata m_metadata;
    /**
     * Settings collected for the current module. A value is a String, or a List of Strings once a
     * key repeats.
     */
    private Map<String, Object> m_settings;

    public NZModuleXmlMetadataBuilder() {

    }

    @Override
    public NZXmlMetadata getMetadata() {
        return m_metadata;
    }
    @Override
    public void prepareMetadataForNextItem() {
        m_metadata = new NZModuleXmlMetadata();
    }

    @Override
    public void configureParentElementForNode(Element /* module */ parent, String root_node) {

        // Both objects are created here so that text arriving before any
        // prepareMetadataForNextItem call has somewhere to go.
        m_metadata = new NZModuleXmlMetadata();
        m_settings = new HashMap<String, Object>();

        final Element moduleViewElementId = parent.getChild(kModuleIdNode);
        moduleViewElementId.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                m_metadata.setViewId(body);
            }
        });

        final Element moduleViewElementName = parent.getChild(kModuleNameNode);
        moduleViewElementName.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                m_metadata.setModuleName(body);

                // Stays null when no matching class exists or the class is not an Activity,
                // because Class.forName or asSubclass throws and the catch leaves it unset.
                Class<? extends Activity> activity_class = null;
                try {
                    // Characters other than A-Z and a-z are removed after proper-casing, and the
                    // same cleaned string fills both placeholders of kModuleClassFormat,
                    // lowercased for the package segment.
                    String proper_class = NZUtils.toProperCase(body).replaceAll("[^A-Za-z]", "");
                    activity_class = Class.forName(String.format(kModuleClassFormat, proper_class.toLowerCase(), proper_class)).asSubclass(Activity.class);
                } catch (Exception e) {
                    // Intend to fail here if the class does not exist.
                }
                m_metadata.setActivityClass(activity_class);
            }
        });

        final Element moduleViewElementTitle = parent.getChild(kModuleTitleNode);
        moduleViewElementTitle.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                m_metadata.setTitle(body);
            }
        });

        final Element moduleTemplateId = parent.getChild(kTemplateIdNode);
        moduleTemplateId.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                m_metadata.setTemplateId(body);
            }
        });

        final Element moduleTarget = parent.getChild(kTargetNode);
        moduleTarget.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                m_metadata.setTarget(body);
            }
        });

        final Element settings = parent.getChild(kSettingsNode); // Settings are just <key,value> pairs.
        configureSettingElementForNode(settings, kSettingsNode);
        // Hands the collected map to the metadata, then starts a new map so the next module's
        // settings do not land in the map already stored.
        settings.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                m_metadata.setSettings(m_settings);
                m_settings = new HashMap<String, Object>();
            }
        });
    }
    private void configureSettingElementForNode(Element/* settings */ parent, String node) {
        final Element setting = parent.getChild(kSettingNode);
        setting.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // If there was already a value at key, collect the values into a list.
                if (m_settings.containsKey(m_settingKey)) {
                    Object settingObject = m_settings.get(m_settingKey);
                    List objectAsList;
                    // Example: key k with values a, b, c. The value a is stored as a String; b
                    // finds a String, so a new list [a, b] replaces it; c finds that list and is
                    // appended in place, which needs no put because the map already holds the
                    // list.
                    if (List.class.isInstance(settingObject)) {
                        objectAsList = (List) settingObject;
                        objectAsList.add(m_settingValue);
                    } else {
                        objectAsList = new ArrayList<String>();
                        objectAsList.add(String.valueOf(settingObject));
                        objectAsList.add(m_settingValue);
                        m_settings.put(m_settingKey, objectAsList);
                    }
                } else {
                    // A first occurrence stores the plain String, not a one-element list.
                    m_settings.put(m_settingKey, m_settingValue);
                }
            }
        });

        final Element settingKey = setting.getChild(kSettingKeyNode);
        settingKey.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                m_settingKey = body;
            }
        });

        final Element settingValue = setting.getChild(kSettingValNode);
        settingValue.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                m_settingValue = body;
            }
        });
    }
}
