/*
 * Holds the app's custom permission names as string constants scoped under its package name.
 */
package com.raldero.guardwatcherguardian;

public final class Manifest {
	public static final class permission {
		public static final String MAPS_RECEIVE="com.raldero.guardwatcherguardian.MAPS_RECEIVE";
		public static final String C2D_MESSAGE="com.raldero.guardwatcherguardian.permission.C2D_MESSAGE";
		
	}
}
