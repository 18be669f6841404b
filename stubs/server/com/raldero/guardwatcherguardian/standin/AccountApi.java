/*
 * Part of the stand-in for the service's HTTP server (StandInServer): its member, sign-in and
 * version requests.
 *
 * sync/syncversion answers the settings of account.properties beside this file (read into
 * StandInServer.settings): server_check, update_essential_version, current_version,
 * notice_message, update_url; sync/syncdata the same and essential_notice_id, for a member's access
 * token. OAuth: setup (the client_id of the settings), signin (username, password: the member's
 * name, phonenumber and countrycode; the access token the app holds, if it sends one, must be the
 * member's), authorise (oauth_code, for a member signed in), accesstoken (code → access_token; a
 * member holds one token, a new one replaces the old), signout. member/join makes a member with
 * its password. The codes a member is sent by SMS or e-mail (join, guardian consent "legal",
 * e-mail, password reset, phone number change) go to StandInServer.outbox and are checked against
 * what was sent, once, within code_minutes.
 *
 * Detail codes: 0101 no member matches, 0102 already a member, 0305 unknown authorisation code,
 * 0306 the access token is not the member's, 0307 no such member, 0308 not signed in, 0309 a
 * wrong password or a missing field, 0310 the OAuth client is not set up; 0401 the code does not
 * match, 0402 the code was already used, 0403 the code timed out. A password-reset code answers
 * the detail 200 when it went by SMS, 1018 when by e-mail.
 */
package com.raldero.guardwatcherguardian.standin;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

class AccountApi {

	/** The birthday the join screens send when they asked for none. */
	static final String NO_BIRTHDAY = "1900-01-01";

	/** A code sent: its value, when it was sent, and whether it was used. */
	private static class Code {
		final String value;
		final long time;
		boolean used;

		Code(String value, long time) {
			this.value = value;
			this.time = time;
		}
	}

	private final StandInServer server;
	/** what a code is for (purpose and recipient) → the last code sent for it */
	private final Map<String, Code> codes = new HashMap<String, Code>();

	AccountApi(StandInServer server) {
		this.server = server;
		try {
			server.settings.load(new StringReader(String.join("\n", StandInServer.dataLines("account.properties"))));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.register("sync/syncversion", this::version);
		server.register("sync/syncdata", this::sync);
		server.register("oauth/setup", this::setup);
		server.register("oauth/signin", this::signin);
		server.register("oauth/authorise", this::authorise);
		server.register("oauth/accesstoken", this::accessToken);
		server.register("oauth/signout", this::signout);
		server.register("member/join", this::join);
		server.register("help/sms2keyInquery", this::smsCode);
		server.register("help/smskeyInquery", this::smsCode);
		server.register("auth/smskey", r -> check(smsPurpose(r), r.get("key")));
		server.register("help/emailkeyInquery", this::emailCode);
		server.register("auth/emailkey", r -> check("email:" + r.text("email"), r.get("key")));
		server.register("help/pwkeyInquery", this::passwordCode);
		server.register("auth/pwkey", this::newPassword);
		server.register("help/phonenumberkeyInquery", this::phoneCode);
		server.register("auth/phonenumberkey", this::newPhone);
		server.register("help/emailInquery", this::findEmail);
	}

	private Answer version(Request r) {
		Properties s = server.settings;
		return Answer.success().put("server_check", s.getProperty("server_check", "no"))
				.put("update_essential_version", s.getProperty("update_essential_version"))
				.put("current_version", s.getProperty("current_version"))
				.put("notice_message", s.getProperty("notice_message"))
				.put("update_url", s.getProperty("update_url"));
	}

	private Answer sync(Request r) {
		if (server.holder(r) == null)
			return Answer.fail("0306", "unknown access token");
		return version(r).put("essential_notice_id", server.settings.getProperty("essential_notice_id"));
	}

	private Answer setup(Request r) {
		if (!r.text("client_id").equals(server.settings.getProperty("client_id")))
			return Answer.fail("0310", "the OAuth client is not set up");
		return Answer.success();
	}

	/** The app signs in with "passwordnone" (its device account stands for the password) or the password. */
	private Answer signin(Request r) {
		StandInServer.Member m = server.members.get(r.text("username"));
		if (m == null)
			return Answer.fail("0307", "no such member");
		String token = r.text("access_token");
		if (!token.isEmpty() && !m.email.equals(server.tokens.get(token)))
			return Answer.fail("0306", "the access token is not this member's");
		if (!r.text("password").equals("passwordnone") && !r.text("password").equals(m.password))
			return Answer.fail("0309", "the password does not match");
		m.values.put("signed_in", "yes");
		return Answer.success().put("name", m.name).put("phonenumber", m.phone).put("countrycode", m.countrycode);
	}

	private Answer authorise(Request r) {
		StandInServer.Member m = server.members.get(r.text("username"));
		if (m == null || !"yes".equals(m.values.get("signed_in")))
			return Answer.fail("0308", "not signed in");
		String code = server.newCode(10);
		m.values.put("oauth_code", code);
		return Answer.success().put("oauth_code", code);
	}

	private Answer accessToken(Request r) {
		for (StandInServer.Member m : server.members.values()) {
			if (r.text("code").equals(m.values.get("oauth_code"))) {
				m.values.remove("oauth_code");
				server.tokens.values().removeIf(m.email::equals);
				String token = server.newCode(24);
				server.tokens.put(token, m.email);
				return Answer.success().put("access_token", token);
			}
		}
		return Answer.fail("0305", "unknown authorisation code");
	}

	private Answer signout(Request r) {
		StandInServer.Member m = server.members.get(r.text("username"));
		if (m != null)
			m.values.remove("signed_in");
		return Answer.success();
	}

	private Answer join(Request r) {
		String email = r.text("email");
		if (!email.contains("@") || r.text("name").isEmpty())
			return Answer.fail("0309", "needs an e-mail address and a name");
		if (server.members.containsKey(email))
			return Answer.fail("0102", "is already a member");
		StandInServer.Member m = new StandInServer.Member();
		m.email = email;
		m.name = r.get("name");
		m.phone = r.text("phonenumber");
		m.countrycode = r.text("countrycode");
		m.password = r.get("password");
		m.birthday = r.get("birthday");
		server.members.put(email, m);
		return Answer.success();
	}

	/**
	 * An SMS code to phonenumber: for a join (email, not a member yet; sms2keyInquery also answers
	 * the code as auth_code) or, with "legal", for a minor's guardian (email carries the name).
	 */
	private Answer smsCode(Request r) {
		if (r.get("legal") == null && server.members.containsKey(r.text("email")))
			return Answer.fail("0102", "is already a member");
		String code = send(smsPurpose(r), r.text("phonenumber"));
		Answer answer = Answer.success();
		return r.path.endsWith("sms2keyInquery") ? answer.put("auth_code", code) : answer;
	}

	private static String smsPurpose(Request r) {
		return (r.get("legal") == null ? "sms:" : "legal:") + r.text("email") + ":" + r.text("phonenumber");
	}

	private Answer emailCode(Request r) {
		if (server.members.containsKey(r.text("email")))
			return Answer.fail("0102", "is already a member");
		send("email:" + r.text("email"), r.text("email"));
		return Answer.success();
	}

	/** The reset code goes by SMS when phonenumber is the member's, otherwise by e-mail. */
	private Answer passwordCode(Request r) {
		StandInServer.Member m = server.members.get(r.text("email"));
		if (m == null || !r.text("name").equals(m.name) || !birthdayMatches(m, r.get("birthday")))
			return Answer.fail("0101", "no member matches");
		boolean bySms = r.text("phonenumber").equals(m.phone);
		send("pw:" + m.email, bySms ? m.phone : m.email);
		return Answer.success().put("detail", bySms ? "200" : "1018");
	}

	private Answer newPassword(Request r) {
		StandInServer.Member m = server.members.get(r.text("email"));
		if (m == null)
			return Answer.fail("0101", "no member matches");
		Answer answer = check("pw:" + m.email, r.get("key"));
		if (answer.fields.get("code").equals("success"))
			m.password = r.get("password");
		return answer;
	}

	private Answer phoneCode(Request r) {
		if (server.members.get(r.text("email")) == null)
			return Answer.fail("0101", "is not a member");
		send("phone:" + r.text("email") + ":" + r.text("phonenumber"), r.text("phonenumber"));
		return Answer.success();
	}

	/**
	 * The new phone number, with the code sent to it; the code "0000" changes it to the device's
	 * own number without an SMS (none must have been asked for that number).
	 */
	private Answer newPhone(Request r) {
		StandInServer.Member m = server.members.get(r.text("email"));
		if (m == null)
			return Answer.fail("0101", "no member matches");
		String purpose = "phone:" + m.email + ":" + r.text("phonenumber");
		Answer answer = "0000".equals(r.get("key")) && !codes.containsKey(purpose) ? Answer.success() : check(purpose, r.get("key"));
		if (answer.fields.get("code").equals("success")) {
			m.phone = r.get("phonenumber");
			if (!r.text("countrycode").isEmpty())
				m.countrycode = r.get("countrycode");
		}
		return answer;
	}

	private Answer findEmail(Request r) {
		for (StandInServer.Member m : server.members.values()) {
			if (r.text("phonenumber").equals(m.phone) && r.text("name").equals(m.name) && birthdayMatches(m, r.get("birthday")))
				return Answer.success().put("email", m.email);
		}
		return Answer.fail("0101", "no member matches");
	}

	private static boolean birthdayMatches(StandInServer.Member m, String birthday) {
		return m.birthday == null || m.birthday.equals(NO_BIRTHDAY) || m.birthday.equals(birthday);
	}

	/** Sends a new code for purpose to a phone number or an address; returns it. */
	private String send(String purpose, String to) {
		String code = server.newCode(6);
		codes.put(purpose, new Code(code, System.currentTimeMillis() + server.clockOffset));
		server.outbox.put(to, code);
		return code;
	}

	/** Success when key is the code sent for purpose, not used yet and not timed out. */
	private Answer check(String purpose, String key) {
		Code c = codes.get(purpose);
		if (c == null || !c.value.equals(key))
			return Answer.fail("0401", "the code does not match");
		if (c.used)
			return Answer.fail("0402", "the code was already used");
		long minutes = Long.parseLong(server.settings.getProperty("code_minutes", "3"));
		if (System.currentTimeMillis() + server.clockOffset - c.time > minutes * 60000)
			return Answer.fail("0403", "the code timed out");
		c.used = true;
		return Answer.success();
	}
}
