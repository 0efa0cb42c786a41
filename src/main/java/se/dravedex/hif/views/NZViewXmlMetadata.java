/*
 * Abstract base for the metadata that every screen shares: view id, title, template id and the
 * activity class to launch. Subclasses set the activity class themselves, as
 * NZTableViewXmlMetadata does in its constructor, and builders fill the other fields through the
 * setters from parsed text. All fields start null and are stored as given, with no checks.
 */
package se.dravedex.hif.views;

import android.app.Activity;

import se.dravedex.core.builders.NZXmlMetadata;

/**
 * What every screen (view or module) has: its id, title, template and the activity that shows it.
 */
public abstract class NZViewXmlMetadata extends NZXmlMetadata {

    /**
     * Used as the key of the views map in NZViewXmlMetadataGroupBuilder.
     */
    private String m_viewId;
    private String m_title;
    /**
     * Holds the text of the view's id_template node, the same key the template map uses.
     */
    private String m_templateId;
    private Class<? extends Activity> m_activityClass;

    public String getViewId() {
        return m_viewId;
    }

    public void setViewId(String viewId) {
        m_viewId = viewId;
    }

    public String getTitle() {
        return m_title;
    }

    public void setTitle(String title) {
        m_title = title;
    }

    public String getTemplateId() {
        return m_templateId;
    }

    public void setTemplateId(String templateId) {
        m_templateId = templateId;
    }

    /**
     * Null when no activity is known; NZParentActivity then falls back to NZChildActivity.
     */
    public Class<? extends Activity> getActivityClass() {
        return m_activityClass;
    }

    public void setActivityClass(Class<? extends Activity> activityClass) {
        m_activityClass = activityClass;
    }
}
