/*
 * Implementers provide a no-argument hook to reload their view.
 */
package se.dravedex.hif;

public interface NZChildReloadListener {
	void reloadView();
}
