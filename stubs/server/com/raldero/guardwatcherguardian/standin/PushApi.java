/*
 * Part of the stand-in for the service's HTTP server (StandInServer): its push relay. A
 * guardian's request to an observer (push_from_guardian/request; a check-service or override
 * request opens a transaction), an observer's answer to guardians (push_from_observer/request:
 * check-service and override responses, content-ready and service-stop messages), the
 * transactions (transaction/cancel, transaction/status) and the polling that takes the messages
 * queued for the caller (polling/check). A queued message holds msg1 (the sender), msg2 (the
 * command), and where they apply transaction_id, master (the guardian the transaction is for) and
 * receiver.
 *
 * Detail codes: 0306 unknown access token, 0505 no member with that e-mail, 0508 no such
 * transaction.
 */
package com.raldero.guardwatcherguardian.standin;

import java.util.HashMap;
import java.util.Map;

class PushApi {

	/** A guardian's request to an observer, open until it is cancelled. */
	private static class Transaction {
		String guardian, observer, service;
		boolean cancelled;
	}

	private final StandInServer server;
	private final Map<Integer, Transaction> transactions = new HashMap<Integer, Transaction>();
	private int lastId = 0;

	PushApi(StandInServer server) {
		this.server = server;
		server.register("push_from_guardian/request", r -> relay(r, "guardian"));
		server.register("push_from_observer/request", r -> relay(r, "observer"));
		server.register("transaction/cancel", this::cancel);
		server.register("transaction/status", this::status);
		server.register("polling/check", this::polling);
	}

	/**
	 * Queues requesttype for each receiver ("a;b;"). A guardian's check-service or override
	 * request (service in its second field) opens a transaction, whose id the answer gives, and is
	 * paid for (BillingApi.spend).
	 */
	private Answer relay(Request r, String senderKey) {
		StandInServer.Member me = server.caller(r);
		if (me == null)
			return Answer.fail("0306", "unknown access token");
		String type = r.text("requesttype");
		String tid = r.get("transaction_id");
		for (String receiver : r.text("receiver").split(";")) {
			if (!server.members.containsKey(receiver))
				return Answer.fail("0505", "no member " + receiver);
		}
		if (senderKey.equals("guardian") && (type.startsWith("g-o-check-service-") || type.startsWith("g-o-override-service-"))) {
			Transaction t = new Transaction();
			t.guardian = me.email;
			t.observer = r.get("receiver");
			t.service = type.split("\\|").length > 1 ? type.split("\\|")[1] : "";
			tid = String.valueOf(++lastId);
			transactions.put(lastId, t);
			server.billing.spend(me, t.service, type.contains("-force-") ? "force" : "normal");
		}
		Transaction t = tid == null ? null : transactions.get(StandInServer.number(tid));
		for (String receiver : r.text("receiver").split(";"))
			server.push(receiver, me.email, type, tid, t == null ? null : t.guardian);
		return tid == null ? Answer.success() : Answer.success().put("transaction_id", tid);
	}

	/**
	 * Cancels a transaction. Its observer cancelling it refuses it: the guardian gets
	 * reject-&lt;service&gt;-list. The observer gets transaction-cancel in either case.
	 */
	private Answer cancel(Request r) {
		StandInServer.Member me = server.caller(r);
		if (me == null)
			return Answer.fail("0306", "unknown access token");
		String tid = r.text("transaction_id");
		Transaction t = transactions.get(StandInServer.number(tid));
		if (t == null)
			return Answer.fail("0508", "no transaction " + tid);
		t.cancelled = true;
		if (me.email.equals(t.observer))
			server.push(t.guardian, t.observer, "reject-" + t.service + "-list", tid, t.guardian);
		server.push(t.observer, t.guardian, "transaction-cancel", tid, t.guardian);
		return Answer.success().put("transaction_id", tid);
	}

	/** status: "cancel" for a cancelled transaction, otherwise "progress". */
	private Answer status(Request r) {
		Transaction t = transactions.get(StandInServer.number(r.text("transaction_id")));
		if (server.caller(r) == null)
			return Answer.fail("0306", "unknown access token");
		if (t == null)
			return Answer.fail("0508", "no transaction " + r.text("transaction_id"));
		return Answer.success().put("transaction_id", r.get("transaction_id")).put("status", t.cancelled ? "cancel" : "progress");
	}

	/** Takes every message queued for the caller, as list items. */
	private Answer polling(Request r) {
		StandInServer.Member me = server.caller(r);
		if (me == null)
			return Answer.fail("0306", "unknown access token");
		Answer answer = Answer.success();
		for (Map<String, String> message : server.take(me.email))
			answer.item(message);
		return answer;
	}
}
