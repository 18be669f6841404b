/*
 * Part of the stand-in for the service's HTTP server (StandInServer): its safe-zone requests: a
 * member asks other members to set a zone (each one gets it in its push queue), a member answers
 * such a request (the asker gets the answer in its push queue), and arrive/leave reports. Detail
 * codes: 0306 token error, 0203 a receiver that is no member, 0000 a missing field.
 */
package com.raldero.guardwatcherguardian.standin;

import java.util.LinkedHashMap;
import java.util.Map;

class SafezoneApi {

	SafezoneApi(final StandInServer server) {
		server.register("safezone/safezone_remote_setting", request -> {
			StandInServer.Member caller = server.holder(request);
			if (caller == null)
				return Answer.fail("0306", "token error");
			String[] receivers = request.text("safezone_setting_receiver").split(";");
			for (String receiver : receivers) {
				if (!server.members.containsKey(receiver))
					return Answer.fail("0203", "no member " + receiver);
			}
			for (String receiver : receivers) {
				Map<String, String> push = message(caller, "s-o-safezone-remote-setting-receive", request);
				push.put("safezone_latitude", request.text("safezone_latitude"));
				push.put("safezone_longitude", request.text("safezone_longitude"));
				push.put("safezone_range", request.text("safezone_range"));
				push.put("safezone_requester_email", caller.email);
				server.push(receiver, push);
			}
			return Answer.success();
		});
		server.register("safezone/safezone_remote_setting_result", request -> {
			StandInServer.Member caller = server.holder(request);
			if (caller == null)
				return Answer.fail("0306", "token error");
			String requestor = request.text("safezone_setting_requestor");
			if (!server.members.containsKey(requestor))
				return Answer.fail("0203", "no member " + requestor);
			Map<String, String> push = message(caller, "s-g-safezone-remote-setting-result-response", request);
			push.put("result", request.text("result"));
			server.push(requestor, push);
			return Answer.success();
		});
		server.register("safezone/safezone", request -> {
			if (server.holder(request) == null)
				return Answer.fail("0306", "token error");
			if (request.text("safezone_name").isEmpty() || request.text("safezone_action").isEmpty())
				return Answer.fail("0000", "missing field");
			return Answer.success();
		});
	}

	private static Map<String, String> message(StandInServer.Member from, String header, Request request) {
		Map<String, String> push = new LinkedHashMap<String, String>();
		push.put("msg1", from.email);
		push.put("msg2", header);
		push.put("safezone_name", request.text("safezone_name"));
		return push;
	}
}
