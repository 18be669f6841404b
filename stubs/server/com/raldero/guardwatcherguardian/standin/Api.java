/*
 * Part of the stand-in for the service's HTTP server (StandInServer): the handler of one request
 * path, service_type/service_connection, which makes its answer.
 */
package com.raldero.guardwatcherguardian.standin;

public interface Api {
	Answer handle(Request request);
}
