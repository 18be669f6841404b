/*
 * Stand-in for the service's HTTP server, which cannot be had: it answers the requests the app
 * sends (base + service_type + "/" + service_connection + "/"), keeps its state in memory and
 * computes every answer from what it was sent and its data files (beside its sources). Each area
 * of requests registers its handlers (the *Api classes beside this one). Run alone with
 * main(port); tests start it with start(int) and point the app at base() through the system
 * property guardwatcher.server.
 */
package com.raldero.guardwatcherguardian.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

public class StandInServer {

	/** A member of the service, by e-mail. */
	public static class Member {
		public String email, name, phone, countrycode, password, birthday;
		/** Other values kept per member, by name. */
		public final Map<String, String> values = new HashMap<String, String>();
	}

	private final HttpServer http;
	private final Map<String, Api> apis = new HashMap<String, Api>();
	private final SecureRandom random = new SecureRandom();

	public final Map<String, Member> members = new LinkedHashMap<String, Member>();
	/** access token → member e-mail */
	public final Map<String, String> tokens = new HashMap<String, String>();
	/** member e-mail → push messages waiting for its polling */
	public final Map<String, List<Map<String, String>>> queues = new HashMap<String, List<Map<String, String>>>();
	/** The service's settings, read by AccountApi from account.properties beside it; tests may change them. */
	public final Properties settings = new Properties();
	/** What the service last sent by SMS or e-mail, by recipient (a phone number or an address): a verification code. */
	public final Map<String, String> outbox = new HashMap<String, String>();
	/** Added to the stand-in's clock, in ms (tests move it on, e.g. past a code's lifetime). */
	public long clockOffset = 0;
	/** The contents observers posted (ContentApi) and the live uplink (LiveApi). */
	public final ContentApi content;
	public final LiveApi live;
	/** The members' points (BillingApi), which a content request (PushApi) spends. */
	final BillingApi billing;

	private StandInServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/api/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool());
		new AccountApi(this);
		new RelationApi(this);
		new SettingApi(this);
		content = new ContentApi(this);
		billing = new BillingApi(this);
		new SafezoneApi(this);
		new PushApi(this);
		new ObserverApi(this);
		live = new LiveApi(this);
	}

	public static StandInServer start(int port) throws IOException {
		StandInServer server = new StandInServer(port);
		server.http.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8100;
		StandInServer server = start(port);
		System.out.println("server stand-in at " + server.base());
	}

	public void stop() {
		http.stop(0);
	}

	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
	}

	/** Registers the handler of base + path + "/", path being "service_type/service_connection". */
	public void register(String path, Api api) {
		apis.put(path, api);
	}

	public synchronized String newCode(int digits) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits; i++)
			sb.append(random.nextInt(10));
		return sb.toString();
	}

	/** The member whose access token the request carries, or null. */
	public synchronized Member holder(Request request) {
		String email = tokens.get(request.text("access_token"));
		return email == null ? null : members.get(email);
	}

	/** The member whose access token or, without a known token, e-mail the request carries, or null. */
	public synchronized Member caller(Request request) {
		String email = tokens.get(request.text("access_token"));
		if (email == null)
			email = request.get("email");
		return email == null ? null : members.get(email);
	}

	/**
	 * Queues a push message for the member to: msg1 the sender, msg2 the command, transaction_id
	 * and master where they are not null, and receiver (to).
	 */
	public synchronized void push(String to, String sender, String command, String tid, String master) {
		Map<String, String> message = new LinkedHashMap<String, String>();
		message.put("msg1", sender);
		message.put("msg2", command);
		if (tid != null)
			message.put("transaction_id", tid);
		if (master != null)
			message.put("master", master);
		message.put("receiver", to);
		push(to, message);
	}

	/** Queues a push message for a member; its polling fetches it. */
	public synchronized void push(String to, Map<String, String> message) {
		List<Map<String, String>> queue = queues.get(to);
		if (queue == null) {
			queue = new ArrayList<Map<String, String>>();
			queues.put(to, queue);
		}
		queue.add(message);
	}

	/** Takes every message waiting for a member. */
	public synchronized List<Map<String, String>> take(String to) {
		List<Map<String, String>> queue = queues.remove(to);
		return queue == null ? new ArrayList<Map<String, String>>() : queue;
	}

	/** The lines of the data file name beside the stand-in's sources (it runs from the project's root). */
	static List<String> dataLines(String name) {
		File file = new File("stubs/server/" + StandInServer.class.getPackage().getName().replace('.', '/'), name);
		try {
			return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The number text holds, or 0. */
	static int number(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/api/".length());
		if (path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		Request request = new Request(path);
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null)
			readForm(query, request.fields);
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data"))
			readMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
		else if (body.length > 0)
			readForm(new String(body, StandardCharsets.UTF_8), request.fields);

		Api api = apis.get(path);
		Answer answer;
		if (api == null) {
			answer = Answer.fail("0000", "unknown request " + path);
			answer.status = 404;
		} else {
			synchronized (this) {
				answer = api.handle(request);
			}
		}
		byte[] out = answer.body();
		exchange.getResponseHeaders().set("Content-Type",
				answer.file != null ? answer.contentType : "text/xml; charset=UTF-8");
		if (answer.fileName != null)
			exchange.getResponseHeaders().set("Content-Disposition",
					"attachment; filename=\"" + answer.fileName + "\"");
		exchange.sendResponseHeaders(answer.status, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private static void readForm(String form, Map<String, String> fields) {
		for (String pair : form.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** Reads the parts of a multipart/form-data body: text fields, and the one file part. */
	private static void readMultipart(byte[] body, String boundary, Request request) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delimiter, headerEnd);
			if (headerEnd < 0 || next < 0)
				break;
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int contentStart = headerEnd + 4;
			int contentEnd = next - 2;
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
			System.arraycopy(body, contentStart, content, 0, content.length);
			if (fileName != null) {
				request.file = content;
				request.fileName = fileName;
			} else if (name != null) {
				request.fields.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attribute(String headers, String name) {
		String key = " " + name + "=\"";
		int i = headers.indexOf(key);
		if (i < 0)
			i = headers.indexOf(key = ";" + name + "=\"");
		if (i < 0)
			return null;
		int start = i + key.length();
		return headers.substring(start, headers.indexOf('"', start));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j])
					continue outer;
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
