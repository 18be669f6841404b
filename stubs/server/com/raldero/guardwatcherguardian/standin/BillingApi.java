/*
 * Part of the stand-in for the service's HTTP server (StandInServer): its points and billing
 * requests (billing/...): productinfo (the point products and the caller's points), paymentresult
 * (a paid purchase: the caller gets the product's points and bonus), gwpointinfo (the caller's
 * points), gwservicecostinfo (what a service costs, normal or force, and the caller's points),
 * giftproductinfo (the products that can be given to a member) and giftpaymentresult (a paid gift:
 * the receiver gets the points; the answer holds the receiver's points). Each member's points are
 * kept in its values ("gwpoint", 0 at first); a content request that goes out (PushApi) spends
 * what gwservicecostinfo quotes for its service and force type.
 *
 * The products and the costs are read from billing.txt beside this file, one a line:
 * "product|code|name|price|points|bonus" and "cost|service|normal or force|points" ("#" starts a
 * comment).
 *
 * Detail codes: 0306 unknown access token, 0307 no such member (the gift's receiver), 0701 no such
 * product or service.
 */
package com.raldero.guardwatcherguardian.standin;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

class BillingApi {

	private final StandInServer server;
	/** product code → productcode, productname, productprice, productpoint, bonus_gpoint */
	private final Map<String, Map<String, String>> products = new LinkedHashMap<String, Map<String, String>>();
	/** "service/force" → points */
	private final Map<String, Integer> costs = new HashMap<String, Integer>();

	BillingApi(StandInServer server) {
		this.server = server;
		for (String line : StandInServer.dataLines("billing.txt")) {
			String[] f = line.split("\\|");
			if (line.startsWith("product|") && f.length == 6) {
				Map<String, String> product = new LinkedHashMap<String, String>();
				product.put("productcode", f[1]);
				product.put("productname", f[2]);
				product.put("productprice", f[3]);
				product.put("productpoint", f[4]);
				product.put("bonus_gpoint", f[5]);
				products.put(f[1], product);
			} else if (line.startsWith("cost|") && f.length == 4) {
				costs.put(f[1] + "/" + f[2], Integer.parseInt(f[3]));
			}
		}
		server.register("billing/productinfo", r -> withCaller(r, m -> productList().put("gwpoint", points(m))));
		server.register("billing/gwpointinfo", r -> withCaller(r, m -> Answer.success().put("gwpoint", points(m))));
		server.register("billing/paymentresult", r -> withCaller(r, m -> pay(r, m)));
		server.register("billing/gwservicecostinfo", r -> withCaller(r, m -> cost(r, m)));
		server.register("billing/giftproductinfo", r -> withCaller(r, m -> server.members.containsKey(r.get("gift_receiver"))
				? productList() : Answer.fail("0307", "no such member")));
		server.register("billing/giftpaymentresult", r -> withCaller(r, m -> server.members.containsKey(r.get("gift_receiver"))
				? pay(r, server.members.get(r.get("gift_receiver"))) : Answer.fail("0307", "no such member")));
	}

	private Answer withCaller(Request r, Function<StandInServer.Member, Answer> then) {
		StandInServer.Member m = server.caller(r);
		return m == null ? Answer.fail("0306", "unknown access token") : then.apply(m);
	}

	private static int points(StandInServer.Member m) {
		String p = m.values.get("gwpoint");
		return p == null ? 0 : Integer.parseInt(p);
	}

	private Answer productList() {
		Answer answer = Answer.success();
		for (Map<String, String> product : products.values())
			answer.item(product);
		return answer;
	}

	/** The purchase of product_code is paid: to gets its points and bonus. */
	private Answer pay(Request r, StandInServer.Member to) {
		Map<String, String> product = products.get(r.get("product_code"));
		if (product == null)
			return Answer.fail("0701", "no such product");
		int points = points(to) + Integer.parseInt(product.get("productpoint"))
				+ Integer.parseInt(product.get("bonus_gpoint"));
		to.values.put("gwpoint", String.valueOf(points));
		return Answer.success().put("gwpoint", points);
	}

	/** m sent a request of service (video, audio, picture, location), force "normal" or "force": it pays its cost. */
	void spend(StandInServer.Member m, String service, String force) {
		Integer cost = costs.get(service + "/" + force);
		if (cost != null)
			m.values.put("gwpoint", String.valueOf(points(m) - cost));
	}

	private Answer cost(Request r, StandInServer.Member m) {
		Integer cost = costs.get(r.get("servicetype") + "/" + r.get("forcetype"));
		if (cost == null)
			return Answer.fail("0701", "no such service");
		return Answer.success().put("servicetype", r.get("servicetype"))
				.put("policy", r.get("servicetype") + " (" + r.get("forcetype") + "): " + cost + " points a request")
				.put("cost", cost).put("gwpoint", points(m));
	}
}
