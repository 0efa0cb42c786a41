/*
 * Implementers answer with a boolean whether they should be destroyed.
 */
package se.dravedex.hif;

public interface NZChildDestroyListener {
	boolean shouldDestroy();
}
