/*
 * Holds one tab's parsed settings: an icon URL, a title, a target string and ten color ints. The
 * colors come in normal and selected pairs for icon top, icon bottom, text, background and shadow.
 * Setters take raw text and are package-private, so only code in this package, such as the tab bar
 * builder, fills an instance, while the getters are public for readers. Each color setter stores
 * the int that NZUIUtils.convertNZStringColortoColor returns for its string, and a color that is
 * never set stays 0. The icon setter both parses the URL and registers it with the inherited base
 * class.
 */
package se.dravedex.hif.tabbar;

import java.net.MalformedURLException;
import java.net.URL;

import se.dravedex.core.builders.NZXmlMetadata;
import se.dravedex.utils.NZUIUtils;

public class NZTabBarTabXmlMetadata extends NZXmlMetadata {
	
	private URL m_iconURL;
	private String m_title;
	private String m_target;
	
	private int m_iconColorTop;
	private int m_iconColorTopSelected;
	private int m_iconColorBottom;
	private int m_iconColorBottomSelected;
	private int m_textColor;
	private int m_textColorSelected;
	private int m_backgroundColor;
	private int m_backgroundColorSelected;
	private int m_shadowColor;
	private int m_shadowColorSelected;
	
	public URL getIconURL() {
		return m_iconURL;
	}

	/**
	 * java.net.URL throws MalformedURLException for text it cannot read as a URL; the throw
	 * happens before the assignment and the registration, so both the previous URL and the
	 * registered resources are left as they were.
	 */
	void setIconURL(final String iconURLString) throws MalformedURLException {
		m_iconURL = new URL(iconURLString);
		registerEssentialResource(m_iconURL);
	}
	
	public String getTitle() {
		return m_title;
	}

	void setTitle(final String title) {
		m_title = title;
	}

	public String getTarget() {
		return m_target;
	}
	
	void setTarget(final String target) {
		m_target = target;
	}

	public int getIconColorTop() {
		return m_iconColorTop;
	}
	
	/**
	 * Like the other nine color setters, this overwrites the field, so a later call for the same
	 * node replaces an earlier value.
	 */
	void setIconColorTop(final String iconColorTopString) {
		m_iconColorTop = NZUIUtils.convertNZStringColortoColor(iconColorTopString);
	}

	public int getIconColorTopSelected() {
		return m_iconColorTopSelected;
	}
	
	void setIconColorTopSelected(final String iconColorTopSelectedString) {
		m_iconColorTopSelected = NZUIUtils.convertNZStringColortoColor(iconColorTopSelectedString);
	}

	public int getIconColorBottom() {
		return m_iconColorBottom;
	}
	
	void setIconColorBottom(final String iconColorBottomString) {
		m_iconColorBottom = NZUIUtils.convertNZStringColortoColor(iconColorBottomString);
	}

	public int getIconColorBottomSelected() {
		return m_iconColorBottomSelected;
	}
	
	void setIconColorBottomSelected(final String iconColorBottomSelectedString) {
		m_iconColorBottomSelected = NZUIUtils.convertNZStringColortoColor(iconColorBottomSelectedString);
	}
	
	public int getTextColor() {
		return m_textColor;
	}
	
	void setTextColor(final String textColorString) {
		m_textColor = NZUIUtils.convertNZStringColortoColor(textColorString);
	}
	
	public int getTextColorSelected() {
		return m_textColorSelected;
	}
	
	void setTextColorSelected(final String textColorSelectedString) {
		m_textColorSelected = NZUIUtils.convertNZStringColortoColor(textColorSelectedString);
	}
	
	public int getBackgroundColor() {
		return m_backgroundColor;
	}

	void setBackgroundColor(final String backgroundColorString) {
		m_backgroundColor = NZUIUtils.convertNZStringColortoColor(backgroundColorString);
	}

	public int getBackgroundColorSelected() {
		return m_backgroundColorSelected;
	}

	void setBackgroundColorSelected(final String backgroundColorSelectedString) {
		m_backgroundColorSelected = NZUIUtils.convertNZStringColortoColor(backgroundColorSelectedString);
	}
	
	public int getShadowColor() {
		return m_shadowColor;
	}
	
	void setShadowColor(final String shadowColorString) {
		m_shadowColor = NZUIUtils.convertNZStringColortoColor(shadowColorString);
	}
	
	public int getShadowColorSelected() {
		return m_shadowColorSelected;
	}
	
	void setShadowColorSelected(final String shadowColorSelectedString) {
		m_shadowColorSelected = NZUIUtils.convertNZStringColortoColor(shadowColorSelectedString);
	}
	
	/**
	 * Fixed identifier for this metadata kind, distinct from the "tab_bar" identifier of the bar
	 * that holds the tabs.
	 */
	@Override
	public String getID() {
		return "tab_bar_tab";
	}
	
}
