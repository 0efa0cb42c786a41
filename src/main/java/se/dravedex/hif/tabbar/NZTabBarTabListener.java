/*
 * Callback that receives the selected tab's metadata and its position.
 */
package se.dravedex.hif.tabbar;

public interface NZTabBarTabListener {
	
	public void onTabItemSelected(NZTabBarTabXmlMetadata tabItem, int position);

}
