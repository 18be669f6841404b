/*
 * Part of the stand-in for the service's HTTP server (StandInServer): the request of the watched
 * side that no other area serves: the end of a location service (location/stop), which tells each
 * guardian it named by s-g-service-stop|location in his queue. (The location posts themselves are
 * ContentApi's, the guardians and their requests RelationApi's, the pushes, transactions and
 * polling PushApi's.)
 *
 * Detail codes: 0306 unknown access token.
 */
package com.raldero.guardwatcherguardian.standin;

class ObserverApi {

	private final StandInServer server;

	ObserverApi(StandInServer server) {
		this.server = server;
		server.register("location/stop", this::stop);
	}

	/** guardianlist "a;b;", optional stopreason and transaction_id. */
	private Answer stop(Request r) {
		StandInServer.Member me = server.caller(r);
		if (me == null)
			return Answer.fail("0306", "unknown access token");
		for (String guardian : r.text("guardianlist").split(";")) {
			if (!guardian.isEmpty())
				server.push(guardian, me.email, "s-g-service-stop|location", r.get("transaction_id"), null);
		}
		return Answer.success();
	}
}
