/*
 * Exposes the app's C2D_MESSAGE permission name as a constant string.
 */
package se.dravedex.hif;

public final class Manifest {

	public static final class permission {
		public static final String C2D_MESSAGE = "se.dravedex.hif.permission.C2D_MESSAGE";
	}
	
}
