/*
 * Part of the stand-in for the service's HTTP server (StandInServer): its notices and a member's
 * own data: notice/list, member/withdraw, member/infomodify (the phone number or the name) and
 * pictures/profile (the file name of the member's picture, kept in the member's values as
 * myprofile; a request without a file clears it).
 *
 * The notices are read from notices.txt beside this file, one a line:
 * "id|yyyy-MM-dd HH:mm:ss|title|description" ("<n>" is a line break in the description, "#"
 * starts a comment). notice/list answers them newest first, as items (id, title, description,
 * create_date, and essential_notice: the description with "\n" (backslash n) for its line breaks,
 * as the screens showing the essential notice read it): the one of id; or at most count of them,
 * older than the notice before (an id) or newer than from (a time).
 *
 * Detail codes: 0306 unknown access token, 0307 no such member, 0309 the password or the phone
 * number does not do.
 */
package com.raldero.guardwatcherguardian.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class SettingApi {

	private final StandInServer server;
	private final List<Map<String, String>> notices = new ArrayList<Map<String, String>>();

	SettingApi(StandInServer server) {
		this.server = server;
		for (String line : StandInServer.dataLines("notices.txt")) {
			String[] f = line.split("\\|", 4);
			if (line.startsWith("#") || f.length < 4)
				continue;
			Map<String, String> notice = new LinkedHashMap<String, String>();
			notice.put("id", f[0].trim());
			notice.put("title", f[2]);
			notice.put("description", f[3]);
			notice.put("create_date", f[1].trim());
			notice.put("essential_notice", f[3].replace("<n>", "\\n"));
			notices.add(notice);
		}
		notices.sort((a, b) -> Integer.parseInt(b.get("id")) - Integer.parseInt(a.get("id")));
		server.register("notice/list", this::notices);
		server.register("member/withdraw", this::withdraw);
		server.register("member/infomodify", this::modify);
		server.register("pictures/profile", this::profile);
	}

	private Answer notices(Request r) {
		int count = r.get("count") == null ? notices.size() : Integer.parseInt(r.get("count"));
		int before = r.get("before") == null ? 0 : Integer.parseInt(r.get("before"));
		Answer answer = Answer.success();
		for (Map<String, String> notice : notices) {
			int id = Integer.parseInt(notice.get("id"));
			if (answer.items.size() == count || r.get("from") != null && notice.get("create_date").compareTo(r.get("from")) <= 0)
				break;
			if ((r.get("id") == null || r.get("id").equals(notice.get("id"))) && (before <= 0 || id < before))
				answer.item(notice);
		}
		return answer;
	}

	/** The member leaves the service, when the e-mail and password are his. */
	private Answer withdraw(Request r) {
		StandInServer.Member m = server.caller(r);
		if (m == null || !m.email.equals(r.get("email")))
			return Answer.fail("0307", "no such member");
		if (!r.text("password").equals(m.password))
			return Answer.fail("0309", "the password does not match");
		server.members.remove(m.email);
		server.tokens.values().removeIf(m.email::equals);
		server.queues.remove(m.email);
		return Answer.success();
	}

	/** The member's new phone number (11 digits or more) or name (a nickname). */
	private Answer modify(Request r) {
		StandInServer.Member m = server.holder(r);
		if (m == null)
			return Answer.fail("0306", "unknown access token");
		if (r.get("phonenumber") != null && !r.get("phonenumber").matches("[0-9]{11,}")
				|| r.get("name") != null && !r.get("name").matches("[^,+;|]+"))
			return Answer.fail("0309", "not a phone number or a name");
		if (r.get("phonenumber") != null)
			m.phone = r.get("phonenumber");
		if (r.get("name") != null)
			m.name = r.get("name");
		return Answer.success().put("phonenumber", m.phone).put("name", m.name);
	}

	private Answer profile(Request r) {
		StandInServer.Member m = server.holder(r);
		if (m == null)
			return Answer.fail("0306", "unknown access token");
		m.values.put("myprofile", r.file == null ? "" : r.fileName);
		return Answer.success().put("myprofile", m.values.get("myprofile"));
	}
}
