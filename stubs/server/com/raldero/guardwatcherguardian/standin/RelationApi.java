/*
 * Part of the stand-in for the service's HTTP server (StandInServer): the relationships between
 * members, a guardian watching his observers. Either side asks the other (guardian/addobserver,
 * observer/addguardian); the asked member answers (observer/addguardianresult,
 * guardian/requestresult); the guardian cuts an observer off (guardian/deleteobserver); an
 * observer lists his guardians (observer/guardianlists). The member concerned hears of each step
 * by a push message in its queue (msg1 sender, msg2 the s-c-relationship-* command, receiver;
 * a request and a disconnect also side: the side of the member's app it is for, observer or guardian).
 *
 * Detail codes: 0306 unknown access token, 0504 already related or already asked, 0505 no
 * member with that e-mail or phone number, 0506 the member is the caller himself, 0507 several
 * members have that phone number (their e-mails as items), 0508 no such request or relationship.
 */
package com.raldero.guardwatcherguardian.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class RelationApi {

	private final StandInServer server;
	/** guardian e-mail → the e-mails of his observers */
	private final Map<String, Set<String>> observers = new LinkedHashMap<String, Set<String>>();
	/** requests waiting for an answer: "asker>asked" → the side the asked member answers as (observer or guardian) */
	private final Map<String, String> requests = new LinkedHashMap<String, String>();

	RelationApi(StandInServer server) {
		this.server = server;
		server.register("guardian/addobserver", r -> ask(r, true));
		server.register("observer/addguardian", r -> ask(r, false));
		server.register("observer/addguardianresult", r -> answer(r, false));
		server.register("guardian/requestresult", r -> answer(r, true));
		server.register("guardian/deleteobserver", this::cutOff);
		server.register("observer/guardianlists", this::guardians);
	}

	private Set<String> observersOf(String guardian) {
		Set<String> set = observers.get(guardian);
		if (set == null) {
			set = new LinkedHashSet<String>();
			observers.put(guardian, set);
		}
		return set;
	}

	private static String digits(String s) {
		return s == null ? "" : s.replaceAll("[^0-9]", "");
	}

	/**
	 * The caller asks the member named by e-mail (or by phone number and country code) to become
	 * his observer (asGuardian) or his guardian. The asked member gets s-c-relationship-request.
	 */
	private Answer ask(Request r, boolean asGuardian) {
		StandInServer.Member me = server.holder(r);
		if (me == null)
			return Answer.fail("0306", "unknown access token");
		List<StandInServer.Member> found = new ArrayList<StandInServer.Member>();
		String email = r.get("email");
		if (email != null && email.length() > 0) {
			if (server.members.containsKey(email))
				found.add(server.members.get(email));
		} else {
			String phone = digits(r.get("phonenumber"));
			String cc = digits(r.get("countrycode"));
			for (StandInServer.Member m : server.members.values()) {
				if (phone.length() > 0 && phone.equals(digits(m.phone))
						&& (cc.isEmpty() || digits(m.countrycode).isEmpty() || cc.equals(digits(m.countrycode))))
					found.add(m);
			}
		}
		if (found.isEmpty())
			return Answer.fail("0505", "not a member");
		if (found.size() > 1) {
			Answer several = Answer.fail("0507", "several members have this phone number");
			for (StandInServer.Member m : found) {
				Map<String, String> item = new LinkedHashMap<String, String>();
				item.put("email", m.email);
				several.item(item);
			}
			return several;
		}
		StandInServer.Member other = found.get(0);
		if (other.email.equals(me.email))
			return Answer.fail("0506", "the member is yourself");
		String guardian = asGuardian ? me.email : other.email;
		String observer = asGuardian ? other.email : me.email;
		if (observersOf(guardian).contains(observer) || requests.containsKey(me.email + ">" + other.email))
			return Answer.fail("0504", "already related or asked");
		// The asked member answers: an observer through addguardianresult, a guardian through
		// requestresult.
		requests.put(me.email + ">" + other.email, asGuardian ? "observer" : "guardian");
		push(me, other.email, "s-c-relationship-request").put("side", asGuardian ? "observer" : "guardian");
		return Answer.success().put("email", other.email).put("name", other.name);
	}

	/**
	 * The caller answers the request of the member named by email (result true accepts). The
	 * asker gets s-c-relationship-response; the answer carries the asker's name and phone.
	 */
	private Answer answer(Request r, boolean asGuardian) {
		StandInServer.Member me = server.holder(r);
		if (me == null)
			return Answer.fail("0306", "unknown access token");
		String asker = r.text("email");
		String answeredAs = requests.get(asker + ">" + me.email);
		if (answeredAs == null || !answeredAs.equals(asGuardian ? "guardian" : "observer"))
			return Answer.fail("0508", "no such request");
		requests.remove(asker + ">" + me.email);
		boolean accepted = "true".equals(r.get("result"));
		if (accepted) {
			if (asGuardian)
				observersOf(me.email).add(asker);
			else
				observersOf(asker).add(me.email);
		}
		push(me, asker, "s-c-relationship-response", String.valueOf(accepted));
		Answer answer = Answer.success();
		item(server.members.get(asker)).forEach(answer::put);
		return answer.put("result", String.valueOf(accepted));
	}

	/** The guardian ends his relationship with the observer named by email, who gets s-c-relationship-disconnect. */
	private Answer cutOff(Request r) {
		StandInServer.Member me = server.holder(r);
		if (me == null)
			return Answer.fail("0306", "unknown access token");
		String other = r.text("email");
		if (!observersOf(me.email).remove(other))
			return Answer.fail("0508", "no such relationship");
		push(me, other, "s-c-relationship-disconnect").put("side", "observer");
		return Answer.success().put("email", other);
	}

	/** The caller's guardians, one item each: email, name, phonenumber, countrycode. */
	private Answer guardians(Request r) {
		StandInServer.Member me = server.holder(r);
		if (me == null)
			return Answer.fail("0306", "unknown access token");
		Answer answer = Answer.success();
		for (Map.Entry<String, Set<String>> e : observers.entrySet()) {
			if (e.getValue().contains(me.email) && server.members.containsKey(e.getKey())) // a withdrawn member is no longer listed
				answer.item(item(server.members.get(e.getKey())));
		}
		return answer;
	}

	private static Map<String, String> item(StandInServer.Member m) {
		Map<String, String> item = new LinkedHashMap<String, String>();
		item.put("email", m.email);
		item.put("name", m.name);
		item.put("phonenumber", m.phone);
		item.put("countrycode", m.countrycode);
		return item;
	}

	/** Queues "command|from's email|name|phone[|extra]" for the member to; returns the queued message. */
	private Map<String, String> push(StandInServer.Member from, String to, String command, String... extra) {
		StringBuilder msg = new StringBuilder(command).append('|').append(from.email).append('|')
				.append(from.name == null ? from.email : from.name).append('|')
				.append(from.phone == null || from.phone.isEmpty() ? "00000000000" : from.phone);
		for (String e : extra)
			msg.append('|').append(e);
		server.push(to, from.email, msg.toString(), null, null);
		List<Map<String, String>> queue = server.queues.get(to);
		return queue.get(queue.size() - 1);
	}
}
