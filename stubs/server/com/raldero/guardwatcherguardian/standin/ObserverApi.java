/*
 * Part of the stand-in for the service's HTTP server (StandInServer): the requests of the watched
 * side that no other area serves: the end of a location service or of a live video or voice
 * (location/stop, video/stop, voice/stop), which tells each guardian it named by
 * s-g-service-stop|location, |video or |voice in his queue. A video/stop with a content_id is the
 * guardian's stop of a video file: it needs that file (ContentApi). (The location posts themselves
 * are ContentApi's, the guardians and their requests RelationApi's, the pushes, transactions and
 * polling PushApi's.)
 *
 * Detail codes: 0306 unknown access token.
 */
package com.raldero.guardwatcherguardian.standin;

class ObserverApi {

	private final StandInServer server;

	ObserverApi(StandInServer server) {
		this.server = server;
		server.register("location/stop", r -> stop(r, "location"));
		server.register("video/stop", r -> r.get("content_id") != null
				? server.content.found(r, c -> Answer.success()) : stop(r, "video"));
		server.register("voice/stop", r -> stop(r, "voice"));
	}

	/** guardianlist "a;b;", optional stopreason and transaction_id. */
	private Answer stop(Request r, String service) {
		StandInServer.Member me = server.caller(r);
		if (me == null)
			return Answer.fail("0306", "unknown access token");
		for (String guardian : r.text("guardianlist").split(";")) {
			if (!guardian.isEmpty())
				server.push(guardian, me.email, "s-g-service-stop|" + service, r.get("transaction_id"), null);
		}
		return Answer.success();
	}
}
