package com.obbeto.tnguide;

/**
 * String constant for the C2D_MESSAGE permission name, under the com.obbeto.tnguide prefix.
 */
public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="com.obbeto.tnguide.permission.C2D_MESSAGE";
	}
}
