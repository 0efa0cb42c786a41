/*
 * Implementers provide refreshView, which NZChildActivity implements as a no-op.
 */
package se.dravedex.hif;

public interface NZChildFramework {
	void refreshView();
}
