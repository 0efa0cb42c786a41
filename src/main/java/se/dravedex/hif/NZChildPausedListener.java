/*
 * Implementers provide a no-argument hook to pause their view.
 */
package se.dravedex.hif;

public interface NZChildPausedListener {
	void pauseView();
}
