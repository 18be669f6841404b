/*
 * Part of the stand-in for the service's HTTP server (StandInServer): a request as the app's
 * GuardwatcherAPI sends it, its form fields and, in a multipart body, one file.
 */
package com.raldero.guardwatcherguardian.standin;

import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
	public final String path;
	public final Map<String, String> fields = new LinkedHashMap<String, String>();
	public byte[] file;
	public String fileName;

	Request(String path) {
		this.path = path;
	}

	public String get(String name) {
		return fields.get(name);
	}

	/** The field, or "" when it is absent. */
	public String text(String name) {
		String value = fields.get(name);
		return value == null ? "" : value;
	}
}
