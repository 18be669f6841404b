/*
 * Part of the stand-in for the service's HTTP server (StandInServer): the contents. The location
 * records an observer posts (location/list, location/background) and the pictures
 * (pictures/insert), voice and video files it is sent (or LiveApi keeps of a live session), each
 * kept as one record with its place, and the guardian's requests on them: the newest picture,
 * voice or video of an observer or one by content id, the locations of an observer, the saved list
 * a page at a time, the route of a day, address updates, keep and delete, and the files themselves
 * (each at base + "pictures|voice|video/" + its file name, and through .../download/).
 */
package com.raldero.guardwatcherguardian.standin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Function;

public class ContentApi {

	/** The records that keep a file, by type: where their files are served, the file name's ending, the content type. */
	private static final Map<String, String[]> FILES = Map.of(
			"PICTURES", new String[] { "pictures", ".jpg", "image/jpeg" },
			"VOICE", new String[] { "voice", ".m4a", "audio/mp4" },
			"VIDEO", new String[] { "video", ".mp4", "video/mp4" });

	/** One record: a location, or the place of a picture, voice or video and its file. */
	public static class Record {
		public int id;
		public String observer, type, latitude = "0", longitude = "0", accuracy = "0", provider = "DEFAULT",
				timestamp, address = "", keep = "0", guardian = "", cameratype = "rear";
		public byte[] file;
		/** The file's name, and where the stand-in serves it (base + path). */
		public String fileName, path;

		Map<String, String> item() {
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("location_id", String.valueOf(id));
			item.put("type", type);
			item.put("content_id", file == null ? "" : String.valueOf(id));
			item.put("latitude", latitude);
			item.put("longitude", longitude);
			item.put("accuracy", accuracy);
			item.put("provider", provider);
			item.put("timestamp", timestamp);
			item.put("address", address);
			item.put("keep", keep);
			item.put("guardian", guardian);
			return item;
		}
	}

	private final StandInServer server;
	/** Every record, oldest first. */
	public final List<Record> records = new ArrayList<Record>();
	private int lastId = 0;

	ContentApi(StandInServer server) {
		this.server = server;
		server.register("location/list", request -> request.get("latitude") != null
				? post(request, "LOCATION", "location-list") : locations(request));
		server.register("location/background", request -> post(request, "BACKGROUND", null));
		server.register("pictures/insert", request -> post(request, "PICTURES", "picture-list"));
		server.register("pictures/query", request -> content(request, "PICTURES", request.get("id")));
		server.register("video/glive", request -> content(request, "VIDEO", null));
		server.register("voice/glive", request -> content(request, "VOICE", null));
		server.register("video/file", request -> content(request, "VIDEO", request.get("content_id")));
		server.register("voice/file", request -> content(request, "VOICE", request.get("content_id")));
		server.register("video/file_location_list", request -> found(request, r -> Answer.success().item(r.item())));
		for (String[] file : FILES.values())
			server.register(file[0] + "/download", request -> found(request, r -> Answer.file(r.file, contentType(r), r.fileName)));
		server.register("location/result_list", this::page);
		server.register("location/date_result", this::day);
		server.register("location/update", this::keep);
		server.register("location/keep", this::keep);
	}

	/**
	 * Keeps a record of observer (a file for PICTURES, VOICE and VIDEO) and serves its file; the
	 * way an observer's post does.
	 */
	public Record add(String observer, String type, byte[] file, String latitude, String longitude,
			String address) {
		synchronized (server) {
			Record r = new Record();
			r.id = ++lastId;
			r.observer = observer;
			r.type = type;
			r.latitude = latitude;
			r.longitude = longitude;
			r.address = address == null ? "" : address;
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			format.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
			r.timestamp = format.format(new Date());
			if (file != null && FILES.containsKey(type)) {
				r.file = file;
				r.fileName = r.id + FILES.get(type)[1];
				r.path = FILES.get(type)[0] + "/" + r.fileName;
				server.register(r.path, request -> Answer.file(r.file, contentType(r), r.fileName));
			}
			records.add(r);
			return r;
		}
	}

	/**
	 * An observer's post: the record, and the content-ready message (location-list, picture-list)
	 * queued for the guardians it names ("a;b;").
	 */
	private Answer post(Request request, String type, String content) {
		StandInServer.Member member = server.caller(request);
		if (member == null)
			return Answer.fail("0306", "unknown access token");
		Record r = add(member.email, type, request.file, request.text("latitude"), request.text("longitude"),
				request.get("location_address"));
		if (request.get("accuracy") != null)
			r.accuracy = request.get("accuracy");
		if (request.get("provider") != null)
			r.provider = request.get("provider");
		if (request.get("cameratype") != null)
			r.cameratype = request.get("cameratype");
		r.guardian = request.text(type.equals("PICTURES") ? "receiver" : "guardian");
		for (String guardian : r.guardian.split(";")) {
			if (content != null && !guardian.isEmpty())
				server.push(guardian, member.email, content, request.get("transaction_id"), r.guardian);
		}
		return Answer.success().put("location_id", r.id).put("content_id", r.file == null ? "" : r.id);
	}

	/** The newest record of the type of the observer, or the one with this content id. */
	private Answer content(Request request, String type, String contentId) {
		Record found = null;
		for (Record r : records) {
			if (r.type.equals(type) && r.file != null && (contentId != null ? String.valueOf(r.id).equals(contentId)
					: r.observer.equals(request.get("observer"))))
				found = r;
		}
		if (found == null)
			return Answer.fail("0803", "no data");
		Answer answer = Answer.success().put("path", server.base() + found.path)
				.put("cameratype", found.cameratype);
		for (Map.Entry<String, String> e : found.item().entrySet())
			answer.put(e.getKey(), e.getValue());
		return answer;
	}

	/** The observer's locations, oldest first. */
	private Answer locations(Request request) {
		Answer answer = Answer.success();
		for (Record r : records) {
			if (r.type.equals("LOCATION") && r.observer.equals(request.get("observer")))
				answer.item(r.item());
		}
		return answer.items.isEmpty() ? Answer.fail("0803", "no data") : answer;
	}

	/**
	 * what(record) of the picture, voice or video with the request's content_id, or served at its
	 * path (a live picture's download has no content id); 0803 without one.
	 */
	Answer found(Request request, Function<Record, Answer> what) {
		for (Record r : records) {
			if (r.file != null && (String.valueOf(r.id).equals(request.get("content_id"))
					|| (server.base() + r.path).equals(request.get("path"))))
				return what.apply(r);
		}
		return Answer.fail("0803", "no data");
	}

	/** The observer's records, newest first, ten a page (page from 1), with the total count. */
	private Answer page(Request request) {
		List<Record> mine = new ArrayList<Record>();
		for (Record r : records) {
			if (r.observer.equals(request.get("observer")))
				mine.add(0, r);
		}
		int page = Integer.parseInt(request.text("page").isEmpty() ? "1" : request.text("page"));
		if (mine.isEmpty() || (page - 1) * 10 >= mine.size())
			return Answer.fail("0803", "no data");
		Answer answer = Answer.success().put("total_count", mine.size());
		for (Record r : mine.subList((page - 1) * 10, Math.min(page * 10, mine.size())))
			answer.item(r.item());
		return answer;
	}

	/** The observer's records of the 24 hours from date (Korean time, as the records), oldest first. */
	private Answer day(Request request) {
		String from = request.text("date");
		String to;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			to = format.format(new Date(format.parse(from).getTime() + 24L * 60 * 60 * 1000));
		} catch (ParseException e) {
			return Answer.fail("0801", "bad date");
		}
		Answer answer = Answer.success();
		for (Record r : records) {
			if (r.observer.equals(request.get("observer")) && r.timestamp.compareTo(from) >= 0
					&& r.timestamp.compareTo(to) < 0)
				answer.item(r.item());
		}
		return answer.items.isEmpty() ? Answer.fail("0803", "no data") : answer;
	}

	/**
	 * location/update sets the address of the record location_id; location/keep keeps it (save),
	 * unkeeps it (cancel) or deletes it (remove).
	 */
	private Answer keep(Request request) {
		for (Record r : records) {
			if (!String.valueOf(r.id).equals(request.get("location_id")))
				continue;
			if (request.path.equals("location/update"))
				r.address = request.text("address");
			else if ("remove".equals(request.get("keep")))
				records.remove(r);
			else
				r.keep = "cancel".equals(request.get("keep")) ? "0" : "1";
			return Answer.success();
		}
		return Answer.fail("0803", "no data");
	}

	private static String contentType(Record r) {
		return FILES.get(r.type)[2];
	}
}
