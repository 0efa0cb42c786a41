/*
 * Implementers receive an orientation, passed as an int, to refresh.
 */
package se.dravedex.hif;

public interface NZChildOrientationListener {
	void refreshOrientation(int orientation);
}
