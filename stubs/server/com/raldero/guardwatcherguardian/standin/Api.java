package com.raldero.guardwatcherguardian.standin;

/** One request of the server stand-in: service_type/service_connection → an answer. */
public interface Api {
	Answer handle(Request request);
}
