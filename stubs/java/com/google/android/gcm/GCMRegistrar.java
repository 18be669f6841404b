/*
 * Stand-in for the GCM client library's GCMRegistrar. Push cannot be had: registration reaches no
 * server and yields no id, so getRegistrationId stays "" and the app's polling brings the messages.
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

	private GCMRegistrar() {
	}

	/** Nothing to check: the stand-in needs no Google services on the device. */
	public static void checkDevice(Context context) {
	}

	/** Nothing to check: the stand-in needs no GCM receiver or permission in the manifest. */
	public static void checkManifest(Context context) {
	}

	/** The id register stored: always "", since register obtains none. */
	public static String getRegistrationId(Context context) {
		return "";
	}

	/** Asks for nothing and stores nothing; callers go on without a push id. */
	public static void register(Context context, String... senderIds) {
	}
}
