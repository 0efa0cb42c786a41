/*
 * Wires android.sax element listeners that turn a tab bar XML fragment into one
 * NZTabBarXmlMetadata. configureParentElementForNode must run before parsing starts. It registers
 * text listeners for tabbar_tint and tabbar_align directly under the given parent, and for each
 * field inside tabs/tab. The tab field listeners write into the shared m_currentTab, and the tab's
 * end listener appends that object to the bar and swaps in a fresh one. getMetadata then returns
 * the accumulated result.
 */
package se.dravedex.hif.tabbar;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;

import java.net.MalformedURLException;

import se.dravedex.core.builders.NZXmlMetadata;
import se.dravedex.core.builders.NZXmlMetadataBuilder;
import se.dravedex.utils.NZUtils;

public class NZTabBarXmlMetadataBuilder extends NZXmlMetadataBuilder {

	public static final String kTabBarTintNode = "tabbar_tint";
	public static final String kTabBarAlignNode = "tabbar_align";
	public static final String kTabsNode = "tabs";
	
	public static final String kTabNode = "tab";
	public static final String kTabIconNode = "icon";
	public static final String kTabTitleNode = "title";
	public static final String kTabTargetNode = "target";
	
	
	public static final String kTabIconColorTopNode = "tab_iconcolortop";
	public static final String kTabIconColorTopSelectedNode = "tab_iconcolortopselected";
	public static final String kTabIconColorBottomNode = "tab_iconcolorbottom";
	public static final String kTabIconColorBottomSelectedNode = "tab_iconcolorbottomselected";
	public static final String kTabTextColorNode = "tab_textcolor";
	public static final String kTabTextColorSelectedNode = "tab_textcolorselected";
	public static final String kTabBackgroundColorNode = "tab_backgroundcolor";
	public static final String kTabBackgroundColorSelectedNode = "tab_backgroundcolorselected";
	public static final String kTabShadowColorNode = "tab_shadowcolor";
	public static final String kTabShadowColorSelectedNode = "tab_shadowcolorselected";

	/**
	 * Created once per builder and never reset, so feeding a second document through the same
	 * builder appends its tabs to the same list.
	 */
	private NZTabBarXmlMetadata m_tabBarXmlMetadata = new NZTabBarXmlMetadata();
	/**
	 * Scratch object that receives the fields of the tab element being parsed. The listeners read
	 * this field each time they fire, so once it is replaced they write into the new object.
	 */
	private NZTabBarTabXmlMetadata m_currentTab = new NZTabBarTabXmlMetadata();
	
	@Override
	public NZXmlMetadata getMetadata() {
		return m_tabBarXmlMetadata;
	}
	
	@Override
	public void configureParentElementForNode(final Element parentElement, final String parentNode) {
		NZUtils.log("Configuring parser for the tab bar...");
		/** tabbar_tint */
		Element tabBarTintElement = parentElement.getChild(kTabBarTintNode);
		// The end-text callback receives the element's whole text body once its closing tag is
		// reached.
		tabBarTintElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(final String body) {
				m_tabBarXmlMetadata.setTabBarTint(body);
				NZUtils.log(String.format("Tab bar tint color '%s' parsed.", body));
			}
		});
		/** tabbar_align */
		Element tabBarAlignElement = parentElement.getChild(kTabBarAlignNode);
		tabBarAlignElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(final String body) {
				// Matches only the exact, case-sensitive enum name. "TOP" selects TOP, while
				// "top", "Top", an empty body or any other text falls back to BOTTOM.
				if (NZTabBarXmlMetadata.Align.TOP.toString().equals(body)) { // top
					m_tabBarXmlMetadata.setTabBarAlign(NZTabBarXmlMetadata.Align.TOP);
				}
				else { // bottom
					m_tabBarXmlMetadata.setTabBarAlign(NZTabBarXmlMetadata.Align.BOTTOM);
				}
				NZUtils.log(String.format("Tab bar align '%s' parsed.", body));
			}
		});
		/** tabs */
		Element tabElement = parentElement.getChild(kTabsNode).getChild(kTabNode);
		/* Configure the tab info for the tab bar */
		configureInfoElementsForTabElement(tabElement);
		/* Configure the colors for the tab bar */
		configureColorElementsForTabElement(tabElement);
		// Child elements close before their parent, so all field listeners for a tab have fired by
		// the time this runs. Replacing m_currentTab afterwards keeps the next tab from inheriting
		// values, and any field that tab lacks stays null or 0. These listeners are registered on
		// one Element definition, so they apply to every tab occurrence, not only the first.
		tabElement.setEndElementListener(new EndElementListener() {
			public void end() {
				// Adds the instance itself, so the list order follows the order of the tab end
				// tags in the document.
				m_tabBarXmlMetadata.addTab(m_currentTab);
				m_currentTab = new NZTabBarTabXmlMetadata();
			}
		});
	}
	
	/**
	 * Does nothing; this builder resets its per-tab state in the tab end listener instead.
	 */
	@Override
	public void prepareMetadataForNextItem() {

	}
	
	/**
	 * Registers the icon, title and target listeners; each one stores into whatever object
	 * m_currentTab holds when its child element closes.
	 */
	private void configureInfoElementsForTabElement(final Element tabElement) {
		/** icon */
		tabElement.getChild(kTabIconNode).setEndTextElementListener(new EndTextElementListener() {
			public void end(final String body) {
				try {
					m_currentTab.setIconURL(body);
					NZUtils.log(String.format("Tab icon @ URL '%s' parsed.", m_currentTab.getIconURL().toString()));
				} catch (MalformedURLException e) {
					// The exception is wrapped because end cannot declare MalformedURLException.
					// It then propagates out of the listener to whoever runs the parser, and the
					// log line above is skipped.
					throw new RuntimeException(e);
				}
			}
		});
		/** title */
		tabElement.getChild(kTabTitleNode).setEndTextElementListener(new EndTextElementListener() {
			public void end(final String body) {
				m_currentTab.setTitle(body);
				NZUtils.log(String.format("Tab title '%s' parsed.", body));
			}
		});
		/** target */
		tabElement.getChild(kTabTargetNode).setEndTextElementListener(new EndTextElementListener() {
			public void end(final String body) {
				m_currentTab.setTarget(body);
				NZUtils.log(String.format("Tab target '%s' parsed.", body));
			}
		});
	}
	
	/**
	 * Registers ten listeners, one per color node, each passing the raw text to its matching
	 * setter. Registration order does not affect parsing, since each listener fires when its own
	 * element closes. A color node absent from a tab leaves that color at 0.
	 */
	private void configureColorElementsForTabElement(final Element tabElement) {
		/** icon color top */
		tabElement.getChild(kTabIconColorTopNode).setEndTextElementListener(new EndTextElementListener() {
			public void end(final String body) {
				m_currentTab.setIconColorTop(body);
				NZUtils.log(String.format("Tab icon color top '%s' parsed.", body));
			}
		});
		/** icon color bottom */
		tabElement.getChild(kTabIconColorBottomNode).setEndTextElementListener(new EndTextElementListener() {
			public void end(final String body) {
				m_currentTab.setIconColorBottom(body);
				NZUtils.log(String.format("Tab icon color bottom '%s' parsed.", body));
			}
		});
		/** icon color top selected */
		tabElement.getChild(kTabIconColorTopSelectedNode).setEndTextElementListener(new EndTextElementListener() {
			public void end(final String body) {
				m_currentTab.setIconColorTopSelected(body);
				NZUtils.log(String.format("Tab icon color top selected '%s' parsed.", body));
			}
		});
		/** icon color bottom selected */
		tabElement.getChild(kTabIconColorBottomSelectedNode).setEndTextElementListener(new EndTextElementListener() {
			public void end(final String body) {
				m_currentTab.setIconColorBottomSelected(body);
				NZUtils.log(String.format("Tab icon color bottom selected '%s' parsed.", body));
			}
		});
		/** text color */
		tabElement.getChild(kTabTextColorNode).setEndTextElementListener(new EndTextElementListener() {
			public void end(final String body) {
				m_currentTab.setTextColor(body);
				NZUtils.log(String.format("Tab text color '%s' parsed.", body));
			}
		});
		/** text color selected */
		tabElement.getChild(kTabTextColorSelectedNode).setEndTextElementListener(new EndTextElementListener() {
			public void end(final String body) {
				m_currentTab.setTextColorSelected(body);
				NZUtils.log(String.format("Tab text color selected '%s' parsed.", body));
			}
		});
		/** background color */
		tabElement.getChild(kTabBackgroundColorNode).setEndTextElementListener(new EndTextElementListener() {
			public void end(final String body) {
				m_currentTab.setBackgroundColor(body);
				NZUtils.log(String.format("Tab background color '%s' parsed.", body));
			}
		});
		/** background color selected */
		tabElement.getChild(kTabBackgroundColorSelectedNode).setEndTextElementListener(new EndTextElementListener() {
			public void end(final String body) {
				m_currentTab.setBackgroundColorSelected(body);
				NZUtils.log(String.format("Tab background color selected '%s' parsed.", body));
			}
		});
		/** shadow color */
		tabElement.getChild(kTabShadowColorNode).setEndTextElementListener(new EndTextElementListener() {
			public void end(final String body) {
				m_currentTab.setShadowColor(body);
				NZUtils.log(String.format("Tab shadow color '%s' parsed.", body));
			}
		});
		/** shadow color selected */
		tabElement.getChild(kTabShadowColorSelectedNode).setEndTextElementListener(new EndTextElementListener() {
			public void end(final String body) {
				m_currentTab.setShadowColorSelected(body);
				NZUtils.log(String.format("Tab shadow color selected '%s' parsed.", body));
			}
		});
	}

}
