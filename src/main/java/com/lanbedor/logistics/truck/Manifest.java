/*
 * Holds the custom permission string used for JPush message delivery.
 */
package com.lanbedor.logistics.truck;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.lanbedor.logistics.truck.permission.JPUSH_MESSAGE";
	}
}
