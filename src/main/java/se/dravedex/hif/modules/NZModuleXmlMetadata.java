package se.dravedex.hif.modules;

import java.util.Map;

import se.dravedex.hif.views.NZViewXmlMetadata;

/**
 * NZModuleXmlMetadata encapsulates the modules that will be present on the application.
 *
 */
public class NZModuleXmlMetadata extends NZViewXmlMetadata {

    private String m_moduleName;
    private Map<String, ?> m_settings;
    private String m_target;

    /**
     * Returns the ID of the module.
     * @return The ID of the module (not the name).
     */
    public String getModuleId() {
        // The module ID is stored as the view ID, so getModuleId and getViewId always return the
        // same value.
        return super.getViewId();
    }

    public String getModuleName() {
        return m_moduleName;
    }

    void setModuleName(String name) {
        m_moduleName = name;
    }

    public String getModuleTitle() {
        // The module title is the view title.
        return super.getTitle();
    }

    void setSettings(Map<String, ?> settings) {
        m_settings = settings;
    }
    public Map<String, ?> getSettings() {
        return m_settings;
    }
    /**
     * Before setSettings has been called, m_settings is null and this method throws
     * NullPointerException. A key that appeared more than once maps to a List of strings, not a
     * single value.
     */
    public Object getSetting(String key) { return m_settings.get(key); }

    void setTarget(String target) {
        m_target = target;
    }
    public String getTarget() {
        return m_target;
    }

    @Override
    public String getID() {
        // This is a fixed type identifier shared by every module. It is not the per-module ID.
        return "module";
    }
}
