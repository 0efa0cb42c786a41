/*
 * Collects a tab bar's tint, its alignment and its tabs in the order they were added; the builder
 * fills it through package-private setters.
 */
package se.dravedex.hif.tabbar;

import java.util.ArrayList;
import java.util.List;

import se.dravedex.core.builders.NZXmlMetadata;
import se.dravedex.utils.NZUIUtils;

public class NZTabBarXmlMetadata extends NZXmlMetadata {
	
	public enum Align {
        BOTTOM, TOP
	}
	
	private int m_tabBarTint;
	private Align m_tabBarAlign;
	private List<NZTabBarTabXmlMetadata> m_tabXmlMetadataGroup;

	void setTabBarTint(final String colorString) {
		m_tabBarTint = NZUIUtils.convertNZStringColortoColor(colorString);
	}

	public int getTabBarTint() {
		return m_tabBarTint;
	}

	void setTabBarAlign(final Align align) {
		m_tabBarAlign = align;
	}

	public Align getTabBarAlign() {
		return m_tabBarAlign;
	}
	
	void addTab(final NZTabBarTabXmlMetadata tabXmlMetadata) {
		if (m_tabXmlMetadataGroup == null) {
			m_tabXmlMetadataGroup = new ArrayList<NZTabBarTabXmlMetadata>();			
		}
		m_tabXmlMetadataGroup.add(tabXmlMetadata);
	}
	
	/**
	 * The list stays null until the first addTab call, so a bar with no tabs returns null here;
	 * otherwise this returns the live list itself, not a copy.
	 */
	public List<NZTabBarTabXmlMetadata> getTabXmlMetadataGroup() {
		return m_tabXmlMetadataGroup;
	}
	
	@Override
	public String getID() {
		return "tab_bar";
	}

}
