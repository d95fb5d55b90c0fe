/*
 * Holds the custom cloud-message permission name as a string constant.
 */
package com.solteto.visiongroup;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String C2D_MESSAGE = "com.solteto.visiongroup.permission.C2D_MESSAGE";
	}
}
